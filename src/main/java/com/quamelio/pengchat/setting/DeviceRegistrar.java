/*
 * Registers the device with the server over a Volley POST and reports the outcome to every stored
 * RegisterCallback. register checks the network and device id, resets retryCount and queues a
 * RegisterRequest. The success and error listeners share that counter and, through the handler,
 * run requestRegister again 500 ms later until three attempts have failed. A parsed success copies
 * the returned profile into GlobalData's cached UserData and persists it.
 */
package com.quamelio.pengchat.setting;

import android.os.Handler;

import com.android.volley.Request;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.PinyinUtil;
import com.quamelio.pengchat.net.RequestManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar {
	private static DeviceRegistrar instance = null;
	public final int STATUS_IDLE = 0;
	public final int STATUS_REGISTERING = 1;
	public final int STATUS_SUCCESS = 2;
	public final int STATUS_FAILED = 3;
	
	private int stateFlag = STATUS_REGISTERING;
	private String cachedDeviceId= "";
	private ArrayList<RegisterCallback> listeners = new ArrayList<RegisterCallback>();
	private final int maxRetryCount = 3;
	/**
	 * Counts failed attempts of the current run across both listeners. After 1 and 2 failures a
	 * retry is posted, and at 3 the callbacks get a failure, so at most three requests go out per
	 * register call.
	 */
	Integer retryCount = 0;
	
	protected final String logTag = DeviceRegistrar.class.getSimpleName();
	Handler handler;
	
	private DeviceRegistrar() {
		// The no-argument Handler binds to the Looper of the thread that first calls getInstance,
		// and every retry is posted there, so that thread needs a Looper.
		handler = new Handler();
	}
	public synchronized static DeviceRegistrar getInstance() {
		if(instance == null) {
			instance = new DeviceRegistrar();
		}
		return instance;
	}
	
	final void notifyListeners(boolean success, String errorInfo)
	{
		if(listeners!=null) {
			for(int i=0; i<listeners.size(); i++) {
				RegisterCallback listener = listeners.get(i);
				listener.onRegisterResult(success,errorInfo);
			}
		}
		
	}

	boolean parseRegisterResponse(String response){
		
		
		// Accepts only a body longer than one character whose "code" is 200 and whose "data" is an
		// object. optInt gives 0 for a missing code, so {"msg":"x"} fails while
		// {"code":200,"data":{...}} succeeds.
		if(response != null&&response.length()>1){
			boolean parseSucc=false;
			JSONObject jRoot=null;
			try {
				jRoot=new JSONObject(response);
				if(jRoot!=null){
					int status=jRoot.optInt("code");
					String message=jRoot.optString("msg");
					message= PinyinUtil.nullToEmpty(message);
					JSONObject jData= jRoot.optJSONObject("data");
					if(status!=200 || jData==null){
						return false;
					}
					
					// Fields are written into the same UserData instance that GlobalData caches,
					// so other holders see them even before saveUserData persists it.
					UserData ud = GlobalData.getInstance().getUserData();
					ud.userId=jData.optInt("userId");
					ud.nickname=jData.optString("nickname");
					ud.nickname= PinyinUtil.nullToEmpty(ud.nickname);
					ud.avatar=jData.optString("avatar");
					ud.avatar= PinyinUtil.nullToEmpty(ud.avatar);
					ud.middleAvatar=jData.optString("middleAvatar");
					ud.middleAvatar= PinyinUtil.nullToEmpty(ud.middleAvatar);
					ud.littleAvatar=jData.optString("littleAvatar");
					ud.littleAvatar= PinyinUtil.nullToEmpty(ud.littleAvatar);
					ud.deviceId=jData.optString("deviceId");
					ud.deviceId= PinyinUtil.nullToEmpty(ud.deviceId);
					ud.contactCurrentVersion=jData.optInt("contactCurrentVersion");
					ud.mobile=jData.optString("mobile");
					ud.mobile= PinyinUtil.nullToEmpty(ud.mobile);
					ud.nationPrefixCode=jData.optString("nationPrefixCode");
					ud.nationPrefixCode= PinyinUtil.nullToEmpty(ud.nationPrefixCode);
					ud.prefixCodeMobile=jData.optString("prefixCodeMobile");
					ud.prefixCodeMobile= PinyinUtil.nullToEmpty(ud.prefixCodeMobile);
					ud.cloudpId=jData.optString("cloudpId");
					ud.cloudpId= PinyinUtil.nullToEmpty(ud.cloudpId);
					ud.createTime=jData.optString("createTime");
					ud.createTime= PinyinUtil.nullToEmpty(ud.createTime);
					ud.updateTime=jData.optString("updateTime");
					ud.updateTime= PinyinUtil.nullToEmpty(ud.updateTime);
					ud.token=jData.optString("token");
					ud.token= PinyinUtil.nullToEmpty(ud.token);
					GlobalData.getInstance().saveUserData(ud);
					parseSucc=true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return parseSucc;
			
		}
		else{
			return false;
		}
		
	}
	/**
	 * Retries call this directly, so they skip the network and device-id checks and keep the
	 * running retry count.
	 */
	void requestRegister()	{
		
		RegisterRequest request = new RegisterRequest(this, Request.Method.POST, "https://api.chatservice.example/v1/devices", new RegisterSuccessListener(this), new RegisterErrorListener(this));	
		RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(request);
	}
	
	public void register(RegisterCallback listener)	{
		if (listeners != null) {
			// The callback is stored before any check, so even an early failure reaches it, and it
			// stays registered for later results until removeListener is called.
			listeners.add(listener);
		}
		
		if (!DeviceManager.getInstance().updateNetworkState()) {
			notifyListeners(false,"network not connects");
			return;
		}
		
		if(DeviceManager.getInstance().getDeviceId() == null
		|| DeviceManager.getInstance().getDeviceId().length() <= 0) {
			notifyListeners(false,"device unique id is null!");
			return;
		}
		
		retryCount=0;
		requestRegister();
	}
	public boolean removeListener(RegisterCallback listener) {
		if (listeners != null && listener != null) {
			return listeners.remove(listener);
		} else {
			return false;
		}
	}
}
