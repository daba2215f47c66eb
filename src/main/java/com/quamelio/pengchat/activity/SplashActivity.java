/*
 * Splash screen that waits two seconds and then opens MainActivity. onCreate finishes at once when
 * the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT. Otherwise it shows the layout and
 * posts a delayed message 2 to the handler. The handler then starts MainActivity and closes the
 * splash, and onDestroy cancels the message if the splash closes sooner. JPush is told of each
 * resume and pause.
 */
package com.quamelio.pengchat.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.ui.TipsDialog;
import com.quamelio.pengchat.util.Logger;
import com.quamelio.pengchat.util.PreferenceHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class SplashActivity extends Activity {

	public String TAG = SplashActivity.class.getSimpleName();

	PreferenceHelper sessionManager = null;
	DisplayImageOptions imageOptions =  new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new RoundedBitmapDisplayer(10)).build();
	
	/**
	 * Delay in milliseconds before message 2 is delivered.
	 */
	private final int splashDelayMillis = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug(TAG, "Create");
		// This flag is set when an existing task is brought forward, so the splash closes without
		// setting a layout or scheduling the main screen.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
        } else {
        	this.sessionManager = PreferenceHelper.getInstance();
			// requestWindowFeature must come before setContentView, or it throws.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.activity_splash);	
			ImageView splashImageView = (ImageView) findViewById(R.id.splashimageview);
			handler.sendEmptyMessageDelayed(2, splashDelayMillis);
        }
	}
	
	@Override
	public void onStart(){
		super.onStart();
		Logger.debug(TAG, "Start");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.info(TAG, "Resume");
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);					
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A splash left before its delay ends does not open the main screen.
		handler.removeMessages(2);
		Logger.info(TAG, "Destroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.info(TAG, "onKeyDown KEYCODE_BACK");
			finish();
		}
		// Returning true consumes every key, not only back.
		return true;
	}

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * it handles messages on the main looper.
	 */
	final Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {		
			case 1:
				this.showTipsDialog();
				break;
			case 2:
				{
					Logger.debug(TAG, "SplashActivity delay start mainactivity");					
					// Clears any other queued copy of this message before navigating.
					this.removeMessages(2);
					Intent  intent = new Intent(PengApplication.getInstance(), MainActivity.class);
					// NEW_TASK is needed because the start goes through the application context,
					// not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PengApplication.getInstance().startActivity(intent);
					finish();
					break;
				}
			}
		}

		final void showTipsDialog(){
			Logger.debug(TAG, "showTipsDialog curThread:" + (this.getLooper().getThread() == Looper.getMainLooper().getThread()));
			final TipsDialog tipsDialog = new TipsDialog(SplashActivity.this);
			tipsDialog.setDialogTitle(SplashActivity.this.getString(R.string.disable_2g3g4g_tip));
			tipsDialog.setDialogTip(SplashActivity.this.getString(2131230887));
			// The dialog shows a single button, and its text comes from string resources.
			tipsDialog.setSingleButton(true);
			tipsDialog.show();
		}	
	};
}
