package com.dalnotix.miaoyi.boodpressbean;

/**
 * 血压计回传的数据（ICallback.onReceive 的参数类型）
 */
public interface IBean {
}
