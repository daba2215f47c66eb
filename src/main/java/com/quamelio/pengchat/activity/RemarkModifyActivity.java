/*
 * Lets the user set the remark shown for one contact and returns it to the caller. onCreate parses
 * the contact from the JSON extra "contact_fragment_intent_data" with Gson. The edit box then
 * starts with the contact's current name, which becomes the original remark, and the done action
 * trims the text and calls submitRemark. An unchanged remark finishes at once. Otherwise a PUT is
 * queued, and on a code-200 response the contact's name is updated through ContactManager and an
 * update broadcast is sent before the handler returns the remark. onDestroy clears the handler, so
 * callbacks that arrive later do nothing.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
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
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.net.RequestManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RemarkModifyActivity extends BaseActivity {

	final String TAG = RemarkModifyActivity.class.getSimpleName();

	EditText remarkEdit = null;
	/**
	 * The trimmed text from the last done tap. It is returned to the caller on success and is
	 * never URL-encoded.
	 */
	String remark = "";
	/**
	 * Parsed from the launching intent. It stays null when the extra is absent or empty, and then
	 * submitRemark only logs.
	 */
	PengContact contact = null;

	/**
	 * The contact's name at load time; submitting an equal remark sends no request.
	 */
	private String originalRemark = "";
	private String savedRemark = "";

	/**
	 * Message 1 finishes with the remark as the result, and 2 shows the failure dialog. The field
	 * is set to null in onDestroy, which is why each callback checks it first.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: { // editRemark success
				Intent data = new Intent();
				// The caller reads the remark under the key "modify_remark_return_intent".
				data.putExtra("modify_remark_return_intent", remark);
				RemarkModifyActivity.this.setResult(RESULT_OK, data);
				finish();
			}
				break;
			case 2:
				showTipsDialog(getString(R.string.edit_remark_failure));
				break;
			default:
				break;
			}
		}
	};

	private void showTipsDialog(String messageStr) {
		Logger.debug(
				TAG,
				"showTipsDialog curThread:"
						+ (handler.getLooper().getThread() == Looper
								.getMainLooper().getThread()));
		// 显示提示弹框。
		TipsDialog tipsDialog = new TipsDialog(RemarkModifyActivity.this);
		tipsDialog.setDialogTitle(getString(R.string.tips_notice_string));
		tipsDialog.setDialogTip(messageStr);
		tipsDialog.setSingleButton(true);
		tipsDialog.show();
	}

	/**
	 * Sets the enabled state and colour together; disabled text uses alpha 0x66, about 40%
	 * opacity.
	 */
	private void setSubmitEnabled(boolean enable) {
		TextView tvSend = (TextView) findViewById(R.id.action_bar_title_action);
		tvSend.setEnabled(enable);
		if (enable)
			tvSend.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
		else
			tvSend.setTextColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
	}

	/**
	 * 修改连系人备注
	 * 
	 * @param mContact
	 * @param mRemark
	 * @return 是否发出了修改请求
	 */
	final boolean submitRemark(PengContact mContact, String mRemark) {
		// Stays false unless a PUT is queued; an unchanged remark posts success but returns false.
		boolean result = false;
		UserData userData = GlobalData.getInstance().getUserData();
		// A missing contact is handled like missing user data: it is only logged, and no dialog is
		// shown.
		if (null != userData && null != userData.cloudpId && userData.cloudpId.length() > 0
				&& mContact != null) {
			if (null != mRemark && mRemark.length() > 0) {
				if (mRemark.equals(originalRemark)) {
					handler.sendEmptyMessage(1);
				} else {
					// The path carries the user's cloudpId and the contact's getJob() value.
					String editRemarkUrl = String.format("https://api.messenger.example/api/v1/users/%s/contacts/%s/remark?", 
							userData.cloudpId, mContact.getJob());

					if (null != mRemark && mRemark.length() > 0) {
						String strRemarkUTF8 = mRemark;
						try {
							// Only a local copy is encoded, so mRemark stays plain text for the
							// stored contact name and the result; for example "a b" is sent as
							// "a+b".
							strRemarkUTF8 = URLEncoder.encode(mRemark, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						editRemarkUrl += "&remark=" + strRemarkUTF8;
					}

					// userId is added only when the contact's type is 1 and the user id is
					// positive.
					if (Integer.valueOf(1).equals(contact.getType()) && userData.userId > 0) {
						editRemarkUrl += "&userId=" + userData.userId;
					}

					// 无同步状态时，根据好友名是否与联系人ID一致判断联系人类型
					if (mContact.getSyncState() == null) {
						// For example, friendName "abc" with job "abc" sends contactType=2, while
						// a different or empty friendName sends contactType=1.
						if (!TextUtils.isEmpty(mContact.getFriendName())
								&& mContact.getFriendName().equals(mContact.getJob())) {
							editRemarkUrl += "&contactType=2";
						} else {
							editRemarkUrl += "&contactType=1";
						}
					} else {
						// When a sync state exists, its value is sent as contactType unchanged.
						editRemarkUrl += "&contactType=" + mContact.getSyncState();
					}
					// contactId repeats the job value that is already in the path.
					editRemarkUrl += "&contactId=" + contact.getJob();

					Response.Listener<String> responseListener = new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							Logger.error(TAG, "editRemark stringRequest succ response str:" + response);
							boolean remarkResult = false;
							if (null != response && response.length() > 1) {
								try {
									JSONObject responseObj = new JSONObject(response);
									if (null != responseObj) {
										int code = responseObj
												.optInt("code");
										String msg = responseObj
												.optString("msg");

										JSONObject jsonData = responseObj
												.optJSONObject("data");

										// The local contact is renamed and saved before message 1
										// is posted, so any receiver reloading contacts on the
										// broadcast already sees the new name.
										if (code == 200 && null != jsonData) {
											remarkResult = true;
											contact.setName(mRemark);
											ContactManager cm = ContactManager.getInstance();
											cm.updateContact(contact);
											
											Intent intent = new Intent("broadcast_action_update_contacts");
											sendBroadcast(intent);
										}
									}
								} catch (JSONException e) {
								}
							}
							if (remarkResult) {
								// The handler is null once onDestroy has run, so a response that
								// arrives after the screen closes is dropped.
								if (handler != null)
									handler.sendEmptyMessage(1);
							} else {
								if (handler != null)
									handler.sendEmptyMessage(2);
							}
						}
					};

					// Network failures, timeouts and HTTP error statuses all lead to the same
					// failure dialog.
					Response.ErrorListener errorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger.error(TAG, "editRemark error : " + error.getMessage());
							if (handler != null)
								handler.sendEmptyMessage(2);
						}
					};

					StringRequest stringRequest = new StringRequest(
							Request.Method.PUT, editRemarkUrl,
							responseListener, errorListener);

					RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(stringRequest);
					result = true;
				}
			} else {
				// An empty remark shows this message, and no request is sent.
				showTipsDialog(getString(R.string.nick_name_canot_be_empty));
			}
		} else {
			Logger.error(TAG, "editRemark error ,userData is null!");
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

		// 设置Action Bar的标题。
		TextView textView = (TextView) this.findViewById(R.id.action_bar_title_text);
		textView.setText(R.string.modify_remark_string);

		TextView tvSubtitle = (TextView) this.findViewById(R.id.action_bar_title_subtext);
		final FrameLayout friendsAddActionLayout = (FrameLayout) this.findViewById(R.id.action_bar_title_action_layout);
		friendsAddActionLayout.setVisibility(View.VISIBLE);

		final ImageView socialAddImage = (ImageView) this.findViewById(R.id.action_bar_title_action_image);
		socialAddImage.setVisibility(View.GONE);

		TextView tvAction = (TextView) this.findViewById(R.id.action_bar_title_action);
		tvAction.setVisibility(View.VISIBLE);
		tvAction.setText(getString(R.string.remark_done_string));
		tvAction.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A remark of only spaces trims to empty and is then rejected by submitRemark with
				// a dialog.
				remark = remarkEdit.getText().toString();
				if (!TextUtils.isEmpty(remark)) {
					remark = remark.trim();
				}
				submitRemark(contact, remark);
			}
		});
	}

	private void initRemarkEdit() {
		remarkEdit = (EditText) this.findViewById(R.id.modify_remark_edittext);
		// Unlike the nickname screen, this watcher also disables the done button, so an empty box
		// cannot be submitted by a tap.
		remarkEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String strInfo = remarkEdit.getText().toString();
				Logger.debug(TAG, "initView mRemarkEdit onTextChanged:" + s + " strInfo:" + strInfo);
				TextView tvAction = (TextView) findViewById(R.id.action_bar_title_action);
				if (null != strInfo && strInfo.length() > 0) {
					tvAction.setEnabled(true);
					tvAction.setTextColor(Color.argb(0xFF, 0xFF, 0xFF, 0xFF));
				} else {
					tvAction.setEnabled(false);
					tvAction.setTextColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
				}
			}
		});

		// With no contact the box stays empty. Otherwise setText fires the watcher, and
		// setSubmitEnabled then applies the same state explicitly.
		if (null != contact) {
			originalRemark = contact.getName();
			remarkEdit.setText(originalRemark);

			if (null != originalRemark && originalRemark.length() > 0) {
				setSubmitEnabled(true);
			} else {
				setSubmitEnabled(false);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTranslucentStatusBar();
		setContentView(R.layout.remark_modify);

		// The contact must be parsed before the init methods run, because initRemarkEdit reads it
		// to fill the box.
		Intent intent = getIntent();
		if (intent != null) {
			String contactObject = intent.getStringExtra("contact_fragment_intent_data");
			if (contactObject != null && contactObject.length() > 0) {
				contact = new Gson().fromJson(contactObject, PengContact.class);
			}
		}

		// 初始化各View控件。
		initViews();
		// 初始化输入框。
		initRemarkEdit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the handler stops a response that arrives after destruction from finishing the
		// activity or showing a dialog; a message already queued is removed first.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}
}
