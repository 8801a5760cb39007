/*
 * Reads back a status code and the user's cases grouped by date; each group lists values that
 * carry only a small photo string.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 申请个案的返回结果
 */
public class ApplyforCaseData {
    private String code;
    /**
     * Null unless the reply sets it; the nested value lists are null in the same way.
     */
    private List<UserCaseDataBean> userCaseData;

    public String getCode() {
        return code;
    }

    public List<UserCaseDataBean> getUserCaseData() {
        return userCaseData;
    }

    public static class UserCaseDataBean {
        private String date;
        private List<ValueBean> value;

        public String getDate() {
            return date;
        }

        public List<ValueBean> getValue() {
            return value;
        }

        public static class ValueBean {
            private String miniphoto;

            public String getMiniphoto() {
                return miniphoto;
            }
        }
    }
}
