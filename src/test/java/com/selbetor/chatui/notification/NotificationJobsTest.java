/*
 * Drives the doctor's notification list and detail screens against the seeded data reachable
 * through ReviewTestBase. The tests cover notices that arrive while the list is open, deletion
 * through the long-press menu and its guards, and each notice type opening either the manual
 * diagnosis screen or the detail screen. They also cover read marks clearing when the list comes
 * back, agreeing to or rejecting a preferred-doctor request, and a free review that is refused
 * until the doctor is verified. Rows are located by their visible text, and results are checked
 * both on screen and in the stored notices and patient lists.
 */
package com.selbetor.chatui.notification;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity;
import com.selbetor.chatui.activity.mynotification.MyNotificationActivity;
import com.selbetor.chatui.activity.mynotification.NotifyDetailActivity;
import com.selbetor.chatui.diagnosis.ReviewTestBase;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.RegisteredUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus.ASK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class NotificationJobsTest extends ReviewTestBase {
    /**
     * ID card number of the patient behind the preferred-doctor request; it is matched against
     * patientsOf output and is part of that notice's stored key.
     */
    static final String SUN_LI = "110105199208080040";

    /** Long press on the row, then "删除" in the context menu. */
    static void delete(ListView list, String text) {
        row(list, text).performLongClick();
        // The first context-menu entry is taken as delete; any confirmation dialog that follows is
        // left for the caller to press.
        shadowOf(dialog()).clickOnItem(0);
    }

    /**
     * A row counts as unread only while its msg_state marker is visible; any other visibility
     * reads as read.
     */
    static boolean unread(View row) {
        return row.findViewById(R.id.msg_state).getVisibility() == View.VISIBLE;
    }

    @Test
    public void noticesArriveLiveAndAreOpenedAndDeleted() {
        signIn("zhangwei", 4);
        ActivityController<MyNotificationActivity> screen = Robolectric.buildActivity(MyNotificationActivity.class).setup();
        MyNotificationActivity a = screen.get();
        ListView list = a.findViewById(R.id.list);
        // Three notices are seeded for this doctor before the screen opens.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(unread(row(list, "赵建国")) && unread(row(list, "患者姓名：孙丽")));
        // The notice is pushed to the doctor's chat account while the list is showing; its msgId
        // n-duty is the key checked in storage below.
        notice("d_zhangwei", "{\"msgId\":\"n-duty\",\"subject\":\"searchAble\",\"message\":\"您的值班已开始\"}");
        // Arrival is asynchronous, so the row is polled for by the text the list shows for this
        // subject.
        waitFor("the new notice listed", () -> row(list, "值班状态") != null);
        delete(list, "值班状态");
        press(dialogSaying("您确定删除选中的消息？"), BUTTON_POSITIVE);
        assertNull(row(list, "值班状态"));
        // Deleting must remove the notice from storage as well as from the list.
        assertNull(stored("n-duty"));
        tap(list, "赵建国");
        Intent review = shadowOf(a).getNextStartedActivity();
        assertEquals(ManulaDiagnosisActivity.class.getName(), review.getComponent().getClassName());
        // A review notice opens the manual diagnosis screen directly, carrying the ECG record id
        // 1002.
        assertEquals("1002", review.getStringExtra("ecgDataId"));
        tap(list, "孙丽");
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(NotifyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Running the full pause-to-resume cycle makes the list come back into view; the two rows
        // opened above must now show no unread marker.
        screen.pause().stop().restart().start().resume();
        assertFalse(unread(row(list, "赵建国")) || unread(row(list, "孙丽")));
    }

    @Test
    public void detailAgreesToAPatientAndAcceptsAFreeReview() {
        String me = signIn("zhangwei", 4).getIdCardNo();
        MyNotificationActivity list = open(MyNotificationActivity.class, new Intent());
        tap(list.findViewById(R.id.list), "孙丽");
        NotifyDetailActivity request = open(NotifyDetailActivity.class, nextStarted(list));
        request.findViewById(R.id.notify_detail_agree).performClick();
        // Agreeing sends the answer and then finishes the detail screen, so finishing is what the
        // test waits for.
        waitFor("the answer sent", request::isFinishing);
        assertTrue(patientsOf(me).contains(SUN_LI));
        // After agreeing, the request notice is stored with status ASK.
        assertEquals(ASK, stored("notice-prefer-" + SUN_LI).getAskStatus());
        tap(list.findViewById(R.id.list), "专家读图");
        NotifyDetailActivity free = open(NotifyDetailActivity.class, nextStarted(list));
        free.findViewById(R.id.notify_detail_freeBtn).performClick();
        Intent review = nextStarted(free);
        // The free-review button starts the review with Regular_Check set to yes_free.
        assertEquals("yes_free", review.getStringExtra("Regular_Check"));
        loaded(review).findViewById(R.id.diagnosis_agree_btn).performClick();
        dialogSaying("您已读图，已发送病人");
        assertNotNull(UIHelper.getECGDataHelperById("1003").getManulDiagnosisResult());
        // Accepting the free review stores a manual result on record 1003 and leaves its notice at
        // ASK.
        assertEquals(ASK, stored("notice-ecg-1003").getAskStatus());
    }

    @Test
    public void deleteWaitsForAnAnswerAndARejectionReachesTheServer() {
        String me = signIn("zhangwei", 4).getIdCardNo();
        ActivityController<MyNotificationActivity> screen = Robolectric.buildActivity(MyNotificationActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.list);
        delete(list, "赵建国");
        // An ECG notice that has not been read yet cannot be deleted; the refusal is a toast, and
        // no confirmation is shown.
        assertEquals("还未读图，不可以删除", toast());
        delete(list, "孙丽");
        // Likewise, an unanswered preferred-doctor request is refused deletion by toast.
        assertEquals("还没有处理首选医生设置，不可以删除", toast());
        tap(list, "孙丽");
        NotifyDetailActivity request = open(NotifyDetailActivity.class, nextStarted(screen.get()));
        request.findViewById(R.id.notify_detail_reject).performClick();
        waitFor("the answer sent", request::isFinishing);
        assertFalse(patientsOf(me).contains(SUN_LI));
        // Asking the server again for the same doctor and patient must answer with a result named
        // Error, which the test takes as proof that the rejection was recorded.
        assertEquals("Error", UIHelper.dealPerferDoctor(me, SUN_LI, true).getName());
        // Only after the screen comes back is the answered request deletable, leaving 2 of the 3
        // seeded rows.
        screen.pause().stop().restart().start().resume();
        delete(list, "孙丽");
        press(dialogSaying("您确定删除选中的消息？"), BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void unverifiedDoctorIsRefusedAFreeReviewUntilApproved() {
        signIn("liming", 0);
        // All three notices are pushed before the list opens, so it must load them itself; the
        // third one, subject proved, is the one that flips the doctor's verification.
        notice("d_liming", "{\"msgId\":\"n-free\",\"subject\":\"Ecg__Free_Check_Request\",\"message\":\"请求专家免费读图\",\"msgEaseMobString\":\"1003\"}");
        notice("d_liming", "{\"msgId\":\"n-refused\",\"subject\":\"认证状态\",\"message\":\"认证未通过：执业证书照片不清晰\"}");
        notice("d_liming", "{\"msgId\":\"n-proved\",\"subject\":\"proved\",\"message\":\"您的医生认证已通过\"}");
        MyNotificationActivity list = open(MyNotificationActivity.class, new Intent());
        waitFor("the notices", () -> list.<ListView>findViewById(R.id.list).getAdapter().getCount() == 3);
        tap(list.findViewById(R.id.list), "专家读图");
        NotifyDetailActivity free = open(NotifyDetailActivity.class, nextStarted(list));
        free.findViewById(R.id.notify_detail_freeBtn).performClick();
        // An unverified doctor gets this dialog instead of the review; pressing OK finishes the
        // detail and leaves the notice at ASK.
        press(dialogSaying("您还未通过认证，不能读图"), BUTTON_POSITIVE);
        assertTrue(free.isFinishing());
        assertEquals(ASK, stored("n-free").getAskStatus());
        assertFalse(AppDoctorApplication.getInstance().getDoctor().isProved());
        tap(list.findViewById(R.id.list), "认证未通过");
        NotifyDetailActivity refused = open(NotifyDetailActivity.class, nextStarted(list));
        assertEquals("认证未通过：执业证书照片不清晰", text(refused, R.id.notify_detail_msg));
        // Opening the refusal shows its message but leaves the doctor unverified.
        assertFalse(AppDoctorApplication.getInstance().getDoctor().isProved());
        tap(list.findViewById(R.id.list), "认证已通过");
        open(NotifyDetailActivity.class, nextStarted(list));
        // Merely opening the approval notice marks the doctor as proved; no button is pressed.
        assertTrue(AppDoctorApplication.getInstance().getDoctor().isProved());
    }

    static String patientsOf(String doctor) {
        // Joins the ID card numbers of the doctor's registered users, each followed by a space, so
        // callers test membership with a substring check.
        StringBuilder b = new StringBuilder();
        for (RegisteredUser u : UIHelper.getRegisterUser(doctor)) b.append(u.getIdCardNo()).append(' ');
        return b.toString();
    }
}
