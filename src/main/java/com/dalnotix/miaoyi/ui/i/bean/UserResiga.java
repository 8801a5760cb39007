/*
 * Verification-code check request, holding the phone number and the code to check, both with
 * setters only.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 验证码校验的提交参数
 */
public class UserResiga {
    private String telePhone;
    private String code;

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
