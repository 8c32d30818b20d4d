package com.selbetor.chatui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.receiver.NoticeMessageReceiver;
import com.selbetor.stubserver.StubServer;

import org.junit.After;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** Jobs' tests that start from a signed-in doctor's home, with a finger's drag and a changed seed. */
public abstract class DoctorSession extends JobTestBase {
    private static final String SEED = System.getProperty("selbetor.seed");

    /** Signed in through the login screen; the home screen it opened, settled. */
    public static MainActivity home(String user) throws Exception {
        MainActivity home = signIn(user, "123456");
        EMClient.getInstance().awaitCallbacks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return home;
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
        NoticeMessageReceiver.register();
    }

    /** The seed as it was, and no DAO left pointing at this test's database for tests that follow. */
    @After
    public void leaveNoSession() throws Exception {
        if (SEED == null) System.clearProperty("selbetor.seed");
        else System.setProperty("selbetor.seed", SEED);
        startStandIns();
    }
}
