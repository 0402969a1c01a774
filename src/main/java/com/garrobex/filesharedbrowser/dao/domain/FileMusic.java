/*
 * Plain holder for one audio file's title, artist, album, duration, path and file name. Every
 * field starts as null or zero, and each is set one by one through its setter, with no checks or
 * defaults.
 */
package com.garrobex.filesharedbrowser.dao.domain;

/**
 * One MediaStore audio row, filled by MediaUtil.loadMusicGroup.
 */
public class FileMusic {
    private String title;
    private String artist;
    private String album;
    /**
     * Stored as the int it is given; no unit conversion happens here.
     */
    private int duration;
    private String path;
    private String fileName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
