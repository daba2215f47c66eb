/*
 * Keeps app-wide state in one lazily created instance: in-memory contact and dial-record lists,
 * call and login flags, and the current call log, none of which survive a restart. The user record
 * and app config are cached in memory and stored as Gson JSON in PengPreferences. Other settings
 * are read and written straight through PengPreferences under fixed keys with defaults. The
 * getters hand out the shared lists themselves, not copies, so edits made through them change the
 * shared state.
 */
package com.quamelio.pengchat.common;

import android.text.TextUtils;

import com.quamelio.pengchat.data.AppConfigData;
import com.quamelio.pengchat.data.UserData;
import com.quamelio.pengchat.database.PengCallLogs;
import com.quamelio.pengchat.database.PengContacts;
import com.quamelio.pengchat.utils.PengLog;
import com.quamelio.pengchat.utils.PengPreferences;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData{
    private static final String TAG = "GlobalData";

    private static GlobalData mInstance = null;
    /**
     * Static and held only in memory, so registration reads false after each process start until
     * setAppRegiste is called.
     */
    private static boolean isLogin = false;

    /**
     * The getters return these same list objects, and the setters refill them in place.
     */
    private ArrayList<PengContacts> mSysContactsList = new ArrayList<>();
    private ArrayList<PengContacts> mPengContactsList = new ArrayList<>();
    private ArrayList<PengCallLogs> mPengDialRecordsList = new ArrayList<>();

    private boolean isCalling = false;
    private boolean isCallingFromNotify = false;
    private boolean isSDKLoginSucc = false;

    /**
     * The call currently being tracked; initGlobalPengCallLog replaces it.
     */
    private PengCallLogs mPengCallLog = new PengCallLogs();

    private String mUserSession = null;

    private UserData mUserData = null;
    private AppConfigData mAppConfigData = null;

    private GlobalData(){
        PengLog.d(TAG,"new GlobalData()");
    }

    public static GlobalData getInstance(){
        if(mInstance == null){
            mInstance = new GlobalData();
        }

        return mInstance;
    }

    /**
     * Until saveUserData runs, each call returns a new object, either parsed from the stored JSON
     * or a default UserData when nothing is stored, and changes to it last only if it is passed to
     * saveUserData. After a save the cached object is returned, so edits to it show at once but
     * reach storage only on the next save.
     */
    public UserData getUserData(){
        if(mUserData == null){
            UserData userData = new UserData();

            String strUserdata = PengPreferences.getInstance().getStringData("com.quamelio.pengchat.global");
            if(!TextUtils.isEmpty(strUserdata)) {
                userData = new Gson().fromJson(strUserdata, UserData.class);
            }
            return userData;
        }
        return mUserData;
    }

    private void setUserData(UserData data){
        mUserData = data;
        data.toString();
        PengLog.d(TAG,"data="+data.toString());
    }

    /**
     * Null is logged and ignored. The object is cached before its JSON is written, so getUserData
     * returns it from then on.
     */
    public void saveUserData(UserData userdata){
        if (userdata == null){
            PengLog.e(TAG,"saveUserData err: input param userdata is null");
            return ;
        }
        setUserData(userdata);
        String json = new Gson().toJson(userdata);
        PengPreferences.getInstance().setStringData("com.quamelio.pengchat.global", json);//存储
    }

    /**
     * As getUserData: until saveAppConfigData runs in this process, this returns a fresh copy
     * loaded from preferences each time without caching it.
     */
    public AppConfigData getAppConfigData(){
        if(mAppConfigData == null){
            AppConfigData configData = new AppConfigData();

            String strConfigdata = PengPreferences.getInstance().getStringData("com.quamelio.pengchat.global.appconfig");
            if(!TextUtils.isEmpty(strConfigdata)) {
                configData = new Gson().fromJson(strConfigdata, AppConfigData.class);
            }
            return configData;
        }
        return mAppConfigData;
    }

    private void setAppConfigData(AppConfigData data){
        mAppConfigData = data;
        data.toString();
        PengLog.d(TAG,"data="+data.toString());
    }

    /**
     * Same order as saveUserData: cache first, then store the JSON.
     */
    public void saveAppConfigData(AppConfigData configData){
        if (configData == null){
            PengLog.e(TAG,"saveAppConfigData err: input param userdata is null");
            return ;
        }
        setAppConfigData(configData);
        String json = new Gson().toJson(configData);
        PengPreferences.getInstance().setStringData("com.quamelio.pengchat.global.appconfig", json);//存储
    }

    public boolean isAppRegisted(){
        return isLogin;
    }

    public void setCallingFromNotifyState(boolean state){
        isCallingFromNotify = state;
    }

    public boolean getCallingFromNotifyState(){
        return isCallingFromNotify;
    }

    public void setAppRegiste(boolean isRegiste){
        isLogin = isRegiste;
    }

    public void setSysContactsLastUpdateTime(long updateTime){
        PengPreferences.getInstance().setLongData(
                "com.quamelio.pengchat.global.syscontactlastupdatetime", updateTime);
    }


    /**
     * Returns 0 when no update time has been stored.
     */
    public long getSysContactLastUpdateTime(){
        long lastTime = PengPreferences.getInstance().getLongData
                ("com.quamelio.pengchat.global.syscontactlastupdatetime", 0);
        return lastTime;
    }

    public void setPengContactCurrentVersion(int ver){
        PengPreferences.getInstance().setIntData
                ("com.quamelio.pengchat.global.pengcontactcurversion",ver);
    }

    /**
     * The tip is on (true) until set otherwise; the refresh state below defaults to false.
     */
    public boolean get234GCallingTipEnable(){
        return PengPreferences.getInstance().
                getBooleanData("com.quamelio.pengchat.global.234gcallingtip", true);
    }

    public void set234GCallingTipEnable(boolean ver){
        PengPreferences.getInstance().
                setBooleanData("com.quamelio.pengchat.global.234gcallingtip",ver);
    }

    public boolean getRereshContactListState(){
        return PengPreferences.getInstance().
                getBooleanData("com.quamelio.pengchat.global.refreshcontactliststate", false);
    }

    public void setRefreshContactListState(boolean ver){
        PengPreferences.getInstance().setBooleanData
                ("com.quamelio.pengchat.global.refreshcontactliststate",ver);
    }

    /**
     * Returns 0 until a version is stored.
     */
    public int getPengContactCurrentVersion(){
        return PengPreferences.getInstance().getIntData
                ("com.quamelio.pengchat.global.pengcontactcurversion",0);
    }

    public ArrayList<PengCallLogs> getPengDialRecordsList(){
        return mPengDialRecordsList;
    }

    /**
     * Copies elements into the existing list, so references obtained from getPengDialRecordsList
     * stay valid. Null or empty input changes nothing: setting [a, b] and then [] leaves [a, b].
     */
    public void setPengDialRecordsList(ArrayList<PengCallLogs> dialRecords){
        if(null == mPengDialRecordsList){
            mPengDialRecordsList = new ArrayList<PengCallLogs>();
        }
        if(null != dialRecords && dialRecords.size() > 0){
            mPengDialRecordsList.clear();
            for(int i=0;i<dialRecords.size();i++){
                mPengDialRecordsList.add(dialRecords.get(i));
            }
        }
    }

    public ArrayList<PengContacts> getPengContactList(){
        return mPengContactsList;
    }

    /**
     * Same rules as setPengDialRecordsList: refills in place and ignores null or empty input.
     */
    public void setPengContactsList(ArrayList<PengContacts> phoneContacts){
        if(null == mPengContactsList){
            mPengContactsList = new ArrayList<PengContacts>();
        }
        if(null != phoneContacts && phoneContacts.size() > 0){
            mPengContactsList.clear();
            for(int i=0;i<phoneContacts.size();i++){
                mPengContactsList.add(phoneContacts.get(i));
            }
        }
    }

    /**
     * Returns the live list; nothing in this class fills it, so its contents come from callers.
     */
    public ArrayList<PengContacts> getSysContactList(){
        return mSysContactsList;
    }

    /**
     * Builds a JSON array of {mobile, name} objects, taking name from the remark; a null or empty
     * list gives "[]". An entry whose put throws is skipped instead of ending the loop, and a null
     * value leaves its key out because org.json's put removes a name given null.
     */
    public String transfContactListToString(ArrayList<PengContacts> contactList){
        JSONArray arrResult = new JSONArray();
        String result = "";
        if(null != contactList && contactList.size() > 0){
            for(int i=0;i<contactList.size();i++){
                JSONObject objContact = new JSONObject();
                try {
                    objContact.put("mobile",contactList.get(i).getMobile());
                    objContact.put("name",contactList.get(i).getRemark());
                } catch (JSONException e) {
                    e.printStackTrace();
                    continue;
                }
                arrResult.put(objContact);
            }
            result = arrResult.toString();
        }else{
            result = arrResult.toString();
        }

        return result;
    }

    /**
     * Drops the current log and starts a new one preset to state 11; anyone still holding the old
     * object keeps it, detached from this holder.
     */
    public PengCallLogs initGlobalPengCallLog(){
        if(mPengCallLog != null){
            mPengCallLog = null;
        }
        mPengCallLog = new PengCallLogs();
        mPengCallLog.setState(11);
        return mPengCallLog;
    }


    /**
     * Recreates an empty log when none exists, so this never returns null.
     */
    public PengCallLogs getGlobalPengCallLog(){
        if(mPengCallLog == null){
            mPengCallLog = new PengCallLogs();
        }
        return mPengCallLog;
    }

    public boolean getCallingStatus(){
        return isCalling;
    }

    public void setCallingStatus(boolean isCalling){
        this.isCalling = isCalling;
    }

    public boolean getSdkLoginStatus() {
        return isSDKLoginSucc;
    }
    public void setSDKLoginSucc(boolean succ) {
        this.isSDKLoginSucc = succ;
    }
}
