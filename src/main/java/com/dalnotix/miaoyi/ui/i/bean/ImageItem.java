package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 相册图片项
 */
public class ImageItem {
}
