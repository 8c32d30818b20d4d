/*
 * Drives the finance screens in Robolectric, from the balance through settlement ranges and
 * transactions to binding a bank card, with or without a phone code check. Each test signs in
 * through AccountJobBase, then walks screen to screen with next() or a controller, and waits with
 * waitFor for results that arrive later. Some tests first change the seed with reseed or
 * StubServer settings, so the screens load a different doctor, setting or empty answer. The
 * helpers here are meant to be called in order: finance first, then range or bankScreen on the
 * returned screen, then card on the bank screen.
 */
package com.selbetor.chatui.finance;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.selbetor.chatui.AppDoctorApplication;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.finance.BankPhoneVerifyActivity;
import com.selbetor.chatui.activity.finance.EditBankAccountActivity;
import com.selbetor.chatui.activity.finance.IncomeDetailActivity;
import com.selbetor.chatui.activity.finance.IncomeFragment;
import com.selbetor.chatui.activity.finance.MyFinanceActivity;
import com.selbetor.chatui.widget.ScrollerNumberPicker;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.stubserver.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The finance and bank card screens. */
public class FinanceJobTest extends AccountJobBase {

    /**
     * Opens MyFinanceActivity and waits until the balance view shows the expected text. With
     * fromHome it goes through login and the drawer's account item; otherwise item 0 puts the
     * session in place and opens the screen directly.
     */
    private MyFinanceActivity finance(String user, String balance, boolean fromHome) {
        MyFinanceActivity a = start(user, fromHome ? R.id.nav_account : 0, MyFinanceActivity.class);
        // The balance is filled in after the screen starts, so reading it at once could still give
        // the layout's default.
        waitFor("balance", () -> balance.equals(text(a, R.id.text_balance)));
        return a;
    }

    /**
     * Clicks a date range in the finance list by position and follows the started IncomeFragment.
     * It then waits for the settlement table to reach the given row count. For example, position 2
     * gives 2 rows, position 0 gives 1 row and position 7 gives 3 rows in these tests.
     */
    private static IncomeFragment range(MyFinanceActivity a, int position, int rows) {
        ((ListView) a.findViewById(R.id.my_finance_lv)).performItemClick(null, position, position);
        IncomeFragment f = next(a, IncomeFragment.class);
        ListView l = f.findViewById(R.id.table_content);
        waitFor(rows + " settlements", () -> l.getAdapter().getCount() == rows);
        return f;
    }

    /**
     * Presses the title button that starts the bank card screen, builds that screen from the
     * started intent and waits until its save button reads the given text. The controller is
     * returned, not just the activity, so a test can later drive its lifecycle.
     */
    private static ActivityController<EditBankAccountActivity> bankScreen(MyFinanceActivity a, String button) {
        a.findViewById(R.id.title_save).performClick();
        // setup() takes the screen through create, start and resume, so its views and first
        // requests are in place.
        ActivityController<EditBankAccountActivity> c = Robolectric.buildActivity(EditBankAccountActivity.class, nextStarted(a)).setup();
        Button save = c.get().findViewById(R.id.bankaccountsetting_button_save);
        // The button's label comes from the card check setting, "保存" or "下一步" in these tests, and
        // is set after the screen starts, so it is polled.
        waitFor("the card check setting", () -> button.equals(save.getText().toString()));
        return c;
    }

    /** Picks a bank on the wheel and fills the card number. */
    private static void card(EditBankAccountActivity e, int bank, String number) {
        // Clicking the bank name field opens a PopupWindow holding the wheel; getLatestPopupWindow
        // picks it up from the application shadow.
        e.findViewById(R.id.bankaccountsetting_edittext_bank_name).performClick();
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        ((ScrollerNumberPicker) p.getContentView().findViewById(R.id.wheel_single)).setDefault(bank);
        // The wheel's OK button puts the chosen bank into the form; the number field is then
        // filled after it.
        p.getContentView().findViewById(R.id.wheel_ok).performClick();
        ((EditText) e.findViewById(R.id.bankaccountsetting_edittext_card_num)).setText(number);
    }

