/*
 * Runs one shared HTTP server on port 8080 through AndroidAsync, with all routes registered once
 * in the private constructor. Clients fetch the record list as JSON, then each file or folder
 * item. Every transfer streams through ProgressStream, which posts ApProgressEvent, and ends in a
 * FileCompletedEvent. The /query and /quit routes post a SocketEvent with the client's address.
 * The records list and folderSent are shared by all requests, and stop empties both, so records
 * must be added again after a restart.
 */
package com.belrorix.network;

import com.torvoTia.domain.FileRecord;
import com.koushikdutta.async.AsyncNetworkSocket;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.belrorix.event.ApProgressEvent;
import com.belrorix.event.FileCompletedEvent;
import com.belrorix.event.SocketEvent;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.Protocol;
import com.belrorix.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves the published records to HttpClient on port 8080, and the app's own APK on "/".
 */
public class HttpServer {
    /**
     * Eagerly built singleton: the routes exist from class load, but nothing listens until start
     * is called.
     */
    private static final HttpServer instance = new HttpServer();

    private final AsyncHttpServer server = new AsyncHttpServer();
    /**
     * Raw list of FileRecord in the order added; findRecord returns the first match, and /query
     * serialises all of them.
     */
    private final List records = new ArrayList();
    /**
     * Bytes of a folder already sent to a client, keyed by client address and folder path.
     */
    private final HashMap folderSent = new HashMap();
    private boolean running = false;

    private HttpServer() {
        server.get("/", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                File apk = new File(GlobalVar.apkPath);
                response.setContentType("application/vnd.android.package-archive");
                response.getHeaders().set("Content-Disposition", "attachment; filename=" + apk.getName());
                response.sendFile(apk);
            }
        });
        server.get("/query", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                // Type 1 marks a client listing the records; the name query parameter and the
                // client address travel with it.
                postSocketEvent((byte) 1, request);
                response.send(Protocol.toJson(records));
            }
        });
        server.get("/file", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                // The name parameter may hold a record path or a record name, because findRecord
                // tries both; an unknown key gets 404.
                FileRecord record = findRecord(request.getQuery().getString("name"));
                if (record == null) {
                    response.code(404).end();
                } else {
                    send(request, response, record, new File(record.getPath()), true);
                }
            }
        });
        server.get("/folder", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                FileRecord record = findRecord(request.getQuery().getString("folder"));
                String item = request.getQuery().getString("file");
                // Answers 404 unless the folder is known and HttpClient.isInsideFolder accepts the
                // requested file under the record's path.
                if (record == null || !HttpClient.isInsideFolder(
                        new File(record.getPath()), new File(record.getPath(), item))) {
                    response.code(404).end();
                } else {
                    // Only the item equal to the record's last sub-item ends the record, so
                    // clients must fetch items in getSubItems order for the offsets in folderSent
                    // to add up.
                    List items = record.getSubItems();
                    send(request, response, record, new File(record.getPath(), item),
                            item.equals(items.get(items.size() - 1)));
                }
            }
        });
        server.get("/quit", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                postSocketEvent((byte) 2, request);
                response.end();
            }
        });
    }

    public static HttpServer getInstance() {
        return instance;
    }

    public void addRecord(FileRecord record) {
        records.add(record);
    }

    public void start() {
        if (!running) {
            server.listen(8080);
            running = true;
        }
    }

    public void stop() {
        records.clear();
        folderSent.clear();
        if (running) {
            server.stop();
            running = false;
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * V1 clients ask by path, V0 clients by name.
     */
    private FileRecord findRecord(String key) {
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            FileRecord record = (FileRecord) iterator.next();
            // A record matches by path or by name; when names repeat, the first record added wins.
            if (record.getPath().equals(key) || record.getName().equals(key)) {
                return record;
            }
        }
        return null;
    }

    private static String clientAddress(AsyncHttpServerRequest request) {
        // The request's socket may be wrapped, so it is unwrapped to the AsyncNetworkSocket that
        // holds the remote address.
        AsyncNetworkSocket socket = Util.getWrappedSocket(request.getSocket(), AsyncNetworkSocket.class);
        return socket.getRemoteAddress().getAddress().getHostAddress();
    }

    private void postSocketEvent(byte type, AsyncHttpServerRequest request) {
        EventBus.getDefault().post(new SocketEvent(type, request.getQuery().getString("name"), clientAddress(request)));
    }

    /**
     * Streams one file of the record. Progress counts the record's bytes sent so far (earlier
     * items of a folder included); the record is reported complete after its last file, or failed
     * as soon as one file fails.
     */
    private void send(AsyncHttpServerRequest request, final AsyncHttpServerResponse response,
                      final FileRecord record, File file, final boolean last) {
        final String address = clientAddress(request);
        final String key = address + record.getPath();
        // Bytes of earlier items of this record already sent to this client, keyed by address plus
        // record path so two clients keep separate offsets; this is 0 for a single file or a
        // folder's first item.
        final long done = folderSent.containsKey(key) ? (Long) folderSent.get(key) : 0;
        final long size = file.length();
        final ProgressStream stream;
        try {
            // The step follows the whole record's size, not this file's: for a 1,000,000-byte
            // record an event goes out about every 10,000 bytes.
            stream = new ProgressStream(new FileInputStream(file), address, done, Utils.calcProgressStep(record.getSize()));
        } catch (FileNotFoundException e) {
            response.code(404).end();
            return;
        }
        // Content-Length announces the whole file, and the pump is told to move exactly that many
        // bytes.
        response.getHeaders().set("Content-Length", String.valueOf(size));
        Util.pump(stream, size, response, new CompletedCallback() {
            @Override
            public void onCompleted(Exception e) {
                Utils.closeQuietly(stream);
                response.end();
                // Success needs both no error and every announced byte read; a short read counts
                // as a failure.
                boolean success = e == null && stream.sent == size;
                // Example: a folder with items of 300 and 700 bytes. After the first succeeds,
                // folderSent holds 300; the second reports progress from 300 up to 1000, and
                // because it is last its key is removed.
                if (last) {
                    folderSent.remove(key);
                } else if (success) {
                    folderSent.put(key, done + size);
                }
                // Middle items that succeed post nothing; a failure posts at once and leaves the
                // stored offset unchanged.
                if (last || !success) {
                    EventBus.getDefault().post(new FileCompletedEvent(address, record.getPath(), success));
                }
            }
        });
    }

    /**
     * Counts the bytes read for sending and posts them, offset by done, every step bytes.
     */
    static class ProgressStream extends FilterInputStream {
        final String address;
        final long done, step;
        long sent = 0, lastReported = 0;

        ProgressStream(InputStream in, String address, long done, long step) {
            super(in);
            this.address = address;
            this.done = done;
            this.step = step;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int n = super.read(buffer, offset, count);
            if (n > 0) {
                sent += n;
                // Reports only after more than step bytes since the last event; with a step of 0
                // (records under 100 bytes), every nonempty read reports.
                if (sent - lastReported > step) {
                    // Adding done turns this file's count into the record's running total.
                    EventBus.getDefault().post(new ApProgressEvent(address, done + sent));
                    lastReported = sent;
                }
            }
            return n;
        }
    }
}
