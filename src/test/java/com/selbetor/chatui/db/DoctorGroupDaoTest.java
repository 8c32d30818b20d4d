package com.selbetor.chatui.db;

import com.selbetor.model.domain.model.DoctorGroupMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoctorGroupDaoTest {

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
        for (DoctorGroupMember m : dao.searchByNick("明")) found.add(m.getEaseId());
        assertEquals(Arrays.asList("d_liming", "d_chenjing"), found);
        assertEquals("张伟", dao.getNickByEaseId("d_zhangwei"));
    }
}
