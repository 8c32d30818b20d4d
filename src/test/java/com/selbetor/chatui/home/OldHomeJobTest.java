/*
 * Robolectric tests that open MainFunctionActivity directly, after home(...) has set up the
 * session for a named doctor, and check the screen's lists, its side menu, the notice for an
 * unverified doctor and the sign-out when a conflict arrives. The list helper forces a
 * RecyclerView to lay out so that its rows exist, and opened clicks a menu item and reads which
 * activity was started. Most checks read the intent that nextStarted returns after a click.
 */
package com.selbetor.chatui.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.selbetor.chatui.JobTestBase;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainFunctionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.selbetor.chatui.DoctorSession.home;
import static com.selbetor.chatui.home.HomeJobTest.text;
import static com.selbetor.chatui.home.HomeJobTest.told;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The old home screen, started directly, with its side menu. */
public class OldHomeJobTest extends JobTestBase {

    /**
     * Measures and lays the list out exactly at 4000 by 4000 pixels. A RecyclerView only creates
     * row views during layout, so without these two calls getChildCount would be 0 and
     * getChildAt(0) would be null.
     */
    static RecyclerView list(MainFunctionActivity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv;
    }

    /**
     * Returns the started activity's class name with the app's package stripped, for example
     * ".activity.setting.SettingActivity".
     */
    static String opened(MainFunctionActivity old, int menuItem) {
        old.findViewById(menuItem).performClick();
        return nextStarted(old).getComponent().getShortClassName();
    }

    @Test
    public void listsAndSideMenu() throws Exception {
        home("zhangwei");
        MainFunctionActivity old = open(MainFunctionActivity.class, new Intent());
        assertEquals("心电专家 张伟", text(old.findViewById(android.R.id.content), R.id.title_name));
        assertEquals(2, list(old, R.id.main_patient_lv).getChildCount());
        assertEquals(1, list(old, R.id.main_receive_order).getChildCount());
        // The not-verified notice stays hidden for this doctor but is VISIBLE for the unverified
        // doctor in the next test.
        assertEquals(View.GONE, old.findViewById(R.id.main_function_text_msg2).getVisibility());
        // Clicking the first row of the ongoing-patients list opens a chat whose "userId" extra is
        // that patient's id.
        list(old, R.id.main_patient_ing_lv).getChildAt(0).performClick();
        assertEquals("p_zhaolei", nextStarted(old).getStringExtra("userId"));

        assertFalse(old.findViewById(R.id.side_menu_comments).isShown());
        // The menu opens on a single ACTION_DOWN at (1, 1) sent to the button, as the next
        // assertion checks; no click is performed.
        old.findViewById(R.id.sliding_menu_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(old.findViewById(R.id.side_menu_comments).isShown());
        assertEquals(".activity.order.OrderCommentsActivity", opened(old, R.id.side_menu_comments));
        assertEquals(".activity.profile.MyProfileActivity", opened(old, R.id.side_menu_profile));
        assertEquals(".activity.order.OrderListActivity", opened(old, R.id.side_menu_chat));
        assertEquals(".activity.finance.MyFinanceActivity", opened(old, R.id.side_menu_finance));
        assertEquals(".activity.mynotification.MyNotificationActivity", opened(old, R.id.side_menu_notification));
        assertEquals(".activity.setting.SettingActivity", opened(old, R.id.side_menu_setting));
        // The patients item is checked by the extra it carries, the doctor's id card number under
        // "id", rather than by screen name.
        old.findViewById(R.id.side_menu_patients).performClick();
        assertEquals("110101198003150033", nextStarted(old).getStringExtra("id"));
        old.findViewById(R.id.side_menu_doctor_chat).performClick();
        Intent group = nextStarted(old);
        assertEquals("g_doctors", group.getStringExtra("userId"));
        // getIntExtra defaults to 0 here, so the test fails if "chatType" is missing and also if
        // it is anything but 2.
        assertEquals(2, group.getIntExtra("chatType", 0));
    }

    @Test
    public void unverifiedDoctorIsToldAndKeptOutOfGroupChat() throws Exception {
        home("liming");
        MainFunctionActivity old = open(MainFunctionActivity.class, new Intent());
        assertTrue(told("您还未通过认证，请等待"));
        assertEquals(View.VISIBLE, old.findViewById(R.id.main_function_text_msg2).getVisibility());
        // Clears the alert dialogs recorded at start-up, so the second told check is about what
        // the menu click shows.
        ShadowAlertDialog.reset();
        old.findViewById(R.id.side_menu_doctor_chat).performClick();
        assertTrue(told("您还未通过认证，请等待"));
        // The group chat is never started for this doctor.
        assertNull(shadowOf(old).getNextStartedActivity());
    }

    @Test
    public void conflictDeliveredToRunningOldHomeSignsOut() throws Exception {
        home("zhangwei");
        // Built with a controller instead of open so that newIntent can deliver a second intent to
        // the activity while it is already running.
        ActivityController<MainFunctionActivity> c = Robolectric.buildActivity(MainFunctionActivity.class).setup();
        c.newIntent(new Intent().putExtra("conflict", true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(c.get().getString(R.string.connect_conflict), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = nextStarted(c.get());
        assertEquals(".activity.profile.LoginActivity", login.getComponent().getShortClassName());
        // getBooleanExtra defaults to true, so the test fails if "auto_login" is missing or true.
        assertFalse(login.getBooleanExtra("auto_login", true));
        assertTrue(c.get().isFinishing());
    }
}
