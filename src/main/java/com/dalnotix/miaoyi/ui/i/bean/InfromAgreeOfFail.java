/*
 * Carries the request to accept or refuse a friend invitation, together with its reply. The caller
 * fills alias, token, jpushid, isshowdata, issuccess and userfriendid through setters and reads
 * back only the reply's code.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 同意或拒绝好友邀请：提交参数与返回结果
 */
public class InfromAgreeOfFail {
    private String alias;
    private String token;
    private String jpushid;
    private String isshowdata;
    private String issuccess;
    private String userfriendid;
    /**
     * This is the only field with a getter, so the object is built up for sending and read only
     * for its status code.
     */
    private String code;

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setJpushid(String jpushid) {
        this.jpushid = jpushid;
    }

    public void setIsshowdata(String isshowdata) {
        this.isshowdata = isshowdata;
    }

    public void setIssuccess(String issuccess) {
        this.issuccess = issuccess;
    }

    public void setUserfriendid(String userfriendid) {
        this.userfriendid = userfriendid;
    }

    public String getCode() {
        return code;
    }
}
