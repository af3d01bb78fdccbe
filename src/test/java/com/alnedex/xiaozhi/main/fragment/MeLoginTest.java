package com.alnedex.xiaozhi.main.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import com.alnedex.mata.R;
import com.alnedex.model.user.UserInfo;
import com.alnedex.se.PiAccountManager;
import com.alnedex.testing.AppHarness;
import com.alnedex.testing.AppTestBase;
import com.alnedex.xiaozhi.main.MainHomeActivity;
import com.alnedex.xiaozhi.setting.ThirdLoginActivity;
import com.alnedex.xiaozhi.setting.UserSettingActivity;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Log in from the Me tab with a sign-in stand-in account, the server's user shown; log out from settings. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // each log-in starts logged out; the Twitter one stays in
public class MeLoginTest extends AppTestBase {
    @Test
    public void logInWithGoogleThenLogOut() {
        System.setProperty("mata.signin.account", "g42:Ann Reader:ann@example.com");
        MainHomeActivity home = MeTab.open();
        assertEquals(home.getString(R.string.me_login_tip), MeTab.text(home, R.id.nickname_tv));
        Activity login = MeTab.tap(home, R.id.head_img);
        assertTrue(login instanceof ThirdLoginActivity);
        login.findViewById(R.id.google_login_btn).performClick();
        MeTab.signIn(login);
        assertTrue(AppHarness.until(() -> "Ann Reader".equals(MeTab.text(home, R.id.nickname_tv))));
        assertTrue(login.isFinishing());
        assertEquals(1, AppHarness.server().count("users"));
        assertTrue(MeTab.shown(home, R.id.login_flag));

        Activity settings = MeTab.tap(home, R.id.user_setting_rel);
        assertTrue(settings instanceof UserSettingActivity);
        settings.findViewById(R.id.log_out_btn).performClick();
        MeTab.confirm();
        assertTrue(AppHarness.until(() -> home.getString(R.string.me_login_tip).equals(MeTab.text(home, R.id.nickname_tv))));
        assertEquals(0, AppHarness.server().count("users"));
        assertNull(PiAccountManager.getInstance(home, "test").getUser());
    }

    @Test
    public void logInWithTwitter() {
        System.setProperty("mata.signin.account", "7741:Ysolde Marrow:ysolde@example.org");
        MainHomeActivity home = MeTab.open();
        Activity login = MeTab.tap(home, R.id.head_img);
        login.findViewById(R.id.twitter_login_btn).performClick();
        MeTab.signIn(login);
        assertTrue(AppHarness.until(() -> "Ysolde Marrow".equals(MeTab.text(home, R.id.nickname_tv))));
        assertEquals(1, AppHarness.server().count("users"));
    }

    @Test
    public void logInWithNameHoldingPlusAndPercentThenLogOut() throws Exception {
        System.setProperty("mata.signin.account", "g43:100% Ann+Reader:ann@example.com");
        MainHomeActivity home = MeTab.open();
        Activity login = MeTab.tap(home, R.id.head_img);
        login.findViewById(R.id.google_login_btn).performClick();
        MeTab.signIn(login);
        assertTrue(AppHarness.until(() -> "100% Ann+Reader".equals(MeTab.text(home, R.id.nickname_tv))));
        String saved = PiAccountManager.getInstance(home, "test").getUser().toJson();
        assertEquals("100% Ann+Reader", UserInfo.fromJson(new JSONObject(saved)).nickName);

        MeTab.tap(home, R.id.user_setting_rel).findViewById(R.id.log_out_btn).performClick();
        MeTab.confirm();
        assertTrue(AppHarness.until(() -> PiAccountManager.getInstance(home, "test").getUser() == null));
    }
}
