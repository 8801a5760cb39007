/*
 * Data holder for a verification-code exchange that keeps the code, phone, time, type and message
 * as Strings. Every field starts null.
 */
package com.dalnotix.miaoyi.ui.i.bean;

public class CodeData {

    private String code;
    /**
     * Public, so it can be written directly as well as through setTelePhone, and both paths change
     * the same field.
     */
    public String telePhone;
    private String datatime;
    //验证码类型："1" 注册，"0" 忘记密码
    private String type;

    /**
     * The getters and setters only store and return values. None of them reads type or checks any
     * field.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public String getDatatime() {
        return datatime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDatatime(String datatime) {
        this.datatime = datatime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTelePhone() {
        return telePhone;
    }

    public void setTelePhone(String telePhone) {
        this.telePhone = telePhone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
