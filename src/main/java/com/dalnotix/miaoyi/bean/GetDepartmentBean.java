/*
 * Sends a token and reads back a status code and a list of departments, each with its id, its name
 * and its hospital's name.
 */
package com.dalnotix.miaoyi.bean;

import java.util.List;

/**
 * 科室列表：提交参数与返回结果
 */
public class GetDepartmentBean {
    private String token;
    private String code;
    private List<ResultMapBean> resultMap;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public List<ResultMapBean> getResultMap() {
        return resultMap;
    }

    /**
     * Fields stay null when the reply omits them; the getters do no defaulting.
     */
    public static class ResultMapBean {
        private String deptid;
        private String deptname;
        private String hospitalname;

        public String getDeptid() {
            return deptid;
        }

        public String getDeptname() {
            return deptname;
        }

        public String getHospitalname() {
            return hospitalname;
        }
    }
}
