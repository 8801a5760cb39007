/*
 * Request for uploading one health reading. The id, type, userID and the reading itself are set as
 * strings before sending, and nothing reads them back here.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 上传健康数据的提交参数
 */
public class UploadHealthData {
    private String id;
    private String type;
    private String userID;
    private String healthdata;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setHealthdata(String healthdata) {
        this.healthdata = healthdata;
    }
}
