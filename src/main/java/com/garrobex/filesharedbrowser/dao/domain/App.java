/*
 * Describes one app, installed or as an APK file, by display name, component, package and check
 * state, plus a label, icon and type that are set later. getIcon and loadApplicationInfo both look
 * up packageName through PackageManager. They return null when no package by that name is
 * installed.
 */
package com.garrobex.filesharedbrowser.dao.domain;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * An installed app or an APK file on disk, as ComponentInfoUtil finds it.
 */
public class App {

    /**
     * Filter choices; ALL takes in both the SYSTEM and THIRDPARTY kinds.
     */
    public enum AppType {
        ALL, SYSTEM, THIRDPARTY
    }

    private String displayName;
    private String component;
    private String packageName;
    /**
     * Selection state as passed to the constructor; nothing in this class changes it later.
     */
    private boolean checked;
    private String fileName;
    private String label;
    /**
     * Stays null unless setIcon is called, and getIcon then falls back to the package lookup.
     */
    private Drawable icon;
    private AppType type;

    public App(String displayName, String component, String packageName, boolean checked) {
        this.displayName = displayName;
        this.component = component;
        this.packageName = packageName;
        this.checked = checked;
    }

    public App(String displayName, String version, String packageName, boolean checked, String fileName) {
        this(displayName, version, packageName, checked);
        this.fileName = fileName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The icon that was set, else the installed package's icon, else null.
     */
    public Drawable getIcon(Context context) {
        // The icon looked up here is returned but not stored, so every call without a set icon
        // queries PackageManager again.
        if (icon == null) {
            try {
                return context.getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public AppType getType() {
        return type;
    }

    public void setType(AppType type) {
        this.type = type;
    }

    /**
     * The installed package's ApplicationInfo, or null when the package is not installed.
     */
    public ApplicationInfo loadApplicationInfo(Context context) {
        try {
            // Flags 0 asks for the basic ApplicationInfo with no extra metadata.
            return context.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
