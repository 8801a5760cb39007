/*
 * Reads back a list of search hits and nothing else. Each hit carries its own code, alias, ID,
 * username, phone, photoMini and issuccess strings, so status is read per entry rather than for
 * the whole reply.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 搜索好友的返回结果
 */
public class FriendsSeek {
    private List<SeekMessage> result;

    public List<SeekMessage> getResult() {
        return result;
    }

    public static class SeekMessage {
        private String code;
        private String alias;
        private String ID;
        private String username;
        private String phone;
        private String photoMini;
        private String issuccess;

        public String getCode() {
            return code;
        }

        public String getAlias() {
            return alias;
        }

        /**
         * The getter is getID, following the field's capitalisation.
         */
        public String getID() {
            return ID;
        }

        public String getUsername() {
            return username;
        }

        public String getPhone() {
            return phone;
        }

        public String getPhotoMini() {
            return photoMini;
        }

        public String getIssuccess() {
            return issuccess;
        }
    }
}
