/*
 * On a media-scanner-finished broadcast, starts DataScannerService so the cached app, music and
 * video lists are rebuilt. The service intent is resolved through PackageManager first and is
 * started only when exactly one service matches.
 */
package com.garrobex.filesharedbrowser;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.garrobex.filesharedbrowser.util.MseenLog;

import java.util.List;

public class NewFileAddedBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Null input is ignored instead of throwing.
        if (intent == null || context == null){
            return;
        }

        MseenLog.log(NewFileAddedBroadcastReceiver.class,"接收到一个新文件");
        switch (intent.getAction()){
            // ACTION_MEDIA_SCANNER_FINISHED is the only action handled; others fall through and do
            // nothing.
            case Intent.ACTION_MEDIA_SCANNER_FINISHED:
                Intent explicitIntent = new Intent();
                // With no KEY_TYPE_FILE extra, the service runs its default type 1, a full scan.
                explicitIntent.setComponent(new ComponentName(context,DataScannerService.class));
                Intent eintent = resolveExplicitIntent(explicitIntent,context);
                if (eintent != null) {
                    context.startService(eintent);
                }
                break;
        }
    }
    public static Intent resolveExplicitIntent(Intent implicitIntent,Context context) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfos = pm.queryIntentServices(implicitIntent,0);
        // Make sure only one match was found
        Intent explicitIntent = null;
        // Resolves to null unless exactly one service matches, and the caller then skips the
        // start.
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return null;
        } else {
            // Get component info and create ComponentName
            ResolveInfo serviceInfo = resolveInfos.get(0);
            String packageName = serviceInfo.serviceInfo.packageName;
            String className = serviceInfo.serviceInfo.name;
            ComponentName component = new ComponentName(packageName, className);

            // Create a new intent. Use the old one for extras and such reuse
            explicitIntent = new Intent(implicitIntent);

            // Set the component to be explicit
            explicitIntent.setComponent(component);
        }

        return explicitIntent;
    }
}
