/*
 * Home-screen fragment offering send, receive and invite actions and listing nearby Wi-Fi scan
 * results. It is registered on the default EventBus only while resumed. Each WifiScanEvent,
 * handled on the main thread, replaces scanResults, rebuilds the parallel wifiItems rows behind a
 * SimpleAdapter and updates a count button. When WifiUtil reports new results, the list is shown
 * for a few seconds. The receive action chooses its target from scanResults, and pressing the
 * receive view hides the count button until release.
 */
package com.belrorix.main;

import android.app.Fragment;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.torvoTia.utils.FileSharedBrowserStarter;
import com.belrorix.app.ClientActivity;
import com.belrorix.app.InviteHotspotActivity;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.messager.R;
import com.belrorix.selectwifi.SelectWifiActivity;
import com.belrorix.utils.GlobalVar;
import com.belrorix.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener {

    private Button wifiNumButton;

    /**
     * One map per row with keys "icon" and "name", kept in the same order as scanResults so that a
     * list position indexes both.
     */
    private List wifiItems = new ArrayList();
    ListView wifiList;
    private SimpleAdapter wifiAdapter;
    private ArrayList scanResults = new ArrayList();
    /**
     * Visibility of the count button saved on ACTION_DOWN over the receive view and restored on up
     * or cancel.
     */
    private int savedVisibility = View.INVISIBLE;

    private Handler uiHandler;

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.main_frag, container, false);

        View receiveView = rootView.findViewById(R.id.home_receive);
        receiveView.setOnTouchListener(this);
        receiveView.setOnClickListener(this);
        rootView.findViewById(R.id.home_send).setOnClickListener(this);
        rootView.findViewById(R.id.home_invite).setOnClickListener(this);

        wifiNumButton = (Button) rootView.findViewById(R.id.home_wifi_num);
        wifiNumButton.setOnClickListener(this);

        wifiList = (ListView) rootView.findViewById(R.id.home_wifi);
        // These keys bind in order to the icon and name views of each row layout.
        String[] items = {"icon", "name"};
        wifiAdapter = new SimpleAdapter(getActivity(), wifiItems, R.layout.main_frag_item, items,
                new int[]{R.id.home_wifi_icon, R.id.home_wifi_name});
        wifiList.setAdapter(wifiAdapter);
        wifiList.setOnItemClickListener(this);

        // Created with no explicit Looper inside onCreateView, so it binds to the main thread and
        // its posted runnables run there.
        uiHandler = new Handler();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events arriving while paused are missed, so the list keeps its last contents until the
        // next scan event after resume.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWifiScanEvent(WifiScanEvent event) {
        // A null list is ignored entirely, leaving the previous rows, count and visibility
        // unchanged.
        if (event.results != null) {
            // Must run before scanResults is cleared, because it compares the previous results
            // against the new ones.
            boolean result = WifiUtil.hasNewResults(scanResults, event.results);
            scanResults.clear();
            scanResults.addAll(event.results);

            wifiItems.clear();
            for (Object obj : event.results) {
                HashMap data = new HashMap();
                ScanResult device = (ScanResult) obj;
                // The icon is chosen by row index (the size before add), so the first row gets 0,
                // the second 1, and so on.
                data.put("icon", GlobalVar.getUserIcon(wifiItems.size()));
                data.put("name", WifiUtil.stripSsid(device.SSID));
                wifiItems.add(data);
            }
            wifiAdapter.notifyDataSetChanged();
            // With zero results the text becomes "0", but both the button and the list are hidden.
            wifiNumButton.setText("" + wifiItems.size());
            if (wifiItems.size() > 0) {
                wifiNumButton.setVisibility(View.VISIBLE);
            } else {
                wifiList.setVisibility(View.GONE);
                wifiNumButton.setVisibility(View.GONE);
            }
            if (result) {
                // Show the list briefly, then hide it again
                wifiList.setVisibility(View.VISIBLE);
                // Each event with new results posts its own hide after 3000 ms and none are
                // cancelled, so an earlier pending post can also hide the list.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiList.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_send:
                FileSharedBrowserStarter.startSharedBrowser(getActivity(), 1);
                break;
            case R.id.home_invite:
                Intent intent = new Intent(getActivity(), InviteHotspotActivity.class);
                startActivity(intent);
                break;
            case R.id.home_receive:
                // With no results this starts a plain ClientActivity, with exactly one it goes
                // straight to that network, and with two or more the user picks one in
                // SelectWifiActivity.
                if (scanResults.isEmpty()) {
                    ClientActivity.start(getActivity());
                } else {
                    if (scanResults.size() == 1) {
                        ScanResult scanResult = (ScanResult) scanResults.get(0);
                        ClientActivity.startWithScanResult(getActivity(), scanResult);
                    } else {
                        SelectWifiActivity.start(getActivity(), scanResults);
                    }
                }
                break;
            case R.id.home_wifi_num:
                if (wifiList.getVisibility() == View.VISIBLE) {
                    wifiList.setVisibility(View.GONE);
                } else {
                    wifiList.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions line up with scanResults because both lists are rebuilt together in the same
        // order; the bound check skips any position past its end.
        if (position < scanResults.size()) {
            ScanResult result = (ScanResult) scanResults.get(position);
            ClientActivity.startWithScanResult(getActivity(), result);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the count button while the receive view is pressed and restores its earlier
        // visibility when the touch ends or is cancelled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                savedVisibility = wifiNumButton.getVisibility();
                wifiNumButton.setVisibility(View.INVISIBLE);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                wifiNumButton.setVisibility(savedVisibility);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning false leaves the touch unconsumed, so the view's own click handling still
        // delivers onClick for home_receive.
        return false;
    }
}
