/*
 * Fills a fresh RecordRepository with records built by RecordRepositoryTest and checks what
 * HistoryActivity does with them. It covers the order and summaries of the rows, deleting a
 * record's files and then the record itself through the row's dialog, and the totals Main shows
 * afterwards. Each test gets its own repository from setUp, and tearDown forgets it, so records
 * and totals never carry over.
 */
package com.belrorix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belrorix.main.Main;
import com.belrorix.messager.R;
import com.belrorix.repository.RecordRepository;
import com.belrorix.repository.RecordRepositoryTest;
import com.belrorix.repository.db.DbRecord;
import com.belrorix.utils.Utils;
import com.belrorix.widget.ListViewAdapter;
import com.torvoTia.domain.FileRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private RecordRepository repository;

    @Before
    public void setUp() throws Exception {
        repository = RecordRepositoryTest.freshRepository();
    }

    @After
    public void tearDown() throws Exception {
        RecordRepositoryTest.forgetRepository();
    }

    @Test
    public void listsRecordsNewestFirstAndDropsThoseWithoutFiles() {
        // Three records at 1000, 3000 and 2000 ms holding two files, none and one. Only the two
        // with files are expected, with the one at 2000 first.
        repository.insertRecord(RecordRepositoryTest.files(100, 200), new Date(1000));
        repository.insertRecord(RecordRepositoryTest.files(), new Date(3000));
        repository.insertRecord(RecordRepositoryTest.files(300), new Date(2000));

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();

        List<String> summaries = summaries(activity);
        assertEquals(2, summaries.size());
        assertTrue(summaries.get(0), summaries.get(0).startsWith("1 file "));
        assertTrue(summaries.get(1), summaries.get(1).startsWith("2 files "));
        // Once the screen has opened, the empty record is gone from the repository too, not just
        // hidden.
        assertEquals(2, repository.loadRecords().size());
    }

    @Test
    public void deleteFileRemovesTheFilesAndDeleteHistoryTheRecordAndMainTotals()
            throws Exception {
        // Totals start at 5 files and 5,000,000 bytes, and the two files deleted below must be
        // subtracted from them.
        repository.addFileCount(5);
        repository.addTotalSize(5000000);
        List<FileRecord> files = RecordRepositoryTest.files(1000000, 2000000);
        for (FileRecord file : files) {
            // Each file gets a real path under the app's files directory and is created, so its
            // deletion can be checked on disk.
            file.setPath(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                    file.getName()).getPath());
            new File(file.getPath()).createNewFile();
        }
        repository.insertRecord(files, new Date(1000));

        ActivityController<Main> mainController = Robolectric.buildActivity(Main.class).setup();
        Main main = mainController.get();
        // Opened from Main's menu, so Main is still alive to refresh its totals afterwards.
        main.findViewById(R.id.home_menu_history).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, history)
                .setup().get();

        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.record_list);
        list.getChildAt(0).findViewById(R.id.record_delete).performClick();
        // Dialog item 0 deletes the files on disk but keeps the record; item 1, below, removes the
        // record itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        for (FileRecord file : files) {
            assertFalse(file.getPath(), new File(file.getPath()).exists());
        }
        assertEquals(1, repository.loadRecords().size());

        list.getChildAt(0).findViewById(R.id.record_delete).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Pending main-thread work runs before the repository and the list are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, repository.loadRecords().size());
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        activity.finish();
        // After a pause and resume, Main must show 5 - 2 = 3 files and 5,000,000 - 3,000,000 =
        // 2,000,000 bytes.
        mainController.pause().resume();
        // formatSize gives the two values that home_save_mb is formatted with. Html.fromHtml
        // strips the markup so that plain text can be compared.
        Pair size = Utils.formatSize(2000000L);
        assertEquals(Html.fromHtml(main.getString(R.string.home_save_file, 3)).toString(),
                text(main, R.id.home_save_file));
        assertEquals(Html.fromHtml(String.format(main.getString(R.string.home_save_mb),
                size.first, size.second)).toString(), text(main, R.id.home_save_mb));
    }

    /** Both record lists put a record without a date after the dated ones, newest first. */
    @Test
    public void recordsWithoutADateComeAfterTheDatedOnes() {
        repository.insertRecord(RecordRepositoryTest.files(100), new Date(1000));
        repository.insertRecord(RecordRepositoryTest.files(200), null);
        repository.insertRecord(RecordRepositoryTest.files(300), new Date(2000));
        List<Date> expected = Arrays.asList(new Date(2000), new Date(1000), null);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.record_list);
        List<Date> dates = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            dates.add(((DbRecord) list.getExpandableListAdapter().getGroup(i)).getDate());
        }
        assertEquals(expected, dates);

        List<DbRecord> records = repository.loadRecords();
        // Built only for its effect: records is read again afterwards, so the adapter must reorder
        // the very list it is given.
        new ListViewAdapter(activity, records, null);
        dates.clear();
        for (DbRecord record : records) {
            dates.add(record.getDate());
        }
        assertEquals(expected, dates);
    }

    private static String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static List<String> summaries(HistoryActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.record_list);
        List<String> summaries = new ArrayList<>();
        // getChildCount counts only rows that are laid out, and rows without a record_file_info
        // view are skipped, leaving one summary per record row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View info = list.getChildAt(i).findViewById(R.id.record_file_info);
            if (info != null) {
                summaries.add(((TextView) info).getText().toString());
            }
        }
        return summaries;
    }
}
