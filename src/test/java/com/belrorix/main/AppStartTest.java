/*
 * Launches the app through its real launch intent and checks that the home screen's visible text
 * includes the app name and the welcome string. Main is taken through setup and the main looper is
 * drained. The decor view tree is then walked depth first for visible, non-empty text and drawn
 * into a bitmap that is written as PNG.
 */
package com.belrorix.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrorix.messager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start of the app under Robolectric: SnapApplication comes from the manifest, Main is
 * launched as the launcher does, the texts of the home screen are printed and a screenshot of
 * its window is saved to target/home-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

    @Test
    public void launcherStartsTheHomeScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent is resolved from the manifest, so Main receives the same action and
        // categories a launcher would send.
        Intent launch = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        // Closing the controller in try-with-resources ends the activity even when an assertion or
        // the file write fails.
        try (ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch)) {
            Main main = controller.setup().get();
            // Runs work that setup queued on the main looper, so the view tree is final before it
            // is read or measured.
            shadowOf(Looper.getMainLooper()).idle();

            View root = main.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("Home screen shows: " + texts);

            // The decor view must already be laid out; a zero width or height would make
            // createBitmap throw.
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The path is relative to the working directory, and the target folder must already
            // exist or FileOutputStream fails.
            File png = new File("target/home-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());

            // Expected texts come from resources, so the check follows whatever the current
            // locale's strings are.
            assertTrue(texts.contains(main.getString(R.string.app_name)));
            assertTrue(texts.contains(main.getString(R.string.welcome)));
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped with their whole subtree, so only text actually on
        // screen is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are collected; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
