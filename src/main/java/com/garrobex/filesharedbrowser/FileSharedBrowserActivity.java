/*
 * Hosts a pager of five browser fragments (folder, app, photo, music and video classes) for
 * choosing items to share. A selected-count button opens a dialog of the current picks, and a next
 * button opens ApActivity only when the selection is not empty. The count comes from
 * FileRecordCacheUtil and is redrawn whenever the handler gets message 1, which onCreate sends
 * once. Fragments register through setBackHandledFragment so back presses reach them first. Each
 * resume sends a local data-change broadcast, and destruction clears the GlobalCacheData
 * callbacks.
 */
package com.garrobex.filesharedbrowser;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.torvoTia.utils.FileRecordCacheUtil;
import com.garrobex.IFileSharedBrowserBackHandledInterface;
import com.garrobex.filesharedbrowser.fragment.AppSharedBrowserFragment6;
import com.garrobex.filesharedbrowser.fragment.BaseFileSharedBrowserFragment;
import com.garrobex.filesharedbrowser.fragment.FolderSharedBrowserFragment;
import com.garrobex.filesharedbrowser.fragment.PhotosSharedBrowserFragment;
import com.garrobex.filesharedbrowser.fragment.SelectedDialogFragment;
import com.garrobex.filesharedbrowser.fragment.ThinSortMusicSharedBrowserFragment;
import com.garrobex.filesharedbrowser.fragment.ThinSortVideoSharedBrowserFragment1;
import com.garrobex.filesharedbrowser.util.IntentUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.belrorix.ap.ApActivity;
import com.belrorix.app.AnalyticsActivity;
import com.belrorix.messager.R;

public class FileSharedBrowserActivity extends AnalyticsActivity implements IFileSharedBrowserBackHandledInterface {


