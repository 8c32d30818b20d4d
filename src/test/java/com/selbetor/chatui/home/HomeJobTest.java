/*
 * Tests the home screen after sign-in and the notices and orders that arrive while it is open.
 * Messages are pushed through EMClient and then delivered by arrive, which also runs the main
 * looper for a short time. The lists are RecyclerViews that list() lays out before reading, and
 * dialogs and toasts are read through Robolectric shadows. Some tests also check what the screen
 * writes to its DAOs, the drawer's started intents, the connection bar, the timer's reload of the
 * review list and the back-key exit.
 */
package com.selbetor.chatui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.JobTestBase;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.model.domain.enumutil.NotificationMesageStatus;
import com.selbetor.model.domain.enumutil.NotifyDoctorAskStatus;
import com.selbetor.model.domain.model.AppNotificationMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import static com.selbetor.chatui.DoctorSession.home;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Receiving notices, and the home screen after signing in. */
public class HomeJobTest extends JobTestBase {
    /**
     * A review notice body whose three placeholders are the msgId, the shown message and
     * msgEaseMobString. The test that grabs a review shows msgEaseMobString passed on as the ECG
     * data id.
     */
    static final String REVIEW = "{\"msgId\":\"%s\",\"subject\":\"Ecg__Manual_Diagnosis_Request\",\"message\":\"%s\",\"msgEaseMobString\":\"%s\"}";

