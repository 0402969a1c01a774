/*
 * Drives FileSharedBrowserActivity end to end under Robolectric. Each test starts from
 * DeviceContent.reset(), lays out files, apps or media rows, and opens the browser through open(),
 * which captures the intent FileSharedBrowserStarter sends and builds the activity from it. The
 * test then clicks views and checks both the UI and the shared selection cache in
 * FileRecordCacheUtil. The main looper is paused, so every interaction is followed by idleFor() to
 * run the work it posted, and pages filled asynchronously are polled in real time. Selections are
 * read through record(), and the expected selected-button label comes from selectedText().
 */
package com.garrobex.filesharedbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.ap.ApActivity;
import com.belrorix.messager.R;
import com.garrobex.filesharedbrowser.domain.BaseMediaInfo;
import com.garrobex.filesharedbrowser.domain.MediaInfoCharComparator;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.FileSharedBrowserStarter;
import com.torvoTia.utils.IconCacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The share browser as the app opens it: FileSharedBrowserStarter's intent, one tab per page.
 */
@RunWith(RobolectricTestRunner.class)
public class FileSharedBrowserActivityTest {
    private Application context;
    /**
     * The provider reset() registered for this test; rows added to it are what the media pages
     * load.
     */
    private DeviceContent media;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before each test, so no selection, scan flag or media row carries over.
        media = DeviceContent.reset();
    }

    @Test
    public void filesPageEntersAFolderSelectsAFileAndBackClimbsOut() throws Exception {
        File report = DeviceContent.file("Albums/report.pdf", 300);
        FileSharedBrowserActivity activity = open(0);
        ViewGroup list = activity.findViewById(R.id.directory_recycler_view);

        // Opens the folder; idleFor(200) also runs tasks posted with a delay of up to 200 ms.
        row(list, R.id.item_file_name_TV, "Albums").performClick();
        idleFor(200);
        // Only report.pdf shows, so the list now holds the folder's contents rather than the
        // root's.
        assertEquals(Arrays.asList("report.pdf"), texts(list, R.id.item_file_name_TV));

        View file = row(list, R.id.item_file_name_TV, "report.pdf");
        file.performClick();
        idleFor(200);
        // The selection shows both in the row's checkbox and in the cache, with the size taken
        // from the file: 300 bytes.
        assertTrue(((CheckBox) file.findViewById(R.id.item_file_selected_CB)).isChecked());
        assertEquals(report.length(), record(report).getSize());
        // With one pick, the button reads the selected-button format string filled with 1.
        assertEquals(selectedText(activity, 1), selectedButton(activity).getText().toString());

        // The first back press climbs to the parent and leaves the activity open; only the second,
        // at the root, finishes it.
        activity.onBackPressed();
        idleFor(0);
        assertTrue(texts(list, R.id.item_file_name_TV).contains("Albums"));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClimbsOutOfAFolderAfterThePagerRebuiltThePage() throws Exception {
        DeviceContent.file("Albums/report.pdf", 300);
        FileSharedBrowserActivity activity = open(0);
        row(activity.findViewById(R.id.directory_recycler_view), R.id.item_file_name_TV, "Albums").performClick();
        idleFor(200);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Jumping to page 3 and back without smooth scrolling can make the pager destroy page 0's
        // views and create them again.
        pager.setCurrentItem(3, false);
        idleFor(0);
        pager.setCurrentItem(0, false);
        idleFor(0);

        // Back must still climb out of Albums, so the folder position has to outlive the page's
        // views.
        activity.onBackPressed();
        idleFor(0);
        // Looked up again, because the list seen before the page switch may have been replaced.
        ViewGroup list = activity.findViewById(R.id.directory_recycler_view);
        assertTrue(texts(list, R.id.item_file_name_TV).contains("Albums"));
    }

    @Test
    public void searchFindsAFileByNameAndSelectsIt() throws Exception {
        File budget = DeviceContent.file("Docs/budget-2024.pdf", 40);
        DeviceContent.file("Docs/other.pdf", 40);
        FileSharedBrowserActivity activity = open(0);

        activity.findViewById(R.id.anyshare_content_category_file_search_text_view).performClick();
        ((EditText) activity.findViewById(R.id.anyshare_content_category_file_search_edit_text)).setText("BUDGET");
        ListView results = activity.findViewById(R.id.anyshare_content_category_file_search_list);
        // Results arrive asynchronously, so this polls in real time for up to 5 s and idles the
        // looper each round so that posted results reach the list.
        for (long end = System.currentTimeMillis() + 5000;
             results.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idleFor(0);
        }
        assertEquals(Arrays.asList("budget-2024.pdf"), texts(results, R.id.media_fragment_childitem_name_TV));

        results.performItemClick(results.getChildAt(0), 0, 0);
        idleFor(0);
        // A PDF is recorded with the OTHER type.
        assertEquals(FileRecord.FILE_TYPE.OTHER, record(budget).type);
        assertEquals(selectedText(activity, 1), selectedButton(activity).getText().toString());
    }

    @Test
    public void appsPageSelectsAnInstalledApp() throws Exception {
        File apk = DeviceContent.file("apks/notes.apk", 4096);
        DeviceContent.installApp(context, "com.example.notes", "Notes", apk);
        // The app list comes from the scan, so the scan runs before the page opens, and the page
        // shows the app straight away.
        DeviceContent.runScan(context, 2);
        FileSharedBrowserActivity activity = open(1);
        ViewGroup grid = activity.findViewById(R.id.appsEListView);

        View app = row(grid, R.id.app_item_title_TV, "Notes");
        // The click goes to app_item_layout inside the row, not to the row itself.
        app.findViewById(R.id.app_item_layout).performClick();
        idleFor(0);
        // The record's path is the APK file given as sourceDir, and its size is that file's 4096
        // bytes.
        FileRecord record = record(apk);
        assertEquals(FileRecord.FILE_TYPE.APP, record.type);
        assertEquals(4096, record.getSize());
        assertEquals(View.VISIBLE, app.findViewById(R.id.app_item_icon_check_IV).getVisibility());
        assertEquals(selectedText(activity, 1), selectedButton(activity).getText().toString());
    }

    @Test
    public void appsPageShowsAppsThatLoadAfterATabClick() throws Exception {
        DeviceContent.installApp(context, "com.example.notes", "Notes", DeviceContent.file("apks/notes.apk", 4096));
        FileSharedBrowserActivity activity = open(1);
        // The page is open and a tab has been clicked before the scan ends, so the row must arrive
        // through the scan's completion, not through the page's first load.
        activity.findViewById(R.id.system_app_layout).performClick();
        DeviceContent.runScan(context, 2);
        idleFor(100);
        // row() throws AssertionError if Notes is missing, which makes it this test's only check.
        row(activity.findViewById(R.id.appsEListView), R.id.app_item_title_TV, "Notes");
    }

    @Test
    public void photosPageSelectsAnImage() throws Exception {
        File image = addImage();
        // Granted before opening, so the provider returns the image row instead of an empty
        // cursor.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        FileSharedBrowserActivity activity = open(2);
        AbsListView grid = activity.findViewById(R.id.fragment_photos_gridGallery);
        View cell = photoCell(grid);
        assertNotNull(cell);

        // The position comes from the grid rather than the child index, since the image cell need
        // not be child 0.
        int position = grid.getPositionForView(cell);
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
        idleFor(0);
        assertEquals(FileRecord.FILE_TYPE.PHOTOS, record(image).type);
        // Selecting an image also caches an icon for its path.
        assertNotNull(IconCacheUtil.getCacheFile(image.getPath()));
        assertEquals(selectedText(activity, 1), selectedButton(activity).getText().toString());
    }

    @Test
    public void photosPageAsksAgainAfterADenialAndShowsTheImagesOnceGranted() throws Exception {
        addImage();
        // With the permission not granted and a rationale to show, as after an earlier denial,
        // opening the page must request the permission again.
        shadowOf(context.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        FileSharedBrowserActivity activity = open(2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));

        // The grant must come first: the provider checks the permission when it is queried, so
        // delivering GRANTED without it would still load nothing.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivered with the request's own code and permissions, as the activity would receive
        // them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertNotNull(photoCell((AbsListView) activity.findViewById(R.id.fragment_photos_gridGallery)));
    }

    @Test
    public void musicPageListsSortedRowsOnceScannedAndSelectsOne() throws Exception {
        File cover = DeviceContent.file("Music/cover.png", 64);
        File zebra = DeviceContent.file("Music/zebra.mp3", 1000);
        // Only Zebra has album art, the cover file's path; the other songs pass null.
        media.addAudio("Zebra", zebra, cover.getPath());
        media.addAudio("apple", DeviceContent.file("Music/apple.mp3", 2000), null);
        media.addAudio("7 Rings", DeviceContent.file("Music/rings.mp3", 3000), null);
        // the page is open before the scan ends, so the scan's callback fills it
        FileSharedBrowserActivity activity = open(3);
        DeviceContent.runScan(context, 1);

        // Expected order: letters before "#", letters compared without regard to case, so apple,
        // then Zebra, then 7 Rings, whose first character is a digit.
        assertSortedRowsSelect(activity, R.id.music_listview, R.id.music_fragment_grouptitle,
                R.id.music_fragment_childitem_name_TV, R.id.music_fragment_childitem_CB,
                Arrays.asList("apple", "Zebra", "7 Rings"), "Zebra", zebra, FileRecord.FILE_TYPE.MUSIC);
        // The picked song's album art is cached as its icon.
        assertNotNull(IconCacheUtil.getCacheFile(zebra.getPath()));
    }

    @Test
    public void videoPageListsSortedRowsAndSelectsOne() throws Exception {
        File zoo = DeviceContent.file("Movies/zoo.mp4", 1000);
        media.addVideo("Zoo", zoo);
        media.addVideo("beach", DeviceContent.file("Movies/beach.mp4", 2000));
        media.addVideo("2 Days", DeviceContent.file("Movies/days.mp4", 3000));
        // Here the scan finishes before the page opens, so the page finds the scanned rows when it
        // is created.
        DeviceContent.runScan(context, 1);
        FileSharedBrowserActivity activity = open(4);

        assertSortedRowsSelect(activity, R.id.video_listview, R.id.video_fragment_grouptitle,
                R.id.video_fragment_childitem_name_TV, R.id.video_fragment_childitem_CB,
                Arrays.asList("beach", "Zoo", "2 Days"), "Zoo", zoo, FileRecord.FILE_TYPE.VIDEO);
    }

    @Test
    public void theMediaPagesSortKeepsTitlesOfOneLetterInOrder() throws Exception {
        String path = DeviceContent.file("Movies/days.mp4", 10).getPath();
        List<BaseMediaInfo> titles = new ArrayList<>();
        // Compared as whole strings Drive would come before Dune, yet the expected result keeps
        // Dune first. So the comparator does not order titles that share a letter, and the stable
        // Collections.sort keeps their input order; digit titles follow the letter titles, also in
        // input order.
        for (String title : new String[]{"2 Days", "3 Idiots", "Dune", "Drive"}) {
            titles.add(new SimpleVideoInfo(title, path));
        }
        Collections.sort(titles, new MediaInfoCharComparator());
        List<String> names = new ArrayList<>();
        for (BaseMediaInfo title : titles) {
            names.add(title.getResFileName());
        }
        assertEquals(Arrays.asList("Dune", "Drive", "2 Days", "3 Idiots"), names);
    }

    @Test
    public void selectedDialogListsThePicksDeletesOneAndClearsAll() throws Exception {
        // Records go straight into the cache before the activity opens, as earlier selections
        // would be.
        for (String name : new String[]{"a.pdf", "b.pdf", "c.pdf"}) {
            File f = DeviceContent.file("Docs/" + name, 100);
            FileRecord record = new FileRecord(FileRecord.FILE_TYPE.OTHER, f.getPath());
            record.setName(name);
            record.setSize(f.length());
            FileRecordCacheUtil.getInstance().addRecord(record);
        }
        FileSharedBrowserActivity activity = open(0);
        // The selected button opens a dialog listing every record in the cache.
        selectedButton(activity).performClick();
        idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.fsb_selected_ExpLV);
        // The dialog's order is not checked, only which names it lists.
        assertEquals(Arrays.asList("a.pdf", "b.pdf", "c.pdf"),
                sorted(texts(list, R.id.fsb_selected_name)));

        // The first row's name is saved, since the order is unknown.
        String deleted = ((TextView) list.getChildAt(0).findViewById(R.id.fsb_selected_name)).getText().toString();
        list.getChildAt(0).findViewById(R.id.fsb_selected_delete).performClick();
        idleFor(0);
        assertEquals(2, texts(list, R.id.fsb_selected_name).size());
        assertFalse(texts(list, R.id.fsb_selected_name).contains(deleted));
        // Deleting in the dialog removes the record from the cache, and the button is recounted
        // from 3 picks down to 2.
        assertEquals(2, FileRecordCacheUtil.getInstance().getCount());
        assertEquals(selectedText(activity, 2), selectedButton(activity).getText().toString());

        // Clear empties the cache, closes the dialog and disables the button.
        dialog.findViewById(R.id.fsb_files_selected_clear_Btn).performClick();
        idleFor(0);
        assertEquals(0, FileRecordCacheUtil.getInstance().getCount());
        assertFalse(dialog.isShowing());
        assertFalse(selectedButton(activity).isEnabled());
    }

    @Test
    public void nextNeedsASelectionThenOpensTheHotspot() throws Exception {
        FileSharedBrowserActivity activity = open(0);
        View next = activity.findViewById(R.id.files_next_tv);
        next.performClick();
        // With an empty cache, Next only shows a toast and starts nothing.
        assertEquals(activity.getString(R.string.notice_no_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        File f = DeviceContent.file("Docs/a.pdf", 10);
        // A record added straight to the cache counts as a selection, so Next then starts
        // ApActivity.
        FileRecordCacheUtil.getInstance().addRecord(new FileRecord(FileRecord.FILE_TYPE.OTHER, f.getPath()));
        next.performClick();
        assertEquals(ApActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void assertSortedRowsSelect(FileSharedBrowserActivity activity, int listId, int titleId,
                                        int nameId, int checkId, List<String> order, String pickName,
                                        File pick, FileRecord.FILE_TYPE type) {
        ListView list = activity.findViewById(listId);
        // Child index is used as the adapter position, which holds only while every row is on
        // screen starting from position 0.
        assertEquals(order, texts(list, nameId));
        // A group header is visible only on the first row of its letter; the headers are collected
        // top to bottom.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(titleId);
            if (title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        // Each expected header is the first character upper-cased if it is a letter, otherwise
        // "#": for apple, Zebra, 7 Rings that gives A, Z, #. One header is expected per row, so
        // the names passed in must start with distinct group letters.
        List<String> letters = new ArrayList<>();
        for (String name : order) {
            letters.add(Character.isLetter(name.charAt(0)) ? name.substring(0, 1).toUpperCase() : "#");
        }
        assertEquals(letters, titles);

        int position = order.indexOf(pickName);
        View row = list.getChildAt(position);
        list.performItemClick(row, position, position);
        idleFor(0);
        assertTrue(((CheckBox) row.findViewById(checkId)).isChecked());
        FileRecord record = record(pick);
        assertEquals(type, record.type);
        // The record name is the media title, "Zebra", not the file name zebra.mp3.
        assertEquals(pickName, record.getName());
        assertEquals(pick.length(), record.getSize());
        assertEquals(selectedText(activity, 1), selectedButton(activity).getText().toString());
    }

    private File addImage() throws Exception {
        // Created empty, then overwritten below with a 200 by 100 PNG so that the file decodes as
        // a real image.
        File image = DeviceContent.file("DCIM/sunset.png", 0);
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The media row uses the same path, so the photos page and the icon cache reach this file.
        media.addImage(image);
        return image;
    }

    /** The grid's first image cell, once the loader has delivered (null after 5 s). */
    private static View photoCell(AbsListView grid) throws InterruptedException {
        // Each 20 ms round idles the main looper, then scans the grid's children for one that
        // holds cb_select_tag.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idleFor(0);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (grid.getChildAt(i).findViewById(R.id.cb_select_tag) != null) {
                    return grid.getChildAt(i);
                }
            }
        }
        return null;
    }

    private FileSharedBrowserActivity open(int type) {
        // A plain activity acts as the caller, so the starter's intent can be captured instead of
        // launched.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FileSharedBrowserStarter.startSharedBrowser(caller, type);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // Resolving through the package manager checks that the intent reaches the browser through
        // the manifest, not only by class name.
        assertEquals(FileSharedBrowserActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() takes the activity through create, start, resume and visible, and the idle
        // afterwards runs the work posted during startup.
        FileSharedBrowserActivity activity =
                Robolectric.buildActivity(FileSharedBrowserActivity.class, intent).setup().get();
        idleFor(0);
        return activity;
    }

    private static void idleFor(long ms) {
        // Nothing posted to the paused main looper runs until this call: the clock moves forward
        // by ms and tasks due by then run, so 0 runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static FileRecord record(File file) {
        // Selections are matched by exact path, and a file that is not in the cache fails the test
        // here.
        for (Object o : FileRecordCacheUtil.getInstance().getAllRecords()) {
            if (((FileRecord) o).getPath().equals(file.getPath())) {
                return (FileRecord) o;
            }
        }
        throw new AssertionError("not selected: " + file);
    }

    private static TextView selectedButton(FileSharedBrowserActivity activity) {
        return activity.findViewById(R.id.files_selected_tv);
    }

    private static String selectedText(FileSharedBrowserActivity activity, int count) {
        return String.format(activity.getString(R.string.share_content_selected_button), count);
    }

    /**
     * Only attached children are read, so rows scrolled off screen are missed; children without
     * textId, such as headers, are skipped.
     */
    private static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(textId);
            if (view != null && view.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists the texts that were found, to show what the list held.
        throw new AssertionError(text + " not in " + texts(list, textId));
    }

    private static List<String> sorted(List<String> list) {
        // Sorts a copy, so the list passed in is left as it was.
        List<String> copy = new ArrayList<>(list);
        Collections.sort(copy);
        return copy;
    }
}
