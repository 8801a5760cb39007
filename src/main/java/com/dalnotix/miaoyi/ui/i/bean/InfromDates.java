/*
 * Holds the message-list request and its reply. The caller sets type and token, then reads back a
 * status code and a list of InfromMessage rows.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 消息列表：提交参数与返回结果
 */
public class InfromDates {
    private String type;
    private String token;
    private String code;
    /**
     * Stays null unless the reply filled it, and getMsgList hands back this same reference without
     * putting an empty list in its place.
     */
    private List<InfromMessage> msgList;

    public void setType(String type) {
        this.type = type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public List<InfromMessage> getMsgList() {
        return msgList;
    }

    /**
     * One message row. It has only getters, so nothing in this class writes its fields. Every
     * value, including the isread and issuccess flags, is kept as a string.
     */
    public static class InfromMessage {
        private String name;
        private String message;
        private String photoMini;
        private String isread;
        private String issuccess;
        private String alias;
        private String jpushid;
        private String userfriendid;

        public String getName() {
            return name;
        }

        public String getMessage() {
            return message;
        }

        public String getPhotoMini() {
            return photoMini;
        }

        public String getIsread() {
            return isread;
        }

        public String getIssuccess() {
            return issuccess;
        }

        public String getAlias() {
            return alias;
        }

        public String getJpushid() {
            return jpushid;
        }

        public String getUserfriendid() {
            return userfriendid;
        }
    }
}
