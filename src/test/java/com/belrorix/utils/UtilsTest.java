/*
 * Checks the helpers in Utils and Md5Util under Robolectric: size and time text, MIME lookup by
 * extension, destination names that avoid taken ones, and the Base64 thumbnail path. On that path
 * loadThumbnail turns an image file into text and decodeBitmap turns the text back into a bitmap.
 */
package com.belrorix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void sizeAndTimeTexts() {
        // 1572864 bytes is 1.5 × 1024 × 1024, so in MB it prints with two decimals as 1.50; zero
        // bytes prints 0.00.
        assertEquals("1.50", Utils.formatSize(1572864L, "MB"));
        assertEquals("0.00", Utils.formatSize(0L, "MB"));
        assertEquals("2.00", Utils.formatSize(2048L, "KB"));
        // Without a unit the largest unit that fits is chosen: 512 bytes is 0.50 KB, so values
        // under 1 KB still use KB, and 3 × 1024³ bytes is 3.00 GB.
        Pair small = Utils.formatSize(512L);
        assertEquals("0.50", small.first);
        assertEquals("KB", small.second);
        Pair large = Utils.formatSize(3L * 1024 * 1024 * 1024);
        assertEquals("3.00", large.first);
        assertEquals("GB", large.second);

        // Time is shown as minutes:seconds with the milliseconds dropped (999 ms gives 00:00), and
        // it never rolls into hours: 3661000 ms is 61 minutes and 1 second.
        assertEquals("00:00", Utils.formatTime(999));
        assertEquals("01:05", Utils.formatTime(65000));
        assertEquals("61:01", Utils.formatTime(3661000));
    }

    @Test
    public void typesComeFromTheExtensionAndAreNeverNull() {
        assertEquals(".apk", Utils.getExtension("Game.APK"));
        assertEquals("application/vnd.android.package-archive", Utils.getMimeType("Game.APK"));
        assertEquals("image/png", Utils.getMimeType("a.b.png"));
        assertEquals("*/*", Utils.getMimeType("README"));
        assertEquals("*/*", Utils.getMimeType("data.unknownext"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""));
    }

    @Test
    public void takenNamesGetANumberBeforeTheExtensionAndFoldersAtTheEnd() throws IOException {
        // Creating the returned file makes its name taken, so the next call puts (1) before the
        // last extension; a folder gets the number after its whole name, dots included.
        File first = Utils.getDestFile("my.photos.zip", false);
        first.createNewFile();
        assertEquals("my.photos(1).zip", Utils.getDestFile("my.photos.zip", false).getName());
        File folder = Utils.getDestFile("my.photos", true);
        folder.mkdirs();
        assertEquals("my.photos(1)", Utils.getDestFile("my.photos", true).getName());
        first.delete();
        folder.delete();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thumbnailTravelsAsBase64TextAndBack() throws IOException {
        Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        // A solid colour lets one pixel check stand for the whole image after the PNG round trip.
        icon.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Bitmap back = Utils.decodeBitmap(Utils.loadThumbnail(file));
        assertEquals(4, back.getWidth());
        assertEquals(3, back.getHeight());
        assertEquals(Color.RED, back.getPixel(2, 1));

        // Valid Base64 that is not an image and text that is not Base64 both give null instead of
        // throwing, and a missing file gives an empty string.
        assertNull(Utils.decodeBitmap(Base64.encodeToString("no image".getBytes(), Base64.NO_WRAP)));
        assertNull(Utils.decodeBitmap("%%%"));
        assertEquals("", Utils.loadThumbnail(new File(file.getParent(), "missing.png")));
    }
}
