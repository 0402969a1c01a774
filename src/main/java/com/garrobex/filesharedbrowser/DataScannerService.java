/*
 * A started service that, on a start request, scans apps (installed and APK files on disk), music
 * and video on a background thread and stores the results in GlobalCacheData's static fields.
 * onStartCommand reads the KEY_TYPE_FILE extra to choose which scans run, always in the order
 * apps, music, video. Each chosen scan clears its loaded flag, fills the cache, runs the matching
 * GlobalCacheData callback, then sets the flag again. The scanFinished flag keeps a second thread
 * from starting while one is running.
 */
package com.garrobex.filesharedbrowser;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torvoTia.EnvConfiguration;
import com.garrobex.filesharedbrowser.dao.domain.App;
import com.garrobex.filesharedbrowser.dao.domain.FileMusic;
import com.garrobex.filesharedbrowser.dao.domain.FileMusicGroup;
import com.garrobex.filesharedbrowser.dao.domain.FileVideo;
import com.garrobex.filesharedbrowser.dao.domain.FileVideoGroup;
import com.garrobex.filesharedbrowser.domain.GridGroupItem;
import com.garrobex.filesharedbrowser.domain.MutiGridGroupItems;
import com.garrobex.filesharedbrowser.domain.SimpleAppInfo1;
import com.garrobex.filesharedbrowser.domain.SimpleMusicInfo;
import com.garrobex.filesharedbrowser.domain.SimpleVideoInfo;
import com.garrobex.filesharedbrowser.util.ComponentInfoUtil;
import com.garrobex.filesharedbrowser.util.MediaUtil;
import com.garrobex.filesharedbrowser.util.MseenLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DataScannerService extends Service {

    /**
     * Holds the last scan thread; it is null only before the first start request.
     */
    Thread scanThread = null;

    /**
     * 加载APP和未安装的APP列表
     */
    final void scanAppList() {
        // Installed apps of every type, plus apps read from APK files in the configured apps
        // directory.
        ArrayList<App> appInfos = ComponentInfoUtil.getInstalledApps(getApplicationContext(), App.AppType.ALL);
        ArrayList<App> appsNotInstall = ComponentInfoUtil.scanApkFiles(getApplicationContext(),
                new File(EnvConfiguration.appsDir));
        //应用
        ArrayList<SimpleAppInfo1> tempAppSystemItems = new ArrayList<SimpleAppInfo1>();
        ArrayList<SimpleAppInfo1> tempAppCommonItems = new ArrayList<SimpleAppInfo1>();
        ArrayList<SimpleAppInfo1> tempAppNotInstallItems = new ArrayList<SimpleAppInfo1>();
        // Sorts by type in descending compareTo order: a positive diff maps to -1, so the greater
        // type comes first.
        Collections.sort(appInfos, new Comparator<App>() {
            public int compare(App app1, App app2) {
                int diff = app1.getType().compareTo(app2.getType());

                if (diff > 0) {
                    return -1;
                } else if (diff == 0) {
                    return 0;
                } else {
                    return 1;
                }

            }
        });

        if (appInfos != null) {
            for (App appInfo : appInfos) {
                SimpleAppInfo1 simpleAppInfo = new SimpleAppInfo1(appInfo.getDisplayName(), appInfo.getLabel());
                // Installed apps get a lowercased display name plus ".apk" as search text; the
                // not-installed list below keeps the original case.
                simpleAppInfo.keyWords = appInfo.getDisplayName().toLowerCase() + ".apk";
                simpleAppInfo.icon = appInfo.getIcon(getApplicationContext());
                // Only SYSTEM and THIRDPARTY apps are kept; any other type is dropped.
                switch (appInfo.getType()) {
                    case SYSTEM:
                        tempAppSystemItems.add(simpleAppInfo);
                        break;
                    case THIRDPARTY:
                        tempAppCommonItems.add(simpleAppInfo);
                        break;
                    default:
                        break;
                }
            }
        }

        if (appsNotInstall != null) {
            for (App appInfo : appsNotInstall) {
                SimpleAppInfo1 simpleAppInfo = new SimpleAppInfo1(appInfo.getDisplayName(), appInfo.getLabel());
                simpleAppInfo.keyWords = appInfo.getDisplayName() + ".apk";
                simpleAppInfo.icon = appInfo.getIcon(getApplicationContext());
                tempAppNotInstallItems.add(simpleAppInfo);
            }
        }

        MutiGridGroupItems appGroups = new MutiGridGroupItems();
        MutiGridGroupItems notAppGroups = new MutiGridGroupItems();
        // Group order fixes display order: third-party apps come before system apps.
        appGroups.addGroup(new GridGroupItem("Apps", false, tempAppCommonItems));
        appGroups.addGroup(new GridGroupItem("System Apps", false, tempAppSystemItems));
        if (notAppGroups == null) {
            notAppGroups = new MutiGridGroupItems();
        } else {
            notAppGroups.clear();
        }
        notAppGroups.addGroup(new GridGroupItem("Not Install Apps", false, tempAppNotInstallItems));
        // New group objects replace the cached references whole, rather than being mutated in
        // place.
        GlobalCacheData.appGroups = appGroups;
        GlobalCacheData.notInstalledAppGroups = notAppGroups;
    }

    /**
     * 加载所有的音乐文件，
     */
    final void scanMusic() {
        FileMusicGroup group = MediaUtil.loadMusicGroup(getApplicationContext());
        // An empty or missing result returns before the clear, so the previous music cache stays
        // as it was.
        if (group == null || group.getMusics() == null || group.getMusics().size() == 0) return;
        GlobalCacheData.musicItems.clear();
        for (FileMusic music : (List<FileMusic>) group.getMusics()) {
            SimpleMusicInfo simpleMusicInfo = new SimpleMusicInfo(music.getTitle(), music.getPath());
            String path = music.getPath();
            // Search text is the title alone when the album is null or "<unknown>", otherwise
            // title plus the path in parentheses, e.g. "Song(/sdcard/a.mp3)".
            simpleMusicInfo.keyWords = music == null || music.getAlbum() == null || music.getAlbum().equals("<unknown>") ?
                    music.getTitle() :
                    music.getTitle() + "(" + path + ")";
            simpleMusicInfo.setArtist(music.getArtist());
            // The cover path is filled from the track's file name.
            simpleMusicInfo.setCoverPath(music.getFileName());
            GlobalCacheData.musicItems.add(simpleMusicInfo);
        }
    }

    /**
     * 加载所有的视频文件
     */
    final void scanVideo() {
        FileVideoGroup group = MediaUtil.loadVideoGroup(getApplicationContext());
        // As with music, an empty result leaves the earlier video cache untouched.
        if (group == null || group.getVideos() == null || group.getVideos().size() == 0) return;
        GlobalCacheData.videoItems.clear();
        for (FileVideo video : (List<FileVideo>) group.getVideos()) {
            SimpleVideoInfo simpleVideoInfo = new SimpleVideoInfo(video.getTitle(), video.getPath());
            simpleVideoInfo.subtitlePath = video.getDisplayName();
            String thumbnail = video.getThumbnail();
            // Search text is the bare title when there is no thumbnail or the title is
            // "<unknown>", else title followed by the thumbnail in parentheses.
            simpleVideoInfo.keyWords = video == null || thumbnail == null || video.getTitle().equals("<unknown>") ?
                    video.getTitle() :
                    video.getTitle() + "(" + thumbnail + ")";
            // The thumbnail path field is filled from the video's MIME type.
            simpleVideoInfo.setThumbnailPath(video.getMimeType());
            GlobalCacheData.videoItems.add(simpleVideoInfo);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as on a system restart of a sticky service, starts no scan.
        if (intent != null) {
            // Type 1, the default, runs all three scans; 2 runs apps only, 4 music only, and 5
            // video only.
            final int fileType = intent.getIntExtra("KEY_TYPE_FILE", 1);
            // A new thread starts only if none exists yet or the previous scan has finished.
            if (scanThread == null || GlobalCacheData.scanFinished == true) {
                // Cleared here, before the thread starts, so a request right behind this one is
                // dropped.
                GlobalCacheData.scanFinished = false;
                scanThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (fileType == 1 || fileType == 2) {
                            GlobalCacheData.appsLoaded = false;
                            MseenLog.log(DataScannerService.class, "启动获取 App 列表");
                            scanAppList();
                            // The callback runs on this scan thread, not the main thread, and
                            // before appsLoaded is set back to true.
                            GlobalCacheData.runAppListCallback();
                            MseenLog.log(DataScannerService.class, "结束获取 App 列表");
                            GlobalCacheData.appsLoaded = true;
                        } else {
                            MseenLog.log(DataScannerService.class, "无需获取 App 列表");
                        }

                        if (fileType == 1 || fileType == 4) {
                            GlobalCacheData.musicLoaded = false;
                            MseenLog.log(DataScannerService.class, "启动获取 Music 列表");
                            scanMusic();
                            // Runs even when scanMusic returned early, so listeners are told the
                            // scan ended whether or not data changed.
                            GlobalCacheData.runMusicCallback();
                            MseenLog.log(DataScannerService.class, "结束获取 Music 列表");
                            GlobalCacheData.musicLoaded = true;
                        } else {
                            MseenLog.log(DataScannerService.class, "无需获取 Music 列表");
                        }

                        if (fileType == 1 || fileType == 5) {
                            GlobalCacheData.videoLoaded = false;
                            MseenLog.log(DataScannerService.class, "启动获取 Video 列表");
                            scanVideo();
                            GlobalCacheData.runVideoCallback();
                            MseenLog.log(DataScannerService.class, "结束获取 Video 列表");
                            GlobalCacheData.videoLoaded = true;
                        } else {
                            MseenLog.log(DataScannerService.class, "无需获取 Video 列表");
                        }

                        // Set only after every requested scan has completed, which opens the gate
                        // for the next request.
                        GlobalCacheData.scanFinished = true;
                    }
                });
                scanThread.start();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
