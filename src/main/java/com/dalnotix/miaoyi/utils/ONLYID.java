/*
 * Keeps one id per installation in prefs file ONLYID under key onlyId. The first call creates it
 * and later calls return the saved value. Clearing the app's data removes it, and a new id is made
 * on the next call.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机唯一标识（推送别名）：首次使用时生成并保存，之后一直不变。
 */
public class ONLYID {
    public static String onlyId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ONLYID", Context.MODE_PRIVATE);
        String id = sp.getString("onlyId", null);
        if (id == null) {
            // A random UUID with its four dashes removed, leaving 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("onlyId", id).commit();
        }
        return id;
    }
}
