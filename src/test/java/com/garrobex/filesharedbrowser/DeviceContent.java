/*
 * Supplies what a device holds to Robolectric tests. The static helpers write real files under the
 * external storage path, install packages in the shadow package manager and start the scan
 * service, while an instance answers MediaStore queries from rows kept in memory. reset() must run
 * first in each test: it empties the shared caches and flags and registers a fresh instance under
 * the "media" authority, and runScan() depends on the scan flag it clears. A test then creates
 * files, adds rows that point at them, and runs the scan or opens the pages that read those rows
 * back through query().
 */
package com.garrobex.filesharedbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.garrobex.filesharedbrowser.domain.MutiGridGroupItems;
import com.torvoTia.EnvConfiguration;
import com.torvoTia.utils.FileRecordCacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the device holds for the browser tests: files on external storage, installed apps, and
 * the media database (a provider under the "media" authority serving the rows a test adds).
 */
public class DeviceContent extends ContentProvider {
    /**
     * Each Object[] is one row whose entries follow the column order query() passes to cursor().
     * For audio that is title, path, artist, size, album, album key and duration. A row of any
     * other length makes MatrixCursor.addRow throw IllegalArgumentException.
     */
    private final List<Object[]> audio = new ArrayList<>();
    /**
     * Album rows hold the album key and the art path, one row per added song; two songs with the
     * same title give two rows with the same key, and both are returned for that key.
     */
    private final List<Object[]> albums = new ArrayList<>();
    private final List<Object[]> video = new ArrayList<>();
    /**
     * Image rows hold the path and then the _ID.
     */
    private final List<Object[]> images = new ArrayList<>();

    /** Empties the process-wide caches that the browser and the scan keep between tests. */
    public static DeviceContent reset() {
        // Clears the selections, so record() lookups and the selected count start from zero.
        FileRecordCacheUtil.getInstance().clearRecords();
        GlobalCacheData.clearCallbacks();
        // This flag must be false here; otherwise runScan() would stop polling at once and return
        // before any new scan ran.
        GlobalCacheData.scanFinished = false;
        GlobalCacheData.appsLoaded = false;
        GlobalCacheData.musicLoaded = false;
        GlobalCacheData.videoLoaded = false;
        GlobalCacheData.appGroups = new MutiGridGroupItems();
        GlobalCacheData.notInstalledAppGroups = new MutiGridGroupItems();
        GlobalCacheData.musicItems.clear();
        GlobalCacheData.videoItems.clear();
        // A new provider for each test, so rows added in an earlier test are never served;
        // registering it under "media" replaces the previous one for every MediaStore content URI.
        DeviceContent media = new DeviceContent();
        ShadowContentResolver.registerProviderInternal("media", media);
        return media;
    }

    /** A file of the given size under external storage, its folders made. */
    public static File file(String relativePath, int size) throws IOException {
        // The path is relative to EnvConfiguration.externalStoragePath, and an existing file is
        // truncated and rewritten.
        File f = new File(EnvConfiguration.externalStoragePath, relativePath);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes size zero bytes, so the file length equals size; a size of 0 leaves an empty
            // file for the caller to fill.
            out.write(new byte[size]);
        }
        return f;
    }

    /** A third-party app with a launcher activity, whose APK is the given file. */
    public static void installApp(Context context, String packageName, String label, File apk) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        // Both source dirs point at the given file, so anything that reads the app's APK path
        // finds a real file, whose length is the size the tests expect.
        app.sourceDir = apk.getPath();
        app.publicSourceDir = apk.getPath();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The package alone is not enough: registering an activity and giving it a MAIN/LAUNCHER
        // filter makes the package answer queries for launcher activities, not only appear in the
        // installed list.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    /** Runs DataScannerService as SnapApplication starts it, until its scan thread is done. */
    public static void runScan(Context context, int fileType) throws InterruptedException {
        Intent intent = new Intent().setComponent(new ComponentName(context, DataScannerService.class));
        intent.putExtra("KEY_TYPE_FILE", fileType);
        // startCommand(0, 1) passes flags 0 and start id 1; the test then waits below for
        // scanFinished instead of relying on this call.
        Robolectric.buildService(DataScannerService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // Waits in real time, polling every 20 ms for up to 10 s; on timeout it returns anyway,
        // and the test's own assertions fail instead.
        while (!GlobalCacheData.scanFinished && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Runs the main-looper work posted while the scan ran, such as the callback that fills an
        // already open page, before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    /**
     * The size is read from the file at this moment, so the file must already have its final
     * length. The album key "key-" plus the title links the song to the album row holding
     * albumArt, which may be null.
     */
    public void addAudio(String title, File file, String albumArt) {
        audio.add(new Object[]{title, file.getPath(), "Artist", file.length(), "Album", "key-" + title, 1000L});
        albums.add(new Object[]{"key-" + title, albumArt});
    }

    public void addVideo(String title, File file) {
        // Same columns as audio except the album key; duration is always 1000.
        video.add(new Object[]{title, file.getPath(), "Artist", file.length(), "Album", 1000L});
    }

    public void addImage(File file) {
        // _ID counts from 1 in insertion order: the first image gets 1, the second 2.
        images.add(new Object[]{file.getPath(), (long) images.size() + 1});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // URIs are matched exactly, so one with an appended id or a query parameter gets null.
        // Projection, selection and sortOrder are ignored: each table returns all its columns in
        // this order and its rows in insertion order.
        if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
            return cursor(audio, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.SIZE,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.DURATION);
        } else if (uri.equals(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI)) {
            // Only selectionArgs[0] is used, compared with each album key, so selectionArgs must
            // hold at least one value. A song added as "Zebra" has the key "key-Zebra" and matches
            // only the album row added with it.
            List<Object[]> rows = new ArrayList<>();
            for (Object[] row : albums) {
                if (row[0].equals(selectionArgs[0])) {
                    rows.add(row);
                }
            }
            return cursor(rows, MediaStore.Audio.Albums.ALBUM_KEY, MediaStore.Audio.Albums.ALBUM_ART);
        } else if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
            return cursor(video, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.DURATION);
        } else if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            // an app without the storage permission is shown no images
            boolean allowed = RuntimeEnvironment.getApplication().checkSelfPermission(
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            return cursor(allowed ? images : new ArrayList<Object[]>(), MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID);
        }
        // An unknown URI gets null, not an empty cursor.
        return null;
    }

    private static Cursor cursor(List<Object[]> rows, String... columns) {
        // Column names come from the arguments in order, so each row's entries must line up with
        // them.
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        // The rows live in the fields, so there is nothing to set up.
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
