/*
 * Tests a patient chat and the doctors' group chat, each opened from the home screen.
 * ChatActivity's list is read from its end with row, so index 0 is the newest message, and type
 * fills the input and presses send. The group test adds 22 messages to the seed first, so paging
 * older messages by pulling down can be checked.
 */
package com.selbetor.chatui.home;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.selbetor.chatui.JobTestBase;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static com.selbetor.chatui.DoctorSession.home;
import static com.selbetor.chatui.home.HomeJobTest.list;
import static com.selbetor.chatui.home.HomeJobTest.text;
import static com.selbetor.chatui.order.OrderRecordsJobTest.pullDown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A patient's chat and the doctors' group chat, opened from the home screen. */
public class ChatJobTest extends JobTestBase {

    /**
     * Returns the row fromEnd places before the last one: with 23 rows, fromEnd 0 gives index 22,
     * the newest, and fromEnd 22 gives index 0, the oldest loaded.
     */
    static View row(ChatActivity chat, int fromEnd) {
        ListView lv = chat.findViewById(R.id.chat_list);
        return lv.getAdapter().getView(lv.getAdapter().getCount() - 1 - fromEnd, null, lv);
    }

    static int count(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount();
    }

    /**
     * Sending goes through the real send button, so any trimming or empty-text rule the screen
     * applies is exercised.
     */
    static void type(ChatActivity chat, String words) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(words);
        chat.findViewById(R.id.chat_send).performClick();
    }

    @Test
    public void patientChatShowsMessagesAndSendsText() throws Exception {
        MainActivity home = home("zhangwei");
        // The first accepted patient's card opens the patient chat.
        list(home, R.id.main_patient_ing_lv).getChildAt(0).performClick();
        ChatActivity chat = open(ChatActivity.class, nextStarted(home));
        assertEquals("张医生，我父亲的心电报告出来了吗？", text(row(chat, 0), R.id.chat_item_text));
        assertEquals("赵磊", text(row(chat, 0), R.id.chat_item_from));

        // The text is sent with spaces around it and shown trimmed; the input is then cleared.
        type(chat, " 报告已看过，心率偏慢，注意休息 ");
        assertEquals("报告已看过，心率偏慢，注意休息", text(row(chat, 0), R.id.chat_item_text));
        assertEquals(chat.getString(R.string.chat_history_me), text(row(chat, 0), R.id.chat_item_from));
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
        // The title's right button is hidden in a patient chat.
        assertEquals(View.INVISIBLE, chat.findViewById(R.id.title_right_btn).getVisibility());
    }

    @Test
    public void groupChatShowsMessagesOlderOnPullAndSkipsEmptyText() throws Exception {
        // Adds 22 group messages one minute apart, with texts "0" to "21", so the history exceeds
        // the first page.
        reseed(seed -> {
            JsonArray messages = seed.getAsJsonObject("chat").getAsJsonArray("messages");
            for (int i = 0; i < 22; i++)
                messages.add(new JsonParser().parse(String.format("{from:'d_chenjing',to:'g_doctors',chatType:2,time:%d,text:'%d',attributes:{}}",
                        1717200000000L + i * 60000L, i)));
        });
        MainActivity home = home("zhangwei");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_groupchat, 0);
        ChatActivity chat = open(ChatActivity.class, nextStarted(home));
        assertEquals("医生群聊", text(chat.findViewById(android.R.id.content), R.id.title_name));
        assertEquals("各位同事，今天下午三点讨论两例疑难心电图病例。", text(row(chat, 0), R.id.chat_item_text));
        assertTrue(text(row(chat, 0), R.id.chat_item_from).startsWith("李明"));
        // Only 20 messages load at first.
        assertEquals(20, count(chat));
        SwipeRefreshLayout pull = chat.findViewById(R.id.chat_swipe_layout);
        pullDown(pull, chat.findViewById(R.id.chat_list));
        // One pull loads the older messages, and the oldest now shown is the first added one, "0".
        assertEquals(23, count(chat));
        assertEquals("0", text(row(chat, 22), R.id.chat_item_text));
        pullDown(pull, chat.findViewById(R.id.chat_list));
        // A second pull finds nothing older and shows a toast instead.
        assertEquals("没有更多的消息了", ShadowToast.getTextOfLatestToast());

        int before = count(chat);
        // Text of only spaces is not sent, so the count does not change.
        type(chat, "   ");
        assertEquals(before, count(chat));
        type(chat, "收到，我准时参加");
        assertEquals(before + 1, count(chat));
        assertEquals("收到，我准时参加", text(row(chat, 0), R.id.chat_item_text));
    }
}
