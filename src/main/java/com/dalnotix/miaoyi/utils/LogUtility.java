/*
 * Thin wrappers over android.util.Log, gated by IS_DEBUG_VERSION, plus LOGOUT, which appends
 * messages to a log file on external storage through FileManager.saveLogAppend.
 */
package com.dalnotix.miaoyi.utils;

import android.util.Log;

public class LogUtility {
    /**
     * A compile-time true, so every wrapper logs. Setting it to false turns all of them off,
     * including file logging.
     */
    private static final boolean IS_DEBUG_VERSION = true;

    public static final void LOGI(String tag, String message) {
        if (IS_DEBUG_VERSION) {
            Log.i(tag, message);
        }
    }

    public static final void LOGW(String tag, String message) {
        if (IS_DEBUG_VERSION) {
            Log.w(tag, message);
        }
    }

    public static final void LOGE(String tag, String message) {
        if (IS_DEBUG_VERSION) {
            Log.e(tag, message);
        }
    }

    public static final void LOGV(String tag, String message) {
        if (IS_DEBUG_VERSION) {
            Log.v(tag, message);
        }
    }

    public static final void LOGD(String tag, String message) {
        if (IS_DEBUG_VERSION) {
            Log.d(tag, message);
        }
    }

    /**
     * Each message becomes one CRLF-terminated line in log.txt under the SD card root.
     */
    public static final void LOGOUT(String message) {
        if (IS_DEBUG_VERSION) {
            String filename = FileManager.getSDCardPath()
                    + "/com.xiaojianya.youjia/log/log.txt";
            FileManager.saveLogAppend(message, filename);
        }
    }
}
