/*
 * Version-update request and reply. The caller sets version_code and type, then reads back the
 * status code, version name, download path and upload time.
 */
package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 版本更新：提交参数与返回结果
 */
public class UpdateVersion {
    /**
     * This is the only field with both a setter and a getter, so a caller can read back either the
     * value it set or the one in the reply.
     */
    private String version_code;
    private String type;
    private String code;
    private String version_name;
    private String download_path;
    private String upload_time;

    public String getVersion_code() {
        return version_code;
    }

    public void setVersion_code(String version_code) {
        this.version_code = version_code;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getDownload_path() {
        return download_path;
    }

    public String getUpload_time() {
        return upload_time;
    }
}
