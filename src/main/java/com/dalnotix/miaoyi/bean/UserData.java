/*
 * Login record exposed as public fields with no accessors. id, portraitName, portraitAdd, idCard,
 * token and loginTime default to empty strings, name, phone, grade and credit start null, and
 * stepLikeCount starts at 0.
 */
package com.dalnotix.miaoyi.bean;

/**
 * 用户登录信息
 */

public class UserData {
    public String id = "";
    public String portraitName = "";
    public String portraitAdd = "";
    public String idCard = "";
    public String name;
    public String phone;
    public String token = "";
    public String grade;//用户等级
    public int    stepLikeCount = 0;
    public String credit;
    public String loginTime = "";
}
