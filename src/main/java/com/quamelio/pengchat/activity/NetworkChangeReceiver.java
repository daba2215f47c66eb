/*
 * Receives broadcasts for MainActivity and picks a branch by the action string. Each of the three
 * update actions refreshes the visible fragment, but only when MainActivity's currentFragment has
 * the matching type. Otherwise that broadcast does nothing. A connectivity change is logged and
 * then starts auto-register through PengIntentService, whether the network was lost or regained.
 */
package com.quamelio.pengchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.activity.Fragment.CallLogFragment;
import com.quamelio.pengchat.activity.Fragment.ContactFragment;
import com.quamelio.pengchat.activity.Fragment.MineFragment;
import com.quamelio.pengchat.service.PengIntentService;
import com.quamelio.pengchat.util.Logger;

class NetworkChangeReceiver extends BroadcastReceiver {
	final MainActivity mainActivity;
	NetworkChangeReceiver(MainActivity activity) {
		this.mainActivity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null intent is ignored.
		if (intent != null) {
			if ("broadcast_action_update_calllogs".equals(intent.getAction())) {
				Logger.debug(mainActivity.tag, "BroadcastReceiver get action:"
						+ intent.getAction());
				// instanceof is already false for null, so the null check is an extra guard. A
				// call-log update that arrives while another fragment is showing does nothing.
				if (mainActivity.currentFragment != null
						&& mainActivity.currentFragment instanceof CallLogFragment) {
					((CallLogFragment) mainActivity.currentFragment)
							.refreshCallLogs();
				}
			} else if ("broadcast_action_update_contacts".equals(intent
					.getAction())) {
				if (null != mainActivity.currentFragment
						&& mainActivity.currentFragment instanceof ContactFragment) {
					((ContactFragment) mainActivity.currentFragment).refreshContacts();
				}
			} else if ("broadcast_action_update_mine".equals(intent.getAction())) {
				if (null != mainActivity.currentFragment
						&& mainActivity.currentFragment instanceof MineFragment) {
					((MineFragment) mainActivity.currentFragment).refreshMine();
				}
			} else if ("android.net.conn.CONNECTIVITY_CHANGE"
					.equals(intent.getAction())) {
				// EXTRA_NO_CONNECTIVITY is true when no network is available.
				boolean noConnectivity = intent.getBooleanExtra(
						ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				if (noConnectivity) {
					Logger.warn("netWork has lost");
				} else {
					// This branch runs only when the intent does not report lost connectivity, so
					// the NetworkInfo extra is read to log its connection state.
					NetworkInfo networkInfo = (NetworkInfo) intent.getExtras()
							.get(ConnectivityManager.EXTRA_NETWORK_INFO);
					Logger.info(networkInfo.toString() + " {isConnected = "
							+ networkInfo.isConnected() + "}");
					boolean netWorkState = networkInfo.isConnected();
					int netType = networkInfo.getSubtype();
				}
				Logger.error(
						mainActivity.tag,
						"!!!!!!!!!!!!!!!!!!!!!!!!start syncData server in mainactivity netsate changed");
				// Runs after both branches. It is started with the application's base context
				// rather than the receiver's.
				PengIntentService.startAutoRegister(PengApplication
						.getInstance().getBaseContext());
			}
		}
	}
}
