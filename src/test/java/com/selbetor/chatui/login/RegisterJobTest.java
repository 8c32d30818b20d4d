/*
 * Robolectric tests of doctor registration: SMS code, user-name check, hospital from the picker or
 * typed, service agreement, and submit. The user name then reaches the login screen, and the new
 * doctor can sign in. Results between activities are passed by hand with receiveResult. fill types
 * the remaining fields, and registered checks the account through UIHelper.
 */
package com.selbetor.chatui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.profile.HospitalActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.activity.profile.RegisterActivity;
import com.selbetor.chatui.activity.setting.AboutActivity;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.stubserver.StubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RegisterJobTest extends AccountTestBase {

    @Test
    public void newDoctorRegistersAndIsBackOnTheLoginScreenWithTheUserName() {
        LoginActivity login = openLogin(new Intent());
        // The intent is kept so that the registration result can later be delivered to the login
        // screen as the answer to it.
        login.quickRegister(null);
        Intent toRegister = nextStarted(login);
        RegisterActivity reg = open(RegisterActivity.class, toRegister);
        type(reg, R.id.username_phonenum, "13900000009");
        click(reg, R.id.get_verify_code);
        waitForToast("验证码已经发送");
        Button codeButton = reg.findViewById(R.id.get_verify_code);
        // On this screen the countdown reads "\d+s重新获取", without 后, unlike the password-recovery
        // screen.
        waitFor("the countdown", () -> codeButton.getText().toString().matches("\\d+s重新获取"));
        assertFalse(codeButton.isEnabled());

        type(reg, R.id.username_orgi, "wangfang01");
        click(reg, R.id.username_unique);
        waitForToast("用户名没有被占用，可以注册");

        click(reg, R.id.user_hospital);
        Intent toHospital = nextStarted(reg);
        HospitalActivity picker = open(HospitalActivity.class, toHospital);
        ListView list = picker.findViewById(R.id.hospital_lv);
        waitFor("the nearby hospitals", () -> list.getAdapter().getCount() > 0);
        // Picks the first nearby hospital. The picker's result code and intent are then passed to
        // the registration screen by hand.
        list.performItemClick(null, 0, 0);
        shadowOf(reg).receiveResult(toHospital, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("北京协和医院", text(reg, R.id.user_hospital));

        click(reg, R.id.register_agree_info);
        Activity agreement = open(AboutActivity.class, nextStarted(reg));
        assertEquals("服务协议", text(agreement, R.id.title_name));

        // Uses the code the stub server issued for this phone, so registration is accepted.
        fill(reg, "110105199506120047", "王芳", StubServer.smsCode("13900000009"));
        click(reg, R.id.register_btn);
        waitFor("registration", reg::isFinishing);
        // Passing the registration result to the login screen fills in the new user name.
        shadowOf(login).receiveResult(toRegister, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals("wangfang01", text(login, R.id.username));
        assertEquals("北京协和医院", registered("wangfang01").getHospital());
        signIn("wangfang01", "abc123");
    }

    @Test
    public void aTypedHospitalAfterAPickedOneIsTheOneRegistered() {
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        type(reg, R.id.username_phonenum, "13900000009");
        click(reg, R.id.get_verify_code);
        waitForToast("验证码已经发送");
        Hospital picked = new Hospital();
        picked.setId(1L);
        picked.setName("北京协和医院");
        click(reg, R.id.user_hospital);
        Intent toHospital = nextStarted(reg);
        // Result code 101 with a Hospital under "hos" shows the picked name; the later result with
        // only "name" replaces it.
        shadowOf(reg).receiveResult(toHospital, 101, new Intent().putExtra("hos", picked));
        assertEquals("北京协和医院", text(reg, R.id.user_hospital));
        shadowOf(reg).receiveResult(toHospital, 101, new Intent().putExtra("name", "平安社区诊所"));
        type(reg, R.id.username_orgi, "wangfang01");
        fill(reg, "110105199506120047", "王芳", StubServer.smsCode("13900000009"));
        click(reg, R.id.register_btn);
        waitFor("registration", reg::isFinishing);
        Doctor d = registered("wangfang01");
        assertEquals("平安社区诊所", d.getHospital());
        // The typed hospital is stored by name with no hospital id.
        assertNull(d.getHospitalId());
    }

    @Test
    public void registerMistakesGetTheScreensMessages() throws Exception {
        RegisterActivity reg = open(RegisterActivity.class, new Intent());
        // This phone number is already registered, so no code is sent.
        type(reg, R.id.username_phonenum, "13800000001");
        click(reg, R.id.get_verify_code);
        waitForDialog("该手机号已注册过，请更换手机号码注册");

        type(reg, R.id.username_orgi, "zhangwei");
        click(reg, R.id.username_unique);
        waitForDialog("用户名已存在，请更换一个");

        type(reg, R.id.username_phonenum, "13900000009");
        click(reg, R.id.get_verify_code);
        waitForToast("验证码已经发送");
        type(reg, R.id.username_orgi, "wangfang01");
        // Types a code that never matches the issued one, as in the password-recovery test.
        fill(reg, "110105199506120047", "王芳", "000000".equals(StubServer.smsCode("13900000009")) ? "111111" : "000000");
        click(reg, R.id.register_btn);
        waitForDialog("输入的验证码错误");

        // From here on UIHelper's requests fail, giving the code and user-name checks their
        // request-failed dialogs.
        uiHelperServer(HXPreferenceUtils.getInstance().getServerHost() + "/gone");
        click(reg, R.id.get_verify_code);
        waitForDialog("没有获取到验证码，请重试");
        click(reg, R.id.username_unique);
        waitForDialog("请求失败，请重试");
    }

    private static void fill(RegisterActivity reg, String idCard, String name, String code) {
        type(reg, R.id.user_idcardno, idCard);
        type(reg, R.id.user_name, name);
        // Types a hospital only when none was picked, so a picker result or typed name is kept.
        if (text(reg, R.id.user_hospital).isEmpty()) type(reg, R.id.user_hospital, "北京协和医院");
        type(reg, R.id.password, "abc123");
        type(reg, R.id.confirm_password, "abc123");
        type(reg, R.id.verify_code, code);
        ((CheckBox) reg.findViewById(R.id.register_agree_cb)).setChecked(true);
    }

    /** The registered doctor as the app reads it after signing in. */
    private static Doctor registered(String user) {
        // Asserts that the token request for these credentials returns 1, then reads the doctor
        // through UIHelper's login.
        assertEquals(1, UIHelper.getToken("Doctor", user, "abc123"));
        return UIHelper.login(user, "abc123");
    }
}
