/*
 * Lets the signed-in user pick a country prefix and enter a phone number, then asks the server
 * whether that number is already bound before moving on to the verification-code screen. A tap on
 * the verify button goes through requestVerifyCode, which builds a GET URL and queues it. The
 * answer becomes a message for the shared handler, which either forwards straight to
 * MobileVerifyCodeActivity or, when the number is already bound, first asks the user to confirm a
 * rebind. Country selection runs through a second activity started for result; its reply is merged
 * into countryInfo and redrawn through the same handler. onCreate must run initViews and findViews
 * before showing the default country, since the labels are looked up there.
 */
package com.quamelio.pengchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.model.ContactItem;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.net.RequestManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;

public class MobileBindActivity extends BaseActivity implements View.OnClickListener {
    final String TAG = MobileBindActivity.class.getSimpleName();

    TextView countryNameText = null;     //国家
    TextView countryCodeText;           //国家手机码
    EditText mobileInput = null;            //输入手机号

    private LinearLayout countryCodeLayout;
    private EditText secondInput = null;
    private TextView hintText = null;
    private Button verifyButton = null;

    private String pendingMobile = "";    //用于绑定的手机号码

    private int countdownSeconds = 60;
    private Timer countdownTimer = null;
    private TimerTask countdownTask = null;

    /**
     * Shared country choice: set to China (+86) in onCreate, overwritten by onActivityResult, and
     * serialized with Gson into the intent for the verification screen.
     */
    ContactItem countryInfo = new ContactItem();

    private final int initialState = 1;


