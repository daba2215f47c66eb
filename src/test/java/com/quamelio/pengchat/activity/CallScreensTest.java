/*
 * Exercises DialOutActivity and DialInActivity against the SDK's engine, checking the engine's
 * room, the views, toasts, stored call logs and permission requests. Each setUp resets the storage
 * singletons and the SDK's init counter by reflection, initialises the SDK with
 * PengSoftphoneListener, logs the engine in and waits for queued AsyncTask work; tearDown logs it
 * out again. Far-side events are simulated by calling the adapter's callbacks directly, and
 * engineRoom() reads the engine's running info to see whether a call is joined. Permission prompts
 * are answered through the activity-result path the shadow records.
 */
package com.quamelio.pengchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.service.PengSoftphoneListener;
import com.quamelio.pengchat.setting.DbManager;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.ContactManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.Store;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;
import quamelio.webrtcsdk.jni.SrengineNative;

/**
 * The call screens, started as the dial flow and MainActivity start them, on the engine stand-in.
 * The far side's events come in as the engine reports them, through the SDK and the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    private Application app;
    private final QuameLioSoftphoneAdapter sdk = QuameLioSoftphoneAdapter.getInstance();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every media source reports a 1000 ms duration with no preparation delay, so the screens'
        // tones can play under the shadow media player.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource ds) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A new process: the storage singletons open this test's database and the SDK starts afresh.
        for (Class<?> c : new Class<?>[] {DbManager.class, ContactManager.class}) {
            // Clearing each static instance field makes the next getInstance() build a new object
            // on this test's database.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // inited_cnt goes back to 0 before initialize, matching the fresh start of a new process.
        Field inited = QuameLioSoftphoneAdapter.class.getDeclaredField("inited_cnt");
        inited.setAccessible(true);
        inited.setInt(null, 0);
        sdk.setApplicationContext(app);
        sdk.initialize("", "appKey", "account", "device", "loopback", new PengSoftphoneListener());
        // Behind the licence check (which refuses here): the engine is put where a login would put it.
        SrengineNative.getInstance().LogInCliSfu("alice", "xmpp.paas.vendor.example");
        UserData me = new UserData();
        me.cloudpId = "alice";
        GlobalData.getInstance().saveUserData(me);
        // The licence requests initialize started end here, in this test.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(30, TimeUnit.SECONDS);
    }

    @After
    public void tearDown() {
        // Undoes setUp's engine login after each test.
        SrengineNative.getInstance().LogOutCliSfu();
    }

    /**
     * Fills a fresh running-info object from the engine and returns its room id; the tests expect
     * null when no call is joined.
     */
    private static String engineRoom() {
        SrengineNative.JavaSfuRunningInfo info = new SrengineNative.JavaSfuRunningInfo();
        SrengineNative.getInstance().GetRunningInfo(info);
        return info.roomId;
    }

    /** As ContactFragment.placeCall: the dirty flag and the prepared record, then the screen. */
    private ActivityController<DialOutActivity> dialOut() {
        // The dirty flag and a record from GlobalData (friend name, state 2, current time) are
        // prepared before the screen starts. PARAM_CALLEE is empty, so the callee can only come
        // from the Gson-encoded contact.
        GlobalData.getInstance().setDirty(true);
        ContactRecord record = GlobalData.getInstance().createRecord();
        record.setFriendName("bob");
        record.setState(2);
        record.setTime(new Date());
        PengContact bob = new PengContact();
        bob.setFriendName("bob");
        bob.setName("Bob");
        Intent i = new Intent("action_calling").setClass(app, DialOutActivity.class)
                .putExtra("PARAM_CALLEE", "")
                .putExtra("intent_param_peng_contact", new Gson().toJson(bob))
                .putExtra("PARAM_CALL_TYPE", "CALL_TYPE_P2P")
                .putExtra("intent_param_is_video", false)
                .putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_OUTGOING");
        return Robolectric.buildActivity(DialOutActivity.class, i).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void p2pCallReachesTheEngineWithTheCallee() {
        ActivityController<DialOutActivity> c = dialOut();
        // The engine's room is the contact's friendName, and the name view shows its display name.
        assertEquals("bob", engineRoom());
        assertEquals("Bob", ((TextView) c.get().findViewById(R.id.dial_name)).getText().toString());
    }

    @Test
    public void remoteAcceptShowsTheInCallViewsAndStartsTheTalkTimer() throws Exception {
        DialOutActivity a = dialOut().get();
        // The acceptance enters through the adapter's callback, as the engine would report it;
        // idling runs the UI updates it posts.
        sdk.OnReceiveInviteeAccept();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.in_call_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dialing_layout).getVisibility());
        assertTrue(a.callAccepted);
        // The timer runs on its own thread, once a second.
        for (int i = 0; i < 50 && a.timerCount == 0; i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(((TextView) a.findViewById(R.id.tv_call_time)).getText().toString().matches("00:0[1-9]"));
    }

    @Test
    public void remoteHangupWithDecline2ShowsBusyAndFinishes() {
        DialOutActivity a = dialOut().get();
        // Decline reason 2 must produce the busy text and close the screen.
        sdk.OnReceiveInviteeDecline(2);
        idle();
        assertEquals(app.getString(R.string.voice_err_busy), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aCallTheEngineRefusesShowsTheFailureAndClosesAfterTheTone() {
        // With the engine logged out before dialing, the call cannot start. The failure text shows
        // at once, but the screen stays open until three seconds of looper time have passed.
        SrengineNative.getInstance().LogOutCliSfu();
        DialOutActivity a = dialOut().get();
        assertEquals(app.getString(R.string.calling_fail), a.statusText.getText().toString());
        assertFalse(a.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void hangingUpStoresTheRecordAndClearsTheDirtyFlag() {
        ActivityController<DialOutActivity> c = dialOut();
        c.get().findViewById(R.id.hangup_btn).performClick();
        assertTrue(c.get().isFinishing());
        // The lifecycle is driven through to destroy before the room, the dirty flag and the
        // stored log are checked.
        c.pause().stop().destroy();
        assertNull(engineRoom());
        assertFalse(GlobalData.getInstance().isDirty());
        ContactRecord stored = ContactManager.getInstance().getCallLogs().get(0);
        assertEquals("bob", stored.getFriendName());
        // The stored log must carry the callee and a non-empty call id.
        assertFalse(stored.getCallId().isEmpty());
    }

    @Test
    public void aKeypadCallByMobileGoesToTheUsersCloudpId() throws Exception {
        // Reuses DialFlowTest's login and keypad dialing. The peer is found by mobile number, and
        // the intent that flow.main starts is built into DialOutActivity.
        DialFlowTest flow = new DialFlowTest();
        flow.logIn();
        Store.User peer = Store.addUser("peer");
        Store.bindMobile(peer, "", "13655550000");
        flow.dial("13655550000");
        Robolectric.buildActivity(DialOutActivity.class, flow.await(() -> shadowOf(flow.main).getNextStartedActivity())).setup();
        assertEquals(peer.cloudpId, engineRoom());
        // Besides the engine joining the peer's room, a pushed-message log line must appear whose
        // JSON has a "to" field equal to the peer's cloudpId; flow.await polls until it is found.
        String to = "\"to\":\"" + peer.cloudpId + "\"";
        flow.await(() -> ShadowLog.getLogs().stream()
                .filter(l -> l.msg.startsWith("pushMessage call setData") && l.msg.contains(to)).findFirst().orElse(null));
    }

    private ActivityController<DialInActivity> dialIn() {
        // An incoming call from carol in room-7; the screen joins that room only once the call is
        // answered.
        Intent i = new Intent("action_calling").setClass(app, DialInActivity.class)
                .putExtra("PARAM_CALLER", "carol")
                .putExtra("PARAM_ROOM_ID", "room-7")
                .putExtra("PARAM_CALL_TYPE", "CALL_TYPE_P2P")
                .putExtra("PARAM_CALL_DIRECTION", "CALL_DIRECTION_INCOMING");
        return Robolectric.buildActivity(DialInActivity.class, i).setup();
    }

    @Test
    public void dialInAnswerJoinsTheRoomAndRejectDeclines() {
        ActivityController<DialInActivity> c = dialIn();
        c.get().findViewById(R.id.answer_btn).performClick();
        assertEquals("room-7", engineRoom());
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.in_call_layout).getVisibility());
        c.get().findViewById(R.id.hangup_btn).performClick();
        c.pause().stop().destroy();
        assertNull(engineRoom());
        // Answering and hanging up stores a log with state 1, and rejecting one stores state 9
        // without joining. Each check reads index 0, so the newest log is expected first.
        assertEquals(Integer.valueOf(1), ContactManager.getInstance().getCallLogs().get(0).getState());

        c = dialIn();
        c.get().findViewById(R.id.reject_btn).performClick();
        assertTrue(c.get().isFinishing());
        assertNull(engineRoom());
        c.pause().stop().destroy();
        ContactRecord stored = ContactManager.getInstance().getCallLogs().get(0);
        assertEquals("carol", stored.getFriendName());
        assertEquals(Integer.valueOf(9), stored.getState());
    }

    /** Answers the screen's open permission request as the system does, through its activity result; gives its code. */
    private static int answerPermission(Activity a, int result) {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The reply echoes the requested permission names and gives a single result code, so it
        // fits a request for one permission.
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        return asked.requestCode;
    }

    @Test
    public void answeringAsksForTheMicrophoneThenTheCameraWhoseRefusalAnswersWithAudioOnly() {
        // Both permissions start refused, so answering has to request them.
        DialFlowTest.refuse(Manifest.permission.RECORD_AUDIO, true);
        DialFlowTest.refuse(Manifest.permission.CAMERA, true);
        DialInActivity a = dialIn().get();
        a.findViewById(R.id.answer_btn).performClick();
        assertEquals(app.getString(R.string.apptext_au_open_microphone), ShadowToast.getTextOfLatestToast());
        // The first request, code 113, is for the microphone; denying it leaves the call unjoined.
        assertEquals(113, answerPermission(a, PackageManager.PERMISSION_DENIED));
        assertNull(engineRoom());

        a.findViewById(R.id.answer_btn).performClick();
        // The microphone is granted before the reply, so the check that follows the result passes.
        DialFlowTest.refuse(Manifest.permission.RECORD_AUDIO, false);
        assertEquals(113, answerPermission(a, PackageManager.PERMISSION_GRANTED));
        // After the microphone (113) comes the camera (112). Refusing the camera still joins
        // room-7, and the engine's recVideoDelay of -1 is what the test takes as an audio-only
        // answer.
        assertEquals(112, answerPermission(a, PackageManager.PERMISSION_DENIED));
        assertEquals("room-7", engineRoom());
        SrengineNative.JavaSfuRunningInfo info = new SrengineNative.JavaSfuRunningInfo();
        SrengineNative.getInstance().GetRunningInfo(info);
        assertEquals(-1, info.recVideoDelay);
    }
}
