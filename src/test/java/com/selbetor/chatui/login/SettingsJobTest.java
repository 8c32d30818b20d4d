/*
 * Signs a doctor in and walks the settings screen the way a user would, calling its click handlers
 * directly and reading each started Intent to open the next page. The first test goes from the
 * drawer to settings, then to the password, about and agreement pages, and then signs out. The
 * second test changes the password through its two validation failures and one success, then
 * proves that only the new password signs in.
 */
package com.selbetor.chatui.login;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;

import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.activity.setting.AboutActivity;
import com.selbetor.chatui.activity.setting.ModifyPWDActivity;
import com.selbetor.chatui.activity.setting.SettingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsJobTest extends AccountTestBase {

    @Test
    public void settingsFromTheDrawerOpenTheirPagesAndSignOut() {
        MainActivity home = signIn("zhangwei", "123456");
        // The drawer is never opened; the menu item is handed straight to the home screen's
        // selection handler, which is expected to start the settings page.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_set));
        SettingActivity settings = open(SettingActivity.class, nextStarted(home));
        // Each handler is called with a null view, which works only while the handlers ignore
        // their argument.
        settings.modifyPassword(null);
        assertEquals(ModifyPWDActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.about(null);
        Activity about = open(AboutActivity.class, nextStarted(settings));
        assertEquals("关于心电专家", text(about, R.id.title_name));
        settings.agreement(null);
        // About and agreement open the same activity, so only the title text tells the two pages
        // apart.
        Activity agreement = open(AboutActivity.class, nextStarted(settings));
        assertEquals("服务协议", text(agreement, R.id.title_name));

        settings.signOut(null);
        Intent login = nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default here is true, so this passes only if sign-out puts auto_login = false into
        // the Intent.
        assertFalse(login.getBooleanExtra("auto_login", true));
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        // Sign-out must also finish the home screen that was started before settings.
        assertTrue(home.isFinishing());
    }

    @Test
    public void passwordChangeIsCheckedAndOnlyTheNewOneSignsIn() {
        signIn("zhangwei", "123456");
        ModifyPWDActivity modify = open(ModifyPWDActivity.class, new Intent());
        change(modify, "654321", "abc123", "abc123");
        waitForDialog("输入的原密码错误，如果忘记，请找回密码！");
        change(modify, "123456", "abc123", "abc124");
        assertEquals("新密码和确认密码不一致", dialog());
        // The new entry has a trailing space that the confirmation lacks, yet the change succeeds
        // and the later sign-in with abc123 works, so the space is expected to be dropped.
        change(modify, "123456", "abc123 ", "abc123");
        Intent back = nextStarted(modify);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertFalse(back.getBooleanExtra("auto_login", true));
        assertFalse(EMClient.getInstance().isLoggedInBefore());

        LoginActivity login = open(LoginActivity.class, back);
        type(login, R.id.username, "zhangwei");
        type(login, R.id.password, "123456");
        login.login(null);
        // Once the change has gone through, the old password must be refused with the credentials
        // message.
        waitForDialog("用户名/身份证号或者密码错误");
        assertNotNull(signIn("zhangwei", "abc123"));
    }

    private static void change(ModifyPWDActivity modify, String old, String pwd, String confirm) {
        type(modify, R.id.modify_pwd_orgi, old);
        type(modify, R.id.modify_pwd_new1, pwd);
        type(modify, R.id.modify_pwd_new2, confirm);
        click(modify, R.id.modify_pwd_btn);
    }
}
