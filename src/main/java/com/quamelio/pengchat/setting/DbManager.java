/*
 * Lazily opens one writable database, wraps it in a DaoMaster and hands out a single session
 * created from it through a double-checked singleton.
 */
package com.quamelio.pengchat.setting;

import android.content.Context;

import com.quamelio.pengchat.database.DaoMaster;
import com.quamelio.pengchat.database.DaoSession;
import com.quamelio.pengchat.database.DevOpenHelper;
import com.quamelio.pengchat.database.OpenHelper;

public class DbManager {
    private static DbManager instance;
    private DaoSession dao;
    private DaoMaster database;
    private DbManager(Context context) {
        if (dao == null){
            if (database == null) {
                // The database file is named after the app package; getWritableDatabase opens or
                // creates it on the calling thread.
                OpenHelper devOpenHelper = new DevOpenHelper(context, context.getPackageName(), null);
                database = new DaoMaster(devOpenHelper.getWritableDatabase());
            }
            dao = database.newSession();
        }
    }

    public static DbManager getInstance(Context context) {
        if (null == instance) {
            synchronized (DbManager.class) {
                if (null == instance) {
                    // Only the first caller's context is used; context arguments on later calls
                    // are ignored.
                    instance = new DbManager(context);
                }
            }
        }
        return instance;
    }

    public DaoSession getDao() {
        return dao;
    }
}
