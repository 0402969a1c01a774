package com.belrorix.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.belrorix.event.FileCompletedEvent;
import com.belrorix.utils.DirWalker;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.Utils;
import com.torvoTia.domain.FileRecord;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The invite screen's download of the app, and what the server refuses: names it does not
 * publish, and folder items outside their folder; and how DirWalker lists a published folder.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpServerTest {
    /**
     * Synchronized because subscriber delivery may run on a thread other than the test's.
     */
    private final List<FileCompletedEvent> completed =
            Collections.synchronizedList(new ArrayList<FileCompletedEvent>());

    @Subscribe
    public void onCompleted(FileCompletedEvent event) {
        completed.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Stopping the singleton frees port 8080 for the next test's start.
        HttpServer.getInstance().stop();
    }

    @Test
    public void servesTheAppsOwnApkOnTheRoot() throws Exception {
        HttpServer.getInstance().start();
        HttpURLConnection connection = open("/");
        try {
            assertEquals("application/vnd.android.package-archive", connection.getContentType());
            // The whole body must equal the file at GlobalVar.apkPath, byte for byte.
            byte[] apk = Files.readAllBytes(new File(GlobalVar.apkPath).toPath());
            try (InputStream in = connection.getInputStream()) {
                assertArrayEquals(apk, in.readAllBytes());
            }
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void refusesUnpublishedNamesAndItemsOutsideTheFolder() throws Exception {
        // Sets up share/album/x.txt as the published folder, with share/secret.txt next to it but
        // outside it.
        File dir = new File(Environment.getExternalStorageDirectory(), "share/album");
        dir.mkdirs();
        Files.write(new File(dir, "x.txt").toPath(), "inside".getBytes());
        File secret = new File(dir.getParentFile(), "secret.txt");
        Files.write(secret.toPath(), "outside".getBytes());
        FileRecord album = new FileRecord(FileRecord.FILE_TYPE.OTHER, dir.getPath());
        album.setName("album");
        // The walk runs before addRecord so the record already lists x.txt as its sub-item.
        new DirWalker(Collections.singletonList(album)).run();
        HttpServer.getInstance().addRecord(album);
        HttpServer.getInstance().start();
        EventBus.getDefault().register(this);

        // Both the absolute path and the bare name of an unpublished file get 404.
        assertEquals(404, status("/file?name=" + Utils.urlEncode(secret.getPath())));
        assertEquals(404, status("/file?name=secret.txt"));
        String folder = "/folder?folder=" + Utils.urlEncode(dir.getPath()) + "&file=";
        // "../secret.txt" leads out of the folder to share/secret.txt, so it is refused with 404.
        assertEquals(404, status(folder + Utils.urlEncode("../secret.txt")));
        // Checked before the successful request, since only the refusals must post no completion
        // event.
        assertTrue(completed.isEmpty());
        // A file inside the published folder is served with 200.
        assertEquals(200, status(folder + "x.txt"));
    }

    @Test
    public void aFolderPathEndingInADotIsWalkedAsItsFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "share/dotted/sub");
        dir.mkdirs();
        Files.write(new File(dir, "y.txt").toPath(), "below".getBytes());
        // The path "share/dotted/." must be walked as share/dotted. Size 5 is the byte length of
        // "below", and the sub-item is relative to the folder.
        FileRecord record = new FileRecord(FileRecord.FILE_TYPE.OTHER, dir.getParent() + "/.");
        new DirWalker(Collections.singletonList(record)).run();
        assertEquals(5, record.getSize());
        assertEquals(Collections.singletonList("sub/y.txt"), record.getSubItems());
    }

    private static HttpURLConnection open(String path) throws Exception {
        HttpURLConnection connection =
                (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        // Five-second timeouts make a hung server fail the test instead of blocking it.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection;
    }

    private static int status(String path) throws Exception {
        HttpURLConnection connection = open(path);
        try {
            // HttpURLConnection returns error codes such as 404 here rather than throwing.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
