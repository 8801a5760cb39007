/*
 * Two values, telePhone and token, set through setters. Nothing in this class reads them back.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

/**
 * 查询个人信息的提交参数
 */
public class UserM {
    private String telePhone;
    private String token;

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
