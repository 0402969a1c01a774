/*
 * Builds App entries in two ways: from APK archives found in a folder, read through the package
 * manager without installing them, and from installed packages that have a launch activity.
 * Installed packages are filtered and tagged as system or third-party by testing the FLAG_SYSTEM
 * bit of their ApplicationInfo.
 */
package com.garrobex.filesharedbrowser.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.torvoTia.domain.FileRecord;
import com.garrobex.filesharedbrowser.dao.domain.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ComponentInfoUtil {

    /**
     * The system flag bit alone decides the type; every package without it counts as third-party.
     */
    private static App.AppType getAppType(ApplicationInfo applicationInfo) {
        if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) != 0) {
            return App.AppType.SYSTEM;
        }
        return App.AppType.THIRDPARTY;
    }

    /**
     * ALL accepts every package, while SYSTEM and THIRDPARTY test the same flag bit in opposite
     * ways. A type not handled in the switch falls through and returns false.
     */
    public static boolean matchesType(ApplicationInfo applicationInfo, App.AppType type) {
        switch (type) {
            case ALL:
                return true;
            case SYSTEM:
                if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) != 0) {
                    return true;
                }
                return false;
            case THIRDPARTY:
                if ((applicationInfo.flags & applicationInfo.FLAG_SYSTEM) == 0) {
                    return true;
                }
                return false;
        }
        return false;
    }

    /**
     * Returns null when context is null or dir is not an existing directory. Otherwise it returns
     * a possibly empty list with one App for each ".apk" file the package manager can parse, empty
     * when the directory cannot be read.
     */
    public static ArrayList scanApkFiles(Context context, File dir) {
        ArrayList apps = null;
        if (dir != null && dir.exists() && dir.isDirectory() && context != null) {
            PackageManager packageManager = context.getPackageManager();
            String[] filelist = dir.list();
            apps = new ArrayList();
            // list() returns null for a folder that cannot be read, which then gives no apps.
            if (filelist == null) return apps;
            int position = 0;
            for (String filename : filelist) {
                // Only names that SuffixUtil maps to APP, that is, ending in lower-case ".apk",
                // are parsed.
                if (SuffixUtil.getFileType(filename) == FileRecord.FILE_TYPE.APP) {
                    String apkFilePath = new File(dir, filename).getPath();
                    PackageInfo pInfo = packageManager.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
                    if (pInfo != null) {
                        // Pointing both source paths at the archive lets loadLabel and loadIcon
                        // read resources from a package that is not installed.
                        pInfo.applicationInfo.sourceDir = apkFilePath;
                        pInfo.applicationInfo.publicSourceDir = apkFilePath;
                        ApplicationInfo appInfo = pInfo.applicationInfo;
                        CharSequence app_name = appInfo.loadLabel(packageManager);
                        String name = null;
                        if (app_name != null) {
                            name = app_name.toString();
                        } else {
                            name = pInfo.packageName;
                        }
                        // Concatenating with an empty string turns a null versionName into the
                        // text "null" instead of a null value.
                        String versionName = "" + pInfo.versionName;

                        Drawable icon = pInfo.applicationInfo.loadIcon(packageManager);
                        App item = new App(name, versionName, appInfo.packageName, false, filename);
                        // The label field carries the archive's full path.
                        item.setLabel(apkFilePath);
                        if (icon != null) {
                            item.setIcon(icon);
                        }
                        apps.add(item);
                        position++;
                        int progress = position / filelist.length * 100;
                    }
                }
            }
        }

        return apps;
    }

    /**
     * Sorts all installed applications by display label and keeps those that match appType and
     * have a launch intent. If the package manager returns null or fewer than two applications, an
     * empty list is returned.
     */
    public static ArrayList getInstalledApps(Context context, App.AppType appType) {
        ArrayList<App> apps = new ArrayList<App>();
        PackageManager packageManager = context.getPackageManager();
        List installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        if ((installedApps == null) || (installedApps.size() < 2)) {
            return apps;
        }
        Comparator comparator = new ApplicationInfo.DisplayNameComparator(packageManager);
        Collections.sort(installedApps, comparator);
        Iterator iterator = installedApps.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            ApplicationInfo applicationInfo = (ApplicationInfo) iterator.next();
            if (!matchesType(applicationInfo, appType)) {
                continue;
            }
            Intent launchIntent = packageManager.getLaunchIntentForPackage(applicationInfo.packageName);
            if (launchIntent != null) {
                String intentString = launchIntent.toString();
                // The component is cut out of the intent's text form. For "Intent { ...
                // cmp=com.example/.Main }" the text after "cmp=" is "com.example/.Main }", and
                // dropping the last two characters gives "com.example/.Main". The next step turns
                // that into "com.example/com.example.Main".
                String component = intentString.substring(intentString.indexOf("cmp=") + "cmp=".length());
                String componentName = component.substring(0, component.length() - 2);
                String[] split = componentName.split("/");
                // expand a relative class name such as ".Main" to the full class name
                if (split[1].startsWith(".")) {
                    componentName = split[0] + "/" + split[0] + split[1];
                }
                String appName = applicationInfo.loadLabel(packageManager).toString();
                App app = new App(appName, componentName, applicationInfo.packageName, false);
                ApplicationInfo loadedInfo = app.loadApplicationInfo(context);
                // The label holds the sourceDir that the App loads for its own package.
                app.setLabel(loadedInfo.sourceDir);
                app.setType(getAppType(applicationInfo));
                apps.add(app);
                int j = i + 1;
                int k = j / installedApps.size() * 100;
                i = j;
            }
        }

        return apps;
    }
}
