package com.dalnotix.miaoyi.ui.i.bean;

/**
 * 上传头像的返回结果
 */
public class UpLoadHeadPictureBean {
}
