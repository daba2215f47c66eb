/*
 * Lets the user edit their own display name and hands the saved name back to the activity that
 * opened this screen. onCreate builds the action bar, then fills the edit box from the global user
 * data and keeps that value as the original name. The done action trims the text into the nickname
 * field and calls submitNickname. For an unchanged name it reports success at once; otherwise it
 * queues a PUT on the shared Volley queue. Network callbacks post message 1 or 2 to the handler,
 * which either finishes with the decoded name as the result or shows an error dialog. The nickname
 * field is shared by the click, the request builder and the handler, so between encoding and the
 * success message it holds URL-encoded text.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.net.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class NicknameModifyActivity extends BaseActivity {

	final String TAG = NicknameModifyActivity.class.getSimpleName();
    
    EditText nicknameEdit = null;

    /**
     * Loaded from GlobalData when the screen opens. submitNickname compares against it to skip the
     * network call, and the handler compares the edit box against it to decide whether decoding is
     * needed.
     */
    private String originalNickname = "";
    
    /**
     * Set from the trimmed edit box on each done tap. submitNickname replaces it with its
     * URL-encoded form, and the success handler decodes it back before returning it.
     */
    String nickname = "";
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that creates the
	 * activity, so the dialog and finish() run there. Message 1 means success and 2 means failure.
	 */
	Handler handler = new Handler() {		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: { //editNickname success						
				try {
					// The field holds the URL-encoded form once a request was sent, so it is
					// decoded back before being returned. An unchanged name was never encoded.
					if (!nicknameEdit.getText().toString().trim().equals(originalNickname)) {
						nickname = URLDecoder.decode(nickname, "utf-8");
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// The caller reads the new name under the key "modify_nickname_return_intent".
				Intent data = new Intent();
				data.putExtra("modify_nickname_return_intent", nickname);
				NicknameModifyActivity.this.setResult(RESULT_OK, data);
				finish();
			}
				break;
			case 2:
				// Shown both for the Volley error callback and for a response that fails the code
				// or data check.
				showTipsDialog(getString(R.string.net_error) );
				break;
			default:
				break;
			}
		}
	};
	
    /**
     * 修改昵称。
     * @param newNickname
     */
    final boolean submitNickname(String newNickname) {
    	// Stays false unless a PUT is queued; an unchanged name posts success but still returns
    	// false.
    	boolean result = false;
    	UserData userData = GlobalData.getInstance().getUserData();
    	// Without a non-empty cloudpId no URL can be built, so this case only logs and shows the
    	// user nothing.
    	if (null != userData && null != userData.cloudpId && userData.cloudpId.length() > 0) {
	    	if (null != newNickname && newNickname.length() > 0) {
				// An unchanged name sends no request; message 1 finishes the screen with that same
				// name.
				if (newNickname.equals(originalNickname)) {				
					handler.sendEmptyMessage(1);					
				} else {
					// The query starts with "?" and every parameter is appended with a leading
					// "&", giving for example "...users/42?&nickname=Bob".
					String editNicknameUrl = String.format("https://api.messenger.example/api/v1/users/%s?", 
							userData.cloudpId);
					
					// This tests the field rather than the parameter; the done click sets both to
					// the same trimmed text before calling.
					if (null != nickname && nickname.length() > 0) {
						try{
							// The name is encoded in place, so the handler must decode it again;
							// for example "a b" becomes "a+b" here and turns back into "a b" on
							// success.
							nickname = URLEncoder.encode(nickname, "utf-8");
						}catch(UnsupportedEncodingException e){
							e.printStackTrace();
						}
		    			editNicknameUrl += "&nickname=" + nickname;
					}
					// All three avatar values are appended only when the main avatar is set; the
					// middle and little values are appended as they stand.
					if (null != GlobalData.getInstance().getUserData().avatar && GlobalData.getInstance().getUserData().avatar.length() > 0) {
						editNicknameUrl += "&avatar=" + GlobalData.getInstance().getUserData().avatar;
						editNicknameUrl += "&middleAvatar=" + GlobalData.getInstance().getUserData().middleAvatar;
						editNicknameUrl += "&littleAvatar=" + GlobalData.getInstance().getUserData().littleAvatar;
					}
					
			    	Response.Listener<String> responseListener = new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.error(TAG, "editNickname stringRequest succ response str:" + response);
							boolean nicknameResult = false;
		            		// Success needs a JSON body with code 200 and a "data" object. A body
		            		// of one character or less, malformed JSON, or any other code posts
		            		// message 2.
		            		if (null != response && response.length() > 1) {
		            			try {
		            				JSONObject responseObj = new JSONObject(response);
		            				if (null != responseObj) {
		            					int code = responseObj.optInt("code");
										String msg = responseObj.optString("msg");	
		                            	
										JSONObject jsonData = responseObj.optJSONObject("data");
										
		                            	if (code == 200 && null != jsonData) {
		                            		nicknameResult = true;
		                            	}
		            				}
		            			} catch (JSONException e) {
								}
		            		}
							if (nicknameResult) {	
								handler.sendEmptyMessage(1);								
							} else {
								handler.sendEmptyMessage(2);
							}
						}
					};
		
			    	// Volley routes network failures, timeouts and HTTP error statuses here, and
			    	// they all show the same network error dialog.
			    	Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.error(TAG, "editNickname error : " + error.getMessage());
							handler.sendEmptyMessage(2);
						}
					};
		
					StringRequest stringRequest = new StringRequest(Request.Method.PUT, editNicknameUrl, responseListener, errorListener);
					
					RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
					// True only means the request was queued; the outcome arrives later through
					// the handler.
					result = true;
	    		}
			} else {
				// A name that is empty after trimming stops here with a dialog, and no request is
				// sent.
				showTipsDialog( getString(R.string.nick_name_canot_be_null) );
			}
    	} else {
    		Logger.error(TAG, "editNickname error ,userData is null!");
    	}
    	return result;
	}
	    
	private void initViews() {
		// 初始化Action Bar。
		LinearLayout back_linearlayout = (LinearLayout) this.findViewById(R.id.action_bar_back_rl);
		back_linearlayout.setVisibility(View.VISIBLE);
		
		ImageView back_imageview = (ImageView) this.findViewById(R.id.action_bar_title_back_image);
		// The back views call finish() without setResult, so the caller receives RESULT_CANCELED.
		back_imageview.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				finish();
			}
		});
		back_imageview.setImageResource(R.drawable.chat_icon_back_bg);
		
		back_linearlayout.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {			
				finish();
			}
		});		
		
		//设置Action Bar的标题。
		TextView textView = (TextView) this.findViewById(R.id.action_bar_title_text);
		textView.setText(R.string.modify_nickname_string);

		TextView tvSubtitle = (TextView) this.findViewById(R.id.action_bar_title_subtext);
		final FrameLayout friendsAddActionLayout = (FrameLayout) this.findViewById(R.id.action_bar_title_action_layout);
		friendsAddActionLayout.setVisibility(View.VISIBLE);
		
		final ImageView socialAddImage = (ImageView) this.findViewById(R.id.action_bar_title_action_image);
		socialAddImage.setVisibility(View.GONE);
		
		TextView tvAction = (TextView) this.findViewById(R.id.action_bar_title_action);
		tvAction.setVisibility(View.VISIBLE);
		tvAction.setText( getString(R.string.done_string));
		tvAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Trimming first means a name of only spaces becomes empty and is rejected by
				// submitNickname.
				nickname = nicknameEdit.getText().toString().trim();
				submitNickname(nickname);
			}
		});
	}

    
    final void showTipsDialog(String messageStr) {
        // A screen the user has left shows no dialog.
        if (isFinishing()) {
            return;
        }
        // Logs whether the handler's looper runs on the main thread.
        Logger.debug(TAG, "showTipsDialog curThread:" + (handler.getLooper().getThread() == Looper.getMainLooper().getThread()) );
        // 显示提示弹框。
		TipsDialog tipsDialog = new TipsDialog(NicknameModifyActivity.this);
		tipsDialog.setDialogTitle( getString( R.string.tips_notice_string ) );
		tipsDialog.setDialogTip( messageStr );
		tipsDialog.setSingleButton(true);
		tipsDialog.show();
    }
    
	
	private void initNicknameEdit() {
		nicknameEdit = (EditText) this.findViewById(R.id.modify_nickname_edittext);
		// The watcher only recolours the done button and never disables it, so empty input is
		// caught by submitNickname instead.
		nicknameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String strInfo = nicknameEdit.getText().toString();
				Logger.debug(TAG, "initView mNicknameEdit onTextChanged:" + s + " strInfo:" + strInfo);
				TextView tvAction = (TextView) findViewById(R.id.action_bar_title_action);
				if (null != strInfo && strInfo.length() > 0) {
					// The text is fully opaque white when the box has text; when it is empty,
					// alpha 0x66 (102 of 255) dims it to about 40%.
					tvAction.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				} else {
					tvAction.setTextColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
				}
			}
		});
		
		//设置昵称。
		originalNickname = GlobalData.getInstance().getUserData().nickname;
		// The watcher is added before this setText, so it fires once here and the button colour
		// matches the loaded name.
		nicknameEdit.setText(originalNickname);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTranslucentStatusBar();		
		// The layout must be set before the init methods look up views. The edit box is only
		// assigned in initNicknameEdit, but the done click that reads it can only run after
		// onCreate.
		setContentView(R.layout.modify_nickname);
		
		// 初始化各View控件。
		initViews();
		// 初始化输入框。
		initNicknameEdit();
	}
}
