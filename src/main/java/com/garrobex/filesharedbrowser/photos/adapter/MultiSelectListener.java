/*
 * Handles taps on a grid cell's check icon by toggling the bean at a fixed position through the
 * adapter's ChoseImageListener. The icon and the parent view's background change only when the
 * listener returns true. A successful select also writes a scaled copy of the image to the icon
 * cache if none exists.
 */
package com.garrobex.filesharedbrowser.photos.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvoTia.utils.IconCacheUtil;
import com.garrobex.filesharedbrowser.photos.model.ImageBean;
import com.garrobex.filesharedbrowser.util.ImageUtil;
import com.belrorix.messager.R;

class MultiSelectListener implements View.OnClickListener {
    final ImageGridAdapter adapter;
    private int position = -1;

    public MultiSelectListener(ImageGridAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, taps are ignored and nothing changes.
        if (adapter.choseImageListener != null) {
            ImageBean bean = adapter.getImageBean(position);
            View frameView = null;
            // frameView is the check view's parent when that parent is a ViewGroup; otherwise only
            // the icon is updated.
            if (view.getParent() instanceof ViewGroup) {
                frameView = (View) view.getParent();
            }
            if (bean.isSelected()) {
                if (adapter.choseImageListener.deselectImage(adapter.getImageBean(position))) {
                    ((ImageView) view).setImageResource(R.drawable.check_false);
                    if (frameView != null) {
                        frameView.setBackgroundResource(R.color.transparent);
                    }
                }
            } else {
                if (adapter.choseImageListener.selectImage(adapter.getImageBean(position))) {
                    ((ImageView) view).setImageResource(R.drawable.check_true_highlight);
                    if (frameView != null) {
                        // cache a scaled icon of the image if none is cached yet
                        if (IconCacheUtil.getCacheFile(bean.getPath()) == null) {
                            // decodeFile returns null when the file cannot be decoded, and the
                            // null checks below cover that case.
                            Bitmap bitmap = BitmapFactory.decodeFile(bean.getPath());
                            Bitmap bitmap1 = ImageUtil.scaleBitmap(bitmap);
                            IconCacheUtil.saveBitmap(bean.getPath(), bitmap1);
                            // Neither bitmap is referenced after the save, so both are recycled
                            // here to release their pixel memory.
                            if(bitmap1 != null && !bitmap1.isRecycled()) {
                                bitmap1.recycle();
                            }
                            if(bitmap != null && !bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                        }
                    }
                }
            }
        }
    }
}
