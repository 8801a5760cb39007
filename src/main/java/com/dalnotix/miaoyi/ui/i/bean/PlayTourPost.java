/*
 * Request for an activation (tip). The caller sets the doctor id, the integral amount and the
 * token, all as strings, and nothing here reads them back.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 激活（打赏）的提交参数
 */
public class PlayTourPost {
    private String doctorid;
    private String integral;
    private String token;

    public void setDoctorid(String doctorid) {
        this.doctorid = doctorid;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
