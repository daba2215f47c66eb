/*
 * greenDAO session that builds and hands out two DAOs over one database. For each DAO, the
 * constructor copies its config from the map and gives it an identity scope of the requested type.
 * It then creates the DAO against this session and registers it under an entity class. clear
 * empties both identity scopes.
 */
package com.quamelio.pengchat.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig pengContactsDaoConfig;
    private final DaoConfig pengCallLogsDaoConfig;

    private final PengContactsDao pengContactsDao;
    private final PengCallLogsDao pengCallLogsDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the identity scope set on the next line belongs to this session rather than to
        // the map's entry.
        pengContactsDaoConfig = daoConfigMap.get(PengContactsDao.class).clone();
        pengContactsDaoConfig.initIdentityScope(type);

        pengCallLogsDaoConfig = daoConfigMap.get(PengCallLogsDao.class).clone();
        pengCallLogsDaoConfig.initIdentityScope(type);

        pengContactsDao = new PengContactsDao(pengContactsDaoConfig, this);
        pengCallLogsDao = new PengCallLogsDao(pengCallLogsDaoConfig, this);

        registerDao(PengContact.class, pengContactsDao);
        registerDao(ContactRecord.class, pengCallLogsDao);
    }
    
    /**
     * Drops the cached entities of both DAOs, so later loads go back to the database.
     */
    public void clear() {
        pengContactsDaoConfig.getIdentityScope().clear();
        pengCallLogsDaoConfig.getIdentityScope().clear();
    }

    public PengContactsDao getContactsDao() {
        return pengContactsDao;
    }

    public PengCallLogsDao getCallLogsDao() {
        return pengCallLogsDao;
    }

}
