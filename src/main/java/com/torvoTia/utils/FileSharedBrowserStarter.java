/*
 * Starts an activity for a custom Wi-Fi share-browser action, limited to the caller's own package,
 * with the requested type passed as an int extra.
 */
package com.torvoTia.utils;

import android.content.Context;
import android.content.Intent;

/** 外部项目启动器
 */
public class FileSharedBrowserStarter {
	public static void startSharedBrowser(Context context,int type){
		final String FILE_SHARED_TYPE="FILE_SHARED_TYPE";
		final String ACTION_WIFI_SHARE_BROWSER="android.intent.action.WIFI_SHARE_BROWSER";
			Intent intent = new Intent(ACTION_WIFI_SHARE_BROWSER);
			intent.putExtra(FILE_SHARED_TYPE, type);
			intent.setPackage(context.getPackageName());
			context.startActivity(intent);
	}



}
