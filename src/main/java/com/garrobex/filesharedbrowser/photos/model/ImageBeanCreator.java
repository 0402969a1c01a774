/*
 * Rebuilds ImageBean objects from a Parcel by reading the path and then the flag int, where only 1
 * counts as selected.
 */
package com.garrobex.filesharedbrowser.photos.model;

import android.os.Parcel;
import android.os.Parcelable;

class ImageBeanCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createBean(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newBeanArray(i);
    }

    public ImageBean createBean(Parcel parcel) {
        ImageBean bean = new ImageBean(parcel.readString(), parcel.readInt() == 1);
        return bean;
    }

    public ImageBean[] newBeanArray(int size) {
        return new ImageBean[size];
    }

}
