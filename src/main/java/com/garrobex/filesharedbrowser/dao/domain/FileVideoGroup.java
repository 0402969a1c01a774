/*
 * Pairs a name with a raw, untyped List, so callers must cast each element when they read
 * getVideos().
 */
package com.garrobex.filesharedbrowser.dao.domain;

import java.util.List;

/**
 * A titled list of FileVideo.
 */
public class FileVideoGroup {
    private String name;
    private List videos;

    public void setName(String name) {
        this.name = name;
    }

    public List getVideos() {
        return videos;
    }

    public void setVideos(List videos) {
        this.videos = videos;
    }
}
