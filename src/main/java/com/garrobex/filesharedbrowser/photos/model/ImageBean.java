/*
 * Pairs an image file path with a selected flag and can be passed in a Parcel, written as the path
 * followed by 1 or 0 for the flag.
 */
package com.garrobex.filesharedbrowser.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageBean implements Parcelable {
    private String path = null;
    private boolean selected = false;

    public static final Creator CREATOR = new ImageBeanCreator();

    public ImageBean() {
    }

    public ImageBean(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.path);
        // ImageBeanCreator reads the fields in this same order, so the two must change together.
        parcel.writeInt(this.selected ? 1 : 0);
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
