package com.dalnotix.miaoyi.service;

/**
 * 接口路径
 */
public class Service {

    //忘记密码获取验证码
    public static final String FORGET_PASSWORD_VERIFICATION = "userinfo/forgetPassword.action";
    //重置密码
    public static final String RESET_PASSWORD = "userinfo/resetPassword.action";


    //查询科室列表
    public final static String DEPATTMENTGROUP = "doctor/getDepartment.action";
    //根据科室ID查询医生
    public final static String DEPATTMENTDOCTORLIST = "doctor/getDoctorByDepartment.action";
    //根据用户所在的医院ID查询医生信息
    public final static String OTHERDOCTORLIST = "doctor/getDoctorByHospital.action";
    // 获取所有科室信息
    public final static String ALLDOCTORLIST = "doctor/doctorDepartment.action";

    //查看医生详情
    public final static String POSTIDMESSAGE = "doctor/doctorParticulars.action";

    //绑定科室下的医生
    public final static String ADDDocotorgroups = "doctor/bindDeptDoctor.action";

    //查询头像
    public final static String upLoadPiactureBean = "userinfo/getDeptImage.action";

    //登录接口
    public final static String LoginURL = "userinfo/login.action";


    //注册接口
    public final static String REGISTER = "userinfo/register.action";

    //获取验证码
    public final static String GET_CODE = "userinfo/sendCode.action";

    //验证验证码
    public final static String VERIFICATION = "userinfo/checkCode.action";

    //个人信息的提交
    public final static String PERSONDATEUP = "userinfo/updateUserInfo.action";

    //个人信息的显示
    public final static String PERSONDATE = "userinfo/getUserInfo.action";

    //上传头像
    public final static String LOAD_HEAD = "userinfo/addPhoto.action";

    //显示积分记录
    public static final String INTEGRALLIST = "integraluser/searchUserIntegral.action";

    //激活／游览
    public static final String PLAYTOURPOST = "integraluser/bindUserIntegral.action";

    //展示本人的信息
    public static final String SEEKPOST = "userinfo/searchUserInfo.action";

    //显示好友信息
    public static final String FRIENDSPOST = "userfriend/searchFriend.action";

    //添加好友，将好友信息发送到服务器
    public static final String TIANJIA = "userfriend/addFriend.action";

    //好友的及时通信
    public static final String INFROM = "jpush/myJpushMsgList.action";

    //用户同意或拒绝好友的消息
    public static final String AGREEORFAIL = "userfriend/updateFriend.action";


    //查询数据__默认的血糖的查询消息
    public static final String HEALTH_DATA = "healthdata/searchHealthData.action";

    //查询数据__历史数据的查询
    public static final String HEALTH_HISTORY_DATA = "healthdata/historyHealthData.action";

    //上传血糖数据
    public static final String BLOOD_SUGAR_DATA = "healthdata/addHealthDate.action";

    //申请个案
    public static final String APPLYFORURL = "serchUserCase/searchCase.action";

    //上传个案
    public static final String UPLOADCASE = "serchUserCase/addCase.action";

    //查看所有的个案路径
    public static final String SELECTAllBEAN = "serchUserCase/searchAllCase.action";

    //绑定医生
    public static final String BINGDINGPOST = "doctor/bindDoctor.action";

    //查看医生
    public static final String DOCTORLIST = "doctor/searchDoctor.action";

    //用户的健康查询
    public static final String USERHEALTHPERSONAL = "userinfo/getUserHealth.action";

    //用户的健康信息的更新
    public static final String USERHEALTHGENGXIN = "userinfo/updateUserHealth.action ";

    //移除医生
    public static final String REMOVEPOST = "doctor/unBindDoctor.action";

    //周月数据报告
    public final static String SELECTWEEKMONTHDATAREPORT = "idata/getHealthWeekly.action";

    //显示医生信息
    public static final String detailInformationBean = "doctor/searchDoctorInfo.action";

    //上传头像到服务器
    public static final String UPLOAD_HEAD_PICTURE = "userinfo/addPhoto.action";

    //版本更新
    public static final String UPDATEVERSION = "getVersion/getVersion.action  ";

    //获取每日推送的咨询
    public static final String REPORTIDSELECTHEALTHDATA = "idata/getHealthNotice.action";

}
