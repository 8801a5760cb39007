/*
 * Reply to a file upload, holding a status code, a message and a minimage string, all read-only.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 文件上传的返回结果
 */
public class UploadData {
    private String code;
    private String message;
    private String minimage;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getMinimage() {
        return minimage;
    }
}
