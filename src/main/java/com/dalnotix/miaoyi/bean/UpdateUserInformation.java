/*
 * Holds a user ID, a portrait value and a nickname as Strings. The constructor takes all three and
 * the setters replace them one at a time.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 注册页向服务器发送用户昵称与头像信息实体
 */

public class UpdateUserInformation {
    private String userId;
    private String userHeadProtrait;
    private String userNickname;

    /**
     * Argument order is userId, portrait, nickname. All three are Strings, so swapping two at a
     * call site still compiles.
     */
    public UpdateUserInformation(String userId, String userHeadProtrait, String userNickname) {
        this.userId = userId;
        this.userHeadProtrait = userHeadProtrait;
        this.userNickname = userNickname;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserHeadProtrait() {
        return userHeadProtrait;
    }

    public void setUserHeadProtrait(String userHeadProtrait) {
        this.userHeadProtrait = userHeadProtrait;
    }

    public String getUserNickname() {
        return userNickname;
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }
}