    /**
     * Message codes: 1 redraws the country labels, 2 forwards to the verification screen, 3 offers
     * a rebind after the server reports the number as bound. The no-argument constructor binds it
     * to the looper of the thread that builds the activity, so request callbacks reach the views
     * through it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that comes after the user left the screen is dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: // 更新国家信息
                    countryNameText.setText(countryInfo.getCountryName());
                    countryCodeText.setText("(" + countryInfo.getCountryCode() + ")");
                    break;
                case 2:
                    //直接跳到MobileVerifyCodeActivity
                    String mobile = mobileInput.getText().toString();
                    Intent vcIntent = new Intent(MobileBindActivity.this, MobileVerifyCodeActivity.class);
                    vcIntent.putExtra("intent_param_mobile", mobile);
                    vcIntent.putExtra("intent_param_country_code", new Gson().toJson(countryInfo));
                    startActivity(vcIntent);
                    // Finishing drops this screen, so going back from the verification screen does
                    // not return here.
                    MobileBindActivity.this.finish();
                    break;
                case 3:
                    // Re-enabled here because requestVerifyCode disabled it; message 2 leaves it
                    // disabled since the activity finishes.
                    verifyButton.setEnabled(true);
                    showBindConfirmDialog();
                default:
                    break;
            }
        }
    };

    // 获取验证码
    private boolean requestVerifyCode(String mobile) {
        // Returns false without sending when there is no logged-in user id, the number is empty,
        // or it has 12 or more characters; only the empty case shows a tip to the user.
        UserData currUser = GlobalData.getInstance().getUserData();
        if (currUser == null || currUser.cloudpId == null || currUser.cloudpId.length() <= 0) { // 没有当前用户的登录信息，无须处理
            Logger.info(TAG, "getVerifyCode error ,userData is null!");
            return false;
        }
        if (null == mobile || mobile.length() <= 0) { // 手机号为空时，直接返回
            showTipsDialog(getString(R.string.mobile_null_hint));
            return false;
        }
        int mobileLength = mobile.length();
        // Any length from 1 to 11 passes: an 11-digit number goes on, while a 12-digit one returns
        // false with no message shown.
        if (mobileLength <= 0 || mobileLength >= 12) {
            return false; //wrong mobile format
        }

        this.pendingMobile = mobile;   //手机号定义为全局变量
        String url = String.format("https://api.example/v1/users/%s/bind-device?", currUser.cloudpId);
        // Example: +86 becomes %2B86, giving
        // bind-device?nationPrefixCode=%2B86&mobile=...&deviceType=1&currentMillisecondTime=<now>&salt=1.
        // The + is escaped by hand because in a query string an unescaped + is read as a space.
        if (countryInfo.getCountryCode() != null && countryInfo.getCountryCode().length() > 0) {
            String tmpNationPrefixCode = countryInfo.getCountryCode();
            tmpNationPrefixCode = tmpNationPrefixCode.replace("+", "%2B"); // 对+号进行编码
            if (tmpNationPrefixCode.length() > 0) {
                tmpNationPrefixCode = "nationPrefixCode=" + tmpNationPrefixCode;
                url += tmpNationPrefixCode;
            }
        }
        if (null != mobile && mobile.length() > 0) {
            // Uri.encode percent-escapes characters outside the unreserved set, so a + or space
            // typed in the number reaches the server unchanged.
            String tmpMobile = "mobile=" + Uri.encode(mobile);
            url += ("&" + tmpMobile);
        }

        String deviceType = "deviceType=1";
        url += "&" + deviceType;
        // The millisecond timestamp makes every request URL differ from the previous one.
        String currentTimeStr = "currentMillisecondTime=" + System.currentTimeMillis();
        url += "&" + currentTimeStr;
        url += "&salt=1";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a JSON body whose code is 305 counts as already bound. An empty,
                // one-character or unparsable body, any other code, and a network failure all go
                // straight to verification via message 2.
                boolean isBinded = false;
                if (response != null && response.length() > 1) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        if (responseObj != null) {
                            Logger.debug(TAG, "isBinded :" + responseObj.toString());
                            int code = responseObj.optInt("code");
                            responseObj.optString("msg");
                            isBinded = (code == 305);
                        }
                    } catch (JSONException exp) {
                    }
                }

                if (!isBinded) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(3); //已绑定处理
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.sendEmptyMessage(2);
            }
        });
        // Queued through the app-wide request manager, which is built from the application's base
        // context rather than this activity.
        RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
        // One request at a time: the button comes back when the rebind question is asked.
        verifyButton.setEnabled(false);

        return true;
    }

    private void initViews() {
        LinearLayout layout_title = (LinearLayout) findViewById(R.id.ll_title);
        layout_title.setVisibility(View.VISIBLE);

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        layout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.mobile_bind);

        TextView tv_search = (TextView) findViewById(R.id.tv_search);
        FrameLayout btn_add_friend = (FrameLayout) findViewById(R.id.btn_add_friend);
        btn_add_friend.setVisibility(View.INVISIBLE);
        ImageView image_add = (ImageView) findViewById(R.id.iv_add_friend);
        image_add.setVisibility(View.GONE);
        TextView tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
        tv_add_friend.setVisibility(View.GONE);
    }

    private void showTipsDialog(String msg) {
        // Logs whether the handler's looper runs on the main thread, that is, whether dialogs
        // started from handler messages are created on the UI thread.
        Logger.debug(TAG, "showTipsDialog curThread:" + (handler.getLooper().getThread() == Looper.getMainLooper().getThread()));
        TipsDialog curDialog = new TipsDialog(this);
        curDialog.setDialogTitle(getString(R.string.app_reveice));
        curDialog.setDialogTip(msg);
        curDialog.setCancelable(true);
        curDialog.show();
    }

    private void findViews() {
        countryCodeLayout = (LinearLayout) findViewById(R.id.ll_country_code);
        countryCodeLayout.setOnClickListener(this);

        countryNameText = (TextView) findViewById(R.id.countryNameText);
        countryCodeText = (TextView) findViewById(R.id.countryCodeText);
        mobileInput = (EditText) findViewById(R.id.mobileInput);
        mobileInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);

        secondInput = (EditText) findViewById(R.id.secondInput);
        secondInput.setInputType(EditorInfo.TYPE_CLASS_PHONE);

        hintText = (TextView) findViewById(R.id.hintText);
        hintText.setOnClickListener(this);

        verifyButton = (Button) findViewById(R.id.verifyButton);
        verifyButton.setOnClickListener(this);
    }

    /**
     * Show bind confirm dialog
     */
    final void showBindConfirmDialog() {
        // Reached only through message 3. Confirming does the same forward as message 2;
        // cancelling just closes the dialog, leaving the user here with the button enabled to try
        // again.
        final TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setDialogTitle(R.string.app_reveice);
        tipsDialog.setDialogTip(R.string.dialog_message);
        tipsDialog.setPositiveText(getString(R.string.dialog_confirm_btn));
        tipsDialog.setNegativeText(getString(R.string.dialog_cancel_btn));
        tipsDialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();

                String mobile = mobileInput.getText().toString();
                Intent vcIntent = new Intent(MobileBindActivity.this, MobileVerifyCodeActivity.class);
                vcIntent.putExtra("intent_param_mobile", mobile);
                vcIntent.putExtra("intent_param_country_code", new Gson().toJson(countryInfo));
                startActivity(vcIntent);
                MobileBindActivity.this.finish();
            }
        });
        tipsDialog.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
            }
        });
        tipsDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the country picker started in onClick; a cancelled pick or a
        // result without data changes nothing.
        if (Activity.RESULT_OK == resultCode && requestCode == 1 && data != null) {
            String nationJson = data.getStringExtra("contry_code_selected_return_intent");
            if (null != nationJson && nationJson.length() > 0) {
                // The field keeps the same object and takes on the parsed values, so the handler
                // and later intents see the new choice.
                countryInfo.copyFrom(new Gson().fromJson(nationJson, ContactItem.class));
            }
            // Sent even when the returned JSON is empty, in which case the labels are redrawn with
            // the unchanged country.
            handler.sendEmptyMessage(1);  // 更新国家信息
        }
    }

    @Override
    public void onClick(View v) {
        if (null != v) {
            switch (v.getId()) {
                case R.id.ll_country_code:
                    Intent countryIntent = new Intent(this, ContryCodeSelActivity.class);
                    startActivityForResult(countryIntent, 1);
                    break;
                case R.id.verifyButton:
                    // The boolean result is ignored; on every early return the button stays
                    // enabled, so the user can correct the number and tap again.
                    requestVerifyCode(mobileInput.getText().toString());  //获取验证码操作
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
        setContentView(R.layout.mobile_bind_setup);
        initViews();
        findViews();
        // Default country before any pick, written to the labels at once so they are filled before
        // a picker result can arrive.
        countryInfo.setCountryCode("+86");
        countryInfo.setCountryName("中国");
        countryInfo.setPinyin("zhongguo");
        countryNameText.setText(countryInfo.getCountryName());
        countryCodeText.setText("(" + countryInfo.getCountryCode() + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the screen directly; the method returns false for this and every other
            // key.
            case KeyEvent.KEYCODE_BACK:
                finish();
                return false;
        }
        return false;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }


}
