package com.belrorix.ap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.belrorix.event.FileCompletedEvent;
import com.belrorix.event.QueryEvent;
import com.belrorix.event.SocketEvent;
import com.belrorix.messager.R;
import com.belrorix.network.HttpClient;
import com.belrorix.network.HttpServer;
import com.belrorix.repository.RecordRepository;
import com.belrorix.repository.RecordRepositoryTest;
import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.wifi.WifiUtil;
import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The send job: ApActivity publishes the selection and serves it on 8080; the project's own
 * HttpClient, as a receiving phone would run it, takes the list, two files and a folder, then
 * quits, and the sender stores what that client got in its history.
 */
@RunWith(RobolectricTestRunner.class)
public class SendJobTest {
    /**
     * Synchronized because EventBus calls the handlers on whatever thread posts, while the test
     * thread polls and reads the list.
     */
    private final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private ActivityController<ApActivity> controller;
    private File share, received;

    @Subscribe
    public void onQuery(QueryEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onCompleted(FileCompletedEvent event) {
        // Flattened to address, path and success so waitFor can match it with contains; a null
        // address would read as the word null.
        events.add(event.address + " " + event.path + " " + event.success);
    }

    @Subscribe
    public void onSocket(SocketEvent event) {
        // The test expects type 1 with the client's name when it queries, and type 2 with a null
        // host when it quits.
        events.add("socket " + event.type + " " + event.host + " " + event.address);
    }

    @Before
    public void setUp() throws Exception {
        RecordRepositoryTest.freshRepository();
        // WifiUtil names the hotspot after ANDROID_ID, read once when it is first obtained.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // Nulling the singleton forces that first obtain to happen again here.
        Field wifiUtil = WifiUtil.class.getDeclaredField("instance");
        wifiUtil.setAccessible(true);
        wifiUtil.set(null, null);
        WifiUtil.obtain(RuntimeEnvironment.getApplication());
        share = new File(Environment.getExternalStorageDirectory(), "share");
        received = new File(Environment.getExternalStorageDirectory(), "received");
        new File(share, "album/sub").mkdirs();
        received.mkdirs();
        // Sizes of 3000, 70000, 10 and 20000 bytes; the last two sit inside album, so the stored
        // total later must be their sum, 93010.
        write("a.txt", 3000);
        write("b c.bin", 70000);
        write("album/x.txt", 10);
        write("album/sub/y.bin", 20000);
        // The cache is the selection ApActivity publishes; it is cleared first so entries from
        // other tests stay out.
        FileRecordCacheUtil.getInstance().clearRecords();
        // Two files and the album folder make up the selection that the query must return.
        for (String name : new String[]{"a.txt", "b c.bin", "album"}) {
            // As the folder browser selects a file or folder; the Files page's search picks a
            // .txt as a document.
            File file = new File(share, name);
            FileRecord record = new FileRecord(name.endsWith(".txt") ? FileRecord.FILE_TYPE.DOC
                    : FileRecord.FILE_TYPE.OTHER, file.getPath());
            record.setName(file.getName());
            record.setSize(file.length());
            FileRecordCacheUtil.getInstance().addRecord(record);
        }
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            // Only reached when the test failed before it destroyed the activity itself and set
            // controller to null.
            controller.pause().stop().destroy();
        }
        HttpServer.getInstance().stop();
        RecordRepositoryTest.forgetRepository();
    }

