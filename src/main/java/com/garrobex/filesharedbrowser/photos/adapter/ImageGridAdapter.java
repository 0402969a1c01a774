/*
 * Backs a photo grid with a list of ImageBean items, where each cell shows the file's thumbnail
 * through Universal Image Loader and a check icon matching the bean's selected flag. Cells are
 * recycled through a ViewHolder kept in the view tag. Every bind attaches a fresh
 * MultiSelectListener for its position, and that listener reads choseImageListener from this
 * adapter.
 */
package com.garrobex.filesharedbrowser.photos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garrobex.filesharedbrowser.config.ImageResConfig;
import com.garrobex.filesharedbrowser.photos.model.ImageBean;
import com.garrobex.filesharedbrowser.photos.utils.ChoseImageListener;
import com.garrobex.filesharedbrowser.views.CheckImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrorix.messager.R;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Raw list whose elements are cast to ImageBean on read; null means no data and gives a count
     * of zero.
     */
    private ArrayList images = null;

    private LayoutInflater inflater;

    private DisplayImageOptions displayOptions = null;

    ChoseImageListener choseImageListener = null;

    public ImageGridAdapter(Context context, DisplayImageOptions displayOptions) {
        this.inflater = LayoutInflater.from(context);
        this.displayOptions = displayOptions;
    }

    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int i) {
        return getImageBean(i);
    }

    public ImageBean getImageBean(int i) {
        return (ImageBean)images.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setImages(ArrayList images) {
        // The previous list is emptied before it is dropped, so anything else holding that same
        // list object sees it cleared.
        if(this.images != null){
            this.images.clear();
            this.images = null;
        }
        this.images = images;


        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        View tempView = view;
        if (tempView == null) {
            tempView = inflater.inflate(R.layout.filesharedbrowser_images_imagegrid_item, null);
            holder = new ViewHolder(this);
            holder.thumbnail = (ImageView) tempView.findViewById(R.id.imgQueue);
            holder.checkBox = (CheckImageView) tempView.findViewById(R.id.cb_select_tag);
            holder.selectedFrame = tempView.findViewById(R.id.v_selected_frame);
            tempView.setTag(holder);
        } else {
            holder = (ViewHolder) tempView.getTag();
            // A recycled cell may still carry the listener for its old position, so it is removed
            // before rebinding and a stray click cannot act on the wrong bean.
            holder.checkBox.setOnClickListener(null);
        }
        try {
            ImageLoader.getInstance().displayImage("file://" + ((ImageBean)images.get(position)).getPath(),
                    holder.thumbnail, displayOptions);
            if(((ImageBean)images.get(position)).isSelected()) {
                holder.checkBox.setImageResource(ImageResConfig.checkedIcon);
            } else {
                holder.checkBox.setImageResource(ImageResConfig.uncheckedIcon);
                holder.selectedFrame.setBackgroundResource(R.color.transparent);
            }
            // The listener captures this position, so a later click looks up the bean at that
            // index through getImageBean.
            holder.checkBox.setOnClickListener(new MultiSelectListener(this, position));
        } catch (Exception e) {
            // Any failure while binding is only logged, and the cell is returned with whatever was
            // bound before the failure.
            e.printStackTrace();
        }
        return tempView;
    }

    public void setDisplayOptions(DisplayImageOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public void setChoseImageListener(ChoseImageListener choseImageListener) {
        this.choseImageListener = choseImageListener;
    }
}
