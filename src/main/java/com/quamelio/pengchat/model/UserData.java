package com.quamelio.pengchat.data;

/**
 * Profile of one user; the string fields start as "" and are never null until set.
 */
public class UserData {
    /**
     * The MODIFY_TYPE values are separate bits, so they can be OR-ed, e.g. nick name plus avatar
     * is 0x03.
     */
    public static final int MODIFY_TYPE_NICK_NAME = 0x01;

    public static final int MODIFY_TYPE_AVATAR = 0x02;

    public static final int MODIFY_TYPE_DESC = 0x04;

    public int mUserId = 0;

    public String mNickName = "";

    public String mDeviceId = "";

    public String mCloudPId = "";

    public String mMobile = "";

    public String mNationPrefixCode = "";

    public String mPrefixCodeMobile = "";

    public String mCreateTime = "";

    public String mUpdateTime = "";

    public String mAvatar = "";

    public String mMiddleAvatar = "";

    public String mLittleAvatar = "";

    public int mContactCurrentVersion = 0;

    public int mStatus = 0;
}
