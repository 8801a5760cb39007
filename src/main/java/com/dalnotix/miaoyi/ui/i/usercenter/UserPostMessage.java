/*
 * Nine profile and session strings. Each setter stores its argument unchanged, and there are no
 * getters, so nothing in this class reads the values back.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

/**
 * 个人信息的提交参数
 */
public class UserPostMessage {
    private String id;
    private String sex;
    private String birth;
    private String address;
    private String idcard;
    private String community;
    private String state;
    private String name;
    private String token;

    public void setId(String id) {
        this.id = id;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
