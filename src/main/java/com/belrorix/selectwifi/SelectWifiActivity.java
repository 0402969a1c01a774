/*
 * Shows the Wi-Fi networks passed in by start as a list and opens ClientActivity with the network
 * the user taps. The list starts from the intent extra. WifiScanEvent posts then keep it up to
 * date, and they are received on the main thread only while the activity is resumed. The activity
 * owns the list, the adapter reads the same list object, and each change is followed by
 * notifyDataSetChanged. Taps reach onItemClick through RecyclerTouchListener, which watches
 * touches over the rows.
 */
package com.belrorix.selectwifi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrorix.app.AnalyticsActivity;
import com.belrorix.app.ClientActivity;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.messager.R;
import com.belrorix.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectWifiActivity extends AnalyticsActivity implements ClickListener {
   /**
    * The adapter holds this same list object, so changes must happen on the main thread and be
    * followed by a notify call.
    */
   List wifiResults = new ArrayList();
   SelectWifiAdapter adapter;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.select_wifi_activity);

      TextView titleText = (TextView) findViewById(R.id.app_titlebar_text);
      titleText.setText(R.string.receive);
      findViewById(R.id.app_titlebar_back).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finish();
         }
      });

      // The extra is null when the activity is started without it, which leaves the list empty
      // until a scan event arrives.
      ArrayList results = getWifiResults();
      if (results != null)
         wifiResults.addAll(results);

      RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
      RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
      recyclerView.setLayoutManager(mLayoutManager);
      recyclerView.setItemAnimator(new DefaultItemAnimator());

      int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.select_wifi_item_divider);
      recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(spacingInPixels));
      // The activity is both the context and the listener for row taps.
      recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, this));

      adapter = new SelectWifiAdapter(wifiResults);
      recyclerView.setAdapter(adapter);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Registering here and unregistering in onPause limits scan updates to the time the activity
      // is in front, and keeps the bus from holding it after that.
      EventBus.getDefault().register(this);
   }

   @Override
   public void onPause() {
      super.onPause();
      EventBus.getDefault().unregister(this);
   }

   /**
    * The items must be ScanResult objects, which are Parcelable, and getWifiResults reads them
    * back under the same "results" key.
    */
   public static void start(Context from, ArrayList results) {
      Intent intent = new Intent(from, SelectWifiActivity.class);
      intent.putParcelableArrayListExtra("results", results);
      from.startActivity(intent);
   }

   private ArrayList getWifiResults() {
      return getIntent().getParcelableArrayListExtra("results");
   }

   @Override
   public void onItemClick(View view, int position) {
      // A scan event can shrink the list between the touch and this call, so the position may now
      // be out of range, or -1 when the row is not laid out again yet.
      if (position >= 0 && position < wifiResults.size())
         ClientActivity.startWithScanResult(this, (ScanResult)wifiResults.get(position));
   }
   /**
    * Long presses reach the activity but do nothing here.
    */
   public void onItemLongClick(View view, int position) {}

   @Override
   public boolean isFullscreen() {
      return true;
   }

   // Drops networks missing from the new scan and appends newly found ones
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onWifiScanEvent(WifiScanEvent e) {
      // A null result set is ignored rather than clearing the list.
      if (e.results == null)
         return;
      boolean updated = false;
      // Removing through the iterator avoids ConcurrentModificationException while walking the
      // list. Example: a list of A,B and a scan of B,C removes A here and adds C below, leaving
      // B,C.
      for (Iterator i = wifiResults.iterator(); i.hasNext();) {
         ScanResult result = (ScanResult) i.next();
         if (WifiUtil.notContainsSsid(result, e.results)) {
            i.remove();
            updated = true;
         }
      }
      for (ScanResult result : (List<ScanResult>)e.results) {
         if (WifiUtil.notContainsSsid(result, wifiResults)) {
            wifiResults.add(result);
            updated = true;
         }
      }
      // No redraw when neither pass changed anything.
      if (updated)
         adapter.notifyDataSetChanged();
   }


   class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {
      private final int spacing;
      public VerticalSpaceItemDecoration(int spacing) {
         this.spacing = spacing;
      }

      @Override
      public void getItemOffsets(Rect outRect, View view,
                              RecyclerView parent, RecyclerView.State state) {
         // Only the bottom edge gets the gap, so a gap also follows the last row.
         outRect.bottom = spacing;
      }
   }

   /**
    * Sees each touch before the RecyclerView handles it, finds the row under the finger, and turns
    * taps and long presses into ClickListener calls.
    */
   static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

      private GestureDetector gestureDetector;
      private ClickListener listener;

      public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener clickListener) {
         this.listener = clickListener;
         gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
               // Returning true on the finger-up of a single tap makes the detector report true in
               // onInterceptTouchEvent, which triggers the click.
               return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
               View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
               if (child != null && clickListener != null) {
                  // The position can be -1 for a row not yet laid out, so the listener has to
                  // check it.
                  clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
               }
            }
         });
      }

      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
         View child = rv.findChildViewUnder(e.getX(), e.getY());
         // The detector only sees events over a row while a listener is set, because the condition
         // short-circuits before it.
         if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
         }
         // Never claims the gesture, so the list still scrolls and rows still get their own
         // touches.
         return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {
      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }
   }
}
