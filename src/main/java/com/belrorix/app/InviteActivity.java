/*
 * Lets the user choose how to invite another device. The Bluetooth button opens a dialog asking
 * whether to turn Bluetooth on, and the hotspot button opens the hotspot invite screen. The
 * dialog's listener passes the pressed button to onBluetoothDialogClick. That method acts only on
 * the positive button but dismisses the dialog whatever was pressed.
 */
package com.belrorix.app;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrorix.messager.R;
import com.belrorix.widget.CustomDialog;

public class InviteActivity extends AnalyticsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_activity);

        TextView title = (TextView) findViewById(R.id.app_titlebar_text);
        title.setText(R.string.invite_title);

        // The title variable is reused for the back view, so that view has to be a TextView or the
        // cast throws.
        title = (TextView) findViewById(R.id.app_titlebar_back);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final Button bluetoothButton = (Button) findViewById(R.id.bluetooth);
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBluetoothDialog();
            }
        });
        final Button hotspotButton = (Button) findViewById(R.id.hotspot);
        hotspotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(InviteActivity.this,
                        InviteHotspotActivity.class);
                startActivity(intent);
            }
        });
    }

    final void showBluetoothDialog() {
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

    final void onBluetoothDialogClick(DialogInterface dialog, int action) {
        // enable Bluetooth when the ok button is clicked
        if (action == DialogInterface.BUTTON_POSITIVE) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // enable is called only when Bluetooth is off. It begins the switch and returns
            // without waiting for it to finish.
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
        }
        dialog.dismiss();
    }
}
