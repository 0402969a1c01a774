/*
 * Fills a fake media provider and package list through DeviceContent and registers one Runnable
 * per browser page on GlobalCacheData. It then runs DataScannerService through
 * DeviceContent.runScan with a type code. The shared ran list records which callbacks fired and in
 * what order; it is synchronized so that callbacks on any thread can append to it. Each test
 * starts from DeviceContent.reset, which returns the provider that the add calls fill.
 */
package com.garrobex.filesharedbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrobex.filesharedbrowser.domain.BaseMediaInfo;
import com.garrobex.filesharedbrowser.domain.GridItem;
import com.garrobex.filesharedbrowser.domain.SimpleMusicInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The media index: DataScannerService fills GlobalCacheData for the browser pages, and the
 * media scanner's broadcast starts it again.
 */
@RunWith(RobolectricTestRunner.class)
public class DataScannerServiceTest {
    private Application context;
    private DeviceContent media;
    private File apk;
    private File song;
    private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        media = DeviceContent.reset();
        apk = DeviceContent.file("apks/maps.apk", 2048);
        // The installed app points at a real APK file, and the app list must report that file's
        // path.
        DeviceContent.installApp(context, "com.example.maps", "Maps", apk);
        song = DeviceContent.file("Music/song.mp3", 500);
        media.addAudio("Song", song, null);
        media.addVideo("Clip", DeviceContent.file("Movies/clip.mp4", 700));
        GlobalCacheData.setAppListCallback(new Callback("apps"));
        GlobalCacheData.setMusicCallback(new Callback("music"));
        GlobalCacheData.setVideoCallback(new Callback("video"));
    }

    @Test
    public void fullScanFillsAppsMusicAndVideoAndRunsThePagesCallbacks() throws Exception {
        // Type 1 scans everything, and the callbacks run in the fixed order apps, music, video.
        DeviceContent.runScan(context, 1);

        assertEquals(Arrays.asList("apps", "music", "video"), ran);
        assertTrue(GlobalCacheData.appsLoaded && GlobalCacheData.musicLoaded && GlobalCacheData.videoLoaded);
        // appGroups begins with a header item whose groupCount tells how many app items follow it,
        // at positions 1 to groupCount.
        GridItem header = GlobalCacheData.appGroups.getItem(0);
        assertEquals("Apps", header.title);
        List<String> apps = new ArrayList<>();
        for (int i = 1; i <= header.groupCount; i++) {
            BaseMediaInfo app = (BaseMediaInfo) GlobalCacheData.appGroups.getItem(i).data;
            apps.add(app.getResFileName() + " " + app.getResFilePath());
        }
        assertTrue(apps.toString(), apps.contains("Maps " + apk.getPath()));
        assertEquals("Song", only(GlobalCacheData.musicItems).getResFileName());
        assertEquals(500, only(GlobalCacheData.musicItems).getResFileSize());
        // keyWords joins the name and the path as name(path).
        assertEquals("Song(" + song.getPath() + ")", only(GlobalCacheData.musicItems).keyWords);
        assertEquals("Artist", ((SimpleMusicInfo) only(GlobalCacheData.musicItems)).getArtist());
        assertEquals("Clip", only(GlobalCacheData.videoItems).getResFileName());
        assertEquals(700, only(GlobalCacheData.videoItems).getResFileSize());
    }

    @Test
    public void musicScanLeavesAppsAndVideoAlone() throws Exception {
        // Type 4 scans music only: the other pages get no callback and stay unloaded and empty.
        DeviceContent.runScan(context, 4);

        assertEquals(Arrays.asList("music"), ran);
        assertEquals("Song", only(GlobalCacheData.musicItems).getResFileName());
        assertFalse(GlobalCacheData.appsLoaded || GlobalCacheData.videoLoaded);
        assertEquals(0, GlobalCacheData.appGroups.getItemCount());
        assertTrue(GlobalCacheData.videoItems.isEmpty());
    }

    @Test
    public void musicScanListsTracksWhenTheAlbumQueryGivesNoCursor() throws Exception {
        // A provider that returns null for the album query shows that the track list does not
        // depend on album data.
        DeviceContent noAlbums = new DeviceContent() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI) ? null
                        : super.query(uri, projection, selection, args, order);
            }
        };
        // Registered under the media authority, it takes the place of the provider from setUp for
        // this test.
        ShadowContentResolver.registerProviderInternal("media", noAlbums);
        noAlbums.addAudio("Song", DeviceContent.file("Music/song.mp3", 500), null);

        DeviceContent.runScan(context, 4);

        assertEquals("Song", only(GlobalCacheData.musicItems).getResFileName());
    }

    @Test
    public void mediaScannerFinishedStartsAFullScan() throws Exception {
        // Empties the started-service queue so that the next entry read is the one the receiver
        // starts.
        while (shadowOf(context).getNextStartedService() != null) {
            // the services SnapApplication started
        }
        // the system's broadcast, delivered to the receiver that the manifest names for it
        Intent finished = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.parse("file:///sdcard"));
        // The receiver is found through the manifest and built by reflection, so the manifest
        // entry is checked as well; exactly one receiver must match.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(finished, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance())
                .onReceive(context, finished);

        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(DataScannerService.class.getName(), started.getComponent().getClassName());
        // Type 1 is the full scan seen in the first test.
        assertEquals(1, started.getIntExtra("KEY_TYPE_FILE", 1));
    }

    /**
     * Asserts that the list holds exactly one item before casting it, so a missing or duplicated
     * item fails here.
     */
    private static BaseMediaInfo only(List items) {
        assertEquals(1, items.size());
        return (BaseMediaInfo) items.get(0);
    }

    /**
     * An inner class rather than a static one, so it can append to this test's ran list.
     */
    private class Callback implements Runnable {
        private final String name;

        Callback(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            ran.add(name);
        }
    }
}
