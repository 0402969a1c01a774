/*
 * Plain holder for one video file's title, path, display name, duration, thumbnail, size and MIME
 * type. Fields start as null or zero and are filled through setters with no checks.
 */
package com.garrobex.filesharedbrowser.dao.domain;

/**
 * One MediaStore video row, filled by MediaUtil.loadVideoGroup.
 */
public class FileVideo {
    private String title;
    private String path;
    private String displayName;
    private int duration;
    private String thumbnail;
    /**
     * Kept as a long, unlike duration, which is an int; it is only written here.
     */
    private long size;
    private String mimeType;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
