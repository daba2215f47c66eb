/*
 * Robolectric tests of QuameLioSoftphoneAdapter and SrengineNative. Each test starts
 * StandInServer, resets the once-per-process guard and initializes the adapter with a proxy
 * listener that records every callback into events. It then waits for the queued AsyncTasks. Tests
 * drive calls, audio state, login and HTTP requests and compare the recorded events or callback
 * answers.
 */
package quamelio.webrtcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.webrtc.NetworkMonitorAutoDetect.ConnectionType.*;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import quamelio.webrtcsdk.interfaces.SoftphoneListener;
import quamelio.webrtcsdk.jni.SrengineNative;
import quamelio.webrtcsdk.jni.http.HttpAsynCallBack;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class QuameLioSoftphoneAdapterTest {
    /**
     * Each callback is stored as its method name plus Arrays.toString of its arguments, e.g.
     * "onRegisted[0]".
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private QuameLioSoftphoneAdapter sdk;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        sdk = QuameLioSoftphoneAdapter.getInstance();
        // Each test is a new app process: initialize works only once per process.
        Field inited = QuameLioSoftphoneAdapter.class.getDeclaredField("inited_cnt");
        inited.setAccessible(true);
        // With the counter at zero, initialize runs its setup again for this test.
        inited.setInt(null, 0);
        // The proxy implements every listener method. It returns 0 for int-returning ones because
        // a null return for a primitive type would throw NullPointerException on unboxing.
        SoftphoneListener listener = (SoftphoneListener) Proxy.newProxyInstance(SoftphoneListener.class.getClassLoader(),
                new Class<?>[] {SoftphoneListener.class}, (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : Arrays.toString(a)));
                    return m.getReturnType() == int.class ? 0 : null;
                });
        sdk.setApplicationContext(app);
        sdk.SetAndroidContext(app);
        // The fifth argument, "loopback", is what the getLocation answer later reports.
        sdk.initialize("", "appKey", "account", "device", "loopback", listener);
        // Makes sure the tasks started by initialize are done before the test body runs.
        finishTasks();
    }

    @After
    public void tearDown() {
        // The engine comes from a shared getInstance(), so logging out keeps one test's login from
        // reaching the next.
        SrengineNative.getInstance().LogOutCliSfu();
    }

    /** Waits for the AsyncTasks started so far (they run one after another). */
    private static void finishTasks() throws Exception {
        // SERIAL_EXECUTOR runs tasks in order, so this empty task completes only after every task
        // queued before it. The 30 s limit turns a hang into a TimeoutException.
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        done.get(30, TimeUnit.SECONDS);
    }

    /** Puts the engine where a login would; the licence check in logIn is not passed. */
    private static void engineLoggedIn() {
        // Calls the engine directly, so the onRegisted callback fires without going through logIn.
        SrengineNative.getInstance().LogInCliSfu("alice", "xmpp.paas.vendor.example");
    }

    @Test
    public void logInIsRefusedByTheLicenceCheck() throws Exception {
        assertFalse(sdk.logIn("alice", "pw", "", "", "appKey", "account", "device"));
        // Lets the background checks logged under ValidateTask and RelationHandle finish before
        // the second attempt.
        finishTasks();
        assertFalse(sdk.logIn("alice", "pw", "", "", "appKey", "account", "device"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A refused login must store neither credential.
        assertFalse(prefs.contains("pengauth"));
        assertFalse(prefs.contains("regRelation"));
        assertTrue(ShadowLog.getLogsForTag("ValidateTask").stream().anyMatch(l -> l.msg.contains("HTTP 403")));
        assertTrue(ShadowLog.getLogsForTag("RelationHandle").stream().anyMatch(l -> l.msg.contains("HTTP 403")));
        // No listener callback may fire on a refused login.
        assertEquals("[]", events.toString());
    }

    @Test
    public void makeCallHandsCalleeVideoAndViewsToTheEngineAndCloseCallEndsIt() {
        engineLoggedIn();
        SurfaceView local = sdk.CreateVideoRenderer(app, true);
        SurfaceView remote = sdk.CreateVideoRenderer(app, false);
        assertTrue(sdk.makeCall("bob", true, local, remote));
        SrengineNative.JavaSfuRunningInfo info = new SrengineNative.JavaSfuRunningInfo();
        SrengineNative.getInstance().GetRunningInfo(info);
        // The callee name becomes the engine's room id.
        assertEquals("bob", info.roomId);
        assertEquals(0, info.recVideoDelay);
        // A second call while one is active is refused.
        assertFalse(sdk.makeCall("carol", false, local, remote));
        assertTrue(sdk.closeCall());
        assertTrue(events.contains("OnCallStopFinish"));
        SrengineNative.getInstance().GetRunningInfo(info);
        // Closing the call clears the room id, and a second close returns false.
        assertNull(info.roomId);
        assertFalse(sdk.closeCall());
    }

    @Test
    public void muteAndSpeakerChangeTheAudioStateTheGettersReadBack() {
        // 0 is the success result.
        assertEquals(0, sdk.setMicphoneMute(null, true));
        assertTrue(sdk.getMicphoneMute(null));
        sdk.setMicphoneMute(null, false);
        assertFalse(sdk.getMicphoneMute(null));
        assertEquals(0, sdk.setSpeaker(null, true));
        assertTrue(sdk.getSpeaker(null));
        sdk.setSpeaker(null, false);
        assertFalse(sdk.getSpeaker(null));
    }

    @Test
    public void muteAndCameraChangesSendTheMicrophoneAndTheCameraState() {
        List<String> sent = new ArrayList<>();
        // Overrides only sendAVMuteStatus to capture what each mute or camera change sends.
        SrengineNative engine = new SrengineNative() {
            @Override
            public void sendAVMuteStatus(boolean audioMuted, boolean videoMuted) {
                sent.add(audioMuted + "/" + videoMuted);
            }
        };
        engine.setMicphoneMute(null, true);
        engine.ctrlCamera(null, false);
        engine.setMicphoneMute(null, false);
        engine.ctrlCamera(null, true);
        // Each change sends both states. Camera off (false) means videoMuted true, giving
        // true/false, true/true, false/true, false/false.
        assertEquals("[true/false, true/true, false/true, false/false]", sent.toString());
    }

    @Test
    public void backCameraChoiceIsReadBack() {
        sdk.setUseBackCamera(null, true);
        assertTrue(sdk.getIsUseBackCamera(null));
        sdk.setUseBackCamera(null, false);
        assertFalse(sdk.getIsUseBackCamera(null));
    }

    @Test
    public void engineCallbackReachesTheListener() {
        engineLoggedIn();
        // The direct engine login yields exactly one callback, onRegisted with 0.
        assertEquals("[onRegisted[0]]", events.toString());
    }

    @Test
    public void pushAndLocationAnswerThroughTheCallback() throws Exception {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        HttpAsynCallBack callBack = new HttpAsynCallBack() {
            public void setError(String error) {
                answers.add("error " + error);
            }

            public void setData(String data) {
                answers.add(data);
            }
        };
        sdk.pushMessage(callBack, "app", "alice", "bob", "1700000000", "credence");
        // poll returns null after 10 s, which fails the test with a NullPointerException instead
        // of waiting forever.
        assertTrue(answers.poll(10, TimeUnit.SECONDS).contains("\"to\":\"bob\""));
        sdk.pushMessage(callBack, "app", "alice", "", "1700000000", "credence");
        // An empty target makes the request fail; the IOException text reaches setError.
        assertTrue(answers.poll(10, TimeUnit.SECONDS).startsWith("error java.io.IOException: HTTP 400"));
        sdk.getLocation(callBack);
        assertTrue(answers.poll(10, TimeUnit.SECONDS).contains("\"location\":\"loopback\""));
    }

    @Test
    public void int2ConnectionTypeEdges() {
        // 0 maps to unknown and 6 to bluetooth, while 7, 8 and negative values all map to none.
        assertEquals(CONNECTION_UNKNOWN, QuameLioSoftphoneAdapter.Int2ConnectionType(0));
        assertEquals(CONNECTION_BLUETOOTH, QuameLioSoftphoneAdapter.Int2ConnectionType(6));
        assertEquals(CONNECTION_NONE, QuameLioSoftphoneAdapter.Int2ConnectionType(7));
        assertEquals(CONNECTION_NONE, QuameLioSoftphoneAdapter.Int2ConnectionType(8));
        assertEquals(CONNECTION_NONE, QuameLioSoftphoneAdapter.Int2ConnectionType(-1));
    }
}
