/*
 * Asks the platform media scanner to index image, audio and video files, either a single file or
 * every such file under a directory tree, and then starts DataScannerService with a numeric type
 * code in the intent extra "KEY_TYPE_FILE". scanFile is the entry point: directories go through
 * the recursive scanDirectory, and each file reaches scanMediaFileIfMedia, which sends one
 * broadcast per media file through sendMediaScanBroadcast. The type of a file is taken from
 * SuffixUtil applied to its name.
 */
package com.torvoTia.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torvoTia.domain.FileRecord.FILE_TYPE;
import com.garrobex.filesharedbrowser.DataScannerService;
import com.garrobex.filesharedbrowser.util.MseenLog;
import com.garrobex.filesharedbrowser.util.SuffixUtil;

import java.io.File;

public class FileScanner {
	private static void startScanService(Context context,int type) {
        MseenLog.log(FileScanner.class,"notifyDataChanged : start DataScannerService");
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, DataScannerService.class));
        intent.putExtra("KEY_TYPE_FILE", type);
        context.startService(intent);
    }

	/**
	 * @method scanFile
	 * @descript 扫描新文件出现的文件夹
	 */
	public static void scanFile(Context context, File target) {
		// A null or missing target returns before any broadcast or service start.
		if ((target == null) || (!target.exists())) {
			return;
		}
		if (target.isDirectory()) {
			scanDirectory(context, target);
			// A directory always sends code 1, and only after every media file beneath it has been
			// broadcast.
			startScanService(context,1);
		} else if (target.isFile()) {
			scanMediaFileIfMedia(context, target);
			//启动扫描服务
            FILE_TYPE fileType = SuffixUtil.getFileType(target.getName());
            // Codes sent: APP 2, PHOTOS 3, MUSIC 4, VIDEO 5. OTHER and DOC fall to 1.
            switch(fileType){
                case PHOTOS:
                    startScanService(context,3);
                    break;
                case VIDEO:
                    startScanService(context,5);
                    break;
                case MUSIC:
                    startScanService(context,4);
                    break;
                case APP:
                    startScanService(context,2);
                    break;
                default:
                	startScanService(context,1);
                    break;
            }
		}
	}

	private static void sendMediaScanBroadcast(Context context, File target) {
		// Guards each broadcast on its own, since scanDirectory can hand in files that vanish
		// during the walk.
		if (target == null || context == null || !target.exists()) {
			return;
		}
		// The URI is built from the trimmed absolute path with a file scheme, the path encoded.
		Uri uri = Uri.fromFile(new File(target.getAbsolutePath().trim()));
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		context.sendBroadcast(intent);

	}
	
	/**
	 * @method scanMediaFileIfMedia
	 * @descript 将音频、视频、图片文件发送扫描广播
	 * @param target
	 *            文件路径
	 */
	private static void scanMediaFileIfMedia(Context context, File target) {
		FILE_TYPE type = SuffixUtil.getFileType(target.getName());
		// MUSIC, VIDEO and PHOTOS fall through together into one broadcast; other types do
		// nothing.
		switch (type) {
		case MUSIC:
		case VIDEO:
		case PHOTOS:
			sendMediaScanBroadcast(context, target);
		default:
			break;
		}

	}

	/**
	 * @method scanDirectory
	 * @descript 扫描文件夹
	 */
	private static void scanDirectory(Context context, File target) {
		if ((target == null) || (!target.exists())) {
			return;
		}
		if (target.isDirectory()) {
			File[] files = target.listFiles();
			// listFiles gives null for an unreadable directory; returning here skips only this
			// branch, so sibling folders are still scanned.
			if (files == null) {
				return;
			}
			for (File child : files) {
				if (child.isFile()) {
					scanMediaFileIfMedia(context, child);
				} else if (child.isDirectory()) {
					// Recursion depth grows with the nesting of folders.
					scanDirectory(context, child);
				}
			}
		}
	}
}
