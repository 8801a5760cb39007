// Stands in for xUtils 2 (com.lidroid.xutils), which is not served: the request methods HttpUtils.send takes.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
