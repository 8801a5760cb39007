/*
 * Request for applying for a case, holding userID and type as strings that are never read back
 * here.
 */
package com.dalnotix.miaoyi.ui.i.health;

/**
 * 申请个案的提交参数
 */
public class HealthGETdatas {
    private String userID;
    private String type;

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setType(String type) {
        this.type = type;
    }
}
