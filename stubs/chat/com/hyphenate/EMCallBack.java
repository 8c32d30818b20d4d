// Stand-in for the Hyphenate chat SDK (com.hyphenate), written from the app's callers only.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
