/*
 * Base for screens that join AppManager on create and leave it on destroy, each with a
 * LoadingDialog that subclasses show during long work. It offers three alert variants: a plain
 * notice, a notice that closes this screen, and a notice that ends the whole session and opens the
 * login screen.
 */
package com.selbetor.chatui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.AppManager;
import com.selbetor.chatui.widget.LoadingDialog;

/**
 * 界面的基类：登记到AppManager，提供加载框和提示框
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The login screen is started by this class-name string, so renaming or moving that class
     * means updating it here.
     */
    private static final String LOGIN_ACTIVITY = "com.selbetor.chatui.activity.profile.LoginActivity";

    protected LoadingDialog loaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        // The dialog is created here, so subclasses can use loaDialog only after calling
        // super.onCreate.
        loaDialog = new LoadingDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction, because a dialog still showing when its activity dies
        // leaks its window.
        if (loaDialog != null && loaDialog.isShowing()) {
            loaDialog.dismiss();
        }
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /** 只有“确定”按钮的提示框 */
    public void isWait(String message) {
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    /** 提示后关闭当前界面 */
    public void finishDialog(String message) {
        new AlertDialog.Builder(this).setTitle("友情提示").setMessage(message).setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> finish()).show();
    }

    /** 登录已失效：提示后关闭所有界面，退出登录并打开登录界面（不自动登录） */
    public void finishALlDialog(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("友情提示").setMessage(message).setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Order matters: every registered screen is finished first, then the session
                    // is cleared, then login starts with auto_login false so the form is shown
                    // instead of logging in again.
                    AppManager.getAppManager().finishAllActivity();
                    AppDoctorApplication.getInstance().logout();
                    Intent intent = new Intent().setClassName(context, LOGIN_ACTIVITY);
                    intent.putExtra("auto_login", false);
                    context.startActivity(intent);
                }).show();
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        // getCurrentFocus is null when no view has focus; there is then no window token to pass,
        // so nothing happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
