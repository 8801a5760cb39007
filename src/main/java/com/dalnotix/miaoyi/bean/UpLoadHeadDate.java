/*
 * Write-only request holder: setters fill the full photo address, the small photo address and the
 * token, and nothing here reads them back.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 上传头像地址的提交参数
 */
public class UpLoadHeadDate {
    private String photo;
    private String photomini;
    private String token;

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotomini(String photomini) {
        this.photomini = photomini;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
