/*
 * Runs one file transfer session for the view. The mode is fixed at construction: if the HTTP
 * server is already running, this device serves files to peers; otherwise it downloads them one by
 * one through HttpClient. The pending queue is the globally shared record list itself, while
 * allRecords is a separate copy used for lookups and display. Progress and completion callbacks
 * arrive keyed by original path and are mapped through filePaths to destination paths. In download
 * mode each completion requests the next file, and release() ends the session and stores the
 * results.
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransferPresenterV1 implements TransferContract.Presenter {
    private static final String TAG = TransferPresenterV1.class.getName();

    SnapApplication app;
    Context context;
    TransferContract.View view;

    /**
     * pendingRecords is the list object held in GlobalVar, so removals here change it there too.
     * allRecords is filled once, and nothing in this class removes from it.
     */
    private List allRecords, pendingRecords;
    private List finishedRecords = new ArrayList();
    /**
     * Records that failed once; a second failure does not queue them again.
     */
    private Set failedRecords = new HashSet();
    /**
     * Maps each record's original path, as the peer knows it, to its local destination path; in
     * server mode both are the same.
     */
    private HashMap filePaths = new HashMap();
    private Date startDate = new Date();
    /**
     * Set once from whether the HTTP server is running; every method below branches on it to
     * choose serving or downloading.
     */
    private boolean useServer = false;

    private long finishedSize = 0;
    private int completedCount = 0;
    /**
     * Total size of successful files; the current file's byte count is added to it to show overall
     * progress.
     */
    private long completedBytes = 0;
    private long startTimeMillis = 0;

    public TransferPresenterV1(SnapApplication app, TransferContract.View view) {
        this.app = app;
        this.context = app.getApplicationContext();
        this.view = view;
        this.useServer = HttpServer.getInstance().isRunning();

        allRecords = new ArrayList();
        // The global list is used directly, not copied, so the queue and the global share contents
        // until release() clears the key.
        pendingRecords = (List) GlobalVar.getGlobal(GlobalVar.Keys.FileRecords);
        allRecords.addAll(pendingRecords);

        initRecords();
    }

    @Override
    public void start() {
        // startTimeMillis is zero only before the first call, so only that call starts the
        // session.
        if (startTimeMillis == 0) {
            startTimeMillis = System.currentTimeMillis();
            startTransfer();
        }
    }

    private void initRecords() {
        if (useServer) {
            //  server: dest == origin
            for (FileRecord record : (List<FileRecord>) pendingRecords)
                filePaths.put(record.getPath(), record.getPath());
        } else {
            for (FileRecord record : (List<FileRecord>) pendingRecords) {
                File dest = Utils.getDestFile(record.getName(), record.isOther());
                filePaths.put(record.getPath(),  dest.getAbsolutePath());

                // From here on record.getPath() is the destination, and only filePaths remembers
                // the original path.
                record.setName(dest.getName());
                record.setPath(dest.getAbsolutePath());

                // thumbnail
                String thumbnail = record.getLabel();
                // The label is decoded as a bitmap; when that succeeds, it is cached as an icon
                // under the new destination path.
                if (thumbnail != null && thumbnail.length() > 0) {
                    Bitmap bitmap = Utils.decodeBitmap(thumbnail);
                    if (bitmap != null) {
                        IconCacheUtil.saveBitmap(record.getPath(), bitmap);
                    }
                }
            }
        }
    }

    @Override
    public void onFileProgress(String filename, long bytes, long total) {
        // update sizeText and timeText
        String sizeText = Utils.formatSize(completedBytes + bytes, "MB");
        String timeText = Utils.formatTime(System.currentTimeMillis() - startTimeMillis);
        // For example, 3,000,000 finished bytes plus 500,000 bytes of the current file are
        // formatted as 3,500,000 bytes.
        view.setSizeText(sizeText);
        view.setTimeText(timeText);

        // update progressbar.
        String path = (String) filePaths.get(filename);
        // filename is the original path; the view is given the destination path that the record
        // now carries.
        view.onFileProgress(path, bytes, total);
    }

    @Override
    public void onFileCompleted(String filename, boolean success) {
        // find record
        FileRecord record = findRecordByPath(filename);
        // A null result means the path has no filePaths entry, or no record holds its destination
        // path.
        if (record == null) {
            Log.e(TAG, "FILE COMPLETED ERROR [" + filename + "] NOT FOUND, IS FILE DUPLICATED ?");
            return;
        }

        // keep finishedRecords until transfer stops.
        if (success) {
            // In download mode sendNextFile has already taken the record off the queue. This
            // removal matters in server mode, where served records stay queued until they succeed.
            pendingRecords.remove(record);
            finishedRecords.add(record);
            finishedSize += record.getSize();
            completedCount++;
            completedBytes += record.getSize();

            // A served file is dropped from FileRecordCacheUtil by its path; a downloaded file is
            // passed to FileScanner.
            if (useServer) {
                FileRecordCacheUtil.getInstance().removeRecord(record.getPath());
            } else {
                FileScanner.scanFile(context, new File(record.getPath()));    //* scan
            }
        } else {
            // A failed record goes back to the end of the queue once, and the partial file of a
            // download is deleted at once; a retry writes it anew.
            if(!pendingRecords.contains(record) && failedRecords.add(record))
                pendingRecords.add(record);
            if (!useServer)
                new File(record.getPath()).delete();
        }

        this.view.onFileCompleted(record.getPath(), success);

        // Every completion, success or failure, requests the next file, and that keeps the
        // download queue moving; a requeued failure comes last.
        if (!useServer)
            sendNextFile();
    }

    @Override
    public void release() {
        stopTransfer();

        // Later reads of this key get null.
        GlobalVar.setGlobal(GlobalVar.Keys.FileRecords, null);

        // record the transferred files in the repository.
        if (!finishedRecords.isEmpty())
            saveFinishedRecords();

        // Only successful files are counted, and both totals are added even when they are zero.
        RecordRepository.getInstance().addFileCount(completedCount);
        RecordRepository.getInstance().addTotalSize(finishedSize);
    }

    public void startTransfer() {
        // Server mode starts nothing here.
        if (!useServer) {
            view.showReceivedTimer();
            sendNextFile();
        }
    }

    public void stopTransfer() {
        if(useServer) {
            HttpServer.getInstance().stop();
            WifiUtil.getInstance().closeAp();
        } else {
            WifiUtil.getInstance().releaseWifiLock();
        }
    }

    private void sendNextFile() {
        if(isQueueEmpty()) {
            return;
        }

        // The head record stays out of the queue unless a failure puts it back.
        FileRecord record = (FileRecord) pendingRecords.remove(0);

        String originalPath = "";
        // Reverse lookup: the original path whose destination equals the record's path. It stays
        // "" when nothing matches.
        Iterator iter = filePaths.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            if (((String) entry.getValue()).equals(record.getPath())) {
                originalPath = (String) entry.getKey();
                break;
            }
        }

        // Folders (type OTHER) are requested with the whole record; plain files need only the size
        // and the destination path.
        if (record.type == FileRecord.FILE_TYPE.OTHER)
            HttpClient.getInstance().requestFolder(originalPath, record);
        else
            HttpClient.getInstance().requestFile(originalPath, record.getSize(), record.getPath());
    }

    private FileRecord findRecordByPath(String path) {
        // path is an original path. It is first turned into its destination, which is what records
        // hold after initRecords.
        String dest = (String) filePaths.get(path);

        // traversal allRecords.
        FileRecord record = null;
        Iterator innerIter = allRecords.iterator();
        while (innerIter.hasNext()) {
            record = (FileRecord) innerIter.next();
            // When dest is null, equals is false for every record, so the method returns null.
            if (record.getPath().equals(dest))
                return record;
        }
        return null;
    }

    /**
     * Every finished record is stored; one taken by sendNextFile that has not completed yet is not.
     */
    private void saveFinishedRecords() {
        // collect the finished records.
        List list = new ArrayList();
        for (FileRecord record : (List<FileRecord>) allRecords) {
            // Walking allRecords keeps the stored list in the original order rather than in
            // completion order.
            if (finishedRecords.contains(record))   list.add(record);
        }
        RecordRepository.getInstance().insertRecord(list, startDate);
    }

    @Override
    public boolean isQueueEmpty() {
        // In server mode records leave the queue only on success, so this stays false until every
        // file has succeeded.
        return pendingRecords.isEmpty();
    }

    @Override
    public List getRecords() {
        return allRecords;
    }
}
