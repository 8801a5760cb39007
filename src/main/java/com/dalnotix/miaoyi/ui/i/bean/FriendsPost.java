/*
 * Write-only request holder that carries just the token.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 查询好友列表的提交参数
 */
public class FriendsPost {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
