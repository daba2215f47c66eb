/*
 * Drives the app's start-up screens through Robolectric: the splash screen's timed hand-off to
 * MainActivity, and MainActivity's reactions to a lost network, to push messages, to an
 * incoming-call intent and to its bottom tabs. Each test starts from the state
 * DialFlowTest.freshProcess sets up. It then advances the main looper by hand, so posted delays
 * and broadcast handlers run exactly when the test chooses. Started activities and services are
 * read back from the application shadow one at a time, and each read consumes the intent it
 * checks.
 */
package com.quamelio.pengchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.Fragment.CallLogFragment;
import com.quamelio.pengchat.activity.Fragment.ContactFragment;
import com.quamelio.pengchat.activity.Fragment.MineFragment;
import com.quamelio.pengchat.service.PengIntentService;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    /**
     * Called before every test, so each test begins from what DialFlowTest.freshProcess sets up
     * rather than from what the previous test left behind.
     */
    @Before
    public void freshProcess() throws Exception {
        DialFlowTest.freshProcess();
    }

    @Test
    public void splashOpensTheMainScreenAfterItsDelay() {
        // setup() takes the splash through create, start and resume. Nothing after this triggers
        // the hand-off, so it must be posted during those steps.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1900 ms of virtual time is just short of the delay, so no activity may have been started
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // A further 100 ms brings the clock to 2000 ms, so the two checks pin the delay to more
        // than 1900 ms and at most 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The splash must also finish itself when it hands off.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheSplashKeepsTheMainScreenClosed() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is sent straight to onKeyDown before the delay has elapsed, and then the activity
        // is torn down.
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.pause().stop().destroy();
        // Idling past the full 2000 ms shows the pending hand-off never fires once back was
        // pressed and the splash destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aConnectivityChangeShowsTheOfflineBarAndStartsRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything MainActivity posted during setup, so start-up work is out of the way
        // before the network is taken down.
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo lost = connectivity.getActiveNetworkInfo();
        // The shadowed manager starts with an active network. Marking it DISCONNECTED and clearing
        // the active network makes later connectivity queries agree with the broadcast's
        // EXTRA_NO_CONNECTIVITY.
        shadowOf(lost).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The connectivity broadcast must start PengIntentService, and reading the next started
        // service also consumes that intent.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(PengIntentService.class.getName(), register.getComponent().getClassName());
        // The system runs the service at once; its registration finds the network gone.
        Robolectric.buildService(PengIntentService.class, register).create().startCommand(0, 1);
        // The offline bar is expected within 500 ms of virtual time after the service has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup list = (ViewGroup) main.findViewById(R.id.contacts_list_layout);
        // The bar is found by its tag as the first child of the contacts list, so it sits above
        // the list's other rows.
        assertEquals("NetworkStatusViewTag", list.getChildAt(0).getTag());
    }

    @Test
    public void aPushCallStartsRegistrationAndItsCancelPostsTheMissedCall() {
        Application app = RuntimeEnvironment.getApplication();
        // A push "call" message carries the caller's cloudpId and a time, and it must start
        // PengIntentService.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{cmd:'call', cloudpId:'10005_web', time:1700000000000}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PengIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The matching "cancel" for the same caller turns the call into a missed-call
        // notification.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{cmd:'cancel', cloudpId:'10005_web', time:1700000000000}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification id comes from the cloudpId: "10005_web" gives 10005, which also appears
        // in the text between the two string resources.
        Notification missed = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10005);
        assertEquals(app.getString(R.string.dxt_user) + "10005" + app.getString(R.string.call_missed),
                missed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's when field is the time from the message, not the moment the cancel
        // arrived.
        assertEquals(1700000000000L, missed.when);
    }

    @Test
    public void anIncomingCallOpensTheCallScreenOnceAlsoWhenMainIsRecreated() {
        Application app = RuntimeEnvironment.getApplication();
        // An incoming call reaches MainActivity as an action_calling intent naming the caller.
        // This is the same shape PengIntentService starts on an SDK invitation.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent("action_calling").putExtra("PARAM_CALLER", "10005_web")).setup();
        // setup() alone must forward the call to DialInActivity.
        assertEquals(DialInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // recreate() builds a new MainActivity from the same intent, and no second DialInActivity
        // may be started for it.
        main.recreate();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The contacts fragment is the default content of fl_content after setup.
        ContactFragment contacts = (ContactFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Clicking the tab that is already selected must keep the same fragment instance.
        main.findViewById(R.id.tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contacts, main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        // fl_content holding a single child shows the fragment was not added a second time.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.fl_content)).getChildCount());
        assertEquals(View.GONE, contacts.getKeypadVisibility());
        // A second click on the contacts tab switches the keypad from GONE to VISIBLE on the same
        // fragment.
        main.findViewById(R.id.tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(contacts, main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        assertEquals(View.VISIBLE, contacts.getKeypadVisibility());
        // ll_1 and tab_dialpad are checked only by the type of fragment each one brings up.
        main.findViewById(R.id.ll_1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof CallLogFragment);
        main.findViewById(R.id.tab_dialpad).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MineFragment);
    }
}
