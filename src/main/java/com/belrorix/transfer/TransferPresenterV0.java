/*
 * Drives one V0 transfer session in one of two modes. Server mode applies while the local
 * HttpServer is running; in client mode, files are downloaded one at a time through HttpClient.
 * The constructor takes the queued FileRecords from GlobalVar and builds filePaths, which maps
 * each transfer name to its local path; progress and completion events are resolved through that
 * map. In client mode, start requests the first file and each completion requests the next, so
 * downloads run strictly in sequence. release stops the services and stores the session's finished
 * records and totals in RecordRepository.
 */
package com.belrorix.transfer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.FileScanner;
import com.torvoTia.utils.IconCacheUtil;
import com.belrorix.app.SnapApplication;
import com.belrorix.network.HttpClient;
import com.belrorix.network.HttpServer;
import com.belrorix.repository.RecordRepository;
import com.belrorix.utils.GlobalVar;
import com.belrorix.utils.Utils;
import com.belrorix.wifi.WifiUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferPresenterV0 implements TransferContract.Presenter {
    private static final String TAG = TransferPresenterV0.class.getName();
    SnapApplication application;
    Context context;
    TransferContract.View view;
    private List pendingRecords;
    /**
     * All records of the session, kept apart from pendingRecords so that the list shown by the
     * activity does not shrink as files leave the queue.
     */
    private List records = new ArrayList<>();
    private List finishedRecords = new ArrayList<>();
    /**
     * Records that failed once; a second failure does not queue them again.
     */
    private Set failedRecords = new HashSet<>();
    /**
     * Maps the name used in transfer events to the record's local path: the sender's path in
     * server mode, the destination file path in client mode.
     */
    private HashMap filePaths = new HashMap<String, String>();
    private Date startTime = new Date();
    private boolean serverMode = false;
    /**
     * totalSize goes to RecordRepository on release; sessionBytes, grown by the same amounts,
     * feeds the size text.
     */
    private long totalSize = 0;
    private int completedCount = 0;
    private long sessionBytes = 0;
    private long transferStartTime = 0;


    public TransferPresenterV0(SnapApplication app, TransferContract.View view) {
        application = app;
        context = app.getApplicationContext();
        this.view = view;
        serverMode = HttpServer.getInstance().isRunning();
        pendingRecords = (List)GlobalVar.getGlobal(GlobalVar.Keys.FileRecords);
        records.addAll(pendingRecords);
        prepareRecords();
    }

    @Override
    public void start() {
        // Zero means not started, so later onResume calls neither reset the clock nor request a
        // second file.
        if(transferStartTime == 0) {
            transferStartTime = System.currentTimeMillis();
            startLocalTransfer();
        }
    }

    private void prepareRecords() {
        if(serverMode) {
            for (Object obj : pendingRecords) {
                FileRecord record = (FileRecord)obj;
                filePaths.put(record.getName(), record.getPath());
            }
        } else {
            for (Object obj : pendingRecords) {
                FileRecord record = (FileRecord)obj;
                // The map key is set from the name as received, before the record is renamed to
                // the destination file's name, so events that use the original name still resolve.
                File file = Utils.getDestFile(record.getName(), record.isOther());
                filePaths.put(record.getName(), file.getAbsolutePath());
                record.setName(file.getName());
                record.setPath(file.getAbsolutePath());
                String icon = record.getLabel();
                // A non-empty label is decoded as an image and cached under the new local path; a
                // label that does not decode is skipped.
                if(icon != null && icon.length() > 0) {
                    Bitmap bitmap = Utils.decodeBitmap(icon);
                    if(bitmap != null) {
                        IconCacheUtil.saveBitmap(record.getPath(), bitmap);
                    }
                }
            }
        }
    }

    @Override
    public void onFileProgress(String path, long current, long total) {
        // The size shown is finished bytes plus the current file's progress: 6 MB finished and 1
        // MB of the next file gives 7 MB.
        String sizeText = Utils.formatSize(sessionBytes + current, "MB");
        String timeText = Utils.formatTime(System.currentTimeMillis() - transferStartTime);
        view.setSizeText(sizeText);
        view.setTimeText(timeText);
        String filePath = (String) filePaths.get(path);
        view.onFileProgress(filePath, current, total);
    }

    @Override
    public void onFileCompleted(String path, boolean success) {
        // Null when the name is not in filePaths or when no record has its path.
        FileRecord record = findRecord(path);
        if(record == null) {
            Log.e(TAG, "FILE COMPLETED ERROR [" + path + "] NOT FOUND, IS FILE DUPLICATED ?");
            return;
        }
        if(success) {
            // In client mode the record already left the queue in sendNextFile, so this removal
            // only matters in server mode.
            pendingRecords.remove(record);
            finishedRecords.add(record);
            totalSize += record.getSize();
            ++completedCount;
            sessionBytes += record.getSize();
            FileRecordCacheUtil.getInstance().removeRecord(record.getPath());
            if(!serverMode) {
                FileScanner.scanFile(context, new File(record.getPath()));
            }
        } else {
            // A failed record is appended again if absent and not failed before, so it is retried
            // once after the others. It counts as unfinished.
            if(!pendingRecords.contains(record) && failedRecords.add(record)) {
                // For example, if the queue is [B] while A downloads and A fails, the queue
                // becomes [B, A]; if A fails again, it stays out.
                pendingRecords.add(record);
            }
            File file = new File(record.getPath());
            // The partial file of a download is removed at once; a retry writes it anew.
            if(!serverMode) {
                file.delete();
            }
        }
        view.onFileCompleted(record.getPath(), success);
        if(!serverMode) {
            // The next request is made only after this one completes, whether it succeeded or
            // failed.
            sendNextFile();
        }
    }

    @Override
    public void release() {
        stopServices();

        GlobalVar.setGlobal(GlobalVar.Keys.FileRecords, null);

        // Saves only when at least one record has finished.
        if(!finishedRecords.isEmpty()) {
            saveFinishedRecords();
        }
        RecordRepository.getInstance().addFileCount(completedCount);
        RecordRepository.getInstance().addTotalSize(totalSize);
    }

    public void startLocalTransfer() {
        if(!serverMode) {
            view.showReceivedTimer();
            sendNextFile();
        }
    }

    public void stopServices() {
        // Server mode stops the HTTP server and closes the access point; client mode releases the
        // Wi-Fi lock.
        if(serverMode){
            HttpServer.getInstance().stop();
            WifiUtil.getInstance().closeAp();
        } else {
            WifiUtil.getInstance().releaseWifiLock();
        }

        GlobalVar.setGlobal(GlobalVar.Keys.FileRecords, null);
    }

    private void sendNextFile() {
        if(!isQueueEmpty()) {
            // The record leaves the queue when sending starts; a first failure puts it back.
            FileRecord record = (FileRecord)pendingRecords.remove(0);
            // A reverse lookup turns the local path back into the transfer name that the client
            // requests.
            String key = findFileKey(record.getPath());
            HttpClient.getInstance().requestFile(key, record.getSize(), record.getPath());
        }
    }

    private String findFileKey(String value) {
        Set<Map.Entry<String, String>> entrySet = filePaths.entrySet();
        for(Map.Entry<String, String> entry : entrySet) {
            if(entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return "";
    }

    private FileRecord findRecord(String name) {
        // A name missing from the map gives a null path, which equals no record's path, so the
        // result is null.
        String filePath = (String)filePaths.get(name);
        FileRecord record = null;
        for(Object obj : records) {
            FileRecord cur = (FileRecord)obj;
            if(cur.getPath().equals(filePath)) {
                record = cur;
                break;
            }

        }
        return record;
    }

    /**
     * Stores every finished record, together with the session start time.
     */
    private void saveFinishedRecords() {
        List finished = new ArrayList<FileRecord>();
        // Walks records rather than finishedRecords, so the stored records keep the session's
        // original order, not the order in which they completed.
        for(Object obj: records) {
            FileRecord record = (FileRecord)obj;
            if(!finishedRecords.contains(record)) {//not send finished
                continue;
            }
            finished.add(record);
        }
        // startTime is when this presenter was built, not when the first file started.
        RecordRepository.getInstance().insertRecord(finished, startTime);
    }

    @Override
    public boolean isQueueEmpty() {
        return pendingRecords.isEmpty();
    }

    @Override
    public List getRecords(){
        return records;
    }
}
