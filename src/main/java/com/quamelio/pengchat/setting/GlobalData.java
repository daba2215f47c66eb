/*
 * Process-wide holder for the user's profile, the app configuration, contact-sync flags and the
 * current contact record. UserData and AppConfig are cached in memory and mirrored as Gson JSON in
 * PreferenceHelper: the save methods update both, and the getters load the stored copy on first
 * use. Contact version, last system-contact update time and the calling-tip switch live only in
 * preferences. The dirty, syncing and loaded flags and debug mode live only in memory and reset
 * with the process.
 */
package com.quamelio.pengchat.setting;

import android.text.TextUtils;

import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.AppConfig;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PreferenceHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalData {
	private static GlobalData instance = null;
 	private ArrayList<PengContact> contacts = new ArrayList<PengContact>();
 	private ArrayList<PengContact> pendingContacts = new ArrayList<PengContact>();
 	private ArrayList<ContactRecord> pendingRecords = new ArrayList<ContactRecord>();

 	private boolean dirty = false;
 	private boolean syncing = false;
 	private boolean loaded = false;
 	/**
 	 * Starts as a blank record with no state set; createRecord replaces it with one in the idle
 	 * call state.
 	 */
 	private ContactRecord currentRecord = new ContactRecord();

 	private String deviceId = null;
	private static boolean debugMode = false;
	private UserData userData = null;
    private AppConfig appConfig = null;

	private GlobalData(){
		Logger.debug("GlobalData", "new GlobalData()");
	}

	public static GlobalData getInstance(){
		if(instance == null) {
			instance = new GlobalData();
		}

		return instance;
	}
    /**
     * Only called from the save methods after their null checks, since logging calls toString on
     * the data.
     */
    private void setAppConfig(AppConfig data) {
        this.appConfig = data;
        Logger.debug("GlobalData", "data=" + data.toString());
    }
	private void setUserData(UserData data) {
		this.userData = data;
		Logger.debug("GlobalData", "data=" + data.toString());
	}

	/**
	 * Emits an array of {mobile, name} objects in list order, and a null or empty list yields
	 * "[]". A null mobile or name is left out of its object, because Android's JSONObject.put
	 * removes the key for null, and an entry whose put throws is skipped.
	 */
	public String toJson(ArrayList<PengContact> contacts) {
		JSONArray jsonArray = new JSONArray();

		if(contacts == null || contacts.size()<=0) {
			return jsonArray.toString();
		}

		for(int i=0;i<contacts.size();i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("mobile", contacts.get(i).getMobile());
				jsonObject.put("name", contacts.get(i).getName());
			} catch (JSONException e) {
				e.printStackTrace();
				continue;
			}
			jsonArray.put(jsonObject);
		}

		return jsonArray.toString();
	}

	public void setContactVersion(int version){
		PreferenceHelper.getInstance().setInt(GlobalDef.PRE_GLOBAL_PENG_CONTACTS_CUR_VER, version);
	}

	public void setSysContactLastUpdate(long time) {
		PreferenceHelper.getInstance().setLong(GlobalDef.PRE_GLOBAL_SYS_CONTACT_LAST_UPDATE_TIME, time);
	}

	public void set234gCallingTip(boolean on) {
		PreferenceHelper.getInstance().setBoolean(GlobalDef.PRE_GLOBAL_234G_CALLING_TIP, on);
	}
	public void saveAppConfig(AppConfig data) {
	    // Null input is logged and ignored, so the cached and stored config stay as they were.
	    if (data == null) {
            Logger.error("GlobalData", "saveAppConfigData err: input param userdata is null");
        } else {
            setAppConfig(data);
            Gson gson = new Gson();
            String json = gson.toJson(data);
            PreferenceHelper.getInstance().setString(GlobalDef.PREFERENCES_APP_CONFIG, json);
        }

    }

    /**
     * Persists under the base key "com.quamelio.pengchat.global", which getUserData reads back.
     */
    public void saveUserData(UserData data) {
		// Null input is only logged. Otherwise the cache is replaced first, so getUserData returns
		// this object even before the stored copy is read back.
		if(data == null) {
			Logger.error("GlobalData" ,"saveUserData err: input param userdata is null");
		}else {
			setUserData(data);
			Gson gson = new Gson();
			String json = gson.toJson(data);
			PreferenceHelper.getInstance().setString(GlobalDef.PREFERENCES_NAME, json);
		}

	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}


	public void setSyncing(boolean syncing) {
		this.syncing = syncing;
	}

	public void setDirty(boolean dirty){
		this.dirty = dirty;
	}

	/**
	 * When nothing is cached, it loads the stored copy (or a fresh one) and keeps it, so every
	 * caller edits the same copy.
	 */
	public UserData getUserData(){
		UserData userData;
		if(this.userData == null) {
			userData = new UserData();
			String json = PreferenceHelper.getInstance().getString(GlobalDef.PREFERENCES_NAME);
			// A null or empty stored string keeps the blank UserData, so a first launch gets
			// default fields rather than null.
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				userData = gson.fromJson(json, UserData.class);
			}
			this.userData = userData;
		}else {
			userData = this.userData;
		}
		return userData;
	}

	public void setDebugMode(boolean mode) {
		debugMode = mode;
	}


	/**
	 * When nothing is cached, it loads the stored config (or a fresh one) and keeps it.
	 */
	public AppConfig getAppConfig() {
        AppConfig appConfig;
        if (this.appConfig == null) {
            appConfig = new AppConfig();
			String json = PreferenceHelper.getInstance().getString(GlobalDef.PREFERENCES_APP_CONFIG);
			// Same rule as getUserData: a null or empty stored string keeps the fresh default
			// config.
			if (!TextUtils.isEmpty(json)) {
				Gson gson = new Gson();
				appConfig = gson.fromJson(json, AppConfig.class);
			}
            this.appConfig = appConfig;
        } else {
            appConfig = this.appConfig;
        }
        return appConfig;
    }

    public boolean isLoaded() {
		return loaded;
	}

	public boolean isSyncing() {
		return syncing;
	}

	/**
	 * This and getContactVersion both fall back to 0 when nothing has been stored.
	 */
	public long getSysContactLastUpdate() {
		return PreferenceHelper.getInstance().getLong(GlobalDef.PRE_GLOBAL_SYS_CONTACT_LAST_UPDATE_TIME, 0L);
	}

	/**
	 * Defaults to true when the switch has never been stored.
	 */
	public boolean is234gCallingTip() {
		return PreferenceHelper.getInstance().getBoolean(GlobalDef.PRE_GLOBAL_234G_CALLING_TIP, true);
	}

	public int getContactVersion(){
		return PreferenceHelper.getInstance().getInt(GlobalDef.PRE_GLOBAL_PENG_CONTACTS_CUR_VER, 0);
	}

	public boolean isDebugMode() {
		return debugMode;
	}


	public boolean isDirty(){
		return dirty;
	}
	/**
	 * Replaces the current record with a new one in the idle call state; callers still holding the
	 * previous record keep that old object.
	 */
	public ContactRecord createRecord() {
		if(currentRecord != null) {
			currentRecord = null;
		}
		currentRecord = new ContactRecord();
		currentRecord.setState(GlobalDef.PENG_CALLLOG_STATE_CALL_IDLE);
		return currentRecord;
	}

	/**
	 * Returns the current record without resetting it, and creates a blank one with no state only
	 * if none exists.
	 */
	public ContactRecord getRecord() {
		if(currentRecord != null) {
			return currentRecord;
		}else {
			currentRecord = new ContactRecord();
			return currentRecord;
		}
	}
}
