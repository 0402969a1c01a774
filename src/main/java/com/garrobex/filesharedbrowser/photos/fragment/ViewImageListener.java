/*
 * Adds a callback for opening the image at a grid position.
 */
package com.garrobex.filesharedbrowser.photos.fragment;

import com.garrobex.filesharedbrowser.photos.utils.ChoseImageListener;

public interface ViewImageListener extends ChoseImageListener {
    public void onViewImage(int index);
}
