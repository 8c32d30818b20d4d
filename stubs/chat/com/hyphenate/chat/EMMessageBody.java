// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
