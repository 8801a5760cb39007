/*
 * Helpers for device readings: widen a byte to its unsigned value, test whether an int is one of
 * eight measurement error codes, and map such a code to a user-facing message.
 */
package com.huawei.healthplatform.kangkang;

public class Utils {

	public static int bytesToInt(byte src) {
		int value;
		// Masking with 0xff undoes sign extension, so byte -1 gives 255 rather than -1.
		value = src&0xff;   
		return value;  
	}
	//判断是否是测量错误
	public static boolean isCheckError(int error) {
		if(error == 0xe1 || error == 0xe2 || error == 0xe3 || error == 0xe4 
				|| error == 1 || error == 2 || error == 3 || error == 5) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * Any code not matched, such as 0 or 4, falls through to the generic connection-error message.
	 */
	public static String getCheckErrorMSG(int error) {
		if(error == 0xe1) {
			return "袖带缠绕不正确，请将袖带绑紧";
		}
		else if(error == 0xe2) {
			return "袖套缠绕太松；请将袖带绑紧";
		}
		else if(error == 0xe3) {
			return "请不要晃动手臂，请将袖带绑紧";
		}
		else if(error == 1) {
			return "信号太弱";
		}
		else if(error == 2) {
			return "错误信号";
		}
		else if(error == 3) {
			return "臂带中无压力";
		}
		else if(error == 5) {
			return "异常结果";
		}
		else if(error == 0xe4) {
			return "电池电压过低，请更换电池";
		}
		else {
			return "设备连接错误";
		}
	}
}
