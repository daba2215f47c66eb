package com.quamelio.pengchat.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quamelio.pengchat.PengApplication;
import com.quamelio.pengchat.R;
import com.quamelio.pengchat.model.ContactItem;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.setting.GlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import standin.StandInServer;
import standin.Store;

/** The Mine tab and the screens it opens, with a signed-in user on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PengApplication.class)
public class MineTabTest {
    private Store.User me;

    @Before
    public void signedIn() {
        StandInServer.start();
        me = Store.addUser("mine-tab-" + System.nanoTime());
        UserData user = new UserData();
        user.userId = me.userId;
        user.cloudpId = me.cloudpId;
        user.token = me.token;
        user.nickname = "Ann";
        GlobalData.getInstance().saveUserData(user);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void newNicknameIsSavedOnTheBackend() throws Exception {
        NicknameModifyActivity edit = Robolectric.buildActivity(NicknameModifyActivity.class).setup().get();
        EditText name = (EditText) edit.findViewById(R.id.modify_nickname_edittext);
        assertEquals("Ann", name.getText().toString());
        name.setText(" Bob+1 ");
        edit.findViewById(R.id.action_bar_title_action).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Bob+1", Store.userByCloudpId(me.cloudpId).nickname);
        assertEquals("Bob+1", shadowOf(edit).getResultIntent().getStringExtra("modify_nickname_return_intent"));
    }

    @Test
    public void typedVerifyCodeBindsTheMobile() throws Exception {
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.mobileInput)).setText("13800001111");
        bind.findViewById(R.id.verifyButton).performClick();
        waitFor(bind::isFinishing);
        MobileVerifyCodeActivity verify = next(bind, MobileVerifyCodeActivity.class);
        waitFor(() -> Store.verifyCode(me.cloudpId, "+8613800001111") != null);
        String code = Store.verifyCode(me.cloudpId, "+8613800001111");

        EditText input = (EditText) verify.findViewById(R.id.verify_code_input);
        input.setText(code + "1");
        verify.findViewById(R.id.bind_btn).performClick();
        waitFor(() -> verify.getString(R.string.bind_mobile_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Store.userByCloudpId(me.cloudpId).mobile);
        assertFalse(verify.isFinishing());

        input.setText(code);
        verify.findViewById(R.id.bind_btn).performClick();
        waitFor(verify::isFinishing);
        assertEquals("+8613800001111", Store.userByCloudpId(me.cloudpId).prefixCodeMobile);
        assertEquals("13800001111", GlobalData.getInstance().getUserData().mobile);
        assertTrue(shadowOf(verify.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "broadcast_action_update_mine".equals(i.getAction())));
    }

    @Test
    public void pickedCountryComesBackToTheBindScreen() {
        MobileBindActivity bind = Robolectric.buildActivity(MobileBindActivity.class).setup().get();
        assertEquals("(+86)", text(bind, R.id.countryCodeText));
        bind.findViewById(R.id.ll_country_code).performClick();
        IntentForResult asked = shadowOf(bind).getNextStartedActivityForResult();
        ContryCodeSelActivity pick = Robolectric.buildActivity(ContryCodeSelActivity.class, asked.intent).setup().get();
        ListView list = (ListView) pick.findViewById(R.id.listview);
        int japan = -1;
        String last = "";
        for (int i = 0; i < list.getCount(); i++) {
            ContactItem country = (ContactItem) list.getItemAtPosition(i);
            assertTrue(last.compareTo(country.getSortLetter()) <= 0);
            last = country.getSortLetter();
            if ("日本".equals(country.getCountryName())) {
                japan = i;
            }
        }
        list.performItemClick(null, japan, japan);
        assertTrue(pick.isFinishing());

        shadowOf(bind).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals("日本", text(bind, R.id.countryNameText));
        assertEquals("(+81)", text(bind, R.id.countryCodeText));
    }

    @Test
    public void agreementLoadsItsAsset() throws Exception {
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        String url = shadowOf((WebView) agreement.findViewById(R.id.webview_agreement)).getLastLoadedUrl();
        assertEquals("file:///android_asset/agreement.html", url);
        try (InputStream in = agreement.getAssets().open("agreement.html")) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>User agreement</h1>"));
        }
    }
}
