/*
 * Shows a contact's name, mobile number and letter avatar, and lets the user text or call that
 * number through the system SMS app and phone dialer. The contact comes as Gson JSON in the intent
 * and is drawn once by initViews, which must run after it is parsed. Each action first asks
 * DeviceManager for its permission. When a grant arrives later, onRequestPermissionsResult replays
 * the same tap through performClick, so the action runs without a second tap.
 */
package com.quamelio.pengchat.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.AvatarHelper;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;

public class ContactUnmatchDetailActivity extends BaseActivity implements OnClickListener{

	private final String logTag = ContactUnmatchDetailActivity.class
			.getSimpleName();
	/**
	 * 头像（字母）.
	 */
	private TextView letterView = null;
	
	private TextView nameView = null;
	
	private TextView phoneView = null;
	
	/**
	 * Looked up nowhere in this class; it stays null.
	 */
	private Button actionButton = null;
	
	/**
	 * Kept as a field so onRequestPermissionsResult can replay the SMS tap after a grant.
	 */
	private LinearLayout smsLayout = null;
	
	/**
	 * Kept as a field so onRequestPermissionsResult can replay the call tap after a grant.
	 */
	private LinearLayout callLayout = null;
	
	/**
	 * Starts empty and is replaced when the intent carries contact JSON; it is not reset if Gson
	 * yields null.
	 */
	PengContact contact = new PengContact();
	
	/**
	 * Used only in showTipsDialog's debug log, to report whether its thread is the main thread.
	 */
	Handler mainHandler = new Handler();

    /**
     * Shows a one-button dialog with the given text under the standard tips title.
     */
    private void showTipsDialog(String s)
    {
        Logger.debug(logTag, "showTipsDialog curThread:" + (mainHandler.getLooper().getThread() == Looper.getMainLooper().getThread()));
        final TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setDialogTitle(getString(R.string.tips));
        tipsDialog.setDialogTip(s);
        tipsDialog.setSingleButton(true);
        tipsDialog.show();
    }
    
