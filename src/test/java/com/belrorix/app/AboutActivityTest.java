/*
 * Reaches AboutActivity the way a user does, through the home screen's more and about items. It
 * then starts the activity from the intent Main fired and checks the title, the version text, and
 * that the title bar's back button finishes it.
 */
package com.belrorix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.belrorix.main.Main;
import com.belrorix.messager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutFromTheHomeMenuShowsNameAndVersionAndBackCloses() {
        // try-with-resources closes the Main controller, taking the home screen through destroy
        // when the test ends.
        try (ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup()) {
            home.get().findViewById(R.id.home_more).performClick();
            home.get().findViewById(R.id.home_menu_about).performClick();
            // The click only records the intent and Robolectric does not launch it, so
            // AboutActivity is built from it by hand below.
            Intent intent = shadowOf(home.get()).getNextStartedActivity();

            AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
            assertEquals("About", text(about, R.id.app_titlebar_text));
            assertEquals("1.0", text(about, R.id.about_version));
            about.findViewById(R.id.app_titlebar_back).performClick();
            assertTrue(about.isFinishing());
        }
    }

    private static String text(AboutActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
