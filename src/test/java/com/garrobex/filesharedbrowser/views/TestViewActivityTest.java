/*
 * Starts TestViewActivity through the full Robolectric lifecycle and checks that its layout became
 * the content view.
 */
package com.garrobex.filesharedbrowser.views;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestViewActivityTest {

    @Test
    public void showsItsLayout() {
        TestViewActivity activity = Robolectric.buildActivity(TestViewActivity.class).setup().get();
        // android.R.id.content is the frame that holds what setContentView set.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof HorizontalScrollView);
    }
}
