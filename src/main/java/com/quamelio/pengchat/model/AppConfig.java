package com.quamelio.pengchat.data;

/**
 * Server and account settings; every string starts as "" and the id starts as 0, never null.
 */
public class AppConfigData {

    public String mContextPath = "";

    public String mPaasServer = "";

    public String mImageServer = "";

    public String mStaticServer = "";

    public int mPaasId = 0;

    public String mPassAccount = "";

    public String mPaasPassword = "";

    public String mPaasSecret = "";

    public String mInviteMsg = "";
}
