/*
 * Shows debug toasts; showToast is static and uses no instance state, so it works without the
 * singleton.
 */
package com.dortano.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dortano.common.Consts;

/**
 * SDK 的调试提示：Consts.isDebugMode 打开时在主线程弹出 Toast
 */
public class EventHandler {
    private static EventHandler instance = null;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized EventHandler getInstance() {
        if (instance == null)
            instance = new EventHandler();
        return instance;
    }

    public static void showToast(final Context context, final String msg) {
        // Returns silently in release mode or without a context, so callers need no checks of
        // their own.
        if (!Consts.isDebugMode || context == null)
            return;
        // 接收、发送线程也会调用，所以统一交给主线程
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
