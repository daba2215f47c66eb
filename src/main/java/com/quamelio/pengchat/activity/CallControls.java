package com.quamelio.pengchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.custom.LocalVideoView;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;

import java.util.UUID;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;

/**
 * What the two call screens (DialOutActivity, DialInActivity) share on one call, named by the
 * callee or room id: the mute, speaker and camera buttons, the renderers with the local picture,
 * the talk time, and the storing of the call record when a screen closes.
 */
class CallControls {
    /**
     * Every control acts on this id through the shared SDK instance; the callee or room id picks
     * the call.
     */
    private final QuameLioSoftphoneAdapter softphone = QuameLioSoftphoneAdapter.getInstance();
    private final String callId;

    final TextView callTimeText;
    final Button muteButton;
    final Button speakerButton;
    final Button cameraButton;
    LocalVideoView localVideoView;
    SurfaceView localRenderer;
    SurfaceView remoteRenderer;

    /** Finds the talk time and the three buttons in the screen's layout and wires the buttons. */
    CallControls(Activity activity, String callId) {
        this.callId = callId;
        callTimeText = (TextView) activity.findViewById(R.id.tv_call_time);
        muteButton = (Button) activity.findViewById(R.id.mute_btn);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button shows what the SDK reports after the toggle, not the value asked for,
                // so it can't drift from the real state.
                softphone.setMicphoneMute(callId, !softphone.getMicphoneMute(callId));
                muteButton.setSelected(softphone.getMicphoneMute(callId));
            }
        });
        speakerButton = (Button) activity.findViewById(R.id.speaker_btn);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softphone.setSpeaker(callId, !softphone.getSpeaker(callId));
                speakerButton.setSelected(softphone.getSpeaker(callId));
            }
        });
        cameraButton = (Button) activity.findViewById(R.id.camera_btn);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning the camera off also tells the far side that this video is muted.
                boolean open = !cameraButton.isSelected();
                softphone.openCamera(callId, open);
                cameraButton.setSelected(open);
                if (open) {
                    localVideoView.show();
                } else {
                    localVideoView.hide();
                }
            }
        });
    }

    /**
     * Creates the local and remote renderers: the remote one goes under the other views of
     * videoLayout, the local one into the floating LocalVideoView.
     */
    void createRenderers(Activity activity, FrameLayout videoLayout) {
        localRenderer = softphone.CreateVideoRenderer(activity, true);
        remoteRenderer = softphone.CreateVideoRenderer(activity, false);
        // Index 0 puts the remote picture beneath the layout's other children, so overlays stay
        // visible over it.
        videoLayout.addView(remoteRenderer, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        localVideoView = new LocalVideoView(activity);
        localVideoView.addVideoView(localRenderer);
    }

    /** Shows the in-call state: the talk time from zero and the controls as the SDK has them. */
    void showCallViews(boolean videoEnabled) {
        callTimeText.setText("00:00");
        muteButton.setSelected(softphone.getMicphoneMute(callId));
        speakerButton.setSelected(softphone.getSpeaker(callId));
        cameraButton.setSelected(videoEnabled);
    }

    /** A video call uses the speaker and shows the local picture, an audio call the earpiece. */
    void setupMedia(boolean videoEnabled) {
        // Called after showCallViews, so this speaker setting and selection replace the ones read
        // from the SDK there.
        softphone.setSpeaker(callId, videoEnabled);
        speakerButton.setSelected(videoEnabled);
        if (videoEnabled) {
            localVideoView.show();
        }
    }

    /** Shows the talk time since the record's start. */
    void showTalkTime() {
        callTimeText.setText(DeviceManager.getInstance()
                .formatDuration(GlobalData.getInstance().getRecord().getStartTime()));
    }

    /** A plugged-in headset takes the sound off the speaker; unplugged, it goes back on. */
    void setHandphoneState(boolean plugged) {
        // The button is read back from the SDK, as for a click.
        softphone.setSpeaker(callId, !plugged);
        speakerButton.setSelected(softphone.getSpeaker(callId));
    }

    /** The contact's name wins over its remark; the id is shown when both are empty. */
    static String shownName(PengContact contact, String id) {
        // A null contact, or one with an empty name and remark, yields the id.
        if (contact != null && !TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        } else if (contact != null && !TextUtils.isEmpty(contact.getRemark())) {
            return contact.getRemark();
        }
        return id;
    }

    /**
     * Stores the call record with a call id (and its talk time when answered), starts a fresh
     * idle record and tells the call log to refresh.
     */
    static void storeRecord(Context context, boolean answered) {
        ContactRecord record = GlobalData.getInstance().getRecord();
        // Every store gets a new random UUID, so no stored call shares an id with another.
        record.setCallId(UUID.randomUUID().toString());
        if (answered) {
            // Only an answered call has a start time, so the duration is left unset otherwise.
            record.setDuration(DeviceManager.getInstance().formatDuration(record.getStartTime()));
        }
        ContactManager.getInstance().insertOrUpdateCallLog(record);
        // The global record is replaced only after the old one has been handed to the call log.
        GlobalData.getInstance().createRecord();
        // Sent after the insert, so a refreshing call log finds the new entry.
        context.sendBroadcast(new Intent("broadcast_action_update_calllogs"));
    }
}
