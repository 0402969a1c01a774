/*
 * Callbacks asked to select or deselect an image; returning true lets the caller update its check
 * display.
 */
package com.garrobex.filesharedbrowser.photos.utils;

import com.garrobex.filesharedbrowser.photos.model.ImageBean;

public interface ChoseImageListener {
    boolean selectImage(ImageBean bean);
    boolean deselectImage(ImageBean bean);
}
