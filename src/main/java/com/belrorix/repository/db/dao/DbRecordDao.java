/*
 * Maps DbRecord objects to rows of the DB_RECORD table for greenDAO. It creates and drops the
 * table, binds an entity's fields to an insert or update statement, and rebuilds entities from a
 * cursor. Column order is fixed as id, server, client, misc, date, and property ordinals, bind
 * indexes and cursor offsets all follow it. Entities attached to the cache receive this DAO's
 * session.
 */
package com.belrorix.repository.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belrorix.repository.db.DbRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

public class DbRecordDao extends AbstractDao<DbRecord, Long> {

    public static final String TABLENAME = "DB_RECORD";

    /**
     * Each ordinal equals the column's position in createTable and its cursor offset in
     * readEntity, so adding a column means shifting all three.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Server = new Property(1, String.class, "server", false, "SERVER");
        public final static Property Client = new Property(2, String.class, "client", false, "CLIENT");
        public final static Property Misc = new Property(3, String.class, "misc", false, "MISC");
        public final static Property Date = new Property(4, java.util.Date.class, "date", false, "DATE");
    }

    private DaoSession daoSession;


    public DbRecordDao(DaoConfig config) {
        super(config);
    }

    public DbRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so it can run
        // against an existing database without error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER\" TEXT NOT NULL ," + // 1: server
                "\"CLIENT\" TEXT NOT NULL ," + // 2: client
                "\"MISC\" TEXT," + // 3: misc
                "\"DATE\" INTEGER);"); // 4: date
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbRecord entity) {
        // Nullable columns are skipped below when empty, and clearing first makes them bind as
        // NULL instead of keeping a value from the previous entity that used this statement.
        stmt.clearBindings();
 
        // Bind indexes are one-based, one more than the property ordinal, so id goes to index 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Server and client are bound with no null check, which matches their NOT NULL columns.
        stmt.bindString(2, entity.getServer());
        stmt.bindString(3, entity.getClient());
 
        String misc = entity.getMisc();
        if (misc != null) {
            stmt.bindString(4, misc);
        }
 
        java.util.Date date = entity.getDate();
        if (date != null) {
            // Dates are stored as epoch milliseconds, and readEntity turns them back into a Date.
            stmt.bindLong(5, date.getTime());
        }
    }

    @Override
    protected void attachEntity(DbRecord entity) {
        super.attachEntity(entity);
        // The entity keeps the session so it can reach the other DAOs of the same database later.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset is the cursor column where this entity's columns begin, and a null id yields a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DbRecord readEntity(Cursor cursor, int offset) {
        DbRecord entity = new DbRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // server
            cursor.getString(offset + 2), // client
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // misc
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)) // date
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DbRecord entity, int offset) {
        // Fills an existing entity in place instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServer(cursor.getString(offset + 1));
        entity.setClient(cursor.getString(offset + 2));
        entity.setMisc(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
     }
    
    @Override
    protected Long updateKeyAfterInsert(DbRecord entity, long rowId) {
        // The SQLite row id becomes the entity id, so a record inserted with a null id, as in
        // insertRecord, holds its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DbRecord entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets update calls rewrite existing rows.
        return true;
    }
    
}
