/*
 * Checks that GlobalData's user data and app config survive a simulated process restart, where the
 * preferences are the only storage carried across.
 */
package com.quamelio.pengchat.setting;

import static org.junit.Assert.assertEquals;

import com.quamelio.pengchat.model.AppConfig;
import com.quamelio.pengchat.model.UserData;
import com.quamelio.pengchat.util.PreferenceHelper;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalDataTest {

    /** A new process: GlobalData is built again and has only the preferences to go on. */
    private static GlobalData restart() throws Exception {
        // GlobalData keeps its singleton in the static field instance; clearing it drops all
        // in-memory state.
        Field f = GlobalData.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return GlobalData.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        // The preferences need the application context before GlobalData reads them.
        PreferenceHelper.getInstance().setContext(RuntimeEnvironment.getApplication());
        restart();
    }

    @Test
    public void userDataEditedAsMineDoesSurvivesRestart() throws Exception {
        // These fields are set as a registration would set them, and saving must persist all of
        // them.
        UserData registered = GlobalData.getInstance().getUserData();
        registered.cloudpId = "8001";
        registered.token = "tk";
        GlobalData.getInstance().saveUserData(registered);

        // MineFragment edits the nickname on one getUserData() and saves another.
        restart().getUserData().nickname = "Ann";
        GlobalData.getInstance().saveUserData(GlobalData.getInstance().getUserData());

        UserData read = restart().getUserData();
        assertEquals("Ann", read.nickname);
        // The fields saved before the edit are still there, so the restarted instance read them
        // back before saving again.
        assertEquals("8001", read.cloudpId);
        assertEquals("tk", read.token);
    }

    @Test
    public void appConfigInviteTextSurvivesRestart() throws Exception {
        AppConfig config = new AppConfig();
        config.smsContent = "Join me";
        GlobalData.getInstance().saveAppConfig(config);

        assertEquals("Join me", restart().getAppConfig().smsContent);
    }
}
