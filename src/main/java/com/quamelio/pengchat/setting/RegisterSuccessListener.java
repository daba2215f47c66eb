/*
 * Handles an HTTP response to a registration request, with parseRegisterResponse deciding success.
 * A body that fails to parse counts toward the same three-attempt limit as network errors,
 * retrying after 500 ms or finally reporting a parse error.
 */
package com.quamelio.pengchat.setting;

import com.android.volley.Response;
import com.quamelio.pengchat.util.Logger;

class RegisterSuccessListener implements Response.Listener<String>{
	final DeviceRegistrar registrar;
	
	RegisterSuccessListener(DeviceRegistrar registrar){
		this.registrar=registrar;
	}
	@Override
	public void onResponse(String response) {
		Logger.error(registrar.logTag,"Auto registe succ REQUEST_CUR_TIMES:"+registrar.retryCount);
		boolean succ=registrar.parseRegisterResponse(response);
		
		if(!succ){
			registrar.retryCount+=1;
			if(registrar.retryCount<3){
				registrar.handler.postDelayed(new RegisterSuccessRetry(this), 500);
			}else{
				registrar.notifyListeners(false, "parse registe response data err");	
			}
		}else{
			registrar.notifyListeners(true,"regist succ");
		}
	
	}
	
}
