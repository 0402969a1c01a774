/*
 * greenDAO entity for one row of DB_RECORD, holding a transfer's server, client, misc text and
 * date, plus a lazily loaded list of its DbFile rows. getFiles queries the session attached
 * through __setDaoSession, so a record must have a session before its files are first read.
 */
package com.belrorix.repository.db;

import com.belrorix.repository.db.dao.DaoSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One transfer, a row of DB_RECORD; its files are the DB_FILE rows whose RECORD_ID is its id.
 */
public class DbRecord {

    private Long id;
    private String server;
    private String client;
    private String misc;
    private Date date;

    /**
     * Set only through __setDaoSession; getFiles needs it to be non-null on its first call.
     */
    private DaoSession daoSession;

    /**
     * Null until getFiles first runs; after that it is the cached list, and changing the id does
     * not reload it.
     */
    private List<DbFile> files;

    public DbRecord(Long id, String server, String client, String misc, Date date) {
        this.id = id;
        this.server = server;
        this.client = client;
        this.misc = misc;
        this.date = date;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getMisc() {
        return misc;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Loaded on the first call and kept, so files added to the list later are not read again. The
     * copy is needed because greenDAO returns an immutable list when no row matches.
     */
    public List<DbFile> getFiles() {
        if (files == null) {
            files = new ArrayList<>(daoSession.getDbFileDao()._queryDbRecord_Files(id));
        }
        return files;
    }

}
