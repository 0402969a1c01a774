/*
 * Stores icons for media entries in the image cache folder and names each cached file by the MD5
 * of an id string, here the entry's resource path. cacheIconFor picks the source by entry kind: an
 * app icon is drawn into a bitmap and saved as a PNG, while a music cover or video thumbnail is
 * copied from its existing file. getCacheFile later finds the file for the same id, or returns
 * null if none was written.
 */
package com.torvoTia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torvoTia.EnvConfiguration;
import com.garrobex.filesharedbrowser.domain.BaseMediaInfo;
import com.garrobex.filesharedbrowser.domain.SimpleAppInfo1;
import com.garrobex.filesharedbrowser.domain.SimpleMusicInfo;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.belrorix.utils.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 图标的缓存工具类
 */
public class IconCacheUtil {

	/**
	 * 返回一个文件ID的缓存图标
	 * @return 如果没有返回空
	 */
	public static File getCacheFile(String fileId){
		File file = buildCacheFile(fileId);
		return file.exists()?file:null;
	}

	/**
	 * 根据逻辑获取缓存文件对象
	 */
	private static File buildCacheFile(String text){
		File targetFile = null;
		// The same id always gives the same file name, so writers and getCacheFile agree; a null
		// hash leaves the result null.
		String fn = Md5Util.md5(text);
		if(fn != null){
			File dir = new File(EnvConfiguration.imageCacheDir);
			if(!dir.exists()){
				// Creates the cache folder on first use so the target file can be written.
				dir.mkdirs();
			}
			targetFile = new File(dir,fn);
		}
		return targetFile;
	}

	public static String copyToCache(String fileId,String filePath){
		String targetFilePath = null;
		if(fileId != null && filePath != null){
			File targetFile = buildCacheFile(fileId);
			File sourceFile = new File(filePath);

			if(sourceFile.exists()){
				// If source and target are the same file, nothing is copied, since deleting the
				// target would delete the source.
				if(targetFile.getAbsolutePath().equals(sourceFile.getAbsolutePath())){
					targetFilePath = targetFile.getPath();
				}else{
					if(targetFile.exists()){
						targetFile.delete();
					}
					try {
						targetFile.createNewFile();
						FileUtils.copyFile(sourceFile,targetFile);
						targetFilePath = targetFile.getPath();
					} catch (IOException e) {
						// Removes a partial copy so getCacheFile never finds a broken icon; the
						// method then returns null.
						if(targetFile.exists()){
							targetFile.delete();
						}
						e.printStackTrace();
					}
				}
			}
		}
		return targetFilePath;
	}
	/**
	 * 把bitmap存到缓存目录中
	 * @param filePath 文件路径
	 * @param bitmap 图片实体
	 * @return 缓存文件路径
	 */
	public static String saveBitmap(String filePath,Bitmap bitmap){
		String targetFilePath = null;
		if(filePath != null && bitmap != null){
			Log.d("appdebug","filePath:"+filePath);
			File targetFile = buildCacheFile(filePath);
			// FileOutputStream creates or truncates the file anyway, so either branch leaves the
			// path writable.
			if(targetFile.exists()){
				targetFile.delete();
			}else {
				try {
					targetFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Log.d("appdebug","targetFile:"+targetFile.getPath());
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(targetFile);
				// PNG is lossless, so the quality value 90 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
				Log.d("appdebug","targetFile End:"+targetFile.getPath());
				targetFilePath = targetFile.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return targetFilePath;
	}

	public static String saveDrawable(String filePath,Drawable drawable){
		Bitmap bitmap = null;
		if(filePath != null && drawable != null){
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			// Drawables that are not opaque get ARGB_8888 to keep transparency; opaque ones use
			// the smaller RGB_565.
			Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;
			bitmap = Bitmap.createBitmap(width, height, config);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			return saveBitmap(filePath, bitmap);
		}
		return null;
	}


	public static String cacheIconFor(BaseMediaInfo info){
		String iconPath = null;
		if(info != null){
			// Other BaseMediaInfo kinds get no icon, and the method returns null.
			if(info instanceof SimpleAppInfo1){
				iconPath = saveDrawable(info.getResFilePath(),((SimpleAppInfo1)info).icon);
			}else if(info instanceof SimpleMusicInfo){
				iconPath = copyToCache(info.getResFilePath(),((SimpleMusicInfo)info).getCoverPath());
			}else if(info instanceof SimpleVideoInfo){
				iconPath = copyToCache(info.getResFilePath(),((SimpleVideoInfo)info).getThumbnailPath());
			}
		}

		return iconPath;
	}


}
