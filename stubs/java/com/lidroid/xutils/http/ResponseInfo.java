// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: the response body HttpUtils hands to onSuccess.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
