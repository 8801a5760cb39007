/*
 * Serves both directions of one request: setters fill the four ids to send, and getters read the
 * code and message of the reply. The request fields have no getters and the reply fields have no
 * setters.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 绑定科室下的医生：提交参数与返回结果
 */
public class AddDoctorGroupBean {
    private String deptid;
    private String doctorid;
    private String patientid;
    private String doctor_type;
    private String code;
    private String message;

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public void setPatientid(String patientid) {
        this.patientid = patientid;
    }

    public void setDoctor_type(String doctor_type) {
        this.doctor_type = doctor_type;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
