/*
 * Builds the intent filters and the intent for an app-defined data-change broadcast, and a filter
 * for the media scanner's finished broadcast.
 */
package com.garrobex.filesharedbrowser.util;

import android.content.Intent;
import android.content.IntentFilter;

public class IntentUtil {
    public static IntentFilter dataChangeFilter() {
        IntentFilter requestIntentFilter = new IntentFilter();
        requestIntentFilter.addAction("com.garrobex.FSB.UI.DATACHANGE");
        return requestIntentFilter;
    }

    public static IntentFilter mediaScanFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // The scanner broadcast carries a file: URI. A filter with an action but no data scheme
        // only matches intents that have no data, so it would never receive this broadcast.
        filter.addDataScheme("file");
        return filter;
    }

    public static Intent dataChangeIntent() {
        Intent intent = new Intent("com.garrobex.FSB.UI.DATACHANGE");
        return intent;
    }
}
