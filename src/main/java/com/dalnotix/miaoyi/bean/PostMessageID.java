package com.dalnotix.miaoyi.bean;

/**
 * 查询医生详情的返回结果
 */
public class PostMessageID {
}
