/*
 * Converts density-independent pixels to whole screen pixels; for example, 10 dp at density 1.5
 * gives 15 px.
 */
package com.garrobex.filesharedbrowser.photos.utils;

import android.content.Context;

public class DisplayUtils {
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
