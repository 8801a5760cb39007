/*
 * Sends a telephone number and a check code, and reads back code, token and messgae.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 忘记密码验证码校验：提交参数与返回结果
 */
public class ForgetPasswordVerificationData {
    private String telePhone;
    private String checkCode;
    private String code;
    /**
     * Only the reply sets it; there is no setter for the token.
     */
    private String token;
    private String messgae;

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public void setCheckCode(String checkCode) {
        this.checkCode = checkCode;
    }

    public String getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getMessgae() {
        return messgae;
    }
}
