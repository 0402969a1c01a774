/*
 * Loads the paths of all images in external media storage on a background thread, as unselected
 * ImageBean items with the newest first. The last delivered list is cached in data and redelivered
 * when loading restarts. Lists that are replaced, cancelled or reset are emptied.
 */
package com.garrobex.filesharedbrowser.photos.content;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.garrobex.filesharedbrowser.photos.model.ImageBean;

import java.util.ArrayList;
import java.util.Collections;

public class ImagesLoader extends AsyncTaskLoader{
    private ArrayList data = null;

    public ImagesLoader(Context context) {
        super(context);
    }

    @Override
    public ArrayList loadInBackground() {
        return loadImages();
    }

    public ArrayList loadImages() {
        ArrayList images = new ArrayList();
        // Only the file path column is read into beans, and rows come back sorted by DATE_ADDED in
        // ascending order.
        Cursor imagecursor = getContext().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID }, null, null,
                MediaStore.Images.Media.DATE_ADDED);

        if (imagecursor != null && imagecursor.getCount() > 0) {

            while (imagecursor.moveToNext()) {
                images.add(new ImageBean(imagecursor.getString(imagecursor
                        .getColumnIndex(MediaStore.Images.Media.DATA)), false));
            }
        }

        if(imagecursor != null) {
            imagecursor.close();
        }
        // Reversing puts the newest first: dates added 1, 2, 3 come back in that order and end as
        // 3, 2, 1.
        Collections.reverse(images);

       return images;
    }
    @Override
    public void deliverResult(Object data) {
        deliverData((ArrayList)data);
    }

    public void deliverData(ArrayList newList) {
        // After a reset the result is no longer wanted, so the new list is emptied and not stored.
        if (isReset()) {
            if (newList != null) {
                newList.clear();
            }
            return;
        }
        ArrayList oldList = data;
        data = newList;

        if (isStarted()) {
            //只有当Loader被启动方法startLoading()调用的情况下才会被调用
            super.deliverResult(newList);
        }

        // The previous list is cleared only when it is a different object, since redelivering the
        // cached list passes the same one.
        if (oldList != null && oldList != data) {
            oldList.clear();
        }
    }

    @Override
    protected void onStartLoading() {
        // An empty cached list is not redelivered, and because it is not null it is reloaded only
        // if the content has changed.
        if (data != null && data.size() > 0) {
            deliverData(data);
        }

        if (takeContentChanged() || data == null) {
            //内容已改变或者响应结果为空的情况下，进行加载器的加载操作。
            //默认情况下，我们鼓励大家持续检查onContentChanged()方法或者takeContentChanged()方法返回的结果，
            //并在它们返回true的时候执行 forceLoad().这样可以确保结果总能够被产生。
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Object data) {
        clearList((ArrayList)data);
    }

    public void clearList(ArrayList list) {
        if(list != null) {
            list.clear();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if(data != null) {
            data.clear();
            data = null;
        }
    }


}
