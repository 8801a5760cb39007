/*
 * Reads back a status code and a nested bindDoctorMessage object whose only field is an id.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 绑定医生的返回结果
 */
public class BindingDates {
    private String code;
    private BindDoctorMessageBean bindDoctorMessage;

    public String getCode() {
        return code;
    }

    public BindDoctorMessageBean getBindDoctorMessage() {
        // Null when the reply omits it.
        return bindDoctorMessage;
    }

    public static class BindDoctorMessageBean {
        private String id;

        public String getId() {
            return id;
        }
    }
}
