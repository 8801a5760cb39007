/*
 * Persists the user's account fields, app flags and daily step data in one private
 * SharedPreferences file. Each setter opens an editor, puts its values and calls commit, which
 * writes before returning, so a getter called right after sees the new value. Getters return a
 * default when a key was never written: an empty string for text, false for flags and 0 for the
 * step count. The boolean flags are only ever set to true, and no method here clears them.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UserDataUtil {
	/**
	 * Every instance uses this file name, so separate instances built from the same application
	 * read and write the same stored values.
	 */
	private static final String USER_PERFENCE_NAME = "user_peference";

	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_LOGIN_TIME = "time";

	private static final String KEY_LAST_ASYNC_TIME = "last_asycn_time";

	private static final String KEY_PHONE = "phone";
	private static final String KEY_KEY = "key";

	private static final String KEY_ID = "id";

	private static final String LAST_NOTIFY_NAME = "last_notify_name_key";

	private static final String KEY_IS_MATCH_CONTACT = "is_match_contact";

	private static final String KEY_HOME_GUIDE = "home_guide";

	private static final String KEY_IS_NAVIGATED = "is_navigated";

	private static final String KEY_STEP_COUNT_NUM = "step_count_num";
	private static final String KEY_STEP_COUNT_TIME = "step_count_time";

	private static final String KEY_STEP_END_TIME = "step_end_time";

	private SharedPreferences mSharedPreferences;

	private Context mContext;

	public UserDataUtil(Context context) {
		mContext = context;
		mSharedPreferences = mContext.getSharedPreferences(USER_PERFENCE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Name, password and a login time from Utils.getDate go into one editor, so the single commit
	 * stores all three together; a later call overwrites each of them.
	 */
	public void saveUser(final String userName, final String psw) {

		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();

		mEditor.putString(KEY_USER_NAME, userName);
		mEditor.putString(KEY_PASSWORD, psw);
		mEditor.putString(KEY_LOGIN_TIME, Utils.getDate());

		mEditor.commit();
	}

	/**
	 * Phone and key are written together in one commit; getPhone and getKey read them back.
	 */
	public void savePhoneAndKey(final String phone, final String key) {

		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();

		mEditor.putString(KEY_KEY, key);
		mEditor.putString(KEY_PHONE, phone);

		mEditor.commit();
	}

	public void matchContact() {
		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();
		mEditor.putBoolean(KEY_IS_MATCH_CONTACT, true);
		mEditor.commit();
	}

	public void saveAsyncTime(final String time) {

		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();

		mEditor.putString(KEY_LAST_ASYNC_TIME, time);

		mEditor.commit();
	}

	public String getLastAsyncTime() {

		return this.mSharedPreferences.getString(KEY_LAST_ASYNC_TIME, "");
	}

	/**
	 * Stores today's date in the device's default time zone as a four-digit year, month and day
	 * joined by hyphens.
	 */
	public void setStepEndTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String stepTime = sdf.format(new Date());

		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();

		mEditor.putString(KEY_STEP_END_TIME, stepTime);

		mEditor.commit();
	}

	public String getStepEndTime() {
		return this.mSharedPreferences.getString(KEY_STEP_END_TIME, "");
	}

	/**
	 * Pairs the count with the date it was saved, so a caller can spot a count from an earlier day
	 * by comparing getStepStatistics with today's date in the same format.
	 */
	public void saveStepCount(int num) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String stepTime = sdf.format(new Date());

		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();

		mEditor.putInt(KEY_STEP_COUNT_NUM, num);
		mEditor.putString(KEY_STEP_COUNT_TIME, stepTime);

		mEditor.commit();
	}

	/**
	 * Returns 0 when no count was saved, which looks the same as a saved count of zero.
	 */
	public int getStepCount() {
		return this.mSharedPreferences.getInt(KEY_STEP_COUNT_NUM, 0);
	}

	/**
	 * Returns the date string written by saveStepCount, not a computed statistic, or an empty
	 * string if no count was ever saved.
	 */
	public String getStepStatistics() {
		return this.mSharedPreferences.getString(KEY_STEP_COUNT_TIME, "");
	}

	public void saveUserId(final String id) {
		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();

		mEditor.putString(KEY_ID, id);

		mEditor.commit();
	}

	public String getUserId() {
		return this.mSharedPreferences.getString(KEY_ID, "");
	}

	public void saveLastNotifyName(final String notifyName) {

		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();
		mEditor.putString(LAST_NOTIFY_NAME, notifyName);
		mEditor.commit();
	}

	public String getLastNotifyName() {
		return this.mSharedPreferences.getString(LAST_NOTIFY_NAME, "");

	}

	public boolean isContactMatched() {
		return this.mSharedPreferences
				.getBoolean(KEY_IS_MATCH_CONTACT, false);
	}

	public void setNavigated() {
		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();
		mEditor.putBoolean(KEY_IS_NAVIGATED, true);
		mEditor.commit();
	}

	public boolean isNavigated() {
		return this.mSharedPreferences.getBoolean(KEY_IS_NAVIGATED, false);
	}

	public String getPhone() {
		return this.mSharedPreferences.getString(KEY_PHONE, "");
	}

	public String getKey() {
		return this.mSharedPreferences.getString(KEY_KEY, "");
	}

	public String getPassword() {
		return this.mSharedPreferences.getString(KEY_PASSWORD, "");
	}

	/**
	 * Returns the time string written by saveUser, or an empty string before the first saveUser
	 * call.
	 */
	public String getLastTime() {
		return this.mSharedPreferences.getString(KEY_LOGIN_TIME, "");
	}

	public String getUserName() {
		return this.mSharedPreferences.getString(KEY_USER_NAME, "");
	}

	public void saveHomeGuide() {
		SharedPreferences.Editor mEditor = this.mSharedPreferences.edit();
		mEditor.putBoolean(KEY_HOME_GUIDE, true);
		mEditor.commit();
	}

	public boolean isHomeGuided() {
		return this.mSharedPreferences.getBoolean(KEY_HOME_GUIDE, false);
	}

}