    /**
     * Follows balance, then the range at position 2, then row 1's detail, checking the shown
     * settlement and its first transaction.
     */
    @Test
    public void balanceThenSettlementsThenTransactions() {
        MyFinanceActivity a = finance("zhangwei", "1280.5", true);
        IncomeFragment f = range(a, 2, 2);
        assertEquals("最近一个月", text(f, R.id.filter_tv_date));
        ListView l = f.findViewById(R.id.table_content);
        View row = l.getAdapter().getView(1, null, l);
        // Row 1 is checked through its status and its two amount fields, joined with spaces into
        // one string.
        assertEquals("结算中 420.0 392.0", text(row, R.id.income_settlement_month_status) + " "
                + text(row, R.id.income_settlement_cur_month_money) + " " + text(row, R.id.income_settlement_cur_month_tex_money));
        row.findViewById(R.id.income_settlement_cur_month_detail).performClick();
        // The detail button in a fragment row starts IncomeDetailActivity, which loads its
        // transactions after it opens, hence the wait below.
        IncomeDetailActivity d = next(f, IncomeDetailActivity.class);
        ListView t = d.findViewById(R.id.listview_income_detail);
        waitFor("transactions", () -> t.getAdapter().getCount() == 2);
        View first = t.getAdapter().getView(0, null, t);
        assertEquals("专家读图费用 王芳 400.0元", text(first, R.id.detail) + " " + text(first, R.id.assessment) + " " + text(first, R.id.payment));
    }

    /**
     * Binds a card straight away: with the seeded setting the save button reads "保存" and no phone
     * step is needed.
     */
    @Test
    public void cardCheckedByServerThenBound() {
        MyFinanceActivity a = finance("zhangwei", "1280.5", true);
        EditBankAccountActivity e = bankScreen(a, "保存").get();
        // The form arrives filled with the doctor's name and a masked ID number from the session.
        assertEquals("添加银行卡 张伟 110***********0033", text(e, R.id.title_name) + " "
                + text(e, R.id.bankaccountsetting_editext_name) + " " + text(e, R.id.bankaccountsetting_edittext_id_num));
        card(e, 0, "6222021234567894");
        e.findViewById(R.id.bankaccountsetting_button_save).performClick();
        waitToast("绑定银行卡成功");
        // After binding, the same screen switches to the card view, showing the bank name and only
        // the last four digits.
        assertEquals("银行卡 工商银行 **** **** **** 7894", text(e, R.id.title_name) + " "
                + text(e, R.id.bank_show_name) + " " + text(e, R.id.bank_show_accountid));
        // The new card number also ends up on the app's signed-in Doctor, not only on the screen.
        assertEquals("6222021234567894", AppDoctorApplication.getInstance().getDoctor().getBankAccountId());
    }

    /** A doctor with no balance yet, and a card the server checks with the phone's code. */
    @Test
    public void cardBoundAfterPhoneVerification() throws Exception {
        // Removes the second seeded doctor's card fields so that doctor starts with no card.
        reseed(s -> {
            JsonObject liming = s.getAsJsonArray("doctors").get(1).getAsJsonObject();
            liming.remove("bankAccountId");
            liming.remove("bankName");
        });
        // With this company setting the save button reads "下一步" and the bind goes through
        // BankPhoneVerifyActivity.
        StubServer.setCompanySetting("bankCardRealnameCheck", "4");
        MyFinanceActivity a = finance("liming", "0", true);
        // A zero balance also shows a toast when the finance screen opens.
        assertEquals("您目前账户没有余额", ShadowToast.getTextOfLatestToast());
        ActivityController<EditBankAccountActivity> c = bankScreen(a, "下一步");
        EditBankAccountActivity e = c.get();
        card(e, 0, "6228480000123452");
        e.findViewById(R.id.bankaccountsetting_button_save).performClick();
        waitDialog("您是否确认输入的卡号和开户行相对应");
        // Confirming the card and bank dialog is what starts the phone verification screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        BankPhoneVerifyActivity v = next(e, BankPhoneVerifyActivity.class);
        Button send = v.findViewById(R.id.bank_pv_verifybtn);
        ((EditText) v.findViewById(R.id.bank_pv_phonenum)).setText("13800000002");
        send.performClick();
        waitToast("验证码已经发送");
        // After a code is sent the button counts down, showing seconds left, and stays disabled.
        assertTrue(send.getText().toString().matches("\\d+s重新获取"));
        assertFalse(send.isEnabled());
        ((EditText) v.findViewById(R.id.bank_pv_verifycode)).setText(StubServer.smsCode("13800000002"));
        v.findViewById(R.id.bank_pv_nextstep).performClick();
        waitToast("绑定银行卡成功");
        // The verify screen closes itself once the bind succeeds.
        assertTrue(v.isFinishing());
        // The bind finished on the verify screen, so the bank screen is paused and resumed before
        // it is checked for the new card.
        c.pause().resume();
        assertEquals("银行卡 工商银行 **** **** **** 3452", text(e, R.id.title_name) + " "
                + text(e, R.id.bank_show_name) + " " + text(e, R.id.bank_show_accountid));
    }

