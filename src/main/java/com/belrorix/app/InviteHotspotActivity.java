/*
 * Turns on this device's Wi-Fi hotspot. Once an IP address is available, it starts the HTTP server
 * and shows the hotspot name along with a web address built from that IP on port 8080; until then
 * a fixed default address is shown. The address is polled on the Handler every 500 ms. Destroying
 * the activity drops the poll, stops the server and closes the hotspot. The Bluetooth button opens
 * Bluetooth settings, first asking in a dialog to turn Bluetooth on if it is off.
 */
package com.belrorix.app;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrorix.messager.R;
import com.belrorix.network.HttpServer;
import com.belrorix.utils.Utils;
import com.belrorix.widget.CustomDialog;
import com.belrorix.wifi.WifiUtil;

public class InviteHotspotActivity extends AnalyticsActivity {

    private Handler handler;
    /**
     * Empty until the poll finds an address, after which it holds the hotspot IP used in the
     * displayed web address.
     */
    String hotspotIp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_hotspot_main);

        TextView title = (TextView) findViewById(R.id.app_titlebar_text);
        title.setText(R.string.invite_method_android_hotspot);

        title = (TextView) findViewById(R.id.app_titlebar_back);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String website = "http://192.168.43.1:8080";
        TextView websiteInfo = (TextView) findViewById(R.id.website_info);
        websiteInfo.setText(website);

        final Button bluetoothSettings = (Button) findViewById(R.id.bluetooth);
        bluetoothSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openBluetoothSettings();
            }
        });
        handler = new Handler();
        // The hotspot is requested before polling starts, so the poll waits for the address the
        // hotspot brings up.
        WifiUtil.getInstance().enableAp();

        refreshHotspotInfo();

    }

    @Override
    public void onDestroy() {
        // A pending address poll is dropped, so it cannot start the server after this. The server
        // is stopped before the hotspot is closed.
        handler.removeCallbacksAndMessages(null);
        HttpServer.getInstance().stop();
        WifiUtil.getInstance().closeAp();
        super.onDestroy();
    }

    /**
     * Waits for the hotspot address, then starts the server and shows it
     */
    public void refreshHotspotInfo() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                String hostIp = Utils.getIpAddress();
                // A null address schedules another check 500 ms later, and this repeats with no
                // limit. For example, if the address first appears on the third check, the server
                // starts about 1.5 s after onCreate.
                if (hostIp == null) {
                    refreshHotspotInfo();
                } else {
                    hotspotIp = hostIp;
                    // The server starts only after an address exists, and onDestroy stops it.
                    HttpServer.getInstance().start();
                    TextView hotspotInfo = (TextView) findViewById(R.id.hotspot_info);
                    hotspotInfo.setText(WifiUtil.getInstance().getApSsid());
                    String website = "http://" + hotspotIp + ":8080";
                    TextView websiteInfo = (TextView) findViewById(R.id.website_info);
                    websiteInfo.setText(website);
                }
            }
        }, 500);
    }

    final void openBluetoothSettings() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth is already on, the settings screen opens directly; otherwise the dialog
        // asks first.
        if (adapter.isEnabled()) {
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        } else {
            new CustomDialog.Builder(this)
                    .setMessage(R.string.invite_method_bluetooth)
                    .setClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onBluetoothDialogClick(dialogInterface, i);
                        }
                    })
                    .create().show();
        }
    }

    final void onBluetoothDialogClick(DialogInterface dialog, int action) {
        // goto settings when click ok button
        if (action == DialogInterface.BUTTON_POSITIVE) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
            // Because enable returns at once, the settings screen may open before Bluetooth has
            // finished turning on.
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
        // The dialog is dismissed whatever button was pressed.
        dialog.dismiss();
    }
}
