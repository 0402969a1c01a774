package com.belrorix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.belrorix.messager.R;
import com.belrorix.network.HttpServer;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.Utils;
import com.belrorix.wifi.WifiUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;

/**
 * Inviting a friend: the Bluetooth dialog, and the hotspot screen that serves the app on 8080.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {
    private Application app;

    /**
     * The device's ANDROID_ID names the hotspot; WifiUtil reads it once, when SnapApplication first
     * obtains it, so it is obtained again here with the ID set.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        Field instance = WifiUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiUtil.obtain(app);
    }

    @Test
    public void bluetoothDialogTurnsBluetoothOnWithOkOnlyAndHotspotButtonOpensHotspot() {
        try (ActivityController<InviteActivity> controller =
                Robolectric.buildActivity(InviteActivity.class).setup()) {
            InviteActivity activity = controller.get();
            assertEquals(activity.getString(R.string.invite_title),
                    ((TextView) activity.findViewById(R.id.app_titlebar_text)).getText());
            BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();

            activity.findViewById(R.id.bluetooth).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.invite_method_bluetooth),
                    ((TextView) dialog.findViewById(R.id.message)).getText().toString());
            // The negative button dismisses the dialog and leaves Bluetooth off; only the positive
            // button on the second dialog turns it on.
            dialog.findViewById(R.id.negativeButton).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(bluetooth.isEnabled());

            activity.findViewById(R.id.bluetooth).performClick();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.positiveButton).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(bluetooth.isEnabled());

            activity.findViewById(R.id.hotspot).performClick();
            // Robolectric records the started intent without launching it, so only its target
            // class is checked.
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(InviteHotspotActivity.class.getName(),
                    next.getComponent().getClassName());
        }
    }

    @Test
    public void hotspotScreenServesOnThisDevicesAddressUntilLeft() throws Exception {
        // A hotspot configuration with its own SSID, plus Wi-Fi switched on, gives the screen
        // something to turn off and an SSID to show.
        WifiConfiguration ap = new WifiConfiguration();
        ap.SSID = "SNAP-Pixel-3a1";
        WifiManager wifi = WifiUtil.getInstance().getWifiManager();
        wifi.setWifiApConfiguration(ap);
        wifi.setWifiEnabled(true);
        // The address is the first IPv4 address of this machine's non-loopback interfaces.
        String address = Utils.getIpAddress();
        ActivityController<InviteHotspotActivity> controller =
                Robolectric.buildActivity(InviteHotspotActivity.class).setup();
        try {
            InviteHotspotActivity activity = controller.get();
            assertFalse(wifi.isWifiEnabled());
            assertEquals(WifiUtil.buildSsid("a1"), GlobalVar.apSsid);
            TextView website = (TextView) activity.findViewById(R.id.website_info);
            assertEquals("http://192.168.43.1:8080", website.getText().toString());
            assertFalse(accepts8080());

            // Half a second of virtual time lets the first poll run. With no address nothing
            // changes; otherwise the screen shows this machine's address and the configured SSID
            // rather than the built one, and the server accepts connections.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (address == null) {
                assertEquals("http://192.168.43.1:8080", website.getText().toString());
                assertFalse(accepts8080());
            } else {
                assertEquals("http://" + address + ":8080", website.getText().toString());
                assertEquals("SNAP-Pixel-3a1",
                        ((TextView) activity.findViewById(R.id.hotspot_info)).getText().toString());
                assertTrue(accepts8080());
            }
        } finally {
            // Closed in finally so that a failed assertion still tears the screen down.
            controller.close();
        }
        // The port can stay open for a moment after close, so it is polled for up to 5 seconds
        // before the final check.
        long deadline = System.currentTimeMillis() + 5000;
        while (accepts8080() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertFalse(accepts8080());
    }

    /** Left before the first poll: no server starts afterwards and no poll is left queued. */
    @Test
    public void hotspotScreenLeftBeforeItsAddressStartsNothingAfterwards() {
        Robolectric.buildActivity(InviteHotspotActivity.class).setup().close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(HttpServer.getInstance().isRunning());
        // A next scheduled time of zero means the main looper holds no queued task, so no later
        // poll was left behind.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void bluetoothSettingsOpenAtOnceWhenOnAndAfterOkWhenOff() {
        try (ActivityController<InviteHotspotActivity> controller =
                Robolectric.buildActivity(InviteHotspotActivity.class).setup()) {
            InviteHotspotActivity activity = controller.get();
            // Bluetooth starts off, so a dialog appears, and its negative button starts nothing.
            activity.findViewById(R.id.bluetooth).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.negativeButton).performClick();
            assertFalse(dialog.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity.findViewById(R.id.bluetooth).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
                    shadowOf(activity).getNextStartedActivity().getAction());

            // With Bluetooth already on, the click opens the settings directly and there is no
            // dialog to answer.
            activity.findViewById(R.id.bluetooth).performClick();
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS,
                    shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    private static boolean accepts8080() {
        // Any IOException, such as a refused connection, counts as nothing listening; a socket
        // that does connect is closed at once.
        try (Socket socket = new Socket("127.0.0.1", 8080)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
