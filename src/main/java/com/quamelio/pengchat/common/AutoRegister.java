/*
 * Registers this device with a remote service and tells waiting callers the outcome. startRegiste
 * checks connectivity and the device's unique id, resets the attempt counter and status, then
 * requesRegiste posts a Volley form request whose body getParams builds. Each failed HTTP call or
 * unparseable reply uses one attempt and schedules another 500 ms later on mHandler, up to
 * REQUEST_MAX_TIMES. A reply that parseData accepts is copied into GlobalData's user record and
 * saved. responseListeners then sets the final status and notifies every listener registered so
 * far; the counter, status and listener list belong to the one shared instance.
 */
package com.quamelio.pengchat.common;

import android.os.Build;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.utils.PengLog;
import com.quamelio.pengchat.utils.StringHelper;
import com.quamelio.pengchat.utils.SystemUtils;
import com.quamelio.pengchat.utils.volley.VolleyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoRegister {

    /**
     * Result callback: isRegiste is true only when a reply was parsed and saved; RespMsg is a
     * short reason, or the Volley error message after the last network failure, which may be null.
     */
    public interface RegistingProgressListener{
        public void registeComplete(boolean isRegiste,String RespMsg);
    }

    private static AutoRegister mAutoRegInstance = null;
    /**
     * new Handler() binds to the Looper of the thread that first calls getInstance and throws if
     * that thread has none; every retry is posted to that thread.
     */
    private AutoRegister(){
        mHandler = new Handler();
    }

    /**
     * Lazily creates the single instance; because the method is synchronized, concurrent first
     * calls build only one.
     */
    public static synchronized AutoRegister getInstance(){
        if(null == mAutoRegInstance){
            mAutoRegInstance = new AutoRegister();
        }
        return mAutoRegInstance;
    }

    /**
     * Values returned by getLoginStatus; they are instance constants, so read them through
     * getInstance().
     */
    public final int LOGIN_STATUS_DOING = 0;
    public final int LOGIN_STATUS_SUCC = 1;
    public final int LOGIN_STATUS_IDLE = 2;
    public final int LOGIN_STATUS_FAIL = 3;

    /**
     * IDLE until a registration starts, DOING while its requests run, then SUCC or FAIL by its
     * outcome (set in responseListeners); resetLoginStatus sets IDLE again.
     */
    private int mLoginStatus = LOGIN_STATUS_IDLE;


    private String mPasswordMD5 = "";
    /**
     * Listeners stay registered after being notified, so each is called again on every later
     * outcome until removeResponseListener drops it; adding the same listener twice makes it fire
     * twice.
     */
    private ArrayList<RegistingProgressListener> mRegisteListenerList
            = new ArrayList<RegistingProgressListener>();
    /**
     * Total attempts per registration, counting the first: failures on attempts 1 and 2 each
     * schedule a retry, and the third failure ends the run because the counter reaches 3, which is
     * not below 3.
     */
    private final int REQUEST_MAX_TIMES = 3;
    /**
     * Attempts used by the current registration; only startRegiste resets it.
     */
    private Integer REQUEST_CUR_TIMES = 0;
    protected final String TAG = AutoRegister.class.getSimpleName();

    private Handler mHandler = null;

    /**
     * The listener is added before any check, so it also hears the immediate failures for no
     * network or an empty unique id; those report FAIL without passing through DOING. Calling this
     * while a registration is running resets the counter and starts a second request chain.
     */
    public void startRegiste(RegistingProgressListener registingListener){
        if(null != mRegisteListenerList){
            mRegisteListenerList.add(registingListener);
        }
        if(!SystemUtils.getInstance().checkConnectivity()){
            responseListeners(false,"network not connects");
            return;
        }

        if(null == SystemUtils.getInstance().getUniqueId()
                || SystemUtils.getInstance().getUniqueId().length() <= 0){
            responseListeners(false,"device unique id is null!");
            return;
        }

        // Reset before the first request so the three-attempt budget starts fresh.
        REQUEST_CUR_TIMES = 0;
        mLoginStatus = LOGIN_STATUS_DOING;
        requesRegiste();
    }


    private void requesRegiste(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/v1/devices",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String string) {
                        PengLog.e(TAG,"Auto registe succ REQUEST_CUR_TIMES:"
                                +String.valueOf(REQUEST_CUR_TIMES)+
                                " response str:"+string);
                        // A reply that parseData rejects, for example one without code 200 and a
                        // data object, uses an attempt just as a network error does.
                        if(!parseData(string)){
                            REQUEST_CUR_TIMES++;
                            if(REQUEST_CUR_TIMES < REQUEST_MAX_TIMES){
                                // Retries after 500 ms on mHandler's thread instead of at once.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        requesRegiste();
                                    }
                                },500);
                            }else{
                                responseListeners(false,"parse registe response data err");
                            }
                        }else{
                            responseListeners(true,"regist succ");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The counter rises before the check, so with a limit of 3 the error on the third
                // attempt reports failure instead of retrying.
                REQUEST_CUR_TIMES++;
                if(REQUEST_CUR_TIMES < REQUEST_MAX_TIMES){
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requesRegiste();
                        }
                    },500);
                }else{
                    responseListeners(false,error.getMessage());
                }
                PengLog.e(TAG, "auto registe error : " + error.getMessage()
                        +" REQUEST_CUR_TIMES:"+String.valueOf(REQUEST_CUR_TIMES)
                        +" times:"+ System.currentTimeMillis()) ;
            }
        }) {

            // Each attempt builds a new request, so this map, including its
            // currentMillisecondTime, is rebuilt for every retry.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("deviceType", "1");
                params.put("deviceId",SystemUtils.getInstance().getUniqueId());
                // Model, manufacturer and MAC fall back to "unkown" when null or empty, so every
                // key is always sent.
                if(null != Build.MODEL && Build.MODEL.length() > 0){
                    params.put("deviceModel",Build.MODEL);
                }else{
                    params.put("deviceModel","unkown");
                }
                if(null != Build.MANUFACTURER && Build.MANUFACTURER.length() > 0){
                    params.put("manufacturer",Build.MANUFACTURER);
                }else{
                    params.put("manufacturer","unkown");
                }
                String wifiMacAddr = SystemUtils.getInstance().getMacAddress();
                if(wifiMacAddr != null && wifiMacAddr.length() > 0){
                    params.put("deviceMac",wifiMacAddr);
                }else{
                    params.put("deviceMac","unkown");
                }
                // Version comes from SystemUtils.GetVersion for the application's base context and
                // is sent as its string form.
                params.put("appVersion",
                        String.valueOf(SystemUtils.getInstance().GetVersion(PengApplication
                                .getInstance().getBaseContext())));
                params.put("currentMillisecondTime"
                        ,Long.toString(System.currentTimeMillis()));//current time
                params.put("salt","2");

                PengLog.d(TAG, "Registe params:" + params);
                return params;
            }
        };

        // Queued on the shared Volley queue; the listeners above run when the request completes.
        VolleyUtil.getVolleyInstance(PengApplication.getInstance().
                getBaseContext()).addToRequestQueue(stringRequest);
    }
    /**
     * Iterates over a copy of the list, so a listener that removes itself during the callback
     * does not make the next one be skipped.
     */
    private void responseListeners(boolean isRegiste,String msg){
        // Status is set before any listener runs, so a listener that calls getLoginStatus sees
        // SUCC or FAIL.
        mLoginStatus = isRegiste ? LOGIN_STATUS_SUCC : LOGIN_STATUS_FAIL;
        if(null != mRegisteListenerList){
            ArrayList<RegistingProgressListener> listeners
                    = new ArrayList<RegistingProgressListener>(mRegisteListenerList);
            for(int i=0;i<listeners.size();i++){
                listeners.get(i).registeComplete(isRegiste,msg);
            }
        }
    }

    /**
     * Removes one occurrence; returns false for null or for a listener that isn't registered.
     */
    public boolean removeResponseListener(RegistingProgressListener registingListener){
        if(null != mRegisteListenerList
                && null != registingListener){
            return mRegisteListenerList.remove(registingListener);
        }
        return false;
    }

    /**
     * Returns true only when the reply is JSON with code 200 and a data object, after copying data
     * into the user record and saving it; otherwise returns false, including for malformed JSON.
     */
    private boolean parseData(String strResult) {
        // Rejects null and strings of length 0 or 1 before parsing, so a lone "{" fails here
        // rather than in JSONObject.
        if(strResult == null || strResult.length() <= 1){
            return false;
        }

        try {
            JSONObject objResult = new JSONObject(strResult);
            if (objResult != null) {
                // optInt yields 0 when code is missing or not a number, so such replies fail the
                // 200 check.
                int resCode = objResult
                        .optInt("code");
                StringHelper.doReplaceNullStr(objResult
                        .optString("msg"));

                JSONObject data = objResult.optJSONObject("data");

                if (resCode == 200 && null != data) {
                    // The record from getUserData is filled field by field, so any field this
                    // method does not set keeps the value that getUserData returned.
                    UserData userData = GlobalData.getInstance().getUserData();
                    // optInt turns a missing number into 0.
                    userData.userId = data.optInt("userId");
                    userData.nickname = StringHelper.doReplaceNullStr
                            (data.optString("nickname"));
                    userData.avatar = StringHelper.doReplaceNullStr
                            (data.optString("avatar"));
                    userData.middleAvatar = StringHelper.doReplaceNullStr
                            (data.optString("middleAvatar"));
                    userData.littleAvatar = StringHelper.doReplaceNullStr
                            (data.optString("littleAvatar"));
                    userData.deviceId = StringHelper.doReplaceNullStr
                            (data.optString("deviceId"));

                    userData.contactCurrentVersion = data.optInt
                            ("contactCurrentVersion");
                    userData.mobile = StringHelper.doReplaceNullStr
                            (data.optString("mobile"));
                    userData.nationPrefixCode = StringHelper.doReplaceNullStr
                            (data.optString("nationPrefixCode"));
                    userData.prefixCodeMobile = StringHelper.doReplaceNullStr
                            (data.optString("prefixCodeMobile"));
                    userData.cloudpId = StringHelper.doReplaceNullStr
                            (data.optString("cloudpId"));
                    userData.createTime = StringHelper.doReplaceNullStr
                            (data.optString("createTime"));
                    userData.updateTime = StringHelper.doReplaceNullStr
                            (data.optString("updateTime"));


                    // Saved before returning true, so listeners that hear of success can read the
                    // new record.
                    GlobalData.getInstance().saveUserData(userData);


                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The only way back to IDLE, since startRegiste sets DOING or FAIL and never IDLE.
     */
    public void resetLoginStatus(){
        mLoginStatus = LOGIN_STATUS_IDLE;
    }

    public int getLoginStatus(){
        return mLoginStatus;
    }
}
