/*
 * Shared keys and codes held as implicit public static final fields of an interface. Each String
 * constant's value equals its own name. The int constants are plain numbers that label request
 * kinds, with notes on the first group.
 */
package com.dalnotix.miaoyi.constants;

public interface Constants {

    String BUNDLE_DATA = "BUNDLE_DATA";

    String HISTORY_ENTRUST = "HISTORY_ENTRUST";
    String HISTORY_DEAL = "HISTORY_DEAL";

    String TODAY_ENTRUST = "TODAY_ENTRUST";
    String TODAY_DEAL = "TODAY_DEAL";

    /**
     * Codes 1 to 7 run consecutively through the login and account steps noted beside them.
     */
    int USERLOGIN_REQUEST = 1;//登录
    int GET_CODE = 2;//获取验证码
    int VERIFICATION = 3;//提交验证码
    int REGISTER_USER = 4;//注册提交新用户信息
    int FORGET_PASSWORD_VERIFICATION = 5;//忘记密码提交验证码
    int RESET_PASSWORD = 6;//重置密码
    int UPLOAD_PICTURE = 7;//上传图片


    int Integral_JSON = 13;
    int DOCTOR_JSON = 14;

    int BINDING_POST = 15;
    int FRIENDS_POST = 19;
    int PLAYTOUR_POST = 18;
    int APPLYFOR_CASE = 10;
    int PERSON_MESSAGE = 11;
    int MESSAGE_UP = 12;
    int UPLOAD_CASE = 14;

    /**
     * The values 114 to 116 are used by no other constant in this interface.
     */
    int DOCTORGROUP_JSON = 114;
    int DOCTLISTJSON = 115;
    int OTHERDOCTLISTJSON = 116;

    int SEEK_POST = 20;
    int TianJia_POST = 21;
    int INFROM_POST = 22;

    int AGREEORFAIL = 23;
    int UPLOADHEADPICTURE = 24;
    int UPDATEVERSION = 25;
    int POSTDOCID = 26;

    int PERSONALBASIC = 27;
    int PERSONALIMFO = 28;

    int REPORTIDSELECTHEALTH = 40;
    int SELECTAllBEAN = 41;
    int ADDDOCTORGROUP = 42;
    int DETAILINFORMATION = 43;
    int WEEKMONTH = 38;

    /**
     * 401 also sits apart from every other code defined here.
     */
    int LOADBANNER = 401;


    int uploadHealthDataBloodSugar = 16;


    int downloadHealthDataBloodPressure = 17;
    int downloadHealthDataBloodSugar = 18;
    int downloadHealthHistoryData = 19;



}
