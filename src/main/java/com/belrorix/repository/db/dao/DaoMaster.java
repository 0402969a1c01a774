/*
 * Sets up the record database for greenDAO. The static helpers create or drop both tables, and
 * DevOpenHelper applies them when SQLite opens or upgrades the file. A DaoMaster built on the open
 * database registers both DAO classes, so each new session gets their configs.
 */
package com.belrorix.repository.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point to the record database: holds the DAO configs of DB_RECORD and DB_FILE and opens
 * sessions on them.
 */
public class DaoMaster extends AbstractDaoMaster {

    /**
     * Passed to both the open helper and AbstractDaoMaster; raising it makes the next open run
     * onUpgrade, which deletes every stored record.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        DbRecordDao.createTable(db, ifNotExists);
        DbFileDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        DbRecordDao.dropTable(db, ifExists);
        DbFileDao.dropTable(db, ifExists);
    }

    /**
     * Creates the tables on first open; a schema upgrade drops them and starts empty.
     */
    public static class DevOpenHelper extends SQLiteOpenHelper {

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(DbRecordDao.class);
        registerDaoClass(DbFileDao.class);
    }

    public DaoSession newSession() {
        // The Session identity scope caches entities per session, so reading the same row twice in
        // one session gives the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
