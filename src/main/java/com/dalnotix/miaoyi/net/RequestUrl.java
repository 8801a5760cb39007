/*
 * Holds server address constants, with the host taken from the miaoyi.server system property or a
 * default.
 */
package com.dalnotix.miaoyi.net;

/**
 * 请求地址url
 */
public class RequestUrl {

    /**
     * The property is read once at class initialisation, so setting it later does not change these
     * constants.
     */
    public static final String URL = System.getProperty("miaoyi.server", "http://api-host.example");

    /**
     * 上传文件地址
     */
    public static final String requestUrl =
            URL+"/web/interfaces/serchUserCase/uploadFile.action";

    /**
     * 图片服务器的地址
     */
    public static final String imgURL = "";

}
