/*
 * Shows a long toast. Call it from a thread with a Looper, normally the main thread.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
