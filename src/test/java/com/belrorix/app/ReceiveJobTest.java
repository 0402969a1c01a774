package com.belrorix.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.belrorix.messager.R;
import com.belrorix.repository.RecordRepository;
import com.belrorix.repository.RecordRepositoryTest;
import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.transfer.TransferActivity;
import com.belrorix.utils.GlobalVar;
import com.belrorix.widget.ListViewAdapter;
import com.belrorix.wifi.WifiUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torvoTia.EnvConfiguration;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The receive job: joined to a SNAP- network whose DHCP server is the peer phone (a plain HTTP
 * server here, so that no EventBus event of the sending side reaches this one), ClientActivity
 * asks for the list and TransferActivity downloads it into the receive folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveJobTest {
    /**
     * The file sizes in each list are taken from these arrays; B is filled in setUp.
     */
    private static final byte[] A = "hello from the peer".getBytes(StandardCharsets.UTF_8);
    private static final byte[] B = new byte[30000];
    private static final byte[] X = "x".getBytes(StandardCharsets.UTF_8);
    private static final byte[] Y = "y, one level down".getBytes(StandardCharsets.UTF_8);

    /**
     * Keys are what serve looks up: the name query value for /file, or folder plus a slash plus
     * file for /folder. The album's files therefore sit under /peer/album/.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Synchronized because the server's pool threads append while the test thread polls and
     * compares.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Released by openTransfer once b.bin's row exists; until then every request for a served file
     * waits.
     */
    private final CountDownLatch listShown = new CountDownLatch(1);
    /**
     * Holds back every attempt after the first at the failOnce key until a test releases it.
     */
    private final CountDownLatch retryGate = new CountDownLatch(1);
    private String list;
    private String failOnce = "";
    private HttpServer peer;
    private ActivityController<TransferActivity> transfer;
    private File receiveDir;

    @Before
    public void setUp() throws Exception {
        RecordRepositoryTest.freshRepository();
        GlobalVar.setGlobal(GlobalVar.Keys.FileRecords, null);
        // Deleted before each test so that files left from earlier runs cannot change the names
        // the downloads get.
        receiveDir = new File(EnvConfiguration.snapMessengerDir);
        FileUtils.deleteQuietly(receiveDir);
        // B is static and rewritten each time; i * 7 cast to a byte gives 30000 bytes of a
        // repeating but non-constant pattern.
        for (int i = 0; i < B.length; i++) {
            B[i] = (byte) (i * 7);
        }
        served.put("/peer/a.txt", A);
        served.put("/peer/b.bin", B);
        served.put("/peer/album/x.txt", X);
        served.put("/peer/album/sub/y.txt", Y);

        // Wi-Fi on, connection info with SSID SNAP-Peer-ab and the DHCP info are what the app
        // reads for the current network.
        WifiManager wifi = WifiUtil.getInstance().getWifiManager();
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("SNAP-Peer-ab");
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);

        // Backlog 0 lets the JDK pick its default. The cached pool gives each exchange its own
        // thread, so a request blocked on a latch does not hold up the others.
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        peer.setExecutor(Executors.newCachedThreadPool());
        peer.createContext("/", this::serve);
        peer.start();
    }

    @After
    public void tearDown() throws Exception {
        // Both latches are released first, so a handler still waiting lets go and stop(0) and the
        // next test do not hang on it.
        listShown.countDown();
        retryGate.countDown();
        if (transfer != null) {
            transfer.close();
        }
        peer.stop(0);
        RecordRepositoryTest.forgetRepository();
    }

    @Test
    public void downloadsTwoFilesAndAFolderAndRecordsThemOnLeaving() throws Exception {
        // The folder entry's size is the sum of its two files' lengths, and its subfiles are paths
        // relative to /peer/album.
        list = "{\"name\":\"PeerPhone\",\"version\":1,\"files\":["
                + file(5, "a.txt", A.length) + "," + file(1, "b.bin", B.length) + ","
                + "{\"type\":4,\"name\":\"album\",\"path\":\"/peer/album\",\"size\":"
                + (X.length + Y.length) + ",\"subfiles\":[\"x.txt\",\"sub/y.txt\"]}]}";
        TransferActivity activity = openTransfer();
        waitFor(() -> completed(activity, "a.txt") && completed(activity, "b.bin")
                && completed(activity, "album"));

        assertArrayEquals(A, Files.readAllBytes(new File(receiveDir, "a.txt").toPath()));
        assertArrayEquals(B, Files.readAllBytes(new File(receiveDir, "b.bin").toPath()));
        assertArrayEquals(X, Files.readAllBytes(new File(receiveDir, "album/x.txt").toPath()));
        assertArrayEquals(Y, Files.readAllBytes(new File(receiveDir, "album/sub/y.txt").toPath()));

        // Back finishes at once, and closing the activity must send /quit to the peer.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        transfer.close();
        waitFor(() -> requests.contains("/quit"));

        // History must show one record with the three entries in list order, each stored at a path
        // that exists on disk.
        ExpandableListView history = (ExpandableListView) Robolectric
                .buildActivity(HistoryActivity.class).setup().get().findViewById(R.id.record_list);
        ExpandableListAdapter records = history.getExpandableListAdapter();
        assertEquals(1, records.getGroupCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < records.getChildrenCount(0); i++) {
            DbFile received = (DbFile) records.getChild(0, i);
            names.add(received.getName());
            assertTrue(new File(received.getPath()).exists());
        }
        assertEquals(Arrays.asList("a.txt", "b.bin", "album"), names);
    }

    @Test
    public void fromAnOldSenderOnlyThisSessionIsAddedToTheTotals() throws Exception {
        // Totals start at 3 files and 1000 bytes. Afterwards they must be 3 + 2 = 5 files and 1000
        // plus the two files' lengths, so only this session is added.
        RecordRepository.getInstance().addFileCount(3);
        RecordRepository.getInstance().addTotalSize(1000);
        // A version 0 sender serves its files by name.
        served.put("a.txt", A);
        served.put("b.bin", B);
        list = "{\"name\":\"OldPhone\",\"version\":0,\"files\":["
                + file(5, "a.txt", A.length) + "," + file(5, "b.bin", B.length) + "]}";
        TransferActivity activity = openTransfer();
        waitFor(() -> completed(activity, "a.txt") && completed(activity, "b.bin"));

        activity.onBackPressed();
        transfer.close();
        transfer = null;
        assertEquals(5, RecordRepository.getInstance().getFileCount());
        assertEquals(1000 + A.length + B.length, RecordRepository.getInstance().getTotalSize());
    }

    @Test
    public void failedFileIsMarkedAndQueuedAfterTheOthersAndATakenNameIsKept() throws Exception {
        // An a.txt already in the receive folder makes the download take a(1).txt and leaves the
        // earlier file untouched.
        receiveDir.mkdirs();
        Files.write(new File(receiveDir, "a.txt").toPath(), "earlier a".getBytes());
        failOnce = "/peer/a.txt";
        list = "{\"name\":\"PeerPhone\",\"version\":1,\"files\":["
                + file(5, "a.txt", A.length) + "," + file(5, "b.bin", B.length) + "]}";
        TransferActivity activity = openTransfer();

        // Four requests are expected: the query, a.txt cut short, b.bin, then the retry of a.txt,
        // now held at retryGate. The failed file is retried after b.bin.
        waitFor(() -> requests.size() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("/query", "/file /peer/a.txt", "/file /peer/b.bin",
                "/file /peer/a.txt"), requests);
        // While its retry waits, the a(1).txt row shows the failed icon and text and no completed
        // mark.
        View a = row(activity, "a(1).txt");
        assertEquals(View.VISIBLE, a.findViewById(R.id.transfer_file_failed_icon).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.transfer_file_failed_text).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.transfer_file_completed).getVisibility());
        assertTrue(completed(activity, "b.bin"));

        // Releasing the gate lets the retry finish: the row clears its failed icon and a(1).txt
        // holds all of A.
        retryGate.countDown();
        waitFor(() -> completed(activity, "a(1).txt"));
        assertEquals(View.GONE, a.findViewById(R.id.transfer_file_failed_icon).getVisibility());
        assertArrayEquals(A, Files.readAllBytes(new File(receiveDir, "a(1).txt").toPath()));
        assertArrayEquals("earlier a".getBytes(),
                Files.readAllBytes(new File(receiveDir, "a.txt").toPath()));
    }

    @Test
    public void aFileThePeerNoLongerHasFailsTwiceAndIsLeftOut() throws Exception {
        list = "{\"name\":\"PeerPhone\",\"version\":1,\"files\":["
                + file(5, "gone.txt", 10) + "," + file(5, "b.bin", B.length) + "]}";
        TransferActivity activity = openTransfer();
        // gone.txt is not in served, so both tries get a 404. Half a second more with no fifth
        // request shows it is tried only twice.
        waitFor(() -> requests.size() >= 4 && completed(activity, "b.bin"));
        long quiet = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > quiet);
        assertEquals(Arrays.asList("/query", "/file /peer/gone.txt", "/file /peer/b.bin",
                "/file /peer/gone.txt"), requests);
        View gone = row(activity, "gone.txt");
        assertEquals(View.VISIBLE, gone.findViewById(R.id.transfer_file_failed_icon).getVisibility());

        // Leaving records only b.bin; the file that failed twice stays out of the history.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        transfer.close();
        transfer = null;
        assertEquals(Arrays.asList("b.bin"), recorded());
    }

    @Test
    public void leavingWhileAFileIsComingRecordsOnlyTheFilesThatCame() throws Exception {
        // A version 0 list, so served is looked up by bare name and failOnce uses that same key.
        served.put("a.txt", A);
        served.put("b.bin", B);
        failOnce = "a.txt";
        list = "{\"name\":\"OldPhone\",\"version\":0,\"files\":["
                + file(5, "a.txt", A.length) + "," + file(5, "b.bin", B.length) + "]}";
        TransferActivity activity = openTransfer();
        // Four requests means the retry of a.txt is in flight, blocked on retryGate, when Back is
        // pressed.
        waitFor(() -> requests.size() == 4 && completed(activity, "b.bin"));

        activity.onBackPressed();
        transfer.close();
        transfer = null;
        // History holds only the file that had finished. Releasing the gate afterwards still lets
        // the retry write all of a.txt to disk.
        assertEquals(Arrays.asList("b.bin"), recorded());
        retryGate.countDown();
        waitFor(() -> new File(receiveDir, "a.txt").length() == A.length);
    }

    private static List<String> recorded() {
        List<String> names = new ArrayList<>();
        for (Object record : RecordRepository.getInstance().loadRecords()) {
            for (DbFile file : ((DbRecord) record).getFiles()) {
                names.add(file.getName());
            }
        }
        return names;
    }

    /** Back while a chosen network is being joined: its queued check sends no query later. */
    @Test
    public void leavingWhileJoiningSendsNoQueryAfterwards() {
        // The ScanResult extra is the network chosen to join.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClientActivity.class)
                .putExtra("ScanResult", ShadowScanResult.newInstance("SNAP-Peer-ab",
                        "02:00:00:00:00:01", "[ESS]", -50, 2412));
        ActivityController<ClientActivity> client =
                Robolectric.buildActivity(ClientActivity.class, intent).setup();
        assertFalse(client.get().requestSent);
        client.get().onBackPressed();
        client.close();
        // Two seconds of virtual time run anything the activity queued before it was closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(client.get().requestSent);
    }

    /**
     * The user is already on the peer's network, so ClientActivity asks at once; its query
     * result opens TransferActivity. The peer sends no file before the list is on screen.
     */
    private TransferActivity openTransfer() throws Exception {
        // Built without a ScanResult, since the shadowed network is already the current one.
        ActivityController<ClientActivity> client = Robolectric.buildActivity(ClientActivity.class)
                .setup();
        Intent[] next = new Intent[1];
        // Polled on the application's shadow until the query's result has started an activity; the
        // array lets the lambda hand that intent out.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        assertEquals(TransferActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(client.get().isFinishing());
        client.close();
        transfer = Robolectric.buildActivity(TransferActivity.class, next[0]).setup();
        // listShown is released only once b.bin's row exists, so no file download can race the
        // list being put on screen.
        waitFor(() -> row(transfer.get(), "b.bin") != null);
        listShown.countDown();
        return transfer.get();
    }

    private static String file(int type, String name, int size) {
        // Builds one list entry with path /peer/ plus the name and an empty thumbnail; the type is
        // passed through as given.
        return "{\"type\":" + type + ",\"name\":\"" + name + "\",\"path\":\"/peer/" + name
                + "\",\"size\":" + size + ",\"thumbnail\":\"\"}";
    }

    /**
     * Handles one request: splits the raw query into decoded pairs, picks the key, logs the
     * request, then answers. For example, /folder?folder=/peer/album&file=sub%2Fy.txt gives the
     * key /peer/album/sub/y.txt, is logged as just /folder, and returns Y.
     */
    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        // /query and /quit carry no name, so their key is null, which matches no served entry and
        // not failOnce.
        String key = path.equals("/folder") ? query.get("folder") + "/" + query.get("file")
                : query.get("name");
        // Only /file requests log their key, so tests can check which files were asked for and in
        // what order.
        String request = path.equals("/file") ? path + " " + key : path;
        requests.add(request);
        byte[] body = path.equals("/query") ? list.getBytes(StandardCharsets.UTF_8)
                : path.equals("/quit") ? new byte[0] : served.get(key);
        exchange.getResponseHeaders().set("Connection", "close");
        if (body == null) {
            // as the peer answers for a file it no longer has
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Only file bodies wait for the list to be shown; the query must get through, since the
        // list comes from it.
        if (served.containsKey(key)) {
            awaitQuietly(listShown);
        }
        if (failOnce.equals(key)) {
            if (Collections.frequency(requests, request) == 1) {
                // The first attempt breaks off after a few bytes.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body, 0, 3);
                exchange.close();
                return;
            }
            // Later attempts wait until the test releases the gate, for at most the 10 seconds
            // awaitQuietly allows.
            awaitQuietly(retryGate);
        }
        // A length of -1 tells the JDK server there is no body, which is used for the empty /quit
        // answer; 0 would mean chunked.
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            // Gives up after 10 seconds instead of failing, so a latch that is never released
            // cannot block a handler forever. An interrupt is passed on by restoring the flag.
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private View row(TransferActivity activity, String name) {
        // Finds a row by the absolute destination path in the receive folder, so a name such as
        // a(1).txt finds the renamed file.
        ListView records = (ListView) activity.findViewById(R.id.record_list);
        return ((ListViewAdapter) records.getAdapter())
                .getViewByPath(new File(receiveDir, name).getAbsolutePath());
    }

    private boolean completed(TransferActivity activity, String name) {
        View row = row(activity, name);
        return row != null
                && row.findViewById(R.id.transfer_file_completed).getVisibility() == View.VISIBLE;
    }

    /**
     * Each round advances the main looper 10 ms so posted UI updates land, then sleeps 10 ms for
     * the peer's threads and the downloads, for 15 seconds in all.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
