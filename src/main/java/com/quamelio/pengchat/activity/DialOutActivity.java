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
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.setting.AudioPlayer;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;
import quamelio.webrtcsdk.jni.http.HttpAsynCallBack;

/**
 * The outgoing-call screen. It places the call through the SDK and shows the dialing state until
 * the far side answers, then the in-call controls and the talk time. When it closes it stores the
 * call record and lets the next call start.
 */
public class DialOutActivity extends Activity {
    String tag = DialOutActivity.class.getSimpleName();

    /** Timer ticks (seconds) of dialing or ringing without an answer before the call is given up. */
    private static final int NO_RESPONSE_SECONDS = 60;
    /** How long the no-answer or failure tone plays before the screen closes. */
    private static final long END_TONE_MILLIS = 3000;

    View inCallLayout;
    View dialingLayout;
    View remoteVideoMutedLayout;
    View audioLayout;
    FrameLayout videoLayout;
    View remoteVideoView;
    View dialingHintView;
    TextView statusText;

    boolean videoEnabled = false;
    boolean callAccepted = false;
    boolean remoteVideoMuted = false;
    boolean remoteRinging = false;
    /**
     * Ticks since the call was placed, first rang, or was accepted, whichever came last.
     */
    int timerCount = 0;

    private CallControls controls;
    private Timer timer;

    private String callee;
    private String callType;
    private final QuameLioSoftphoneAdapter softphone = QuameLioSoftphoneAdapter.getInstance();

