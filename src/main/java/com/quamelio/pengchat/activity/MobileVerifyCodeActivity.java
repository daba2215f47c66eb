/*
 * Shares one query builder and one request helper between the two requests it makes. Each
 * request's reply is reduced to a single integer, with 200 taken as success. A code is requested
 * as soon as the screen opens and again on each get-code tap, with only a failure reported. The
 * bind button posts the trimmed code, and a 200 reply updates and saves the user's data before the
 * screen closes.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.HttpDef;
import com.quamelio.pengchat.model.ContactItem;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.net.RequestManager;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of binding a mobile: asks the backend to send a verify code to the number chosen on
 * MobileBindActivity (extras intent_param_mobile, intent_param_country_code as ContactItem JSON),
 * then binds the number with the code typed, stores it in UserData and tells Mine to refresh.
 */
public class MobileVerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = MobileVerifyCodeActivity.class.getSimpleName();

    /**
     * Replaced by the intent extra in onCreate, and read again when a bind succeeds to store the
     * number.
     */
    private String mobile = "";
    /**
     * Filled in place by copyFrom in onCreate; its country code goes into the query, the tips text
     * and the stored prefix.
     */
    private ContactItem countryInfo = new ContactItem();
    private EditText codeInput = null;

    /**
     * Query of both requests: the country code ("+" sent as %2B), the mobile and the device type.
     */
    private String mobileParams() {
        // For example a country code "+44" is sent as "nationPrefixCode=%2B44"; only the "+" is
        // escaped here, while the mobile goes through Uri.encode.
        return "nationPrefixCode=" + countryInfo.getCountryCode().replace("+", "%2B")
                + "&mobile=" + Uri.encode(mobile) + "&" + HttpDef.COMMON_PARAM;
    }

    /**
     * Runs the request and hands the reply's code to onResult, or -1 for a network error or a
     * reply that is not JSON.
     */
    private void send(int method, String url, final ResultListener onResult) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.debug(TAG, "response: " + response);
                // Stays -1 when the reply is not JSON, and optInt also gives -1 when "code" is
                // absent or not a number, so the success path and the error path both end in one
                // onResult call.
                int code = -1;
                try {
                    code = new JSONObject(response).optInt("code", -1);
                } catch (JSONException e) {
                }
                onResult.onResult(code);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(TAG, "request error: " + error.getMessage());
                onResult.onResult(-1);
            }
        });
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Receives the reply code: 200 for success, -1 for any failure send can see, or whatever other
     * code the backend put in the reply.
     */
    private interface ResultListener {
        void onResult(int code);
    }

    /**
     * A successful request is silent; only a code other than 200 shows the get-code failure toast.
     */
    final void requestVerifyCode() {
        // The user's cloudpId is formatted into the URL pattern, and the query from mobileParams
        // is appended straight after with no separator added here.
        String url = String.format(HttpDef.GET_VERIFY_CODE, GlobalData.getInstance().getUserData().cloudpId) + mobileParams();
        send(Request.Method.GET, url, new ResultListener() {
            @Override
            public void onResult(int code) {
                if (code != 200) {
                    Toast.makeText(MobileVerifyCodeActivity.this, R.string.get_code_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    final void bindMobile(String verifyCode) {
        String url = String.format(HttpDef.BIND_MOBILE, GlobalData.getInstance().getUserData().cloudpId) + mobileParams()
                + "&code=" + verifyCode;
        send(Request.Method.POST, url, new ResultListener() {
            @Override
            public void onResult(int code) {
                // Only a 200 reply binds; any other code, including -1, keeps the screen open with
                // a failure toast so the user can try again.
                if (code == 200) {
                    UserData userData = GlobalData.getInstance().getUserData();
                    userData.mobile = mobile;
                    userData.nationPrefixCode = countryInfo.getCountryCode();
                    // The stored full number is the country code followed by the mobile, e.g.
                    // "+44" and "5551234" give "+445551234".
                    userData.prefixCodeMobile = countryInfo.getCountryCode() + mobile;
                    // Saved before the broadcast is sent, so the stored data already holds the new
                    // number when Mine is told to refresh.
                    GlobalData.getInstance().saveUserData(userData);
                    sendBroadcast(new Intent("broadcast_action_update_mine"));
                    Toast.makeText(MobileVerifyCodeActivity.this, R.string.bind_mobile_success, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(MobileVerifyCodeActivity.this, R.string.bind_mobile_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code_btn:
                requestVerifyCode();
                break;
            case R.id.bind_btn:
                // A blank or all-space entry sends no request and only prompts for the code.
                String verifyCode = codeInput.getText().toString().trim();
                if (verifyCode.length() > 0) {
                    bindMobile(verifyCode);
                } else {
                    Toast.makeText(this, R.string.pls_input_verify, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.mobile_verify_code);
        mobile = getIntent().getStringExtra("intent_param_mobile");
        // Gson parses the country JSON extra into a new ContactItem, whose values copyFrom then
        // copies into the existing field.
        countryInfo.copyFrom(new Gson().fromJson(getIntent().getStringExtra("intent_param_country_code"), ContactItem.class));

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.bind_phone_number);
        TextView tips = (TextView) findViewById(R.id.verify_code_tips);
        tips.setText(getString(R.string.verify_code_tips) + " " + countryInfo.getCountryCode() + " " + mobile);
        codeInput = (EditText) findViewById(R.id.verify_code_input);
        Button getCodeButton = (Button) findViewById(R.id.get_code_btn);
        getCodeButton.setOnClickListener(this);
        Button bindButton = (Button) findViewById(R.id.bind_btn);
        bindButton.setOnClickListener(this);

        // No tap is needed for the first code; the get-code button only asks again.
        requestVerifyCode();
    }
}
