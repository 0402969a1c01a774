/*
 * Drives the home screen's network list by posting WifiScanEvent on the default EventBus, then
 * checks the list, the count badge and the intents its buttons start. Each test gets a freshly set
 * up Main. The post helper drains the main looper after posting, so every assertion after it sees
 * the handled event. Started intents are popped one at a time from the shadow activity's queue, so
 * each expected start needs exactly one read, in order.
 */
package com.belrorix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.app.ClientActivity;
import com.belrorix.app.InviteHotspotActivity;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.messager.R;
import com.belrorix.selectwifi.SelectWifiActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The nearby-networks part of the home screen: scan events fill the list and badge, and receive,
 * send and invite open their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {
    /**
     * Looked up once in startHome; the activity is never recreated within a test, so these stay
     * the live views.
     */
    private ActivityController<Main> controller;
    private Main main;
    private ListView list;
    private Button badge;

    @Before
    public void startHome() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        list = (ListView) main.findViewById(R.id.home_wifi);
        badge = (Button) main.findViewById(R.id.home_wifi_num);
    }

    @After
    public void closeHome() {
        // Takes Main through the rest of its lifecycle so it does not outlive its test.
        controller.close();
    }

    @Test
    public void scanFillsListAndReceiveOpensTheRightScreen() {
        // Both SSIDs are 14 characters long, so scan gives both the BSSID 02:00:00:00:00:04.
        ScanResult pixel = scan("SNAP-Pixel-3a1");
        ScanResult nexus = scan("SNAP-Nexus-5b2");
        post(pixel, nexus);
        // Two results give two rows and the badge text "2"; row 1 is the second result, and the
        // assertion expects it to show the name "Nexus-5".
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Nexus-5", ((TextView) row.findViewById(R.id.home_wifi_name)).getText());

        // With two results, receive opens the selection screen and passes the whole list under
        // "results" in posted order.
        main.findViewById(R.id.home_receive).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList(pixel, nexus), next.getParcelableArrayListExtra("results"));

        // Tapping a row opens ClientActivity with that row's ScanResult.
        list.performItemClick(row, 1, 1);
        assertClientWith(nexus);

        // With exactly one result, receive skips selection and opens ClientActivity with it
        // directly.
        post(pixel);
        main.findViewById(R.id.home_receive).performClick();
        assertClientWith(pixel);

        // An empty post hides list and badge; receive still opens ClientActivity, but with no
        // ScanResult extra.
        post();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        main.findViewById(R.id.home_receive).performClick();
        assertClientWith(null);

        // Send opens the browser action on FILE_SHARED_TYPE 1; send and invite work whatever the
        // scan state is.
        main.findViewById(R.id.home_send).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.WIFI_SHARE_BROWSER", next.getAction());
        assertEquals(1, next.getIntExtra("FILE_SHARED_TYPE", 0));
        main.findViewById(R.id.home_invite).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(InviteHotspotActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void onlyNewNetworksFlashTheListAndTheBadgeTogglesIt() {
        // A first sighting shows the list, and after 3000 ms of main-looper time it has hidden
        // itself again.
        post(scan("SNAP-Pixel-3a1"));
        assertEquals(View.VISIBLE, list.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(View.GONE, list.getVisibility());

        // The same SSID posted again is not new, so the list stays hidden while the badge still
        // shows.
        post(scan("SNAP-Pixel-3a1"));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Each badge click flips the list between VISIBLE and GONE.
        badge.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        badge.performClick();
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void holdingReceiveHidesTheBadgeUntilReleasedAndStillClicks() {
        ScanResult pixel = scan("SNAP-Pixel-3a1");
        post(pixel);
        View receive = main.findViewById(R.id.home_receive);
        // While receive is held the badge is INVISIBLE, keeping its space; release makes it
        // VISIBLE again.
        touch(receive, MotionEvent.ACTION_DOWN);
        assertEquals(View.INVISIBLE, badge.getVisibility());
        touch(receive, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The click from the release only starts the activity once the looper runs, so idle comes
        // before reading the intent.
        shadowOf(Looper.getMainLooper()).idle();
        assertClientWith(pixel);

        // With no results, a cancelled press leaves the badge GONE rather than restoring it.
        post();
        touch(receive, MotionEvent.ACTION_DOWN);
        touch(receive, MotionEvent.ACTION_CANCEL);
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void scansWhilePausedAreNotShown() {
        // Events posted while paused are not applied and are not replayed on resume. A null result
        // list also leaves the adapter empty without throwing.
        controller.pause();
        post(scan("SNAP-Pixel-3a1"));
        controller.resume();
        assertEquals(0, list.getAdapter().getCount());
        EventBus.getDefault().post(new WifiScanEvent(null));
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * The last BSSID digit is the SSID length mod 10; every result has level -50, frequency 2412
     * and capabilities "[ESS]".
     */
    static ScanResult scan(String ssid) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + ssid.length() % 10,
                "[ESS]", -50, 2412);
    }

    /**
     * The results are copied into a new ArrayList for the event; the looper is then idled so work
     * the handler posted runs before returning.
     */
    private void post(ScanResult... results) {
        EventBus.getDefault().post(new WifiScanEvent(new ArrayList<>(Arrays.asList(results))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View v, int action) {
        // Down and event times are 0, the point is (1, 1) and there is no meta state; the event is
        // recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Pops the next started intent. A null argument expects no "ScanResult" extra; otherwise only
     * the SSID is compared.
     */
    private void assertClientWith(ScanResult result) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
        if (result == null) {
            assertNull(next.getParcelableExtra("ScanResult"));
        } else {
            assertEquals(result.SSID, ((ScanResult) next.getParcelableExtra("ScanResult")).SSID);
        }
    }
}
