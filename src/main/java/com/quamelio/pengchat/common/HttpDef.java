/*
 * Endpoint URL templates for the app's HTTPS API and its file-upload host. Each one is joined at
 * class load from the scheme, a host from GlobalDef and a versioned path. Most end with "?", which
 * leaves room for a query string such as COMMON_PARAM, and each %s marks a path segment that a
 * formatter fills in order.
 */
package com.quamelio.pengchat.common;

public class HttpDef {
    public static final String HTTP_MODE = "http://";
    public static final String HTTPS_MODE = "https://";
    public static final String GET_VERIFY_CODE = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/code?";
    /**
     * Has no %s and no trailing "?", so a query string added here needs its own "?".
     */
    public static final String AUTO_REGISTE = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/devices";
    public static final String UPDATE_USER_INFO = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s?";
    public static final String GET_USER_CONTACTS_FROM_SERVER = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/contacts?";
    public static final String GET_DEV_CONTACTS_FROM_SERVER = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/contacts/cloudps?";
    public static final String GET_APP_CONFIG_FROM_SERVER = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/config?";
    public static final String IS_BINDED_DEVICE = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/bind-device?";
    public static final String SEARCH_USER = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/search-user?";
    /**
     * Two %s slots, so formatting needs two arguments in order: the first fills the users segment
     * and the second the contacts segment.
     */
    public static final String DEL_CONTACTS = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/contacts/%s?";
    public static final String EDITCONTACTS_REMARK = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/contacts/%s/remark?";

    public static final String BIND_MOBILE = HTTPS_MODE + GlobalDef.SERVER_DOMAIN + "v1/users/%s/bind-phone?";
    
    //上传日志
    public static final String UPLOAD_LOG_FILE = HTTPS_MODE + GlobalDef.PIC_SERVER_DOMAIN + "v1/file/upload-logs?";
    public static final String UPLOAD_FILE = HTTPS_MODE + GlobalDef.PIC_SERVER_DOMAIN + "v1/image/upload?";

    /**
     * 请求公共参数
     */
    public static final String COMMON_PARAM = "deviceType=" + 1;

    public static final String PARAM_UNKOWN = "%s";
}
