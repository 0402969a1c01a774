/*
 * Opens ApActivity and closes it at once, before the hotspot has any address. It then runs the
 * main looper for a second so that any check the activity queued gets its chance. The test passes
 * only if that check neither turned Wi-Fi off again nor started HttpServer. WifiUtil's singleton
 * is cleared first, so the next obtain reads the ANDROID_ID set here.
 */
package com.belrorix.ap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import com.belrorix.network.HttpServer;
import com.belrorix.wifi.WifiUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Leaving the send screen early. A class of its own: the application's end, which Robolectric runs
 * after each test, shuts the pool that ApPresenter needs, so SendJobTest holds one ApActivity test.
 */
@RunWith(RobolectricTestRunner.class)
public class ApActivityTest {

    /**
     * Left before the hotspot has an address: the queued check neither turns Wi-Fi off for the
     * hotspot again nor starts the server.
     */
    @Test
    public void leavingBeforeTheAddressStartsNothingAfterwards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Nulling the static instance field makes obtain build a fresh WifiUtil against this
        // test's application and ID.
        Field instance = WifiUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiManager wifi = WifiUtil.obtain(app).getWifiManager();
        // setup followed by close takes the activity from create to destroy before the test
        // advances the looper itself.
        Robolectric.buildActivity(ApActivity.class, new Intent(app, ApActivity.class)).setup()
                .close();
        // Back on Wi-Fi, as restoreWifiState leaves it once the hotspot is down.
        wifi.setWifiEnabled(true);
        // A second of virtual time lets any delayed check that is still queued run before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(HttpServer.getInstance().isRunning());
    }
}
