/*
 * Sends a token and a department id, and reads back a status code with a list of doctors. Each
 * entry carries id, name, telephone, sex, small photo, title, doctor_level and rotaDoctor, all as
 * strings.
 */
package com.dalnotix.miaoyi.bean;

import java.util.List;

/**
 * 科室（或医院）下的医生：提交参数与返回结果
 */
public class GetDoctorByDepartmentBean {
    private String token;
    private String deptid;
    private String code;
    /**
     * Null unless the reply sets it, so check before iterating.
     */
    private List<ResultMapBean> resultMap;

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Only the token and deptid are sent; code and resultMap come only from the reply and have no
     * setters.
     */
    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getCode() {
        return code;
    }

    public List<ResultMapBean> getResultMap() {
        return resultMap;
    }

    /**
     * Every field is a String, even doctor_level, so numeric comparisons must parse first.
     */
    public static class ResultMapBean {
        private String doctorid;
        private String doctorname;
        private String telephone;
        private String sex;
        private String miniphoto;
        private String title;
        private String doctor_level;
        private String rotaDoctor;

        public String getDoctorid() {
            return doctorid;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public String getTelephone() {
            return telephone;
        }

        public String getSex() {
            return sex;
        }

        public String getMiniphoto() {
            return miniphoto;
        }

        public String getTitle() {
            return title;
        }

        public String getDoctor_level() {
            return doctor_level;
        }

        public String getRotaDoctor() {
            return rotaDoctor;
        }
    }
}
