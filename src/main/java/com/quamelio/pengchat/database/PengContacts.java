/*
 * Mutable record for one contact with eighteen fields, each reached through a plain getter and
 * setter. It is filled field by field after the no-argument constructor, or all at once through
 * the full constructor. No setter checks or converts its argument, so null and empty strings pass
 * through as given.
 */
package com.quamelio.pengchat.database;

public class PengContacts {

    /**
     * Boxed Long, so an object can exist with no id at all, and null stays distinct from 0.
     */
    private Long id;
    private String mobile;
    /**
     * The three avatar strings are kept independently; nothing here derives one size from another.
     */
    private String avatarurl;
    private String middleavatarurl;
    private String littleavatarurl;
    private String cloudpid;
    private String nickname;
    private String remark;
    /**
     * The prefix code and the prefixed mobile are separate fields. Nothing here keeps
     * prefixcodemobile in step with nationprefixcode and mobile, so a caller that changes one must
     * update the other itself.
     */
    private String nationprefixcode;
    private String prefixcodemobile;
    private String userid;
    private String owneruserid;
    private String pinyin;
    /**
     * The three counters are Integer rather than int, so a missing value reads back as null.
     * Unboxing that null into an int throws a NullPointerException.
     */
    private Integer version;
    private Integer peopletype;
    private Integer state;
    /**
     * Both timestamps are raw strings with no parsing or format check, so comparing them orders by
     * text, not by time.
     */
    private String createtime;
    private String updatetime;

    /**
     * Leaves every field null, for callers that set the fields one by one afterwards.
     */
    public PengContacts() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public PengContacts(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and most share the String type, so swapping two of them still
     * compiles. Keep this order in step with the field list when adding a field.
     */
    public PengContacts(Long id, String mobile, String avatarurl, String middleavatarurl, String littleavatarurl, String cloudpid, String nickname, String remark, String nationprefixcode, String prefixcodemobile, String userid, String owneruserid, String pinyin, Integer version, Integer peopletype, Integer state, String createtime, String updatetime) {
        this.id = id;
        this.mobile = mobile;
        this.avatarurl = avatarurl;
        this.middleavatarurl = middleavatarurl;
        this.littleavatarurl = littleavatarurl;
        this.cloudpid = cloudpid;
        this.nickname = nickname;
        this.remark = remark;
        this.nationprefixcode = nationprefixcode;
        this.prefixcodemobile = prefixcodemobile;
        this.userid = userid;
        this.owneruserid = owneruserid;
        this.pinyin = pinyin;
        this.version = version;
        this.peopletype = peopletype;
        this.state = state;
        this.createtime = createtime;
        this.updatetime = updatetime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public String getMiddleavatarurl() {
        return middleavatarurl;
    }

    public void setMiddleavatarurl(String middleavatarurl) {
        this.middleavatarurl = middleavatarurl;
    }

    public String getLittleavatarurl() {
        return littleavatarurl;
    }

    public void setLittleavatarurl(String littleavatarurl) {
        this.littleavatarurl = littleavatarurl;
    }

    public String getCloudpid() {
        return cloudpid;
    }

    public void setCloudpid(String cloudpid) {
        this.cloudpid = cloudpid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNationprefixcode() {
        return nationprefixcode;
    }

    public void setNationprefixcode(String nationprefixcode) {
        this.nationprefixcode = nationprefixcode;
    }

    public String getPrefixcodemobile() {
        return prefixcodemobile;
    }

    public void setPrefixcodemobile(String prefixcodemobile) {
        this.prefixcodemobile = prefixcodemobile;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getOwneruserid() {
        return owneruserid;
    }

    public void setOwneruserid(String owneruserid) {
        this.owneruserid = owneruserid;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public Integer getPeopletype() {
        return peopletype;
    }

    public void setPeopletype(Integer peopletype) {
        this.peopletype = peopletype;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

}
