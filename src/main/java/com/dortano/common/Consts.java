/*
 * Holds process-wide settings as static fields: fixed debug flags, server endpoints, and mutable
 * values (credentials, location, mode and the active protocol) that any class can read or
 * overwrite at run time.
 */
package com.dortano.common;

import com.dortano.protocols.ProtocolVersion;

public class Consts {
	public static final boolean isDebugMode=false;
	public static final int DEBUGMODE_WB = 0x01;// 微博测试模式
	public static final int DEBUGMODE_TD = 0x02;// 糖档案测试模式
	public static final int DEBUGMODE = 0x03;// 微博测试模式+糖档案测试模式
	public static final String DBG_INFO = "dbgInfo";

	public final static String SERVER_URL_GLOBAL = "http://www.global.example:8765";
	public static int TIME_OUT = 20 * 1000;
	
	/**
	 * The host comes from the dortano.sdk system property when it is set, otherwise from the
	 * built-in default, and is read once at class load.
	 */
	public static final String SERVER_URL_BASE = System.getProperty("dortano.sdk", "http://sdk.vendor.example:5000") + "/SDK/v1/getSDKAuth";
	public static String SERVER_URL = SERVER_URL_BASE;
	/**
	 * Built from SERVER_URL during class initialisation, so assigning SERVER_URL later does not
	 * change this value.
	 */
	public static final String SERVER_URL_CHECK_VERSION = SERVER_URL+"/sys/getAppVersion.json";
	public final static String SERVER_URL_SENDDATA = System.getProperty("dortano.sdk", "http://sdk.vendor.example:5000") + "/SDK/v1/sendData";

	public static String AccessKey="";
	public static String SecretKey="";
	public static String Longitude="";
	public static String Latitude = "";
	public static int mode = 0;
	
	public static ProtocolVersion protocolVersion = ProtocolVersion.WL_WEIXIN;

	
}
