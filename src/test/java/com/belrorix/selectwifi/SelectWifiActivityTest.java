/*
 * Drives SelectWifiActivity under Robolectric. The activity starts with scan results in the
 * "results" extra. WifiScanEvents posted on the default EventBus then replace the shown list, and
 * a tap on a row must start ClientActivity with that row's ScanResult. The names helper runs the
 * main looper before it reads the row labels, so each check sees the list after layout. The second
 * test depends on that order: it taps after a scan event but before the looper has run.
 */
package com.belrorix.selectwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrorix.app.ClientActivity;
import com.belrorix.event.WifiScanEvent;
import com.belrorix.messager.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Choosing one of several peer networks: the list follows scans and a tap opens the client on it.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectWifiActivityTest {

    @Test
    public void listsNetworksFollowsScansAndTapOpensClient() {
        Application app = RuntimeEnvironment.getApplication();
        ScanResult pixel = scan("SNAP-Pixel-3a1");
        ScanResult nexus = scan("SNAP-Nexus-5b2");
        Intent intent = new Intent(app, SelectWifiActivity.class).putParcelableArrayListExtra(
                "results", new ArrayList<>(Arrays.asList(pixel, nexus)));
        try (ActivityController<SelectWifiActivity> controller =
                Robolectric.buildActivity(SelectWifiActivity.class, intent).setup()) {
            SelectWifiActivity activity = controller.get();
            RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler_view);
            // Row labels drop the "SNAP-" prefix and the last two characters of the SSID, so
            // "SNAP-Pixel-3a1" shows as "Pixel-3".
            assertEquals(Arrays.asList("Pixel-3", "Nexus-5"), names(recycler));

            ScanResult galaxy = scan("SNAP-Galaxy-S9c3");
            // A scan replaces the list rather than merging into it: Pixel is gone because the new
            // results lack it, and the row order follows the event's list.
            EventBus.getDefault().post(new WifiScanEvent(Arrays.asList(nexus, galaxy)));
            assertEquals(Arrays.asList("Nexus-5", "Galaxy-S9"), names(recycler));
            // An event with null results leaves the previous rows in place instead of clearing
            // them.
            EventBus.getDefault().post(new WifiScanEvent(null));
            assertEquals(Arrays.asList("Nexus-5", "Galaxy-S9"), names(recycler));

            // Child 1 is the second laid-out row, Galaxy-S9, so the started intent must carry
            // galaxy's SSID.
            tap(recycler, recycler.getChildAt(1));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(ClientActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(galaxy.SSID, ((ScanResult) next.getParcelableExtra("ScanResult")).SSID);
        }
    }

    /** A tap between a scan's update and the next layout finds no position and opens nothing. */
    @Test
    public void tapBeforeTheListIsLaidOutAgainOpensNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectWifiActivity.class)
                .putParcelableArrayListExtra("results", new ArrayList<>(Arrays.asList(
                        scan("SNAP-Pixel-3a1"), scan("SNAP-Nexus-5b2"))));
        try (ActivityController<SelectWifiActivity> controller =
                Robolectric.buildActivity(SelectWifiActivity.class, intent).setup()) {
            RecyclerView recycler =
                    (RecyclerView) controller.get().findViewById(R.id.recycler_view);
            // Lays out the first two rows so that child 0 exists; the scan posted next is not
            // idled, so the tap reaches a row before the looper has handled that update.
            names(recycler);
            EventBus.getDefault().post(new WifiScanEvent(Arrays.asList(scan("SNAP-Nexus-5b2"))));
            tap(recycler, recycler.getChildAt(0));
            assertNull(shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    /**
     * Every result gets the same BSSID, capabilities, level and frequency, so only the SSID tells
     * them apart.
     */
    static ScanResult scan(String ssid) {
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412);
    }

    private static List<String> names(RecyclerView recycler) {
        // Running the main looper for 100 ms lets posted list updates and the layout pass finish
        // before the children are read; without it the rows would still show the previous list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Reads only the attached children, so the result is what is laid out on screen, not
            // the adapter's full data.
            TextView name = (TextView) recycler.getChildAt(i).findViewById(R.id.select_wifi_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    private static void tap(RecyclerView recycler, View child) {
        // getLeft and getTop are relative to the parent, so the coordinates are in the
        // RecyclerView's own space, and the centre keeps the tap inside the row.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event comes 50 ms after the down, well under the platform's long-press timeout,
        // so the pair counts as a tap.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        recycler.dispatchTouchEvent(down);
        recycler.dispatchTouchEvent(up);
        // MotionEvent.obtain takes events from a pool; recycle hands them back once both
        // dispatches are done.
        down.recycle();
        up.recycle();
    }
}
