/*
 * Searches the app, uninstalled app, music and video entries cached in GlobalCacheData for a
 * case-insensitive substring. An entry matches first on its keyWords, and failing that on the file
 * name of its resource path. The matched text is written into the entry's thumbnailPath, which
 * changes the cached objects themselves. Results come in the order apps, uninstalled apps, music,
 * then video.
 */
package com.garrobex.filesharedbrowser.util;

import com.garrobex.component.materialfilepicker.utils.FileTypeUtils;
import com.garrobex.filesharedbrowser.GlobalCacheData;
import com.garrobex.filesharedbrowser.domain.GridItem;
import com.garrobex.filesharedbrowser.domain.SimpleAppInfo1;
import com.garrobex.filesharedbrowser.domain.SimpleMusicInfo;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchUtil {

    public static List search(String queryword) {
        List result = null;
        // A null query returns null rather than an empty list. An empty query matches every entry,
        // because every string contains the empty string.
        if (queryword == null) return result;
        String keyword = queryword.toLowerCase();
        result = new ArrayList();
        //程序类型的搜索
        if (GlobalCacheData.appGroups != null) {
            for (GridItem item : (List<GridItem>) GlobalCacheData.appGroups.getItems()) {
                // Grid items with no data are skipped; the music and video lists below have no
                // such check.
                if (item.data != null) {
                    String keyWord = ((SimpleAppInfo1) item.data).keyWords;
                    MseenLog.log(FileTypeUtils.class, " --->"+keyword +" "+ keyWord+" "+((SimpleAppInfo1) item.data).getResFileName().toLowerCase());
                    // Both sides are lower-cased, so "MAP" matches keyWords "City Maps". Because
                    // the file-name test sits in the else branch, an entry is added at most once
                    // per collection.
                    if (keyWord != null && keyWord.toLowerCase().contains(keyword)) {
                        ((SimpleAppInfo1) item.data).thumbnailPath = keyWord;
                        result.add(item.data);
                    } else {
                        // Only the last path segment is tested, so "/sdcard/apps/Game.apk" matches
                        // the query "game" but not "apps".
                        String filename = new File(((SimpleAppInfo1) item.data).getResFilePath()).getName();
                        if (filename.toLowerCase().contains(keyword)) {
                            ((SimpleAppInfo1) item.data).thumbnailPath = filename;
                            result.add(item.data);
                        }
                    }
                }
            }
        }
        if (GlobalCacheData.notInstalledAppGroups != null) {
            // Uninstalled apps follow the same two-step match as installed apps.
            for (GridItem item : (List<GridItem>) GlobalCacheData.notInstalledAppGroups.getItems()) {
                if (item.data != null) {
                    String keyWord = ((SimpleAppInfo1)item .data).keyWords;
                    MseenLog.log(FileTypeUtils.class, " --->"+keyword +" "+ keyWord+" "+((SimpleAppInfo1)item .data).getResFileName().toLowerCase());
                    if (keyWord != null && keyWord.toLowerCase().contains(keyword)) {
                        ((SimpleAppInfo1)item .data).thumbnailPath = keyWord;
                        result.add(item.data);
                    } else {
                        String filename = new File(((SimpleAppInfo1)item .data).getResFilePath()).getName();
                        if (filename.toLowerCase().contains(keyword)) {
                            ((SimpleAppInfo1)item .data).thumbnailPath = filename;
                            result.add(item.data);
                        }
                    }
                }
            }
        }
        //音乐的搜索
        if (GlobalCacheData.musicItems != null) {
            // Music entries use the same keyWords-then-file-name rule.
            for (SimpleMusicInfo musicInfo : (List<SimpleMusicInfo>) GlobalCacheData.musicItems) {
                String keyWord = musicInfo.keyWords;
                MseenLog.log(FileTypeUtils.class, " --->"+keyword +" "+ keyWord+" "+ musicInfo.getResFileName().toLowerCase());
                if (keyWord != null && keyWord.toLowerCase().contains(keyword)) {
                    musicInfo.thumbnailPath = keyWord;
                    result.add(musicInfo);
                } else {
                    String filename = new File(musicInfo.getResFilePath()).getName();
                    if (filename.toLowerCase().contains(keyword)) {
                        musicInfo.thumbnailPath = filename;
                        result.add(musicInfo);
                    }
                }
            }
        }
        //视频的搜索
        if (GlobalCacheData.videoItems != null) {
            // Video entries use the same rule, and their log line also prints the full resource
            // path.
            for (SimpleVideoInfo videoInfo : (List<SimpleVideoInfo>) GlobalCacheData.videoItems) {
                String keyWord = videoInfo.keyWords;
                MseenLog.log(FileTypeUtils.class, " --->"+keyword +" "+ keyWord+" "+ videoInfo.getResFileName().toLowerCase()+" "+videoInfo.getResFilePath().toLowerCase()+" "+new File(videoInfo.getResFilePath()).getName());
                if (keyWord != null && keyWord.toLowerCase().contains(keyword)) {
                    videoInfo.thumbnailPath = keyWord;
                    result.add(videoInfo);
                } else {
                    String filename = new File(videoInfo.getResFilePath()).getName();
                    if (filename.toLowerCase().contains(keyword)) {
                        videoInfo.thumbnailPath = filename;
                        result.add(videoInfo);
                    }
                }
            }
        }

        return result;
    }
}
