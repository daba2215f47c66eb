package com.quamelio.pengchat.service;

import android.content.Context;
import android.content.Intent;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.Logger;

import quamelio.webrtcsdk.interfaces.SoftphoneListener;

/**
 * The app's side of the calling SDK: login results set GlobalData's loaded flag, call events become the
 * broadcasts the call screens receive, and an invitation opens MainActivity with action_calling. The SDK keeps
 * one listener for the life of the process, so it reaches the app through PengApplication.getInstance().
 */
public class PengSoftphoneListener implements SoftphoneListener {
	final String tag = PengSoftphoneListener.class.getSimpleName();

	private void broadcast(Intent intent) {
		PengApplication.getInstance().sendBroadcast(intent);
	}

	/** Status 0 is a successful login. */
	@Override
	public void onRegisted(int status) {
		Logger.info(tag, "onRegisted " + status);
		// Any status other than 0 clears the flag, so the next auto-register logs in again.
		GlobalData.getInstance().setLoaded(status == 0);
	}

	@Override
	public void onIncomming(String callId, String caller) {
		Context context = PengApplication.getInstance();
		Intent intent = new Intent("action_calling");
		intent.setClassName(context, "com.quamelio.pengchat.activity.MainActivity");
		// Needed because the application context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PARAM_CALLER", caller);
		intent.putExtra("PARAM_ROOM_ID", callId);
		// the same rule as the dialling screens: numbers starting with "vc" are conferences
		intent.putExtra("PARAM_CALL_TYPE", caller != null && caller.startsWith("vc") ? "CALL_TYPE_CONFERENCE" : "CALL_TYPE_P2P");
		intent.putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_INCOMING");
		context.startActivity(intent);
	}

	@Override
	public void OnReceiveInviteeAccept() {
		broadcast(new Intent("broadcast_remote_accept"));
	}

	@Override
	public void OnReceiveHangUp() {
		broadcast(new Intent("broadcast_remote_hangup"));
	}

	/** The reason goes along as intent_param_invite_decline (2 = busy). */
	@Override
	public int OnReceiveInviteeDecline(int reason) {
		// The same action as a remote hangup. Receivers tell a decline apart by the extra.
		broadcast(new Intent("broadcast_remote_hangup").putExtra("intent_param_invite_decline", reason));
		return 0;
	}

	@Override
	public void OnReceiveInviteeRing() {
		broadcast(new Intent("broadcast_remote_ring"));
	}

	@Override
	public void OnCallStopFinish() {
		broadcast(new Intent("global_oncall_stop_finish"));
	}

	@Override
	public void OnReceiveVideoMuteStatus(boolean muted) {
		// Action strings must match the receivers' spelling character for character.
		broadcast(new Intent("broadcast_remote_video_mutue").putExtra("status", muted));
	}

	@Override
	public void OnReceiveAudioMuteStatus(boolean muted) {
		broadcast(new Intent("broadcast_remote_voice_mutue").putExtra("status", muted));
	}

	@Override
	public void OnWiredHeadset(boolean plugin) {
		broadcast(new Intent("broadcast_handphone_state").putExtra("handphone_state_intent", plugin));
	}

	@Override
	public void onUnRegister(int status) {
		Logger.info(tag, "onUnRegister " + status);
	}

	@Override
	public void OnInternalErrorReport(int error, int time) {
		Logger.error(tag, "OnInternalErrorReport " + error + " " + time);
	}

	@Override
	public void OnInternalEventReport(int lineno, int phid, int connid) {
		Logger.info(tag, "OnInternalEventReport " + lineno + " " + phid + " " + connid);
	}

	@Override
	public int OnReceiveXmppSocketCloseEvent(String reason) {
		Logger.error(tag, "OnReceiveXmppSocketCloseEvent " + reason);
		return 0;
	}

	// The SDK never calls the events below (its engine reports through the On... methods above).
	@Override
	public void onSpeakerOnStateChanged(String callId, boolean isSpeakerOn) {
	}

	@Override
	public void onVoiceStateChanged(String callId, boolean isVoiceMute) {
	}

	@Override
	public void onForeCameraStateChanged(String callId, boolean isForeCamera) {
	}

	@Override
	public void onRemoteVideoDisplayStateChanged(String callId, boolean isRemoteVideoMute) {
	}

	@Override
	public void onEstablished(String callId) {
	}

	@Override
	public void onTerminated(String callId, int reason) {
	}

	@Override
	public void onRinging(String callId) {
	}

	@Override
	public void onBeforeEstablished(String callId) {
	}

	@Override
	public void onFarSideFail(String callId, int reason) {
	}

	@Override
	public void onReinviteFail(String callId, int reason) {
	}

	@Override
	public void onVideo(String callId) {
	}
}
