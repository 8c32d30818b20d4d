/*
 * Gives Robolectric job tests a shared setup, teardown and screen helpers. Before each test it
 * nulls the static database singletons, clears FileProvider's path cache and drops notice
 * observers. It also records each created activity, resets StubServer and the chat client,
 * registers the notice receiver and points the app's server host at StubServer's URL. After each
 * test it cancels timers held in the recorded activities' fields, waits for chat callbacks,
 * restores the seed property, drains the main looper until it stays idle and nulls the singletons
 * again. The helpers pump the main looper in polling loops so results posted by background threads
 * get run.
 */
package com.selbetor.chatui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.EditText;

import com.hyphenate.chat.EMClient;
import com.selbetor.chatui.activity.MainActivity;
import com.selbetor.chatui.activity.profile.LoginActivity;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.db.DbOpenHelper;
import com.selbetor.chatui.db.DoctorGroupDao;
import com.selbetor.chatui.db.DoctorHeadPhotoDao;
import com.selbetor.chatui.db.OrderDao;
import com.selbetor.chatui.db.UserDao;
import com.selbetor.chatui.observer.NoticeMessageObserver;
import com.selbetor.chatui.receiver.NoticeMessageReceiver;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the jobs' tests: both stand-ins start from their seed, the app points at the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Captured once, as the JVM started, so teardown can undo whatever reseed set during a test;
     * null means the property was unset.
     */
    private static final String SEED = System.getProperty("selbetor.seed");

    /** Robolectric keeps static fields between tests but gives each test a new app and data folder. */
    private static void forgetDatabases() throws IllegalAccessException {
        // Only static, non-final fields whose type is the class itself or any SQLiteOpenHelper are
        // nulled, so the next lookup builds them against the new test's data folder; final fields
        // are skipped because Field.set throws on static finals.
        for (Class<?> c : new Class<?>[]{DbOpenHelper.class, OrderDao.class, AppNotificationMessageDao.class,
                DoctorGroupDao.class, DoctorHeadPhotoDao.class, UserDao.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (f.getType() == c || SQLiteOpenHelper.class.isAssignableFrom(f.getType()))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void startStandIns() throws Exception {
        forgetDatabases();
        // FileProvider keeps resolved path strategies in this static map; clearing it stops paths
        // built against the previous test's files folder from being reused.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Observers added by earlier tests' screens would otherwise still be notified.
        NoticeMessageObserver.getInstance().deleteObservers();
        // Registered on each test's fresh application; every created activity lands in opened so
        // teardown can reach its timer fields.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) { opened.add(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // Reset order matters: StubServer and the chat client are reset before the receiver
        // registers, and the host is set last from the URL that start returns.
        StubServer.reset();
        EMClient.resetForTests();
        NoticeMessageReceiver.register();
        HXPreferenceUtils.getInstance().setServerHost(StubServer.start());
    }

    /**
     * Per test, since JUnit builds a new instance for each test method.
     */
    private final List<Activity> opened = new ArrayList<>();

    /** Stops the screens' timers and lets late background work reach the main looper before the next test's sandbox starts. */
    @After
    public void letBackgroundWorkSettle() throws Exception {
        // Walks each activity's class chain up to but not including Activity, so timers declared
        // in app superclasses are cancelled too; fields of any other type are skipped.
        for (Activity a : opened) {
            for (Class<?> c = a.getClass(); c != Activity.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() != Timer.class && f.getType() != TimerTask.class) continue;
                    f.setAccessible(true);
                    Object t = f.get(a);
                    if (t instanceof Timer) ((Timer) t).cancel();
                    if (t instanceof TimerTask) ((TimerTask) t).cancel();
                }
            }
        }
        // Pending chat callbacks finish before the looper is drained.
        EMClient.getInstance().awaitCallbacks();
        // Undoes reseed: restores the launch value, or clears the property when it was unset at
        // launch.
        if (SEED == null) System.clearProperty("selbetor.seed");
        else System.setProperty("selbetor.seed", SEED);
        // Drains the main looper until it has stayed idle for 500 ms, never longer than 3 s
        // overall; each pass that runs work restarts the quiet window, so work at 400 ms and 800
        // ms ends the loop no earlier than 1300 ms.
        long quietSince = System.currentTimeMillis(), end = quietSince + 3000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 500) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        // Run again so no singleton from this test's sandbox survives into the next.
        forgetDatabases();
    }

    /** Both stand-ins restart, for this test, from a copy of the seed with the given change. */
    public static void reseed(Consumer<JsonObject> change) throws Exception {
        // Reads the current seed property, or stubs/seed.json when unset, so two reseed calls in
        // one test stack: the second starts from the first one's copy.
        Path path = Paths.get(System.getProperty("selbetor.seed", "stubs/seed.json"));
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(path), StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        Path copy = Files.createTempFile("seed", ".json");
        // The copy is removed only at JVM exit, so it stays readable for the rest of the test.
        copy.toFile().deleteOnExit();
        Files.write(copy, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("selbetor.seed", copy.toString());
        // Same reset order as startStandIns, but the server host is left as it was.
        StubServer.reset();
        EMClient.resetForTests();
        NoticeMessageReceiver.register();
    }

    /** Runs the main looper until the condition holds, while background threads and the stand-ins work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 20 s; the condition is checked before each looper pass, and one last idle
        // after it holds runs whatever it triggered.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure rather than a silent stop.
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity that the given one started, waiting for it. */
    public static Intent nextStarted(Activity from) {
        // The array cell lets the lambda keep what it fetched; getNextStartedActivity consumes the
        // intent, so the first non-null read must be kept.
        Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts an activity from an intent, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup drives the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the launcher screen as a user would and returns the home screen it opened. */
    public static MainActivity signIn(String user, String password) {
        LoginActivity login = openLogin(new Intent());
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // Calls the button's click method directly; the started intent must name MainActivity,
        // otherwise the failure shows that intent.
        login.login(null);
        Intent home = nextStarted(login);
        if (!MainActivity.class.getName().equals(home.getComponent().getClassName()))
            throw new AssertionError("login opened " + home);
        return open(MainActivity.class, home);
    }

    /** Opens the login screen with the permissions it asks for already granted. */
    public static LoginActivity openLogin(Intent intent) {
        // Granted before the screen is built so its permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        return open(LoginActivity.class, intent);
    }
}
