/*
 * Declares the Retrofit service. Each method POSTs a caller-built RequestBody unchanged to a
 * relative path constant from Service, and each returns an RxJava 1 Observable that emits the
 * response converted into the named bean. Retrofit builds the implementation and resolves each
 * path against the base URL of its Retrofit instance. As with Retrofit's Rx adapter in general, no
 * request is sent until the Observable is subscribed. Several methods share an endpoint:
 * HEALTH_DATA serves two methods, HEALTH_HISTORY_DATA serves three and REPORTIDSELECTHEALTHDATA
 * serves two. LOAD_HEAD and UPLOAD_HEAD_PICTURE also hold the same path, so two methods that share
 * a path differ only in the response type they decode into.
 */
package com.dalnotix.miaoyi.service;

import com.dalnotix.miaoyi.base.LoginUserEntity;
import com.dalnotix.miaoyi.bean.AddDoctorGroupBean;
import com.dalnotix.miaoyi.bean.DepartmentGroupPost;
import com.dalnotix.miaoyi.bean.DetailInformationBean;
import com.dalnotix.miaoyi.bean.GetDepartmentBean;
import com.dalnotix.miaoyi.bean.GetDoctorByDepartmentBean;
import com.dalnotix.miaoyi.bean.Healthinformation;
import com.dalnotix.miaoyi.bean.PersonalHealthDate;
import com.dalnotix.miaoyi.bean.PostMessageID;
import com.dalnotix.miaoyi.bean.ReportIDSelectHealthDataBean;
import com.dalnotix.miaoyi.bean.SelectAllBean;
import com.dalnotix.miaoyi.bean.UPLoadPiactureBean;
import com.dalnotix.miaoyi.bean.UpLoadHeadDate;
import com.dalnotix.miaoyi.bean.VerificationData2;
import com.dalnotix.miaoyi.bean.WeekMonthDataBean;
import com.dalnotix.miaoyi.ui.i.bean.ApplyforCaseData;
import com.dalnotix.miaoyi.ui.i.bean.BindingDates;
import com.dalnotix.miaoyi.ui.i.bean.CodeData;
import com.dalnotix.miaoyi.ui.i.bean.DoctorList;
import com.dalnotix.miaoyi.ui.i.bean.ForgetPasswordVerificationData;
import com.dalnotix.miaoyi.ui.i.bean.FriendsPostReturn;
import com.dalnotix.miaoyi.ui.i.bean.FriendsSeek;
import com.dalnotix.miaoyi.ui.i.bean.InfromAgreeOfFail;
import com.dalnotix.miaoyi.ui.i.bean.InfromDates;
import com.dalnotix.miaoyi.ui.i.bean.PlayTourDates;
import com.dalnotix.miaoyi.ui.i.bean.QueryBloodSugarHealthData;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthData;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthHistoryData;
import com.dalnotix.miaoyi.ui.i.bean.QueryPressureHistoryHealthData;
import com.dalnotix.miaoyi.ui.i.bean.RegisterData;
import com.dalnotix.miaoyi.ui.i.bean.ResetPasswordData;
import com.dalnotix.miaoyi.ui.i.bean.TianJiaFriend;
import com.dalnotix.miaoyi.ui.i.bean.UpLoadHeadPictureBean;
import com.dalnotix.miaoyi.ui.i.bean.UpdateVersion;
import com.dalnotix.miaoyi.ui.i.bean.UploadCaseData;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.bean.WeekMonthJiaShuJuBean;
import com.dalnotix.miaoyi.ui.i.chat.RemoveDates;
import com.dalnotix.miaoyi.ui.i.usercenter.IntegralList;
import com.dalnotix.miaoyi.ui.i.usercenter.UPDates;
import com.dalnotix.miaoyi.ui.i.usercenter.UserDates_Person;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 接口方法集合
 */

public interface RxApi {
    /**
     * 用户登录接口登录
     */
    @POST(Service.LoginURL)
    Observable<LoginUserEntity> login(@Body RequestBody body);


