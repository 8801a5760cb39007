/*
 * Password-reset request and reply. The caller sets phone number, new password and token, and
 * reads back only the status code, since none of the set fields has a getter.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 重置密码：提交参数与返回结果
 */
public class ResetPasswordData {
    private String telePhone;
    private String newPassword;
    private String token;
    private String code;

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }
}
