package com.quamelio.pengchat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * On a schema upgrade it drops every table and creates them anew, so stored rows are lost.
 */
public class DevOpenHelper extends OpenHelper {

    public DevOpenHelper(Context context, String name, CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS keeps the drop from failing when a table is absent; onCreate then builds both
        // tables, empty.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
