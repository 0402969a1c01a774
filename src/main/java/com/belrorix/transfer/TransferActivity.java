/*
 * Shows the progress of one file transfer session: a list of the session's records, the total size
 * and elapsed time, and per-file progress bars with completed or failed marks. A presenter chosen
 * by TransferPresenterFactory owns the transfer logic. EventBus delivers FileCompletedEvent and
 * ProgressEvent on the main thread, the activity forwards them to the presenter, and the presenter
 * calls back through the View methods to update the screen. Leaving asks for confirmation while
 * the presenter's queue still holds files.
 */
package com.belrorix.transfer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrorix.app.AnalyticsActivity;
import com.belrorix.app.SnapApplication;
import com.belrorix.event.FileCompletedEvent;
import com.belrorix.event.ProgressEvent;
import com.belrorix.messager.R;
import com.belrorix.network.HttpClient;
import com.belrorix.repository.RecordAdapter;
import com.belrorix.utils.GlobalVar;
import com.belrorix.widget.CustomDialog;
import com.belrorix.widget.ListViewAdapter;
import com.belrorix.wifi.WifiUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TransferActivity extends AnalyticsActivity implements TransferContract.View {
    public static final String TAG = TransferActivity.class.getName();
    private TextView sizeView;
    private TextView timeView;
    private TransferContract.Presenter presenter;
    private ListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_activity);
        //title bar
        TextView title = (TextView)findViewById(R.id.app_titlebar_text);
        title.setText(R.string.transfer_title);
        Button btn = (Button)findViewById(R.id.app_titlebar_back);
        // The title bar back button and the bottom back text both go through onBackPressed, so the
        // queue check applies to all three ways out.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        title = (TextView)findViewById(R.id.bottom_back_text);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sizeView = (TextView)findViewById(R.id.size);
        timeView = (TextView)findViewById(R.id.time);

        presenter = TransferPresenterFactory.create((SnapApplication)getApplication(), this);
        List recordList = new ArrayList<>();
        // The list holds a single RecordAdapter built from GlobalVar.deviceName,
        // GlobalVar.clientName and the presenter's record list.
        RecordAdapter recordAdapter = new RecordAdapter(GlobalVar.deviceName, GlobalVar.clientName, presenter.getRecords());
        recordList.add(recordAdapter);
        adapter = new ListViewAdapter(this, recordList, null);
        ListView recordView = (ListView)findViewById(R.id.record_list);
        recordView.setAdapter(adapter);

        // Registered last, after the presenter and list exist, because the subscribers below use
        // both.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
       super.onResume();
       // Called on every resume, so repeated start calls must be harmless; TransferPresenterV0
       // makes them harmless by checking its start time.
       presenter.start();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Unsubscribes before releasing the presenter, so no event reaches it after release, and
        // then restores the Wi-Fi state.
        presenter.release();
        WifiUtil.getInstance().restoreWifiState();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if(presenter.isQueueEmpty()) {
            // With nothing queued, the client is shut down and the screen closes at once;
            // otherwise the dialog decides.
            HttpClient.getInstance().quit();
            finish();
        } else {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage(R.string.transfer_quit_dialog).setClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    onExitDialogResult(dialogInterface, i);
                }
            });
            CustomDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void onExitDialogResult(DialogInterface dialog, int which) {
        // Only the positive button quits the client and finishes; any other button just closes the
        // dialog, and the transfer goes on.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            HttpClient.getInstance().quit();
            dialog.dismiss();

            finish();
        } else {
            dialog.dismiss();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompletedEvent(FileCompletedEvent completedEvent) {
        presenter.onFileCompleted(completedEvent.path, completedEvent.success);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgressEvent(ProgressEvent progressEvent) {

        presenter.onFileProgress(progressEvent.name, progressEvent.transferred, progressEvent.total);
    }

    @Override
    public void setSizeText(String size) {
        sizeView.setText(size);
    }

    @Override
    public void setTimeText(String time) {
        timeView.setText(time);
    }

    @Override
    public void showReceivedTimer() {
        TextView sentTextView = (TextView)findViewById(R.id.transfer_timer_sent);
        sentTextView.setText(R.string.transfer_timer_received);
    }

    @Override
    public void onFileProgress(String filePath, long transfer, long total) {
        // The presenter passes the local path, which must match a path the adapter knows; unknown
        // paths are logged and dropped.
        View view = adapter.getViewByPath(filePath);
        if(view == null) {
            Log.e(TAG, "FILE PROGRESS ERROR [" + filePath + "] NO VIEW FOUND");
            return;
        }
        ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.file_item_progress);
        // Percent of the file done: 512 of 2048 bytes gives 25. With a total of 0, the double
        // division yields NaN or infinity, which the int cast turns into 0 or Integer.MAX_VALUE.
        int p = (int)(100.0 * transfer / total);
        progressBar.setProgress(p);
        if(progressBar.getVisibility() == View.INVISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // A file that failed earlier and is now being retried sends progress again, so its failure
        // marks are hidden.
        view.findViewById(R.id.transfer_file_failed_icon).setVisibility(View.GONE);
        view.findViewById(R.id.transfer_file_failed_text).setVisibility(View.GONE);
    }

    @Override
    public void onFileCompleted(String filePath, boolean success) {
        View view = adapter.getViewByPath(filePath);
        if(view == null) {
            Log.e(TAG, "FILE COMPLETED ERROR [" + filePath + "] NO VIEW FOUND");
            return;
        }

        // On failure the bar becomes INVISIBLE rather than GONE, so it keeps its space, and
        // onFileProgress shows it again if the file is retried.
        view.findViewById(R.id.file_item_progress).setVisibility(success ? View.GONE : View.INVISIBLE);
        view.findViewById(R.id.transfer_file_completed).setVisibility(success ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.transfer_file_failed_icon).setVisibility(success ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.transfer_file_failed_text).setVisibility(success ? View.GONE : View.VISIBLE);
    }

    @Override
    protected boolean shouldLogEvents() {
        return false;
    }
}
