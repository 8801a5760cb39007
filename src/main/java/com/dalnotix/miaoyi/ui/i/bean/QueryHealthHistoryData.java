/*
 * Paged request and reply for health history. The caller sets token, dateType, healthType, the
 * page number and the rows per page, then reads allPages and a datalist. Each datalist entry wraps
 * a list of ValueBean readings, so readings sit two levels deep: datalist, then value, then each
 * reading.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 健康历史数据（血糖 healthType "2"、血压 "1"）：提交参数与返回结果
 */
public class QueryHealthHistoryData {
    private String token;
    private String dateType;
    private String healthType;
    /**
     * Like every field here, pages and rows are strings, so the caller must format page numbers as
     * text.
     */
    private String pages;
    private String rows;
    /**
     * The reply's total page count, which the caller can compare with pages.
     */
    private String allPages;
    private List<DatalistBean> datalist;

    public void setToken(String token) {
        this.token = token;
    }

    public void setDateType(String dateType) {
        this.dateType = dateType;
    }

    public void setHealthType(String healthType) {
        this.healthType = healthType;
    }

    public void setPages(String pages) {
        this.pages = pages;
    }

    public void setRows(String rows) {
        this.rows = rows;
    }

    public String getAllPages() {
        return allPages;
    }

    public List<DatalistBean> getDatalist() {
        return datalist;
    }

    public static class DatalistBean {
        /**
         * One group of readings. This list may stay null in the same way datalist itself can.
         */
        private List<ValueBean> value;

        public List<ValueBean> getValue() {
            return value;
        }

        public static class ValueBean {
            private String healthdata;
            /**
             * Named create_time here, unlike createdate in QueryHealthData.DoctorListBean, so the
             * two reply shapes do not share field names.
             */
            private String create_time;
            private String sdl_id;

            public String getHealthdata() {
                return healthdata;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getSdl_id() {
                return sdl_id;
            }
        }
    }
}
