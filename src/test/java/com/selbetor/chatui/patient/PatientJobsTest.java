/*
 * Follows a doctor from My Patients to a patient's paged ECG list and into the viewer with its
 * findings, lead switching and gain. The tests also cover the patient's photo lists and their
 * full-size image with caching, and blood sugar and pressure charts by day and week. A last test
 * closes those charts with an order notice while a query is running. Helpers read the latest
 * dialog's message, count chart points and measure trace heights by overriding Canvas drawing
 * calls; EcgRulesTest reuses drawn.
 */
package com.selbetor.chatui.patient;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.DoctorSession;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.chat.PatientIMGActivity;
import com.selbetor.chatui.activity.chat.PatientInfoActivity;
import com.selbetor.chatui.activity.chat.PatientUploadBigImage;
import com.selbetor.chatui.activity.data.ECGFileDetailActivity;
import com.selbetor.chatui.activity.data.SearchECGDataActivity;
import com.selbetor.chatui.activity.profile.BloodPressActivity;
import com.selbetor.chatui.activity.profile.BloodSugarActivity;
import com.selbetor.chatui.activity.profile.MyPatientActivity;
import com.selbetor.chatui.utils.ECGData_Analyse;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LineIntReadView;
import com.selbetor.chatui.widget.MyClickableSpan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.selbetor.chatui.home.HomeJobTest.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PatientJobsTest extends DoctorSession {
    /**
     * ID card numbers of two seeded patients: WANGFANG has photos and readings, while ZHAOLEI has
     * none for the cases checked here.
     */
    static final String WANGFANG = "110105199004120020", ZHAOLEI = "110106197508180016";

    /**
     * Returns null until any alert dialog exists, so poll conditions can compare against a literal
     * with equals.
     */
    static String dialogText() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The points a chart draws. */
    static int points(View chart) {
        // A chart that has never been laid out gets a 600 × 400 frame so that drawing has room.
        if (chart.getWidth() == 0) chart.layout(0, 0, 600, 400);
        int[] n = new int[1];
        // Every drawCircle call counts as one point, whatever its radius or paint.
        chart.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float r, Paint p) {
                n[0]++;
            }
        });
        return n[0];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Per lead of the three drawn: how far above its baseline the trace reaches, in px; and the red pace ticks. */
    static int[] drawn(LineIntReadView wave) {
        int[] out = new int[4];
        // top holds the smallest y per lead, and lastX holds the end x of the previous blue
        // segment.
        float[] top = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, lastX = {Float.MAX_VALUE};
        int[] lead = {-1};
        wave.draw(new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint p) {
                // Any fully opaque red line counts as a pace tick.
                if (p.getColor() == 0xffff0000) out[3]++;
                // Only opaque blue lines belong to the trace; all other paints are skipped.
                if (p.getColor() != 0xff0000ff) return;
                // A segment that starts left of where the last one ended has wrapped to the next
                // lead; lead starts at −1, so the first segment makes it 0.
                if (x0 < lastX[0]) lead[0]++;
                lastX[0] = x1;
                top[lead[0]] = Math.min(top[lead[0]], Math.min(y0, y1));
            }
        });
        // Lead i's baseline sits at height / 6 × (2i + 1), using integer division; at a height of
        // 300 that gives 50, 150 and 250, the middles of three bands. The result is baseline minus
        // top, so a trace reaching y 0 in the first band gives 50. A lead with no blue lines gives
        // Integer.MIN_VALUE.
        for (int i = 0; i < 3; i++) out[i] = Math.round(wave.getHeight() / 6 * (i * 2 + 1) - top[i]);
        return out;
    }

    @Test
    public void myPatientsToTheirEcgInTheViewer() throws Exception {
        MainActivity home = home("zhangwei");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_mypatient, 0);
        MyPatientActivity mine = open(MyPatientActivity.class, nextStarted(home));
        ListView patients = (ListView) mine.findViewById(R.id.patient_lists);
        // Three patients are seeded for this doctor, with 王芳 first.
        waitFor("patients", () -> patients.getAdapter().getCount() == 3);
        shadowOf(patients).performItemClick(0);
        PatientInfoActivity info = open(PatientInfoActivity.class, nextStarted(mine));
        assertEquals("王芳", text(info, R.id.patient_info_name));
        info.findViewById(R.id.patient_info_ecg).performClick();
        SearchECGDataActivity list = open(SearchECGDataActivity.class, nextStarted(info));
        assertEquals("王芳——心电数据", text(list, R.id.title_name));
        ListView ecgs = (ListView) list.findViewById(R.id.ecg_list);
        // The first ECG page shows 10 records.
        waitFor("the first page", () -> ecgs.getAdapter().getCount() == 10);
        ecgs.setSelection(9);
        // Paging starts only once the list cannot scroll further down, so the test waits for the
        // end before dragging.
        waitFor("the list's end", () -> !ecgs.canScrollVertically(1));
        View holder = list.findViewById(R.id.ecg_swipyrl);
        // An upward drag from near the bottom of the refresh layout asks for the next page, which
        // adds 2 records and reports them in a toast.
        drag(holder, holder.getHeight() - 10, 10);
        waitFor("the second page", () -> ecgs.getAdapter().getCount() == 12);
        assertEquals("加载了2条心电数据", ShadowToast.getTextOfLatestToast());
        ecgs.setSelection(11);
        waitFor("the list's end", () -> !ecgs.canScrollVertically(1));
        drag(holder, holder.getHeight() - 10, 10);
        // With no records left, the same drag only reports that there is no more data.
        assertEquals("没有更多心电数据了", ShadowToast.getTextOfLatestToast());
        ecgs.setSelection(0);
        shadowOf(ecgs).populateItems();
        // The third row's read button opens the viewer for that record.
        ecgs.getChildAt(2).findViewById(R.id.ecg_read_btn).performClick();
        ECGFileDetailActivity viewer = open(ECGFileDetailActivity.class, nextStarted(list));
        waitFor("the record", () -> text(viewer, R.id.ecgfiledetail_pr).length() > 0);
        assertEquals("75bpm", text(viewer, R.id.ecgfiledetail_hr));
        assertEquals("160 ms", text(viewer, R.id.ecgfiledetail_pr));
        assertEquals("异常心电图", text(viewer, R.id.ecgfiledetail_type));
        TextView findings = (TextView) viewer.findViewById(R.id.ecgfiledetail_result);
        Spanned result = (Spanned) findings.getText();
        MyClickableSpan[] spans = result.getSpans(0, result.length(), MyClickableSpan.class);
        // The findings text holds two clickable spans; the second must draw in the yellow ECG
        // colour.
        assertEquals(2, spans.length);
        TextPaint paint = new TextPaint();
        spans[1].updateDrawState(paint);
        assertEquals(viewer.getResources().getColor(R.color.color_ecg_yellow), paint.getColor());
        spans[1].onClick(findings);
        // Clicking it shows the analysis description the test expects for that span.
        assertEquals(ECGData_Analyse.analyseDescription[14], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        LineIntReadView wave = (LineIntReadView) viewer.findViewById(R.id.ecgfiledetail_wave);
        // In the default view, lead II is the second of the three drawn leads.
        int limbLeadII = drawn(wave)[1];
        viewer.findViewById(R.id.ecgfiledetail_leadlyt4).performClick();
        assertEquals("V4", text(viewer, R.id.ecgfiledetail_name1));
        // Choosing the fourth chest lead puts V4 in the first slot, so it is measured at index 0
        // and must rise higher than lead II.
        int chestLeadV4 = drawn(wave)[0];
        assertTrue(limbLeadII > 40 && chestLeadV4 > limbLeadII);
        viewer.findViewById(R.id.ecgfiledetail_wg5).performClick();
        assertEquals("5mm/mv", text(viewer, R.id.ecgfiledetail_wg));
        // At 5 mm/mV the label changes and V4's height halves, to within 1 px.
        assertEquals(chestLeadV4 / 2, drawn(wave)[0], 1);
    }

    @Test
    public void patientImagesOpenFullAndAreCached() throws Exception {
        home("zhangwei");
        Intent patient = new Intent().putExtra("patient", UIHelper.getPatientByIdCardNo(WANGFANG));
        PatientInfoActivity info = open(PatientInfoActivity.class, patient);
        info.findViewById(R.id.patient_info_ecgimg).performClick();
        PatientIMGActivity ecgPhotos = open(PatientIMGActivity.class, nextStarted(info));
        ListView rows = (ListView) ecgPhotos.findViewById(R.id.patient_img_lv);
        // WANGFANG has 2 ECG photos, and the full-size image loads asynchronously.
        waitFor("ECG photos", () -> rows.getAdapter().getCount() == 2);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.patient_upload_scanbtn).performClick();
        Intent full = nextStarted(ecgPhotos);
        PatientUploadBigImage big = open(PatientUploadBigImage.class, full);
        ImageView image = (ImageView) big.findViewById(R.id.image);
        waitFor("the photo", () -> image.getDrawable() != null);
        info.findViewById(R.id.patient_info_normalimg).performClick();
        PatientIMGActivity uploads = open(PatientIMGActivity.class, nextStarted(info));
        ListView uploaded = (ListView) uploads.findViewById(R.id.patient_img_lv);
        waitFor("uploaded photos", () -> uploaded.getAdapter().getCount() == 2);
        shadowOf(uploaded).populateItems();
        // The uploaded-photo list also has 2 rows; the second is the blood test sheet.
        assertEquals("血常规化验单", ((TextView) uploaded.getChildAt(1).findViewById(R.id.patient_upload_title)).getText().toString());
        uploaded.getChildAt(1).findViewById(R.id.patient_upload_scanbtn).performClick();
        Intent uploadFull = nextStarted(uploads);
        ImageView upload = (ImageView) open(PatientUploadBigImage.class, uploadFull).findViewById(R.id.image);
        waitFor("the uploaded photo", () -> upload.getDrawable() != null);
        // The same request with type normal added must still load the image.
        ImageView typed = (ImageView) open(PatientUploadBigImage.class, new Intent(uploadFull).putExtra("type", "normal")).findViewById(R.id.image);
        waitFor("the photo asked for as \"normal\"", () -> typed.getDrawable() != null);
        open(PatientIMGActivity.class, new Intent().putExtra("type", "ecg").putExtra("patient", UIHelper.getPatientByIdCardNo(ZHAOLEI)));
        // ZHAOLEI has no ECG photos, which is reported by toast.
        waitFor("no photos", () -> "没有获取到用户上传的图片".equals(ShadowToast.getTextOfLatestToast()));
        // The photo list is emptied on the server side, yet reopening the first full image shows
        // it at once with the local progress bar hidden, so it must come from the earlier load
        // rather than the server.
        reseed(seed -> seed.add("ecgPhotos", new com.google.gson.JsonArray()));
        PatientUploadBigImage again = open(PatientUploadBigImage.class, full);
        assertNotNull(((ImageView) again.findViewById(R.id.image)).getDrawable());
        assertEquals(View.GONE, again.findViewById(R.id.pb_load_local).getVisibility());
    }

    @Test
    public void bloodSugarAndPressureByDayAndWeek() throws Exception {
        home("zhangwei");
        BloodSugarActivity sugar = open(BloodSugarActivity.class, new Intent().putExtra("id", WANGFANG));
        View scatter = sugar.findViewById(R.id.blood_sugar_scat);
        // Today gives 3 sugar points; the week gives 6 for the type selected by default.
        waitFor("today's sugar", () -> points(scatter) == 3);
        sugar.findViewById(R.id.blood_sugar_week).performClick();
        waitFor("the week before breakfast", () -> points(scatter) == 6);
        sugar.findViewById(R.id.blood_sugar_type).performClick();
        ListView types = (ListView) shadowOf(sugar.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.filter_spinner_list);
        // Item 5 of the type popup selects 2 hours after lunch, for which the week holds 1 point.
        shadowOf(types).performItemClick(5);
        assertEquals("午餐后两小时", text(sugar, R.id.blood_sugar_type));
        waitFor("the week after lunch", () -> points(scatter) == 1);
        BloodPressActivity press = open(BloodPressActivity.class, new Intent().putExtra("id", WANGFANG));
        FrameLayout charts = (FrameLayout) press.findViewById(R.id.blood_sp_chart);
        // The pressure chart is added as the frame's single child; today draws 6 circles and the
        // week draws 24.
        waitFor("today's pressure", () -> charts.getChildCount() == 1);
        assertEquals(2 * 3, points(charts.getChildAt(0)));
        press.findViewById(R.id.blood_sp_week).performClick();
        waitFor("the week's pressure", () -> charts.getChildCount() == 1 && points(charts.getChildAt(0)) == 8 * 3);
        open(BloodSugarActivity.class, new Intent().putExtra("id", ZHAOLEI));
        // Without readings, each screen reports by dialog: sugar for today, and pressure once the
        // week is chosen.
        waitFor("no sugar today", () -> "该用户没有今天的血糖数据".equals(dialogText()));
        open(BloodPressActivity.class, new Intent().putExtra("id", ZHAOLEI)).findViewById(R.id.blood_sp_week).performClick();
        waitFor("no pressure this week", () -> "最近一周，该用户没有上传血压数据".equals(dialogText()));
    }

    /** A notice on the order closes the charts while the week's query runs: the closed screen is left with no dialog. */
    @Test
    public void orderNoticeClosesChartsWhileTheyQuery() throws Exception {
        home("zhangwei");
        for (Class<? extends Activity> screen : Arrays.asList(BloodSugarActivity.class, BloodPressActivity.class)) {
            // The screen is tied to order 102, which is the order named in the notice pushed
            // below.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, new Intent().putExtra("id", ZHAOLEI).putExtra("orderId", 102L)).setup();
            boolean sugar = screen == BloodSugarActivity.class;
            waitFor("no readings today", () -> ("该用户没有今天的" + (sugar ? "血糖" : "血压") + "数据").equals(dialogText()));
            // The no-data dialog for today is dismissed first, so that any dialog seen later comes
            // from the week's query.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            c.get().findViewById(sugar ? R.id.blood_sugar_week : R.id.blood_sp_week).performClick();
            // An order update with status 3 for order 102 must finish the chart screen at once,
            // before the main looper runs anything more.
            push("d_zhangwei", "order", "{\"id\":102,\"userName\":\"赵磊\",\"patientEasename\":\"p_zhaolei\",\"status\":3}");
            assertTrue(c.get().isFinishing());
            c.pause().stop().destroy();
            // For about one second of real time, the main looper is idled every 10 ms so the
            // week's query can return and post its result to the destroyed screen.
            for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10))
                shadowOf(Looper.getMainLooper()).idle();
            // That result must not leave a dialog showing over the closed screen.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
