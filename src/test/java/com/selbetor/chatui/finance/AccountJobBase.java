package com.selbetor.chatui.finance;

import android.app.AlertDialog;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.JobTestBase;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.Doctor;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in and the screens' messages, for the account jobs (finance, bank card, profile). */
public abstract class AccountJobBase extends JobTestBase {
    /**
     * Opens a screen its starters open with no extras: from the home drawer's item after signing in
     * through the login screen, or (item 0) with that intent straight after putting the session in place.
     */
    protected static <T extends android.app.Activity> T start(String user, int item, Class<T> screen) {
        if (item == 0) {
            session(user);
            return open(screen, new android.content.Intent());
        }
        MainActivity home = signIn(user, "123456");
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        return next(home, screen);
    }

    /** The session LoginActivity puts in place: token, then the doctor's profile. */
    protected static Doctor session(String user) {
        assertEquals(1, UIHelper.getToken("Doctor", user, "123456"));
        Doctor d = UIHelper.login(user, "123456");
        AppDoctorApplication.getInstance().setDoctor(d);
        return d;
    }

    /** Opens the screen that the given one started, checking which it is. */
    protected static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> type) {
        android.content.Intent i = nextStarted(from);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return open(type, i);
    }

    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        View v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.my_toast_msg);
        return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    protected static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    protected static void waitToast(String text) {
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    protected static void waitDialog(String text) {
        waitFor("dialog " + text, () -> text.equals(dialog()));
    }

    protected static String text(android.app.Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
