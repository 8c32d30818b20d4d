// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation.EMConversationType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Every user's conversations, and the messages not yet handed to a user's listeners. */
public class EMChatManager {
    private final EMClient client;
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final Map<String, List<EMMessage>> waiting = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    /** The logged-in user's conversation; null when no one is logged in. */
    public EMConversation getConversation(String id, EMConversationType type, boolean createIfNotExists) {
        synchronized (client) {
            String user = client.getCurrentUser();
            if (user == null) return null;
            EMConversation conversation = conversationsOf(user).get(id);
            if (conversation == null && createIfNotExists) {
                conversation = new EMConversation(id, type == null ? EMConversationType.Chat : type);
                conversationsOf(user).put(id, conversation);
            }
            return conversation;
        }
    }

    public Map<String, EMConversation> getAllConversations() {
        synchronized (client) {
            String user = client.getCurrentUser();
            return user == null ? new HashMap<String, EMConversation>() : new HashMap<>(conversationsOf(user));
        }
    }

    /**
     * Stores the message in the sender's and the recipient's conversations (for a group, in every
     * member's) and hands it to the recipients' listeners once they are logged in.
     */
    public void sendMessage(EMMessage message) {
        if (message.getFrom() == null || message.getTo() == null) {
            System.err.println("chat stand-in: message without sender or recipient dropped");
            return;
        }
        // The message is stored at once, with no server round trip and no status callback. The SDK
        // sends asynchronously and reports the outcome through the message's status callback.
        store(message);
        client.deliverWaiting();
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
        client.deliverWaiting();
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    void store(EMMessage message) {
        synchronized (client) {
            boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
            List<String> owners;
            if (group) {
                EMGroup g = client.groupManager().groups.get(message.getTo());
                owners = g == null ? Collections.singletonList(message.getFrom()) : g.getMembers();
            } else {
                owners = message.getFrom().equals(message.getTo()) ? Collections.singletonList(message.getFrom())
                        : Arrays.asList(message.getFrom(), message.getTo());
            }
            for (String owner : owners) {
                boolean received = !owner.equals(message.getFrom());
                String id = group || !received ? message.getTo() : message.getFrom();
                EMConversation conversation = conversationsOf(owner).get(id);
                if (conversation == null) {
                    conversation = new EMConversation(id, group ? EMConversationType.GroupChat : EMConversationType.Chat);
                    conversationsOf(owner).put(id, conversation);
                }
                conversation.add(message, received);
                if (received) {
                    if (!waiting.containsKey(owner)) waiting.put(owner, new ArrayList<EMMessage>());
                    waiting.get(owner).add(message);
                }
            }
        }
    }

    /** Called on the worker thread: hands the logged-in user's waiting messages to the listeners. */
    void deliverWaiting() {
        List<EMMessage> messages;
        synchronized (client) {
            String user = client.getCurrentUser();
            if (user == null || listeners.isEmpty() || !waiting.containsKey(user)) return;
            messages = Collections.unmodifiableList(waiting.remove(user));
        }
        for (EMMessageListener listener : listeners) listener.onMessageReceived(messages);
    }

    void unloadConversations(String user) {
        for (EMConversation conversation : conversationsOf(user).values()) conversation.unload();
    }

    private Map<String, EMConversation> conversationsOf(String user) {
        Map<String, EMConversation> map = conversations.get(user);
        if (map == null) conversations.put(user, map = new HashMap<>());
        return map;
    }
}