	/**
	 * 初始化标题栏.
	 */
	private void initTitleBar()
	{
		// 初始化标题栏
		// 头部--Bar
		LinearLayout mTitleBarLayout = (LinearLayout) findViewById(R.id.titlebar_parent);
		mTitleBarLayout.setVisibility(View.VISIBLE);

		// 头布局--左按钮
		ImageView ivTitleIconLeft = (ImageView) this.findViewById(R.id.titlebar_icon_left_parent_img);
		ivTitleIconLeft.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ContactUnmatchDetailActivity.this.finish();
			}
		});
		ivTitleIconLeft.setImageResource(R.drawable.selector_back);

		// A tap anywhere on the bar also closes the screen, as the back icon does.
		mTitleBarLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactUnmatchDetailActivity.this.finish();
			}
		});

		// 头标题
		TextView tvTitle = (TextView) this.findViewById(R.id.titlebar_title_tv);
		tvTitle.setText(R.string.note);

		// 头 按钮

		TextView tvContent =  (TextView) this.findViewById(R.id.titlebar_right_content_tv);

		FrameLayout flTitleRightContainer = (FrameLayout) this.findViewById(R.id.titlebar_icon_right_frag);
		// INVISIBLE keeps the right container's space so the title does not shift.
		flTitleRightContainer.setVisibility(View.INVISIBLE);
        ImageView rightBtn = (ImageView) findViewById(R.id.titlebar_icon_right_parent_img);
        rightBtn.setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.titlebar_icon_right_tv)).setVisibility(View.GONE);
	}

	/**
	 * Registers this activity for clicks on the phone text and both action rows, then fills the
	 * name and number. The avatar letter is taken from the text now in nameView, that is the
	 * contact's name.
	 */
	private void initViews()
	{
        letterView = (TextView) this.findViewById(R.id.user_center_contact_details_header);
        nameView = (TextView) this.findViewById(R.id.user_center_contact_details_name);
        
        phoneView = (TextView) this.findViewById(R.id.user_center_contact_details_mobile);
        phoneView.setOnClickListener(this);
        smsLayout  = (LinearLayout) this.findViewById(R.id.user_center_contact_details_action_sms_lay);
        smsLayout.setOnClickListener(this);
        callLayout = (LinearLayout) this.findViewById(R.id.user_center_contact_details_action_call_lay);
        callLayout.setOnClickListener(this);
        
        if (null != contact)
        {
            nameView.setText(contact.getName());
            phoneView.setText(contact.getMobile());
            String letter = AvatarHelper.getInstance().getDisplayName(nameView.getText().toString());
            letterView.setText(letter);
        }
	}

	/**
	 * Only the SMS and call rows act; a denied permission shows a dialog below API 23 (M) and a
	 * toast from M on.
	 */
	@Override
	public void onClick(View v)
	{
		if (null != v)
		{
			switch (v.getId())
			{
			case R.id.user_center_contact_details_action_sms_lay:
				// 发送短信
                if (DeviceManager.getInstance().requestPermission(this,
                        Manifest.permission.SEND_SMS,
                        GlobalDef.PERMISSION_REQUEST_CONTACT_SEND_SMS))
                {
                    // An "sms:" URI with ACTION_VIEW hands the number to the SMS app. The body is
                    // the configured smsContent, or the default share text when that is empty.
                    Uri uri = Uri.parse("sms:" + contact.getMobile());
                    Intent it = new Intent(Intent.ACTION_VIEW,uri);
                    if (TextUtils.isEmpty(GlobalData.getInstance().getAppConfig().smsContent)) {
                        it.putExtra("sms_body", PengApplication.getInstance().getApplicationContext().getText(R.string.sms_share_default_text));
                    } else {
                        it.putExtra("sms_body", GlobalData.getInstance().getAppConfig().smsContent);
                    }
                    startActivity(it);
                }
                else
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        showTipsDialog(getString(R.string.send_sms_permission_required));
                    }
                    else
                    {
                        // 弹出一个Toast提示框，类似于系统弹出权限提示框
                        Toast toast = Toast.makeText(getApplication(), getString(R.string.send_sms_permission_required), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
				break;
			// ACTION_CALL places the call directly rather than opening the dialer for
			// confirmation, which is why CALL_PHONE is requested first.
			case R.id.user_center_contact_details_action_call_lay:
				if (DeviceManager.getInstance().requestPermission(this,
                        Manifest.permission.CALL_PHONE,
                        GlobalDef.PERMISSION_REQUEST_CONTACT_CALL_PHONE))
                {
                    // A SecurityException while starting the call is printed and nothing else
                    // happens.
                    try
                    {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        Uri data = Uri.parse("tel:" + contact.getMobile());
                        intent.setData(data);
                        startActivity(intent);
                    }
                    catch (SecurityException e)
                    {
                        e.printStackTrace();
                    }
				}
                else
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                    {
                        showTipsDialog(getString(R.string.call_permission_required));
                    }
                    else
                    {
                        // 弹出一个Toast提示框，类似于系统弹出权限提示框
                        Toast toast = Toast.makeText(getApplication(), getString(R.string.call_permission_required), Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The contact is parsed before initViews, because initViews writes its fields into the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setTranslucentStatusBar();
		setContentView(R.layout.activity_contact_unmatch_details);
		Intent intent = getIntent();
		
		if (null != intent)
		{
			String intentContactData = intent.getStringExtra("contact_fragment_intent_data");
			
			if (null != intentContactData && intentContactData.length() > 0)
			{
				contact = new com.google.gson.Gson().fromJson(intentContactData, PengContact.class);
			}
		}
		initTitleBar();
		initViews();
	}
    /**
     * On a grant, performClick runs onClick again. This time requestPermission succeeds and the
     * SMS or call goes ahead. Only the first result is checked, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case GlobalDef.PERMISSION_REQUEST_CONTACT_CALL_PHONE:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    callLayout.performClick();
                }
                break;
            }
            case GlobalDef.PERMISSION_REQUEST_CONTACT_SEND_SMS:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    smsLayout.performClick();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
