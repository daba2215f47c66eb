package com.quamelio.pengchat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.quamelio.pengchat.setting.AudioPlayer;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;

/**
 * The incoming-call screen, opened by MainActivity for an invitation. It rings until the user
 * answers (joining the caller's room) or declines, then offers the same in-call controls as the
 * outgoing screen. When it closes it stores the call record.
 */
public class DialInActivity extends Activity {
    private final String tag = DialInActivity.class.getSimpleName();

    /** The decline reason sent to the caller; the caller's screen shows 2 as busy. */
    private static final int DECLINE_REASON = 2;

    private String caller;
    private String roomId;
    private boolean answered = false;
    private boolean declined = false;
    private boolean videoEnabled = false;

    private View incomingLayout;
    private View inCallLayout;
    private FrameLayout videoLayout;
    private TextView callTimeText;
    private Button muteButton;
    private Button speakerButton;
    private Button cameraButton;
    private LocalVideoView localVideoView;
    private Timer timer;
    private final QuameLioSoftphoneAdapter softphone = QuameLioSoftphoneAdapter.getInstance();

    /** Each timer tick (message 1) shows the talk time. */
    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                callTimeText.setText(DeviceManager.getInstance()
                        .formatDuration(GlobalData.getInstance().getRecord().getStartTime()));
            }
        }
    };

    /** The caller hanging up (before or after the answer) or the engine stopping the call closes the screen. */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("broadcast_remote_hangup".equals(action) || "global_oncall_stop_finish".equals(action)) {
                finish();
            } else if ("broadcast_handphone_state".equals(action)) {
                // A plugged-in headset takes the sound off the speaker; unplugged, it goes back on.
                softphone.setSpeaker(roomId, !intent.getBooleanExtra("handphone_state_intent", false));
                speakerButton.setSelected(softphone.getSpeaker(roomId));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_in);

        Intent intent = getIntent();
        caller = intent.getStringExtra("PARAM_CALLER");
        roomId = intent.getStringExtra("PARAM_ROOM_ID");
        Logger.info(tag, "incoming caller:" + caller + " room:" + roomId + " type:"
                + intent.getStringExtra("PARAM_CALL_TYPE") + " direction:" + intent.getStringExtra("PARAM_CALL_DIRECTION"));

        // The record of this call starts now, filled from the caller's contact when there is one.
        ContactRecord record = GlobalData.getInstance().createRecord();
        record.setFriendName(caller);
        record.setTime(new Date());
        String name = caller;
        ArrayList<PengContact> contacts = ContactManager.getInstance().getContactsByFriend(caller);
        if (contacts != null && contacts.size() > 0) {
            PengContact contact = contacts.get(0);
            record.setName(contact.getName());
            record.setRemark(contact.getRemark());
            record.setMobile(contact.getMobile());
            if (!TextUtils.isEmpty(contact.getName())) {
                name = contact.getName();
            } else if (!TextUtils.isEmpty(contact.getRemark())) {
                name = contact.getRemark();
            }
        }

        initViews(name);

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_remote_hangup");
        filter.addAction("global_oncall_stop_finish");
        filter.addAction("broadcast_handphone_state");
        registerReceiver(callReceiver, filter);

        DeviceManager.getInstance().acquireWakeLock();
        DeviceManager.getInstance().acquireWifiLock();
        AudioPlayer.getInstance().play(this, R.raw.pengchat);
    }

    private void initViews(String name) {
        ((TextView) findViewById(R.id.dial_name)).setText(name);
        incomingLayout = findViewById(R.id.incoming_layout);
        inCallLayout = findViewById(R.id.in_call_layout);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        callTimeText = (TextView) findViewById(R.id.tv_call_time);

        findViewById(R.id.answer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declined = true;
                softphone.reject(DECLINE_REASON);
                finish();
            }
        });
        findViewById(R.id.hangup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        muteButton = (Button) findViewById(R.id.mute_btn);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softphone.setMicphoneMute(roomId, !softphone.getMicphoneMute(roomId));
                muteButton.setSelected(softphone.getMicphoneMute(roomId));
            }
        });
        speakerButton = (Button) findViewById(R.id.speaker_btn);
        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                softphone.setSpeaker(roomId, !softphone.getSpeaker(roomId));
                speakerButton.setSelected(softphone.getSpeaker(roomId));
            }
        });
        cameraButton = (Button) findViewById(R.id.camera_btn);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = !cameraButton.isSelected();
                softphone.openCamera(roomId, open);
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
     * Joins the caller's room. As on the outgoing side, without camera permission the call is
     * audio-only. The renderers are handed to the SDK first, which the room join needs.
     */
    private void answer() {
        AudioPlayer.getInstance().stop();
        videoEnabled = DeviceManager.getInstance().hasPermission("android.permission.CAMERA");
        SurfaceView localRenderer = softphone.CreateVideoRenderer(this, true);
        SurfaceView remoteRenderer = softphone.CreateVideoRenderer(this, false);
        videoLayout.addView(remoteRenderer, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        localVideoView = new LocalVideoView(this);
        localVideoView.addVideoView(localRenderer);
        softphone.setSurfaces(localRenderer, remoteRenderer);
        softphone.acceptToJoinRoom(roomId, videoEnabled);
        answered = true;
        GlobalData.getInstance().getRecord().setStartTime(new Date());

        incomingLayout.setVisibility(View.GONE);
        inCallLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_text)).setText(R.string.call_in);
        callTimeText.setText("00:00");
        softphone.setSpeaker(roomId, videoEnabled);
        speakerButton.setSelected(videoEnabled);
        muteButton.setSelected(softphone.getMicphoneMute(roomId));
        cameraButton.setSelected(videoEnabled);
        cameraButton.setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
        if (videoEnabled) {
            videoLayout.setVisibility(View.VISIBLE);
            localVideoView.show();
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    /**
     * Leaves the room of an answered call, stores the record as answered (with its talk time),
     * declined or missed, and starts a fresh idle record.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(callReceiver);
        if (answered) {
            softphone.hangup(roomId);
        }
        if (timer != null) {
            timer.cancel();
        }
        timerHandler.removeMessages(1);
        AudioPlayer.getInstance().stop();
        if (localVideoView != null) {
            localVideoView.hide();
        }
        DeviceManager.getInstance().releaseWakeLock();
        DeviceManager.getInstance().releaseWifiLock();

        ContactRecord record = GlobalData.getInstance().getRecord();
        record.setCallId(UUID.randomUUID().toString());
        if (answered) {
            record.setState(1);
            record.setStatusText(getString(R.string.call_in));
            record.setDuration(DeviceManager.getInstance().formatDuration(record.getStartTime()));
        } else if (declined) {
            record.setState(9);
            record.setStatusText(getString(R.string.self_refuse));
        } else {
            record.setState(3);
            record.setStatusText(getString(R.string.call_missed));
        }
        ContactManager.getInstance().insertOrUpdateCallLog(record);
        GlobalData.getInstance().createRecord();
        sendBroadcast(new Intent("broadcast_action_update_calllogs"));
    }
}