    /**
     * Posts to userinfo/register.action and emits a RegisterData; the fields in the body are
     * whatever the caller puts in the RequestBody, because this interface adds nothing to it.
     */
    @POST(Service.REGISTER)
    Observable<RegisterData> register(@Body RequestBody body);


    /**
     * Posts to userinfo/sendCode.action and emits a CodeData. The code that is sent is later
     * checked through verification, which uses userinfo/checkCode.action, while the
     * forgot-password flow has its own endpoint in forgetPasswordVerification.
     */
    @POST(Service.GET_CODE)
    Observable<CodeData> getcode(@Body RequestBody body);

    //验证
    @POST(Service.VERIFICATION)
    Observable<VerificationData2> verification(@Body RequestBody body);

    //忘记密码，验证码
    @POST(Service.FORGET_PASSWORD_VERIFICATION)
    Observable<ForgetPasswordVerificationData>forgetPasswordVerification(@Body RequestBody body);

    //修改密码
    @POST(Service.RESET_PASSWORD)
    Observable<ResetPasswordData> resetPassword(@Body RequestBody body);

    //用户提交信息
    @POST(Service.PERSONDATEUP)
    Observable<UPDates> dataUP(@Body RequestBody body);

    //个人信息显示
    @POST(Service.PERSONDATE)
    Observable<UserDates_Person> personMessage(@Body RequestBody body);

    //上传图片
    @POST(Service.LOAD_HEAD)
    Observable<UpLoadHeadDate> loadHeads(@Body RequestBody body);


    //积分使用记录
    @POST(Service.INTEGRALLIST)
    Observable<IntegralList> list(@Body RequestBody body);

    //激活
    @POST(Service.PLAYTOURPOST)
    Observable<PlayTourDates> play(@Body RequestBody body);


    //搜索好友_展示本人的信息
    @POST(Service.SEEKPOST)
    Observable<FriendsSeek> friendseek(@Body RequestBody body);

    //搜索好友_显示好友信息
    @POST(Service.FRIENDSPOST)
    Observable<FriendsPostReturn> friendpost(@Body RequestBody body);

    //添加好友，发送信息给后台
    @POST(Service.TIANJIA)
    Observable<TianJiaFriend> tianJia(@Body RequestBody body);

    //用户同意或拒绝添加好友的邀请
    @POST(Service.AGREEORFAIL)
    Observable<InfromAgreeOfFail> searchs(@Body RequestBody body);

    //消息接受返回
    @POST(Service.INFROM)
    Observable<InfromDates> infroms(@Body RequestBody body);

    //健康信息
    @POST(Service.HEALTH_DATA)
    Observable<QueryHealthData> blood_sugar_down_data(@Body RequestBody body);


    //上传个人的健康信息
    @POST(Service.BLOOD_SUGAR_DATA)
    Observable<UploadHealthData> blood_sugar_data(@Body RequestBody body);

    //血糖，查询历史数据
    @POST(Service.HEALTH_HISTORY_DATA)
    Observable<QueryHealthHistoryData> query_health_history_data(@Body RequestBody body);

    //血糖，历史数据
    @POST(Service.HEALTH_HISTORY_DATA)
    Observable<QueryHealthHistoryData> blood_sugar_history_data(@Body RequestBody body);

    //血压，持续查询数据
    @POST(Service.HEALTH_DATA)
    Observable<QueryBloodSugarHealthData> blood_sugar_dow_data(@Body RequestBody body);

    //血压，查询历史数据
    @POST(Service.HEALTH_HISTORY_DATA)
    Observable<QueryPressureHistoryHealthData> query_health_history_pressure_data(@Body RequestBody body);

    //申请个案
    @POST(Service.APPLYFORURL)
    Observable<ApplyforCaseData> applyfor(@Body RequestBody body);

    //上传个案
    @POST(Service.UPLOADCASE)
    Observable<UploadCaseData> upload(@Body RequestBody body);