    /** A settlement still without an update time, whose transactions the server then sends no data for. */
    @Test
    public void settlementWithoutUpdateTimeOpensItsDetail() throws Exception {
        // Removes updateTime from the third seeded settlement and makes the transactions call
        // answer with null.
        reseed(s -> s.getAsJsonArray("settlements").get(2).getAsJsonObject().remove("updateTime"));
        StubServer.answerNull("getTransactionsBySettleId");
        // Opened with fromHome false, so the finance screen starts directly from the session.
        IncomeFragment f = range(finance("zhangwei", "1280.5", false), 2, 2);
        ListView l = f.findViewById(R.id.table_content);
        l.getAdapter().getView(0, null, l).findViewById(R.id.income_settlement_cur_month_detail).performClick();
        next(f, IncomeDetailActivity.class);
        // The detail screen still opens; the empty answer only shows a toast afterwards.
        waitFor("the failure", () -> "没有获取到数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dateRangesAndNoBalance() {
        MyFinanceActivity a = finance("zhangwei", "1280.5", false);
        // Two more ranges from the same finance screen: position 0 gives 1 row and position 7
        // gives 3 rows.
        range(a, 0, 1);
        range(a, 7, 3);
        // With no doctor in the app, a newly opened finance screen shows the expired-login dialog
        // instead of loading.
        AppDoctorApplication.getInstance().setDoctor(null);
        open(MyFinanceActivity.class, new Intent());
        waitDialog("验证已过期，请重新登录");
    }

    /**
     * Checks the form's own validation first, then two server refusals, then a request that fails
     * with no token.
     */
    @Test
    public void cardFormChecksAndServerRefusals() {
        EditBankAccountActivity e = bankScreen(finance("zhangwei", "1280.5", false), "保存").get();
        View save = e.findViewById(R.id.bankaccountsetting_button_save);
        // An empty form is refused before any request, with the empty card number message checked
        // first.
        save.performClick();
        assertEquals("银行卡号为空", dialog());
        ((EditText) e.findViewById(R.id.bankaccountsetting_edittext_card_num)).setText("6222021234567894");
        save.performClick();
        assertEquals("开户行为空", dialog());
        card(e, 1, "6228480000123452");
        ((EditText) e.findViewById(R.id.bankaccountsetting_editext_name)).setText("张三");
        save.performClick();
        waitDialog("绑定银行卡失败\n 信息不一致");
        ((EditText) e.findViewById(R.id.bankaccountsetting_editext_name)).setText("张伟");
        // This number differs from the accepted one only in its last digit and is refused as an
        // invalid card.
        card(e, 1, "6228480000123453");
        save.performClick();
        waitDialog("失败原因：\n银行卡号无效");
        // Clearing the token makes the bind request fail, so the generic network failure message
        // is expected.
        AppDoctorApplication.getInstance().setToken(null);
        card(e, 1, "6228480000123452");
        save.performClick();
        waitDialog("绑定银行卡失败\n 请检查网络是否良好");
        // None of the refused attempts stored a card on the signed-in doctor.
        assertEquals(null, AppDoctorApplication.getInstance().getDoctor().getBankAccountId());
    }

    @Test
    public void phoneVerificationChecks() {
        // Opens the verify screen directly with the extras it reads, after putting the session in
        // place.
        Doctor d = session("zhangwei");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BankPhoneVerifyActivity.class)
                .putExtra("bankId", "6222021234567894").putExtra("bankName", "工商银行")
                .putExtra("name", "张伟").putExtra("doc", d).putExtra("bala", "1280.5");
        BankPhoneVerifyActivity v = open(BankPhoneVerifyActivity.class, i);
        EditText phone = v.findViewById(R.id.bank_pv_phonenum);
        EditText code = v.findViewById(R.id.bank_pv_verifycode);
        View next = v.findViewById(R.id.bank_pv_nextstep);
        // A seven-digit number is refused before any code is sent.
        phone.setText("1380000");
        v.findViewById(R.id.bank_pv_verifybtn).performClick();
        assertEquals("手机号码无效", ShadowToast.getTextOfLatestToast());
        // Pressing next before any code was sent is refused, even with a code typed in.
        code.setText("123456");
        next.performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        v.findViewById(R.id.bank_pv_verifybtn).performClick();
        waitToast("验证码已经发送");
        String sent = StubServer.smsCode("13800000001");
        // Picks a code that can never equal the sent one: if sent is 000000 it types 111111,
        // otherwise 000000.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        next.performClick();
        waitDialog("输入的验证码错误，验证失败");
        // Changing the number after a code was sent makes the screen ask for a new code, even with
        // the right code typed.
        phone.setText("13800000002");
        code.setText(sent);
        next.performClick();
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        // With the right number and code but no token, the bind request fails and shows the server
        // error dialog.
        AppDoctorApplication.getInstance().setToken(null);
        code.setText(sent);
        next.performClick();
        waitDialog("绑定银行卡失败\n 服务器返回错误，网络异常");
    }
}
