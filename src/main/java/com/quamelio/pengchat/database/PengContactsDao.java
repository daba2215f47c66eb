/*
 * Maps PengContact objects to rows of the PENG_CONTACTS table and back, for greenDAO's AbstractDao
 * to use when it runs queries, inserts and updates. The Properties ordinals, the CREATE TABLE
 * column order, the bind indexes in bindValues and the cursor offsets in readEntity line up column
 * by column, each bind index being the ordinal plus one. All columns are TEXT or INTEGER, and no
 * Date conversion happens here. The _id key comes from SQLite on insert and is written back into
 * the entity.
 */
package com.quamelio.pengchat.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for the contacts table (entity PengContact).
 */
public class PengContactsDao extends AbstractDao<PengContact, Long> {

    /**
     * The CREATE and DROP statements spell out the same table name literally; keep all three in
     * step.
     */
    public static final String TABLENAME = "PENG_CONTACTS";

    /**
     * One property per column; queries name the columns through these.
     */
    public static class Properties {
        /**
         * Column order differs from the call-log table: Mobile is ordinal 1 here but 7 there, so
         * bind indexes and offsets cannot be copied between the two DAOs.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mobile = new Property(1, String.class, "mobile", false, "MOBILE");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Address = new Property(3, String.class, "address", false, "ADDRESS");
        public final static Property Company = new Property(4, String.class, "company", false, "COMPANY");
        public final static Property FriendName = new Property(5, String.class, "friendName", false, "FRIEND_NAME");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Name = new Property(7, String.class, "name", false, "NAME");
        public final static Property Pinyin = new Property(8, String.class, "pinyin", false, "PINYIN");
        public final static Property SecondMobile = new Property(9, String.class, "secondMobile", false, "SECOND_MOBILE");
        /**
         * JOB, SORT_KEY and FLAG have no counterpart in the call-log table; every other column
         * shares its name with one there.
         */
        public final static Property Job = new Property(10, String.class, "job", false, "JOB");
        public final static Property SortKey = new Property(11, String.class, "sortKey", false, "SORT_KEY");
        public final static Property SortLetter = new Property(12, String.class, "sortLetter", false, "SORT_LETTER");
        public final static Property Flag = new Property(13, Integer.class, "flag", false, "FLAG");
        public final static Property Type = new Property(14, Integer.class, "type", false, "TYPE");
        public final static Property SyncState = new Property(15, Integer.class, "syncState", false, "SYNC_STATE");
        public final static Property Source = new Property(16, Integer.class, "source", false, "SOURCE");
        public final static Property AvatarUrl = new Property(17, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Uid = new Property(18, String.class, "uid", false, "UID");
        public final static Property Version = new Property(19, Integer.class, "version", false, "VERSION");
    }

    /**
     * Created by the session from the DaoConfig that DaoMaster registered for this class.
     */
    public PengContactsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * OpenHelper.onCreate reaches this through DaoMaster.createAllTables with ifNotExists false,
     * since a new database has no tables yet. Passing true would make a second call harmless.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so inserting with no id lets SQLite
        // choose one. No column is NOT NULL or UNIQUE, so duplicate contacts are not prevented
        // here.
        db.execSQL("CREATE TABLE " + constraint + "'PENG_CONTACTS' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'MOBILE' TEXT," +
                "'PHONE' TEXT," +
                "'ADDRESS' TEXT," +
                "'COMPANY' TEXT," +
                "'FRIEND_NAME' TEXT," +
                "'REMARK' TEXT," +
                "'NAME' TEXT," +
                "'PINYIN' TEXT," +
                "'SECOND_MOBILE' TEXT," +
                "'JOB' TEXT," +
                "'SORT_KEY' TEXT," +
                "'SORT_LETTER' TEXT," +
                "'FLAG' INTEGER," +
                "'TYPE' INTEGER," +
                "'SYNC_STATE' INTEGER," +
                "'SOURCE' INTEGER," +
                "'AVATAR_URL' TEXT," +
                "'UID' TEXT," +
                "'VERSION' INTEGER" + ");");
    }

    /**
     * DevOpenHelper.onUpgrade calls this through DaoMaster.dropAllTables with ifExists true, so a
     * missing table raises no error; all stored contacts are lost.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PENG_CONTACTS'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PengContact entity) {
        // Clearing first matters when the statement is reused: any null field below stays unbound
        // and is written as NULL, not as the last entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving the id unbound on insert lets SQLite assign the next rowid; updateKeyAfterInsert
        // copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(2, mobile);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(4, address);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(5, company);
        }

        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(6, friendName);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(8, name);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(9, pinyin);
        }

        String secondMobile = entity.getSecondMobile();
        if (secondMobile != null) {
            stmt.bindString(10, secondMobile);
        }

        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(11, job);
        }

        String sortKey = entity.getSortKey();
        if (sortKey != null) {
            stmt.bindString(12, sortKey);
        }

        String sortLetter = entity.getSortLetter();
        if (sortLetter != null) {
            stmt.bindString(13, sortLetter);
        }

        Integer flag = entity.getFlag();
        if (flag != null) {
            // FLAG and the other Integer fields are widened to long for binding and read back with
            // getInt.
            stmt.bindLong(14, flag);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(15, type);
        }

        Integer syncState = entity.getSyncState();
        if (syncState != null) {
            stmt.bindLong(16, syncState);
        }

        Integer source = entity.getSource();
        if (source != null) {
            stmt.bindLong(17, source);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(18, avatarUrl);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(19, uid);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            // VERSION is ordinal 19, the last column. A new field needs a Property, a CREATE TABLE
            // column, a bind at ordinal plus one, a readEntity line and a SCHEMA_VERSION bump.
            stmt.bindLong(20, version);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which start at offset in the
        // cursor; a NULL _id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PengContact readEntity(Cursor cursor, int offset) {
        // Delegates to the three-argument readEntity so new and reused entities share one mapping.
        PengContact entity = new PengContact();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PengContact entity, int offset) {
        // isNull guards each read because getInt and getLong return primitives; without it a NULL
        // FLAG would come back as a number instead of null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMobile(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAddress(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompany(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFriendName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPinyin(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSecondMobile(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Offset 10 is JOB here, matching ordinal 10 and bind index 11 in bindValues.
        entity.setJob(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSortKey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSortLetter(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setFlag(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setType(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setSyncState(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setSource(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setAvatarUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUid(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVersion(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
    }

    @Override
    protected Long updateKeyAfterInsert(PengContact entity, long rowId) {
        // The base class passes the rowid of a fresh insert. Setting it on the entity means getKey
        // returns it, so later updates and deletes reach this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PengContact entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
