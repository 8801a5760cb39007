package com.dalnotix.miaoyi.bean;

/**
 * 更新版本实体
 */

public class UpdateBean {
}
