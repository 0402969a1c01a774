/*
 * Shows the shared music cache as a checkable list sorted by sort letter. loadData fills the list
 * at once, or registers a callback while the scan is still running. That callback reposts
 * populateList onto the handler. populateList marks each item from FileRecordCacheUtil, sorts the
 * list and installs a fresh adapter. A row click flips its checkbox and adds or removes a
 * FileRecord keyed by file path, so the record cache is state shared with other screens. Becoming
 * visible or receiving a data-change broadcast re-reads that cache. The side bar stays hidden
 * until the list has items, then jumps to the first row of a touched letter.
 */
package com.garrobex.filesharedbrowser.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.garrobex.filesharedbrowser.domain.SimpleMusicInfo;
import com.garrobex.filesharedbrowser.views.SideBar;
import com.belrorix.messager.R;
import com.belrorix.utils.Utils;

import java.util.Collections;
import java.util.List;

/**
 * Lists the music of GlobalCacheData sorted by sort letter, with a letter side bar for jumping to
 * a group. Each row's checkbox mirrors whether FileRecordCacheUtil holds a record for its path.
 */
public class ThinSortMusicSharedBrowserFragment extends BaseFileSharedBrowserFragment {
    /**
     * Set in onCreateView; populateList and the side-bar listener both need it, so loading starts
     * only in onViewCreated.
     */
    ListView listView = null;
    List<SimpleMusicInfo> musicList = null;
    MusicListViewAdapter adapter = null;
    private SideBar sideBar;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Records may have been added or removed elsewhere while the tab was hidden, so the check
        // flags are rebuilt from the cache before redrawing.
        if (isVisibleToUser && musicList != null) {
            markCachedMusic();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    private void markCachedMusic() {
        for (SimpleMusicInfo info : musicList) {
            // Each flag is overwritten from the cache, not merged, so the cache alone decides what
            // shows as checked.
            info.isMediaCheck = FileRecordCacheUtil.getInstance().containsRecord(info.getResFilePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filesharedbrowser_music_layout, container, false);
        listView = (ListView) view.findViewById(R.id.music_listview);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        // Hidden until populateList finds at least one item.
        sideBar.setVisibility(View.GONE);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    // The letter string is "A" to "Z" or "#", and its char code is the section; -1
                    // means no row starts with it, so the list stays where it is.
                    int i = adapter.getPositionForSection(s.charAt(0));
                    if (i != -1)
                        listView.setSelection(i);
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        setReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as false, so only broadcasts that set IS_DATA_CHANGE true
                // trigger a reload.
                if (intent.getBooleanExtra("IS_DATA_CHANGE", false))
                    loadData();
            }
        });
        super.onStart();
    }

    final void loadData() {
        // When the scan is already finished, the list is filled directly on the calling thread.
        if (GlobalCacheData.musicLoaded) {
            populateList();
        } else {
            // The scan thread runs the callback; the list is filled on the handler's thread.
            GlobalCacheData.setMusicCallback(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            populateList();
                        }
                    });
                }
            });
        }
    }

    /**
     * musicList is GlobalCacheData.musicItems itself, so the sort and the check flags change the
     * shared list in place.
     */
    final void populateList() {
        musicList = GlobalCacheData.musicItems;
        // Both null and empty lead to the empty state, and the side bar is hidden again in case an
        // earlier load showed it.
        if (musicList == null || musicList.size() == 0) {
            sideBar.setVisibility(View.GONE);
            showNoItems();
            hideProgressBar();
        } else {
            markCachedMusic();
            // Sorting the shared list reorders it for every other reader of
            // GlobalCacheData.musicItems too.
            Collections.sort(musicList, new MediaInfoCharComparator());
            // A new adapter is built on each load, and its items are the same list object as
            // musicList, so click positions match adapter rows.
            adapter = new MusicListViewAdapter(getContext(), musicList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The clicked row's own checkbox is flipped first, and its new state is then
                    // copied into the item.
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.music_fragment_childitem_CB);
                    checkbox.setChecked(!checkbox.isChecked());
                    SimpleMusicInfo info = musicList.get(position);
                    if (info != null) {
                        info.isMediaCheck = checkbox.isChecked();
                        if (info.isMediaCheck) {
                            // A cover is copied into the icon cache under the file's path, and
                            // only when the item has one.
                            if (info.getCoverPath() != null)
                                IconCacheUtil.copyToCache(info.getResFilePath(), info.getCoverPath());
                            // The record is keyed by the file path; removeRecord below uses the
                            // same path, so add and remove stay paired.
                            FileRecord fileRecord = new FileRecord(FileRecord.FILE_TYPE.MUSIC, info.getResFilePath());
                            fileRecord.setName(info.getResFileName());
                            fileRecord.setSize(info.getResFileSize());
                            FileRecordCacheUtil.getInstance().addRecord(fileRecord);
                        } else {
                            FileRecordCacheUtil.getInstance().removeRecord(info.getResFilePath());
                        }
                    }
                    // Message 1 goes to the base fragment's handler after each toggle.
                    handler.sendEmptyMessage(1);
                }
            });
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
    public boolean handleBackPressed() {
        // Returning false leaves the back press unconsumed.
        return false;
    }

    /**
     * Rows for the sorted music list. A section is the char code of a first sort letter.
     */
    class MusicListViewAdapter extends BaseAdapter implements SectionIndexer {
        private Context context;
        private List<SimpleMusicInfo> items;

        MusicListViewAdapter(Context context, List<SimpleMusicInfo> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public Object[] getSections() {
            // No section array is offered; sections here are raw char codes, not indices into an
            // array.
            return null;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the first sort letter's char code without upper-casing it.
            return items.get(position).getSortLetters().charAt(0);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            for (int i = 0; i < getCount(); i++) {
                // Linear scan that compares upper-cased first letters and returns the first match;
                // getView calls it for every row.
                if (items.get(i).getSortLetters().toUpperCase().charAt(0) == sectionIndex) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MusicViewHolder holder;
            if (convertView == null) {
                // With a null parent, the row's layout params from XML are not applied at inflate
                // time.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.filesharedbrowser_music_child_layout, null);
                holder = new MusicViewHolder();
                holder.photo = (ImageView) convertView.findViewById(R.id.music_fragment_childitem_photo_IB);
                holder.name = (TextView) convertView.findViewById(R.id.music_fragment_childitem_name_TV);
                holder.size = (TextView) convertView.findViewById(R.id.music_fragment_childitem_size_TV);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.music_fragment_childitem_CB);
                holder.groupTitle = (TextView) convertView.findViewById(R.id.music_fragment_grouptitle);
                holder.divider = (ImageView) convertView.findViewById(R.id.divider_IV);
                // The holder is stored as the tag so a recycled row skips the findViewById calls.
                convertView.setTag(holder);
            } else {
                holder = (MusicViewHolder) convertView.getTag();
            }

            SimpleMusicInfo info = items.get(position);
            // Only the first row of a letter shows the letter, in place of the divider.
            boolean first = position == getPositionForSection(getSectionForPosition(position));
            holder.groupTitle.setVisibility(first ? View.VISIBLE : View.GONE);
            holder.groupTitle.setText(info.getSortLetters());
            // Rows whose letter header is shown hide the divider, and all others show it, so each
            // group has either a title or a divider above it.
            holder.divider.setVisibility(first ? View.GONE : View.VISIBLE);
            info.loadImage(holder.photo);
            holder.name.setText(info.getResFileName());
            holder.size.setText(Utils.formatFileSize(info.getResFileSize()));
            // The checkbox is always reset from the item, because a recycled row still carries the
            // previous item's state.
            holder.checkBox.setChecked(info.isMediaCheck);
            return convertView;
        }
    }

    /**
     * Caches one row's child views; it lives in the row's tag.
     */
    static class MusicViewHolder {
        TextView groupTitle;
        ImageView photo;
        TextView name;
        TextView size;
        CheckBox checkBox;
        ImageView divider;
    }
}
