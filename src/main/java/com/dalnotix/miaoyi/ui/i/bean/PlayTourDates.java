/*
 * Reply to an activation (tip) request, holding a status code and a message, both as read-only
 * strings.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 激活（打赏）的返回结果
 */
public class PlayTourDates {
    private String code;
    private String messgae;

    public String getCode() {
        return code;
    }

    public String getMessgae() {
        return messgae;
    }
}
