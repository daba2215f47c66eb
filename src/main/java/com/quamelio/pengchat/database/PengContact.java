/*
 * Holds one contact row as plain mutable state: twenty String or boxed fields, an empty
 * constructor, a constructor that sets every field, and a getter and setter for each.
 * ContactManager reads and writes these objects through contactsDao. It matches rows by mobile,
 * secondMobile or friendName, and splits friends from non-friends by type.
 */
package com.quamelio.pengchat.database;

public class PengContact {

	/**
	 * Boxed Long, so null is allowed. The numeric fields below are boxed Integers and can be null
	 * too, which is why ContactManager checks getType() for null before comparing it with 0.
	 */
	private Long id;
	private String mobile;
	private String phone;
	private String address;
	private String company;
	private String friendName;
	private String remark;
	private String name;
	private String pinyin;
	/**
	 * insertOrReplaceContacts matches an incoming mobile against both this column and mobile.
	 * findContactsByMobile searches only the mobile column, using this value as a second number to
	 * look for.
	 */
	private String secondMobile;
	private String job;
	/**
	 * ContactManager writes PinyinUtil.getSortKey results into sortLetter, not into this field.
	 */
	private String sortKey;
	/**
	 * Rows holding "#" are appended after all other rows by getFriendContacts and
	 * getNonFriendContacts.
	 */
	private String sortLetter;
	private Integer flag;
	
	/**
	 * ContactManager's queries treat 0 as a non-friend and any other value as a friend. Its update
	 * paths keep the stored value when the incoming one is null.
	 */
	private Integer type;

	private Integer syncState;
	
	/**
	 * ContactManager sets this to 1 on every contact that updateContact or updateContacts inserts
	 * because no stored row matched.
	 */
	private Integer source;
	
	private String avatarUrl;
	
	private String uid;
	
	private Integer version;

	public PengContact() {
	}

	/**
	 * Arguments follow field declaration order. With many adjacent String and Integer parameters,
	 * swapping two of the same type still compiles, so check the order at each call.
	 */
	public PengContact(Long id, String mobile, String phone, String address,
			String company, String friendName, String remark, String name,
			String pinyin, String secondMobile, String job, String sortKey,
			String sortLetter, Integer flag, Integer type, Integer syncState,
			Integer source, String avatarUrl, String uid, Integer version) {
		this.id = id;
		this.mobile = mobile;
		this.phone = phone;
		this.address = address;
		this.company = company;
		this.friendName = friendName;
		this.remark = remark;
		this.name = name;
		this.pinyin = pinyin;
		this.secondMobile = secondMobile;
		this.job = job;
		this.sortKey = sortKey;
		this.sortLetter = sortLetter;
		this.flag = flag;
		this.type = type;
		this.syncState = syncState;
		this.source = source;
		this.avatarUrl = avatarUrl;
		this.uid = uid;
		this.version = version;
	}

	public Long getId() {
		return id;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return mobile;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return phone;
	}
	
	public void setSyncState(Integer syncState) {
		this.syncState = syncState;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setSource(Integer source) {
		this.source = source;
	}
	
	public void setCompany(String company) {
		this.company = company;
	}

	public String getCompany() {
		return company;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}
	
	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public String getFriendName() {
		return friendName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public String getRemark() {
		return remark;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	
	public String getPinyin() {
		return pinyin;
	}

	public void setSecondMobile(String secondMobile) {
		this.secondMobile = secondMobile;
	}
	
	public String getSecondMobile() {
		return secondMobile;
	}

	public void setJob(String job) {
		this.job = job;
	}
	
	public String getJob() {
		return job;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
	
	public String getSortKey() {
		return sortKey;
	}
	
	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
	
	public String getSortLetter() {
		return sortLetter;
	}
	
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	public Integer getFlag() {
		return flag;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Integer getType() {
		return type;
	}

	public Integer getSyncState() {
		return syncState;
	}

	public Integer getSource() {
		return source;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getUid() {
		return uid;
	}

	public Integer getVersion() {
		return version;
	}
}
