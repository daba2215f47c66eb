/*
 * Maps ContactRecord objects to rows of the PENG_CALL_LOGS table and back for greenDAO's
 * AbstractDao, which runs the statements and calls these methods. Four lists must stay in the same
 * column order: the Properties ordinals, the CREATE TABLE columns, the 1-based parameter indexes
 * in bindValues and the cursor offsets in readEntity, where the index is always the ordinal plus
 * one. The two Date fields travel as epoch milliseconds in INTEGER columns, and every Integer
 * field is bound as a long and read back with getInt. The _id key is filled in by SQLite on insert
 * and copied into the entity afterwards.
 */
package com.quamelio.pengchat.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for the call-log table (entity ContactRecord). Dates are stored as milliseconds.
 */
public class PengCallLogsDao extends AbstractDao<ContactRecord, Long> {

    /**
     * The CREATE and DROP statements below spell the table name out again, so a rename must change
     * all three places.
     */
    public static final String TABLENAME = "PENG_CALL_LOGS";

    /**
     * One property per column; queries name the columns through these.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, field name, primary-key flag and column name. Only
         * Id is the key, and its column is _id while the field is id. For example, Duration has
         * ordinal 18, so bindValues binds it at index 19 and readEntity reads it at offset + 18.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CallId = new Property(1, String.class, "callId", false, "CALL_ID");
        /**
         * The column holds milliseconds from Date.getTime, so ordering by this property sorts
         * calls by time.
         */
        public final static Property Time = new Property(2, Date.class, "time", false, "TIME");
        public final static Property StartTime = new Property(3, Date.class, "startTime", false, "START_TIME");
        public final static Property FriendName = new Property(4, String.class, "friendName", false, "FRIEND_NAME");
        /**
         * Column names follow the field names, not the stored content; ContactRecord's field
         * comments say what each column holds.
         */
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Remark = new Property(6, String.class, "remark", false, "REMARK");
        public final static Property Mobile = new Property(7, String.class, "mobile", false, "MOBILE");
        public final static Property SecondMobile = new Property(8, String.class, "secondMobile", false, "SECOND_MOBILE");
        public final static Property Number = new Property(9, String.class, "number", false, "NUMBER");
        public final static Property Phone = new Property(10, String.class, "phone", false, "PHONE");
        public final static Property Address = new Property(11, String.class, "address", false, "ADDRESS");
        public final static Property Company = new Property(12, String.class, "company", false, "COMPANY");
        public final static Property Pinyin = new Property(13, String.class, "pinyin", false, "PINYIN");
        public final static Property SortLetter = new Property(14, String.class, "sortLetter", false, "SORT_LETTER");
        public final static Property AvatarUrl = new Property(15, String.class, "avatarUrl", false, "AVATAR_URL");
        public final static Property Uid = new Property(16, String.class, "uid", false, "UID");
        public final static Property CallType = new Property(17, Integer.class, "callType", false, "CALL_TYPE");
        public final static Property Duration = new Property(18, String.class, "duration", false, "DURATION");
        public final static Property State = new Property(19, Integer.class, "state", false, "STATE");
        public final static Property StatusText = new Property(20, String.class, "statusText", false, "STATUS_TEXT");
        public final static Property ContactId = new Property(21, Integer.class, "contactId", false, "CONTACT_ID");
        public final static Property OwnerId = new Property(22, Integer.class, "ownerId", false, "OWNER_ID");
        public final static Property Type = new Property(23, Integer.class, "type", false, "TYPE");
        public final static Property SyncState = new Property(24, Integer.class, "syncState", false, "SYNC_STATE");
        public final static Property Version = new Property(25, Integer.class, "version", false, "VERSION");
        public final static Property Source = new Property(26, Integer.class, "source", false, "SOURCE");
    }

    /**
     * Created by the session from the DaoConfig that DaoMaster registered for this class.
     */
    public PengCallLogsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Called through DaoMaster.createAllTables. OpenHelper.onCreate passes ifNotExists false, so
     * the plain CREATE TABLE runs and would fail if the table already existed. With true, the text
     * becomes CREATE TABLE IF NOT EXISTS 'PENG_CALL_LOGS' (...).
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id INTEGER PRIMARY KEY makes the column SQLite's rowid, so a row inserted with a null
        // id gets the next rowid, which updateKeyAfterInsert then stores. TIME and START_TIME are
        // INTEGER because bindValues stores Date milliseconds. No column is NOT NULL, so any field
        // may be absent.
        db.execSQL("CREATE TABLE " + constraint + "'PENG_CALL_LOGS' (" +
                "'_id' INTEGER PRIMARY KEY ," +
                "'CALL_ID' TEXT," +
                "'TIME' INTEGER," +
                "'START_TIME' INTEGER," +
                "'FRIEND_NAME' TEXT," +
                "'NAME' TEXT," +
                "'REMARK' TEXT," +
                "'MOBILE' TEXT," +
                "'SECOND_MOBILE' TEXT," +
                "'NUMBER' TEXT," +
                "'PHONE' TEXT," +
                "'ADDRESS' TEXT," +
                "'COMPANY' TEXT," +
                "'PINYIN' TEXT," +
                "'SORT_LETTER' TEXT," +
                "'AVATAR_URL' TEXT," +
                "'UID' TEXT," +
                "'CALL_TYPE' INTEGER," +
                "'DURATION' TEXT," +
                "'STATE' INTEGER," +
                "'STATUS_TEXT' TEXT," +
                "'CONTACT_ID' INTEGER," +
                "'OWNER_ID' INTEGER," +
                "'TYPE' INTEGER," +
                "'SYNC_STATE' INTEGER," +
                "'VERSION' INTEGER," +
                "'SOURCE' INTEGER" + ");");
    }

    /**
     * DevOpenHelper.onUpgrade reaches this through DaoMaster.dropAllTables with true, so a missing
     * table raises no error; every stored call-log row is lost.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PENG_CALL_LOGS'");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ContactRecord entity) {
        // The statement can serve many rows, so old bindings are cleared first. A field left
        // unbound below is then written as NULL instead of keeping the previous row's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound (NULL), which lets SQLite assign the rowid on
        // insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String callId = entity.getCallId();
        if (callId != null) {
            stmt.bindString(2, callId);
        }

        Date time = entity.getTime();
        if (time != null) {
            // A Date is stored as epoch milliseconds: a time of new Date(1500) binds 1500, and
            // readEntity rebuilds it with new Date(1500).
            stmt.bindLong(3, time.getTime());
        }

        Date startTime = entity.getStartTime();
        if (startTime != null) {
            stmt.bindLong(4, startTime.getTime());
        }

        String friendName = entity.getFriendName();
        if (friendName != null) {
            stmt.bindString(5, friendName);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }

        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(7, remark);
        }

        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(8, mobile);
        }

        String secondMobile = entity.getSecondMobile();
        if (secondMobile != null) {
            stmt.bindString(9, secondMobile);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(10, number);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(11, phone);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(12, address);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(13, company);
        }

        String pinyin = entity.getPinyin();
        if (pinyin != null) {
            stmt.bindString(14, pinyin);
        }

        String sortLetter = entity.getSortLetter();
        if (sortLetter != null) {
            stmt.bindString(15, sortLetter);
        }

        String avatarUrl = entity.getAvatarUrl();
        if (avatarUrl != null) {
            stmt.bindString(16, avatarUrl);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(17, uid);
        }

        Integer callType = entity.getCallType();
        if (callType != null) {
            // Integer values widen to long for bindLong. readEntity reads them back with getInt,
            // which fits because only int values are ever bound here.
            stmt.bindLong(18, callType);
        }

        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(19, duration);
        }

        Integer state = entity.getState();
        if (state != null) {
            stmt.bindLong(20, state);
        }

        String statusText = entity.getStatusText();
        if (statusText != null) {
            stmt.bindString(21, statusText);
        }

        Integer contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindLong(22, contactId);
        }

        Integer ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(23, ownerId);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(24, type);
        }

        Integer syncState = entity.getSyncState();
        if (syncState != null) {
            stmt.bindLong(25, syncState);
        }

        Integer version = entity.getVersion();
        if (version != null) {
            stmt.bindLong(26, version);
        }

        Integer source = entity.getSource();
        if (source != null) {
            // Source is ordinal 26, the last column. A new field needs a Property with the next
            // ordinal, a CREATE TABLE column, a binding at ordinal plus one and a readEntity line.
            // It also needs a SCHEMA_VERSION bump, because existing databases only get onCreate
            // when they are new.
            stmt.bindLong(27, source);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, 0 for a plain query. The key
        // is the first of those columns, and a NULL _id maps to a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ContactRecord readEntity(Cursor cursor, int offset) {
        // Fills a fresh entity through the three-argument readEntity so both paths share one
        // column mapping.
        ContactRecord entity = new ContactRecord();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ContactRecord entity, int offset) {
        // getLong and getInt return primitives and cannot give null, so isNull is checked first to
        // keep absent values null. A NULL STATE, for example, stays null instead of becoming a
        // number.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCallId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // TIME is read as a long and wrapped in a Date, the reverse of bindValues.
        entity.setTime(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setStartTime(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setFriendName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setRemark(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMobile(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecondMobile(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNumber(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPhone(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAddress(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCompany(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPinyin(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSortLetter(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAvatarUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setUid(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCallType(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setDuration(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setState(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setStatusText(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setContactId(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setOwnerId(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setType(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setSyncState(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setVersion(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
        entity.setSource(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
    }

    @Override
    protected Long updateKeyAfterInsert(ContactRecord entity, long rowId) {
        // The base class calls this after an insert with the rowid SQLite assigned. Storing it on
        // the entity lets getKey find the row for later updates and deletes. For example,
        // inserting with a null id into an empty table yields rowid 1, which becomes the id.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ContactRecord entity) {
        // A null entity gives a null key instead of throwing; an entity that was never inserted
        // also has a null id.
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
