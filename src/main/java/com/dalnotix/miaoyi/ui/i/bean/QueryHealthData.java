/*
 * Request and reply for querying health data. The caller sets userID and type, then reads the
 * reply's code and a list of DoctorListBean records, each holding a reading, its creation date and
 * its record id.
 */
package com.dalnotix.miaoyi.ui.i.bean;

import java.util.List;

/**
 * 查询健康数据（血压 type "1"、血糖 type "2"）：提交参数与返回结果
 */
public class QueryHealthData {
    private String userID;
    private String type;
    private String code;
    /**
     * Stays null unless the reply filled it, and getDoctorList returns this same reference.
     */
    private List<DoctorListBean> doctorList;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public List<DoctorListBean> getDoctorList() {
        return doctorList;
    }

    public static class DoctorListBean {
        /**
         * The reading is kept as a string; any parsing into numbers is left to the caller.
         */
        private String healthdata;
        private String createdate;
        private String sdl_id;

        public String getHealthdata() {
            return healthdata;
        }

        public String getCreatedate() {
            return createdate;
        }

        public String getSdl_id() {
            return sdl_id;
        }
    }
}
