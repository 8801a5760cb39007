/*
 * Health-info request and reply. The caller sets date_type, token, type and id, and reads a single
 * presentation string back.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 健康资讯：提交参数与返回结果
 */
public class WeekMonthJiaShuJuBean {
    private String date_type;
    private String token;
    private String type;
    private String id;
    /**
     * The whole reply content arrives as one string, and this class neither splits nor parses it.
     */
    private String presentation;

    public void setDate_type(String date_type) {
        this.date_type = date_type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPresentation() {
        return presentation;
    }
}
