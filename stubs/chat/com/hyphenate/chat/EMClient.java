// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
// In-process and in memory, seeded from the "chat" key of the seed file (system property
// "selbetor.seed", default "stubs/seed.json"). Callbacks run on one worker thread, as the SDK's do.
package com.hyphenate.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EMClient {
    private static EMClient instance;
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "chat-sdk-worker");
                t.setDaemon(true);
                return t;
            });
    private final Map<String, String> accounts = new HashMap<>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager(this);
    private volatile String currentUser;

    public static synchronized EMClient getInstance() {
        if (instance == null) instance = new EMClient();
        return instance;
    }

    /** Test hook: forgets the session, listeners and every change; the next getInstance() reloads the seed. */
    public static synchronized void resetForTests() {
        instance = null;
    }

    /**
     * Unlike the SDK, no init call is needed before use. The first getInstance() builds the client
     * from the seed file and throws IllegalStateException when that file cannot be read.
     */
    private EMClient() {
        worker.allowCoreThreadTimeOut(true);
        String path = System.getProperty("selbetor.seed", "stubs/seed.json");
        Seed seed;
        try (Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
            JsonElement chat = new JsonParser().parse(in).getAsJsonObject().get("chat");
            seed = chat == null ? new Seed() : new Gson().fromJson(chat, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("chat stand-in: cannot read seed " + path, e);
        }
        for (Seed.Account a : seed.accounts) accounts.put(a.user, a.password);
        for (Seed.Group g : seed.groups) groupManager.groups.put(g.id, new EMGroup(g.id, g.name, g.members));
        Collections.sort(seed.messages, new Comparator<Seed.Message>() {
            @Override
            public int compare(Seed.Message a, Seed.Message b) {
                return Long.compare(a.time, b.time);
            }
        });
        for (Seed.Message m : seed.messages) {
            EMMessage message = new EMMessage(EMMessage.Type.TXT, new EMTextMessageBody(m.text), m.from, m.to, m.time);
            message.setChatType(m.chatType == 2 ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
            for (Map.Entry<String, String> e : m.attributes.entrySet()) message.setAttribute(e.getKey(), e.getValue());
            chatManager.store(message);
        }
    }

    /** The chat server's registration: adds an account that can then sign in. */
    public void createAccount(final String user, final String password) {
        // The SDK's createAccount blocks and throws HyphenateException on failure. Here the
        // account is only queued on the worker and nothing is reported, so an existing user's
        // password is quietly replaced.
        worker.execute(() -> accounts.put(user, password));
    }

    /** Checks user and password against the seed's accounts; the callback runs on the worker thread. */
    public void login(final String user, final String password, final EMCallBack callback) {
        worker.execute(() -> {
            int code = 0;
            String error = null;
            synchronized (EMClient.this) {
                if (currentUser != null) {
                    code = EMError.USER_ALREADY_LOGIN;
                    error = "User is already login";
                } else if (user == null || !accounts.containsKey(user)) {
                    code = EMError.USER_NOT_FOUND;
                    error = "User dosn't exist";
                } else if (!accounts.get(user).equals(password)) {
                    code = EMError.USER_AUTHENTICATION_FAILED;
                    error = "Invalid password";
                } else {
                    currentUser = user;
                    chatManager.unloadConversations(user);
                }
            }
            if (code != 0) {
                callback.onError(code, error);
                return;
            }
            callback.onSuccess();
            for (EMConnectionListener l : connectionListeners) l.onConnected();
            chatManager.deliverWaiting();
        });
    }

    /**
     * The unbindToken argument is ignored, and nothing is disconnected or reported; only the
     * session user is cleared.
     */
    public synchronized void logout(boolean unbindToken) {
        currentUser = null;
    }

    /**
     * True only after a login in this process; the SDK's version also reports a session kept from
     * an earlier run.
     */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    /** Test hook: the chat server drops the connection with this error (e.g. EMError.USER_LOGIN_ANOTHER_DEVICE). */
    public void dropConnection(final int error) {
        worker.execute(() -> {
            for (EMConnectionListener l : connectionListeners) l.onDisconnected(error);
        });
    }

    /** Test hook: the connection comes back after a drop. */
    public void restoreConnection() {
        worker.execute(() -> {
            for (EMConnectionListener l : connectionListeners) l.onConnected();
        });
    }

    /** Test hook: waits until the worker has run every callback queued so far. */
    public void awaitCallbacks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        worker.execute(done::countDown);
        done.await(10, TimeUnit.SECONDS);
    }

    void deliverWaiting() {
        worker.execute(chatManager::deliverWaiting);
    }

    private static class Seed {
        List<Account> accounts = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Message> messages = new ArrayList<>();

        static class Account {
            String user, password;
        }

        static class Group {
            String id, name;
            List<String> members = new ArrayList<>();
        }

        static class Message {
            String from, to, text;
            int chatType = 1;
            long time;
            Map<String, String> attributes = new HashMap<>();
        }
    }
}
