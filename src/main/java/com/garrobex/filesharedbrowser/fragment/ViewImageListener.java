/*
 * Image-choice listener that also reports the chosen album's position.
 */
package com.garrobex.filesharedbrowser.fragment;

import com.garrobex.filesharedbrowser.photos.utils.ChoseImageListener;

interface ViewImageListener
        extends ChoseImageListener {
    void onImageChosen(int albumPosition);
}
