/*
 * Holds the scan results and status flags shared between DataScannerService and the screens, as
 * static fields. The service replaces or refills the caches, flips the loaded flags, and calls the
 * registered callbacks from its scan thread. Only scanFinished is volatile.
 */
package com.garrobex.filesharedbrowser;

import com.garrobex.filesharedbrowser.domain.MutiGridGroupItems;

import java.util.ArrayList;
import java.util.List;

public class GlobalCacheData {
    // 加载完毕
    public volatile static boolean scanFinished = false;

    /**
     * 应用列表<br/>
     * 应用获取完毕
     */
    public static boolean appsLoaded = false;
    /**
     * 音乐获取完毕
     */
    public static boolean musicLoaded = false;
    /**
     * 视频获取完毕
     */
    public static boolean videoLoaded = false;

    /**
     * 应用列表缓存
     */
    public static MutiGridGroupItems appGroups = new MutiGridGroupItems();
    /**
     * 未安装应用列表缓存
     */
    public static MutiGridGroupItems notInstalledAppGroups = new MutiGridGroupItems();
    /**
     * 音乐列表缓存
     */
    public static List musicItems = new ArrayList();
    /**
     * 视频列表缓存
     */
    public static List videoItems = new ArrayList();

    /**
     * Each kind has a single callback slot; setting a new one replaces the old, and null disables
     * it.
     */
    private static Runnable appListCallback = null;
    private static Runnable musicCallback = null;
    private static Runnable videoCallback = null;

    public static void setAppListCallback(Runnable appListCallback) {
        GlobalCacheData.appListCallback = appListCallback;
    }

    /**
     * Runs on the caller's thread, which is the scan thread when called from DataScannerService.
     */
    public static void runAppListCallback(){
        if (appListCallback != null){
            appListCallback.run();
        }
    }

    public static void setMusicCallback(Runnable musicCallback) {
        GlobalCacheData.musicCallback = musicCallback;
    }

    public static void runMusicCallback(){
        if (musicCallback != null){
            musicCallback.run();
        }
    }

    public static void setVideoCallback(Runnable videoCallback) {
        GlobalCacheData.videoCallback = videoCallback;
    }

    public static void runVideoCallback(){
        if (videoCallback != null) {
            videoCallback.run();
        }
    }

    /**
     * Called from the activity's onDestroy, so no callback outlives the screen that set it.
     */
    public static void clearCallbacks(){
        appListCallback = null;
        musicCallback = null;
        videoCallback = null;
    }

}
