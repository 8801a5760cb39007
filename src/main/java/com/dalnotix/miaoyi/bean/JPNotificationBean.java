/*
 * Read-only holder for three strings attached to a push notification: type, date_type and id.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 极光推送通知附带的数据
 */
public class JPNotificationBean {
    private String type;
    private String date_type;
    private String id;

    public String getType() {
        return type;
    }

    public String getDate_type() {
        return date_type;
    }

    public String getId() {
        return id;
    }
}
