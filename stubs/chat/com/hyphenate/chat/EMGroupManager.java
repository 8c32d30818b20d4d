// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.HashMap;
import java.util.Map;

public class EMGroupManager {
    private final EMClient client;
    final Map<String, EMGroup> groups = new HashMap<>();

    EMGroupManager(EMClient client) {
        this.client = client;
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        // Only seeded groups are read, from memory; the SDK's version asks the server and blocks.
        if (client.getCurrentUser() == null) throw new HyphenateException(EMError.USER_NOT_LOGIN, "User is not logged in");
        EMGroup group = groups.get(groupId);
        if (group == null) throw new HyphenateException(EMError.GROUP_INVALID_ID, "Group " + groupId + " does not exist");
        return group;
    }
}
