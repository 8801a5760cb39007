/*
 * Sends health-data requests to the server and logs each reply. Each public method takes a JSON
 * string and wraps it in an application/json request body. It then gets the matching Observable
 * from the RxApi service that NetServiceUtils.getService returns. It passes that Observable to a
 * new NetServiceUtils invoke call, together with a private Action1 that logs the reply as JSON and
 * the caller's Subscriber. Callers reach the methods through the shared instance from getInstance,
 * and no method keeps state between calls.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dalnotix.miaoyi.bean.ReportIDSelectHealthDataBean;
import com.dalnotix.miaoyi.bean.WeekMonthDataBean;
import com.dalnotix.miaoyi.net.NetServiceUtils;
import com.dalnotix.miaoyi.service.RxApi;
import com.dalnotix.miaoyi.ui.i.bean.QueryBloodSugarHealthData;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthData;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthHistoryData;
import com.dalnotix.miaoyi.ui.i.bean.QueryPressureHistoryHealthData;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.bean.WeekMonthJiaShuJuBean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class BloodPressureSugarManager {
    private static BloodPressureSugarManager instance;

    /**
     * Creates the single instance on the first call and hands back that same object on every later
     * call.
     */
    public static BloodPressureSugarManager getInstance() {
        if (instance == null) {
            instance = new BloodPressureSugarManager();
        }
        return instance;
    }


    //上传数据
    private Action1<UploadHealthData> UploadhealthData = new Action1<UploadHealthData>() {
        // Serializes the upload reply with fastjson and writes it to the error log under a fixed
        // tag, so the raw server reply can be inspected alongside the caller's own handling.
        @Override
        public void call(UploadHealthData uploadHealthData) {
            Log.e("========== ", "" + JSON.toJSONString(uploadHealthData));
        }
    };

    /**
     * The text must already be the full JSON payload, because it is sent unchanged to the
     * blood_sugar_data endpoint. The method returns the subscriber it was given rather than a new
     * one.
     */
    public Subscriber<UploadHealthData> uplodHealthData(@NonNull String text, @NonNull Subscriber<UploadHealthData> subscriber) {
        // The utf-8 charset in the media type makes OkHttp encode the string as UTF-8 bytes, so
        // Chinese text in the payload keeps its characters.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<UploadHealthData> healthObservable = NetServiceUtils.getService(RxApi.class).blood_sugar_data(body);
        NetServiceUtils<UploadHealthData> healthDataNetServiceUtils = new NetServiceUtils<>();
        // Both the logging action and the caller's subscriber go to invoke. A new NetServiceUtils
        // is built per call, so separate requests share no helper object.
        healthDataNetServiceUtils.invoke(healthObservable, UploadhealthData, subscriber);
        // Returning the same subscriber lets the caller keep a handle to unsubscribe once the
        // screen no longer needs the reply.
        return subscriber;
    }


    //下载数据
    private Action1<QueryHealthData> DooadhealthData = new Action1<QueryHealthData>() {
        @Override
        public void call(QueryHealthData uploadHealthData) {
            Log.e("========== ", "" + JSON.toJSONString(uploadHealthData));
        }
    };

    /**
     * Takes a raw Subscriber, unlike the upload method. Any subscriber is accepted here, and its
     * type is not checked against QueryHealthData at compile time.
     */
    public Subscriber<QueryHealthData> downloadHealthData(@NonNull String text, @NonNull Subscriber subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        // This is the blood_sugar_down_data endpoint. The blood sugar query below uses
        // blood_sugar_dow_data, a different RxApi method, so the two must not be swapped.
        Observable<QueryHealthData> healthObservable = NetServiceUtils.getService(RxApi.class).blood_sugar_down_data(body);
        NetServiceUtils<QueryHealthData> healthDataNetServiceUtils = new NetServiceUtils<>();
        healthDataNetServiceUtils.invoke(healthObservable, DooadhealthData, subscriber);
        return subscriber;
    }

    //下载血糖数据
    private Action1<QueryBloodSugarHealthData> blooadhealthData = new Action1<QueryBloodSugarHealthData>() {
        @Override
        public void call(QueryBloodSugarHealthData uploadHealthData) {
            Log.e("========== ", "" + JSON.toJSONString(uploadHealthData));
        }
    };

    /**
     * Sends the JSON text for a blood sugar query and gets back a QueryBloodSugarHealthData reply.
     * Like downloadHealthData, it takes a raw Subscriber.
     */
    public Subscriber<QueryBloodSugarHealthData> downloadBloodHealthData(@NonNull String text, @NonNull Subscriber subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<QueryBloodSugarHealthData> healthObservable = NetServiceUtils.getService(RxApi.class).blood_sugar_dow_data(body);
        NetServiceUtils<QueryBloodSugarHealthData> healthDataNetServiceUtils = new NetServiceUtils<>();
        healthDataNetServiceUtils.invoke(healthObservable, blooadhealthData, subscriber);
        return subscriber;
    }

    //查询血液波动史
    private Action1<QueryHealthHistoryData> healthHistoryData = new Action1<QueryHealthHistoryData>() {
        @Override
        public void call(QueryHealthHistoryData queryHealthHistoryData) {
            Log.e("========== ", "" + JSON.toJSONString(queryHealthHistoryData));
        }
    };

    /**
     * Sends the JSON text to query_health_history_data and gives the caller's subscriber the
     * history reply.
     */
    public Subscriber<QueryHealthHistoryData> downloadBloodHealthHistoryData(@NonNull String text, @NonNull Subscriber<QueryHealthHistoryData> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<QueryHealthHistoryData> healthObservable = NetServiceUtils.getService(RxApi.class).query_health_history_data(body);
        NetServiceUtils<QueryHealthHistoryData> healthDataNetServiceUtils = new NetServiceUtils<>();
        healthDataNetServiceUtils.invoke(healthObservable, healthHistoryData, subscriber);
        return subscriber;
    }

    //查询血压波动史
    private Action1<QueryPressureHistoryHealthData> queryHealthHistoryPressureData = new Action1<QueryPressureHistoryHealthData>() {
        @Override
        public void call(QueryPressureHistoryHealthData provinceListData) {
            Log.e("========== ", "" + JSON.toJSONString(provinceListData));
        }
    };

    /**
     * Sends the JSON text to query_health_history_pressure_data for the blood pressure history.
     */
    public Subscriber<QueryPressureHistoryHealthData> downloadBloodPressureHealthHistoryData(@NonNull String text, @NonNull Subscriber<QueryPressureHistoryHealthData> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<QueryPressureHistoryHealthData> healthObservable = NetServiceUtils.getService(RxApi.class).query_health_history_pressure_data(body);
        NetServiceUtils<QueryPressureHistoryHealthData> healthDataNetServiceUtils = new NetServiceUtils<>();
        healthDataNetServiceUtils.invoke(healthObservable, queryHealthHistoryPressureData, subscriber);
        return subscriber;
    }
    //周期影响血压血糖图形
    private Action1<WeekMonthDataBean> WeekMonthDataBean = new Action1<WeekMonthDataBean>() {
        @Override
        public void call(WeekMonthDataBean provinceListData) {
            Log.e("========== ", "" + JSON.toJSONString(provinceListData));
        }
    };

    /**
     * Sends the JSON text to the weekMonthData endpoint, whose week and month reply feeds the
     * blood pressure and sugar charts.
     */
    public Subscriber<WeekMonthDataBean> weekMonthData(@NonNull String text, @NonNull Subscriber<WeekMonthDataBean> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<WeekMonthDataBean> healthObservable = NetServiceUtils.getService(RxApi.class).weekMonthData(body);
        NetServiceUtils<WeekMonthDataBean> healthDataNetServiceUtils = new NetServiceUtils<>();
        // The WeekMonthDataBean here is the logging field, not the type of the same name. Java
        // reads a name used as a value as the variable.
        healthDataNetServiceUtils.invoke(healthObservable, WeekMonthDataBean, subscriber);
        return subscriber;
    }

    //查询健数图形展示
    private Action1<WeekMonthJiaShuJuBean> WeekMonthJiaShuJuBean = new Action1<WeekMonthJiaShuJuBean>() {
        @Override
        public void call(WeekMonthJiaShuJuBean provinceListData) {
            Log.e("========== ", "" + JSON.toJSONString(provinceListData));
        }
    };

    /**
     * The method, the logging field and the reply type all share one name. Java keeps methods,
     * fields and types in separate namespaces, so the call in this body still picks the RxApi
     * method and the field.
     */
    public Subscriber<WeekMonthJiaShuJuBean> WeekMonthJiaShuJuBean(@NonNull String text, @NonNull Subscriber<WeekMonthJiaShuJuBean> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<WeekMonthJiaShuJuBean> healthObservable = NetServiceUtils.getService(RxApi.class).WeekMonthJiaShuJuBean(body);
        NetServiceUtils<WeekMonthJiaShuJuBean> healthDataNetServiceUtils = new NetServiceUtils<>();
        healthDataNetServiceUtils.invoke(healthObservable, WeekMonthJiaShuJuBean, subscriber);
        return subscriber;
    }

    //健康数据详情（通过报告ID）
    private Action1<ReportIDSelectHealthDataBean> reportIDSelectHealthDataBean = new Action1<ReportIDSelectHealthDataBean>() {
        @Override
        public void call(ReportIDSelectHealthDataBean provinceListData) {
            Log.e("========== ", "" + JSON.toJSONString(provinceListData));
        }
    };

    /**
     * Sends the JSON text, which carries the report ID, to reportIDSelectHealthDataBean. As with
     * the method above, the method and its logging field share a name.
     */
    public Subscriber<ReportIDSelectHealthDataBean> reportIDSelectHealthDataBean(@NonNull String text, @NonNull Subscriber<ReportIDSelectHealthDataBean> subscriber) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
        Observable<ReportIDSelectHealthDataBean> healthObservable = NetServiceUtils.getService(RxApi.class).reportIDSelectHealthDataBean(body);
        NetServiceUtils<ReportIDSelectHealthDataBean> healthDataNetServiceUtils = new NetServiceUtils<>();
        healthDataNetServiceUtils.invoke(healthObservable, reportIDSelectHealthDataBean, subscriber);
        return subscriber;
    }
}
