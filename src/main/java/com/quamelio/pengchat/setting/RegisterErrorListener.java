package com.quamelio.pengchat.setting;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quamelio.pengchat.util.Logger;

/**
 * Volley error path. It retries after 500 ms until three attempts have failed, then reports the
 * error message.
 */
class RegisterErrorListener implements Response.ErrorListener{
	
	final DeviceRegistrar outer;
	RegisterErrorListener(DeviceRegistrar o)
	{
		outer=o;
	}
	
	@Override
	public void onErrorResponse(VolleyError error)
	{
		outer.retryCount += 1;
		
		if(outer.retryCount < 3){
			outer.handler.postDelayed(new RegisterErrorRetry(this), 500);
		}else{
			outer.notifyListeners(false, error.getMessage());
		}
		// Logs after the counter is incremented, so the count shown includes this failure.
		Logger.error(outer.logTag,"auto registe error : "+ error.getMessage()+" REQUEST_CUR_TIMES:"+outer.retryCount+" times:"+System.currentTimeMillis());
	}
}
