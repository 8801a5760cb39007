// Stands in for xUtils 2 (com.lidroid.xutils), which is not served. The app only stops the helper; nothing in it
// starts a logcat dump, so stop() has no dump to end.
package com.lidroid.xutils.util;

import android.content.Context;

public class LogcatHelper {
    private static LogcatHelper instance;

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper();
        }
        return instance;
    }

    public void stop() {
    }
}
