/*
 * Add-friend request and reply. Token, the friend's id and an alias are set for sending, and the
 * status code is the only value that can be read.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 添加好友：提交参数与返回结果
 */
public class TianJiaFriend {
    private String token;
    private String friendID;
    private String alias;
    private String code;

    public void setToken(String token) {
        this.token = token;
    }

    public void setFriendID(String friendID) {
        this.friendID = friendID;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCode() {
        return code;
    }
}
