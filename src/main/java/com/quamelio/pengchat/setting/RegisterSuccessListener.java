package com.quamelio.pengchat.setting;

import com.android.volley.Response;
import com.quamelio.pengchat.util.Logger;

/**
 * Volley success path. A 2xx response whose body fails parseRegisterResponse is retried like a
 * network error.
 */
class RegisterSuccessListener implements Response.Listener<String>{
	final DeviceRegistrar outer;
	
	RegisterSuccessListener(DeviceRegistrar o){
		outer=o;
	}
	@Override
	public void onResponse(String response) {
		Logger.error(outer.logTag,"Auto registe succ REQUEST_CUR_TIMES:"+outer.retryCount);
		boolean succ=outer.parseRegisterResponse(response);
		
		if(!succ){
			outer.retryCount+=1;
			// The limit is hard-coded here rather than taken from maxRetryCount. With counting
			// from 0, this allows three attempts in total.
			if(outer.retryCount<3){
				outer.handler.postDelayed(new RegisterSuccessRetry(this), 500);
			}else{
				outer.notifyListeners(false, "parse registe response data err");	
			}
		}else{
			outer.notifyListeners(true,"regist succ");
		}
	
	}
	
}
