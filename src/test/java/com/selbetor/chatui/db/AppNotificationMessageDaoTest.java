/*
 * Tests AppNotificationMessageDao on a Robolectric database. It checks that a repeated msgId is
 * refused and that the diagnosis list and the unread non-diagnosis list pick the right rows in the
 * right order.
 */
package com.selbetor.chatui.db;

import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppNotificationMessageDaoTest {
    /**
     * Subject that getDiagnosisMessagesList selects on; the other subject here falls outside it.
     */
    private static final String DIAGNOSIS = "Ecg__Manual_Diagnosis_Request";
    private final AppNotificationMessageDao dao = AppNotificationMessageDao.getIntance();

    @Before
    public void empty() {
        // Deletes each stored row by id so every test starts from an empty table.
        for (AppNotificationMessage m : dao.getMessagesList()) dao.deleteMessage(m.getId());
    }

    /**
     * Returns saveMessage's result: the new row id, or -1 for a repeated msgId, as the first test
     * asserts.
     */
    private int save(String msgId, String subject, NotificationMesageStatus status, long time) {
        AppNotificationMessage m = new AppNotificationMessage();
        m.setMsgId(msgId);
        m.setSubject(subject);
        m.setMessage("内容" + msgId);
        m.setTime(time);
        m.setStatus(status);
        m.setAskStatus(NotifyDoctorAskStatus.UNASK);
        return dao.saveMessage(m);
    }

    private static List<String> msgIds(List<AppNotificationMessage> list) {
        List<String> ids = new ArrayList<>();
        for (AppNotificationMessage m : list) ids.add(m.getMsgId());
        return ids;
    }

    @Test
    public void messageIdStoredOnce() {
        int id = save("m1", DIAGNOSIS, NotificationMesageStatus.UNREAD, 1);
        assertTrue(id > 0);
        // Same msgId with another subject and time is refused, and the first row keeps its id.
        assertEquals(-1, save("m1", "首选医生复核", NotificationMesageStatus.UNREAD, 2));
        assertEquals(1, dao.getMessagesList().size());
        assertEquals(id, dao.getMsgById("m1").getId());
    }

    @Test
    public void diagnosisAndUnreadNoticeLists() {
        save("d1", DIAGNOSIS, NotificationMesageStatus.UNREAD, 1);
        save("d2", DIAGNOSIS, NotificationMesageStatus.READ, 2);
        save("n1", "首选医生复核", NotificationMesageStatus.UNREAD, 3);
        save("n2", "首选医生复核", NotificationMesageStatus.READ, 4);
        // DIAGNOSIS rows only, read or not, newest time first: d2 at time 2 comes before d1 at
        // time 1.
        assertEquals(Arrays.asList("d2", "d1"), msgIds(dao.getDiagnosisMessagesList()));
        // Only unread rows whose subject is not DIAGNOSIS, so n2 (read) and d1 are left out.
        assertEquals(Arrays.asList("n1"), msgIds(dao.getUnreadExceptDiagnosisMessagesList()));
    }
}
