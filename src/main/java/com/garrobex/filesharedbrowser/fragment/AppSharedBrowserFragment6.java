/*
 * Shows the apps from GlobalCacheData in a four-column grid under two tabs, lets the user tap apps
 * to mark them, and keeps those marks in FileRecordCacheUtil. loadData either binds at once or
 * waits for the app-list callback. bindData reads both groups, fills the tab counts, puts the list
 * for the current category into currentItems and attaches the adapter. MutiGroupAppsAdapter reads
 * currentItems through its fragment reference, so a change of tab or data reaches the screen only
 * through bindData or notifyDataSetChanged. The selected category survives recreation as its
 * ordinal in the saved state, and a local broadcast carrying IS_DATA_CHANGE reloads the lists.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.filesharedbrowser.GlobalCacheData;
import com.garrobex.filesharedbrowser.domain.GridItem;
import com.garrobex.filesharedbrowser.domain.MutiGridGroupItems;
import com.garrobex.filesharedbrowser.domain.SimpleAppInfo1;
import com.garrobex.filesharedbrowser.util.MseenLog;
import com.garrobex.filesharedbrowser.views.AppItemViewHolder;
import com.garrobex.filesharedbrowser.views.MarginDecoration;
import com.belrorix.messager.R;
import com.belrorix.utils.Utils;

import java.io.File;
import java.util.List;

public class AppSharedBrowserFragment6 extends BaseFileSharedBrowserFragment {


    /**
     * The tab choice. Its ordinal is what onSaveInstanceState stores and onCreate compares
     * against, so reordering the constants changes how saved states are read back. Installed shows
     * GlobalCacheData.appGroups and NotInstalled shows notInstalledAppGroups.
     */
    enum AppCategory {
        Installed,
        NotInstalled
    }

    /**
     * The list the adapter shows. It is one of the two fields below or null, and the adapter reads
     * it on every count, type and bind call.
     */
    MutiGridGroupItems currentItems = null;
    MutiGridGroupItems systemAppItems = null;
    MutiGridGroupItems appItems = null;

    /**
     * Columns in the grid; a header row spans all of them.
     */
    private final int spanCount = 4;

    AppSharedBrowserFragment6.MutiGroupAppsAdapter adapter = null;
    private TextView systemAppCountView = null;
    private TextView appCountView = null;
    private View systemAppLayout = null;
    private View sdcardAppLayout = null;
    private RecyclerView recyclerView = null;

    /**
     * Pixel width of one app cell, computed in onCreateView and handed to each adapter through
     * setChildWidth.
     */
    int childWidth = 0;

    protected String categoryKey = "APPCATEGORY";
    private AppSharedBrowserFragment6.AppCategory category = AppSharedBrowserFragment6.AppCategory.Installed;

    /**
     * Only updates the tab views and the category; the list shown switches when bindData next
     * runs.
     */
    private void selectCategory(boolean isSystemAppCategory) {
        if (isSystemAppCategory) {
            sdcardAppLayout.setSelected(false);
            systemAppLayout.setSelected(true);
            category = AppSharedBrowserFragment6.AppCategory.Installed;
        } else {
            systemAppLayout.setSelected(false);
            sdcardAppLayout.setSelected(true);
            category = AppSharedBrowserFragment6.AppCategory.NotInstalled;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the marks are re-read from FileRecordCacheUtil so
        // the check icons follow the records held there. The null check covers calls made before
        // bindData has created an adapter.
        if (isVisibleToUser) {
            markCachedApps();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("garrobex", "onCreate " + System.currentTimeMillis());
        super.onCreate(savedInstanceState);

        // Only a saved state restores the tab. A missing key reads as 0, which is Installed's
        // ordinal, and an index matching neither constant leaves the default Installed.
        if (savedInstanceState != null) {
            int categoryIndex = savedInstanceState.getInt(categoryKey);
            if (categoryIndex == AppSharedBrowserFragment6.AppCategory.Installed.ordinal()) {
                category = AppSharedBrowserFragment6.AppCategory.Installed;
            } else if (categoryIndex == AppSharedBrowserFragment6.AppCategory.NotInstalled.ordinal()) {
                category = AppSharedBrowserFragment6.AppCategory.NotInstalled;
            }
        }

    }

    /**
     * Binds immediately when the app lists are loaded. Otherwise it registers a callback that
     * posts bindData through the shared handler, so bindData runs on the handler's thread
     * whichever thread runs the callback.
     */
    final void loadData() {

        MseenLog.log(AppSharedBrowserFragment6.class, "Is PrepearedData well. "
                + GlobalCacheData.scanFinished);

        if (GlobalCacheData.appsLoaded) {
            bindData();
        } else {
            GlobalCacheData.setAppListCallback(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            bindData();
                        }
                    });
                }
            });
        }
    }

    /**
     * Sets each app's isMediaCheck to whether FileRecordCacheUtil holds a record for its resource
     * file path, e.g. an app whose path was added earlier gets its check icon back on the next
     * bind. Items with null data, and a null or empty list, are skipped.
     */
    private void markCachedApps() {
        if (currentItems != null) {
            List<GridItem> items = currentItems.getItems();
            if (items != null && items.size() > 0) {
                for (GridItem item : items) {
                    SimpleAppInfo1 info = (SimpleAppInfo1) item.data;
                    if (info != null) {
                        if (FileRecordCacheUtil.getInstance().containsRecord(
                                info.getResFilePath())) {
                            info.isMediaCheck = true;
                            Log.d("garrobex", "  ++++++ " + info.getResFilePath());
                        } else {
                            info.isMediaCheck = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on the first load, on tab clicks and on data-change broadcasts. Each run re-reads the
     * global groups, so the tab counts and the list follow the latest data.
     */
    final void bindData() {

        systemAppItems = GlobalCacheData.appGroups;
        appItems = GlobalCacheData.notInstalledAppGroups;

        if (systemAppItems != null) {
            // A missing group shows a count of 0 instead of leaving the old text in place.
            String title = String.format(getString(R.string.tabs_subtitle_systemapp_count),
                    systemAppItems.getItemCount());
            systemAppCountView.setText(title);
        } else {
            String title = String.format(getString(R.string.tabs_subtitle_systemapp_count), 0);
            systemAppCountView.setText(title);
        }

        if (appItems != null) {
            String title1 = String.format(
                    getString(R.string.tabs_subtitle_app_count), appItems.getItemCount());

            appCountView.setText(title1);
        } else {
            String title1 = String.format(getString(R.string.tabs_subtitle_app_count), 0);
            appCountView.setText(title1);
        }

        // The category picks the list from the groups just read on every call, so a data reload
        // or a tab clicked before the apps loaded shows the current lists in the current tab. An
        // adapter is created only while none exists.
        switch (category) {
            case Installed: {
                currentItems = systemAppItems;
                break;
            }
            case NotInstalled: {
                currentItems = appItems;
                break;
            }
            default: {
                currentItems = systemAppItems;
                break;
            }
        }
        if (adapter == null) {
            adapter = new AppSharedBrowserFragment6.MutiGroupAppsAdapter(AppSharedBrowserFragment6.this);
        }

        // Marks are refreshed before setAdapter so the first bind already shows the check icons.
        if (currentItems != null) {
            markCachedApps();
        }
        recyclerView.setAdapter(adapter);
        // The width affects only app cells created after it is set; until then the adapter uses
        // its default of 150 pixels.
        adapter.setChildWidth(childWidth);
        hideProgressBar();
        refreshNoItemsView();
    }

    /**
     * Hides the empty view, then shows it again when there is no list or the list has zero groups.
     * Both changes are posted to the handler, so they apply in that order.
     */
    private void refreshNoItemsView() {
        hideNoItems();
        Log.d("garrobex", "hideNoItems");
        if (currentItems != null) {
            Log.d("garrobex", "Items Count:" + currentItems.getGroupCount() + "\n");
        }
        if (currentItems == null || currentItems.getGroupCount() == 0) {
            showNoItems();
            Log.d("garrobex", "showNoItems");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.filesharedbrowser_app_layout6, container, false);

        // 左右标签选择区
        systemAppLayout = rootView.findViewById(R.id.system_app_layout);
        sdcardAppLayout = rootView.findViewById(R.id.sdcard_app_layout);

        systemAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCategory(true);
                // bindData reads the lists again and picks this tab's one. Before data arrives
                // it holds no apps, and bindData then shows the empty view.
                currentItems = systemAppItems;
                adapter = new AppSharedBrowserFragment6.MutiGroupAppsAdapter(AppSharedBrowserFragment6.this);
                adapter.setChildWidth(childWidth);
                bindData();
            }
        });

        // Same steps as the system tab, for the NotInstalled list.
        sdcardAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectCategory(false);
                currentItems = appItems;
                adapter = new AppSharedBrowserFragment6.MutiGroupAppsAdapter(AppSharedBrowserFragment6.this);
                adapter.setChildWidth(childWidth);
                bindData();
            }
        });

        systemAppCountView = (TextView) systemAppLayout.findViewById(R.id.system_app_button);
        appCountView = (TextView) sdcardAppLayout.findViewById(R.id.sdcard_app_button);

        // Applies the restored or default category to the tab views before any data is bound.
        switch (category) {
            case Installed: {
                selectCategory(true);
                break;
            }
            case NotInstalled: {
                selectCategory(false);
                break;
            }
            default: {
                selectCategory(true);
                break;
            }
        }

        //应用列表区
        recyclerView = (RecyclerView) rootView.findViewById(R.id.appsEListView);

        MarginDecoration decoration = new MarginDecoration(getActivity());
        recyclerView.addItemDecoration(decoration);
        recyclerView.setHasFixedSize(true);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        //手机屏幕的宽度和高度
        int screenWidth = dm.widthPixels;
        int screenHeigh = dm.heightPixels;
        //手机的密度
        float density = dm.density;
        int densityDPI = dm.densityDpi;
        float padding = 5.0f;
        // Four cells share the screen width after 5 dp of padding is taken per cell: on a
        // 1080-pixel screen at density 3, (1080 - 5*4*3) / 4 = 255 pixels.
        childWidth = (int) ((screenWidth - padding * 4 * density) / 4);

        // A layout manager set in the layout file is reused; otherwise a four-span grid is created
        // here.
        GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        if (manager == null) {
            manager = new GridLayoutManager(getContext(), spanCount);
            recyclerView.setLayoutManager(manager);
        }

        // Headers take all four spans, so each group starts on its own row; apps take one span,
        // which gives four per row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isHeader(position) ? spanCount : 1;
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {

        // The receiver is set before super.onStart because the base class registers it there only
        // when it is non-null. A broadcast without IS_DATA_CHANGE set to true is ignored.
        super.setReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isDataChange = intent.getBooleanExtra("IS_DATA_CHANGE", false);
                if (isDataChange) {
                    loadData();
                }
            }
        });

        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        // Stored as the ordinal and read back in onCreate.
        outState.putInt(categoryKey, category.ordinal());

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // super runs first so the base class has found the empty view and the progress bar before
        // loadData, which can bind and hide them straight away.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("garrobex", "onResume: " + System.currentTimeMillis());
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false, so this fragment never consumes the back press.
        return false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Adapter over fragment.currentItems with two view types: 0 for group headers and 1 for apps.
     * It holds no list of its own, so it shows whatever the fragment's field points to when it is
     * asked.
     */
    public class MutiGroupAppsAdapter extends RecyclerView.Adapter {

        AppSharedBrowserFragment6 fragment = null;
        /**
         * Cell width in pixels used when inflating app views; it stays 150 until setChildWidth is
         * called.
         */
        int childWidth = 150;

        public MutiGroupAppsAdapter(AppSharedBrowserFragment6 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((AppItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        /**
         * Looks up the item at the adapter position. A null item is logged and treated as an app
         * cell.
         */
        public boolean isHeader(int position) {
            GridItem item = fragment.currentItems.getItem(position);
            if (item != null) {
                return item.isHeader;
            }
            Log.e("Garrobex", "Check is Header occur error . " + position);
            return false;
        }

        /**
         * Header views keep their layout width, while app views are forced to childWidth so that
         * four fit in a row.
         */
        public AppItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.filesharedbrowser_itemgroup_title_layout, parent, false);
                return new AppItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.filesharedbrowser_app_item_layout, parent, false);
                view.getLayoutParams().width = childWidth;
                return new AppItemViewHolder(view);
            }

        }

        public void bindViewHolder(final AppItemViewHolder holder, int position) {
            GridItem item = fragment.currentItems.getItem(position);

            // Headers show the group title and the group's count, formatted with the
            // music_group_count string.
            if (isHeader(position)) {
                holder.groupNameView.setText(item.title);
                int count = item.groupCount;
                String subTitle = String.format(
                        fragment.getString(R.string.music_group_count), count);

                holder.childCountView.setText(subTitle);

            } else {
                final SimpleAppInfo1 info = (SimpleAppInfo1) item.data;
                info.loadImage(holder.iconView);

                holder.titleView.setText(info.getResFileName());

                // Unmarked apps use INVISIBLE so the icon keeps its space in the cell.
                holder.checkIconView.setVisibility(info.isMediaCheck ? View.VISIBLE : View.INVISIBLE);

                // Use file to take the file info
                final File file = new File(info.getResFilePath());

                // The size comes from the file on disk; File.length() returns 0 for a file that
                // does not exist.
                holder.sizeView.setText(Utils.formatFileSize(file.length()));

                // A tap toggles the mark. Adding stores a FileRecord of type APP keyed by the
                // resource path and caches the icon under the same path, and removing deletes the
                // record by that path.
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d("garrobex", "onCreateView " + System.currentTimeMillis());

                        boolean isAdded = !info.isMediaCheck;
                        info.isMediaCheck = isAdded;

                        holder.checkIconView.setVisibility(isAdded ? View.VISIBLE : View.GONE);

                        FileRecord record = new FileRecord(FileRecord.FILE_TYPE.APP, info.getResFilePath());
                        record.setName(info.getResFileName());
                        record.setSize(info.getResFileSize());

                        if (isAdded) {
                            FileRecordCacheUtil.getInstance().addRecord(record);
                            if (info.icon != null) {
                                IconCacheUtil.saveDrawable(info.getResFilePath(), info.icon);
                            } else {
                                Log.e("garrobex", info.getResFilePath() + "'s drawable is null");
                            }
                        } else {
                            FileRecordCacheUtil.getInstance().removeRecord(info.getResFilePath());
                        }

                        // Message 1 goes to the shared handler after every toggle, whether the app
                        // was added or removed.
                        fragment.handler.sendEmptyMessage(1);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? 0 : 1;
        }

        @Override
        public int getItemCount() {

            // The count is getItemCount plus getGroupCount of the current list, e.g. 20 + 3 = 23
            // positions; with no list it is 0.
            int count = 0;

            if (fragment.currentItems == null) {
                count = 0;
            } else {
                if (fragment.currentItems == null)
                    count = 0;
                else
                    count = fragment.currentItems.getItemCount()
                            + fragment.currentItems.getGroupCount();
            }
            return count;
        }

        public void setChildWidth(int childWidth) {
            Log.d("Garrobex", "setChildWidth:" + childWidth);
            this.childWidth = childWidth;
        }
    }
}
