/*
 * Settings screen whose buttons open the password, about and agreement screens or sign the doctor
 * out. signOut shows the loading dialog and hands the handler to UIHelper.signOut. Whatever
 * message arrives, the handler clears the local session and restarts at the login screen.
 */
package com.selbetor.chatui.activity.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.AppManager;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;

/**
 * 设置：修改密码、关于、服务协议、退出登录
 */
public class SettingActivity extends BaseActivity {

    /** 服务器下线（93 成功，94 失败）之后，本机都退出登录 */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler closes the dialog, logs out of the chat SDK and the app session, and
            // blanks the saved password. Then it finishes every screen and opens login with
            // auto_login off.
            loaDialog.dismiss();
            EMClient.getInstance().logout(true);
            AppDoctorApplication.getInstance().logout();
            HXPreferenceUtils.getInstance().setPassword("");
            AppManager.getAppManager().finishAllActivity();
            startActivity(new Intent(SettingActivity.this, LoginActivity.class).putExtra("auto_login", false));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.title_name)).setText("设置");
    }

    public void modifyPassword(View view) {
        // Each of these buttons only opens another screen.
        startActivity(new Intent(this, ModifyPWDActivity.class));
    }

    public void about(View view) {
        startActivity(new Intent(this, AboutActivity.class).putExtra("title", "about"));
    }

    public void agreement(View view) {
        startActivity(new Intent(this, AboutActivity.class).putExtra("title", "agree"));
    }

    public void signOut(View view) {
        // The dialog stays up until the handler receives the server's reply.
        loaDialog.setLoadText("正在退出......");
        loaDialog.show();
        UIHelper.signOut(handler, AppDoctorApplication.getInstance().getDoctor());
    }

    public void back(View view) {
        finish();
    }
}
