/*
 * Builds one DAO per entity for a single database connection and registers each with the greenDAO
 * session, so entities can be looked up by class. Each DAO gets its own copy of the shared config,
 * so the identity caches belong to this session alone.
 */
package com.belrorix.repository.db.dao;

import android.database.sqlite.SQLiteDatabase;

import com.belrorix.repository.db.DbFile;
import com.belrorix.repository.db.DbRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dbRecordDaoConfig;
    private final DaoConfig dbFileDaoConfig;

    private final DbRecordDao dbRecordDao;
    private final DbFileDao dbFileDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config map is shared, and cloning before initIdentityScope keeps this session's
        // cache off the shared config.
        dbRecordDaoConfig = daoConfigMap.get(DbRecordDao.class).clone();
        dbRecordDaoConfig.initIdentityScope(type);

        dbFileDaoConfig = daoConfigMap.get(DbFileDao.class).clone();
        dbFileDaoConfig.initIdentityScope(type);

        dbRecordDao = new DbRecordDao(dbRecordDaoConfig, this);
        dbFileDao = new DbFileDao(dbFileDaoConfig, this);

        registerDao(DbRecord.class, dbRecordDao);
        registerDao(DbFile.class, dbFileDao);
    }
    
    /**
     * Empties both identity caches, so later loads build new entity objects instead of returning
     * cached ones.
     */
    public void clear() {
        dbRecordDaoConfig.getIdentityScope().clear();
        dbFileDaoConfig.getIdentityScope().clear();
    }

    public DbRecordDao getDbRecordDao() {
        return dbRecordDao;
    }

    public DbFileDao getDbFileDao() {
        return dbFileDao;
    }

}
