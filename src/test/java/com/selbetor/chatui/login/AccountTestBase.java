package com.selbetor.chatui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.JobTestBase;
import com.selbetor.chatui.R;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;

import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** What the account screens' tests share: typing, the messages shown, and pointing UIHelper elsewhere. */
abstract class AccountTestBase extends JobTestBase {

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Text of the latest toast, plain or the app's own (UIToast) layout. */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView();
        return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.my_toast_msg)).getText().toString();
    }

    static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    static void waitForToast(String text) {
        waitFor(text, () -> text.equals(toast()));
    }

    static void waitForDialog(String text) {
        waitFor(text, () -> text.equals(dialog()));
    }

    /** UIHelper reads the server's address once; tests of a failing server point it elsewhere. */
    static void uiHelperServer(String url) throws Exception {
        Field f = UIHelper.class.getDeclaredField("serverUrl");
        f.setAccessible(true);
        f.set(null, url);
    }

    @After
    public void restoreServer() throws Exception {
        uiHelperServer(HXPreferenceUtils.getInstance().getServerHost());
    }
}
