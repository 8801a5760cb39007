/*
 * Talks to an HTTP service over POST with JSON bodies: it fetches an access token and session key
 * and stores them as a BaseInfo through SCDataBaseUtils, and it uploads blood-sugar records
 * encrypted with the session key. Every request carries the same three headers and a signature
 * made by ACSignerUtil.genSignature with Consts.SecretKey over a string combined from the
 * timestamp, a nonce and other fields also sent in the request. The upload path signs with and
 * encrypts under the values returned by SCDataBaseUtils.getTokenAndSession. Errors in the auth
 * callbacks are logged and reported through SN_MainMsg.sendMsg, while errors in the upload
 * callbacks are logged and clear SN_MainHandler.isUploadBusy.
 */
package com.dortano.Dao;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.services.SN_ReportProtoBufLib;
import com.dortano.utils.ACSignerUtil;
import com.dortano.utils.AesUtil;
import com.dortano.utils.LogUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateUtils {

	/**
	 * Answers the app's request numbered seq: if the stored token is still valid it replies at
	 * once, otherwise it fetches a new token and replies only after a "00" reply has been stored.
	 */
	public static void authHttpRequest(final int seq) {
		if (SCDataBaseUtils.isTokenValid()) {// 判断Token 是否过期
			SN_ReportProtoBufLib.AuthResponse(seq);
		} else {

			HttpUtils https = new HttpUtils();
			RequestParams params = new RequestParams();
			long timeStamp = System.currentTimeMillis();
			String nonce = ACSignerUtil.genNonce(timeStamp, 16);
			params.addHeader("Content-Type", "text/json");
			params.addHeader("X-Zc-Major-Domain", "dortano");
			params.addHeader("X-Zc-Access-Mode", "1");

			// The device address with colons removed, so "AA:BB:CC:DD:EE:FF" becomes
			// "AABBCCDDEEFF"; the same string feeds both the signed string and the deviceId field.
			String address = SN_Device.getDevice().getAddress()
					.replace(":", "");
			String signStr = ACSignerUtil
					.getCombineSortedString(timeStamp + "", nonce, address,
							"1", Consts.AccessKey,
							SN_MainHandler.IMEI);

			// 初始化消息体
			JSONObject json = new JSONObject();
			try {
				// 设置timeStamp
				json.put("timeStamp", timeStamp + "");
				// 设置randomNumber字段
				json.put("randomNumber", nonce);

				// 设置deviceId字段
				json.put("deviceId", address);
				// 设置deviceType字段
				json.put("deviceType", "1");

				// 设置accessKey
				json.put("accessKey", Consts.AccessKey);

				// 设置phoneId字段
				json.put("phoneId", SN_MainHandler.IMEI);
				// 生成签名signStr
				String signString = ACSignerUtil.genSignature(
						Consts.SecretKey, signStr);
				// 设置signature字段
				json.put("signature", signString);
				String jsonString = json.toString();
				StringEntity entity = new StringEntity(jsonString, "UTF-8");
				params.setBodyEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 发送post请求
			https.send(HttpRequest.HttpMethod.POST,
					System.getProperty("dortano.sdk", "http://sdk.example:5000") + "/SDK/v1/getSDKAuth", params, new RequestCallBack<String>() {
						@Override
						public void onSuccess(
								ResponseInfo<String> responseInfo) {
							// the response carries the token and session key, so it is not logged
							LogUtil.log("AuthenticateUtils",
									"responseInfo.result received");
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);

								String errCode = jsonObject
										.getString("statusCode");
								// Only status "00" stores the token and answers seq.
								if ("00".equals(errCode)) {

									BaseInfo baseInfo = new BaseInfo();
									baseInfo.setAccessToken(jsonObject
											.getString("accessToken"));
									// The expiry is parsed as a long and turned back into text, so
									// "0042" is stored as "42"; non-numeric text throws
									// NumberFormatException, which the catch below reports like
									// any other parse error.
									String expire = jsonObject
											.getString("accessTokenExpire");
									baseInfo.setAccessTokenExpire(String
											.valueOf(Long.valueOf(expire)));
									baseInfo.setSessionKey(jsonObject
											.getString("sessionKey"));
									baseInfo.setMacAddress(SN_Device.getDevice()
											.getAddress());
									// Records the BLE state at the time the reply arrives, not
									// when the request was sent.
									baseInfo.setBleDevice(SN_MainHandler
											.isBleState());
									// Saving comes before AuthResponse, so the app is answered
									// only after saveInfo2DB has returned.
									SCDataBaseUtils.saveInfo2DB(baseInfo);// 存入数据库

									SN_ReportProtoBufLib.AuthResponse(seq);// 告诉APP  已收到
								}

							} catch (Exception e) {
								// A missing key, a non-JSON reply or a bad expiry value lands here
								// and is reported with the same message codes as a transport
								// failure.
								LogUtil.log("AuthenticateUtils", "error" + e);
								SN_MainMsg.sendMsg(8205, 16);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							LogUtil.log("AuthenticateUtils", "error" + msg);
							SN_MainMsg.sendMsg(8205, 16);
						}
					});
		}

	}

	/**
	 * The same signed token request as authHttpRequest(int), but with no validity check and no
	 * reply to the app; a "00" reply only stores the new token and session key.
	 */
	public static void authHttpRequest() {
		HttpUtils https = new HttpUtils();

		RequestParams params = new RequestParams();

		// 生成header
		long timeStamp = System.currentTimeMillis();
		String nonce = ACSignerUtil.genNonce(timeStamp, 16);
		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode", "1");

		String address = SN_Device.getDevice().getAddress().replace(":", "");
		String signStr = ACSignerUtil.getCombineSortedString(timeStamp + "",
				nonce, address, "1", Consts.AccessKey,
				SN_MainHandler.IMEI);

		// 初始化消息体
		JSONObject json = new JSONObject();
		try {
			json.put("timeStamp", timeStamp + "");
			json.put("randomNumber", nonce);
			json.put("deviceId", address);
			json.put("deviceType", "1");
			json.put("accessKey", Consts.AccessKey);
			json.put("phoneId", SN_MainHandler.IMEI);
			String signString = ACSignerUtil.genSignature(Consts.SecretKey,
					signStr);

			json.put("signature", signString);
			String jsonString = json.toString();
			StringEntity entity = new StringEntity(jsonString, "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 发送post请求
		https.send(HttpRequest.HttpMethod.POST, System.getProperty("dortano.sdk", "http://sdk.example:5000") + "/SDK/v1/getSDKAuth", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// the response carries the token and session key, so it is not logged
						LogUtil.log("AuthenticateUtils", "responseInfo.result received");
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);
							String errCode = jsonObject.getString("statusCode");
							if ("00".equals(errCode)) {

								BaseInfo baseInfo = new BaseInfo();
								baseInfo.setAccessToken(jsonObject
										.getString("accessToken"));
								String expire = jsonObject
										.getString("accessTokenExpire");
								baseInfo.setAccessTokenExpire(String
										.valueOf(Long.valueOf(expire)));
								baseInfo.setSessionKey(jsonObject
										.getString("sessionKey"));
								baseInfo.setMacAddress(SN_Device.getDevice()
										.getAddress());
								baseInfo.setBleDevice(SN_MainHandler
										.isBleState());
								SCDataBaseUtils.saveInfo2DB(baseInfo);// 存入数据库
							}
						} catch (Exception e) {
							LogUtil.log("AuthenticateUtils", "error" + e);
							SN_MainMsg.sendMsg(8205, 16);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.log("AuthenticateUtils", "error" + msg);
						SN_MainMsg.sendMsg(8205, 16);
					}
				});
	}

	/**
	 * Uploads a batch of glucose records; getBodys needs the list to be non-empty and to hold only
	 * BloodSugarData or only SC_BloodSuger items.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <T> void uploadDatas(final ArrayList<T> datas) {
		HttpUtils https = new HttpUtils();

		RequestParams params = new RequestParams();

		// 生成header
		long timeStamp = System.currentTimeMillis();
		String nonce = ACSignerUtil.genNonce(timeStamp, 16);

		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", "dortano");
		params.addHeader("X-Zc-Access-Mode", "1");

		// 初始化消息体
		try {
			JSONObject json = new JSONObject();

			JSONObject head = new JSONObject();
			head.put("timeStamp", timeStamp + "");
			head.put("randomNumber", nonce);
			head.put("accessKey", Consts.AccessKey);
			head.put("phoneId", SN_MainHandler.IMEI);

			// Index 0 of getTokenAndSession is used as the access token here, and index 1 is used
			// in getBodys as the AES session key.
			String accessToken = SCDataBaseUtils.getTokenAndSession()[0];
			head.put("accessToken", accessToken);

			// Unlike the auth request, the upload signature covers the access token instead of the
			// device address and device type.
			String signStr = ACSignerUtil.getCombineSortedString(timeStamp
					+ "", nonce, accessToken, Consts.AccessKey,
					SN_MainHandler.IMEI);

			String signString = ACSignerUtil.genSignature(Consts.SecretKey,
					signStr);
			head.put("signature", signString);

			json.put("head", head);
			json.put("reservedCode", "00");

			// msgData is the AES-encrypted text from getBodys; when that is null, org.json's put
			// removes the key, so the body then has no msgData.
			json.put("msgData", getBodys(datas));

			String jsonString = json.toString();
			StringEntity entity = new StringEntity(jsonString, "UTF-8");
			params.setBodyEntity(entity);
		} catch (Exception e) {
			e.printStackTrace();
		}

		https.send(HttpRequest.HttpMethod.POST, System.getProperty("dortano.sdk", "http://sdk.example:5000") + "/SDK/v1/sendData", params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.log("AuthenticateUtils", "responseInfo.result:["
								+ responseInfo.result + "]");
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result);

							String errCode = jsonObject.getString("statusCode");
							if ("00".equals(errCode)) {
								// Only a "00" reply hands the same list to updateDatas; the catch
								// and onFailure paths instead clear SN_MainHandler.isUploadBusy.
								SCDataBaseUtils.updateDatas(datas);
							}
						} catch (Exception e) {
							LogUtil.log("AuthenticateUtils", "error" + e);
							SN_MainHandler.isUploadBusy = false;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.log("AuthenticateUtils", "error" + msg);
						SN_MainHandler.isUploadBusy = false;
					}
				});
	}

	/**
	 * Builds the upload payload as a count plus an array of per-reading objects, then AES-encrypts
	 * the JSON text with the session key; returns null if JSON building or encryption fails.
	 */
	private static <T> String getBodys(ArrayList<T> datas) {
		String encryptBodys = null;
		try {
			JSONObject jsonBodys = new JSONObject();
			// The count is sent as text, so three records give "3".
			jsonBodys.put("glucoseDataCount", datas.size() + "");
			JSONArray jsonDatas = new JSONArray();

			// The branch is chosen by the first element only: an empty list throws
			// IndexOutOfBoundsException here, which is not a JSONException and so escapes to the
			// catch in uploadDatas, and a later element of the other type throws
			// ClassCastException.
			if (datas.get(0) instanceof BloodSugarData) {
				for (int i = 0; i < datas.size(); i++) {
					JSONObject jsonBody = new JSONObject();
					BloodSugarData bloodSuger = (BloodSugarData) datas.get(i);

					// BloodSugarData records take the current SN_Device's address, while
					// SC_BloodSuger records carry their own MAC address.
					jsonBody.put("deviceId", SN_Device.getDevice().getAddress()
							.replace(":", ""));
					jsonBody.put("unit", "1");
					float f = bloodSuger.getBloodSugarValue();
					// The ".00" pattern gives exactly two decimals and no forced integer digit, so
					// 5.6 becomes "5.60" and 0.5 becomes ".50".
					DecimalFormat decimalFormat = new DecimalFormat(".00");
					jsonBody.put("result", decimalFormat.format(f));
					jsonBody.put("deviceType", "1");
					jsonBody.put("foodStatus", "1");
					// Creation time is sent in whole seconds; the long division drops the
					// milliseconds, so 12345 ms becomes "12".
					jsonBody.put("testTime", bloodSuger.getCreatTime().getTime()
							/ 1000 + "");
					jsonBody.put("isHistoricalData", bloodSuger.getIsHistory());

					jsonDatas.put(i, jsonBody);
				}
			} else {
				for (int i = 0; i < datas.size(); i++) {

					SC_BloodSuger bloodSuger = (SC_BloodSuger) datas.get(i);
					JSONObject jsonBody = new JSONObject();

					jsonBody.put("deviceId", bloodSuger.getMacAddress()
							.replace(":", ""));
					jsonBody.put("unit", "1");

					DecimalFormat decimalFormat = new DecimalFormat(".00");
					jsonBody.put("result",
							decimalFormat.format(Double
									.valueOf(bloodSuger.getBloodSuger())));
					jsonBody.put("deviceType", "1");
					jsonBody.put("foodStatus", "1");
					jsonBody.put("testTime", bloodSuger.getCreatTime().getTime()
							/ 1000 + "");
					jsonBody.put("isHistoricalData",
							bloodSuger.getIsHistory());
					jsonDatas.put(i, jsonBody);
				}
			}
			jsonBodys.put("glucoseDatas", jsonDatas);
			String jsonStr = jsonBodys.toString();
			String sessionKey = SCDataBaseUtils.getTokenAndSession()[1];
			try {
				// If encryption throws, encryptBodys stays null and that null is returned.
				encryptBodys = AesUtil.encrypt(jsonStr, sessionKey);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return encryptBodys;

	}

	@SuppressWarnings("unused")
	private static RequestParams getHeaders() {
		RequestParams params = new RequestParams();
		long mDeveloperId = 235;
		String mAccessKeyID = "YOUR_ACCESS_KEY";
		long timeStamp = System.currentTimeMillis();
		long validityTime = 5000l;
		String majorDomain = "dortano";
		String subDomain = "";
		String nonce = ACSignerUtil.genNonce(timeStamp, 16);
		ACSignerUtil.genSignString(mDeveloperId, majorDomain, subDomain,
				"getSDKAuth", timeStamp, validityTime, nonce);
		params.addHeader("Content-Type", "text/json");
		params.addHeader("X-Zc-Major-Domain", majorDomain);
		params.addHeader("X-Zc-Access-Mode", "1");

		String address = "000E0E037372";
		ACSignerUtil.getCombineSortedString(timeStamp + "", nonce, address,
				"1", mAccessKeyID, SN_MainHandler.IMEI);
		return params;
	}
}
