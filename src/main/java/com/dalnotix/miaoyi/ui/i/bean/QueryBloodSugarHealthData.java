package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 查询血糖数据：提交参数与返回结果，与 QueryHealthData 相同
 */
public class QueryBloodSugarHealthData extends QueryHealthData {
}
