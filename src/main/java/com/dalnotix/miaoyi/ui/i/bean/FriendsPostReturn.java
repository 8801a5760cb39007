/*
 * Reads back a status code and a list of friends, each with id, name, photo, health_score and
 * isshowdata, all as strings.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 好友列表的返回结果
 */
public class FriendsPostReturn {
    private String code;
    /**
     * Null unless the reply sets it.
     */
    private List<FriendsMessage> result;

    public String getCode() {
        return code;
    }

    public List<FriendsMessage> getResult() {
        return result;
    }

    public static class FriendsMessage {
        private String id;
        private String name;
        private String photo;
        /**
         * health_score is text, so parse it before comparing or sorting by score.
         */
        private String health_score;
        private String isshowdata;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        public String getHealth_score() {
            return health_score;
        }

        public String getIsshowdata() {
            return isshowdata;
        }
    }
}
