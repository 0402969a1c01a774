/*
 * Shares files from a device: the activity collects the files to send, asks WifiUtil to enable the
 * AP, and polls until it has an IP address before the HTTP server starts. It turns a share intent
 * into FileRecords, or uses the cached records when nothing resolves, and hands them to an
 * ApPresenter with the fragment as its view. It checks every 500 ms until Utils reports an address
 * and the presenter's background jobs are done, then starts HttpServer and tells the presenter.
 * Back asks for confirmation while any client is incomplete. onDestroy cancels pending callbacks
 * and stops the server and the AP.
 */
package com.belrorix.ap;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.belrorix.app.AnalyticsActivity;
import com.belrorix.messager.R;
import com.belrorix.network.HttpServer;
import com.belrorix.repository.RecordRepository;
import com.belrorix.utils.ActivityUtils;
import com.belrorix.utils.Utils;
import com.belrorix.widget.CustomDialog;
import com.belrorix.wifi.WifiUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Activity to show wifi ap
 */
public class ApActivity extends AnalyticsActivity {

  /**
   * Set in onCreate; onResume, onBackPressed, onDestroy and the polling runnable all assume it is
   * already assigned.
   */
  ApContract.Presenter presenter;

  private TextView hintView;
  /**
   * The same Handler is given to the presenter for its peer scans, so clearing its callbacks here
   * cancels both the address polling and the scanning.
   */
  private Handler handler;

  /**
   * Holds the last address read by the poll; it stays empty until Utils.getIpAddress first returns
   * non-null.
   */
  String address = "";
  private final boolean enabled = true;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    setContentView(R.layout.ap_activity);
    hintView = (TextView) findViewById(R.id.hint_view);

    // Reusing a fragment the manager already holds, for example after recreation, avoids adding a
    // second copy into the same container.
    ApFragment apFragment = (ApFragment)
            getFragmentManager().findFragmentById(R.id.ap_frag);

    if (apFragment == null) {
      apFragment = ApFragment.newInstance();
      ActivityUtils.addFragment(getFragmentManager(), apFragment, R.id.ap_frag);
    }

    handler = new Handler();
    // buildRecordList must run before the presenter is built, because the constructor registers
    // these records with HttpServer and starts work on them.
    presenter = new ApPresenter(RecordRepository.getInstance(),
            buildRecordList(), handler, apFragment);

    findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    findViewById(R.id.app_titlebar_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    startWifiCheck();

  }

  @Override
  public void onDestroy() {
    // Teardown order: drop pending Wi-Fi checks and peer scans, stop the server, close the AP,
    // then restore the Wi-Fi state.
    handler.removeCallbacksAndMessages(null);
    HttpServer.getInstance().stop();
    WifiUtil.getInstance().closeAp();
    WifiUtil.getInstance().restoreWifiState();
    presenter.release();
    super.onDestroy();
  }

  @Override
  public void onResume() {
    super.onResume();
    presenter.start();
  }

