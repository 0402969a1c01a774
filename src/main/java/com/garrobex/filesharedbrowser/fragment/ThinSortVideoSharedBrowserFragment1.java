package com.garrobex.filesharedbrowser.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvoTia.utils.FileRecordCacheUtil;
import com.garrobex.filesharedbrowser.GlobalCacheData;
import com.garrobex.filesharedbrowser.domain.MediaInfoCharComparator;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.garrobex.filesharedbrowser.util.CharacterParser;
import com.garrobex.filesharedbrowser.util.MseenLog;
import com.garrobex.filesharedbrowser.views.SideBar;
import com.belrorix.messager.R;

import java.util.Collections;
import java.util.List;

/**
 * Lists shared videos sorted by their sort letters, with a letter side bar for jumping to a group.
 * Each row's checkbox mirrors whether FileRecordCacheUtil holds a record for that file path.
 */
public class ThinSortVideoSharedBrowserFragment1 extends
        BaseFileSharedBrowserFragment {
    ListView listView = null;
    List<SimpleVideoInfo> videoList = null;

    private CharacterParser characterParser = null;
    private MediaInfoCharComparator comparator = null;

    ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter adapter = null;

    private SideBar sideBar;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Check flags are refreshed each time the page becomes visible, so the checkboxes match
        // records that may have changed while the page was hidden.
        if (isVisibleToUser) {
            if (videoList != null) {

                int size = videoList.size();
                SimpleVideoInfo info = null;
                for (int i = 0; i < size; i++) {
                    info = videoList.get(i);
                    if (FileRecordCacheUtil.getInstance().containsRecord(
                            info.getResFilePath())) {
                        info.isMediaCheck = true;
                    } else {
                        info.isMediaCheck = false;
                    }
                }
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        characterParser = CharacterParser.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filesharedbrowser_video_layout1,
                container, false);
        listView = (ListView) view.findViewById(R.id.video_listview);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        // The side bar stays hidden until populateList finds at least one video.
        sideBar.setVisibility(View.GONE);
        sideBar.setOnTouchingLetterChangedListener(new ThinSortVideoSharedBrowserFragment1$1(this));

        return view;
    }

    @Override
    public void onStart() {
        // A broadcast carrying IS_DATA_CHANGE true reloads the list.
        setReceiver(new ThinSortVideoSharedBrowserFragment1$2(this));
        super.onStart();
    }

    final void loadData() {
        MseenLog.log(AppSharedBrowserFragment6.class,
                "Is PrepearedData well. " + GlobalCacheData.scanFinished);

        // Called from onViewCreated and from the data-change receiver, so listView and sideBar are
        // already set.
        if (GlobalCacheData.videoLoaded) {
            populateList();
        } else {
            // videos not loaded yet: fill the list once loading has finished
            GlobalCacheData.setVideoCallback(new ThinSortVideoSharedBrowserFragment1$3(this));
        }
    }

    /**
     * videoList is GlobalCacheData.videoItems itself, so the sort and the check flags change the
     * shared list in place.
     */
    final void populateList() {

        videoList = GlobalCacheData.videoItems;

        // A null or empty list shows the empty view instead of the list.
        if (videoList == null || videoList.size() == 0) {
            sideBar.setVisibility(View.GONE);
            showNoItems();
            hideProgressBar();
        } else {
            int size = videoList.size();
            SimpleVideoInfo info = null;
            for (int i = 0; i < size; i++) {
                info = videoList.get(i);
                if (FileRecordCacheUtil.getInstance().containsRecord(
                        info.getResFilePath())) {
                    info.isMediaCheck = true;
                } else {
                    info.isMediaCheck = false;
                }
            }

            // Sort before building the adapter: getPositionForSection returns the first match,
            // which is only the group start when equal letters are adjacent.
            comparator = new MediaInfoCharComparator();
            Collections.sort(videoList, comparator);

            // A new adapter is built on every call, and the side bar listener reads
            // fragment.adapter afresh.
            adapter = new ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter(this, getContext(), videoList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new ThinSortVideoSharedBrowserFragment1$4(this));

            listView.setOnItemLongClickListener(new ThinSortVideoSharedBrowserFragment1$5(this));

            sideBar.setVisibility(View.VISIBLE);
            hideProgressBar();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public boolean handleBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
