package com.garrobex.filesharedbrowser.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.belrorix.messager.R;
import com.belrorix.utils.Utils;

import java.util.List;

/**
 * Rows for the sorted video list. A section is a first sort letter, and there is no section array,
 * so getSections returns null.
 */
class ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter extends BaseAdapter implements
        SectionIndexer {
    final ThinSortVideoSharedBrowserFragment1 fragment;
    private Context context = null;
    private List items = null;

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the char code of the first sort letter, e.g. 'B' gives 66. An empty sort string
     * throws.
     */
    @Override
    public int getSectionForPosition(int pos) {
        return ((SimpleVideoInfo) items.get(pos)).getSortLetters().charAt(0);
    }

    /**
     * Linear scan for the first item whose upper-cased first sort letter equals sectionIndex, or
     * -1 if there is none. This relies on the list being sorted so that this item starts its
     * group.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = ((SimpleVideoInfo) items.get(i)).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }

        return -1;
    }

    public ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter(ThinSortVideoSharedBrowserFragment1 fragment,
            Context context, List items) {
        super();
        this.fragment = fragment;
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return fragment.videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.videoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter$MutiMediaViewHolder holder = null;
        // A row is inflated only when no recycled view is given. Otherwise the holder stored in
        // its tag is reused.
        if (convertView == null) {
            Log.e("garrobex", "Inflacter new。。。");
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.filesharedbrowser_video_child_layout1, null);
            holder = new ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter$MutiMediaViewHolder(this);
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
            holder = (ThinSortVideoSharedBrowserFragment1$MediaListViewAdapter$MutiMediaViewHolder) convertView.getTag();
        }

        SimpleVideoInfo info = (SimpleVideoInfo) items.get(position);
        if (info != null) {
            int section = getSectionForPosition(position);
            // A section of 0 shows no title, only the divider.
            if (section > 0) {
                // only the first item of a letter group shows the group title
                if (position == getPositionForSection(section)) {
                    // On a group's first row the title replaces the divider.
                    holder.groupTitle.setVisibility(View.VISIBLE);
                    holder.groupTitle.setText(info.getSortLetters());
                    holder.divider.setVisibility(View.GONE);
                }
                else {
                    // Every branch sets both title and divider visibility, because recycled rows
                    // keep their previous state.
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
            // Set on every bind so a recycled row does not keep another item's check state.
            holder.checkBox.setChecked(info.isMediaCheck);
        }
        return convertView;
    }

}
