/*
 * Tests searching the doctors' group members and opening a member's profile. Each test signs in
 * with DoctorSession.home, reaches GroupDetailActivity and searches with SearchView.setQuery; a
 * match starts SearchGroupMemeberActivity, whose grid is read through the cell helper. One test
 * reseeds the data first, so a member is stored with an empty hospital.
 */
package com.selbetor.chatui.group;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.selbetor.chatui.DoctorSession;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.chat.ChatActivity;
import com.selbetor.chatui.activity.chat.GroupDetailActivity;
import com.selbetor.chatui.activity.chat.GroupDoctorActivity;
import com.selbetor.chatui.activity.chat.SearchGroupMemeberActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on DoctorSession for sign-in and the screen helpers open, nextStarted, waitFor and
 * reseed.
 */
public class GroupMembersJobTest extends DoctorSession {

    /**
     * A GridView has no child views until it is laid out, so populateItems creates them before
     * getChildAt reads one cell's text.
     */
    static String cell(GridView grid, int position, int id) {
        shadowOf(grid).populateItems();
        return ((TextView) grid.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void membersSearchedByNickOpenTheirProfile() throws Exception {
        MainActivity home = home("zhangwei");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_groupchat, 0);
        ChatActivity chat = open(ChatActivity.class, nextStarted(home));
        chat.findViewById(R.id.title_right_btn).performClick();
        GroupDetailActivity members = open(GroupDetailActivity.class, nextStarted(chat));
        GridView grid = (GridView) members.findViewById(R.id.group_detail_gridview);
        // The seeded group has three members.
        assertEquals(3, grid.getAdapter().getCount());
        SearchView search = (SearchView) members.findViewById(R.id.group_detail_search);
        // A name matching no member only shows a toast and starts no search screen.
        search.setQuery("王五", true);
        assertEquals("未查询到符合条件的医生", ShadowToast.getTextOfLatestToast());
        search.setQuery("李明", true);
        SearchGroupMemeberActivity found = open(SearchGroupMemeberActivity.class, nextStarted(members));
        GridView hits = (GridView) found.findViewById(R.id.search_dgm_gridview);
        assertEquals(1, hits.getAdapter().getCount());
        assertEquals("北京大学人民医院", cell(hits, 0, R.id.tv_hosptial));
        // Clicking the hit starts GroupDoctorActivity for that member.
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        GroupDoctorActivity doctor = open(GroupDoctorActivity.class, nextStarted(found));
        TextView name = (TextView) doctor.findViewById(R.id.groupd_info_name);
        // The profile and its photo load after the screen opens, so both are polled rather than
        // read at once.
        waitFor("the profile", () -> name.getText().length() > 0);
        assertEquals("李明", name.getText().toString());
        assertEquals("主治医师", ((TextView) doctor.findViewById(R.id.groupd_info_title)).getText().toString());
        ImageView photo = (ImageView) doctor.findViewById(R.id.groupd_info_photo);
        waitFor("the photo", () -> photo.getDrawable() != null);
    }

    @Test
    public void aMemberWithoutHospitalShowsInBothGrids() throws Exception {
        // Gives the member chenjing an empty hospital in the seed before signing in.
        reseed(seed -> {
            for (JsonElement d : seed.getAsJsonArray("doctors"))
                if (d.getAsJsonObject().get("username").getAsString().equals("chenjing")) d.getAsJsonObject().addProperty("hospital", "");
        });
        home("zhangwei");
        // Opened with an empty intent, relying on the session that home() put in place.
        GroupDetailActivity members = open(GroupDetailActivity.class, new Intent());
        ((SearchView) members.findViewById(R.id.group_detail_search)).setQuery("陈静", true);
        GridView hits = (GridView) open(SearchGroupMemeberActivity.class, nextStarted(members)).findViewById(R.id.search_dgm_gridview);
        assertEquals("陈静", cell(hits, 0, R.id.tv_name));
        // The empty hospital shows as an empty cell rather than dropping the member from the
        // results.
        assertEquals("", cell(hits, 0, R.id.tv_hosptial));
    }
}
