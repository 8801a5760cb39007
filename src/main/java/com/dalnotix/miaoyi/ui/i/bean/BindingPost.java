/*
 * Request body for a bind call; DoctorsActivity fills it and Gson writes the two fields as JSON
 * under their own names.
 */
package com.dalnotix.miaoyi.ui.i.bean;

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
