/*
 * Builds Retrofit services against the interface base URL and runs RxJava observables so that
 * network work happens on the io scheduler and callbacks arrive on the Android main thread. A new
 * Retrofit and OkHttpClient with BASIC logging are created on every getService call. The overload
 * that takes a class checks the BaseData result flag, turns a failure into a subscriber error, and
 * converts the payload to that class before the data handler and the subscriber receive it.
 */
package com.dalnotix.miaoyi.net;

import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.dalnotix.miaoyi.ui.i.bean.BaseData;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 接口调用工具类
 */
public class NetServiceUtils<C> {
    /**
     * The host is read from the miaoyi.server system property with a default fallback; the
     * trailing slash lets Retrofit resolve relative endpoint paths.
     */
    public static final String CONNECTION_URI = System.getProperty("miaoyi.server", "http://api-host.example") + "/web/interfaces/";

    public static <T> T getService(@NonNull final Class<T> serviceCls) {
        return getRetrofit().create(serviceCls);
    }

    public void invoke(@NonNull Observable<C> observable, @NonNull Action1<C> dataHandlers,
                       @NonNull Subscriber<C> subscribe) {
        // The data handler sees each item on the main thread before the subscriber's onNext does.
        observable.subscribeOn(Schedulers.io())              // 在io线程执行耗时操作
                .observeOn(AndroidSchedulers.mainThread())  // 在UI回调
                .doOnNext(dataHandlers)
                .subscribe(subscribe);
    }

    public void invoke(@NonNull Observable<BaseData> observable, @NonNull Action1<C> dataHandlers,
                       @NonNull Subscriber<C> subscribe, @NonNull final Class<C> callCls) {
        observable.subscribeOn(Schedulers.io())              // 在io线程执行耗时操作
                .observeOn(AndroidSchedulers.mainThread())  // 在UI回调
                .filter(baseData -> {
                    // This runs on the main thread because it follows observeOn; the exception
                    // ends the stream and carries the server message into the subscriber's
                    // onError.
                    if (!baseData.isResult()) {
                        throw new RuntimeException(baseData.getMessage());
                    }
                    return true;
                })
                .map(baseData -> JSON.parseObject(JSON.toJSONString(baseData.getData()), callCls))
                .doOnNext(dataHandlers)
                .subscribe(subscribe);
    }

    public static Retrofit getRetrofit() {
        // http interceptor 日志记录
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(httpLoggingInterceptor)
                .build();
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(CONNECTION_URI)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Unlike the no-argument form, this adds no logging interceptor; Retrofit rejects a Url that
     * lacks a trailing slash with IllegalArgumentException.
     */
    public static Retrofit getRetrofit(@NonNull String Url) {
        return new Retrofit.Builder()
                .baseUrl(Url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
