/*
 * Carries a doctor ID and a token as two String properties, both null until set.
 */
package com.dalnotix.miaoyi.bean;

public class BindingPost {
    private String doctorID;
    private String token;
    public String getDoctorID() {
        return doctorID;
    }

    public void setDoctorID(String doctorID) {
        this.doctorID = doctorID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
