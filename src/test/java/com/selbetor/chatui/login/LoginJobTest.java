/*
 * Robolectric tests of LoginActivity against the stub server: sign-in by user name or id card
 * number, remembered credentials that sign in at the next start, open orders merged into the local
 * database, the messages for each mistake, and the update check with its download. openOrderIds
 * and order read and build orders through OrderDao. A failing server is simulated by pointing
 * UIHelper at a closed port.
 */
package com.selbetor.chatui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.CheckBox;

import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.R;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.model.domain.model.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginJobTest extends AccountTestBase {

    @Test
    public void userNameLoginLoadsTheSessionAndOpensHome() {
        // After sign-in the session holds the id card number, 3 doctor groups, 3 head photos, open
        // orders 101 to 103, a fee of "20", and a chat-client login.
        signIn("zhangwei", "123456");
        assertEquals("110101198003150033", HXPreferenceUtils.getInstance().getUserIdCardNo());
        assertEquals(3, DoctorGroupDao.getIntance().getAllCount());
        assertEquals(3, DoctorHeadPhotoDao.getIntance().getHeadPhotos().size());
        assertEquals(Arrays.asList(101L, 102L, 103L), openOrderIds());
        assertEquals("20", HXPreferenceUtils.getInstance().getAskDoctorFee());
        assertTrue(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void idCardLoginIsRememberedAndSignsInAtTheNextStart() {
        LoginActivity login = openLogin(new Intent());
        ((CheckBox) login.findViewById(R.id.checkBox_remember_password)).setChecked(true);
        type(login, R.id.username, "110102198506200051");
        type(login, R.id.password, "123456");
        login.login(null);
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        // After logging out of the chat client, a new LoginActivity fills both fields and starts
        // MainActivity without a click.
        EMClient.getInstance().logout(true);
        LoginActivity again = openLogin(new Intent());
        assertEquals("110102198506200051", text(again, R.id.username));
        assertEquals("123456", text(again, R.id.password));
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void openOrdersPlacedWhileAwayReachTheLocalLists() {
        HXPreferenceUtils.getInstance().setUserName("zhangwei");
        // Stores local orders 103 and 99 with status 0 before signing in. Afterwards 99 is not
        // among the open orders, and 103 has status 1.
        OrderDao.getIntance().saveOrderList(Arrays.asList(order(103L, 0), order(99L, 0)));
        signIn("zhangwei", "123456");
        assertEquals(Arrays.asList(101L, 102L, 103L), openOrderIds());
        assertEquals(1, OrderDao.getIntance().findOrderById(103L).getStatus());
    }

    @Test
    public void loginMistakesGetTheScreensMessages() throws Exception {
        LoginActivity login = openLogin(new Intent());
        // Empty user name and password gets the empty-name toast; the password toast follows once
        // a name is typed.
        login.login(null);
        assertEquals("用户名或身份证号不能为空", toast());
        type(login, R.id.username, "zhangwei");
        login.login(null);
        assertEquals("密码不能为空", toast());
        type(login, R.id.username, "张伟");
        type(login, R.id.password, "123456");
        login.login(null);
        assertEquals("用户名/身份证号或者密码不对", dialog());

        type(login, R.id.username, "zhangwei");
        type(login, R.id.password, "654321");
        login.login(null);
        waitForDialog("用户名/身份证号或者密码错误");
        // A wrong password also empties the password field.
        assertEquals("", text(login, R.id.password));

        // Binds a free port and closes it again when the try block ends, so the server address
        // points at a port that is no longer open.
        try (ServerSocket closed = new ServerSocket(0)) {
            uiHelperServer("http://127.0.0.1:" + closed.getLocalPort());
        }
        type(login, R.id.password, "123456");
        login.login(null);
        waitForDialog("连接超时，网络环境不好，不能登录");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Sets appVersion.versionCode to 2 in the stub's seed, so the version check offers an
        // update.
        reseed(seed -> seed.getAsJsonObject("appVersion").addProperty("versionCode", 2));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage must be mounted and given a public directory so that the file can be
        // written to Downloads.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        LoginActivity login = openLogin(new Intent());
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("1. 心电图显示更清晰\n2. 修复已知问题", dialog());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The installer gets a content URI under the app's provider authority, not a file URI.
        assertEquals("content://com.selbetor.chatui.doctor.provider", uri.getScheme() + "://" + uri.getAuthority());
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "selbetor_doctor.apk");
        assertTrue(apk.length() > 0);
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        openLogin(new Intent());
        // Gives the version check 1.5 seconds and then one more pass of pending work, so a missing
        // dialog means no dialog was asked for.
        Thread.sleep(1500);
        waitFor("the version check's reply", () -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static List<Long> openOrderIds() {
        List<Long> ids = new ArrayList<>();
        for (Order o : OrderDao.getIntance().findOpenOrders()) ids.add(o.getId());
        // Sorts into natural order so the comparison does not depend on the order the DAO returns.
        ids.sort(null);
        return ids;
    }

    private static Order order(long id, int status) {
        Order o = new Order();
        o.setId(id);
        o.setStatus(status);
        return o;
    }
}
