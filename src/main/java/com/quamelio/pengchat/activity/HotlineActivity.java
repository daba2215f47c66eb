/*
 * Shows a detail screen for one fixed number, the friend name "12345", and lets the user place an
 * audio or video call to it. onCreate fills the shared contact with defaults and draws it, then
 * sends a search request. A successful response overwrites that contact, sets numberExists and
 * redraws on the UI thread. The two call buttons go through checkAndStartCall, which tests
 * connection, the GlobalData loaded flag, the search result, audio and camera permission and a
 * mobile-data prompt in that order. Only then does startCalling launch DialOutActivity with the
 * contact as JSON and fill the shared call record.
 */
package com.quamelio.pengchat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.custom.CircleImageView;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.setting.ImageOptions;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PinyinUtil;
import com.quamelio.pengchat.net.RequestManager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;

public class HotlineActivity extends BaseActivity implements View.OnClickListener {
	final String tag = HotlineActivity.class.getSimpleName();

	private CircleImageView avatarView = null;
	private TextView avatarText = null;
	private TextView nicknameView = null;
	private TextView numberView = null;


	private Button audioCallButton = null;
	private Button videoCallButton = null;

	/**
	 * Stays false until a search response has code 200 and a non-empty data array; while false,
	 * checkAndStartCall refuses to call.
	 */
	boolean numberExists = false;
	/**
	 * Last mode picked in onClick, kept so that onRequestPermissionsResult can retry the same kind
	 * of call after a grant.
	 */
	private boolean videoCall = true;


	/**
	 * One contact shared by the onCreate defaults, the search response, updateContactView and
	 * startCalling; the response changes its fields in place rather than replacing it.
	 */
	PengContact contact = new PengContact();

	/**
	 * Set by startCalling from the friend name prefix just before it is put into the outgoing
	 * intent.
	 */
	private String callType;

	/**
	 * 保存最近一次通话记录
	 *
	 * @param contact 联系人数据
	 */
	private void saveContactRecord(PengContact contact) {
		if (contact == null) {
			return;
		}

		// Fields are set on the object GlobalData returns; no separate save call is made in this
		// method.
		ContactRecord record = GlobalData.getInstance().getRecord();
		record.setMobile(contact.getMobile());
		record.setRemark(contact.getRemark());
		record.setName(contact.getName());
		record.setFriendName(contact.getFriendName());
		// The state is set to 2 (outgoing) for every record written from this screen.
		record.setState(GlobalDef.PENG_CALLLOG_STATE_CALL_OUT);
		record.setStatusText(getString(2131230757));
        // The phone, address and company fields carry the avatar, middle avatar and little avatar
        // paths taken from the search response, so the record keeps the image paths under those
        // names.
        record.setPhone(contact.getPhone());
		record.setVersion(contact.getVersion());
		record.setAddress(contact.getAddress());
		record.setCompany(contact.getCompany());
		record.setTime(new Date());
	}

	/**
	 * 显示消息对话框
	 *
	 * @param msg 提示内容
	 */
	private void showMessage(String msg) {
		// Single-button dialog with the standard prompt title, used for every refusal in
		// checkAndStartCall before Android M.
		final TipsDialog dialogMessage = new TipsDialog(HotlineActivity.this);
		dialogMessage.setDialogTitle(getString(R.string.txt_prompt));
		dialogMessage.setDialogTip(msg);
		dialogMessage.setSingleButton(true);
		dialogMessage.show();
	}

