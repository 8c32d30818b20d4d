/*
 * Tests DoctorGroupDao and DoctorHeadPhotoDao on a Robolectric database. It checks that a nickname
 * search matches part of a name and that a lookup by easeId returns the nickname. It also checks
 * that partial updates keyed by easeId or photo id change the given values and keep the rest.
 */
package com.selbetor.chatui.db;

import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.model.domain.model.HeadPhoto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoctorGroupDaoTest {

    /**
     * Every member built here shares group g_doctors, which the update test checks survives.
     */
    private static DoctorGroupMember member(String easeId, String nick) {
        DoctorGroupMember m = new DoctorGroupMember();
        m.setEaseId(easeId);
        m.setGroupId("g_doctors");
        m.setNickname(nick);
        return m;
    }

    @Test
    public void searchByNickMatchesPartOfTheName() {
        DoctorGroupDao dao = DoctorGroupDao.getIntance();
        dao.saveDoctorMemberList(Arrays.asList(member("d_zhangwei", "张伟"),
                member("d_liming", "李明"), member("d_chenjing", "陈静明")));
        List<String> found = new ArrayList<>();
        // 明 is part of 李明 and 陈静明 but not 张伟; results come back in the order saved.
        for (DoctorGroupMember m : dao.searchByNick("明")) found.add(m.getEaseId());
        assertEquals(Arrays.asList("d_liming", "d_chenjing"), found);
        assertEquals("张伟", dao.getNickByEaseId("d_zhangwei"));
    }

    @Test
    public void updatesByEaseIdKeepTheColumnsTheyDoNotGive() {
        DoctorGroupDao dao = DoctorGroupDao.getIntance();
        DoctorGroupMember m = member("d_wangqiang", "王强");
        m.setType(1);
        dao.saveDoctorMember(m);
        // Called with the easeId, 0 and a new nickname; the assertion shows the nickname changed
        // while group g_doctors and type 1 stayed.
        dao.updateDoctorMember("d_wangqiang", 0, "王强主任");
        m = dao.getDGMbyEaseId("d_wangqiang");
        assertEquals("王强主任 g_doctors 1", m.getNickname() + " " + m.getGroupId() + " " + m.getType());
        HeadPhoto p = new HeadPhoto();
        p.setPhotoId("d_wangqiang");
        p.setPhoto(new byte[]{1, 2});
        p.setCreateTime(new Date(1000));
        DoctorHeadPhotoDao.getIntance().saveHeadPhoto(p);
        // Called with 0, 2 and null; afterwards the bytes [1, 2] and time 1000 are as saved and
        // the version reads 2.
        DoctorHeadPhotoDao.getIntance().updateHeadPhoto("d_wangqiang", 0, 2, null);
        p = DoctorHeadPhotoDao.getIntance().getHeadPhotoById("d_wangqiang");
        assertEquals("[1, 2] 1000 2", Arrays.toString(p.getPhoto()) + " " + p.getCreateTime().getTime() + " " + p.getVersion());
    }
}
