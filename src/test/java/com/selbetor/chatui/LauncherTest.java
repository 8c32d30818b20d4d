/*
 * Checks that the manifest's launch intent, within AppDoctorApplication, opens LoginActivity, and
 * that the screen has username and password EditTexts and shows buttons labelled 登录, 快速注册 and
 * 找回密码.
 */
package com.selbetor.chatui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selbetor.chatui.activity.profile.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends JobTestBase {

    @Test
    public void launcherIntentOpensTheLoginScreenWithItsFieldsAndButtons() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof AppDoctorApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity login = open(LoginActivity.class, launch);
        assertTrue(login.findViewById(R.id.username) instanceof EditText);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        List<String> buttons = new ArrayList<>();
        collectButtons(login.getWindow().getDecorView(), buttons);
        // containsAll allows extra buttons; the found list is the failure message, so a mismatch
        // shows what was collected.
        assertTrue(buttons.toString(), buttons.containsAll(java.util.Arrays.asList("登录", "快速注册", "找回密码")));
    }

    /**
     * Depth-first walk adding the text of each shown Button or TextView with a click listener;
     * children of non-matching views are still visited.
     */
    private static void collectButtons(View v, List<String> out) {
        if ((v instanceof Button || v instanceof TextView && v.hasOnClickListeners()) && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectButtons(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
