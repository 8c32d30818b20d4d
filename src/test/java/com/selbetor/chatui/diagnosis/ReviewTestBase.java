/*
 * Adds review helpers on top of JobTestBase. signIn logs in through UIHelper as the login screen
 * would, stores the user and doctor, registers the notice receiver, logs the chat client in and
 * waits until the notice DAO holds the expected count. The other helpers read texts from views,
 * tap list rows by text, find and press the showing alert dialog, read the latest toast and fill
 * the advice-template dialog. Helpers that trigger work either idle the main looper afterwards or
 * poll through waitFor.
 */
package com.selbetor.chatui.diagnosis;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.JobTestBase;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.receiver.NoticeMessageReceiver;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.Doctor;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signs a doctor in as LoginActivity does; the seeded admin notices then arrive through the receiver. */
public abstract class ReviewTestBase extends JobTestBase {

    protected Doctor signIn(String user, int notices) {
        // The password is fixed at 123456 and getToken must return 1 before login.
        assertEquals(1, UIHelper.getToken("Doctor", user, "123456"));
        Doctor d = UIHelper.login(user, "123456");
        HXPreferenceUtils.getInstance().setUserName(d.getUsername());
        AppDoctorApplication.getInstance().setDoctor(d);
        // Registered after the user and doctor are stored and before the chat login, so notices
        // delivered on login reach the DAO.
        NoticeMessageReceiver.register();
        EMClient.getInstance().login(d.getEasemobUserName(), d.getEasemobPassword(), new EMCallBack() {
            public void onSuccess() {
            }

            public void onError(int code, String error) {
                // A failed chat login fails with the error it reports.
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        // notices is a lower bound: the wait passes once at least that many rows are stored.
        waitFor("the seeded notices", () -> AppNotificationMessageDao.getIntance().getMessagesList().size() >= notices);
        return d;
    }

    /** The server's notice, sent from "admin" through the chat stand-in to the signed-in doctor. */
    protected static void notice(String to, String json) {
        EMMessage m = EMMessage.createTxtSendMessage("通知", to);
        // Sender and attribute key are the receiver's own constants, matching what it reads from
        // incoming messages.
        m.setFrom(NoticeMessageReceiver.ADMIN);
        m.setAttribute(NoticeMessageReceiver.ATTR_NOTICE, json);
        EMClient.getInstance().chatManager().sendMessage(m);
    }

    protected static AppNotificationMessage stored(String msgId) {
        // Null while no row has that msgId, which the waitFor conditions rely on.
        return AppNotificationMessageDao.getIntance().getMsgById(msgId);
    }

    /** Text of the latest toast, plain or in UIToast's own layout. */
    protected static String toast() {
        View custom = ShadowToast.getLatestToast().getView();
        // A toast with its own view is read by joining that view's texts; one without a view falls
        // back to the shadow's recorded text.
        return custom == null ? ShadowToast.getTextOfLatestToast() : texts(custom);
    }

    /**
     * Depth-first concatenation of TextView texts with no separator; a TextView ends the walk for
     * its branch.
     */
    protected static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static ManulaDiagnosisActivity loaded(Intent intent) {
        ManulaDiagnosisActivity a = open(ManulaDiagnosisActivity.class, intent);
        // Loading runs in the background, so the screen counts as ready only once the result text
        // is non-empty.
        waitFor("the ECG", () -> text(a, R.id.ecgfiledetail_result).length() > 0);
        return a;
    }

    /** The list row showing the text, or null. */
    protected static View row(ListView list, String text) {
        // populateItems lays the adapter's rows out so getChildAt can see them; only laid-out rows
        // are searched, and the first containing the text wins.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    protected static void tap(ListView list, String text) {
        View r = row(list, text);
        // The position comes from the row view itself; 0 is passed as the item id.
        list.performItemClick(r, list.getPositionForView(r), 0);
    }

    protected static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts; a dismissed or non-alert latest dialog gives null.
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits for a dialog whose message holds the text, and returns it. */
    protected static AlertDialog dialogSaying(String text) {
        // String.valueOf turns a message not yet set into the text null instead of throwing.
        waitFor("a dialog saying " + text, () -> dialog() != null && String.valueOf(shadowOf(dialog()).getMessage()).contains(text));
        return dialog();
    }

    protected static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idles the main looper so work posted by the click runs before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The advice-template dialog: ticks one template, types more, confirms. */
    protected static void advise(View adviceButton, int template, String typed) {
        adviceButton.performClick();
        // The click must have shown the template dialog as the latest showing AlertDialog, or d is
        // null.
        AlertDialog d = dialog();
        ListView list = d.findViewById(R.id.advice_listview);
        shadowOf(list).populateItems();
        // template is a child index among the laid-out rows; the typed text replaces the box's
        // content before confirming with the positive button.
        list.getChildAt(template).findViewById(R.id.advice_item_check).performClick();
        ((EditText) d.findViewById(R.id.advice_editview)).setText(typed);
        press(d, DialogInterface.BUTTON_POSITIVE);
    }
}
