/*
 * Singleton client that talks HTTP to a peer at host port 8080, whose address setHost must set
 * before any request, since baseUrl starts empty. Results go out as EventBus events rather than
 * return values: query posts a QueryEvent, and the file and folder downloads post ProgressEvents
 * and then one FileCompletedEvent. requestFile saves one file through RequestFileCallback.
 * requestFolder and RequestFolderCallback call each other in turn, fetching one pending item of a
 * FileRecord per request and using the record's modified time as a running count of bytes
 * received.
 */
package com.belrorix.network;

import android.util.Log;

import com.torvoTia.domain.FileRecord;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.callback.HttpConnectCallback;
import com.belrorix.event.FileCompletedEvent;
import com.belrorix.event.ProgressEvent;
import com.belrorix.event.QueryEvent;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.Protocol;
import com.belrorix.utils.Utils;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HttpClient {
    final static String TAG = HttpClient.class.getName();
    /**
     * Created eagerly, so every caller of getInstance shares this baseUrl.
     */
    private static final HttpClient instance = new HttpClient();

    private WebSocket webSocket = null;
    private String baseUrl = "";

    public void query(String name, int timeout) {

        // Stored before the request is sent, so the name is kept even when the query fails.
        GlobalVar.clientName = name;
        AsyncHttpGet get = new AsyncHttpGet(baseUrl + "/query?name=" + Utils.urlEncode(name));
        get.setTimeout(timeout);

        AsyncHttpClient.getDefaultInstance().executeJSONObject(get, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                if (e != null) {
                    // A null payload is how listeners learn that the query failed.
                    EventBus.getDefault().post(new QueryEvent(null));
                    Log.e(TAG, "QUERY ERROR: " + result, e);
                } else {
                    EventBus.getDefault().post(new QueryEvent(Protocol.fromJson(result)));
                    Log.i(TAG, "QUERY SUCCESS: " + result);
                }
            }
        });
    }

    /**
     * Fire-and-forget: the outcome is only logged and nothing is posted.
     */
    public void quit() {
        AsyncHttpGet get = new AsyncHttpGet(baseUrl + "/quit");
        AsyncHttpClient.getDefaultInstance().execute(get, new HttpConnectCallback() {
            @Override
            public void onConnectCompleted(Exception e, AsyncHttpResponse response) {
                if (e == null) {
                    Log.i(TAG, "QUIT SUCCESS: " + response.message());
                } else {
                    Log.e(TAG, "QUIT FAIL", e);
                }
            }
        });
    }

    public void requestFile(String name, long size, String path) {
        AsyncHttpGet get = new AsyncHttpGet(baseUrl + "/file?name=" + Utils.urlEncode(name));
        RequestFileCallback cb = new RequestFileCallback(name, size);
        // A zero-length file is created locally and reported through the callback without any HTTP
        // request, so the source passed on is null; a failure to create it is passed on too.
        if (size == 0) {
            File file = new File(path);
            IOException error = null;
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "REQUEST EMPTY FILE", e);
                error = e;
            }
            cb.handleCompleted(error, null, file);
        } else {
            // The library streams the response body into the file at path and reports progress to
            // cb along the way.
            AsyncHttpClient.getDefaultInstance().executeFile(get, path, cb);
        }
    }

    // Downloads the record's pending items one at a time; each completed item requests the next.
    public void requestFolder(final String folder, final FileRecord record) {
        if (record.getSubItems().isEmpty()) {
            EventBus.getDefault().post(new FileCompletedEvent("", folder, true));
            return;
        }

        // Removing the item mutates the caller's record, so each recursive call sees one fewer
        // pending item and the list ends empty after a full run.
        String item = (String) record.getSubItems().remove(0);
        File file = new File(record.getPath(), item);
        // Item names come from the peer; a name such as ../a resolves outside the record's path,
        // and the whole folder transfer is then reported as failed.
        if (!isInsideFolder(new File(record.getPath(), ""), file)) {
            Log.e(TAG, "requestFolder: invalid item " + folder + "/" + item);
            EventBus.getDefault().post(new FileCompletedEvent("", folder, false));
            return;
        }
        // Items may name nested paths such as sub/a.txt, whose parent directories must exist
        // before the download writes into them.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Log.i(TAG, "requestFolder: " + folder + "/" + item);
        AsyncHttpGet get = new AsyncHttpGet(baseUrl + "/folder?folder=" + Utils.urlEncode(folder) + "&file=" + Utils.urlEncode(item));
        RequestFolderCallback cb = new RequestFolderCallback(folder, record);
        AsyncHttpClient.getDefaultInstance().executeFile(get, file.getAbsolutePath(), cb);
    }

    /**
     * Compares canonical paths, so .. segments and symlinks are resolved first. The separator
     * added to the prefix stops /data/dl from accepting /data/dlx/y, and the length check rejects
     * the base itself. For example, base /data/dl gives prefix /data/dl/, which matches
     * /data/dl/x/y.txt. An IOException counts as outside.
     */
    static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.startsWith(prefix) && filePath.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    public void setHost(String host) {
        baseUrl = "http://" + host + ":8080";
    }

    public static HttpClient getInstance() {
        return instance;
    }

    class RequestFileCallback extends AsyncHttpClient.FileCallback {
        /**
         * Progress is posted only after more than progressStep bytes have arrived since the last
         * post: with a step of 100, posts happen at 150, then at 251 or later.
         */
        long progressStep = 0, lastReported = 0;
        String name;
        /**
         * One event object is reused, and its transferred field is overwritten before each post.
         */
        ProgressEvent progressEvent;

        public RequestFileCallback(String name, long size) {
            this.name = name;
            this.progressEvent = new ProgressEvent(name, 0, size);
            this.progressStep = Utils.calcProgressStep(size);
        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
            if (downloaded - lastReported > progressStep) {
                progressEvent.transferred = downloaded;
                EventBus.getDefault().post(progressEvent);
                lastReported = downloaded;
            }
        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
            handleCompleted(e, source, result);
        }

        public void handleCompleted(Exception e, AsyncHttpResponse source, File result) {
            // A reply other than 200, such as the peer's 404 for a file it no longer has, fails.
            if (e != null || source != null && source.code() != 200) {
                EventBus.getDefault().post(new FileCompletedEvent("", name, false));
                Log.e(TAG, "REQUEST ERROR: " + name, e);
            } else {
                EventBus.getDefault().post(new FileCompletedEvent("", name, true));
                Log.i(TAG, "REQUEST SUCCESS: " + name);
            }
        }
    }

    class RequestFolderCallback extends AsyncHttpClient.FileCallback {
        long progressStep = 0, lastReported = 0;
        String folder;
        FileRecord record;
        ProgressEvent progressEvent;

        public RequestFolderCallback(String folder, FileRecord record) {
            this.folder = folder;
            this.record = record;
            // The record's modified time holds the bytes already received for earlier items. The
            // event starts from that total, so a resumed folder shows its progress at once.
            this.progressEvent = new ProgressEvent(folder, record.getModifiedTime(), record.getSize());
            if (record.getModifiedTime() > 0) {
                EventBus.getDefault().post(this.progressEvent);
            }
            this.progressStep = Utils.calcProgressStep(record.getSize());
        }

        @Override
        public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
            if (downloaded - lastReported > progressStep) {
                // Progress is folder-wide: with 300 bytes done earlier and 50 bytes of this item,
                // 350 is reported.
                progressEvent.transferred = record.getModifiedTime() + downloaded;
                EventBus.getDefault().post(progressEvent);
                lastReported = downloaded;
            }
        }

        @Override
        public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
            handleCompleted(e, source, result);
        }

        public void handleCompleted(Exception e, AsyncHttpResponse source, File result) {
            // A failure stops the chain, so any items still in the record are not requested.
            if (e != null || source.code() != 200) {
                EventBus.getDefault().post(new FileCompletedEvent("", folder, false));
                Log.e(TAG, "REQUEST ERROR: " + folder + "/" + result, e);
            } else {
                // Adds this item's size to the running total. With items of 300 and 200 bytes, the
                // total goes 0, 300, 500.
                record.setModifiedTime(record.getModifiedTime() + result.length());
                // Calls back into requestFolder for the next item; once the list is empty, that
                // call posts the folder's success event.
                HttpClient.getInstance().requestFolder(folder, record);
                Log.i(TAG, "REQUEST SUCCESS: " + folder + "/" + result.getName());
            }
        }
    }
}
