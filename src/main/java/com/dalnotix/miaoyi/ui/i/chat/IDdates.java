/*
 * Request for unbinding a doctor, carrying only the ID to unbind.
 */
package com.dalnotix.miaoyi.ui.i.chat;

/**
 * 解除绑定医生的提交参数
 */
public class IDdates {
    private String ID;

    public void setID(String ID) {
        this.ID = ID;
    }
}
