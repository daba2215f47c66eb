package com.quamelio.pengchat.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.common.HttpDef;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.AppConfig;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.net.RequestManager;
import com.quamelio.pengchat.setting.DeviceRegistrar;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.setting.RegisterCallback;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;

/**
 * Background work started by the receivers and screens: device auto-registration, after which the calling SDK is
 * started and logged in, and the sync of the phone's (and SIM's) contacts into the contacts table.
 */
public class PengIntentService extends Service {
	static final String ACTION_AUTO_REGISTER = "com.quamelio.pengchat.action.AUTO_REGISTER";
	static final String ACTION_DYNAMIC_SYNC = "com.quamelio.pengchat.action.DYNAMIC_SYNC";
	/**
	 * The SIM's contact store. Its rows are read through the columns "name" and "number" in
	 * syncContacts.
	 */
	private static final Uri SIM_CONTACTS = Uri.parse("content://icc/adn");
	/** The SDK keeps the listener of its first initialize, so one serves the whole process. */
	private static PengSoftphoneListener sdkListener = null;
	final String tag = PengIntentService.class.getSimpleName();

	public static void startAutoRegister(Context context) {
		context.startService(new Intent(context, PengIntentService.class).setAction(ACTION_AUTO_REGISTER));
	}

	public static void startDynamicSync(Context context) {
		context.startService(new Intent(context, PengIntentService.class).setAction(ACTION_DYNAMIC_SYNC));
	}

	public static int countPhoneContacts(Context context) {
		return count(context, Phone.CONTENT_URI);
	}

	public static int countSimContacts(Context context) {
		return count(context, SIM_CONTACTS);
	}