    /**
     * Waits for EMClient's pending callbacks, then advances the main looper by 300 ms so any UI
     * work they posted runs before the test checks.
     */
    static void arrive() throws Exception {
        EMClient.getInstance().awaitCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The server's notice sender pushes a notice or an order to the signed-in doctor. */
    public static void push(String to, String key, String json) throws Exception {
        // The message body and the attribute name are both the key, "notice" or "order", and the
        // JSON goes into that attribute.
        EMMessage m = EMMessage.createTxtSendMessage(key, to);
        // The sender is set to "admin" before sending.
        m.setFrom("admin");
        m.setAttribute(key, json);
        EMClient.getInstance().chatManager().sendMessage(m);
        arrive();
    }

    /**
     * Measures and lays out the RecyclerView at 4000 by 4000 pixels. Without a layout pass it has
     * no child views, so getChildCount would be 0 and getChildAt would return null.
     */
    static RecyclerView list(MainActivity a, int id) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 4000, 4000);
        return rv;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Prefers the text in the app's own toast view (my_toast_msg) and falls back to the plain
     * toast text.
     */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        TextView custom = t.getView() == null ? null : t.getView().findViewById(R.id.my_toast_msg);
        return custom != null ? custom.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Whether an alert dialog with this message is showing. */
    static boolean told(String message) {
        // Looks through every dialog shown so far, so an older dialog with the same message still
        // counts while it is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) return true;
        }
        return false;
    }

    @Test
    public void noticesAndOrdersArriveAndRefreshTheHome() throws Exception {
        // Resets EMClient and runs the application's onCreate again, so message listeners are set
        // up before sign-in.
        EMClient.resetForTests();
        AppDoctorApplication.getInstance().onCreate();
        MainActivity home = home("zhangwei");
        AppNotificationMessageDao notices = AppNotificationMessageDao.getIntance();
        // Four notices are stored from the seed, and notice-ecg-1001 carries ECG data id 1001.
        assertEquals(4, notices.getMessagesList().size());
        assertEquals("1001", notices.getMsgById("notice-ecg-1001").getMsgEaseMobString());
        assertEquals(1, list(home, R.id.main_receive_order).getChildCount());

        push("d_zhangwei", "notice", String.format(REVIEW, "n-2001", "患者赵磊的心电图请求人工复核", "1005"));
        // The same msgId is pushed twice; only one of the two is stored, so 4 becomes 5.
        push("d_zhangwei", "notice", String.format(REVIEW, "n-2001", "患者赵磊的心电图请求人工复核", "1005"));
        assertEquals(5, notices.getMessagesList().size());
        RecyclerView reviews = list(home, R.id.main_receive_order);
        assertEquals(2, reviews.getChildCount());

        // An order pushed with status 3 is not kept among the waiting orders, and the waiting list
        // still shows only the one card.
        push("d_zhangwei", "order", "{\"id\":102,\"userName\":\"赵磊\",\"patientEasename\":\"p_zhaolei\",\"status\":3}");
        assertNull(OrderDao.getIntance().findPacedOrders().stream().filter(o -> o.getId() == 102).findFirst().orElse(null));
        RecyclerView waiting = list(home, R.id.main_patient_lv);
        assertEquals(1, waiting.getChildCount());
        assertEquals("王芳", text(waiting.getChildAt(0), R.id.horizon_item_name));
    }

    @Test
    public void homeShowsOrdersReviewsAndMarker() throws Exception {
        MainActivity home = home("zhangwei");
        assertEquals("心电专家 张伟", text(home.findViewById(R.id.drawer_layout), R.id.title_name));
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("13800000001", text(header, R.id.slidmenu_phone));
        assertFalse(told("您还未通过认证，请等待"));

        // The patients' extra details and photos load after the cards are shown, so the test polls
        // until all of them are in place, including a photo other than the order_accept_null
        // placeholder.
        waitFor("the patients' details", () -> {
            View c = list(home, R.id.main_patient_lv).getChildAt(0);
            return "已选我为首选医生".equals(text(c, R.id.horizon_item_relationtome)) && "55kg".equals(text(c, R.id.horizon_item_weight))
                    && shadowOf(((ImageView) c.findViewById(R.id.horizon_item_img)).getDrawable()).getCreatedFromResId() != R.drawable.order_accept_null
                    && "男".equals(text(list(home, R.id.main_patient_lv).getChildAt(1), R.id.horizon_item_gender));
        });
        RecyclerView waiting = list(home, R.id.main_patient_lv);
        assertEquals(2, waiting.getChildCount());
        View card = waiting.getChildAt(0);
        assertEquals("王芳", text(card, R.id.horizon_item_name));
        assertEquals("女", text(card, R.id.horizon_item_gender));
        // The age is derived from the birth date on today's date, so the expected value stays
        // right in any year.
        assertEquals(Period.between(LocalDate.of(1990, 4, 12), LocalDate.now()).getYears() + "岁", text(card, R.id.horizon_item_age));
        assertEquals("162cm", text(card, R.id.horizon_item_height));

        RecyclerView accepted = list(home, R.id.main_patient_ing_lv);
        assertEquals(1, accepted.getChildCount());
        assertEquals("赵磊", text(accepted.getChildAt(0), R.id.horizon_ing_item_name));

        View review = list(home, R.id.main_receive_order).getChildAt(0);
        assertEquals("患者王芳的心电图（心率88次/分）请求人工复核", text(review, R.id.receive_item_detail));
        assertEquals("热情复核", text(review, R.id.receive_item_agree));
        // The unread badge is visible, and its icon starts MyNotificationActivity.
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_unmsg_count).getVisibility());
        home.findViewById(R.id.main_unmsg_img).performClick();
        assertEquals("com.selbetor.chatui.activity.mynotification.MyNotificationActivity", nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void timerReloadsTheReviewList() throws Exception {
        // Signs in once; each round of the loop then opens a new home screen on that session.
        home("zhangwei");
        MainActivity home;
        int shown;
        long started;
        do { // the timer's first round comes 2 s after the screen starts: the notice must be stored before it
            started = System.currentTimeMillis();
            home = open(MainActivity.class, new Intent());
            shown = list(home, R.id.main_receive_order).getChildCount();
            AppNotificationMessage m = new AppNotificationMessage();
            m.setMsgId("n-" + started);
            m.setSubject("Ecg__Manual_Diagnosis_Request");
            m.setMessage("定时刷新");
            m.setMsgEaseMobString("1005");
            m.setStatus(NotificationMesageStatus.UNREAD);
            m.setAskStatus(NotifyDoctorAskStatus.UNASK);
            AppNotificationMessageDao.getIntance().saveMessage(m);
        } while (System.currentTimeMillis() - started > 1500);
        // Right after saving, the list still shows the old count; only the timer's reload adds the
        // row.
        assertEquals(shown, list(home, R.id.main_receive_order).getChildCount());
        MainActivity screen = home;
        int before = shown;
        waitFor("the timer's refresh", () -> list(screen, R.id.main_receive_order).getChildCount() == before + 1);
    }

    @Test
    public void unverifiedDoctorIsToldAndKeptOut() throws Exception {
        // liming is not verified: the home shows a waiting dialog and the patient card shows its
        // horizon_ly2 view.
        MainActivity home = home("liming");
        assertTrue(told("您还未通过认证，请等待"));
        assertEquals("心电专家 李明", text(home.findViewById(R.id.drawer_layout), R.id.title_name));
        assertEquals(View.VISIBLE, list(home, R.id.main_patient_lv).getChildAt(0).findViewById(R.id.horizon_ly2).getVisibility());

        // The dialogs are dismissed first, so the next check sees only a newly shown one.
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_groupchat, 0);
        assertTrue(told("您还未通过认证，请等待"));
        push("d_liming", "notice", String.format(REVIEW, "n-4001", "复核请求", "1005"));
        // Grabbing a review is refused with a toast asking to verify in the profile.
        list(home, R.id.main_receive_order).getChildAt(0).findViewById(R.id.receive_item_agree).performClick();
        assertEquals("请在个人信息中认证", toast());
        // Time is run forward one second to show that no screen is started later either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void acceptOpensChatAndRejectRemovesTheCard() throws Exception {
        MainActivity home = home("zhangwei");
        // Accepting the first waiting order starts a patient chat (chatType 1) with that patient
        // and moves the order to the accepted list, giving 2.
        list(home, R.id.main_patient_lv).getChildAt(0).findViewById(R.id.horizon_item_receive).performClick();
        Intent chat = nextStarted(home);
        assertEquals("com.selbetor.chatui.activity.chat.ChatActivity", chat.getComponent().getClassName());
        assertEquals("p_wangfang", chat.getStringExtra("userId"));
        assertEquals(1, chat.getIntExtra("chatType", 0));
        assertEquals(2, OrderDao.getIntance().findAcceptOrders().size());
        RecyclerView waiting = list(home, R.id.main_patient_lv);
        assertEquals("赵磊", text(waiting.getChildAt(0), R.id.horizon_item_name));

        // Refusing the remaining order empties the waiting orders after the request, which is
        // polled; no screen is started.
        waiting.getChildAt(0).findViewById(R.id.horizon_item_refuse).performClick();
        waitFor("the rejection", () -> OrderDao.getIntance().findPacedOrders().isEmpty());
        assertEquals(View.VISIBLE, list(home, R.id.main_patient_lv).getChildAt(0).findViewById(R.id.horizon_ly2).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void grabReviewOpensDiagnosisOnce() throws Exception {
        MainActivity home = home("zhangwei");
        // The first grab opens the diagnosis screen with the notice's ids: msgEaseMobString 1001
        // as ecgDataId and msgId notice-ecg-1001 as messageId.
        list(home, R.id.main_receive_order).getChildAt(0).findViewById(R.id.receive_item_agree).performClick();
        Intent diagnosis = nextStarted(home);
        assertEquals("com.selbetor.chatui.activity.diagnosis.ManulaDiagnosisActivity", diagnosis.getComponent().getClassName());
        assertEquals("1001", diagnosis.getStringExtra("ecgDataId"));
        assertEquals("notice-ecg-1001", diagnosis.getStringExtra("messageId"));
        assertEquals("抢单成功", toast());

        View row = list(home, R.id.main_receive_order).getChildAt(0);
        // After a grab the row's button changes, and pressing it again only shows a toast.
        assertEquals("完成", text(row, R.id.receive_item_agree));
        row.findViewById(R.id.receive_item_agree).performClick();
        assertEquals("已完成", toast());

        // A review for ECG 1002 that cannot be grabbed gives a refusal toast after the request and
        // starts no screen.
        push("d_zhangwei", "notice", String.format(REVIEW, "n-5001", "患者赵建国的心电图请求复核", "1002"));
        list(home, R.id.main_receive_order).getChildAt(0).findViewById(R.id.receive_item_agree).performClick();
        waitFor("the refusal", () -> "抢单失败".equals(toast()));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void drawerOpensScreensAndSyncsTheGroup() throws Exception {
        MainActivity home = home("zhangwei");
        NavigationView nav = home.findViewById(R.id.nav_view);
        // items and screens are matched by index; only the first item, the patients screen, also
        // gets the doctor's ID number as the "id" extra.
        int[] items = {R.id.nav_mypatient, R.id.nav_myask, R.id.nav_account, R.id.nav_personifo, R.id.nav_set};
        String[] screens = {"profile.MyPatientActivity", "order.OrderListActivity", "finance.MyFinanceActivity",
                "profile.MyInfoActivity", "setting.SettingActivity"};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            Intent next = nextStarted(home);
            assertEquals("com.selbetor.chatui.activity." + screens[i], next.getComponent().getClassName());
            if (i == 0) assertEquals("110101198003150033", next.getStringExtra("id"));
        }

        // Deleting chenjing's group entry and photo locally shows that opening the group chat
        // stores them again.
        DoctorGroupDao.getIntance().deleteDoctorMember("d_chenjing");
        DoctorHeadPhotoDao.getIntance().deleteHeadPhoto("d_chenjing");
        nav.getMenu().performIdentifierAction(R.id.nav_groupchat, 0);
        Intent group = nextStarted(home);
        assertEquals("g_doctors", group.getStringExtra("userId"));
        // The group chat is started with chatType 2 and the group's id.
        assertEquals(2, group.getIntExtra("chatType", 0));
        assertNotNull(DoctorGroupDao.getIntance().getNickByEaseId("d_chenjing"));
        assertNotNull(DoctorHeadPhotoDao.getIntance().getHeadPhotoById("d_chenjing"));
    }

    @Test
    public void connectionBarAndSignedInElsewhere() throws Exception {
        MainActivity home = home("zhangwei");
        View bar = home.findViewById(R.id.rl_error_item);
        assertEquals(View.GONE, bar.getVisibility());
        // Dropping with code 2 shows the bar with the chat server message while the network is up.
        EMClient.getInstance().dropConnection(2);
        arrive();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("连接不到聊天服务器", text(bar, R.id.tv_connect_errormsg));
        // With no active network the same drop shows the network message instead.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        EMClient.getInstance().dropConnection(2);
        arrive();
        assertEquals("当前网络不可用，请检查网络设置", text(bar, R.id.tv_connect_errormsg));
        EMClient.getInstance().restoreConnection();
        arrive();
        assertEquals(View.GONE, bar.getVisibility());
        // Code 0 also shows the bar, just as code 2 does.
        EMClient.getInstance().dropConnection(0);
        arrive();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // A sign-in from another device signs the doctor out: the home closes, login starts, and
        // the doctor, stored password and chat login are cleared.
        EMClient.getInstance().dropConnection(EMError.USER_LOGIN_ANOTHER_DEVICE);
        arrive();
        assertTrue(home.isFinishing());
        assertEquals("com.selbetor.chatui.activity.profile.LoginActivity", nextStarted(home).getComponent().getClassName());
        assertNull(AppDoctorApplication.getInstance().getDoctor());
        assertEquals("", HXPreferenceUtils.getInstance().getPassword());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity home = home("zhangwei");
        // The first back press only shows a toast.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        // After three seconds the next press is again treated as a first press, so the screen
        // stays open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        // A second press right after a first one closes the home screen.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }
}
