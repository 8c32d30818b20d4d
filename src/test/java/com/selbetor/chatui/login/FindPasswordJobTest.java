/*
 * Robolectric tests of password recovery against the stub server: phone number, then SMS code,
 * then a new password, after which the doctor can sign in with it. verifiedCode drives the first
 * two steps and returns once the new-password layout shows. Because replies arrive later, the
 * tests wait for toasts, dialogs and views instead of reading them at once.
 */
package com.selbetor.chatui.login;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.profile.FindBackPasswordActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

public class FindPasswordJobTest extends AccountTestBase {

    @Test
    public void codeVerifiedNewPasswordSignsIn() {
        LoginActivity login = openLogin(new Intent());
        // Calls the click handler directly, with no view, and then opens the intent it started.
        login.onClickFindPasswordBack(null);
        FindBackPasswordActivity find = open(FindBackPasswordActivity.class, nextStarted(login));
        verifiedCode(find, "13800000002");
        type(find, R.id.my_username, "liming");
        type(find, R.id.pwd_newpsd, "abc123");
        type(find, R.id.pwd_newpsd1, "abc123");
        find.modifyPsd(null);
        Intent back = nextStarted(find);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("修改成功", toast());
        // Signing in with the new password proves the server stored it.
        assertNotNull(signIn("liming", "abc123"));
    }

    @Test
    public void findPasswordMistakesGetTheScreensMessages() throws Exception {
        FindBackPasswordActivity find = open(FindBackPasswordActivity.class, new Intent());
        type(find, R.id.pwd_phone, "13800000002");
        find.getCode(null);
        waitForToast("验证码发送成功");
        // Picks a code that never matches the one issued: 111111 if the stub sent 000000,
        // otherwise 000000.
        type(find, R.id.pwd_code, "000000".equals(StubServer.smsCode("13800000002")) ? "111111" : "000000");
        find.nextStep(null);
        waitForDialog("您输入的验证码错误");

        verifiedCode(find, "13800000002");
        // zhangwei is not the owner of this phone number, so the change is refused with a dialog.
        type(find, R.id.my_username, "zhangwei");
        type(find, R.id.pwd_newpsd, "abc123");
        type(find, R.id.pwd_newpsd1, "abc123");
        find.modifyPsd(null);
        waitForDialog("不是您的手机号码");

        FindBackPasswordActivity again = open(FindBackPasswordActivity.class, new Intent());
        // Sends UIHelper's requests to a path that does not exist, so the code request fails.
        uiHelperServer(HXPreferenceUtils.getInstance().getServerHost() + "/gone");
        type(again, R.id.pwd_phone, "13800000002");
        again.getCode(null);
        Thread.sleep(500);
        type(again, R.id.pwd_code, "123456");
        // The condition is always true, so this only waits once for pending work after the
        // half-second sleep; the following step then finds that no code was obtained.
        waitFor("the failed request", () -> true);
        again.nextStep(null);
        assertEquals("您还没有获取验证码", toast());
    }

    private static void verifiedCode(FindBackPasswordActivity find, String phone) {
        type(find, R.id.pwd_phone, phone);
        // Clears earlier toasts; otherwise a send-success toast from a previous getCode would
        // satisfy waitForToast before this request answers.
        ShadowToast.reset();
        find.getCode(null);
        waitForToast("验证码发送成功");
        Button codeButton = find.findViewById(R.id.pwd_get_code);
        // The code button counts down with text such as "30s后重新获取" and stays disabled while it
        // does.
        waitFor("the countdown", () -> codeButton.getText().toString().matches("\\d+s后重新获取"));
        assertFalse(codeButton.isEnabled());
        // Types the code the stub server issued for this phone.
        type(find, R.id.pwd_code, StubServer.smsCode(phone));
        find.nextStep(null);
        waitFor("the new password step", () -> find.findViewById(R.id.pwd_l3).getVisibility() == View.VISIBLE);
    }
}
