/*
 * Lists the shared videos sorted by their sort letters, lets the user tick videos for sharing, and
 * keeps the side bar, the rows and the global record cache in step. When the view is created, and
 * when a broadcast carries IS_DATA_CHANGE set to true, loadData runs populateList at once if the
 * videos are loaded, or else through a callback posted to the fragment's handler. populateList
 * copies the ticked state from FileRecordCacheUtil into each item, sorts the list and attaches a
 * new adapter and new listeners. Each tap flips an item's flag and adds or removes its FileRecord,
 * and setUserVisibleHint rereads those records each time the page becomes visible.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.torvoTia.domain.FileRecord;
import com.torvoTia.utils.FileRecordCacheUtil;
import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.filesharedbrowser.GlobalCacheData;
import com.garrobex.filesharedbrowser.domain.MediaInfoCharComparator;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.garrobex.filesharedbrowser.util.CharacterParser;
import com.garrobex.filesharedbrowser.util.MseenLog;
import com.garrobex.filesharedbrowser.views.SideBar;
import com.belrorix.messager.R;
import com.belrorix.utils.Utils;

import java.util.Collections;
import java.util.List;

public class ThinSortVideoSharedBrowserFragment1 extends
        BaseFileSharedBrowserFragment {
    ListView listView = null;
    List<SimpleVideoInfo> videoList = null;

    private CharacterParser characterParser = null;
    private MediaInfoCharComparator comparator = null;

    MediaListViewAdapter adapter = null;

    private SideBar sideBar;

    /**
     * Rereads every item's tick from the record cache, so ticks changed on other pages show up
     * here. The null checks let this run before populateList has set videoList or adapter.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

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
        // The parser is fetched before super.onCreate, so it is set before any later lifecycle
        // callback runs.
        characterParser = CharacterParser.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filesharedbrowser_video_layout1,
                container, false);
        // Both views must be found here, because onViewCreated calls loadData right after this and
        // populateList uses them. The side bar starts hidden and is shown only once the list has
        // items.
        listView = (ListView) view.findViewById(R.id.video_listview);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.GONE);
        sideBar.setOnTouchingLetterChangedListener(new LetterChangedListener(this));

        return view;
    }

    @Override
    public void onStart() {
        // A new receiver is built on every start, each holding this fragment, and setReceiver is
        // given it before super.onStart runs.
        setReceiver(new DataChangeReceiver(this));
        super.onStart();
    }

    final void loadData() {
        // The log reports scanFinished, but the branch below depends only on videoLoaded.
        MseenLog.log(AppSharedBrowserFragment6.class,
                "Is PrepearedData well. " + GlobalCacheData.scanFinished);

        if (GlobalCacheData.videoLoaded) {
            populateList();
        } else {
            // videos not loaded yet: fill the list once loading has finished
            GlobalCacheData.setVideoCallback(new VideosLoadedCallback(this));
        }
    }

    final void populateList() {

        // videoList is the same object as GlobalCacheData.videoItems, so the sort below reorders
        // the shared list in place and the flags set here are written onto the shared items.
        videoList = GlobalCacheData.videoItems;

        // With no videos, the empty state is shown and no adapter is set, so the side bar and the
        // tap handlers have nothing to act on.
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

            // The sort must finish before the adapter is built, because each group title is placed
            // at the first row with a given sort letter. Rows sorted as A, A, B give titles at
            // rows 0 and 2.
            comparator = new MediaInfoCharComparator();
            Collections.sort(videoList, comparator);

            // Each call builds a new adapter and new listeners, which replace the ones from any
            // earlier load.
            adapter = new MediaListViewAdapter(this, getContext(), videoList);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new VideoItemClickListener(this));

            listView.setOnItemLongClickListener(new VideoItemLongClickListener(this));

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

    static class LetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
        final ThinSortVideoSharedBrowserFragment1 fragment;

        LetterChangedListener(ThinSortVideoSharedBrowserFragment1 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTouchingLetterChanged(String s) {
            if (fragment.adapter != null) {
                // The first character of the touched letter is used as the section key. If no row
                // starts with it, -1 comes back and the list stays where it is, so touching C with
                // only A and B rows does nothing.
                int i = fragment.adapter.getPositionForSection(s.charAt(0));
                if (i != -1)
                    fragment.listView.setSelection(i);
            }
        }
    }

    static class DataChangeReceiver extends BroadcastReceiver {
        final ThinSortVideoSharedBrowserFragment1 fragment;

        DataChangeReceiver(ThinSortVideoSharedBrowserFragment1 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra defaults to false, so a broadcast without it does not reload the list.
            boolean flag = intent.getBooleanExtra("IS_DATA_CHANGE", false);
            if (flag)
                fragment.loadData();
        }
    }

    static class VideosLoadedCallback
            implements Runnable {
        final ThinSortVideoSharedBrowserFragment1 fragment;

        VideosLoadedCallback(ThinSortVideoSharedBrowserFragment1 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // fill the list on the fragment's handler thread
            fragment.handler.post(new PopulateListTask(this));
        }

        /**
         * The task holds the callback, not the fragment, and reaches populateList through
         * outer.fragment.
         */
        static class PopulateListTask implements Runnable {
            final VideosLoadedCallback outer;

            PopulateListTask(VideosLoadedCallback outer) {
                    this.outer = outer;
            }

            @Override
            public void run() {
                outer.fragment.populateList();
            }
        }
    }

    static class VideoItemClickListener
            implements AdapterView.OnItemClickListener {
        final ThinSortVideoSharedBrowserFragment1 fragment;

        VideoItemClickListener(ThinSortVideoSharedBrowserFragment1 fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            Log.d("garrobex", "I am clicked!!!");
            CheckBox checkbox = (CheckBox) view
                    .findViewById(R.id.video_fragment_childitem_CB);
            // Only the checkbox of the tapped row is flipped, and its new state becomes the item's
            // flag. position indexes videoList directly because the adapter shows that same list
            // in the same order.
            checkbox.setChecked(!checkbox.isChecked());
            SimpleVideoInfo videoInfo = fragment.videoList.get(position);
            if (videoInfo != null) {
                videoInfo.isMediaCheck = checkbox.isChecked();
                // The thumbnail is copied to the icon cache only when the video is ticked and has
                // a thumbnail path. Unticking removes only the record, not the cached icon.
                if (videoInfo.isMediaCheck && videoInfo.getThumbnailPath() != null)
                    IconCacheUtil.copyToCache(videoInfo.getResFilePath(),
                            videoInfo.getThumbnailPath());
                if (videoInfo.isMediaCheck) {
                    // A ticked video is stored as a VIDEO record keyed by its file path. That same
                    // path is used to remove the record and to test for it in setUserVisibleHint
                    // and populateList.
                    FileRecord fileRecord = new FileRecord(FileRecord.FILE_TYPE.VIDEO, videoInfo.getResFilePath());

                    fileRecord.setName(videoInfo.getResFileName());
                    fileRecord.setSize(videoInfo.getResFileSize());
                    FileRecordCacheUtil.getInstance().addRecord(fileRecord);

                } else {
                    FileRecordCacheUtil.getInstance().removeRecord(videoInfo.getResFilePath());
                }
            }
            // Every tap sends message 1 to the fragment's handler, whether or not an item was
            // found.
            fragment.handler.sendEmptyMessage(1);
        }

    }

    static class VideoItemLongClickListener implements AdapterView.OnItemLongClickListener {
        final ThinSortVideoSharedBrowserFragment1 fragment;

        VideoItemLongClickListener(ThinSortVideoSharedBrowserFragment1 fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    static class MediaListViewAdapter extends BaseAdapter implements
            SectionIndexer {
        final ThinSortVideoSharedBrowserFragment1 fragment;
        private Context context = null;
        private List items = null;

        @Override
        public Object[] getSections() {
            // No section array is given. The side bar and getView call getPositionForSection
            // directly with character codes.
            return null;
        }

        @Override
        public int getSectionForPosition(int pos) {
            // The section number is the character code of the item's first sort letter, so an item
            // sorted under B gets section 66.
            return ((SimpleVideoInfo) items.get(pos)).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // This is a linear scan that returns the first row whose uppercased first sort letter
            // equals the given code, or -1 if none does. It costs one pass over the list for each
            // call.
            for (int i = 0; i < getCount(); i++) {
                String sortStr = ((SimpleVideoInfo) items.get(i)).getSortLetters();
                char firstChar = sortStr.toUpperCase().charAt(0);
                if (firstChar == sectionIndex) {
                    return i;
                }
            }

            return -1;
        }

        public MediaListViewAdapter(ThinSortVideoSharedBrowserFragment1 fragment,
                Context context, List items) {
            this.fragment = fragment;
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            // The count and items come from fragment.videoList, while getView reads the list
            // passed in. populateList passes that same list, so the two agree.
            return fragment.videoList.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.videoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids follow the current sort order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MutiMediaViewHolder holder = null;
            // A new row is inflated only when there is no view to reuse. The holder is stored as
            // the tag, so recycled rows skip the findViewById calls.
            if (convertView == null) {
                Log.e("garrobex", "Inflacter new。。。");
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.filesharedbrowser_video_child_layout1, null);
                holder = new MutiMediaViewHolder(this);
                holder.photo = (ImageView) convertView
                        .findViewById(R.id.video_fragment_childitem_photo_IB);
                holder.name = (TextView) convertView
                        .findViewById(R.id.video_fragment_childitem_name_TV);
                holder.size = (TextView) convertView
                        .findViewById(R.id.video_fragment_childitem_size_TV);
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.video_fragment_childitem_CB);
                holder.groupTitle = (TextView) convertView
                        .findViewById(R.id.video_fragment_grouptitle);
                holder.divider = (ImageView) convertView
                        .findViewById(R.id.divider_IV);
                convertView.setTag(holder);
            } else {
                holder = (MutiMediaViewHolder) convertView.getTag();
            }

            SimpleVideoInfo info = (SimpleVideoInfo) items.get(position);
            if (info != null) {
                int section = getSectionForPosition(position);
                // A row gets a group title only when it is the first row found for its own letter.
                // Every other row gets a divider, so each letter group has one title.
                if (section > 0) {
                    // only the first item of a letter group shows the group title
                    if (position == getPositionForSection(section)) {
                        holder.groupTitle.setVisibility(View.VISIBLE);
                        holder.groupTitle.setText(info.getSortLetters());
                        holder.divider.setVisibility(View.GONE);
                    }
                    else {
                        holder.groupTitle.setVisibility(View.GONE);
                        holder.divider.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    holder.groupTitle.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }

                info.loadImage(holder.photo);
                holder.name.setText(info.getResFileName());
                holder.size.setText(Utils.formatFileSize(info.getResFileSize()));
                // The checkbox is set from the item's flag on every bind, so a recycled row never
                // keeps the tick of the row it showed before.
                holder.checkBox.setChecked(info.isMediaCheck);
            }
            return convertView;
        }

        /**
         * Holds the views of one row, found once when the row is inflated and reused while the row
         * is recycled.
         */
        static class MutiMediaViewHolder {
            final MediaListViewAdapter adapter;
            TextView groupTitle;
            ImageView photo;
            TextView name;
            TextView size;
            CheckBox checkBox;
            ImageView divider;

            MutiMediaViewHolder(MediaListViewAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }
}
