/*
 * Drives the manual ECG review screens end to end against StubServer and the chat client. Each
 * test signs in zhangwei and waits for four seeded notices, then reads, annotates and answers
 * review requests. Afterwards it checks what the server side and the local notice table hold.
 * Screens get intents built with the extras the app's own screens read, and the ReviewTestBase
 * helpers tap list rows, fill the advice dialog and press dialog buttons. The tests cover agreeing
 * from the notice list, the report composer, the review summary with its ECG and call buttons, a
 * refused report, and a grabbed request answered only once.
 */
package com.selbetor.chatui.diagnosis;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.data.ECGFileDetailActivity;
import com.selbetor.chatui.activity.diagnosis.ECGReportModifyActivity;
import com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity;
import com.selbetor.chatui.activity.mynotification.MyNotificationActivity;
import com.selbetor.chatui.activity.order.ECGDiagCheckActivity;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.ECGDataPassHelper;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.selbetor.model.domain.enumutil.NotificationMesageStatus.READ;
import static com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus.ASK;
import static com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus.UNASK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DiagnosisJobsTest extends ReviewTestBase {

    /** Total vertical travel of the traces the wave view draws. */
    static int travel(View wave) {
        // Draws the view onto a bitmap-backed canvas whose shadow records each drawLine with its
        // paint.
        Canvas c = new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888));
        wave.draw(c);
        ShadowLegacyCanvas s = Shadow.extract(c);
        int t = 0;
        for (int i = 0; i < s.getLinePaintHistoryCount(); i++) {
            ShadowCanvas.LinePaintHistoryEvent l = s.getDrawnLine(i);
            // Only opaque blue lines count; each adds its absolute vertical span, so a line from y
            // 40 to y 10 adds 30.
            if (l.paint.getColor() == 0xff0000ff) t += Math.abs(l.stopY - l.startY);
        }
        return t;
    }

    @Test
    public void regularReviewFromNoticeIsDrawnAgreedAndStored() {
        // 4 is the least number of stored notices signIn waits for.
        signIn("zhangwei", 4);
        MyNotificationActivity list = open(MyNotificationActivity.class, new Intent());
        tap(list.findViewById(R.id.list), "赵建国");
        // The tap on the 赵建国 row starts the review screen, which is opened and waited on until its
        // result text loads.
        ManulaDiagnosisActivity a = loaded(nextStarted(list));
        assertEquals("窦性心律，窦性心动过缓", text(a, R.id.ecgfiledetail_result));
        assertEquals("52bpm 190 ms", text(a, R.id.ecgfiledetail_hr) + " " + text(a, R.id.ecgfiledetail_pr));
        View wave = a.findViewById(R.id.ecgfiledetail_wave);
        // Travel for the first lead group, then for the group headed aVR; both must exceed 1000
        // and differ, showing the view redrew other data.
        int leadsI = travel(wave);
        a.findViewById(R.id.ecgfiledetail_leadlyt2).performClick();
        assertEquals("aVR", text(a, R.id.ecgfiledetail_name1));
        int leadsAvr = travel(wave);
        assertTrue(leadsI > 1000 && leadsAvr > 1000 && leadsAvr != leadsI);
        // Picking 5mm/mv must cut travel below 60% of the previous value.
        a.findViewById(R.id.ecgfiledetail_wg5).performClick();
        assertEquals("5mm/mv", text(a, R.id.ecgfiledetail_wg));
        assertTrue(travel(wave) < leadsAvr * 0.6);
        // Ticks advice template 0 and types 一周后复查; the stored doctor comment must end with that
        // text.
        advise(a.findViewById(R.id.diagnosis_ecg_report_advice), 0, "一周后复查");
        a.findViewById(R.id.diagnosis_agree_btn).performClick();
        press(dialogSaying("您已读图，已发送病人"), BUTTON_POSITIVE);
        // Confirming the success dialog finishes the screen; the notice is then marked ASK and
        // READ locally.
        assertTrue(a.isFinishing());
        ECGDataPassHelper ecg = UIHelper.getECGDataHelperById("1002");
        assertTrue(ecg.getManulDiagnosisResult().contains("窦性心动过缓"));
        assertTrue(ecg.getDoctorComment().endsWith("一周后复查"));
        assertEquals(ASK, stored("notice-ecg-1002").getAskStatus());
        assertEquals(READ, stored("notice-ecg-1002").getStatus());
    }

    @Test
    public void reportComposerSendsPickedCodesAndAdvice() {
        signIn("zhangwei", 4);
        // Carries what the composer reads: the Regular_Check mode, the ECG id as a long and the
        // stored notice as msg.
        Intent i = new Intent().setClass(AppDoctorApplication.getInstance(), ECGReportModifyActivity.class)
                .putExtra("Regular_Check", "yes").putExtra("ecg_id", 1002L).putExtra("msg", stored("notice-ecg-1002"));
        ECGReportModifyActivity a = open(ECGReportModifyActivity.class, i);
        ListView tree = a.findViewById(R.id.ecg_rm_templet);
        // Walks the template tree top down, one tap per level; picking the leaf writes the result
        // line checked below.
        tap(tree, "异常心电图");
        tap(tree, "心律失常");
        tap(tree, "窦性心动过缓");
        assertEquals(" ** 异常心电图 ** 窦性心动过缓", text(a, R.id.ecg_rm_result));
        advise(a.findViewById(R.id.ecg_rm_advice), 1, "");
        a.findViewById(R.id.ecg_rm_send_btn).performClick();
        // A confirmation dialog comes first, then the success dialog.
        press(dialog(), BUTTON_POSITIVE);
        press(dialogSaying("您已读图，已发送病人"), BUTTON_POSITIVE);
        // The composer returns 902 with the notice, now ASK, under the extra mess.
        assertEquals(902, shadowOf(a).getResultCode());
        assertEquals(ASK, ((AppNotificationMessage) shadowOf(a).getResultIntent().getSerializableExtra("mess")).getAskStatus());
        String stored = UIHelper.getECGDataHelperById("1002").getManulDiagnosisResult();
        // The stored result is checked for 9140 and 1130 rather than the shown text; on failure
        // the stored string is the message.
        assertTrue(stored, stored.contains("9140") && stored.contains("1130"));
        assertEquals(text(a, R.id.ecg_rm_commend), UIHelper.getECGDataHelperById("1002").getDoctorComment());
    }

    @Test
    public void reviewDetailShowsSummaryOpensTheEcgAndCalls() {
        signIn("zhangwei", 4);
        // Sends a notice for ECG 1004 already marked ASK; the wait ends once the DAO's
        // answered-review list is non-empty.
        notice("d_zhangwei", "{\"msgId\":\"n-1004\",\"subject\":\"Ecg__Manual_Diagnosis_Request\",\"message\":\"复核\","
                + "\"msgEaseMobString\":\"1004\",\"msgPatientIdCardNo\":\"110105199004120020\",\"askStatus\":\"ASK\"}");
        waitFor("the answered review", () -> !AppNotificationMessageDao.getIntance().getSuccessDiagnosisMessagesList().isEmpty());
        Intent i = new Intent().setClass(AppDoctorApplication.getInstance(), ECGDiagCheckActivity.class)
                .putExtra("msg", AppNotificationMessageDao.getIntance().getSuccessDiagnosisMessagesList().get(0));
        ECGDiagCheckActivity a = open(ECGDiagCheckActivity.class, i);
        // The summary loads in the background, so the test waits for the doctor's comment to
        // appear.
        waitFor("the summary", () -> text(a, R.id.ecgdiag_pati_docomment).length() > 0);
        assertEquals("王芳", text(a, R.id.ecgdiag_pati_name));
        assertEquals("13900000001", text(a, R.id.ecgdiag_pati_phone));
        assertEquals("大致正常心电图\n偶发室性期前收缩", text(a, R.id.ecgdiag_pati_manulDiag));
        a.findViewById(R.id.ecgdiag_pati_ecgbtn).performClick();
        // The ECG button starts a screen carrying ECG 1004 under the extra ecg; opening it must
        // not finish it at once.
        Intent view = nextStarted(a);
        assertEquals(1004L, (long) ((ECGDataPassHelper) view.getSerializableExtra("ecg")).getId());
        assertFalse(open(ECGFileDetailActivity.class, view).isFinishing());
        a.findViewById(R.id.ecgdiag_pati_call_phone).performClick();
        // Confirming the call dialog starts ACTION_CALL with the patient's number from the
        // summary.
        press(dialogSaying("拨打患者电话"), BUTTON_POSITIVE);
        Intent call = nextStarted(a);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:13900000001"), call.getData());
        // A second notice names ECG 9999; its patient loads, but its ECG button only toasts 没有心电数据
        // and starts nothing.
        notice("d_zhangwei", "{\"msgId\":\"n-gone\",\"subject\":\"Ecg__Manual_Diagnosis_Request\",\"message\":\"复核\","
                + "\"msgEaseMobString\":\"9999\",\"msgPatientIdCardNo\":\"110108195002050031\",\"askStatus\":\"ASK\"}");
        waitFor("the second review", () -> stored("n-gone") != null);
        ECGDiagCheckActivity gone = open(ECGDiagCheckActivity.class, new Intent(i).putExtra("msg", stored("n-gone")));
        waitFor("the patient", () -> text(gone, R.id.ecgdiag_pati_name).equals("赵建国"));
        // The ECG tap is made only once loading has ended.
        waitFor("the loading dialog to close", () -> dialog() == null);
        gone.findViewById(R.id.ecgdiag_pati_ecgbtn).performClick();
        assertEquals("没有心电数据", toast());
        assertNull(shadowOf(gone).getNextStartedActivity());
    }

    /** The record is not this doctor's task, so the composer's uploads and the review's fail and the request stays open. */
    @Test
    public void refusedReportLeavesTheRequestUnanswered() {
        signIn("zhangwei", 4);
        // Both composer modes fail for record 1001: yes shows 读图提交失败, no shows 读图无效, and the
        // notice stays UNASK each time.
        for (String mode : new String[]{"yes", "no"}) {
            Intent i = new Intent().setClass(AppDoctorApplication.getInstance(), ECGReportModifyActivity.class)
                    .putExtra("Regular_Check", mode).putExtra("ecg_id", 1001L).putExtra("msg", stored("notice-ecg-1001"));
            ECGReportModifyActivity a = open(ECGReportModifyActivity.class, i);
            tap(a.findViewById(R.id.ecg_rm_templet), "正常心电图");
            a.findViewById(R.id.ecg_rm_send_btn).performClick();
            press(dialog(), BUTTON_POSITIVE);
            dialogSaying(mode.equals("yes") ? "读图提交失败" : "读图无效");
            assertEquals(UNASK, stored("notice-ecg-1001").getAskStatus());
        }
        // The review screen for the same record fails the same way when agreeing.
        ManulaDiagnosisActivity m = loaded(new Intent().setClass(AppDoctorApplication.getInstance(), ManulaDiagnosisActivity.class)
                .putExtra("messageId", "notice-ecg-1001").putExtra("ecgDataId", "1001").putExtra("notify", false).putExtra("Regular_Check", "no"));
        m.findViewById(R.id.diagnosis_agree_btn).performClick();
        dialogSaying("读图无效");
        assertEquals(UNASK, stored("notice-ecg-1001").getAskStatus());
    }

    @Test
    public void grabbedRequestIsCheckedThenAnsweredOnlyOnce() {
        String me = signIn("zhangwei", 4).getIdCardNo();
        // Grabs record 1001 for this doctor first; the call must return null here.
        assertNull(UIHelper.acceptDiagnosis(me, "1001", true, null));
        Intent grabbed = new Intent().setClass(AppDoctorApplication.getInstance(), ManulaDiagnosisActivity.class)
                .putExtra("messageId", "notice-ecg-1001").putExtra("ecgDataId", "1001").putExtra("notify", false)
                .putExtra("Regular_Check", "no");
        ManulaDiagnosisActivity a = loaded(grabbed);
        View agree = a.findViewById(R.id.diagnosis_agree_btn);
        ((TextView) a.findViewById(R.id.ecgfiledetail_result)).setText("");
        agree.performClick();
        assertEquals("请您输入心电图的结论", toast());
        ((TextView) a.findViewById(R.id.ecgfiledetail_result)).setText("窦性心律");
        // Template 0 plus 95 typed characters is refused with the 100-character toast, and the
        // server still has no result for 1001.
        advise(a.findViewById(R.id.diagnosis_ecg_report_advice), 0, new String(new char[95]).replace('\0', '查'));
        agree.performClick();
        assertEquals("建议最好不要超过100个字", toast());
        assertNull(UIHelper.getECGDataHelperById("1001").getManulDiagnosisResult());
        // With nothing typed the advice passes, the report is stored and the notice becomes ASK.
        advise(a.findViewById(R.id.diagnosis_ecg_report_advice), 0, "");
        agree.performClick();
        dialogSaying("您已读图，病人收到报告");
        assertTrue(UIHelper.getECGDataHelperById("1001").getManulDiagnosisResult().contains("窦性心律"));
        assertEquals(ASK, stored("notice-ecg-1001").getAskStatus());

        // Reopening with the same intent and agreeing again only toasts and finishes.
        ManulaDiagnosisActivity again = loaded(grabbed);
        again.findViewById(R.id.diagnosis_agree_btn).performClick();
        assertEquals("已经看过，无需再次发送", toast());
        assertTrue(again.isFinishing());
        Intent composer = new Intent().setClass(AppDoctorApplication.getInstance(), ECGReportModifyActivity.class)
                .putExtra("Regular_Check", "no").putExtra("ecg_id", 1001L).putExtra("msg", stored("notice-ecg-1001"));
        ECGReportModifyActivity c = open(ECGReportModifyActivity.class, composer);
        // The composer first demands a picked result, then refuses a second send for an already
        // answered record and finishes.
        c.findViewById(R.id.ecg_rm_send_btn).performClick();
        assertEquals("请选择分析结果", toast());
        tap(c.findViewById(R.id.ecg_rm_templet), "正常心电图");
        c.findViewById(R.id.ecg_rm_send_btn).performClick();
        assertEquals("已经诊断，无需再次发送", toast());
        assertTrue(c.isFinishing());
    }
}
