// Stand-in for the Hyphenate chat SDK's com.hyphenate.EMCallBack (the chat SDK needs its maker's servers).
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
