package com.selbetor.chatui;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.model.domain.model.Doctor;
import com.selbetor.model.domain.model.DoctorGroupMember;
import com.selbetor.stubserver.StubServer;

import org.junit.After;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Consumer;

/** Jobs' tests that need a signed-in doctor, set up as LoginActivity leaves the session; and a changed seed. */
public abstract class DoctorSession extends JobTestBase {
    private static final String SEED = System.getProperty("selbetor.seed");

    /** Token, profile, the group table with photos and the chat login, as LoginActivity does them. */
    public static Doctor signInAs(String user) {
        if (UIHelper.getToken("Doctor", user, "123456") != 1) throw new AssertionError("no token for " + user);
        Doctor d = UIHelper.login(user, "123456");
        HXPreferenceUtils.getInstance().setUserName(d.getUsername());
        AppDoctorApplication.getInstance().setDoctor(d);
        List<DoctorGroupMember> members = UIHelper.getDoctorGroupMember(HXPreferenceUtils.getInstance().getChatGroupID());
        DoctorGroupDao.getIntance().saveDoctorMemberList(members);
        DoctorHeadPhotoDao.getIntance().saveHeadPhotos(UIHelper.getHeadPhotos(HXPreferenceUtils.getInstance().getChatGroupID(), members.size()));
        boolean[] in = new boolean[1];
        EMClient.getInstance().login(d.getEasemobUserName(), d.getEasemobPassword(), new EMCallBack() {
            public void onSuccess() {
                in[0] = true;
            }

            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            public void onProgress(int progress, String status) {
            }
        });
        waitFor("chat login", () -> in[0]);
        return d;
    }

    /** A finger drawn down the middle of the view, from one height to another. */
    public static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Both stand-ins restart from a copy of the seed with the given change. */
    public static void reseed(Consumer<JsonObject> change) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File(System.getProperty("selbetor.seed", "stubs/seed.json")).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File f = File.createTempFile("seed", ".json");
        f.deleteOnExit();
        Files.write(f.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("selbetor.seed", f.getPath());
        StubServer.reset();
        EMClient.resetForTests();
    }

    /** The seed as it was, and no DAO left pointing at this test's database for tests that follow. */
    @After
    public void leaveNoSession() throws Exception {
        if (SEED == null) System.clearProperty("selbetor.seed");
        else System.setProperty("selbetor.seed", SEED);
        startStandIns();
    }
}
