/*
 * Hosts a SideBar and a TextView in a Robolectric activity and records each letter the listener
 * reports in order. The bar is laid out 30 by 540 pixels, so each of the 27 bands is 20 pixels
 * high. The touch helper builds MotionEvents and calls onTouchEvent directly.
 */
package com.garrobex.filesharedbrowser.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The letter a touch picks: 27 equal bands (A to Z, then #) over the bar's height, reported once
 * per new letter, nothing outside the bar; the text view shows the letter only while touching.
 */
@RunWith(RobolectricTestRunner.class)
public class SideBarTest {
    private static final int BAND = 20;
    private SideBar sideBar;
    private TextView textView;
    private final List<String> letters = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sideBar = new SideBar(activity);
        textView = new TextView(activity);
        // Starting invisible lets the tests tell that the bar itself showed the view.
        textView.setVisibility(View.INVISIBLE);
        sideBar.setTextView(textView);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                letters.add(letter);
            }
        });
        // The layout must come before any touch, because the expected letters follow band = y / 20
        // for this height.
        sideBar.layout(0, 0, 30, 27 * BAND);
    }

    private void touch(int action, float y) {
        // x = 10 lies inside the 30-pixel width; the event is recycled once the bar has handled
        // it.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        sideBar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void lettersFollowTheTouchIncludingTheEnds() {
        touch(MotionEvent.ACTION_DOWN, 0);
        // 19 is still band 0, so A is not reported twice; 20 is the first pixel of B.
        touch(MotionEvent.ACTION_MOVE, BAND - 1);
        touch(MotionEvent.ACTION_MOVE, BAND);
        // 245 / 20 = 12, the thirteenth letter, M; 519 gives 25 (Z), and 539, the last pixel,
        // gives 26 (#).
        touch(MotionEvent.ACTION_MOVE, 12 * BAND + 5);
        touch(MotionEvent.ACTION_MOVE, 25 * BAND + 19);
        touch(MotionEvent.ACTION_MOVE, 27 * BAND - 1);
        assertEquals("[A, B, M, Z, #]", letters.toString());
        assertEquals("#", textView.getText().toString());
        assertEquals(View.VISIBLE, textView.getVisibility());

        touch(MotionEvent.ACTION_UP, 27 * BAND - 1);
        assertEquals(View.INVISIBLE, textView.getVisibility());
    }

    @Test
    public void touchesOutsideTheBarPickNothing() {
        touch(MotionEvent.ACTION_DOWN, -1);
        // -1 lies above the bar and 540 is the first pixel below it.
        touch(MotionEvent.ACTION_MOVE, 27 * BAND);
        assertEquals(0, letters.size());
        assertEquals(View.INVISIBLE, textView.getVisibility());

        touch(MotionEvent.ACTION_MOVE, 3 * BAND);
        // 800 is outside and ignored; 61 is still band 3, so D is not reported again after leaving
        // the bar.
        touch(MotionEvent.ACTION_MOVE, 40 * BAND);
        touch(MotionEvent.ACTION_MOVE, 3 * BAND + 1);
        assertEquals("[D]", letters.toString());
    }
}