	/**
	 * Some systems answer a denied contacts read with no cursor or an empty one, so a count of 0 also means
	 * "not readable".
	 */
	private static int count(Context context, Uri uri) {
		// Only the row count is used, so the query asks for every column.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if (cursor == null) {
			return 0;
		}
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// START_NOT_STICKY still allows a null intent, which falls through to stopSelf.
		String action = intent == null ? null : intent.getAction();
		if (ACTION_AUTO_REGISTER.equals(action)) {
			// Runs on the main thread: DeviceRegistrar builds its Handler there and Volley answers there.
			DeviceRegistrar.getInstance().register(new RegisterCallback() {
				@Override
				public void onRegisterResult(boolean success, String errorInfo) {
					// The callback detaches itself on its first result.
					DeviceRegistrar.getInstance().removeListener(this);
					Logger.info(tag, "auto register: " + errorInfo);
					// onRegisted sets the loaded flag only for status 0, so a logged-in SDK is not
					// logged in again. Any other status lets the next auto-register retry the
					// login.
					if (success && !GlobalData.getInstance().isLoaded()) {
						logInSdk();
					}
					// stopSelf(startId) stops the service only if no later start has arrived
					// since. Overlapping commands therefore keep it running until the last one
					// finishes.
					stopSelf(startId);
				}
			});
		} else if (ACTION_DYNAMIC_SYNC.equals(action)) {
			// The sync blocks on its network answers, so it runs on its own thread. Volley
			// delivers those answers on the main thread, which must stay free.
			new Thread(new Runnable() {
				@Override
				public void run() {
					syncContacts();
					stopSelf(startId);
				}
			}).start();
		} else {
			stopSelf(startId);
		}
		// The service is not recreated after its process is killed, so a registration or sync that
		// was still running is dropped.
		return START_NOT_STICKY;
	}

	/**
	 * Gives the SDK its context, initializes it with the registered user and logs in. The login's outcome
	 * arrives later through PengSoftphoneListener.onRegisted; logIn itself returns false when the SDK's licence
	 * check does not pass.
	 */
	void logInSdk() {
		Context app = getApplicationContext();
		UserData user = GlobalData.getInstance().getUserData();
		AppConfig config = GlobalData.getInstance().getAppConfig();
		// Created once and reused for every later login. A second instance would never be called,
		// since the SDK keeps its first listener.
		if (sdkListener == null) {
			sdkListener = new PengSoftphoneListener();
		}
		QuameLioSoftphoneAdapter sdk = QuameLioSoftphoneAdapter.getInstance();
		sdk.setApplicationContext(app);
		sdk.SetAndroidContext(app);
		sdk.initialize("", config.paasSecret, user.cloudpId, user.deviceId, "", sdkListener);
		boolean sent = sdk.logIn(user.cloudpId, user.token, "", "", config.paasSecret, user.cloudpId, user.deviceId);
		Logger.info(tag, "sdk login " + (sent ? "sent" : "refused"));
	}

	/**
	 * Stores the phone's and SIM's contacts as non-friend rows (those changed since the last sync; rows whose
	 * number left the phone go), then asks the service which of those numbers are its users and what the user's
	 * contact list holds, and stores both as friend rows.
	 */
	void syncContacts() {
		GlobalData global = GlobalData.getInstance();
		ContactManager manager = ContactManager.getInstance();
		long since = global.getSysContactLastUpdate();
		ArrayList<PengContact> all = new ArrayList<PengContact>();
		ArrayList<PengContact> changed = new ArrayList<PengContact>();
		long newest = readContacts(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.CONTACT_LAST_UPDATED_TIMESTAMP}, since, all, changed);
		// Only a missing phone cursor stops the sync. A missing SIM cursor (no SIM, or no access)
		// just adds no rows.
		if (newest < 0) {
			Logger.error(tag, "contact sync: phone contacts cannot be read");
			return;
		}
		// SIM rows have no change time, so every one of them counts as changed and is rewritten on
		// each sync.
		readContacts(SIM_CONTACTS, new String[] {"name", "number"}, since, all, changed);

		HashSet<String> mobiles = new HashSet<String>();
		for (PengContact contact : all) {
			mobiles.add(contact.getMobile());
		}
		ArrayList<PengContact> gone = new ArrayList<PengContact>();
		// Only non-friend rows are pruned. A row is deleted when its number is on neither the
		// phone nor the SIM.
		for (PengContact contact : manager.getNonFriendContacts()) {
			if (!mobiles.contains(contact.getMobile())) {
				gone.add(contact);
			}
		}
		manager.deleteContacts(gone);
		manager.insertOrReplaceContacts(changed);
		// The mark only moves forward. It is the newest phone change time seen, and never less
		// than the old mark.
		global.setSysContactLastUpdate(newest);

		UserData user = global.getUserData();
		if (!TextUtils.isEmpty(user.cloudpId)) {
			Map<String, String> form = new HashMap<String, String>();
			// The server gets every number, changed or not, so it can report all of them that
			// belong to its users.
			form.put("contacts", global.toJson(all));
			JSONObject answer = request(Request.Method.POST,
					String.format(HttpDef.GET_DEV_CONTACTS_FROM_SERVER, user.cloudpId) + HttpDef.COMMON_PARAM, form);
			JSONArray users = answer == null ? null : answer.optJSONArray("data");
			ArrayList<PengContact> found = new ArrayList<PengContact>();
			// Each server user is compared with every local row, on both mobile and
			// prefixCodeMobile. A number stored on both phone and SIM gives two friend rows.
			for (int i = 0; users != null && i < users.length(); i++) {
				JSONObject object = users.optJSONObject(i);
				for (PengContact contact : all) {
					if (object != null && (contact.getMobile().equals(object.optString("mobile"))
							|| contact.getMobile().equals(object.optString("prefixCodeMobile")))) {
						found.add(fromServer(object, user, contact.getMobile(), contact.getName()));
					}
				}
			}
			manager.updateContacts(found);

			answer = request(Request.Method.GET,
					String.format(HttpDef.GET_USER_CONTACTS_FROM_SERVER, user.cloudpId) + HttpDef.COMMON_PARAM, null);
			JSONObject data = answer == null ? null : answer.optJSONObject("data");
			// The list is rebuilt only when the server's version differs from the stored one.
			if (data != null && data.optInt("contactCurrentVersion") != global.getContactVersion()) {
				JSONArray contacts = data.optJSONArray("contacts");
				ArrayList<PengContact> list = new ArrayList<PengContact>();
				for (int i = 0; contacts != null && i < contacts.length(); i++) {
					JSONObject object = contacts.optJSONObject(i);
					String cloudpId = object.optString("cloudpId");
					// a row already holding this user keeps its own form of the number
					ArrayList<PengContact> known = manager.getContactsByFriend(cloudpId);
					String mobile = known != null && known.size() > 0 ? "" : object.optString("mobile");
					list.add(fromServer(object, user, mobile, PinyinUtil.nullToEmpty(object.optString("contactRemark"))));
				}
				manager.updateContacts(list);
				// The version is saved only after the rows are written.
				global.setContactVersion(data.optInt("contactCurrentVersion"));
			}
		}
		// Sent on every path except an unreadable phone cursor, including when the server part was
		// skipped or failed.
		sendBroadcast(new Intent("broadcast_action_update_contacts"));
	}

	/**
	 * Reads name and number (and the change time, if projected) of every row; returns the newest change time,
	 * or -1 when there is no cursor.
	 */
	private long readContacts(Uri uri, String[] projection, long since, ArrayList<PengContact> all,
			ArrayList<PengContact> changed) {
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return -1;
		}
		// Starting at since means the returned time is never older than the previous mark.
		long newest = since;
		try {
			while (cursor.moveToNext()) {
				// Rows whose number is empty after removing spaces and dashes are skipped
				// entirely.
				String mobile = PinyinUtil.removeSpacesAndDashes(cursor.getString(1));
				if (TextUtils.isEmpty(mobile)) {
					continue;
				}
				PengContact contact = new PengContact();
				contact.setMobile(mobile);
				contact.setName(PinyinUtil.nullToEmpty(cursor.getString(0)));
				contact.setType(0);
				contact.setSortLetter(PinyinUtil.getSortKey(TextUtils.isEmpty(contact.getName()) ? mobile : contact.getName()));
				all.add(contact);
				// Without a change-time column every row counts as changed, and newest is left
				// alone. Example: with since 1000, rows at 900 and 1500 mark only the 1500 row,
				// and 1500 is returned.
				long time = projection.length > 2 ? cursor.getLong(2) : Long.MAX_VALUE;
				if (time > since) {
					changed.add(contact);
				}
				if (projection.length > 2) {
					newest = Math.max(newest, time);
				}
			}
		} finally {
			cursor.close();
		}
		return newest;
	}

	/** A user from the service as a friend row, with the fields laid out as the search screens store them. */
	private PengContact fromServer(JSONObject object, UserData user, String mobile, String name) {
		PengContact contact = new PengContact();
		contact.setMobile(mobile);
		contact.setName(name);
		// Several fields hold other data than their setter names say. Remark gets the nickname,
		// phone/address/company the three avatar sizes, friendName the cloudpId and job the
		// userId.
		contact.setRemark(PinyinUtil.nullToEmpty(object.optString("nickname")));
		contact.setPhone(PinyinUtil.nullToEmpty(object.optString("avatar")));
		contact.setAddress(PinyinUtil.nullToEmpty(object.optString("middleAvatar")));
		contact.setCompany(PinyinUtil.nullToEmpty(object.optString("littleAvatar")));
		contact.setFriendName(PinyinUtil.nullToEmpty(object.optString("cloudpId")));
		contact.setJob(String.valueOf(object.optInt("userId")));
		contact.setSource(object.optInt("contactStatus"));
		contact.setSecondMobile(PinyinUtil.nullToEmpty(object.optString("prefixCodeMobile")));
		contact.setPinyin(PinyinUtil.nullToEmpty(object.optString("nationPrefixCode")));
		contact.setVersion(object.optInt("ifContact"));
		contact.setSyncState(object.optInt("type"));
		contact.setSortKey(String.valueOf(user.userId));
		// The type depends on the local user's id, not on the answer.
		contact.setType(user.userId > 0 ? 1 : 2);
		// The sort letter comes from the first non-empty value among name, nickname, mobile and
		// cloudpId. Example: empty name, nickname and mobile give the cloudpId's letter.
		String title = !TextUtils.isEmpty(name) ? name : !TextUtils.isEmpty(contact.getRemark()) ? contact.getRemark()
				: !TextUtils.isEmpty(mobile) ? mobile : contact.getFriendName();
		contact.setSortLetter(PinyinUtil.getSortKey(title));
		return contact;
	}

	/** Sends the request through the app's queue and waits for it; the answer when its code is 200, else null. */
	private JSONObject request(int method, String url, final Map<String, String> form) {
		// future.get below blocks the calling thread. Called on the main thread, it could not
		// receive Volley's answer, which is delivered there.
		RequestFuture<String> future = RequestFuture.newFuture();
		StringRequest request = new StringRequest(method, url, future, future) {
			@Override
			protected Map<String, String> getParams() {
				// GET passes a null form, which sends no body parameters.
				return form;
			}
		};
		RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
		try {
			// A timeout after 30 seconds, a network error or an unparsable answer all end in the
			// catch and return null.
			JSONObject answer = new JSONObject(future.get(30, TimeUnit.SECONDS));
			// Only the JSON field "code" decides success, so an HTTP 200 whose code differs yields
			// null.
			return answer.optInt("code") == 200 ? answer : null;
		} catch (Exception e) {
			Logger.error(tag, "contact sync request failed: " + e);
			return null;
		}
	}
}
