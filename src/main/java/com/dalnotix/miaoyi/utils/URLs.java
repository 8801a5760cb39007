/*
 * Holds a single server endpoint address as a shared string constant.
 */
package com.dalnotix.miaoyi.utils;

public class URLs {

	public final static String URL="http://203.0.113.10:8080/web/interfaces/userinfo/sendCode.action ";
}
