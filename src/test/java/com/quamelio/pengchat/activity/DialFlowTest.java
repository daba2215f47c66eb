package com.quamelio.pengchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.database.ContactRecord;
import com.quamelio.pengchat.setting.DbManager;
import com.quamelio.pengchat.ui.SelectDialog;
import com.quamelio.pengchat.util.ContactManager;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.ui.TipsDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

@RunWith(RobolectricTestRunner.class)
public class DialFlowTest {
    /**
     * Built by logIn for every test; aCallEntryCanBeDeleted replaces it with an activity created
     * after its call log row exists.
     */
    MainActivity main;

    /** A new process for each test: the singletons open this test's database. */
    static void freshProcess() throws Exception {
        // Only the static field named instance is reset in each class; getDeclaredField throws
        // NoSuchFieldException if either class stops having it, and any other static state carries
        // over between tests.
        for (Class<?> c : new Class<?>[] {DbManager.class, ContactManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // GlobalData itself is kept across tests, so only its dirty flag is put back here.
        GlobalData.getInstance().setDirty(false);
    }

    /**
     * Refuses a permission where the app looks, the package manager, or grants it again. Robolectric's package
     * manager counts every permission the manifest asks for as granted to the app, whatever its flags say, and
     * one that is not asked for as refused: a refused one is renamed in the list.
     */
    static void refuse(String permission, boolean refused) {
        Application app = RuntimeEnvironment.getApplication();
        // The array is the live requestedPermissions of the package info the shadow package
        // manager holds, so writing into it changes what later permission checks report without
        // rebuilding anything.
        String[] asked = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        for (int i = 0; i < asked.length; i++) {
            // Both the plain and the renamed form match, so refuse(p, true) then refuse(p, false)
            // restores the name. For example, CAMERA becomes "refused " followed by the CAMERA
            // name and then back again. A permission the manifest never asks for is never matched
            // and stays refused.
            if (asked[i].equals(permission) || asked[i].equals("refused " + permission)) {
                asked[i] = refused ? "refused " + permission : permission;
            }
        }
    }

    @Before
    public void logIn() throws Exception {
        freshProcess();
        StandInServer.start();
        // Emptied so users added by an earlier test cannot match the numbers dialed here.
        Store.clear();
        Store.User me = Store.addUser("me");
        // The tests begin behind the SDK's licence check: the state the app has after login, set directly.
        UserData user = GlobalData.getInstance().getUserData();
        user.userId = me.userId;
        user.cloudpId = me.cloudpId;
        user.token = me.token;
        GlobalData.getInstance().saveUserData(user);
        GlobalData.getInstance().setLoaded(true);
        // The same flag the settings switch in MineTabTest stores; these dialing tests run with it
        // off.
        GlobalData.getInstance().set234gCallingTip(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // whatever startup posted to the main looper.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly rather than through the keypad buttons, then clicks the voice call
     * button.
     */
    void dial(String number) {
        ((EditText) main.findViewById(R.id.dialpad_edit_show_input_number)).setText(number);
        main.findViewById(R.id.dialpad_voice_call_btn).performClick();
    }

    <T> T await(Supplier<T> what) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds of real time. Each round drains the main
        // looper first, so replies posted there from background threads are handled before the
        // supplier looks. The supplier must return null to mean not yet, and the first non-null
        // value is returned.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T got = what.get();
            if (got != null) {
                return got;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing came");
    }

    @Test
    public void severalMatchesOfferTheChoice() throws Exception {
        Store.User peer = Store.addUser("peer");
        // A second user is bound so that the peer's cloudpId matches two users, which the list
        // below counts as 2 rows.
        Store.bindMobile(Store.addUser("other"), "", peer.cloudpId);
        dial(peer.cloudpId);
        // The latest dialog may be null or of another type while the lookup runs, so it is cast
        // only once it is a SelectDialog.
        SelectDialog choice = await(() -> (SelectDialog) (ShadowDialog.getLatestDialog() instanceof SelectDialog
                ? ShadowDialog.getLatestDialog() : null));
        ListView items = (ListView) choice.findViewById(R.id.select_list);
        assertEquals(2, items.getAdapter().getCount());
        // The row view from the adapter is clicked itself, not through ListView.performItemClick,
        // and row 1 is the second match.
        items.getAdapter().getView(1, null, items).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(DialOutActivity.class.getName(), call.getComponent().getClassName());
    }

    @Test
    public void anUnknownNumberOffersTheSmsInviteAndTheCarrierCall() throws Exception {
        dial("13900000000");
        View actions = main.findViewById(R.id.dialpad_actions_details_layer);
        // The actions layer appears only after the lookup finds no user for the number, so await
        // polls for its visibility.
        await(() -> actions.getVisibility() == View.VISIBLE ? actions : null);
        main.findViewById(R.id.dialpad_sms_call_btn).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("sms:13900000000"), sms.getData());
        assertEquals(main.getString(R.string.apptext_default_sms_content), sms.getCharSequenceExtra("sms_body").toString());
        // Shown again by hand so the carrier call button is clicked from the same state as the SMS
        // button.
        actions.setVisibility(View.VISIBLE);
        main.findViewById(R.id.dialpad_mobil_call_btn).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13900000000"), call.getData());
    }

    @Test
    public void aCallEntryCanBeDeleted() {
        ContactRecord record = new ContactRecord();
        record.setCallId("deleted-entry");
        record.setTime(new Date());
        record.setFriendName("10009");
        record.setVersion(1);
        // Saved before the activity below is built, so the call list loads this one row.
        ContactManager.getInstance().insertOrUpdateCallLog(record);
        // Not drawn: a drawn row needs the colours that ConversationAdapter leaves blank (README).
        main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView calls = (ListView) main.findViewById(R.id.dialpad_list_used_contacts);
        // The listener is called directly with a null view at position 0, the only row.
        calls.getOnItemLongClickListener().onItemLongClick(calls, null, 0, 0);
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_list);
        // Item 0 of the long-press menu deletes the entry; afterwards the stored call logs are
        // empty and the empty text shows.
        menu.getAdapter().getView(0, null, menu).performClick();
        assertTrue(ContactManager.getInstance().getCallLogs().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void aRefusedCameraTurnsTheVideoCallIntoAVoiceCall() throws Exception {
        Store.User peer = Store.addUser("peer");
        // The camera is refused at the package manager while the activity already runs, so the
        // video button must ask for it.
        refuse(Manifest.permission.CAMERA, true);
        ((EditText) main.findViewById(R.id.dialpad_edit_show_input_number)).setText(peer.cloudpId);
        main.findViewById(R.id.dialpad_video_call_btn).performClick();
        assertEquals(101, shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the denial is delivered by hand with
        // the same code 101.
        main.onRequestPermissionsResult(101, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        Intent call = await(() -> shadowOf(main).getNextStartedActivity());
        // The default passed is true, so a missing extra fails the test as well as a video call
        // would.
        assertFalse(call.getBooleanExtra("intent_param_is_video", true));
    }

    @Test
    public void aCallBeforeTheLoginGivesUpAfterItsRetries() {
        // With loaded cleared, the call waits for login and retries on delayed main looper
        // messages.
        GlobalData.getInstance().setLoaded(false);
        dial("10009");
        // idleFor advances the paused looper's clock. No TipsDialog exists after 5 seconds, but
        // the failure tip is there after 7, so the retries give up in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog() instanceof TipsDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.apptext_msg_call_fail),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void theKeypadKeepsSixteenDigitsAndLongPressOnZeroAddsOnePlus() {
        EditText number = (EditText) main.findViewById(R.id.dialpad_edit_show_input_number);
        // Assumes the ten digit button ids follow digit_0 in order; i % 10 clicks 0 to 9 and then
        // 0 to 6, 17 clicks in all, and the seventeenth digit, 6, is not kept.
        for (int i = 0; i < 17; i++) {
            main.findViewById(R.id.dialpad_number_digit_0 + i % 10).performClick();
        }
        assertEquals("0123456789012345", number.getText().toString());
        // Delete takes off the last 5, leaving 15 digits. The first long press on zero puts a plus
        // in front, making 16 characters, and the second long press leaves the text as it was.
        main.findViewById(R.id.dialpad_delete_btn).performClick();
        main.findViewById(R.id.dialpad_number_digit_zore_layout).performLongClick();
        main.findViewById(R.id.dialpad_number_digit_zore_layout).performLongClick();
        assertEquals("+012345678901234", number.getText().toString());
    }

    @Test
    public void anEmptyNumberShowsItsTip() {
        // The empty-number tip is checked without await: it is already the latest dialog when the
        // click returns.
        dial("");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipsDialog);
        assertEquals(main.getString(R.string.apptext_error_au_callee_empty),
                ((TextView) tip.findViewById(R.id.tip)).getText().toString());
    }

    @Test
    public void aKnownNumberStartsTheCallScreenWithItsExtras() throws Exception {
        Store.User peer = Store.addUser("peer");
        // With exactly one match the call screen starts without a choice dialog.
        dial(peer.cloudpId);
        Intent call = await(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(DialOutActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("action_calling", call.getAction());
        assertEquals(peer.cloudpId, call.getStringExtra("PARAM_CALLEE"));
        assertEquals("CALL_TYPE_P2P", call.getStringExtra("PARAM_CALL_TYPE"));
        assertEquals("CALL_DIRECTION_OUTGOING", call.getStringExtra("PARAM_CALL_DIRECTION"));
        assertTrue(call.getStringExtra("intent_param_peng_contact").contains(peer.cloudpId));
    }
}
