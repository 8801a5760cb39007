package com.dortano.Impl;

/**
 * 测量回调：测量结果、同步数据和仪器状态（1 待滴血，2 测试中，3 测试完成，4/5 关机反馈）
 */
public interface SC_CurrentDataCallBack<T> {
    void onReceiveSucess(T datas);

    void onReceiveSyncData(T datas);

    void onStatusChange(int status);
}
