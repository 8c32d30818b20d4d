/*
 * Checks rules of the ECG viewer, its LineIntReadView trace and the list adapters. The tests cover
 * trace height at each gain for records of two versions, red pace ticks drawn from both short and
 * int samples, and the viewer closing when the server lacks a record. They also cover recycled
 * patient rows, points set before layout, and adapters handed the list they already hold. Trace
 * sizes are measured with drawn from PatientJobsTest, which records the view's drawLine calls.
 */
package com.selbetor.chatui.patient;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selbetor.chatui.DoctorSession;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.data.ECGFileDetailActivity;
import com.selbetor.chatui.adapter.HospitalAdapter;
import com.selbetor.chatui.adapter.NotitficationMsgAdapter;
import com.selbetor.chatui.adapter.OrderCommentAdapter;
import com.selbetor.chatui.adapter.OrderListAdapter;
import com.selbetor.chatui.adapter.PatientInfoECGAdapter;
import com.selbetor.chatui.adapter.PatientInfoNomalAdapter;
import com.selbetor.chatui.adapter.PatientsAdapater;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LineIntReadView;
import com.selbetor.model.domain.model.AppNotificationMessage;
import com.selbetor.model.domain.model.ECGDataPassHelper;
import com.selbetor.model.domain.model.ECGPhoto;
import com.selbetor.model.domain.model.Hospital;
import com.selbetor.model.domain.model.Order;
import com.selbetor.model.domain.model.OrderCommentHelper;
import com.selbetor.model.domain.model.Patient;
import com.selbetor.model.domain.model.PatientUploadPhoto;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selbetor.chatui.patient.PatientJobsTest.drawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EcgRulesTest extends DoctorSession {

    /**
     * Opens the viewer with the record as its ecg extra and treats a filled PR field as the sign
     * that the record has loaded.
     */
    static ECGFileDetailActivity view(ECGDataPassHelper record) {
        ECGFileDetailActivity viewer = open(ECGFileDetailActivity.class, new Intent().putExtra("ecg", record));
        waitFor("the record", () -> ((TextView) viewer.findViewById(R.id.ecgfiledetail_pr)).getText().length() > 0);
        return viewer;
    }

    @Test
    public void bothVersionsDrawAMillivoltTenMillimetresHighAndHalfAtFive() throws Exception {
        home("zhangwei");
        ECGFileDetailActivity v0 = view(UIHelper.getECGDataHelperById("1005"));
        ECGFileDetailActivity v1 = view(UIHelper.getECGDataHelperById("1004"));
        LineIntReadView wave0 = (LineIntReadView) v0.findViewById(R.id.ecgfiledetail_wave);
        LineIntReadView wave1 = (LineIntReadView) v1.findViewById(R.id.ecgfiledetail_wave);
        // Index 1 is the second of the three drawn leads, which the message below calls lead II.
        int leadII = drawn(wave0)[1];
        // 1.2 mV at 10 mm/mV is 12 mm, and at 5 px per mm that is 60 px; the lower bound of 52
        // leaves room for rounding and baseline placement.
        assertTrue("lead II's 1.2 mV R wave, 5 px a mm: " + leadII, leadII >= 52 && leadII <= 60);
        // The other version's record must draw the same height to within 2 px.
        assertEquals(leadII, drawn(wave1)[1], 2);
        v0.findViewById(R.id.ecgfiledetail_wg5).performClick();
        v1.findViewById(R.id.ecgfiledetail_wg20).performClick();
        // The 5 mm/mV setting halves the height (±1 px) and the 20 mm/mV setting doubles it (±4
        // px, the doubled tolerance).
        assertEquals(leadII / 2, drawn(wave0)[1], 1);
        assertEquals(leadII * 2, drawn(wave1)[1], 4);
    }

    @Test
    public void paceMarksDrawRedTicksInBothVersions() {
        LineIntReadView wave = new LineIntReadView(RuntimeEnvironment.getApplication());
        // A view built without an activity gets its size by a manual layout: 1350 × 300 gives
        // three 100 px bands.
        wave.layout(0, 0, 1350, 300);
        wave.setWaveGain(2);
        // Only the first lead has a waveform, with Short.MAX_VALUE in the middle sample as the
        // pace mark; the other two leads are flat zeros.
        wave.setLinePoint(new short[]{0, 1000, Short.MAX_VALUE, 1000, 0}, new short[]{0, 0, 0, 0, 0}, new short[]{0, 0, 0, 0, 0});
        int[] shorts = drawn(wave);
        // The first result is captured before the clear, so the second draw shows only the int
        // samples.
        wave.clearView();
        // The int samples use a different scale yet must draw exactly the same result.
        wave.setLinePoint(new int[]{0, 10500, Integer.MAX_VALUE, 10500, 0}, new int[]{0, 0, 0, 0, 0}, new int[]{0, 0, 0, 0, 0});
        // Expected values: lead 1 peaks 50 px above its baseline at y 50, the flat leads rise 0,
        // and exactly one red tick is drawn.
        assertEquals("[50, 0, 0, 1]", Arrays.toString(shorts));
        assertEquals(Arrays.toString(shorts), Arrays.toString(drawn(wave)));
    }

    @Test
    public void aRecordTheServerDoesNotHaveClosesWithAMessage() throws Exception {
        home("zhangwei");
        ECGDataPassHelper gone = UIHelper.getECGDataHelperById("1004");
        // An id of 999 points to a record the server does not have.
        gone.setId(999L);
        ECGFileDetailActivity viewer = open(ECGFileDetailActivity.class, new Intent().putExtra("ecg", gone));
        waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("没有获取到心电数据", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's click is queued on the main looper, so idling is needed before the viewer
        // finishes.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void aRecycledPatientRowShowsOnlyItsOwnHistory() throws Exception {
        home("zhangwei");
        Patient withHistory = UIHelper.getPatientByIdCardNo("110105199004120020");
        Patient without = UIHelper.getPatientByIdCardNo("110105199208080040");
        PatientsAdapater rows = new PatientsAdapater(RuntimeEnvironment.getApplication());
        rows.setUserList(Arrays.asList(withHistory, without));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = rows.getView(0, null, parent);
        // The row built for the patient with history is recycled for the one without; the name
        // must be replaced and the history field cleared, not carried over.
        rows.getView(1, row, parent);
        assertEquals("孙丽", ((TextView) row.findViewById(R.id.patients_item_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.patients_item_mh)).getText().toString());
    }

    @Test
    public void pointsGivenBeforeTheFirstLayoutAreKept() {
        LineIntReadView wave = new LineIntReadView(RuntimeEnvironment.getApplication());
        wave.setWaveGain(2);
        wave.setLinePoint(new short[]{0, 1000, Short.MAX_VALUE, 1000, 0}, null, null);
        wave.layout(0, 0, 1350, 300);
        // Points given while the view still had zero size must survive the layout and draw their
        // single pace tick.
        assertEquals(1, drawn(wave)[3]);
    }

    @Test
    public void listsGivenAgainKeepTheirRows() {
        PatientsAdapater patients = new PatientsAdapater(RuntimeEnvironment.getApplication());
        // A null list is accepted before any real one is given.
        patients.setUserList(null);
        patients.setUserList(new ArrayList<>(Arrays.asList(new Patient())));
        // Each adapter below is handed a list it already holds, either from its getter or the same
        // reference twice. The count must stay as it was, which a setter that empties its own list
        // before copying the argument would break.
        patients.setUserList(patients.getUserList());
        PatientInfoNomalAdapter photos = new PatientInfoNomalAdapter(RuntimeEnvironment.getApplication());
        // getLists returns the adapter's live list, as the count of 1 asserted below shows.
        photos.getLists().add(new PatientUploadPhoto());
        photos.setLists(photos.getLists());
        PatientInfoECGAdapter ecgs = new PatientInfoECGAdapter(RuntimeEnvironment.getApplication());
        ecgs.getLists().add(new ECGPhoto());
        ecgs.setLists(ecgs.getLists());
        HospitalAdapter hospitals = new HospitalAdapter(RuntimeEnvironment.getApplication());
        List<Hospital> mine = new ArrayList<>(Arrays.asList(new Hospital(), new Hospital()));
        hospitals.setHospitals(mine);
        hospitals.setHospitals(mine);
        NotitficationMsgAdapter notices = new NotitficationMsgAdapter(RuntimeEnvironment.getApplication());
        List<AppNotificationMessage> received = new ArrayList<>(Arrays.asList(new AppNotificationMessage()));
        notices.setMsgLists(received);
        notices.setMsgLists(received);
        OrderListAdapter orders = new OrderListAdapter(RuntimeEnvironment.getApplication());
        ArrayList<Order> closed = new ArrayList<>(Arrays.asList(new Order()));
        orders.setOrderList(closed);
        orders.setOrderList(closed);
        OrderCommentAdapter comments = new OrderCommentAdapter(RuntimeEnvironment.getApplication());
        List<OrderCommentHelper> theirs = new ArrayList<>(Arrays.asList(new OrderCommentHelper()));
        comments.setOcs(theirs);
        comments.setOcs(theirs);
        assertEquals(1, patients.getCount());
        assertEquals(1, photos.getCount());
        assertEquals(1, ecgs.getCount());
        assertEquals(2, hospitals.getCount());
        assertEquals(1, notices.getCount());
        assertEquals(1, orders.getCount());
        assertEquals(1, comments.getCount());
    }
}
