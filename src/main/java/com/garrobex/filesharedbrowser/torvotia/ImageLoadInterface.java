/*
 * Lets each entry type draw its own picture into a given ImageView.
 */
package com.garrobex.filesharedbrowser.torvotia;

import android.widget.ImageView;

/**
 * 导出接口用图片加载
 * 
 */
public interface ImageLoadInterface
{
    public void loadImage(ImageView image);
}
