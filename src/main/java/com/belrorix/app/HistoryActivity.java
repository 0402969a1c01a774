/*
 * Shows the saved transfer records in an expandable list with every group opened. Records that
 * have no files are first removed from both the list and the repository. The send button opens the
 * shared file browser. The title bar back button, the system back key and onBackViewClick all
 * close the screen.
 */
package com.belrorix.app;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.torvoTia.utils.FileSharedBrowserStarter;
import com.belrorix.messager.R;
import com.belrorix.repository.RecordRepository;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.widget.ExpandableListAdapter;

import java.util.Iterator;
import java.util.List;

public class HistoryActivity extends AnalyticsActivity {

    public static final String className = HistoryActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        TextView title = (TextView) findViewById(R.id.app_titlebar_text);
        title.setText(R.string.history);

        TextView sendButton = (TextView) findViewById(R.id.home_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FileSharedBrowserStarter.startSharedBrowser(HistoryActivity.this, 0);
            }
        });

        View backButton = findViewById(R.id.app_titlebar_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecordRepository repository = RecordRepository.getInstance();
        ExpandableListView recordList = (ExpandableListView) findViewById(R.id.record_list);
        List records = repository.loadRecords();
        // Empty records are deleted from storage as the screen loads. Removal goes through the
        // iterator so the list can change while it is being walked, and the adapter then sees only
        // records that have files.
        Iterator iterator = records.iterator();
        while (iterator.hasNext()) {
            DbRecord record = (DbRecord) iterator.next();
            if (record.getFiles().isEmpty()) {
                iterator.remove();
                repository.deleteRecord(record);
            }
        }
        ExpandableListAdapter adapter = new ExpandableListAdapter(this, records, repository);
        recordList.setAdapter(adapter);
        // Groups are expanded after the adapter is set. The count comes from the adapter, so it
        // matches the filtered list.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            recordList.expandGroup(i);
        }
    }

    /**
     * The view argument is unused, which is why onBackPressed can pass null.
     */
    public void onBackViewClick(View view) {
        finish();
    }


    @Override
    public void onBackPressed() {
        onBackViewClick(null);
    }
}