    /**
     * Message 1 is a timer tick: it shows the talk time once the call is accepted, and before that
     * gives the call up after NO_RESPONSE_SECONDS. Message 2 closes the screen after an end tone;
     * the engine call ends with the screen, as ending it earlier would close the screen through
     * the engine's stop broadcast before the tone has played.
     */
    Handler timerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Ticks come once a second. With no ring the call is given up at 60 s; a first
                // ring at 10 s resets the count and moves that to 70 s.
                timerCount++;
                if (callAccepted) {
                    controls.showTalkTime();
                } else if (timerCount >= NO_RESPONSE_SECONDS) {
                    // The callee's phone got a "call" push, so a given-up call sends "cancel".
                    sendPush(false);
                    // endWithTone stops the timer, so this fires only once.
                    endWithTone(R.raw.noresponse, R.string.calling_noreponse);
                }
            } else if (msg.what == 2) {
                // onDestroy then ends the engine call and stores the record.
                finish();
            }
        }
    };

    /**
     * Drives the dial-out screen from call broadcasts. Actions not listed here are ignored.
     */
    private final BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("broadcast_remote_accept")) {
                inCallLayout.setVisibility(View.VISIBLE);
                dialingLayout.setVisibility(View.GONE);
                // Without camera permission the call goes on as audio-only, with the remote muted
                // placeholder shown.
                if (!DeviceManager.getInstance().hasPermission("android.permission.CAMERA")) {
                    videoEnabled = false;
                    remoteVideoMutedLayout.setVisibility(View.VISIBLE);
                    Logger.info(tag, "BROADCAST_REMOTE_VOIDE_MUTUE remoteLay Vislble");
                }
                // Runs after the camera check, so the camera button reflects the final
                // videoEnabled.
                showCallViews();
                setupCallMedia();
                // Talk time and stored duration count from here, not from dialing.
                GlobalData.getInstance().getRecord().setStartTime(new Date());
                // Must be set before any hangup arrives, because the hangup toast uses it to tell
                // an ended call from one never answered.
                callAccepted = true;
                // The restarted timer now shows talk time; the no-answer cutoff no longer applies.
                onCallAccepted();
                updateVideoState(remoteVideoMuted, videoEnabled);
                if (videoEnabled) {
                    audioLayout.setVisibility(View.GONE);
                    videoLayout.setVisibility(View.VISIBLE);
                } else {
                    audioLayout.setVisibility(View.VISIBLE);
                    videoLayout.setVisibility(View.GONE);
                }
            } else if (action.equals("broadcast_remote_hangup")) {
                videoEnabled = false;
                // Decline code 2 shows the busy message and takes precedence. The default 0 falls
                // through to the accepted check.
                int decline = intent.getIntExtra("intent_param_invite_decline", 0);
                Toast toast;
                if (decline == 2) {
                    toast = Toast.makeText(DialOutActivity.this, getString(R.string.voice_err_busy), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else if (callAccepted) {
                    toast = Toast.makeText(DialOutActivity.this, getString(R.string.voice_conversation_ended), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    toast = Toast.makeText(DialOutActivity.this, getString(R.string.voice_conversation_invalide), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                // onDestroy ends the engine call and stores the record.
                finish();
            } else if (action.equals("broadcast_remote_video_mutue")) {
                // A missing status extra counts as unmuted.
                if (intent.getBooleanExtra("status", false)) {
                    remoteVideoMuted = true;
                    remoteVideoView.setVisibility(View.GONE);
                    remoteVideoMutedLayout.setVisibility(View.VISIBLE);
                } else {
                    remoteVideoMuted = false;
                    remoteVideoView.setVisibility(View.VISIBLE);
                    remoteVideoMutedLayout.setVisibility(View.GONE);
                    // Only unmuting asks for a remote video refresh.
                    refreshRemoteVideo(true);
                }
                updateVideoState(remoteVideoMuted, videoEnabled);
            } else if (action.equals("broadcast_remote_voice_mutue")) {
            } else {
                if (action.equals("broadcast_handphone_state")) {
                    setHandphoneState(intent.getBooleanExtra("handphone_state_intent", false));
                } else if (action.equals("broadcast_remote_ring")) {
                    // The timer count restarts only on the first ring, so repeated ring broadcasts
                    // don't reset it.
                    if (!remoteRinging) {
                        timerCount = 0;
                    }
                    remoteRinging = true;
                    dialingHintView.setVisibility(View.GONE);
                    // statusText can be null here, so it is checked before use.
                    if (statusText != null) {
                        statusText.setText(R.string.remote_phone_ringing);
                    }
                } else if (action.equals("global_oncall_stop_finish")) {
                    videoEnabled = false;
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial_out);

        Intent intent = getIntent();
        callee = intent.getStringExtra("PARAM_CALLEE");
        callType = intent.getStringExtra("PARAM_CALL_TYPE");
        // Defaults to an audio call when the extra is missing.
        videoEnabled = intent.getBooleanExtra("intent_param_is_video", false);
        // Gson gives null for a missing extra, which the checks below allow.
        PengContact pengContact = new Gson().fromJson(intent.getStringExtra("intent_param_peng_contact"), PengContact.class);
        // Only a keypad call carries the callee (the typed text), which is shown; the other
        // screens pass "" and the contact's cloud id is shown.
        if (TextUtils.isEmpty(callee) && pengContact != null) {
            callee = pengContact.getFriendName();
        }
        // Taken before the P2P swap below, so the screen keeps the callee as first resolved.
        String shownId = callee;
        // A P2P call with a contact goes to the contact's cloud id; a conference's callee names
        // its room, and without a contact the typed callee is the other side.
        if (pengContact != null && !"CALL_TYPE_CONFERENCE".equals(callType)) {
            callee = pengContact.getFriendName();
        }

        // Must follow the callee swap: the controls are keyed on the final callee.
        initViews(pengContact, shownId);

        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_remote_accept");
        filter.addAction("broadcast_remote_hangup");
        filter.addAction("broadcast_remote_video_mutue");
        filter.addAction("broadcast_remote_voice_mutue");
        filter.addAction("broadcast_handphone_state");
        filter.addAction("broadcast_remote_ring");
        filter.addAction("global_oncall_stop_finish");
        // Unregistered in onDestroy; the two must stay paired.
        registerReceiver(callReceiver, filter);

        // Keeps the CPU and Wi-Fi up while the screen is open, so the call survives the screen
        // turning off.
        DeviceManager.getInstance().acquireWakeLock();
        DeviceManager.getInstance().acquireWifiLock();

        // Runs after initViews, which creates the controls, and after the receiver is registered,
        // so early answers or rings are caught.
        placeCall();
    }

    private void initViews(PengContact pengContact, String shownId) {
        dialingLayout = findViewById(R.id.dialing_layout);
        inCallLayout = findViewById(R.id.in_call_layout);
        audioLayout = findViewById(R.id.audio_layout);
        videoLayout = (FrameLayout) findViewById(R.id.video_layout);
        remoteVideoMutedLayout = findViewById(R.id.remote_video_muted_layout);
        dialingHintView = findViewById(R.id.dialing_hint);
        statusText = (TextView) findViewById(R.id.status_text);

        String name = CallControls.shownName(pengContact, shownId);
        ((TextView) findViewById(R.id.dial_name)).setText(name);
        ((TextView) findViewById(R.id.call_name)).setText(name);

        findViewById(R.id.hangup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        controls = new CallControls(this, callee);
    }

    /**
     * Starts the call through the SDK: a conference joins the room named by the callee, anything
     * else is a one-to-one call, announced to the callee's phone by a "call" push. The ring-back
     * tone and the no-answer timer run until the far side answers.
     */
    private void placeCall() {
        controls.createRenderers(this, videoLayout);
        SurfaceView localRenderer = controls.localRenderer;
        SurfaceView remoteRenderer = controls.remoteRenderer;
        // The remote renderer is the view that mute broadcasts hide and refreshRemoteVideo
        // re-adds.
        remoteVideoView = remoteRenderer;

        boolean placed;
        if ("CALL_TYPE_CONFERENCE".equals(callType)) {
            placed = softphone.joinConference(callee, callee, localRenderer, remoteRenderer, null);
        } else {
            placed = softphone.makeCall(callee, videoEnabled, localRenderer, remoteRenderer);
            if (placed) {
                // The push goes out only when the SDK accepted the call.
                sendPush(true);
            }
        }
        Logger.info(tag, "placeCall callee:" + callee + " type:" + callType + " video:" + videoEnabled + " placed:" + placed);
        if (placed) {
            AudioPlayer.getInstance().play(this, R.raw.ring);
            startTimer();
        } else {
            // onDestroy still ends the engine call and stores the record as not answered.
            endWithTone(R.raw.reject, R.string.calling_fail);
        }
    }

    /**
     * Sends the "call" or "cancel" push for the callee's phone. Its payload carries what the
     * receiving app reads: cmd, the caller's cloudpId and the time.
     */
    void sendPush(final boolean isCall) {
        // Conferences send no push, so the no-answer and hangup cancels are skipped too.
        if ("CALL_TYPE_CONFERENCE".equals(callType)) {
            return;
        }
        String from = GlobalData.getInstance().getUserData().cloudpId;
        // The same instant goes into the payload and, as a string, into the request.
        long now = System.currentTimeMillis();
        JSONObject payload = new JSONObject();
        try {
            payload.put("cmd", isCall ? "call" : "cancel");
            payload.put("cloudpId", from);
            payload.put("time", now);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Callback for the push request. isCall only picks the log wording, call or cancel; both
        // error and data are only logged.
        softphone.pushMessage(new HttpAsynCallBack() {
            @Override
            public void setError(String error) {
                if (isCall) {
                    Logger.debug("pushMessage call setError result s:" + error);
                } else {
                    Logger.debug("pushMessage cancel setError result s:" + error);
                }
            }

            @Override
            public void setData(String s) {
                if (isCall) {
                    Logger.debug("pushMessage call setData result s:" + s);
                } else {
                    Logger.debug("pushMessage cancel setData result s:" + s);
                }
            }
        }, getPackageName(), from, callee, String.valueOf(now), payload.toString());
    }

    /**
     * (Re)starts the one-second timer. Each tick is forwarded to timerHandler as message 1, so the
     * work leaves the timer thread.
     */
    private void startTimer() {
        // Stopping first keeps a restart from leaving two timers running.
        stopTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                timerHandler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Also drops ticks queued by the old timer, so none is counted after a restart resets
        // timerCount.
        timerHandler.removeMessages(1);
    }

    /** Shows the in-call state: the talk time from zero and the controls as the SDK has them. */
    void showCallViews() {
        controls.showCallViews(videoEnabled);
    }

    /**
     * Ends the ring-back tone and sets up the media of an answered call: a video call uses the
     * speaker and shows the local picture, an audio call the earpiece.
     */
    void setupCallMedia() {
        AudioPlayer.getInstance().stop();
        controls.setupMedia(videoEnabled);
    }

    /** The call is answered: the timer restarts and from now on counts the talk time. */
    void onCallAccepted() {
        timerCount = 0;
        startTimer();
    }

    /**
     * The camera button only applies to a video call. The callee's name is shown while there is
     * no remote picture.
     */
    void updateVideoState(boolean remoteMuted, boolean videoEnabled) {
        controls.cameraButton.setVisibility(videoEnabled ? View.VISIBLE : View.GONE);
        // The audio view shows for an audio call, or while the remote picture is muted.
        audioLayout.setVisibility(!videoEnabled || remoteMuted ? View.VISIBLE : View.GONE);
    }

    /**
     * A SurfaceView that was hidden can keep a stale surface; adding it back to its layout gives
     * the engine a fresh one to draw into.
     */
    void refreshRemoteVideo(boolean reattach) {
        // Only when the remote view is still in videoLayout; index 0 keeps it beneath the
        // overlays.
        if (reattach && remoteVideoView.getParent() == videoLayout) {
            videoLayout.removeView(remoteVideoView);
            videoLayout.addView(remoteVideoView, 0);
        }
    }

    /** A plugged-in headset takes the sound off the speaker; unplugged, it goes back on. */
    void setHandphoneState(boolean plugged) {
        controls.setHandphoneState(plugged);
    }

    /**
     * Hangs up: the screen closes, which ends the engine call. A call never answered also sends
     * the "cancel" push for the callee's phone.
     */
    private void hangUp() {
        // After the answer the engine call end is enough; before it the callee's phone needs the
        // cancel.
        if (!callAccepted) {
            sendPush(false);
        }
        finish();
    }

    private void endEngineCall() {
        if ("CALL_TYPE_CONFERENCE".equals(callType)) {
            // A conference is left by its room name, a one-to-one call closed.
            softphone.hangup(callee);
        } else {
            softphone.closeCall();
        }
    }

    /** Shows why the call ends and plays its tone, then closes the screen after END_TONE_MILLIS. */
    private void endWithTone(int toneId, int textId) {
        stopTimer();
        dialingHintView.setVisibility(View.GONE);
        statusText.setText(textId);
        // Stops the ring-back so it doesn't play under the end tone.
        AudioPlayer.getInstance().stop();
        AudioPlayer.getInstance().play(this, toneId);
        // Message 2 closes the screen. A hangup during the tone closes it sooner, and onDestroy
        // drops the pending message.
        timerHandler.sendEmptyMessageDelayed(2, END_TONE_MILLIS);
    }

    /**
     * Ends the engine call (the engine answers "no call" when the far side already ended it),
     * stores the call record with its call id (and talk time when answered), starts a fresh idle
     * record, tells the call log to refresh, and clears the dirty flag so the next call can start.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(callReceiver);
        endEngineCall();
        stopTimer();
        // A pending close from endWithTone must not run after destroy.
        timerHandler.removeMessages(2);
        AudioPlayer.getInstance().stop();
        // Never null here: placeCall creates the renderers in onCreate.
        controls.localVideoView.hide();
        DeviceManager.getInstance().releaseWakeLock();
        DeviceManager.getInstance().releaseWifiLock();

        // The duration is stored only when the far side answered.
        CallControls.storeRecord(this, callAccepted);
        // Cleared only after the record is stored.
        GlobalData.getInstance().setDirty(false);
    }
}
