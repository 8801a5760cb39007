/*
 * A read-only code and message: there are no setters, and the getters return the fields unchanged.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

/**
 * 个人信息提交的返回结果
 */
public class UPDates {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