    //查询个人个案
    @POST(Service.SELECTAllBEAN)
    Observable<SelectAllBean> SelectAllBean(@Body RequestBody body);

    //个人信息的的查询
    @POST(Service.USERHEALTHPERSONAL)
    Observable<Healthinformation> healthinformation(@Body RequestBody body);

    //个人信息的更新
    @POST(Service.USERHEALTHGENGXIN)
    Observable<PersonalHealthDate> personalHealthDate(@Body RequestBody body);

    /**
     * Posts to doctor/searchDoctor.action and emits a DoctorList. The doctor-by-department and
     * doctor-by-hospital queries below instead decode into GetDoctorByDepartmentBean.
     */
    @POST(Service.DOCTORLIST)
    Observable<DoctorList> doctorFor(@Body RequestBody body);

    /**
     * Posts to doctor/bindDoctor.action and emits a BindingDates. The reverse step, doctorRemove,
     * posts to doctor/unBindDoctor.action, and binding a doctor within a department uses the
     * separate addDocotorgroups endpoint.
     */
    @POST(Service.BINGDINGPOST)
    Observable<BindingDates> doctorBinding(@Body RequestBody body);

    //展示医生信息
    @POST(Service.detailInformationBean)
    Observable<DetailInformationBean> detailInformationBean(@Body RequestBody body);

    //移除医生
    @POST(Service.REMOVEPOST)
    Observable<RemoveDates> doctorRemove(@Body RequestBody body);


    //查询科室
    @POST(Service.DEPATTMENTGROUP)
    Observable<GetDepartmentBean> getDepartmentBean(@Body RequestBody body);

    //查询同科室下的医生
    @POST(Service.DEPATTMENTDOCTORLIST)
    Observable<GetDoctorByDepartmentBean> getDoctorByDepartment(@Body RequestBody body);

    //查询相同医院的医生列表
    @POST(Service.OTHERDOCTORLIST)
    Observable<GetDoctorByDepartmentBean> getDoctorByHospital(@Body RequestBody body);

    //查询所有的科室列表
    @POST(Service.ALLDOCTORLIST)
    Observable<DepartmentGroupPost> departmentGroupPost(@Body RequestBody body);

    // 查询医生的具体信息
    @POST(Service.POSTIDMESSAGE)
    Observable<PostMessageID>  postMessageid(@Body RequestBody body);
    //查询头像
    @POST(Service.upLoadPiactureBean)
    Observable<UPLoadPiactureBean> upLoadPiactureBean(@Body RequestBody body);

    //绑定科室下的医生
    @POST(Service.ADDDocotorgroups)
    Observable<AddDoctorGroupBean> addDocotorgroups(@Body RequestBody body);

    //工具栏报告:周月数据查询
    @POST(Service.SELECTWEEKMONTHDATAREPORT)
    Observable<WeekMonthDataBean> weekMonthData(@Body RequestBody body);

    /**
     * Posts to idata/getHealthNotice.action, which is the same path that
     * reportIDSelectHealthDataBean uses. The same request therefore yields a WeekMonthJiaShuJuBean
     * here and a ReportIDSelectHealthDataBean there, depending only on which method the caller
     * picks. The method name is identical to its return type's name.
     */
    @POST(Service.REPORTIDSELECTHEALTHDATA)
    Observable<WeekMonthJiaShuJuBean> WeekMonthJiaShuJuBean(@Body RequestBody body);

    //上传头像到服务器
    @POST(Service.UPLOAD_HEAD_PICTURE)
    Observable<UpLoadHeadPictureBean> upload_head_picture(@Body RequestBody body);

    //版本更新接口
    @POST(Service.UPDATEVERSION)
    Observable<UpdateVersion> update_version(@Body RequestBody body);

    //获取健康信息推送
    @POST(Service.REPORTIDSELECTHEALTHDATA)
    Observable<ReportIDSelectHealthDataBean> reportIDSelectHealthDataBean(@Body RequestBody body);

}
