/*
 * Same upload as UpLoadFile with a token part added. Its callback type extends
 * UpLoadFile.upFileCallback, so upLoad accepts it unchanged.
 */
package com.dalnotix.miaoyi.utils;

/**
 * 上传头像 (multipart: file + token)，与 UpLoadFile 同一上传地址。
 */
public class UpLoadHeadPicture {
    private upFileCallback callback;

    public interface upFileCallback extends UpLoadFile.upFileCallback {
    }

    public UpLoadHeadPicture(upFileCallback callback) {
        this.callback = callback;
    }

    public void upLoadFile(String path, String token) {
        UpLoadFile.upLoad(path, token, callback);
    }
}
