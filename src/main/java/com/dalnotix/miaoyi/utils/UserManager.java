/*
 * Keeps one process-wide manager, created on the first getInstance call, that holds the current
 * UserData in memory alongside a UserDataUtil over the stored preferences. getUserId reads the
 * in-memory data when present and falls back to the stored id otherwise. A Callback can be
 * registered for login, registration, password-change and verification-code results.
 */
package com.dalnotix.miaoyi.utils;

import android.content.Context;

import com.dalnotix.miaoyi.ui.i.bean.UserData;

public class UserManager {
	@SuppressWarnings("unused")
	private static final String TAG = "UserManager";

	private static UserManager mUserManager;

	private Context mContext;

	private UserData mUserData;

	private UserDataUtil mDataUtil;

	private Callback mCallback;

	public interface Callback {

		void onLoginSuccess();

		void onRegisterSuccess();

		void onChangePWSuccess();

		void onGetVerifyCode(String phone, String code);

		void onFailed(String errorMessage);

	}

	private UserManager(Context mContext) {
		this.mContext = mContext;
		mDataUtil = new UserDataUtil(this.mContext);
	}

	/**
	 * Lazily creates an empty UserData so this never returns null; from then on getUserId reads
	 * from it instead of storage, even if its id was never set.
	 */
	public UserData getUserData() {
		if (mUserData == null) {
			mUserData = new UserData();
		}

		return mUserData;
	}

	// 获取UserId
	public String getUserId() {
		String userId;
		if (mUserData != null) {
			userId = mUserData.id;
		} else {
			UserDataUtil userDataUtil = new UserDataUtil(mContext);
			userId = userDataUtil.getUserId();
		}
		return userId;
	}

	public void setUserData(UserData mUserData) {
		this.mUserData = mUserData;
	}

	/**
	 * The first caller's context is kept, and contexts passed on later calls are ignored.
	 */
	public static UserManager getInstance(Context mContext) {
		if (mUserManager == null) {
			mUserManager = new UserManager(mContext);
		}
		return mUserManager;
	}

	public void setCallback(Callback cb) {
		this.mCallback = cb;
	}

	public void getVerifyCode(final String phone, final String type) {
		/**
		 * TODO: 发送验证码
		 */
	}

	public boolean login(final String userName, final String password) {
		/**
		 * TODO: 登录
		 */
		return true;
	}
}
