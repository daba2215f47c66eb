/*
 * Settings screen with a title bar, a toggle backed by GlobalData's 234g calling tip flag, and a
 * row that opens AboutActivity. The toggle starts from the stored value and writes each change
 * back. Turning it off shows a dialog. Cancelling that dialog turns the switch back on, which
 * fires the change listener again and stores true.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.Logger;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	protected static final String TAG = SettingActivity.class.getSimpleName();
	
	/**
	 * Kept as a field so the dialog's cancel handler can turn it back on.
	 */
	ToggleButton switchButton = null;
	private RelativeLayout aboutLayout = null;
	private LinearLayout titleLayout = null;
	private LinearLayout contentLayout = null;
	
	private void setupTitleBar(){
		//标题栏
		LinearLayout titleLinearLayout = (LinearLayout) findViewById(R.id.title_bar);
		titleLinearLayout.setVisibility(View.VISIBLE);
		ImageView backImgView = (ImageView) findViewById(R.id.iv_back_btn);
		backImgView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Tapping anywhere on the title bar also closes the screen.
		titleLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView titleTextView = (TextView) findViewById(R.id.tv_title);
		titleTextView.setText(R.string.setting);
		TextView rightTextView = (TextView) findViewById(R.id.tv_right_title);
		FrameLayout layout = (FrameLayout) findViewById(R.id.fm_right);
		// The right-hand area, call button and description are hidden, leaving only back and
		// title.
		layout.setVisibility(View.INVISIBLE);
		ImageView callImageView = (ImageView) findViewById(R.id.call_btn);
		callImageView.setVisibility(View.GONE);
		TextView desc = (TextView) findViewById(R.id.desc);
		desc.setVisibility(View.GONE);
	}
	
	private void setupSwitch(){
		switchButton = (ToggleButton) findViewById(R.id.switch_btn);
		boolean checked = GlobalData.getInstance().is234gCallingTip();
		switchButton.setChecked(checked);
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Logger.debug(TAG, "mSwitchBtn onCheckedChanged isChecked:" + isChecked);
				// Both branches store isChecked. The off branch opens the dialog first, so false
				// is saved before the user answers.
				if(isChecked){
					GlobalData.getInstance().set234gCallingTip(isChecked);
				}else{
					//显示提示框
					showDisableDialog();
					GlobalData.getInstance().set234gCallingTip(isChecked);
				}
			}
		});
		
		aboutLayout = (RelativeLayout) findViewById(R.id.about_peng_lay);
		// The activity's own onClick handles the About row by its view id.
		aboutLayout.setOnClickListener(this);
	}
	
	final void showDisableDialog(){
		final TipsDialog tipsDialog = new TipsDialog(this);
		tipsDialog.setDialogTitle(R.string.disable_2g3g4g_tip);
		tipsDialog.setDialogTip(R.string.increase_call_fare);
		tipsDialog.setPositiveText("确定");
		tipsDialog.setNegativeText("取消");		
		// Confirming only closes the dialog, so the switch and stored value stay off.
		tipsDialog.setOnPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();				
			}
		});
		tipsDialog.setOnNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsDialog.dismiss();
				// Re-checking fires onCheckedChanged with true, which stores true again.
				switchButton.setChecked(true);
			}
		});	
		tipsDialog.show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.about_peng_lay:
			Logger.debug(TAG, "onClick R.id.about_peng_lay:");
			Intent intent = new Intent(getApplicationContext(), AboutActivity.class); 
			startActivity(intent);
			break;
		// Other view ids fall through with no action.
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTranslucentStatusBar();
		super.setContentView(R.layout.activity_setting);
		// The layout must be set before the setup methods look up their views.
		setupTitleBar();
		setupSwitch();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;

		default:
			break;
		}
		// Back finishes the screen directly. Returning false for every key leaves the event
		// unconsumed.
		return false;
	}
}
