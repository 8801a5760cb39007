/*
 * Shared constants: a message key, five TANT_TYPE values from 0 to 4, a broadcast action string
 * and two key names.
 */
package com.dalnotix.miaoyi.utils;

public class HealthConstant {

	public static final String KEY_MESSAGE = "message";

	public static final int TANT_TYPE_NONE = 0;
	public static final int TANT_TYPE_EMPTY = 1;
	public static final int TANT_TYPE_BEFORE_MEAL = 2;
	public static final int TANT_TYPE_AFTER_MEAL = 3;
	public static final int TANT_TYPE_OTHER = 4;

	public static final String ACTION_BLUE_TOOTH_STATE = "com.xiaojianya.blue_tooth_state";
	public static final String KEY_STATE_TYPE = "state_type";
	public static final String KEY_TANT_TYPE = "tant_type";
}
