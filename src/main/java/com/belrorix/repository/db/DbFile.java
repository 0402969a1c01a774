/*
 * Plain greenDAO entity for one row of DB_FILE. It holds a nullable Long id, the name, path and
 * size that the table requires, optional misc text, and the owning record's id; DbFileDao reads
 * and writes every field through these accessors.
 */
package com.belrorix.repository.db;

/**
 * One transferred file, a row of DB_FILE that belongs to the record with id recordId.
 */
public class DbFile {

    /**
     * Null before the first insert; DbFileDao.updateKeyAfterInsert then sets it to the new row id.
     */
    private Long id;
    private String name;
    private String path;
    private long size;
    private String misc;
    private Long recordId;

    public DbFile(Long id, String name, String path, long size, String misc, Long recordId) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.size = size;
        this.misc = misc;
        this.recordId = recordId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

}
