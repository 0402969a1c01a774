/*
 * Binds each network in the shared list to a row that shows an icon chosen by position and the
 * SSID as WifiUtil strips it. Row backgrounds are set once, when a view holder is created, taking
 * three drawables in turn. A holder keeps its background when it is reused for another position.
 */
package com.belrorix.selectwifi;

import android.net.wifi.ScanResult;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.messager.R;
import com.belrorix.utils.GlobalVar;
import com.belrorix.wifi.WifiUtil;

import java.util.List;

public class SelectWifiAdapter extends RecyclerView.Adapter<SelectWifiAdapter.MyViewHolder> {
   private List wifiResults;

   class MyViewHolder extends RecyclerView.ViewHolder {
      ImageView icon;
      TextView name;
      Button connectButton;


      public MyViewHolder(View view) {
         super(view);
         icon = (ImageView)view.findViewById(R.id.select_wifi_icon);
         name = (TextView)view.findViewById(R.id.select_wifi_name);
         connectButton = (Button)view.findViewById(R.id.select_wifi_connect);
         // holderCount is read before the increment, so the first holder gets index 0. Example:
         // the fifth holder created uses 4, and 4 % 3 = 1 picks bg_2.
         view.setBackgroundResource(getBackgroundRes(holderCount));
         holderCount++;
      }
   }

   /**
    * Counts the holders this adapter has created, and it only grows.
    */
   int holderCount = 0;

   public SelectWifiAdapter(List wifiResults) {
      this.wifiResults = wifiResults;
   }

   @Override
   public SelectWifiAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext())
         .inflate(R.layout.select_wifi_frag, parent, false);
      return new MyViewHolder(itemView);
   }

   @Override
   public void onBindViewHolder(SelectWifiAdapter.MyViewHolder holder, int position) {
      // Reads the list the activity edits, so a position is valid only after the activity has
      // called notifyDataSetChanged for its last change.
      ScanResult result = (ScanResult)wifiResults.get(position);
      // The icon index is one-based: row 0 asks for icon 1.
      holder.icon.setImageResource(GlobalVar.getUserIcon(position + 1));
      holder.name.setText(WifiUtil.stripSsid(result.SSID));
   }

   @Override
   public int getItemCount() {
      return wifiResults.size();
   }

   // Cycles through three backgrounds in the order the holders are created
   private int getBackgroundRes(int position) {
      // The three cases cover every remainder of a non-negative position, so this starting value
      // is used only if position were negative.
      int layout = R.drawable.select_wifi_bg_1;
      switch (position % 3) {
         case 0:
            layout = R.drawable.select_wifi_bg_1;
            break;
         case 1:
            layout = R.drawable.select_wifi_bg_2;
            break;
         case 2:
            layout = R.drawable.select_wifi_bg_3;
            break;
      }
      return layout;
   }
}
