package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 血压历史数据：提交参数与返回结果，与 QueryHealthHistoryData 相同
 */
public class QueryPressureHistoryHealthData extends QueryHealthHistoryData {
}
