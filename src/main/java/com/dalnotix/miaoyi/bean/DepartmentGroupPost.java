/*
 * Sends only the token and reads back a status code plus a list of doctors, each with id, name,
 * small photo and telephone.
 */
package com.dalnotix.miaoyi.bean;

import java.util.List;

/**
 * 查询所有科室医生：提交参数与返回结果
 */
public class DepartmentGroupPost {
    private String token;
    private String code;
    /**
     * Never initialised, so it stays null unless the reply sets it.
     */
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
     * Static, so entries can be created without an enclosing DepartmentGroupPost.
     */
    public static class ResultMapBean {
        private String doctorid;
        private String doctorname;
        private String miniphoto;
        private String telephone;

        public String getDoctorid() {
            return doctorid;
        }

        public String getDoctorname() {
            return doctorname;
        }

        public String getMiniphoto() {
            return miniphoto;
        }

        public String getTelephone() {
            return telephone;
        }
    }
}
