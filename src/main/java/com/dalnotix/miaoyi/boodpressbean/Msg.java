package com.dalnotix.miaoyi.boodpressbean;

/**
 * 血压计回传的消息（ICallback.onMessage 的参数类型）
 */
public class Msg {
}
