/*
 * Generic reply with a boolean result, a message and untyped data that callers must cast or
 * convert.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 通用返回结果
 */
public class BaseData {
    private boolean result;
    private String message;
    private Object data;

    public boolean isResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
