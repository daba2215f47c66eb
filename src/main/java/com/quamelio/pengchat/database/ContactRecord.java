package com.quamelio.pengchat.database;

import java.util.Date;

/**
 * One row of the call log (greenDAO entity of PengCallLogsDao): the call itself plus a copy of the
 * contact it was made with, so the log shows names and avatars without a contact lookup.
 */
public class ContactRecord {

    /**
     * Row key; null until the row is inserted, when PengCallLogsDao writes the SQLite rowid back
     * into it. A null id on insert lets SQLite pick the next rowid.
     */
    private Long id;
    /** Id of the call this row logs; updateCallLog matches rows on it. */
    private String callId;
    /** When the call was placed; the log is listed newest first by it. */
    private Date time;
    /** When the other side accepted the call. */
    private Date startTime;
    /** The other party's cloudp id. */
    private String friendName;
    /** The name the user gave the contact (its contactRemark); shown before the nickname. */
    private String name;
    /** The contact's nickname. */
    private String remark;
    /**
     * Like every other field here, it is stored unchanged in the column of the same name; a null
     * is written as SQL NULL and read back as null.
     */
    private String mobile;
    /** The mobile with its national prefix code. */
    private String secondMobile;
    private String number;
    /** The avatar path. */
    private String phone;
    /** The middle-size avatar path. */
    private String address;
    /** The little avatar path. */
    private String company;
    /** The national prefix code. */
    private String pinyin;
    private String sortLetter;
    private String avatarUrl;
    private String uid;
    /**
     * Stored in the INTEGER column CALL_TYPE; null is kept apart from 0, so readers must check for
     * null before unboxing.
     */
    private Integer callType;
    /** Talk-time text; the missed-call text marks a missed call. */
    private String duration;
    /** Call state: 11 is idle, 2 is an outgoing call. */
    private Integer state;
    /** Text shown for the state, e.g. outgoing call. */
    private String statusText;
    /** The other party's user id. */
    private Integer contactId;
    /** User id of the signed-in user who owns the row (client id). */
    private Integer ownerId;
    /** 0 marks a non-friend, as in PengContact. */
    private Integer type;
    /** The contact type (the server's "type"), sent back as contactType. */
    private Integer syncState;
    /** The ifContact value: 1 when the other party is a contact; null or -1 when unknown. */
    private Integer version;
    /** The contact status (contactStatus); 1 for a contact added here. */
    private Integer source;

    /**
     * PengCallLogsDao.readEntity builds every row through this no-argument constructor and then
     * the setters, so it must stay.
     */
    public ContactRecord() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Returns the stored Date itself, not a copy; changing it changes this entity, and bindValues
     * saves that change on the next update.
     */
    public Date getTime() {
        return time;
    }

    /**
     * Kept without copying; the DAO stores it as milliseconds since the epoch, so no time zone is
     * saved.
     */
    public void setTime(Date time) {
        this.time = time;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSecondMobile() {
        return secondMobile;
    }

    public void setSecondMobile(String secondMobile) {
        this.secondMobile = secondMobile;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Integer getCallType() {
        return callType;
    }

    public void setCallType(Integer callType) {
        this.callType = callType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public Integer getContactId() {
        return contactId;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public Integer getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Integer ownerId) {
        this.ownerId = ownerId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSyncState() {
        return syncState;
    }

    public void setSyncState(Integer syncState) {
        this.syncState = syncState;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }
}
