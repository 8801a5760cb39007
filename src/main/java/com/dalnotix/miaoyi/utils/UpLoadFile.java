/*
 * Posts one file as multipart form data to RequestUrl.requestUrl. UpLoadFile sends no token;
 * UpLoadHeadPicture adds a token part. Both go through the static upLoad, which builds the body on
 * its own thread and sends it with the one shared OkHttpClient.
 */
package com.dalnotix.miaoyi.utils;

import android.util.Log;

import com.dalnotix.miaoyi.net.RequestUrl;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 上传文件 (multipart: file, 可选 token)。每次上传在新线程里进行，服务器的返回交给 callBack
 * (在该后台线程上)；上传失败时 callBack 收到 null。
 */
public class UpLoadFile {
    /**
     * One client for every upload, so its connection pool and dispatcher are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private upFileCallback callback;

    public interface upFileCallback {
        void callBack(okhttp3.Response response);
    }

    public UpLoadFile(upFileCallback callback) {
        this.callback = callback;
    }

    public void upLoadFile(String path) {
        upLoad(path, null, callback);
    }

    /**
     * Package-private so UpLoadHeadPicture can call it. It returns at once; the result comes only
     * through the callback.
     */
    static void upLoad(final String path, final String token, final upFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("file", file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                if (token != null) {
                    body.addFormDataPart("token", token);
                }
                // The token part is added before build(), so it travels in the same request as the
                // file.
                Request request = new Request.Builder().url(RequestUrl.requestUrl).post(body.build()).build();
                try {
                    // execute() blocks this worker thread until the reply arrives. The callback
                    // receives the live Response and is the one to read and close its body.
                    callback.callBack(client.newCall(request).execute());
                } catch (IOException e) {
                    Log.e("UpLoadFile", "上传失败", e);
                    callback.callBack(null);
                }
            }
        }).start();
    }
}
