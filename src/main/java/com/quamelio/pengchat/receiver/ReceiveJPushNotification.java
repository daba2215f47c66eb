/*
 * Handles push broadcasts from the JPush SDK, mostly by logging them. A custom message carries
 * JSON with a command, a caller id and a time. A "call" command marks a sync as in progress and
 * starts auto-registration through PengIntentService. A later "cancel" posts a notification naming
 * the caller, but only while that mark is still set. Tapping that notification sends a broadcast
 * back to this receiver, which opens MainActivity unless a call record shows a non-idle state.
 * GlobalData's syncing flag is the state shared between the two commands.
 */
package com.quamelio.pengchat.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.activity.MainActivity;
import com.quamelio.pengchat.common.GlobalDef;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.service.PengIntentService;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.Logger;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveJPushNotification extends BroadcastReceiver {
	private final String tag = ReceiveJPushNotification.class.getSimpleName();

	private final String callCmd = "call";
	private final String cancelCmd = "cancel";
	
	private final int noneValue = 0;
	private final int defaultNotifyId = 2;//默认的通知id
	
	private final String cloudIdKey = "cloudpid";
	private final String cmdKey = "cmd";

	/**
	 * Ignores its cloudId and msgTime; it only sets the syncing flag that showUnpickupNotification
	 * checks, then starts auto-registration with the application's base context.
	 */
	private void startCallingActivity(Context context, String cloudId, long msgTime){
		GlobalData.getInstance().setSyncing(true);
		Logger.error(tag, "!!!!!!!!!!!!!!!!!!!!!!!!start syncData server in ReceiveJPushNotify showCallingActivity");
		PengIntentService.startAutoRegister(PengApplication.getInstance().getBaseContext());
	}
	
	private void showUnpickupNotification(Context context, String cloudId, long msgTime){
		// Acts only while the syncing flag is set, such as by a call command, and clears it, so a
		// second cancel right after the first posts nothing.
		if(!GlobalData.getInstance().isSyncing()){
			Logger.error(tag, "showUnpickupNofity getCallingFromNotifyState is false!");
			return;
		}
		GlobalData.getInstance().setSyncing(false);
		Intent intent = new Intent(context, ReceiveJPushNotification.class);
		intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);  //设置intent的Action属性action
		intent.putExtra(cloudIdKey, cloudId);

		// Request code 0 and FLAG_UPDATE_CURRENT give every such notification the same
		// PendingIntent, and the latest one replaces its extras; a tap comes back to onReceive as
		// NOTIFICATION_OPENED.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); 
		String shownText = "";
		
		ArrayList<PengContact> peopleList = ContactManager.getInstance().getContactsByFriend(cloudId);
		PengContact people = null;
		if(peopleList != null && peopleList.size() > 0){
			people = peopleList.get(0);
		}
    	              
		// The default text wraps the id in two string resources. The first matching contact's
		// name, or failing that its remark, replaces the id form.
		shownText = context.getString(2131230792)+cloudId+context.getString(2131230756);
        if(people != null){
        	if(!TextUtils.isEmpty(people.getName())){
        		shownText = people.getName()+context.getString(2131230756);
        	}else if(!TextUtils.isEmpty(people.getRemark())){
        		shownText = people.getRemark()+context.getString(2131230756);
        	}
        }
        
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(context.getString(2131230749)).setTicker(shownText).setContentText(shownText).setContentIntent(pi).setSmallIcon(2130903087);
		Notification notification = builder.getNotification();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.when = msgTime;
		
		Log.i("repeat", "showCallingActivity");
		final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notifyId = defaultNotifyId;
		try{
			// A numeric id such as "1234" becomes the notification id, so a newer notice for the
			// same caller replaces the old one; an empty or non-numeric id falls back to 2.
			notifyId = Integer.parseInt(cloudId);
		}catch (NumberFormatException e){
			e.printStackTrace();
		}
		mNotificationManager.notify(notifyId, notification);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Logger.error(tag,"receive cur action: "+intent.getAction());

		if(JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())){
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Logger.debug(tag, "receive Registration Id : " + regId);
		}else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())){
			Log.i(tag, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			String data = bundle.getString(JPushInterface.EXTRA_EXTRA);
			Logger.error(tag, "jpush received data:"+data);
			try{
				JSONObject jsonobj = new JSONObject(data);
				String cmd = jsonobj.optString(cmdKey);
				String cloudId = jsonobj.optString("cloudpId");
				long time = jsonobj.optLong("time");
				// A missing or non-positive time falls back to now, which then becomes the
				// notification's timestamp.
				if(time <= 0){
					time = System.currentTimeMillis();
				}
				
				if(!TextUtils.isEmpty(cloudId)){
					int index = cloudId.indexOf("_");
					// Keeps the part before the first underscore: "1234_abc" becomes "1234"; an id
					// starting with an underscore or without one is left whole.
					if(index > 0){
						cloudId = cloudId.substring(0, cloudId.indexOf("_"));
					}
				}
				
				if(callCmd.equals(cmd)){
					Logger.info(tag, "call");
					startCallingActivity(context, cloudId,time);
				}else if(cancelCmd.equals(cmd)){
					showUnpickupNotification(context, cloudId,time);
				}else{
					Logger.error(tag, "cmd(" + cmd + ") not supported");
				}
				
				Logger.error(tag, "cloudpId:"+cloudId+" cmd:"+cmd);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}else if(JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())){
			Logger.debug(tag, "接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Logger.error(tag, "接收到推送下来的通知的ID: " + notificationId);
		}else if(JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())){
			Logger.error(tag, "用户点击打开了通知");
			
			ContactRecord record = GlobalData.getInstance().getRecord();
			// A stored record whose state isn't the idle state means a call is in progress, so the
			// tap is ignored.
			if(record != null && record.getState() != null && record.getState().intValue() != GlobalDef.PENG_CALLLOG_STATE_CALL_IDLE)
			{
				Logger.error(tag, "do nothing for notify click ,cur is calling state");
				return;
			}
			Intent mainIntent = new Intent();
			mainIntent.setClass(PengApplication.getInstance().getBaseContext(), MainActivity.class);
			// Needed because a receiver's context is not an activity, so startActivity requires a
			// new task.
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(mainIntent);
		}else{
			Logger.error(tag, "Unhandled intent - " + intent.getAction());
		}
	}
}