	/**
	 * 判断并开始呼叫
	 *
	 * @param video 视频或语音
	 */
	private void checkAndStartCall(final boolean video) {
		// Checks run in order and the first failing one shows its message and stops, so
		// permissions are only requested once connection, loaded state and number are all good.
		if (!DeviceManager.getInstance().isConnected()) {
			showMessage(getString(R.string.tips_connect_service_unavaliable));
		} else if (!GlobalData.getInstance().isLoaded()) {
			showMessage(getString(R.string.tips_sdk_unavaliable));
		} else if (!numberExists) {
			showMessage(getString(R.string.tips_enter_number_unavaliable));
		} else if (!DeviceManager.getInstance().requestPermission(this, Manifest.permission.RECORD_AUDIO, GlobalDef.PERMISSION_REQUEST_CONTACT_AUDIO_RECORD)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				showMessage(getString(R.string.tips_permission_required_record));
			}else{
				Toast.makeText(this,getString(R.string.tips_permission_required_record),Toast.LENGTH_SHORT).show();
			}
		} else if (!DeviceManager.getInstance().requestPermission(this, Manifest.permission.CAMERA, GlobalDef.PERMISSION_REQUEST_CONTACT_CAMERA)) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				showMessage(getString(R.string.tips_permission_required_camera));
			}else{
				Toast.makeText(this, getString(R.string.tips_permission_required_camera), Toast.LENGTH_SHORT).show();
			}
		} else if (!DeviceManager.getInstance().isWifiConnected() && GlobalData.getInstance().is234gCallingTip()) {
			final TipsDialog dialogMessage = new TipsDialog(HotlineActivity.this);
			dialogMessage.setCanceledOnTouchOutside(false);
			dialogMessage.setDialogTitle(getString(R.string.txt_prompt));
			dialogMessage.setDialogTip(getString(R.string.tips_mobile_calling_notice));
			dialogMessage.setOnPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCalling(video);
					dialogMessage.dismiss();
				}
			});
			dialogMessage.setOnNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogMessage.dismiss();
				}
			});
			dialogMessage.show();
		} else {
			startCalling(video);
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initViews() {
        // Both the whole action bar layout and its back icon close the screen; the right side of
        // the bar is hidden.
        LinearLayout backView = (LinearLayout) findViewById(R.id.custom_actionbar_layout);
        backView.setVisibility(View.VISIBLE);

        ImageView backImageView = (ImageView) findViewById(R.id.nav_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
		backImageView.setImageResource(R.drawable.icon_finish);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleView = (TextView) findViewById(R.id.nav_title);
        titleView.setText(R.string.caller_detail);

        TextView titleViewTips = (TextView) findViewById(R.id.nav_title_tips);

        FrameLayout buttonRightLayout = (FrameLayout) findViewById(R.id.right_lay);
        buttonRightLayout.setVisibility(View.INVISIBLE);

        ImageView buttonRightImage = (ImageView) findViewById(R.id.right_img);
        buttonRightImage.setVisibility(View.GONE);

		TextView buttonRightText = (TextView) findViewById(R.id.right_btn);
        buttonRightText.setVisibility(View.GONE);
	}

	/**
	 * A null friend name only logs and returns, so nothing is launched and no record is filled. A
	 * name starting with "vc" is a conference and anything else is P2P, e.g. "vc100" gives
	 * CALL_TYPE_CONFERENCE and "12345" gives CALL_TYPE_P2P.
	 */
	private void startCalling(final boolean video) {
		String friendId = contact.getFriendName();

		if (friendId == null) {
			Logger.error(tag, "startCalling err (cloudpid is null)");
		} else {
			if(friendId.startsWith("vc")) {
				callType = "CALL_TYPE_CONFERENCE";
			}else {
				callType = "CALL_TYPE_P2P";
			}

				Intent intent = new Intent("action_calling");
				intent.setClass(this, DialOutActivity.class);
				// The callee extra is empty; the contact itself travels to DialOutActivity
				// serialized with Gson.
				intent.putExtra("PARAM_CALLEE", "");
				intent.putExtra("PARAM_CALL_TYPE", callType);
				intent.putExtra("intent_param_is_video", video);
				intent.putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_OUTGOING");
				intent.putExtra("intent_param_peng_contact", new Gson().toJson(contact));
				startActivity(intent);

				// The record is filled after startActivity, which only queues the launch, so it
				// still runs on this screen.
				saveContactRecord(contact);
		}
	}

	/**
	 * 判断本企业号码是否存在的后台接口
	 *
	 * @param number 本企业号码
	 * @return 是否已发出请求
	 */
	private boolean searchUser(final String number) {
		// Returns true once the request is queued and false for an empty number or an empty
		// cloudpId. The return says nothing about whether the number exists, which is known only
		// when the response arrives; onCreate ignores it.
		boolean result = false;
		if (!TextUtils.isEmpty(number)) {
			UserData self = GlobalData.getInstance().getUserData();
			if (!TextUtils.isEmpty(self.cloudpId)) {
				String cloudpid = self.cloudpId;
				int userid = self.userId;
				String keyword = number;
				try {
					// If encoding fails the keyword is sent as given.
					keyword = URLEncoder.encode(keyword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// Parameters are appended right after "?", so the query begins with "&" and
				// nationPrefixCode is sent empty; for "12345" the tail reads
				// ?&userId=<id>&operation=SEARCH_CLDOUP&nationPrefixCode=&keyword=12345.
				String url = String.format("https://api.chatservice.example/api/v1/users/%s/search-user?", self.cloudpId);
				url += "&userId=" + userid;
				url += "&operation=" + "SEARCH_CLDOUP";
				url += "&nationPrefixCode=" + "&keyword=" + keyword;

				StringRequest searchRequest = new StringRequest(Request.Method.GET, url
						, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.debug(tag, "queryNumber response :" + response);
						if (response != null) {
							try {
								// Responses of length 0 or 1 are skipped, and a JSONException or a
								// network error is dropped silently. numberExists then stays false
								// and calls are refused with the number-unavailable message.
								if (response.length() > 1) {
									JSONObject responseObj = new JSONObject(response);
									if (responseObj != null) {
										Logger.debug(tag, "numberEixst :" + responseObj.toString());

										int code = responseObj.optInt("code");
										String message = responseObj.optString("msg");
										JSONArray data = responseObj.optJSONArray("data");

										if (code == 200 && data != null && data.length() != 0) {
											numberExists = true;

											// Every element is copied into the same contact, so
											// with several results the last non-null one wins.
											// cloudpId becomes the friend name used both as the
											// shown number and for the call type.
											for (int i = 0; i < data.length(); i++) {
												JSONObject contactObject = data.optJSONObject(i);
												if (contactObject != null) {
													contact.setRemark(PinyinUtil.nullToEmpty(contactObject.optString("nickname")));
                                                    //联系人头像
                                                    contact.setPhone(PinyinUtil.nullToEmpty(contactObject.optString("avatar")));

                                                    //中头像
                                                    contact.setAddress(PinyinUtil.nullToEmpty(contactObject.optString("middleAvatar")));

                                                    //小头像
                                                    contact.setCompany(PinyinUtil.nullToEmpty(contactObject.optString("littleAvatar")));
                                                    contact.setMobile(PinyinUtil.nullToEmpty(contactObject.optString("mobile")));
													contact.setFriendName(PinyinUtil.nullToEmpty(contactObject.optString("cloudpId")));
													contact.setSource(contactObject.optInt("contactStatus"));
													contact.setJob(PinyinUtil.nullToEmpty(contactObject.optString("contactId")));
													// The name comes from contactRemark; when it is
													// empty updateContactView falls back to the hot line
													// label.
													contact.setName(PinyinUtil.nullToEmpty(contactObject.optString("contactRemark")));
													contact.setSecondMobile(PinyinUtil.nullToEmpty(contactObject.optString("prefixCodeMobile")));
													contact.setPinyin(PinyinUtil.nullToEmpty(contactObject.optString("nationPrefixCode")));
													contact.setVersion(contactObject.optInt("ifContact"));
													contact.setSyncState(contactObject.optInt("type"));
												}
											}
											// The view update is posted to the UI thread because
											// it touches views.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													//更新联系人界面
													updateContactView();
												}
											});
										}
									}
								}
							} catch (JSONException ex) {

							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
				// The queue is fetched with the application base context rather than this
				// activity.
				RequestManager.getInstance(PengApplication.getInstance().getBaseContext()).addToRequestQueue(searchRequest);

				result = true;
			}
		}

		return result;
	}


	private void bindViews() {
		audioCallButton = (Button) findViewById(R.id.audio_call_button);
		audioCallButton.setOnClickListener(this);

		videoCallButton = (Button) findViewById(R.id.video_call_button);
		videoCallButton.setOnClickListener(this);

		avatarView = (CircleImageView) findViewById(R.id.number_detail_avatar_image);
		avatarText = (TextView) findViewById(R.id.number_detail_avatar_text);

		nicknameView = (TextView) findViewById(R.id.number_detail_nickname);
		numberView = (TextView) findViewById(R.id.number_detail_number);
	}

	private int[] iconResIds = {R.drawable.avatar_background_blue,
			R.drawable.avatar_background_green,
			R.drawable.avatar_background_orange,
			R.drawable.avatar_background_purple};
	private int iconIndex = 0;

	/**
	 * 更新联系人界面
	 */
	final void updateContactView() {
		// The name line shows the contact name or the hot line label, and the number line shows
		// the friend name. With no avatar path in phone, a text avatar is built from the shown
		// name on a background AvatarHelper picks by friend name; otherwise the default image is
		// set as a placeholder and the remote image is loaded over it.
		if (contact != null) {
			if (!TextUtils.isEmpty(contact.getName())) {
				nicknameView.setText(contact.getName());
			}else{
				nicknameView.setText(getString(R.string.hot_line));
			}
			numberView.setText(contact.getFriendName());

			if(TextUtils.isEmpty(contact.getPhone())){
				avatarView.setVisibility(View.GONE);
				avatarText.setVisibility(View.VISIBLE);
				String displayName = AvatarHelper.getInstance().getDisplayName(nicknameView.getText().toString());
				avatarText.setText(displayName);
				String friendName = contact.getFriendName();
				AvatarHelper.getInstance().setAvatarBackground(avatarText, friendName, 1);
			}else{
				avatarView.setVisibility(View.VISIBLE);
				avatarText.setVisibility(View.GONE);
				avatarView.setImageResource(R.mipmap.default_avatar);

				// The middle avatar path in address is preferred and the plain avatar path in
				// phone is the fallback, e.g. an empty address with phone "a/b.png" loads the
				// static base followed by "a/b.png".
				String avatarPic = "http://static.chatservice.example/static/" + contact.getAddress();
				if (TextUtils.isEmpty(contact.getAddress())) {
					avatarPic = "http://static.chatservice.example/static/" + contact.getPhone();
				}
				ImageLoader.getInstance().displayImage(avatarPic, avatarView, ImageOptions.displayOptions);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Views other than the two call buttons are ignored.
		if (v == null) {
			return;
		}

		switch (v.getId()) {
			case R.id.audio_call_button: {
				// The mode is stored before the check so a permission callback retries the same
				// call.
				videoCall = false;
				checkAndStartCall(videoCall);
				break;
			}
			case R.id.video_call_button: {
				videoCall = true;
				checkAndStartCall(videoCall);
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        super.setTranslucentStatusBar();
		setContentView(R.layout.o_activity_hotline);

        initViews();

		bindViews();

		// Defaults are drawn before the search so the screen has content while the request is in
		// flight.
		String defaultName = getString(R.string.hot_line);

		contact.setName(defaultName);
		contact.setFriendName("12345");
		contact.setSortLetter(PinyinUtil.toPinyin(defaultName));
		contact.setType(0);

		updateContactView();

		// Reset before the search so a stale result never enables calling.
		numberExists = false;
		searchUser(contact.getFriendName());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case GlobalDef.PERMISSION_REQUEST_CONTACT_AUDIO_RECORD:
			case GlobalDef.PERMISSION_REQUEST_CONTACT_CAMERA: {
				// A grant re-runs the whole check chain, so after audio is granted the camera
				// check follows; a denial does nothing more.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkAndStartCall(videoCall);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}


}
