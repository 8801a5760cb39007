/*
 * Sends a token and reads back code, message and three image strings: base_image, js_image1 and
 * js_image2.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 首页轮播图片：提交参数与返回结果
 */
public class UPLoadPiactureBean {
    private String token;
    private String code;
    /**
     * Each of the three image strings is null when the reply omits it.
     */
    private String base_image;
    private String js_image1;
    private String js_image2;
    private String message;

    public void setToken(String token) {
        this.token = token;
    }

    public String getCode() {
        return code;
    }

    public String getBase_image() {
        return base_image;
    }

    public String getJs_image1() {
        return js_image1;
    }

    public String getJs_image2() {
        return js_image2;
    }

    public String getMessage() {
        return message;
    }
}
