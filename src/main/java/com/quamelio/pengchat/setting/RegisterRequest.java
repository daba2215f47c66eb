/*
 * Volley string request whose POST body carries the device description as form fields; the owning
 * registrar is kept for its log tag.
 */
package com.quamelio.pengchat.setting;

import android.os.Build;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;

import java.util.HashMap;
import java.util.Map;

class RegisterRequest extends StringRequest{
	final DeviceRegistrar registrar;
	
	RegisterRequest(DeviceRegistrar registrar,int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.registrar=registrar;
	}
	
	@Override
	protected Map<String, String> getParams()
	{
		// Built fresh on each call, and every retry creates a new request, so
		// currentMillisecondTime differs per attempt.
		Map<String, String> params = new HashMap<String, String>();
		// The device id is sent as given. register checks that it is non-empty first, but retries
		// do not check again.
		params.put("deviceId", DeviceManager.getInstance().getDeviceId());
		params.put("deviceType", "1");
		// An empty or null model, manufacturer or MAC is sent as the literal "unkown", so each
		// field is always present.
		if(Build.MODEL!=null && Build.MODEL.length() > 0){
			params.put("deviceModel", Build.MODEL);// 设备型号
		} else {
			params.put("deviceModel", "unkown");// 设备型号
		}
		if(android.os.Build.MANUFACTURER!=null && android.os.Build.MANUFACTURER.length() > 0){
			params.put("manufacturer", android.os.Build.MANUFACTURER);// 设备厂商
		} else {
			params.put("manufacturer", "unkown");// 设备厂商
		}
		String macAddress = DeviceManager.getInstance().getMacAddress();
		if(macAddress!=null && macAddress.length() > 0){
			params.put("deviceMac", macAddress);		
		} else {
			params.put("deviceMac", "unkown");
		}
		params.put("appVersion", String.valueOf(DeviceManager.getInstance().getVersionName(PengApplication.getInstance().getBaseContext())));
		params.put("currentMillisecondTime", Long.toString(System.currentTimeMillis()));
		params.put("salt", "2");
		Logger.debug(registrar.logTag, "Registe params:" + params);
		return params;
	}
}
