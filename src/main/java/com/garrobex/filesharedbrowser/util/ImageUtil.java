/*
 * Shrinks a bitmap to a thumbnail near 72 pixels on its longer side, keeping the aspect ratio, and
 * leaves small images as they are.
 */
package com.garrobex.filesharedbrowser.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ImageUtil {
    /**
     * For a 720x360 image, the rounded ratios are 10 and 5, so scale is 10 and the result is
     * 72x36. For a 100x50 image, both ratios round to 1, so the source is returned unchanged.
     */
    public static Bitmap scaleBitmap(Bitmap source) {
        Bitmap sacled = source;
        int width = source.getWidth();
        int height = source.getHeight();
        float div = 72.0F;
        int ret_w = Math.round(width/div);
        int ret_h = Math.round(height/div);
        if (ret_w > 1 || ret_h > 1) {
            int scale = ret_w > ret_h ? ret_w : ret_h;
            int w = width / scale;
            int h = height / scale;
            sacled = ThumbnailUtils.extractThumbnail(source, w, h);
        }
        return sacled;
    }
}
