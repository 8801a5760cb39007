/*
 * Case-upload request and reply. The caller sets upload time, type, userID, photo and miniphoto,
 * then reads only the status code.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 上传病例：提交参数与返回结果
 */
public class UploadCaseData {
    private String uploadTime;
    private String type;
    private String userID;
    /**
     * photo and miniphoto are independent strings, and nothing here requires both of them to be
     * set.
     */
    private String photo;
    private String miniphoto;
    private String code;

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setMiniphoto(String miniphoto) {
        this.miniphoto = miniphoto;
    }

    public String getCode() {
        return code;
    }
}
