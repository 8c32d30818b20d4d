/*
 * Covers the doctor's closed-order list, the history chat of a completed order paged backward by
 * pulling down, and the order comments list paged with a next button. Seeds are edited through
 * reseed before any screen loads them. pullDown plays a swipe refresh to its end by hand, and
 * rowsShowTheirOwnOrder checks that recycled rows carry no fields from another order.
 */
package com.selbetor.chatui.order;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selbetor.chatui.DoctorSession;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.MainFunctionActivity;
import com.selbetor.chatui.activity.order.HistoryChatActivity;
import com.selbetor.chatui.activity.order.OrderCommentsActivity;
import com.selbetor.chatui.activity.order.OrderListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderRecordsJobTest extends DoctorSession {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A pull from the list's top; Robolectric draws no frames, so the spinner's end, which tells the listener, is played here. */
    public static void pullDown(SwipeRefreshLayout layout, ListView list) throws Exception {
        // The list is put at its top and the looper idled first, so the drag below starts from the
        // first row.
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Drags from y 10 to y 600, far enough to start a refresh.
        drag(layout, 10, 600);
        assertTrue(layout.isRefreshing());
        // The listener lives in the support library's private mListener field, so it is read by
        // reflection and called here in place of the spinner's finish.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Runs main-looper work posted within the next second, including the loaded page's update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Each shown row has only its own order's status, note and price. */
    static void rowsShowTheirOwnOrder(ListView list) {
        // Creates the child views for the current scroll position; only those visible rows are
        // checked, so callers run this at both ends of the list.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A completed row must show its price and an empty question; any other status must
            // hide the price.
            boolean completed = text(row, R.id.problemlist_textview_status).equals("已完成解答");
            assertEquals(completed, row.findViewById(R.id.textview_price).getVisibility() == View.VISIBLE);
            if (completed) assertEquals("", text(row, R.id.problemlist_textview_question));
        }
    }

    @Test
    public void closedOrdersOpenTheCompletedOnesChatWithOlderMessagesOnPull() throws Exception {
        reseed(seed -> {
            JsonArray messages = seed.getAsJsonObject("chat").getAsJsonArray("messages");
            // Even i goes from doctor to patient and odd i goes back, with the text set to the
            // index. For i < 22, times are one minute apart from the first base. For i ≥ 22, times
            // run from the second base plus (i − 21) minutes, so i = 22 lands one minute after it
            // and i = 46 lands 25 minutes after it.
            for (int i = 0; i < 47; i++) // 22 in order 104's time, then 25 after it
                messages.add(new JsonParser().parse(String.format("{from:'%s',to:'%s',chatType:1,time:%d,text:'%d',attributes:{}}",
                        i % 2 == 0 ? "d_zhangwei" : "p_wangfang", i % 2 == 0 ? "p_wangfang" : "d_zhangwei",
                        i < 22 ? 1717204300000L + i * 60000L : 1717206000000L + (i - 21) * 60000L, i)));
        });
        MainActivity home = home("zhangwei");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_myask, 0);
        OrderListActivity records = open(OrderListActivity.class, nextStarted(home));
        ListView orders = (ListView) records.findViewById(R.id.order_list);
        // The seed yields 14 closed orders for this doctor.
        waitFor("closed orders", () -> orders.getAdapter().getCount() == 14);
        shadowOf(orders).performItemClick(0);
        // The first order is not completed, so tapping it must start nothing.
        assertNull(shadowOf(records).getNextStartedActivity());
        orders.setSelection(13);
        shadowOf(Looper.getMainLooper()).idle();
        rowsShowTheirOwnOrder(orders);
        // Row 13, the last one, is a completed order and opens its history chat.
        shadowOf(orders).performItemClick(13);
        HistoryChatActivity chat = open(HistoryChatActivity.class, nextStarted(records));
        assertEquals("病人--王芳", ((TextView) chat.findViewById(R.id.title_name)).getText().toString());
        ListView messages = (ListView) chat.findViewById(R.id.history_chat_list);
        // The chat opens empty; messages come only from pulling.
        assertEquals(0, messages.getAdapter().getCount());
        SwipeRefreshLayout pull = (SwipeRefreshLayout) chat.findViewById(R.id.history_chat_swipe_layout);
        pullDown(pull, messages);
        // The first pull loads 15 messages, the second adds 9 for 24, and the third reports that
        // there are no more.
        assertEquals(15, messages.getAdapter().getCount());
        pullDown(pull, messages);
        assertEquals(24, messages.getAdapter().getCount());
        pullDown(pull, messages);
        assertEquals("没有更多的消息了", ShadowToast.getTextOfLatestToast());
        // Back at the top, rows recycled by the earlier scroll to the end are checked again.
        orders.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        rowsShowTheirOwnOrder(orders);
    }

    @Test
    public void commentsPageByPageFromTheOldHomesMenu() throws Exception {
        home("zhangwei");
        MainFunctionActivity old = open(MainFunctionActivity.class, new Intent());
        // A single ACTION_DOWN at (1, 1) is dispatched instead of a click; the test expects this
        // to reveal the side menu so that its comments item can be pressed.
        old.findViewById(R.id.sliding_menu_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        old.findViewById(R.id.side_menu_comments).performClick();
        OrderCommentsActivity comments = open(OrderCommentsActivity.class, nextStarted(old));
        ListView list = (ListView) comments.findViewById(R.id.order_comments_lv);
        waitFor("the first page", () -> list.getAdapter().getCount() == 10);
        comments.findViewById(R.id.order_comments_nextbtn).performClick();
        // The second page holds the remaining 2 comments and comes with the last-page toast;
        // pressing next again only reports that it is already the last page.
        waitFor("the last page", () -> list.getAdapter().getCount() == 2);
        assertEquals("这是最后一页数据", ShadowToast.getTextOfLatestToast());
        comments.findViewById(R.id.order_comments_nextbtn).performClick();
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFullLastPageStaysWhenNextFindsNoMore() throws Exception {
        reseed(seed -> {
            for (JsonElement o : seed.getAsJsonArray("orders"))
                if (o.getAsJsonObject().get("id").getAsInt() >= 114) o.getAsJsonObject().remove("evaluation");
        });
        home("zhangwei");
        OrderCommentsActivity comments = open(OrderCommentsActivity.class, new Intent());
        ListView list = (ListView) comments.findViewById(R.id.order_comments_lv);
        waitFor("the only page", () -> list.getAdapter().getCount() == 10);
        comments.findViewById(R.id.order_comments_nextbtn).performClick();
        waitFor("the answer", () -> "已经是最后一页了".equals(ShadowToast.getTextOfLatestToast()));
        // When next finds nothing more, the full page that is already shown must stay.
        assertEquals(10, list.getAdapter().getCount());
    }
}
