package com.quamelio.pengchat.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.common.GlobalDef;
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
    /**
     * answered and declined pick the record state in onDestroy; neither set means missed.
     */
    private boolean answered = false;
    private boolean declined = false;
    /** An invitation carries no media type: the answer offers video until the camera is refused. */
    private boolean videoEnabled = true;

    private View incomingLayout;
    private View inCallLayout;
    private FrameLayout videoLayout;
    private CallControls controls;
    private Timer timer;
    private final QuameLioSoftphoneAdapter softphone = QuameLioSoftphoneAdapter.getInstance();

    /** Each timer tick (message 1) shows the talk time. */
    private final Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // controls exist from onCreate, before the first tick can arrive.
                controls.showTalkTime();
            }
        }
    };

    /** The caller hanging up (before or after the answer) or the engine stopping the call closes the screen. */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Closing before the answer leaves both flags false, so the call is stored as missed.
            if ("broadcast_remote_hangup".equals(action) || "global_oncall_stop_finish".equals(action)) {
                finish();
            } else if ("broadcast_handphone_state".equals(action)) {
                // A missing extra counts as unplugged, which turns the speaker on.
                controls.setHandphoneState(intent.getBooleanExtra("handphone_state_intent", false));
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
        // The friend name holds the caller id, with or without a contact.
        record.setFriendName(caller);
        record.setTime(new Date());
        PengContact contact = null;
        ArrayList<PengContact> contacts = ContactManager.getInstance().getContactsByFriend(caller);
        // Only the first matching contact fills the record and the shown name.
        if (contacts != null && contacts.size() > 0) {
            contact = contacts.get(0);
            record.setName(contact.getName());
            record.setRemark(contact.getRemark());
            record.setMobile(contact.getMobile());
        }

        initViews(CallControls.shownName(contact, caller));

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_remote_hangup");
        filter.addAction("global_oncall_stop_finish");
        filter.addAction("broadcast_handphone_state");
        // Unregistered in onDestroy; the two must stay paired.
        registerReceiver(callReceiver, filter);

        // Both locks are released in onDestroy, on every way the screen closes.
        DeviceManager.getInstance().acquireWakeLock();
        DeviceManager.getInstance().acquireWifiLock();
        // The ringtone plays until answer() stops it or the screen closes.
        AudioPlayer.getInstance().play(this, R.raw.pengchat);
    }

    private void initViews(String name) {
        ((TextView) findViewById(R.id.dial_name)).setText(name);
        incomingLayout = findViewById(R.id.incoming_layout);
        inCallLayout = findViewById(R.id.in_call_layout);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);

        findViewById(R.id.answer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        findViewById(R.id.reject_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish() so onDestroy stores a refusal. No room was joined, so no
                // hangup is sent.
                declined = true;
                softphone.reject(DECLINE_REASON);
                finish();
            }
        });
        findViewById(R.id.hangup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onDestroy leaves the room, since the call was answered.
                finish();
            }
        });
        // The controls act on the room id, the call this screen joins.
        controls = new CallControls(this, roomId);
    }

    /**
     * Joins the caller's room. As the dial path, it asks for the microphone (113) and then the
     * camera (112) first and is repeated from onRequestPermissionsResult; a refused camera makes
     * the call audio-only. The renderers are handed to the SDK first, which the room join needs.
     */
    private void answer() {
        // Each early return leaves the screen ringing; the permission result calls answer() again.
        if (!DeviceManager.getInstance().requestPermission(this, Manifest.permission.RECORD_AUDIO,
                GlobalDef.PERMISSION_REQUEST_DIALIN_AUDIO_RECORD)) {
            Toast.makeText(this, getString(R.string.apptext_au_open_microphone), Toast.LENGTH_SHORT).show();
            return;
        } else if (videoEnabled && !DeviceManager.getInstance().requestPermission(this, Manifest.permission.CAMERA,
                GlobalDef.PERMISSION_REQUEST_DIALIN_CAMERA)) {
            Toast.makeText(this, getString(R.string.apptext_au_open_camera), Toast.LENGTH_SHORT).show();
            return;
        }
        // The ringtone must stop before the call's audio starts.
        AudioPlayer.getInstance().stop();
        controls.createRenderers(this, videoLayout);
        softphone.setSurfaces(controls.localRenderer, controls.remoteRenderer);
        softphone.acceptToJoinRoom(roomId, videoEnabled);
        // Set right after the join, so onDestroy leaves the room from here on.
        answered = true;
        // showTalkTime and storeRecord measure the talk time from this start.
        GlobalData.getInstance().getRecord().setStartTime(new Date());

        incomingLayout.setVisibility(View.GONE);
        inCallLayout.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.status_text)).setText(R.string.call_in);
        controls.showCallViews(videoEnabled);
        controls.setupMedia(videoEnabled);
        controls.cameraButton.setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
        if (videoEnabled) {
            videoLayout.setVisibility(View.VISIBLE);
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // First tick after one second; the handler moves the work to the main thread.
                timerHandler.sendEmptyMessage(1);
            }
        }, 1000, 1000);
    }

    /**
     * A granted permission repeats the answer; a refused camera answers with audio only. Empty
     * results answer a request made while another was open, which answers later.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == GlobalDef.PERMISSION_REQUEST_DIALIN_CAMERA) {
            // A refused camera clears videoEnabled, so answer() skips the camera request and goes
            // on with audio.
            videoEnabled = granted;
            answer();
        } else if (requestCode == GlobalDef.PERMISSION_REQUEST_DIALIN_AUDIO_RECORD && granted) {
            answer();
        }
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
            // Only an answered call joined the room.
            softphone.hangup(roomId);
        }
        if (timer != null) {
            timer.cancel();
        }
        // Drops ticks already queued, which would otherwise reach the views after destroy.
        timerHandler.removeMessages(1);
        AudioPlayer.getInstance().stop();
        // Null when the call was never answered, since the renderers were never created.
        if (controls.localVideoView != null) {
            controls.localVideoView.hide();
        }
        DeviceManager.getInstance().releaseWakeLock();
        DeviceManager.getInstance().releaseWifiLock();

        ContactRecord record = GlobalData.getInstance().getRecord();
        // answered takes precedence over declined, and either over missed.
        if (answered) {
            record.setState(GlobalDef.PENG_CALLLOG_STATE_CALL_IN);
            record.setStatusText(getString(R.string.call_in));
        } else if (declined) {
            record.setState(GlobalDef.PENG_CALLLOG_STATE_COMMING_REFUSE);
            record.setStatusText(getString(R.string.self_refuse));
        } else {
            record.setState(GlobalDef.PENG_CALLLOG_STATE_CALL_MISSED);
            record.setStatusText(getString(R.string.call_missed));
        }
        CallControls.storeRecord(this, answered);
    }
}
