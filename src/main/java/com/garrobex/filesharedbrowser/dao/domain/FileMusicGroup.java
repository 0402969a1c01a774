/*
 * Pairs a name with a raw, untyped List, so callers must cast each element when they read
 * getMusics().
 */
package com.garrobex.filesharedbrowser.dao.domain;

import java.util.List;

/**
 * A titled list of FileMusic.
 */
public class FileMusicGroup {
    private String name;
    private List musics;

    public void setName(String name) {
        this.name = name;
    }

    public List getMusics() {
        return musics;
    }

    public void setMusics(List musics) {
        this.musics = musics;
    }
}
