/*
 * Encodes a string's bytes, in the platform default charset, as single-line Base64 text, and
 * decodes such text back into a string.
 */
package com.dalnotix.miaoyi.utils;

import android.util.Base64;

public class Base64Util {
    public static String jiami(String str1) {
        String result = Base64.encodeToString(str1.getBytes(), Base64.NO_WRAP);//加密
        return result;
    }

    public static String jiemi(String str2) {
        String result2 = new String(Base64.decode(str2.getBytes(), Base64.NO_WRAP));//解密
        return result2;
    }
}
