/*
 * Exercises PengIntentService against the server started for the class and its Store. It covers
 * automatic registration and the SDK login that follows, contact sync from the phone book, and the
 * mapping of SDK callbacks to app broadcasts and a call screen. Before each test the cached
 * singletons and the SDK's init counter are cleared by reflection, so the test behaves like a
 * fresh process. Robolectric only records started services, so a test starts one through the
 * service's static helpers. runStartedService then runs the recorded intent, and await pumps the
 * main looper until the asynchronous result appears.
 */
package com.quamelio.pengchat.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.DbManager;
import com.quamelio.pengchat.setting.DeviceRegistrar;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.util.DeviceManager;
import com.quamelio.pengchat.util.PreferenceHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quamelio.webrtcsdk.QuameLioSoftphoneAdapter;
import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class PengIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The server is started once for the whole class, before any test. Tests read and change Store
     * directly to set up and check the server's side.
     */
    @BeforeClass
    public static void server() {
        StandInServer.start();
    }

    @Before
    public void newProcess() throws Exception {
        // each test is a new app process: singletons start again and the SDK can be initialized
        for (Class<?> c : new Class<?>[] {DbManager.class, ContactManager.class, GlobalData.class, DeviceRegistrar.class}) {
            // Each listed class keeps its singleton in a static field named instance; nulling it
            // makes the next getInstance() build a new one.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field inited = QuameLioSoftphoneAdapter.class.getDeclaredField("inited_cnt");
        inited.setAccessible(true);
        inited.setInt(null, 0);
    }

    /** Runs the main looper (and its clock) until done holds. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 400 rounds. Each round advances the looper clock by 50 ms and then sleeps 20
        // ms of real time, so worker threads can progress. That allows at most 20 s of virtual
        // time and about 8 s of real time before the final check fails.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Checks again after the loop, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(done.getAsBoolean());
    }

    private void runStartedService() {
        // Takes the next recorded start intent and runs it as a start command with flags 0 and
        // start id 1.
        Robolectric.buildService(PengIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void registrationStoresTheUserThenTheSdkLoginIsRefused() throws Exception {
        Store.clear();
        // The registration is keyed by this device id, which is how the server-side user is found
        // again below.
        String device = DeviceManager.getInstance().getDeviceId();
        PengIntentService.startAutoRegister(app);
        runStartedService();
        // Waits until the server has a user for the device and the saved global preference string
        // contains that user's token, which means the registration result has been persisted.
        await(() -> Store.userByDevice(device) != null && String.valueOf(PreferenceHelper.getInstance()
                .getString("com.quamelio.pengchat.global")).contains(Store.userByDevice(device).token));
        Store.User user = Store.userByDevice(device);
        assertEquals(user.cloudpId, GlobalData.getInstance().getUserData().cloudpId);
        assertEquals(user.userId, GlobalData.getInstance().getUserData().userId);
        // the SDK was given the app and asked to log in; its licence check refused
        assertEquals(app, QuameLioSoftphoneAdapter.getInstance().getApplicationContext());
        // isLoaded stays false because the login was refused; OnLoggingStatus(0) is what sets it,
        // as the last test shows.
        assertFalse(GlobalData.getInstance().isLoaded());

        // From here the server turns the same device away, to check that a failed registration
        // leaves the earlier data untouched.
        Store.refuseDevice(device);
        String stored = PreferenceHelper.getInstance().getString("com.quamelio.pengchat.global");
        List<Boolean> results = new ArrayList<>();
        // The callback's first argument is the success flag, and only that is kept.
        DeviceRegistrar.getInstance().register((success, info) -> results.add(success));
        await(() -> results.size() == 1);
        assertFalse(results.get(0));
        // Both the stored preference string and the in-memory token must be exactly as they were
        // before the refused attempt.
        assertEquals(stored, PreferenceHelper.getInstance().getString("com.quamelio.pengchat.global"));
        assertEquals(user.token, GlobalData.getInstance().getUserData().token);
    }

    /** The phone's contacts as the contacts provider gives them (name, number, last change). */
    public static class PhoneBook extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns the same two rows, whatever the uri, projection, selection or
            // order, so no filtering happens in the query. The columns use the contacts-provider
            // names for display name, number and last update.
            MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1", "contact_last_updated_timestamp"});
            cursor.addRow(new Object[] {"Alice", "+86 138-0000-0000", 5L});
            cursor.addRow(new Object[] {"Bob", "139 1111 2222", 6L});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as successfully loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The write methods do nothing and report no rows changed.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void syncStoresPhoneContactsAndTheServiceUsersAmongThem() throws Exception {
        // Registers PhoneBook under the contacts authority, so every ContactsContract query in
        // this test reaches it.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Store.clear();
        Store.User me = Store.addUser("me");
        Store.User alice = Store.addUser("alice");
        // Alice's server number matches the first phone-book row once "+86 138-0000-0000" loses
        // its spaces and dashes.
        Store.bindMobile(alice, "+86", "13800000000");
        Store.User carol = Store.addUser("carol");
        Store.Contact entry = new Store.Contact();
        entry.contactId = carol.userId;
        entry.remark = "Carol";
        // Carol is not in the phone book; she is a friend only through the server's contact list,
        // which is at version 1.
        me.contacts.put(carol.userId, entry);
        me.contactCurrentVersion = 1;
        UserData user = GlobalData.getInstance().getUserData();
        // The service acts for whoever GlobalData holds, so the test makes me the user by copying
        // cloudpId and userId.
        user.cloudpId = me.cloudpId;
        user.userId = me.userId;
        // The two PhoneBook rows give a count of 2.
        assertEquals(2, PengIntentService.countPhoneContacts(app));

        PengIntentService.startDynamicSync(app);
        runStartedService();
        // The sync is treated as finished once the app has sent any broadcast.
        await(() -> !shadowOf(app).getBroadcastIntents().isEmpty());
        List<PengContact> friends = ContactManager.getInstance().getFriendContacts();
        // Friends are phone contacts who have an account plus the server's contacts: Alice
        // (matched by phone) first, Carol second.
        assertEquals(2, friends.size());
        assertEquals("Alice", friends.get(0).getName());
        assertEquals(alice.cloudpId, friends.get(0).getFriendName());
        // "+86 138-0000-0000" is stored as "+8613800000000": the separators are dropped and the
        // leading plus is kept.
        assertEquals("+8613800000000", friends.get(0).getMobile());
        assertEquals(carol.cloudpId, friends.get(1).getFriendName());
        // The stored contact version is the server's contactCurrentVersion, 1.
        assertEquals(1, GlobalData.getInstance().getContactVersion());
        List<PengContact> others = ContactManager.getInstance().getNonFriendContacts();
        assertEquals(1, others.size());
        // Bob has no account and stays a non-friend; "139 1111 2222" becomes "13911112222" with no
        // country code added.
        assertEquals("13911112222", others.get(0).getMobile());
    }

    @Test
    public void sdkEventsReachTheAppAsBroadcastsAndTheInvitationAsACall() {
        // Calling logInSdk on a freshly created service is what lets the SDK callbacks below reach
        // the app.
        Robolectric.buildService(PengIntentService.class).create().get().logInSdk();
        QuameLioSoftphoneAdapter sdk = QuameLioSoftphoneAdapter.getInstance();
        sdk.OnReceiveInviteeRing();
        sdk.OnReceiveInviteeAccept();
        sdk.OnReceiveVideoMuteStatus(true);
        sdk.OnReceiveAudioMuteStatus(true);
        sdk.OnWiredHeadset(true);
        sdk.OnReceiveInviteeDecline(2);
        sdk.OnReceiveHangUp();
        sdk.OnCallStopFinish();
        // Each callback sends exactly one broadcast in call order, so sent lines up index by index
        // with actions.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        String[] actions = {"broadcast_remote_ring", "broadcast_remote_accept", "broadcast_remote_video_mutue",
                "broadcast_remote_voice_mutue", "broadcast_handphone_state", "broadcast_remote_hangup",
                "broadcast_remote_hangup", "global_oncall_stop_finish"};
        assertEquals(actions.length, sent.size());
        for (int i = 0; i < actions.length; i++) {
            assertEquals(actions[i], sent.get(i).getAction());
        }
        // Index 2 is the video mute broadcast, carrying its flag under "status"; index 4 is the
        // headset one.
        assertTrue(sent.get(2).getBooleanExtra("status", false));
        assertTrue(sent.get(4).getBooleanExtra("handphone_state_intent", false));
        assertEquals(2, sent.get(5).getIntExtra("intent_param_invite_decline", 0));

        // An invitation starts MainActivity with action_calling rather than opening a call screen
        // itself.
        sdk.OnReceiveInvitation("room7", "10002");
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("action_calling", call.getAction());
        assertEquals("com.quamelio.pengchat.activity.MainActivity", call.getComponent().getClassName());
        assertEquals("10002", call.getStringExtra("PARAM_CALLER"));
        assertEquals("room7", call.getStringExtra("PARAM_ROOM_ID"));
        assertEquals("CALL_TYPE_P2P", call.getStringExtra("PARAM_CALL_TYPE"));
        assertEquals("CALL_DIRECTION_INCOMING", call.getStringExtra("PARAM_CALL_DIRECTION"));

        // OnLoggingStatus 0 marks the app as loaded, and -1 clears that again.
        sdk.OnLoggingStatus(0);
        assertTrue(GlobalData.getInstance().isLoaded());
        sdk.OnLoggingStatus(-1);
        assertFalse(GlobalData.getInstance().isLoaded());
    }
}
