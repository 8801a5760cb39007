/*
 * Sends date_type, token and type, and reads back a resultMap object that holds one presentation
 * string.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 周月数据报告：提交参数与返回结果
 */
public class WeekMonthDataBean {
    private String date_type;
    private String token;
    private String type;
    private ResultMapBean resultMap;

    public void setDate_type(String date_type) {
        this.date_type = date_type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Null unless the reply sets it, so check it before calling getPresentation.
     */
    public ResultMapBean getResultMap() {
        return resultMap;
    }

    public static class ResultMapBean {
        private String presentation;

        public String getPresentation() {
            return presentation;
        }
    }
}
