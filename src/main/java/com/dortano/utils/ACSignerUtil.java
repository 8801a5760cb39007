/*
 * Builds the parts of a signed request: a random nonce, a canonical string from sorted parameters
 * or from fixed-order developer fields, and a signature computed by HmacUtil.
 */
package com.dortano.utils;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * 授权请求的签名工具
 */
public class ACSignerUtil {
    /**
     * There are 62 characters, and SecureRandom.nextInt picks each one with equal chance.
     */
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 生成 length 位随机串，与 timeStamp 一同发送，防止请求被重放 */
    public static String genNonce(long timeStamp, int length) {
        StringBuilder nonce = new StringBuilder(length);
        // A length of 0 gives an empty result, and a negative length makes the StringBuilder
        // constructor throw.
        for (int i = 0; i < length; i++) {
            nonce.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return nonce.toString();
    }

    /** 把各参数按字典序排序后拼接成待签名字符串，空值按空串处理 */
    public static String getCombineSortedString(String... params) {
        // Sorting a copy leaves the caller's varargs array in its original order.
        String[] sorted = new String[params.length];
        for (int i = 0; i < params.length; i++) {
            sorted[i] = params[i] == null ? "" : params[i];
        }
        // Strings sort by UTF-16 code units, so uppercase comes first: ("b", "a", "B") joins to
        // "Bab".
        Arrays.sort(sorted);
        StringBuilder combined = new StringBuilder();
        for (String param : sorted) {
            combined.append(param);
        }
        return combined.toString();
    }

    /** 用 secretKey 对待签名字符串做 HmacSHA256 签名 */
    public static String genSignature(String secretKey, String stringToSign) {
        return HmacUtil.genSignature(secretKey, stringToSign);
    }

    /** 拼接开发者接口调用的待签名字符串 */
    public static String genSignString(long developerId, String majorDomain, String subDomain, String method,
                                       long timeStamp, long validityTime, String nonce) {
        // Values are joined with no separators, and a null String shows up as the text null.
        return developerId + majorDomain + subDomain + method + timeStamp + validityTime + nonce;
    }
}
