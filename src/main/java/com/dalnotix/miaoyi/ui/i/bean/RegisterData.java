/*
 * Registration request and reply. Phone number and password are set before sending, and only the
 * reply's status code can be read back.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 注册：提交参数与返回结果
 */
public class RegisterData {
    private String telePhone;
    private String password;
    private String code;

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCode() {
        return code;
    }
}
