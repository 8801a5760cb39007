/*
 * Holds a single token set through its setter.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

/**
 * 查询积分记录的提交参数
 */
public class UserS {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
