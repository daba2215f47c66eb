package com.quamelio.pengchat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quamelio.pengchat.R;
import com.quamelio.pengchat.activity.Fragment.SelectPhotoFragment;
import com.quamelio.pengchat.adapter.ContactListAdapter2;
import com.quamelio.pengchat.custom.SectionIndexer;
import com.quamelio.pengchat.model.ContactItem;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;
import com.quamelio.pengchat.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/** The Mine tab and the screens it opens, with a signed-in user on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * The backend user for this test; its cloudpId is what Mine and the Store lookups use.
     */
    private Store.User me;
    /**
     * Kept as the controller so a test can drive pause and resume on the same activity.
     */
    private ActivityController<MainActivity> host;

    @Before
    public void signedIn() {
        StandInServer.start();
        // The Store is not cleared in this class, so the nanoTime suffix keeps each test's user
        // name new.
        me = Store.addUser("mine-tab-" + System.nanoTime());
        // A new UserData replaces whatever GlobalData held, so only the fields set here carry
        // values from the start.
        UserData user = new UserData();
        user.userId = me.userId;
        user.cloudpId = me.cloudpId;
        user.token = me.token;
        user.nickname = "Ann";
        GlobalData.getInstance().saveUserData(user);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, each draining the main looper; the assert afterwards fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Starts the screen that the last click asked for, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, and the screen is built from that
        // same intent so its extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity with its third tab, Mine. */
    private void showMine() {
        host = Robolectric.buildActivity(MainActivity.class).setup();
        host.get().findViewById(R.id.ll_3).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void mineShowsTheStoredUserAndTheGuideOnce() {
        showMine();
        MainActivity mine = host.get();
        assertEquals("Ann", text(mine, R.id.user_name_tv));
        assertEquals(me.cloudpId, text(mine, R.id.user_peng_account_tv));
        assertEquals(mine.getString(R.string.mobile_unbind), text(mine, R.id.user_phone_tv));
        // With no mobile bound the bind row is clickable.
        assertTrue(mine.findViewById(R.id.bind_lay).isClickable());
        PopupWindow guide = shadowOf(mine.getApplication()).getLatestPopupWindow();
        assertTrue(guide.isShowing());
        guide.dismiss();

        UserData user = GlobalData.getInstance().getUserData();
        user.nickname = "";
        user.mobile = "13800000000";
        user.prefixCodeMobile = "+8613800000000";
        GlobalData.getInstance().saveUserData(user);
        // Pause then resume makes Mine read GlobalData again, now with an empty nickname and a
        // bound mobile.
        host.pause().resume();
        // An empty nickname shows the dxt_user string followed by the cloudpId, and the phone row
        // shows prefixCodeMobile.
        assertEquals(mine.getString(R.string.dxt_user) + me.cloudpId, text(mine, R.id.user_name_tv));
        assertEquals("+8613800000000", text(mine, R.id.user_phone_tv));
        assertFalse(mine.findViewById(R.id.bind_lay).isClickable());
        // Still the same popup object after resume, so the guide is not shown a second time.
        assertSame(guide, shadowOf(mine.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void mainHandsTheStoragePermissionResultToMineWhichOpensThePickerWhenGranted() {
        PreferenceHelper.getInstance().setBoolean("first_time_guide", true);
        showMine();
        MainActivity main = host.get();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Code 111 is given to MainActivity; a denial starts nothing, while a grant opens the
        // photo picker in mode 101.
        main.onRequestPermissionsResult(111, storage, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        main.onRequestPermissionsResult(111, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectPhotoFragment.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(101, picker.intent.getIntExtra("request_mode_for_photo_select", 0));
    }

    @Test
    public void newNicknameIsSavedOnTheBackendAndShownOnMine() throws Exception {
        PreferenceHelper.getInstance().setBoolean("first_time_guide", true);
        showMine();
        host.get().findViewById(R.id.user_name_modify_iv).performClick();
        IntentForResult asked = shadowOf(host.get()).getNextStartedActivityForResult();
        NicknameModifyActivity edit = Robolectric.buildActivity(NicknameModifyActivity.class, asked.intent).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.modify_nickname_edittext);
        assertEquals("Ann", name.getText().toString());
        // The spaces around the name are removed before saving, and the plus sign reaches the
        // backend as typed.
        name.setText(" Bob+1 ");
        edit.findViewById(R.id.action_bar_title_action).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Bob+1", Store.userByCloudpId(me.cloudpId).nickname);

        // The edit screen's result is handed back by hand, after which Mine and GlobalData both
        // hold the new name.
        shadowOf(host.get()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Bob+1", text(host.get(), R.id.user_name_tv));
        assertEquals("Bob+1", GlobalData.getInstance().getUserData().nickname);
    }

    @Test
    public void unchangedNicknameComesBackAsItIsWithoutARequest() {
        UserData user = GlobalData.getInstance().getUserData();
        user.nickname = "a+b%";
        GlobalData.getInstance().saveUserData(user);
        NicknameModifyActivity edit = Robolectric.buildActivity(NicknameModifyActivity.class).setup().get();
        edit.findViewById(R.id.action_bar_title_action).performClick();
        shadowOf(getMainLooper()).idle();
        // The unchanged nickname comes back in the result intent as it was, and the backend user
        // keeps the empty nickname it was created with.
        assertEquals("a+b%", shadowOf(edit).getResultIntent().getStringExtra("modify_nickname_return_intent"));
        assertEquals("", Store.userByCloudpId(me.cloudpId).nickname);
    }

    @Test
    public void typedVerifyCodeBindsTheMobileAndMineShowsIt() throws Exception {
        PreferenceHelper.getInstance().setBoolean("first_time_guide", true);
        showMine();
        host.get().findViewById(R.id.bind_lay).performClick();
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class,
                shadowOf(host.get()).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) bind.findViewById(R.id.mobileInput)).setText("13800001111");
        bind.findViewById(R.id.verifyButton).performClick();
        // The bind screen finishes only after the backend answers the code request, hence the
        // wait.
        waitFor(bind::isFinishing);
        MobileVerifyCodeActivity verify = next(bind, MobileVerifyCodeActivity.class);
        // The code is read from the Store once the request has reached it, keyed by cloudpId and
        // the prefixed number.
        waitFor(() -> Store.verifyCode(me.cloudpId, "+8613800001111") != null);
        String code = Store.verifyCode(me.cloudpId, "+8613800001111");

        EditText input = (EditText) verify.findViewById(R.id.verify_code_input);
        // A wrong code, the real one with a digit added, shows the failure toast, binds nothing
        // and leaves the screen open.
        input.setText(code + "1");
        verify.findViewById(R.id.bind_btn).performClick();
        waitFor(() -> verify.getString(R.string.bind_mobile_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Store.userByCloudpId(me.cloudpId).mobile);
        assertFalse(verify.isFinishing());

        input.setText(code);
        verify.findViewById(R.id.bind_btn).performClick();
        waitFor(verify::isFinishing);
        // The backend keeps the number with its country prefix, while GlobalData's mobile field
        // holds it without.
        assertEquals("+8613800001111", Store.userByCloudpId(me.cloudpId).prefixCodeMobile);
        assertEquals("13800001111", GlobalData.getInstance().getUserData().mobile);
        // Drained so the Mine tab, still alive behind, redraws its phone row from the new data.
        shadowOf(getMainLooper()).idle();
        assertEquals("+8613800001111", text(host.get(), R.id.user_phone_tv));
    }

    @Test
    public void bindScreenLeftBeforeTheAnswerOpensNoVerifyScreen() throws Exception {
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.mobileInput)).setText("13800002222");
        bind.findViewById(R.id.verifyButton).performClick();
        // Back is pressed before the code request answers; the loop then gives the answer about 2
        // seconds to arrive and be ignored.
        bind.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(bind).getNextStartedActivity());
    }

    @Test
    public void pickedCountryComesBackToTheBindScreen() {
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        // The bind screen starts with the (+86) country code.
        assertEquals("(+86)", text(bind, R.id.countryCodeText));
        bind.findViewById(R.id.ll_country_code).performClick();
        IntentForResult asked = shadowOf(bind).getNextStartedActivityForResult();
        ContryCodeSelActivity pick = Robolectric.buildActivity(ContryCodeSelActivity.class, asked.intent).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        int japan = -1;
        String last = "";
        // Every row's sort letter must be no smaller than the one before it, while the loop also
        // finds the row the test names japan.
        for (int i = 0; i < list.getCount(); i++) {
            ContactItem country = (ContactItem) list.getItemAtPosition(i);
            assertTrue(last.compareTo(country.getSortLetter()) <= 0);
            last = country.getSortLetter();
            if ("日本".equals(country.getCountryName())) {
                japan = i;
            }
        }
        // A null view is passed; the picker finishes at once, and its result is then fed back to
        // the bind screen.
        list.performItemClick(null, japan, japan);
        assertTrue(pick.isFinishing());

        shadowOf(bind).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("日本", text(bind, R.id.countryNameText));
        assertEquals("(+81)", text(bind, R.id.countryCodeText));
    }

    @Test
    public void countryRowWithoutSortLetterShowsAnEmptyTitle() {
        ContactItem country = new ContactItem();
        country.setCountryName("X");
        // A section indexer with a null section name; the row's group title then shows an empty
        // string.
        ContactListAdapter2 adapter = new ContactListAdapter2(new SectionIndexer(new String[] {null}, new int[] {1}),
                RuntimeEnvironment.getApplication());
        adapter.setItems(Arrays.asList(country));
        assertEquals("", ((TextView) adapter.getView(0, null, null).findViewById(R.id.group_title)).getText().toString());
    }

    @Test
    public void settingsSwitchStoresTheMobileDataWarning() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ToggleButton warn = (ToggleButton) settings.findViewById(R.id.switch_btn);
        // The switch starts checked. A click clears the stored flag at once and opens a dialog:
        // cancel checks the switch and sets the flag again, while subscribe keeps both off.
        assertTrue(warn.isChecked());
        warn.performClick();
        assertFalse(GlobalData.getInstance().is234gCallingTip());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertTrue(warn.isChecked());
        assertTrue(GlobalData.getInstance().is234gCallingTip());

        warn.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.subscribe).performClick();
        assertFalse(warn.isChecked());
        assertFalse(GlobalData.getInstance().is234gCallingTip());
    }

    @Test
    public void aboutShowsTheVersion() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.about_peng_lay).performClick();
        AboutActivity about = next(settings, AboutActivity.class);
        // The version text is the setting_about_version string with " V1.0.1" appended.
        assertEquals(about.getString(R.string.setting_about_version) + " V1.0.1", text(about, R.id.version_info));
    }

    @Test
    public void agreementLoadsItsAsset() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.agreement_layout).performClick();
        AgreementActivity agreement = next(about, AgreementActivity.class);
        // The shadow WebView records the URL passed to it, so the page is checked by address and
        // not by rendering.
        String url = shadowOf((WebView) agreement.findViewById(R.id.webview_agreement)).getLastLoadedUrl();
        assertEquals("file:///android_asset/agreement.html", url);
        try (InputStream in = agreement.getAssets().open("agreement.html")) {
            // The \A delimiter makes the Scanner return the whole asset as one token, which must
            // contain the heading.
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>User agreement</h1>"));
        }
    }
}
