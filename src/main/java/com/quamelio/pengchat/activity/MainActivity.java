/*
 * Hosts three tab screens, the call log, contacts and a MineFragment under the dialpad tab, in one
 * content frame, switched by onClick from either the radio buttons or the layouts around them.
 * Incoming-call intents are forwarded to DialInActivity from both onCreate and onNewIntent. Every
 * touch event is passed to the registered TouchInterceptor listeners before normal dispatch, and
 * permission results are routed to the current fragment by request code. The current fragment is
 * stored in the saved state and restoreFragment clicks its tab on recreation; the receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.quamelio.pengchat.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.Fragment.CallLogFragment;
import com.quamelio.pengchat.activity.Fragment.ContactFragment;
import com.quamelio.pengchat.activity.Fragment.MineFragment;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.service.PengIntentService;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.Logger;

import java.util.ArrayList;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy, unless a newer activity has taken its place.
	 */
	public static MainActivity instance = null;
	final String tag = MainActivity.class.getSimpleName();

	private RadioButton tabCallLog;
	private RadioButton tabContacts;
	private RadioButton tabDialpad;


	private RadioGroup tabGroup = null;

	/**
	 * Cleared by handler message 2; nothing in this class sets it to true.
	 */
	boolean isLoading = false;
	Fragment currentFragment = null;

	private NetworkChangeReceiver receiver = null;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2: {
					isLoading = false;
					break;
				}
				default: {
					break;
				}
			}
		}
	};

	/**
	 * The fragment saved under "fragment_content" is looked up first, with ContactFragment as the
	 * default. Since onClick keeps a currentFragment that already matches the tab's type, the
	 * restored instance is reused rather than replaced.
	 */
	private void restoreFragment(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "fragment_content");
		}

		if (currentFragment == null) {
			currentFragment = new ContactFragment();
		}

		// Clicking the tab of the restored fragment, else the contacts tab, drives the first
		// fragment switch through onClick.
		if (currentFragment instanceof CallLogFragment) {
			tabCallLog.performClick();
		} else if (currentFragment instanceof MineFragment) {
			tabDialpad.performClick();
		} else if (tabContacts != null) {
			tabContacts.performClick();
		}
	}

	/**
	 * ll_1 to ll_3 are handled under the same onClick cases as the three tab buttons, so tapping
	 * either the layout or the button switches tabs the same way.
	 */
	private void bindViews() {
		tabCallLog = (RadioButton) findViewById(R.id.tab_call_log);
		tabContacts = (RadioButton) findViewById(R.id.tab_contacts);
		tabDialpad = (RadioButton) findViewById(R.id.tab_dialpad);
		tabGroup = (RadioGroup) findViewById(R.id.tab_group);

		findViewById(R.id.ll_1).setOnClickListener(this);
		findViewById(R.id.ll_2).setOnClickListener(this);
		findViewById(R.id.ll_3).setOnClickListener(this);

		tabCallLog.setOnClickListener(this);
		tabContacts.setOnClickListener(this);
		tabDialpad.setOnClickListener(this);
	}

	/**
	 * The receiver is built with this activity and gets the three app update broadcasts plus the
	 * system connectivity change.
	 */
	private void registerReceivers() {
		receiver = new NetworkChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast_action_update_calllogs");
		filter.addAction("broadcast_action_update_contacts");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("broadcast_action_update_mine");
		MainActivity.this.registerReceiver(receiver, filter);
	}

	public void switchFragment(Fragment fragment, String title) {
		currentFragment = fragment;
		// The fragment in the content frame is replaced by the one given, unless it is already
		// there (a replace would remove it and not add it back); the title is not used here.
		if (!fragment.isAdded()) {
			getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
		}
	}

	/**
	 * Listeners are only ever added here; the initial capacity of 10 is not a limit.
	 */
	private ArrayList<TouchInterceptor> listeners = new ArrayList<TouchInterceptor>(10);

	public void addTouchListener(TouchInterceptor listener) {
		listeners.add(listener);
	}

	public void setContactsSelected(boolean keypadShown) {
		// The contacts tab is marked selected while its keypad is hidden.
		if (keypadShown) {
			tabContacts.setSelected(false);
		} else {
			tabContacts.setSelected(true);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees each event and its result is ignored, so no listener can consume a
		// touch; normal dispatch always follows.
		for (TouchInterceptor l : listeners) {
			l.interceptTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		String title = null;

		switch (v.getId()) {
			case R.id.ll_1:
			case R.id.tab_call_log: {
				tabCallLog.setChecked(true);
				tabContacts.setChecked(false);
				tabDialpad.setChecked(false);

				// Leaving contacts clears its selected flag, so only the contacts tab ever shows
				// that state.
				tabContacts.setSelected(false);

				if (currentFragment == null
						|| !(currentFragment instanceof CallLogFragment)) {
					currentFragment = new CallLogFragment();
				}

				title = getString(R.string.title_call_log);
				break;
			}
			case R.id.ll_2:
			case R.id.tab_contacts: {
				tabContacts.setChecked(true);
				tabCallLog.setChecked(false);
				tabDialpad.setChecked(false);

				// Arriving at contacts creates a fragment and toggles its keypad. Tapping contacts
				// again toggles the keypad and marks the tab selected when the keypad was visible
				// before the toggle, that is hidden after it, matching setContactsSelected.
				if (currentFragment == null
						|| !(currentFragment instanceof ContactFragment)) {
					currentFragment = new ContactFragment();
					((ContactFragment) currentFragment).toggleKeypad();
				} else {
					if (((ContactFragment) currentFragment)
							.getKeypadVisibility() == View.VISIBLE) {
						tabContacts.setSelected(true);
					} else {
						tabContacts.setSelected(false);
					}

					((ContactFragment) currentFragment).toggleKeypad();

				}

				title = getString(R.string.title_contacts);
				break;
			}
			case R.id.ll_3:
			case R.id.tab_dialpad: {
				tabDialpad.setChecked(true);
				tabCallLog.setChecked(false);
				tabContacts.setChecked(false);

				tabContacts.setSelected(false);

				if (currentFragment == null
						|| !(currentFragment instanceof MineFragment)) {
					currentFragment = new MineFragment();
				}

				title = getString(R.string.title_dialpad);
				break;
			}
		}

		// Every case leaves currentFragment non-null, and an unknown id still calls
		// switchFragment, which does nothing if the fragment is already added.
		if (currentFragment != null) {
			switchFragment(currentFragment, title);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The translucent status bar flag exists only from KitKat, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.o_activity_main);

		instance = MainActivity.this;

		Intent intent = getIntent();
		// An incoming call intent is forwarded to DialInActivity with the caller, room, type and
		// direction extras copied across; a recreated activity has forwarded it already.
		if (savedInstanceState == null && intent != null && "action_calling".equals(intent.getAction())) {
			Intent callIntent = new Intent("action_calling");
			callIntent.setClass(PengApplication.getInstance().getBaseContext(), DialInActivity.class);

			callIntent.putExtra("PARAM_CALLER", intent.getStringExtra("PARAM_CALLER"));
			callIntent.putExtra("PARAM_ROOM_ID", intent.getStringExtra("PARAM_ROOM_ID"));
			callIntent.putExtra("PARAM_CALL_TYPE", intent.getStringExtra("PARAM_CALL_TYPE"));
			callIntent.putExtra("PARAM_CALL_DIRECTION", intent.getStringExtra("PARAM_CALL_DIRECTION"));

			startActivity(callIntent);
		}

		bindViews();

		restoreFragment(savedInstanceState);

		registerReceivers();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}

		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is caught and printed.
			unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press turns debug mode off and moves the whole task to the background
		// instead of finishing. Other keys and repeats return false without calling super.
		boolean processed = true;

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			GlobalData.getInstance().setDebugMode(false);

			moveTaskToBack(true);
		} else {
			processed = false;
		}

		return processed;
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// setIntent makes later getIntent calls see this intent. Unlike onCreate there is no
		// saved-state guard, since each new intent is a fresh call.
		setIntent(newIntent);

		if (newIntent != null && "action_calling".equals(newIntent.getAction())) {
			Intent callIntent = new Intent("action_calling");
			callIntent.setClass(PengApplication.getInstance().getBaseContext(), DialInActivity.class);

			callIntent.putExtra("PARAM_CALLER", newIntent.getStringExtra("PARAM_CALLER"));
			callIntent.putExtra("PARAM_ROOM_ID", newIntent.getStringExtra("PARAM_ROOM_ID"));
			callIntent.putExtra("PARAM_CALL_TYPE", newIntent.getStringExtra("PARAM_CALL_TYPE"));
			callIntent.putExtra("PARAM_CALL_DIRECTION", newIntent.getStringExtra("PARAM_CALL_DIRECTION"));

			startActivity(callIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch(requestCode) {
			case GlobalDef.PERMISSION_REQUEST_CONTACTFRAGMENT_READ_CONTACT: {
				// A read-contacts grant starts the sync; on models whose name starts with "MI" it
				// also needs at least one phone or SIM contact, e.g. "MI 8" with zero of both
				// starts nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && (!Build.MODEL.startsWith("MI") || PengIntentService.countPhoneContacts(this) > 0 || PengIntentService.countSimContacts(this) > 0) ) {
					Logger.error(tag, "!!!!!!!!!!!!!!!!!!!!!!!!start syncData server in mainactivity readcontact permission");
					PengIntentService.startDynamicSync(PengApplication.getInstance().getBaseContext());
				}
				break;
			}
			case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_CAMERA:
			case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_AUDIO_RECORD:
			case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_CALL_PHONE:
			case GlobalDef.PERMISSION_REQUEST_DIALFRAGMENT_SEND_SMS: {
				// Results are passed on only while the matching fragment is current; otherwise
				// they are dropped.
				if (currentFragment != null && currentFragment instanceof ContactFragment) {
					((ContactFragment) currentFragment).handlePermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			}
			case GlobalDef.PERMISSION_REQUEST_MINFRAGMENT_CAMERA:
			case GlobalDef.PERMISSION_REQUEST_MINFRAGMENT_EXTERNAL_STRORAGE: {
				if (currentFragment != null && currentFragment instanceof MineFragment) {
					((MineFragment) currentFragment).handlePermissionsResult(requestCode, permissions, grantResults);
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Stored under the same key that restoreFragment reads back.
		getSupportFragmentManager().putFragment(outState, "fragment_content", currentFragment);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();


	}

}
