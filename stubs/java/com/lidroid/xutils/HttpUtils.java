// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: sends a request with HttpURLConnection on a
// background thread and calls back on the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpUtils {
    private static final int TIME_OUT = 15 * 1000;

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIME_OUT);
                    conn.setReadTimeout(TIME_OUT);
                    conn.setRequestMethod(method.name());
                    for (Map.Entry<String, String> header : params.getHeaders().entrySet()) {
                        conn.setRequestProperty(header.getKey(), header.getValue());
                    }
                    if (params.getBodyEntity() != null) {
                        conn.setDoOutput(true);
                        OutputStream out = conn.getOutputStream();
                        params.getBodyEntity().writeTo(out);
                        out.close();
                    }
                    final int code = conn.getResponseCode();
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    final String result = body.toString("UTF-8");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code < 300) {
                                callBack.onSuccess(new ResponseInfo<String>(result));
                            } else {
                                callBack.onFailure(new HttpException("HTTP " + code), result);
                            }
                        }
                    });
                } catch (final Exception e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(new HttpException(e), e.getMessage());
                        }
                    });
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }
}
