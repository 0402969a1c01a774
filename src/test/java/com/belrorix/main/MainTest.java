/*
 * Exercises Main's home screen through clicks and synthetic touches, popping each started intent
 * from the shadow activity's queue. The save totals come from the RecordRepository singleton,
 * which outlives each test, so tearDown puts its counts back to zero. The category test loops over
 * a table of ids and expected values; the overflow test checks which touches the title consumes.
 */
package com.belrorix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.app.AboutActivity;
import com.belrorix.app.HistoryActivity;
import com.belrorix.messager.R;
import com.belrorix.repository.RecordRepository;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The home screen: save totals, the overflow menu and the category icons that open the browser.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void startHome() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    @After
    public void closeHome() {
        controller.close();
        // The singleton keeps values across tests, so later tests would otherwise start from the
        // totals set here.
        RecordRepository.getInstance().setFileCount(0);
        RecordRepository.getInstance().setTotalSize(0);
    }

    @Test
    public void homeShowsSavedTotalsAndOpensHistoryAndAbout() {
        RecordRepository.getInstance().setFileCount(3);
        RecordRepository.getInstance().setTotalSize(5L * 1024 * 1024);
        // The totals are set before pause and resume, so Main shows them when it resumes.
        controller.pause().resume();
        String files = text(R.id.home_save_file);
        String size = text(R.id.home_save_mb);
        assertEquals("3 files", files);
        // 5L * 1024 * 1024 is 5,242,880 bytes. Only the leading "5" and the " MB shared" suffix
        // are pinned, so the decimal format can vary.
        assertTrue(size, size.startsWith("5") && size.endsWith(" MB shared"));

        // Choosing history from the menu starts HistoryActivity and closes the menu; the save row
        // opens history as well.
        click(R.id.home_more);
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_more_menu).getVisibility());
        click(R.id.home_menu_history);
        assertStarted(HistoryActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.home_more_menu).getVisibility());
        click(R.id.home_save);
        assertStarted(HistoryActivity.class);
        click(R.id.home_more);
        click(R.id.home_menu_about);
        assertStarted(AboutActivity.class);
    }

    @Test
    public void eachCategoryShowsItsPressedIconAndOpensItsTabOnRelease() {
        // Each row holds: icon view id, label id, expected FILE_SHARED_TYPE (1 for app through 4
        // for video), pressed drawable and normal drawable.
        int[][] categories = {
                {R.id.home_app, R.id.home_app_text, 1,
                        R.drawable.home_icon_app_pressed, R.drawable.home_icon_app},
                {R.id.home_photo, R.id.home_photo_text, 2,
                        R.drawable.home_icon_photo_pressed, R.drawable.home_icon_photo},
                {R.id.home_music, R.id.home_music_text, 3,
                        R.drawable.home_icon_music_pressed, R.drawable.home_icon_music},
                {R.id.home_video, R.id.home_video_text, 4,
                        R.drawable.home_icon_video_pressed, R.drawable.home_icon_video}};
        for (int[] c : categories) {
            // Pressing shows the pressed icon and starts nothing until release.
            touch(c[0], MotionEvent.ACTION_DOWN);
            assertEquals(c[3], iconRes(c[0]));
            assertNull(shadowOf(main).getNextStartedActivity());
            // Release restores the normal icon and opens the browser on that row's tab.
            touch(c[0], MotionEvent.ACTION_UP);
            assertEquals(c[4], iconRes(c[0]));
            assertBrowserTab(c[2]);

            // Touching the label opens the same tab as the icon.
            touch(c[1], MotionEvent.ACTION_DOWN);
            touch(c[1], MotionEvent.ACTION_UP);
            assertBrowserTab(c[2]);

            // A cancelled press restores the icon without starting anything.
            touch(c[0], MotionEvent.ACTION_DOWN);
            touch(c[0], MotionEvent.ACTION_CANCEL);
            assertEquals(c[4], iconRes(c[0]));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void overflowTogglesAndTitleTouchClosesTheOpenMenuOnly() {
        View menu = main.findViewById(R.id.home_more_menu);
        // Each click on more flips the menu between VISIBLE and GONE.
        click(R.id.home_more);
        assertEquals(View.VISIBLE, menu.getVisibility());
        click(R.id.home_more);
        assertEquals(View.GONE, menu.getVisibility());

        // With the menu closed, the title does not consume the touch. With the menu open, it
        // consumes the touch and closes the menu without starting an activity.
        assertFalse(touch(R.id.home_title, MotionEvent.ACTION_DOWN));
        click(R.id.home_more);
        assertTrue(touch(R.id.home_title, MotionEvent.ACTION_DOWN));
        assertEquals(View.GONE, menu.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    /**
     * Returns whether the view consumed the event, which the overflow test asserts on.
     */
    private boolean touch(int id, int action) {
        View v = main.findViewById(id);
        MotionEvent e = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        boolean consumed = v.dispatchTouchEvent(e);
        e.recycle();
        return consumed;
    }

    /**
     * Reads the resource id the ImageView's current drawable was created from, through
     * Robolectric's drawable shadow.
     */
    private int iconRes(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void assertStarted(Class<?> activity) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    /**
     * The intent is implicit, limited to the app's own package. A missing extra reads as 0, which
     * matches no tab.
     */
    private void assertBrowserTab(int tab) {
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("android.intent.action.WIFI_SHARE_BROWSER", next.getAction());
        assertEquals(main.getPackageName(), next.getPackage());
        assertEquals(tab, next.getIntExtra("FILE_SHARED_TYPE", 0));
    }
}
