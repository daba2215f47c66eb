/*
 * Checks the contact screens against the StandInServer backend. Each test builds backend state in
 * Store, starts a screen with a Gson-encoded PengContact or list, taps a control, and checks both
 * the backend's records and the local database through ContactManager. setUp restarts the app's
 * singletons by reflection, clears the Store, creates two users and saves the first as the current
 * user. Backend answers arrive on other threads, so await() idles the main looper in a loop until
 * the condition holds. Screens that start other screens are read through the application's shadow.
 */
package com.quamelio.pengchat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.database.PengContact;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.DbManager;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.ContactManager;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import standin.Store;

/** The contact screens (search result, found-user card, detail, remark, unmatched contact, hotline) on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactScreensTest {
    private Application app;
    /**
     * The current user; tests read its contacts map on the backend side.
     */
    private Store.User me;
    /**
     * The other user, found, added, renamed or opened as a contact.
     */
    private Store.User bob;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        // A new process: the singletons start again on this test's storage.
        for (Class<?> c : new Class<?>[] {GlobalData.class, DbManager.class, ContactManager.class}) {
            // Clearing GlobalData too means the user data below comes from a new instance.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Drops users and contacts left by earlier tests before the two users are added.
        Store.clear();
        me = Store.addUser("dev-me");
        // This token is copied into the saved user data below.
        me.token = "tk";
        bob = Store.addUser("dev-bob");
        bob.nickname = "Bob";
        // Registered (the state after login; the SDK's licence check is not passed).
        UserData user = GlobalData.getInstance().getUserData();
        user.cloudpId = me.cloudpId;
        user.userId = me.userId;
        user.token = me.token;
        GlobalData.getInstance().saveUserData(user);
    }

    /** Runs the main looper until cond holds (backend answers arrive on Volley's threads). */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds; the final assert fails with "timed out"
        // if cond never held.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** Bob as a contact of mine on the backend, with remark as my remark for him. */
    private PengContact bobAsContact(String remark) {
        Store.Contact c = new Store.Contact();
        c.contactId = bob.userId;
        c.contactType = 1;
        c.remark = remark;
        me.contacts.put(bob.userId, c);
        PengContact contact = new PengContact();
        contact.setFriendName(bob.cloudpId);
        contact.setJob(String.valueOf(bob.userId));
        contact.setMobile(bob.mobile);
        contact.setRemark(bob.nickname);
        contact.setName(remark);
        contact.setSyncState(1);
        return contact;
    }

    /** Taps the only row of a search result list of contact and returns the screen it starts. */
    private Intent openFromSearchResult(PengContact contact) {
        // The list is a one-element JSON array; the row at position 0 is clicked with a null view
        // and id 0.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(app, SearchResultActivity.class).putExtra("list", new Gson().toJson(new PengContact[] {contact})))
                .setup().get();
        ((ListView) results.findViewById(R.id.listview)).performItemClick(null, 0, 0);
        return shadowOf(app).getNextStartedActivity();
    }

    private static Intent withContact(Class<?> screen, PengContact contact) {
        // Screens opened for a contact receive it as JSON under contact_fragment_intent_data.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("contact_fragment_intent_data", new Gson().toJson(contact));
    }

    @Test
    public void changedRemarkIsStoredAndReturned() throws Exception {
        // a contact whose type is unknown (as the detail screen hands it on)
        PengContact contact = bobAsContact("Bobby");
        // The contact is stored locally first, so the screen's change has a local row to update.
        ContactManager.getInstance().updateContact(contact);
        RemarkModifyActivity screen = Robolectric.buildActivity(RemarkModifyActivity.class,
                withContact(RemarkModifyActivity.class, contact)).setup().get();
        assertEquals("Bobby", ((EditText) screen.findViewById(R.id.modify_remark_edittext)).getText().toString());

        ((EditText) screen.findViewById(R.id.modify_remark_edittext)).setText(" Uncle Bob ");
        screen.findViewById(R.id.action_bar_title_action).performClick();
        await(screen::isFinishing);

        // The new remark must reach three places: the result intent, my backend contact entry and
        // the local contact's name.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Uncle Bob", shadowOf(screen).getResultIntent().getStringExtra("modify_remark_return_intent"));
        assertEquals("Uncle Bob", me.contacts.get(bob.userId).remark);
        assertEquals("Uncle Bob", ContactManager.getInstance().getContactsByFriend(bob.cloudpId).get(0).getName());
    }

    @Test
    public void remarkRefusedByBackendShowsFailureAndStays() throws Exception {
        PengContact contact = bobAsContact("Bobby");
        // Clearing my backend contacts leaves no entry for Bob, so the backend refuses the change.
        me.contacts.clear();
        RemarkModifyActivity screen = Robolectric.buildActivity(RemarkModifyActivity.class,
                withContact(RemarkModifyActivity.class, contact)).setup().get();
        ((EditText) screen.findViewById(R.id.modify_remark_edittext)).setText("Uncle Bob");
        screen.findViewById(R.id.action_bar_title_action).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);

        // The failure text appears in the dialog's tip view, and the screen stays open.
        assertEquals(app.getString(R.string.edit_remark_failure),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tip)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void addingFoundUserStoresContactAndHidesAdd() throws Exception {
        // Bob as the search finds him: not a contact yet (version 0), no sync state
        PengContact found = new PengContact();
        found.setFriendName(bob.cloudpId);
        found.setJob(String.valueOf(bob.userId));
        found.setMobile(bob.mobile);
        found.setRemark(bob.nickname);
        found.setVersion(0);
        // With version 0 and no sync state, the row opens SearchDetailActivity; the detail test
        // below, with version 1 and sync state 1, opens ContactDetailActivity.
        Intent card = openFromSearchResult(found);
        assertEquals(SearchDetailActivity.class.getName(), card.getComponent().getClassName());
        SearchDetailActivity screen = Robolectric.buildActivity(SearchDetailActivity.class, card).setup().get();
        // The subtitle shows the remark field, which holds Bob's nickname.
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.tv_subtitle)).getText().toString());

        View add = screen.findViewById(R.id.add_btn);
        add.performClick();
        // The add button turning invisible marks the backend's answer as handled; the remark row
        // then appears.
        await(() -> add.getVisibility() == View.INVISIBLE);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.remark_layout).getVisibility());
        assertTrue(me.contacts.containsKey(bob.userId));
        PengContact stored = ContactManager.getInstance().getContactsByFriend(bob.cloudpId).get(0);
        // The added contact is stored locally with version 1 and type 1, and the saved contact
        // version follows the backend's current one.
        assertEquals(Integer.valueOf(1), stored.getVersion());
        assertEquals(Integer.valueOf(1), stored.getType());
        assertEquals(me.contactCurrentVersion, GlobalData.getInstance().getContactVersion());
    }

    @Test
    public void openingContactDetailRefreshesItFromBackend() throws Exception {
        // the backend knows my remark "Bobby" for Bob; the copy handed to the screen does not
        PengContact contact = bobAsContact("Bobby");
        contact.setName("");
        contact.setVersion(1);
        Intent detail = openFromSearchResult(contact);
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        ContactDetailActivity screen = Robolectric.buildActivity(ContactDetailActivity.class, detail).setup().get();
        TextView name = screen.findViewById(R.id.user_center_contact_details_name);
        // the handed copy has no name, so "Bobby" can only come from the backend's answer
        await(() -> "Bobby".equals(name.getText().toString()));
        // The subname shows the nickname from the handed copy. The name waits for the backend's
        // remark, which is also written to the local database.
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.user_center_contact_details_subname_tv)).getText().toString());
        assertEquals("Bobby", ContactManager.getInstance().getContactsByFriend(bob.cloudpId).get(0).getName());
    }

    @Test
    public void hotlineFoundOnBackendIsCalledThroughDialOut() throws Exception {
        // The backend gets a user whose cloudpId is "12345"; numberExists turns true once the
        // screen's lookup finds it.
        Store.addUser("dev-hotline").cloudpId = "12345";
        // the SDK is logged in (set directly: the licence check is not passed); no mobile-data prompt
        GlobalData.getInstance().setLoaded(true);
        GlobalData.getInstance().set234gCallingTip(false);
        HotlineActivity screen = Robolectric.buildActivity(HotlineActivity.class).setup().get();
        await(() -> screen.numberExists);

        screen.findViewById(R.id.audio_call_button).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(DialOutActivity.class.getName(), call.getComponent().getClassName());
        // The call intent must have action_calling, type P2P and audio only, and its contact
        // JSON's friendName must be the hotline number.
        assertEquals("action_calling", call.getAction());
        assertEquals("CALL_TYPE_P2P", call.getStringExtra("PARAM_CALL_TYPE"));
        assertFalse(call.getBooleanExtra("intent_param_is_video", true));
        assertEquals("12345", new Gson().fromJson(call.getStringExtra("intent_param_peng_contact"), PengContact.class).getFriendName());
    }

    @Test
    public void aFoundUserWithoutJobIdIsCalledWithNoContactIdInTheRecord() {
        GlobalData.getInstance().setLoaded(true);
        GlobalData.getInstance().set234gCallingTip(false);
        // contactId is preset to 7, so a null afterwards shows that the call cleared it. found has
        // no job, so no contact id can come from it.
        GlobalData.getInstance().getRecord().setContactId(7);
        PengContact found = new PengContact();
        found.setFriendName(bob.cloudpId);
        // The found user arrives as a one-element "list" extra, as from the search results.
        SearchDetailActivity screen = Robolectric.buildActivity(SearchDetailActivity.class, new Intent(app, SearchDetailActivity.class)
                .putExtra("list", new Gson().toJson(new PengContact[] {found}))).setup().get();
        screen.findViewById(R.id.voice_btn).performClick();
        assertEquals(DialOutActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(GlobalData.getInstance().getRecord().getContactId());
    }

    @Test
    public void unmatchedContactInviteOpensSmsWithInviteText() {
        PengContact contact = new PengContact();
        contact.setName("Ann");
        contact.setMobile("13800000000");
        ContactUnmatchDetailActivity screen = Robolectric.buildActivity(ContactUnmatchDetailActivity.class,
                withContact(ContactUnmatchDetailActivity.class, contact)).setup().get();
        assertEquals("13800000000", ((TextView) screen.findViewById(R.id.user_center_contact_details_mobile)).getText().toString());

        // Tapping SMS must open a view intent on "sms:" plus the mobile number, with the default
        // invite text as sms_body.
        screen.findViewById(R.id.user_center_contact_details_action_sms_lay).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:13800000000", sms.getDataString());
        assertEquals(app.getText(R.string.sms_share_default_text).toString(),
                sms.getCharSequenceExtra("sms_body").toString());
    }
}
