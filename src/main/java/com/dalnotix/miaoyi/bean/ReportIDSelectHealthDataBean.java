/*
 * Sends a token and a report id, and reads back just the presentation string.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 健康数据详情（通过报告ID）：提交参数与返回结果
 */
public class ReportIDSelectHealthDataBean {
    private String token;
    private String id;
    /**
     * Null until the reply sets it.
     */
    private String presentation;

    public void setToken(String token) {
        this.token = token;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPresentation() {
        return presentation;
    }
}
