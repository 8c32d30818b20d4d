// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/** Called on the SDK's worker thread with messages that arrived for the logged-in user. */
public interface EMMessageListener {
    void onMessageReceived(List<EMMessage> messages);
}
