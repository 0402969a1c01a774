/*
 * Builds fixed storage paths once, at class load: the external storage root, an app folder beneath
 * it with image-cache and apps subfolders, and the public DCIM folder.
 */
package com.torvoTia;

import android.os.Environment;

/**
 *路径配置
 */
public class EnvConfiguration {
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
	  public static final String snapMessengerDir = externalStoragePath+"/SnapMessenger/";
	  public static final String imageCacheDir = snapMessengerDir+ "/cache/img/";
	  
	  public static final String appsDir = snapMessengerDir+"/apps";
	  public static final String dcimDir = getDcimDirPath();
      
      private static String getDcimDirPath() {
  		String path = android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
  				.getAbsolutePath();
  		// Adds a trailing separator so callers can append a file name directly.
  		if (!(path.endsWith("/")))
  			path += "/";
  		return path;
  	}
}
