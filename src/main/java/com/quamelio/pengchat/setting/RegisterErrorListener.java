/*
 * Handles Volley failures of a registration request by bumping the registrar's shared retry count.
 * Below 3 it posts a RegisterErrorRetry 500 ms later on the registrar's handler; otherwise it
 * passes the Volley error message to every callback.
 */
package com.quamelio.pengchat.setting;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quamelio.pengchat.util.Logger;

class RegisterErrorListener implements Response.ErrorListener{
	
	final DeviceRegistrar registrar;
	RegisterErrorListener(DeviceRegistrar registrar)
	{
		this.registrar=registrar;
	}
	
	@Override
	public void onErrorResponse(VolleyError error)
	{
		registrar.retryCount += 1;
		
		if(registrar.retryCount < 3){
			registrar.handler.postDelayed(new RegisterErrorRetry(this), 500);
		}else{
			registrar.notifyListeners(false, error.getMessage());
		}
		Logger.error(registrar.logTag,"auto registe error : "+ error.getMessage()+" REQUEST_CUR_TIMES:"+registrar.retryCount+" times:"+System.currentTimeMillis());
	}
}
