/*
 * Turns %XX escapes into characters using UTF-8 and turns '+' into a space, so "a%20b+c" becomes
 * "a b c". A malformed escape makes URLDecoder throw IllegalArgumentException. UTF-8 support is
 * required on every Java platform, so the catch branch is not expected to run.
 */
package com.dalnotix.miaoyi.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * URL 解码 (UTF-8)，用于服务器返回的报告 HTML。
 */
public class DecodeUtf8 {
    public static String URLDncoder(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
