package com.quamelio.pengchat.model;

public class UserData {
    /**
     * Public, mutable fields for a user's profile, avatars, contact version, status and token. The
     * MODIFY_TYPE values are single bits (1, 2, 4), so they can be OR-ed without clashing;
     * nickname plus avatar gives 3.
     */
    public static final int MODIFY_TYPE_NICK_NAME = 0x01;

    public static final int MODIFY_TYPE_AVATAR = 0x02;

    public static final int MODIFY_TYPE_DESC = 0x04;

    public int userId = 0;

    public String nickname = "";

    public String deviceId = "";

    public String cloudpId = "";

    public String mobile = "";

    public String nationPrefixCode = "";

    public String prefixCodeMobile = "";

    public String createTime = "";

    public String updateTime = "";

    public String avatar = "";

    public String middleAvatar = "";

    public String littleAvatar = "";

    public int contactCurrentVersion = 0;

    public int status = 0;

    public String token = "";
}
