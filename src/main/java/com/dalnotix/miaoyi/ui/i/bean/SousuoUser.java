/*
 * Friend-search request holding the phone number to look up and the session token, with setters
 * only.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 搜索好友的提交参数
 */
public class SousuoUser {
    private String phone;
    private String token;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
