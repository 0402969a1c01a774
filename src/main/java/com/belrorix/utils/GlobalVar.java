/*
 * Holds process-wide static settings and names, plus a map keyed by the Keys enum that passes
 * objects, such as the file record list, between components.
 */
package com.belrorix.utils;

import com.belrorix.messager.R;

import java.util.EnumMap;

public class GlobalVar {
    public static String apkPath = "";
    public static String appName = "";
    public static String deviceName = "";
    public static String clientName = "";

    /**
     * Nine entries, with icons 1 to 4 repeated, so index 5 gives the same icon as index 1.
     */
    private final static int[] userIcons = {
            R.drawable.common_user_icon_0, R.drawable.common_user_icon_1,
            R.drawable.common_user_icon_2, R.drawable.common_user_icon_3,
            R.drawable.common_user_icon_4, R.drawable.common_user_icon_1,
            R.drawable.common_user_icon_2, R.drawable.common_user_icon_3,
            R.drawable.common_user_icon_4};

    public static int getUserIcon(int index) {
        // index must be non-negative; for example, 11 maps to entry 2.
        return userIcons[index % userIcons.length];
    }

    public static boolean autoStart = true;
    public static boolean keepScreenOn = true;
    public static String apSsid = "";

    public static long apCloseTime = 0;

    private static EnumMap globals;

    static {
        globals = new EnumMap(GlobalVar.Keys.class);
    }

    public static Object setGlobal(GlobalVar.Keys key, Object value) {
        // Returns the value previously stored under the key, or null.
        return globals.put(key, value);
    }

    public static Object getGlobal(GlobalVar.Keys key) {
        return globals.get(key);
    }

    public enum Keys {
        FileRecords
    }
}
