/*
 * Returns Base64 ciphertext in one call and passes every encoding or cipher error to the caller.
 */
package com.dortano.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 上传数据的 AES 加密：sessionKey 的 UTF-8 字节作密钥（16/24/32 字节），AES/ECB/PKCS5Padding，结果为 Base64
 */
public class AesUtil {

    public static String encrypt(String content, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A key whose UTF-8 length is not 16, 24 or 32 bytes makes init throw.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
