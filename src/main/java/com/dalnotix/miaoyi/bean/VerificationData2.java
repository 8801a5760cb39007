/*
 * Read-only reply holder for a status code and a token, both strings.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 验证码校验的返回结果
 */
public class VerificationData2 {
    private String code;
    private String token;

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
