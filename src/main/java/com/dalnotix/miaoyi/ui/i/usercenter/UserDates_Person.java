/*
 * Read-only profile data: a code, a message and six profile strings, each returned unchanged by
 * its getter. The message getter is getMessgae, named after its field.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

/**
 * 个人信息的返回结果
 */
public class UserDates_Person {
    private String code;
    private String messgae;
    private String mobilephone;
    private String sex;
    private String username;
    private String birth;
    private String address;
    private String idcard;

    public String getCode() {
        return code;
    }

    public String getMessgae() {
        return messgae;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public String getSex() {
        return sex;
    }

    public String getUsername() {
        return username;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getIdcard() {
        return idcard;
    }
}
