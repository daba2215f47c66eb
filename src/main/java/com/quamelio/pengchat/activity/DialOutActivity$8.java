package com.quamelio.pengchat.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;

import java.util.Date;

/**
 * Drives the dial-out screen from call broadcasts. Actions not listed here are ignored.
 */
class DialOutActivity$8 extends BroadcastReceiver {
    final DialOutActivity activity;

    DialOutActivity$8(DialOutActivity dialOutActivity) {
        this.activity = dialOutActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("broadcast_remote_accept")) {
            this.activity.inCallLayout.setVisibility(View.VISIBLE);
            this.activity.dialingLayout.setVisibility(View.GONE);
            // Without camera permission the call goes on as audio-only, with the remote muted
            // placeholder shown.
            if (!DeviceManager.getInstance().hasPermission("android.permission.CAMERA")) {
                this.activity.videoEnabled = false;
                this.activity.remoteVideoMutedLayout.setVisibility(View.VISIBLE);
                Logger.info(this.activity.tag, "BROADCAST_REMOTE_VOIDE_MUTUE remoteLay Vislble");
            }
            this.activity.showCallViews();
            this.activity.setupCallMedia();
            GlobalData.getInstance().getRecord().setStartTime(new Date());
            // Must be set before any hangup arrives, because the hangup toast uses it to tell an
            // ended call from one never answered.
            this.activity.callAccepted = true;
            this.activity.onCallAccepted();
            this.activity.updateVideoState(this.activity.remoteVideoMuted, this.activity.videoEnabled);
            if (this.activity.videoEnabled) {
                this.activity.audioLayout.setVisibility(View.GONE);
                this.activity.videoLayout.setVisibility(View.VISIBLE);
            } else {
                this.activity.audioLayout.setVisibility(View.VISIBLE);
                this.activity.videoLayout.setVisibility(View.GONE);
            }
        } else if (action.equals("broadcast_remote_hangup")) {
            this.activity.videoEnabled = false;
            // Decline code 2 shows the busy message and takes precedence. The default 0 falls
            // through to the accepted check.
            int decline = intent.getIntExtra("intent_param_invite_decline", 0);
            Toast toast;
            if (decline == 2) {
                toast = Toast.makeText(this.activity, this.activity.getString(R.string.voice_err_busy), 0);
                // Gravity 17 is Gravity.CENTER; duration 0 is Toast.LENGTH_SHORT.
                toast.setGravity(17, 0, 0);
                toast.show();
            } else if (this.activity.callAccepted) {
                toast = Toast.makeText(this.activity, this.activity.getString(R.string.voice_conversation_ended), 0);
                toast.setGravity(17, 0, 0);
                toast.show();
            } else {
                toast = Toast.makeText(this.activity, this.activity.getString(R.string.voice_conversation_invalide), 0);
                toast.setGravity(17, 0, 0);
                toast.show();
            }
            this.activity.finish();
        } else if (action.equals("broadcast_remote_video_mutue")) {
            if (intent.getBooleanExtra("status", false)) {
                this.activity.remoteVideoMuted = true;
                this.activity.remoteVideoView.setVisibility(View.GONE);
                this.activity.remoteVideoMutedLayout.setVisibility(View.VISIBLE);
            } else {
                this.activity.remoteVideoMuted = false;
                this.activity.remoteVideoView.setVisibility(View.VISIBLE);
                this.activity.remoteVideoMutedLayout.setVisibility(View.GONE);
                // Only unmuting asks for a remote video refresh.
                this.activity.refreshRemoteVideo(true);
            }
            this.activity.updateVideoState(this.activity.remoteVideoMuted, this.activity.videoEnabled);
        } else if (action.equals("broadcast_remote_voice_mutue")) {
        } else {
            if (action.equals("broadcast_handphone_state")) {
                this.activity.setHandphoneState(intent.getBooleanExtra("handphone_state_intent", false));
            } else if (action.equals("broadcast_remote_ring")) {
                // The timer count restarts only on the first ring, so repeated ring broadcasts
                // don't reset it.
                if (!this.activity.remoteRinging) {
                    this.activity.timerCount = 0;
                }
                this.activity.remoteRinging = true;
                this.activity.dialingHintView.setVisibility(View.GONE);
                // statusText can be null here, so it is checked before use.
                if (this.activity.statusText != null) {
                    this.activity.statusText.setText(R.string.remote_phone_ringing);
                }
            } else if (action.equals("global_oncall_stop_finish")) {
                this.activity.videoEnabled = false;
                this.activity.finish();
            }
        }
    }
}