    @Test
    public void servesTheSelectionToAClientAndRecordsWhatItGot() throws Exception {
        controller = Robolectric.buildActivity(ApActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ApActivity.class)).setup();
        ApActivity activity = controller.get();
        // Polls for up to 15 seconds. Each round advances the main looper by 500 ms so the
        // activity's delayed steps run, then sleeps briefly for work off the main thread.
        long deadline = System.currentTimeMillis() + 15000;
        while (!HttpServer.getInstance().isRunning()) {
            assertTrue("server not started", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        String info = ((TextView) activity.findViewById(R.id.wifi_status_info)).getText().toString();
        assertTrue(info, info.contains("http://" + activity.address + ":8080"));

        HttpClient client = HttpClient.getInstance();
        client.setHost("127.0.0.1");
        client.query("My Phone", 5000);
        waitFor(() -> events.size() == 2);
        assertEquals("socket 1 My Phone 127.0.0.1", events.get(0));
        List<FileRecord> list = ((QueryEvent) events.get(1)).results;
        List<String> paths = new ArrayList<>();
        for (FileRecord record : list) {
            paths.add(record.getPath());
        }
        String a = new File(share, "a.txt").getPath(), b = new File(share, "b c.bin").getPath();
        String album = new File(share, "album").getPath();
        // Compared as sets because the order of the returned records is not what is tested.
        assertEquals(new HashSet<>(Arrays.asList(a, b, album)), new HashSet<>(paths));
        // Pending main-thread work runs before the check; receiving the list alone must not finish
        // the transfer.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.presenter.isTransferFinished());

        // The folder comes back with sub-item paths relative to it. Its path is pointed at
        // received/album before requestFolder so its files land there, while each plain file goes
        // to received plus its name.
        for (FileRecord record : list) {
            if (record.getPath().equals(album)) {
                assertEquals(new HashSet<>(Arrays.asList("x.txt", "sub/y.bin")),
                        new HashSet<>(record.getSubItems()));
                record.setPath(new File(received, "album").getPath());
                client.requestFolder(album, record);
            } else {
                client.requestFile(record.getPath(), record.getSize(),
                        new File(received, record.getName()).getPath());
            }
        }
        for (String path : new String[]{a, b, album}) {
            waitFor(() -> events.contains(" " + path + " true")
                    && events.contains("127.0.0.1 " + path + " true"));
        }
        for (String name : new String[]{"a.txt", "b c.bin", "album/x.txt", "album/sub/y.bin"}) {
            assertArrayEquals(name, Files.readAllBytes(new File(share, name).toPath()),
                    Files.readAllBytes(new File(received, name).toPath()));
        }
        // After idling, the presenter reports the job finished and the selection cache is empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.presenter.isTransferFinished());
        assertEquals(0, FileRecordCacheUtil.getInstance().getCount());

        // History is read only after the quit event and an idle, the point at which the sender
        // stores what the client got.
        client.quit();
        waitFor(() -> events.contains("socket 2 null 127.0.0.1"));
        shadowOf(Looper.getMainLooper()).idle();
        List<DbRecord> history = RecordRepository.getInstance().loadRecords();
        assertEquals(1, history.size());
        List<String> stored = new ArrayList<>();
        for (DbFile file : history.get(0).getFiles()) {
            stored.add(file.getPath());
        }
        assertEquals(new HashSet<>(Arrays.asList(a, b, album)), new HashSet<>(stored));
        // The folder counts as one file of three, but its size is its contents: 3000 + 70000 + 10
        // + 20000 = 93010.
        assertEquals(3, RecordRepository.getInstance().getFileCount());
        assertEquals(3000 + 70000 + 10 + 20000, RecordRepository.getInstance().getTotalSize());

        // Back leaves at once when every client is done; the presenter stops listening with it.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroyed here, and controller set to null, so tearDown does not run the lifecycle a
        // second time.
        controller.pause().stop().destroy();
        controller = null;
        assertFalse(EventBus.getDefault().isRegistered(activity.presenter));
    }

    private void write(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast keeps the low 8 bits, so i * 31 wraps. The offset is the length of the
            // relative name (5 for a.txt, 7 for b c.bin), so the files' contents differ.
            bytes[i] = (byte) (i * 31 + name.length());
        }
        Files.write(new File(share, name).toPath(), bytes);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 15 seconds without advancing the main looper. The condition
        // must therefore come true off the main thread; callers idle the looper themselves when UI
        // state matters.
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