  @Override
  public void onBackPressed() {
    // Cancels queued address polls and peer scans before deciding whether to leave.
    handler.removeCallbacksAndMessages(null);
    // isTransferFinished is true when no client is connected, so with nobody connected Back exits
    // without a dialog.
    if (presenter.isTransferFinished()) {
      finish();
    } else {
      new CustomDialog.Builder(this)
              .setMessage(R.string.transfer_quit_dialog)
              .setClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  onQuitConfirmed(dialog, which);
                }
              }).create().show();
    }
  }

  /**
   * Only the positive button closes the activity; any other button just dismisses the dialog.
   */
  private void onQuitConfirmed(DialogInterface dialog, int which) {
    if (which == Dialog.BUTTON_POSITIVE) {
      dialog.dismiss();
      finish();
    } else {
      dialog.dismiss();
    }
  }

  /**
   * SEND reads one EXTRA_STREAM Uri and SEND_MULTIPLE reads a list of them. Each Uri that resolves
   * to an existing file becomes a record with its type, absolute path, name and length. If no file
   * resolves, or the action is neither of these, the whole cache from FileRecordCacheUtil is used
   * instead. For example, sharing two Uris where only one resolves gives a one-record list and no
   * fallback.
   */
  private List buildRecordList() {
    Intent intent = getIntent();
    String action = intent.getAction();
    List pathList = new ArrayList<File>();
    if (Intent.ACTION_SEND.equals(action)) {
      Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
      File file = resolveFile(intent, uri, 0);
      if (file != null && file.exists()) {
        pathList.add(file);
      }
    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
      ArrayList<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      if (list != null && list.size() > 0) {
        for (int i = 0; i < list.size(); i++) {
          // The position i is passed so the clip-data fallback reads the item at the same position
          // as this Uri.
          File file = resolveFile(intent, list.get(i), i);
          if (file != null && file.exists()) {
            pathList.add(file);
          }
        }
      }
    }

    List records;
    if (pathList.size() > 0) {
      records = new ArrayList<FileRecord>();
      Iterator<File> iterator = pathList.iterator();
      File file;
      while (iterator.hasNext()) {
        file = iterator.next();
        FileRecord record = new FileRecord(getFileType(file), file.getAbsolutePath());
        record.setName(file.getName());
        record.setSize(file.length());
        records.add(record);
      }
    } else {
      records = FileRecordCacheUtil.getInstance().getAllRecords();
    }

    return records;
  }

  /**
   * Tries the plain path and MediaStore lookups first, then a copy from clip data; it returns null
   * unless one of them yields a file that exists.
   */
  private File resolveFile(Intent intent, Uri uri, int i) {
    File file = resolveFilePath(uri);
    if (file == null || !file.exists()) {
      file = resolveClipDataFile(intent, i);
      if (file == null || !file.exists()) {
        file = null;
      }
    }
    return file;
  }

  /**
   * Copies the clip item's content into the file given by Utils.getDestFile, named after the last
   * part of the Uri path. The copy is returned only when copyStream reports success. A
   * FileNotFoundException from opening the stream is logged and gives null.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  private File resolveClipDataFile(Intent intent, int index) {
    // try read data from clip data
    ClipData data = intent.getClipData();
    if (data.getItemCount() > 0) {
      ClipData.Item item = data.getItemAt(index);
      try {
        Uri uri = item.getUri();
        String path = Utils.getFileName(uri.getPath());
        File file = Utils.getDestFile(path, false);
        InputStream inputStream = getContentResolver().openInputStream(uri);
        if (Utils.copyStream(inputStream, file)) {
          return file;
        }
      } catch (FileNotFoundException e) {
        Log.e("ApActivity", "getClipDataUri", e);
      }
    }
    return null;
  }

  /**
   * A Uri path that is already a real file path is used directly; otherwise the DATA column is
   * queried as an image, then a video, then an audio item, stopping at the first existing file.
   */
  private File resolveFilePath(Uri uri) {
    File file = new File(uri.getPath());
    if (!file.exists()) {
      file = queryFilePath(uri, MediaStore.Images.Media.DATA);
      if (file == null || !file.exists()) {
        file = queryFilePath(uri, MediaStore.Video.Media.DATA);
        if (file == null || !file.exists()) {
          file = queryFilePath(uri, MediaStore.Audio.Media.DATA);
          if (file == null || !file.exists()) {
            file = null;
          }
        }
      }
    }
    return file;
  }

  /**
   * Returns null for a null or empty cursor, and also when the column is absent. Otherwise it
   * builds a File from the first row's value. managedQuery leaves the cursor's lifecycle to the
   * activity.
   */
  private File queryFilePath(Uri uri, String attr) {
    File file = null;
    Cursor cursor = managedQuery(uri, new String[]{attr}, null, null, null);
    if (cursor == null || cursor.getCount() == 0) {
      return null;
    }
    int index = cursor.getColumnIndex(attr);

    // move to first
    if (index != -1) {
      cursor.moveToFirst();
      // getting the absolute path
      String path = cursor.getString(index);
      file = new File(path);
    }

    return file;
  }

  /**
   * Directories map to OTHER. Files start as DOC and are refined by MIME type: the package-archive
   * type gives APP, and audio/, video/ and image/ prefixes give MUSIC, VIDEO and PHOTOS. For
   * example, a file whose MIME type is audio/mpeg becomes MUSIC.
   */
  private FileRecord.FILE_TYPE getFileType(File file) {
    FileRecord.FILE_TYPE type;
    if (file.isDirectory()) {
      type = FileRecord.FILE_TYPE.OTHER;
    } else {
      String mime = Utils.getMimeType(file.getName());
      type = FileRecord.FILE_TYPE.DOC;
      if (mime.equals("application/vnd.android.package-archive")) {
        type = FileRecord.FILE_TYPE.APP;
      } else if (mime.startsWith("audio/")) {
        type = FileRecord.FILE_TYPE.MUSIC;
      } else if (mime.startsWith("video/")) {
        type = FileRecord.FILE_TYPE.VIDEO;
      } else if (mime.startsWith("image/")) {
        type = FileRecord.FILE_TYPE.PHOTOS;
      }
    }
    return type;
  }

  /**
   * Each attempt calls enableAp again and checks after 500 ms. It reschedules itself while there
   * is no address or while the presenter's thumbnail and directory jobs are still running. The
   * server is started before startServer because the presenter's peer-scan loop only runs while
   * HttpServer reports it is running.
   */
  final void startWifiCheck() {
    WifiUtil.getInstance().enableAp();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        String addr = Utils.getIpAddress();
        if (addr != null) {
          address = addr;
          if (presenter.isAllTasksDone()) {
            HttpServer.getInstance().start();
            presenter.startServer(address);
          } else {
            startWifiCheck();
          }
        } else {
          startWifiCheck();
        }
      }
    }, 500);
  }

}
