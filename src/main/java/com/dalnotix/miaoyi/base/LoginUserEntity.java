/*
 * Read-only holder for the login reply. It has only getters, so its fields stay at their defaults
 * unless filled reflectively, as a JSON parser does.
 */
package com.dalnotix.miaoyi.base;

import java.util.List;

/**
 * 登录返回的用户信息
 */
public class LoginUserEntity {
    /**
     * An int, unlike the String code fields of the other reply holders.
     */
    private int code;
    private String token;
    private String userId;
    private String name;
    private String photo;
    private String phone;
    private String integral;
    private String sex;
    /**
     * Null until set, so a reply without it gives callers null rather than an empty list.
     */
    private List<DoctorIdBean> doctorId;

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhone() {
        return phone;
    }

    public String getIntegral() {
        return integral;
    }

    public String getSex() {
        return sex;
    }

    public List<DoctorIdBean> getDoctorId() {
        return doctorId;
    }

    /**
     * Each entry holds two separate ids, doctorid and doctor_user_id.
     */
    public static class DoctorIdBean {
        private String doctorid;
        private String doctor_user_id;

        public String getDoctorid() {
            return doctorid;
        }

        public String getDoctor_user_id() {
            return doctor_user_id;
        }
    }
}
