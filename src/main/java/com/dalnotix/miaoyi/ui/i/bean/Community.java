/*
 * Write-only request holder for a community value and a token.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 查询医生列表的提交参数
 */
public class Community {
    private String community;
    private String token;

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
