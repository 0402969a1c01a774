/*
 * Maps DbFile to the DB_FILE table. Properties lists the columns by ordinal, and that ordinal is
 * used everywhere: as the column order in createTable, as the statement index minus one in
 * bindValues, and as the cursor offset in both readEntity forms. Changing one place means changing
 * them all. An insert binds a null id so that SQLite assigns the row id, and updateKeyAfterInsert
 * copies it back into the entity; _queryDbRecord_Files serves DbRecord.getFiles.
 */
package com.belrorix.repository.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belrorix.repository.db.DbFile;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

/**
 * Maps DbFile to the DB_FILE table, with the Long row id as its key; RECORD_ID holds the id of
 * the DbRecord the file belongs to.
 */
public class DbFileDao extends AbstractDao<DbFile, Long> {

    public static final String TABLENAME = "DB_FILE";

    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property Size = new Property(3, long.class, "size", false, "SIZE");
        public final static Property Misc = new Property(4, String.class, "misc", false, "MISC");
        public final static Property RecordId = new Property(5, Long.class, "recordId", false, "RECORD_ID");
    }

    public DbFileDao(DaoConfig config) {
        super(config);
    }

    public DbFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, so an insert without an id gets the
        // next free number; no foreign key ties RECORD_ID to DB_RECORD.
        db.execSQL("CREATE TABLE " + constraint + "\"DB_FILE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT NOT NULL ," + // 1: name
                "\"PATH\" TEXT NOT NULL ," + // 2: path
                "\"SIZE\" INTEGER NOT NULL ," + // 3: size
                "\"MISC\" TEXT," + // 4: misc
                "\"RECORD_ID\" INTEGER);"); // 5: recordId
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DbFile entity) {
        // Clearing first matters because a null id, misc or recordId is simply left unbound;
        // without clearing, a reused statement would keep the previous entity's values instead of
        // writing NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Name and path must not be null, since their columns are NOT NULL.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getPath());
        stmt.bindLong(4, entity.getSize());

        String misc = entity.getMisc();
        if (misc != null) {
            stmt.bindString(5, misc);
        }

        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(6, recordId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity start anywhere in a wider cursor row, as in joined queries;
        // column 0 is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DbFile readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull first, because a NULL would otherwise read as 0
        // rather than null.
        DbFile entity = new DbFile( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3), // size
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // misc
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // recordId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DbFile entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setPath(cursor.getString(offset + 2));
        entity.setSize(cursor.getLong(offset + 3));
        entity.setMisc(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecordId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(DbFile entity, long rowId) {
        // Writes the SQLite row id back so the entity can be updated or found by key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DbFile entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * The files of one record; the query builder binds recordId as a parameter.
     */
    public List<DbFile> _queryDbRecord_Files(Long recordId) {
        // Matches on RECORD_ID only, so every file row of that record comes back in one list.
        return queryBuilder().where(Properties.RecordId.eq(recordId)).list();
    }

}
