/*
 * Reply for the points-usage history, holding a status code, the user's current point total, and a
 * list of CaseUser entries. Each entry carries type, content, points and creation time, all as
 * strings.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import java.util.List;

/**
 * 积分使用记录的返回结果
 */
public class IntegralList {
    private String code;
    private String userIntegral;
    /**
     * Stays null unless the reply filled it, and getCaseUser returns this same reference.
     */
    private List<CaseUser> caseUser;

    public String getCode() {
        return code;
    }

    public String getUserIntegral() {
        return userIntegral;
    }

    public List<CaseUser> getCaseUser() {
        return caseUser;
    }

    public static class CaseUser {
        private String type;
        private String content;
        private String integral;
        private String create_time;

        public String getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getIntegral() {
            return integral;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
