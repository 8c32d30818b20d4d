package com.selbetor.easeui.utils;

import com.hyphenate.chat.EMConversation;

public class EaseCommonUtils {
    /** chatType as the chat screens' extras carry it: 1 = single chat, 2 = group chat. */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        return chatType == 2 ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat;
    }
}
