/*
 * Reply to unbinding a doctor, holding just the status code as a string.
 */
package com.dalnotix.miaoyi.ui.i.chat;

/**
 * 解除绑定医生的返回结果
 */
public class RemoveDates {
    private String code;

    public String getCode() {
        return code;
    }
}
