/*
 * Sends a token and reads back code, messgae and all cases grouped by date. Each date group holds
 * a list of values, and each value is a small photo string and a full photo string.
 */
package com.dalnotix.miaoyi.bean;

import java.util.List;

/**
 * 查询个人所有病例：提交参数与返回结果
 */
public class SelectAllBean {
    private String token;
    private String code;
    private String messgae;
    /**
     * Null unless the reply sets it, and the same holds for each group's value list.
     */
    private List<AllCaseBean> allCase;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getMessgae() {
        return messgae;
    }

    public List<AllCaseBean> getAllCase() {
        return allCase;
    }

    public static class AllCaseBean {
        private String date;
        private List<ValueBean> value;

        public String getDate() {
            return date;
        }

        public List<ValueBean> getValue() {
            return value;
        }

        public static class ValueBean {
            /**
             * miniphoto and photo are separate strings; nothing here derives one from the other.
             */
            private String miniphoto;
            private String photo;

            public String getMiniphoto() {
                return miniphoto;
            }

            public String getPhoto() {
                return photo;
            }
        }
    }
}
