/*
 * Sends a token and an id, and reads back one user's health record. This holds the code and
 * messgae status fields plus height, weight, allergy, previous_history, sex, birth, xueya and
 * xuetang, all as strings.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 用户健康信息：提交参数与返回结果
 */
public class Healthinformation {
    private String token;
    private String id;
    private String code;
    private String messgae;
    /**
     * Held as text, so callers must parse height and weight before any arithmetic; null means the
     * reply omitted the value.
     */
    private String height;
    private String weight;
    private String allergy;
    private String previous_history;
    private String sex;
    private String birth;
    private String xueya;
    private String xuetang;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public String getMessgae() {
        return messgae;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getAllergy() {
        return allergy;
    }

    public String getPrevious_history() {
        return previous_history;
    }

    public String getSex() {
        return sex;
    }

    public String getBirth() {
        return birth;
    }

    public String getXueya() {
        return xueya;
    }

    public String getXuetang() {
        return xuetang;
    }
}
