/*
 * Sends a token and a param, and reads back one doctor's profile (name, title, department, working
 * unit, summary and small photo). The reply also carries a work plan list whose entries each hold
 * one string per weekday, Monday to Sunday.
 */
package com.dalnotix.miaoyi.bean;

import java.util.List;

/**
 * 医生资质信息：提交参数与返回结果
 */
public class DetailInformationBean {
    private String token;
    private String param;
    /**
     * A String, unlike the int code in LoginUserEntity, so compare it as text.
     */
    private String code;
    private String name;
    private String title;
    private String dept;
    private String workingUnit;
    private String summary;
    private String miniphoto;
    /**
     * Null until filled; a reply without workPlan leaves it null rather than empty.
     */
    private List<WorkPlanBean> workPlan;

    public void setToken(String token) {
        this.token = token;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDept() {
        return dept;
    }

    public String getWorkingUnit() {
        return workingUnit;
    }

    public String getSummary() {
        return summary;
    }

    public String getMiniphoto() {
        return miniphoto;
    }

    public List<WorkPlanBean> getWorkPlan() {
        return workPlan;
    }

    /**
     * Fields are in weekday order with Monday first, the same order in which OutPatientAdapter
     * fills its columns from index 0.
     */
    public static class WorkPlanBean {
        private String monday_plan;
        private String tuesday_plan;
        private String wednesday_plan;
        private String thursday_plan;
        private String friday_plan;
        private String saturday_plan;
        private String sunday_plan;

        public String getMonday_plan() {
            return monday_plan;
        }

        public String getTuesday_plan() {
            return tuesday_plan;
        }

        public String getWednesday_plan() {
            return wednesday_plan;
        }

        public String getThursday_plan() {
            return thursday_plan;
        }

        public String getFriday_plan() {
            return friday_plan;
        }

        public String getSaturday_plan() {
            return saturday_plan;
        }

        public String getSunday_plan() {
            return sunday_plan;
        }
    }
}
