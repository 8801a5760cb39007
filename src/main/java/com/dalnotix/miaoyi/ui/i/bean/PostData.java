/*
 * Login request. The caller fills phone number, password, platform and alias through setters; with
 * no getters, the object is only built up and handed on.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 登录的提交参数
 */
public class PostData {
    private String telePhone;
    private String password;
    private String platform;
    private String alias;

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