    /**
     * Shows the selected count and opens the selection dialog; it is disabled while the count is
     * zero.
     */
    private TextView selectedButton;
    private TextView nextButton;
    /**
     * The fragment registered last; it gets the first chance to consume a back press.
     */
    private BaseFileSharedBrowserFragment backHandledFragment;
    /**
     * 用于处理页面更新的操作
     */
    public Handler handler = new Handler() {
        // Runs on the thread that created the handler, so other threads can post message 1 to
        // refresh the count safely on the UI.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    case 1:
                        // Re-reads the count from the shared record cache instead of taking it
                        // from the message.
                        int size = FileRecordCacheUtil.getInstance().getCount();
                        updateSelectedCount(size);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private void updateSelectedCount(int count) {
        Log.d("garrobex", "updateSelectedRecord: " + count);
        // The count is formatted into the share_content_selected_button string, e.g. 3 might read
        // "Selected (3)".
        String format = String.format(getString(R.string.share_content_selected_button), count);
        selectedButton.setText(format);
        if (count > 0) {
            selectedButton.setEnabled(true);
        } else {
            selectedButton.setEnabled(false);
        }
    }

    /**
     * Closes the activity at once, without consulting the registered fragment.
     */
    public void onBackViewClick(View v) {
        finish();
    }

    /**
     * Holds the toolbar title and tab layout used by onCreate; BASIC2 is the only constant.
     */
    enum FileSharedBrowserConfig {

        BASIC2(R.string.menu_title, R.layout.filesharedbrowser_smarttab);

        /**
         * Order matters: index i here titles the i-th page added in onCreate, which is also the
         * tab index read from FILE_SHARED_TYPE.
         */
        public static int[] tabTitles = {R.string.menu_files, R.string.menu_apps
                , R.string.menu_photos, R.string.menu_music, R.string.menu_video};
        public static boolean[] tabEnabled = {false, false, false, false, false};
        public final int titleRes;
        public final int layoutRes;

        FileSharedBrowserConfig(int titleRes, int layoutRes) {
            this.titleRes = titleRes;
            this.layoutRes = layoutRes;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filesharedbrowser_activity_main);
        // Lets the window draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        selectedButton = (TextView) findViewById(R.id.files_selected_tv);
        selectedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SelectedDialogFragment fragment = new SelectedDialogFragment();
                // Both cancel and dismiss on this listener simply dismiss the dialog fragment.
                fragment.setDialogListener(new DialogInterface() {
                    @Override
                    public void cancel() {
                        fragment.dismiss();
                    }

                    @Override
                    public void dismiss() {
                        fragment.dismiss();
                    }
                });
                fragment.setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
                fragment.show(getFragmentManager(), "Selected Dialog");
            }
        });
        nextButton = (TextView) findViewById(R.id.files_next_tv);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断是否有文件
                if (FileRecordCacheUtil.getInstance().getCount() > 0) {
                    // Reached only with at least one selected record; otherwise a toast explains
                    // that nothing is selected.
                    Intent intent = new Intent(FileSharedBrowserActivity.this, ApActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(FileSharedBrowserActivity.this, R.string.notice_no_selected, Toast.LENGTH_SHORT).show();
                }
            }
        });

        FileSharedBrowserConfig config = FileSharedBrowserConfig.BASIC2;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");

        // setTextAlignment exists only from API 17, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        final ViewGroup tabContainer = (ViewGroup) findViewById(R.id.tab);
        // Inflated before the view lookups that follow, so any of those views defined in this
        // layout can be found.
        tabContainer.addView(LayoutInflater.from(this).inflate(config.layoutRes, tabContainer, false));

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final SmartTabLayout viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        final FragmentPagerItems pages = new FragmentPagerItems(this);
        Bundle extras = new Bundle();
        // One extras bundle is shared by all five pages.
        extras.putBoolean("KEY_IS_NEW_ACTIVITY", true);
        pages.add(FragmentPagerItem.of(getString(FileSharedBrowserConfig.tabTitles[0]), FolderSharedBrowserFragment.class, extras));
        pages.add(FragmentPagerItem.of(getString(FileSharedBrowserConfig.tabTitles[1]), AppSharedBrowserFragment6.class, extras));
        pages.add(FragmentPagerItem.of(getString(FileSharedBrowserConfig.tabTitles[2]), PhotosSharedBrowserFragment.class, extras));
        pages.add(FragmentPagerItem.of(getString(FileSharedBrowserConfig.tabTitles[3]), ThinSortMusicSharedBrowserFragment.class, extras));
        pages.add(FragmentPagerItem.of(getString(FileSharedBrowserConfig.tabTitles[4]), ThinSortVideoSharedBrowserFragment1.class, extras));

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
        // The tab to open first comes from the launching intent; with no extra it is 0, the folder
        // page.
        int index = getIntent().getIntExtra("FILE_SHARED_TYPE", 0);
        viewPager.setCurrentItem(index);
        // Draws the initial count before any fragment changes the selection.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops every callback in GlobalCacheData, so a scan still running no longer calls into
        // this screen's fragments.
        GlobalCacheData.clearCallbacks();
    }

    @Override
    public void onBackPressed() {
        // The registered fragment is asked first; if it declines, a back-stack entry is popped,
        // and the activity closes only when the stack is empty.
        if (backHandledFragment == null || !backHandledFragment.handleBackPressed()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void setBackHandledFragment(BaseFileSharedBrowserFragment selectedFragment) {
        // Replaces any earlier registration; passing null restores plain back handling.
        this.backHandledFragment = selectedFragment;
    }


    private void sendDataChangeBroadcast(boolean dateChanged) {
        Intent intent = IntentUtil.dataChangeIntent();
        intent.putExtra("IS_DATA_CHANGE", dateChanged);
        // Sent through LocalBroadcastManager, so only receivers inside this app see it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onResume()
    {
        // Sent on every resume, before super.onResume, telling listeners that data may have
        // changed while the screen was away.
        sendDataChangeBroadcast(true);
        super.onResume();
    }

}
