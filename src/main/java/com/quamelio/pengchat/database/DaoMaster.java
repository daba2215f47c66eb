/*
 * Holds the schema of both tables and opens DAO sessions over one SQLiteDatabase. The static
 * helpers create or drop the contacts and call-log tables together. The constructor registers both
 * DAO classes, and each new session gets the same database and DAO configurations.
 */
package com.quamelio.pengchat.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Entry point to the database: knows the schema (contacts and call log) and opens sessions on it.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * OpenHelper hands this to SQLiteOpenHelper, so raising it makes DevOpenHelper drop and
     * recreate every table.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PengContactsDao.createTable(db, ifNotExists);
        PengCallLogsDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        PengContactsDao.dropTable(db, ifExists);
        PengCallLogsDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PengContactsDao.class);
        registerDaoClass(PengCallLogsDao.class);
    }

    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
