/*
 * Read-only holder for the four strings taken from a scanned doctor code: type, doctorId, deptid
 * and doctor_type.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 扫描医生二维码得到的数据
 */
public class QRdata {
    private String type;
    private String doctorId;
    private String deptid;
    private String doctor_type;

    public String getType() {
        return type;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getDeptid() {
        return deptid;
    }

    public String getDoctor_type() {
        return doctor_type;
    }
}
