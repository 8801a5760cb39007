/*
 * Public-field user record; id, the portrait fields, idCard, token and loginTime start as empty
 * strings, while the other fields start null.
 */
package com.dalnotix.miaoyi.ui.i.bean;

public class UserData {
    public String id = "";
    public String name;
    public String portraitName = "";
    public String portraitAdd = "";
    public String idCard = "";
    public String grade;
    public String credit;
    public String token = "";
    /**
     * 电话号码。
     */
    public String phone;
    public String loginTime = "";

    /**
     * 运动
     */
    public String stepLikeCount;
}
