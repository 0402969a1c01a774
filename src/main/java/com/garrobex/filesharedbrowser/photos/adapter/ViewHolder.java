/*
 * Holds the thumbnail, check icon and selection frame views of one grid cell, kept as the cell's
 * tag for reuse.
 */
package com.garrobex.filesharedbrowser.photos.adapter;

import android.view.View;
import android.widget.ImageView;

import com.garrobex.filesharedbrowser.views.CheckImageView;

public class ViewHolder {
    public ImageView thumbnail;
    public CheckImageView checkBox;
    public View selectedFrame;
    final ImageGridAdapter adapter;

    public ViewHolder(ImageGridAdapter adapter) {
        this.adapter = adapter;
    }
}
