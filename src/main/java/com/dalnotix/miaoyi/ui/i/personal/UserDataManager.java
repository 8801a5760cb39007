/*
 * Wraps each backend request of the app in one method that takes an already serialized JSON string
 * and hands the typed reply to the caller's RxJava Subscriber. Every request method takes the same
 * three steps. It wraps the string as a UTF-8 JSON RequestBody, gets the RxApi service from
 * NetServiceUtils.getService and calls its matching endpoint to obtain an Observable. It then
 * passes that Observable, a per-endpoint logging Action1 field and the callback to
 * NetServiceUtils.invoke. The logging fields are the only shared per-endpoint state, and each one
 * writes the reply as fastjson text to the error log.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.support.annotation.NonNull;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.dalnotix.miaoyi.base.LoginUserEntity;
import com.dalnotix.miaoyi.bean.AddDoctorGroupBean;
import com.dalnotix.miaoyi.bean.DepartmentGroupPost;
import com.dalnotix.miaoyi.bean.DetailInformationBean;
import com.dalnotix.miaoyi.bean.GetDepartmentBean;
import com.dalnotix.miaoyi.bean.GetDoctorByDepartmentBean;
import com.dalnotix.miaoyi.bean.Healthinformation;
import com.dalnotix.miaoyi.bean.PersonalHealthDate;
import com.dalnotix.miaoyi.bean.PostMessageID;
import com.dalnotix.miaoyi.bean.SelectAllBean;
import com.dalnotix.miaoyi.bean.UPLoadPiactureBean;
import com.dalnotix.miaoyi.bean.UpLoadHeadDate;
import com.dalnotix.miaoyi.bean.VerificationData2;
import com.dalnotix.miaoyi.net.NetServiceUtils;
import com.dalnotix.miaoyi.service.RxApi;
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
import com.dalnotix.miaoyi.ui.i.bean.RegisterData;
import com.dalnotix.miaoyi.ui.i.bean.ResetPasswordData;
import com.dalnotix.miaoyi.ui.i.bean.TianJiaFriend;
import com.dalnotix.miaoyi.ui.i.bean.UpLoadHeadPictureBean;
import com.dalnotix.miaoyi.ui.i.bean.UpdateVersion;
import com.dalnotix.miaoyi.ui.i.bean.UploadCaseData;
import com.dalnotix.miaoyi.ui.i.chat.RemoveDates;
import com.dalnotix.miaoyi.ui.i.usercenter.IntegralList;
import com.dalnotix.miaoyi.ui.i.usercenter.UPDates;
import com.dalnotix.miaoyi.ui.i.usercenter.UserDates_Person;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

/**
 * Keeps no per-request state: besides the instance reference, its fields are logging lambdas that
 * are assigned when the object is built and never reassigned here. Adding an endpoint means
 * copying one field-and-method pair and changing the reply type and the RxApi method it calls.
 */
public class UserDataManager {

    /**
     * Stays null until the first getInstance call builds the object.
     */
    private static UserDataManager instance = null;
    /**
     * Private, so getInstance is the only way to obtain an instance; the trailing semicolon is an
     * empty member declaration and changes nothing.
     */
    private UserDataManager(){};

    /**
     * Creates the object lazily: the first call sees null and constructs it, and later calls
     * return that same object.
     */
    public static UserDataManager getInstance() {
        if(null == instance) {
            instance = new UserDataManager();
        }
        return instance;
    }

    /**
     * Each Action1 field like this one is passed to invoke together with the callback, and its
     * body does nothing but log. It writes the fastjson string of the reply at error level under
     * the tag of equals signs. Reacting to a reply therefore belongs in the caller's Subscriber,
     * not in these fields.
     */
    private Action1<LoginUserEntity> loginDataHandlers = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    public Subscriber<LoginUserEntity> login(@NonNull String post, @NonNull Subscriber<LoginUserEntity> callback) {
        // okhttp encodes the string with the charset named in the media type, here UTF-8. For
        // example, three common Chinese characters become nine body bytes.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        // The RxApi service is fetched through getService on every call; this class keeps no
        // reference to it.
        Observable<LoginUserEntity> observable = NetServiceUtils.getService(RxApi.class).login(body);
        // A new NetServiceUtils typed to the reply class is created for each request and receives
        // the logging action and the callback together.
        new NetServiceUtils<LoginUserEntity>().invoke(observable, loginDataHandlers, callback);
        // Returning the caller's own Subscriber gives it one handle, for example for RxJava's
        // unsubscribe. This class tracks no subscriptions itself.
        return callback;
    }

    //验证 Handler
    private Action1<VerificationData2> verificationDataHandlers = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Same string-in, Subscriber-out flow as login; only the reply type, the RxApi method and the
     * logging field change. The name starts with a capital letter, so callers must spell it
     * exactly.
     */
    public Subscriber<VerificationData2> Verification(@NonNull String post, @NonNull Subscriber<VerificationData2> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<VerificationData2> observable = NetServiceUtils.getService(RxApi.class).verification(body);
        new NetServiceUtils<VerificationData2>().invoke(observable, verificationDataHandlers, callback);
        return callback;
    }

    //获取 验证码 Handler
    private Action1<CodeData> getCodeDataHandlers = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The CodeData reply is only logged here, so any check of its content, such as a success flag,
     * is left to the callback.
     */
    public Subscriber<CodeData> getCode(@NonNull String post, @NonNull Subscriber<CodeData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<CodeData> observable = NetServiceUtils.getService(RxApi.class).getcode(body);
        new NetServiceUtils<CodeData>().invoke(observable, getCodeDataHandlers, callback);
        return callback;
    }

    //注册接口
    private Action1<RegisterData> registerDataHandlers = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Like Verification, this is capitalised; the register endpoint receives post exactly as the
     * caller built it.
     */
    public Subscriber<RegisterData> Register(@NonNull String post, @NonNull Subscriber<RegisterData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<RegisterData> observable = NetServiceUtils.getService(RxApi.class).register(body);
        new NetServiceUtils<RegisterData>().invoke(observable, registerDataHandlers, callback);
        return callback;
    }

    //忘记密码接口
    private Action1<ForgetPasswordVerificationData> forgetPasswordVerificationDataHandlers = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Only sends the verification request and returns. Nothing here stores its result for the
     * later ResetPassword call.
     */
    public Subscriber<ForgetPasswordVerificationData> ForgetPasswordVerification(@NonNull String post, @NonNull Subscriber<ForgetPasswordVerificationData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<ForgetPasswordVerificationData> observable = NetServiceUtils.getService(RxApi.class).forgetPasswordVerification(body);
        new NetServiceUtils<ForgetPasswordVerificationData>().invoke(observable, forgetPasswordVerificationDataHandlers, callback);
        return callback;
    }
    //重置密码接口
    private Action1<ResetPasswordData> resetPasswordDataHandlers = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Sent independently: nothing in this class ties it to an earlier ForgetPasswordVerification
     * call, so callers must enforce any required order between the two.
     */
    public Subscriber<ResetPasswordData> ResetPassword(@NonNull String post, @NonNull Subscriber<ResetPasswordData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<ResetPasswordData> observable = NetServiceUtils.getService(RxApi.class).resetPassword(body);
        new NetServiceUtils<ResetPasswordData>().invoke(observable, resetPasswordDataHandlers, callback);
        return callback;
    }

    //申请接诊接口
    private Action1<ApplyforCaseData> applyFor_case = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The logging field it uses, applyFor_case, is named differently from the method; renaming
     * either one needs no change to the other.
     */
    public Subscriber<ApplyforCaseData> applyfor(@NonNull String post, @NonNull Subscriber<ApplyforCaseData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<ApplyforCaseData> observable = NetServiceUtils.getService(RxApi.class).applyfor(body);
        new NetServiceUtils<ApplyforCaseData>().invoke(observable, applyFor_case, callback);
        return callback;
    }
    //个人信息接口
    private Action1<UserDates_Person> person_date = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Reads use this endpoint with the UserDates_Person reply, while writes go through dataUP with
     * a different reply type.
     */
    public Subscriber<UserDates_Person> personMessage(@NonNull String post, @NonNull Subscriber<UserDates_Person> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UserDates_Person> observable = NetServiceUtils.getService(RxApi.class).personMessage(body);
        new NetServiceUtils<UserDates_Person>().invoke(observable, person_date, callback);
        return callback;
    }



    //更新个人信息接口
    private Action1<UPDates> person_dateup = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Nothing here re-reads personMessage after an update, so a screen that shows fresh data must
     * request it again itself.
     */
    public Subscriber<UPDates> dataUP(@NonNull String post, @NonNull Subscriber<UPDates> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UPDates> observable = NetServiceUtils.getService(RxApi.class).dataUP(body);
        new NetServiceUtils<UPDates>().invoke(observable, person_dateup, callback);
        return callback;
    }

    //获取积分接口
    private Action1<IntegralList> integral = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Routed to the RxApi method named list, whose name does not match this method's name, so
     * search both names when tracing the endpoint.
     */
    public Subscriber<IntegralList> integralJson(@NonNull String post, @NonNull Subscriber<IntegralList> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<IntegralList> observable = NetServiceUtils.getService(RxApi.class).list(body);
        new NetServiceUtils<IntegralList>().invoke(observable, integral, callback);
        return callback;
    }


    //上传病例接口
    private Action1<UploadCaseData> UploadCase = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The field and this method share the name UploadCase. Java keeps fields and methods in
     * separate namespaces, so the bare UploadCase passed to invoke below is the logging field.
     */
    public Subscriber<UploadCaseData> UploadCase(@NonNull String post, @NonNull Subscriber<UploadCaseData> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UploadCaseData> observable = NetServiceUtils.getService(RxApi.class).upload(body);
        new NetServiceUtils<UploadCaseData>().invoke(observable, UploadCase, callback);
        return callback;
    }

    //获取医生列表接口
    private Action1<DoctorList> doctor = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Like UploadCase, the field and the method are both called doctor, and the doctor argument to
     * invoke is the field. The request goes to RxApi doctorFor.
     */
    public Subscriber<DoctorList> doctor(@NonNull String post, @NonNull Subscriber<DoctorList> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<DoctorList> observable = NetServiceUtils.getService(RxApi.class).doctorFor(body);
        new NetServiceUtils<DoctorList>().invoke(observable, doctor, callback);
        return callback;
    }


    //提交绑定医生接口
    private Action1<BindingDates> doctorBinding = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Binding and the removal below are separate requests; this class keeps no record of which
     * doctor is currently bound.
     */
    public Subscriber<BindingDates> bindingPost(@NonNull String post, @NonNull Subscriber<BindingDates> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<BindingDates> observable = NetServiceUtils.getService(RxApi.class).doctorBinding(body);
        new NetServiceUtils<BindingDates>().invoke(observable, doctorBinding, callback);
        return callback;
    }


    //解除绑定
    private Action1<RemoveDates> doctorRemove = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Uses the RemoveDates reply type from the chat package, unlike most reply types here, which
     * come from the bean packages.
     */
    public Subscriber<RemoveDates> remove(@NonNull String post, @NonNull Subscriber<RemoveDates> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<RemoveDates> observable = NetServiceUtils.getService(RxApi.class).doctorRemove(body);
        new NetServiceUtils<RemoveDates>().invoke(observable, doctorRemove, callback);
        return callback;
    }

    /**
     * No comment names this endpoint. It follows the same pattern with the PlayTourDates reply and
     * the RxApi play method.
     */
    private Action1<PlayTourDates> playtourpost = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Like the others, it returns the same callback it received, after handing it to invoke.
     */
    public Subscriber<PlayTourDates> playtour(@NonNull String post, @NonNull Subscriber<PlayTourDates> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<PlayTourDates> observable = NetServiceUtils.getService(RxApi.class).play(body);
        new NetServiceUtils<PlayTourDates>().invoke(observable, playtourpost, callback);
        return callback;
    }

    //发起好友请求
    private Action1<FriendsPostReturn> friendspost = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Sending, searching and agreeing to friend requests are three independent calls here. Any
     * order between them is kept by the callers and the server.
     */
    public Subscriber<FriendsPostReturn> friendsMessage(@NonNull String post, @NonNull Subscriber<FriendsPostReturn> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<FriendsPostReturn> observable = NetServiceUtils.getService(RxApi.class).friendpost(body);
        new NetServiceUtils<FriendsPostReturn>().invoke(observable, friendspost, callback);
        return callback;
    }

    //查询好友接口
    private Action1<FriendsSeek> friendsousuo = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Sent to RxApi friendseek; the reply is logged through the friendsousuo field.
     */
    public Subscriber<FriendsSeek> seekAsk(@NonNull String post, @NonNull Subscriber<FriendsSeek> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<FriendsSeek> observable = NetServiceUtils.getService(RxApi.class).friendseek(body);
        new NetServiceUtils<FriendsSeek>().invoke(observable, friendsousuo, callback);
        return callback;
    }

    //同意添加好友
    private Action1<TianJiaFriend> seekAgree = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Its reply type and RxApi method both use the name tianJia, as they stand.
     */
    public Subscriber<TianJiaFriend> askAgree(@NonNull String post, @NonNull Subscriber<TianJiaFriend> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<TianJiaFriend> observable = NetServiceUtils.getService(RxApi.class).tianJia(body);
        new NetServiceUtils<TianJiaFriend>().invoke(observable, seekAgree, callback);
        return callback;
    }

    //查询通知信息
    private Action1<InfromDates> infromDate = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Returns the raw InfromDates reply; nothing here filters or caches the notifications.
     */
    public Subscriber<InfromDates> infrom(@NonNull String post, @NonNull Subscriber<InfromDates> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<InfromDates> observable = NetServiceUtils.getService(RxApi.class).infroms(body);
        new NetServiceUtils<InfromDates>().invoke(observable, infromDate, callback);
        return callback;
    }

    //通知数据同意或者忽略接口
    private Action1<InfromAgreeOfFail> infromReturn = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Despite its name, this method posts the agree-or-ignore decision through RxApi searchs. The
     * decision must already be encoded inside post.
     */
    public Subscriber<InfromAgreeOfFail> search(@NonNull String post, @NonNull Subscriber<InfromAgreeOfFail> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<InfromAgreeOfFail> observable = NetServiceUtils.getService(RxApi.class).searchs(body);
        new NetServiceUtils<InfromAgreeOfFail>().invoke(observable, infromReturn, callback);
        return callback;
    }

//上传头像
    private Action1<UpLoadHeadPictureBean> headPicture = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The picture travels inside the same JSON string body as any other request, with no multipart
     * part. Any image data must already be text inside post.
     */
    public Subscriber<UpLoadHeadPictureBean> uploadHeadPicture(@NonNull String post, @NonNull Subscriber<UpLoadHeadPictureBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UpLoadHeadPictureBean> observable = NetServiceUtils.getService(RxApi.class).upload_head_picture(body);
        new NetServiceUtils<UpLoadHeadPictureBean>().invoke(observable, headPicture, callback);
        return callback;
    }
//版本号
    private Action1<UpdateVersion> updateVersion = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Field and method both use the name updateVersion. Inside the method, the bare updateVersion
     * argument is the logging field.
     */
    public Subscriber<UpdateVersion> updateVersion(@NonNull String post, @NonNull Subscriber<UpdateVersion> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UpdateVersion> observable = NetServiceUtils.getService(RxApi.class).update_version(body);
        new NetServiceUtils<UpdateVersion>().invoke(observable, updateVersion, callback);
        return callback;
    }



    //获取头像
    private Action1<UpLoadHeadDate> loadHeads = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Despite the UpLoad in its reply type, it fetches the avatar through RxApi loadHeads. The
     * upload goes through uploadHeadPicture.
     */
    public Subscriber<UpLoadHeadDate> loadHead(@NonNull String post, @NonNull Subscriber<UpLoadHeadDate> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UpLoadHeadDate> observable = NetServiceUtils.getService(RxApi.class).loadHeads(body);
        new NetServiceUtils<UpLoadHeadDate>().invoke(observable, loadHeads, callback);
        return callback;
    }

    //发送通讯ID
    private Action1<PostMessageID> postMessageidS = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Passes the ID only in post; this class keeps no copy of the ID it sent.
     */
    public Subscriber<PostMessageID> postMessageid(@NonNull String post, @NonNull Subscriber<PostMessageID> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<PostMessageID> observable = NetServiceUtils.getService(RxApi.class).postMessageid(body);
        new NetServiceUtils<PostMessageID>().invoke(observable, postMessageidS, callback);
        return callback;
    }

    //健康资讯
    private Action1<Healthinformation> healthinformationS = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Each call builds a new request; repeated calls with the same post are not merged or cached
     * here.
     */
    public Subscriber<Healthinformation> healthinformation(@NonNull String post, @NonNull Subscriber<Healthinformation> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<Healthinformation> observable = NetServiceUtils.getService(RxApi.class).healthinformation(body);
        new NetServiceUtils<Healthinformation>().invoke(observable, healthinformationS, callback);
        return callback;
    }
    //个人健康信息
    private Action1<PersonalHealthDate> personalHealthDates = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The reply type PersonalHealthDate comes from the shared bean package, as do the department
     * and doctor reply types below.
     */
    public Subscriber<PersonalHealthDate> personalHealthDate(@NonNull String post, @NonNull Subscriber<PersonalHealthDate> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<PersonalHealthDate> observable = NetServiceUtils.getService(RxApi.class).personalHealthDate(body);
        new NetServiceUtils<PersonalHealthDate>().invoke(observable, personalHealthDates, callback);
        return callback;
    }

    //获得科室信息
    private Action1<GetDepartmentBean> getDepartmentBeans = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The department list and the doctors-by-department request below are separate calls. Any ID
     * the second call needs has to be placed into its post by the caller.
     */
    public Subscriber<GetDepartmentBean> getDepartmentBean(@NonNull String post, @NonNull Subscriber<GetDepartmentBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<GetDepartmentBean> observable = NetServiceUtils.getService(RxApi.class).getDepartmentBean(body);
        new NetServiceUtils<GetDepartmentBean>().invoke(observable, getDepartmentBeans, callback);
        return callback;
    }

    //通过科室ID获得医生数据集
    private Action1<GetDoctorByDepartmentBean> getDoctorByDepartmentS = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Its reply type is also used by getDoctorByHospital, so one Subscriber type can handle either
     * list.
     */
    public Subscriber<GetDoctorByDepartmentBean> getDoctorByDepartment(@NonNull String post, @NonNull Subscriber<GetDoctorByDepartmentBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<GetDoctorByDepartmentBean> observable = NetServiceUtils.getService(RxApi.class).getDoctorByDepartment(body);
        new NetServiceUtils<GetDoctorByDepartmentBean>().invoke(observable, getDoctorByDepartmentS, callback);
        return callback;
    }


    //通过科室创建组织
    private Action1<DepartmentGroupPost> departmentGroupPosts = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Posts the group creation and returns at once. Its DepartmentGroupPost reply reaches only the
     * logging field and the callback.
     */
    public Subscriber<DepartmentGroupPost> departmentGroupPost(@NonNull String post, @NonNull Subscriber<DepartmentGroupPost> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<DepartmentGroupPost> observable = NetServiceUtils.getService(RxApi.class).departmentGroupPost(body);
        new NetServiceUtils<DepartmentGroupPost>().invoke(observable, departmentGroupPosts, callback);
        return callback;
    }
    //通过医院获得医生数据集
    private Action1<GetDoctorByDepartmentBean> getDoctorByHospitals = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Same reply type as getDoctorByDepartment, but it calls RxApi getDoctorByHospital and logs
     * through its own getDoctorByHospitals field.
     */
    public Subscriber<GetDoctorByDepartmentBean> getDoctorByHospital(@NonNull String post, @NonNull Subscriber<GetDoctorByDepartmentBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<GetDoctorByDepartmentBean> observable = NetServiceUtils.getService(RxApi.class).getDoctorByHospital(body);
        new NetServiceUtils<GetDoctorByDepartmentBean>().invoke(observable, getDoctorByHospitals, callback);
        return callback;
    }

    /**
     * This field, its type and the method below all use the name SelectAllBean. Java resolves the
     * name by context: as a type in declarations and type arguments, and as the method when
     * followed by parentheses.
     */
    private Action1<SelectAllBean> SelectAllBean = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The name of this method also matches the RxApi method it calls below.
     */
    public Subscriber<SelectAllBean> SelectAllBean(@NonNull String post, @NonNull Subscriber<SelectAllBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<SelectAllBean> observable = NetServiceUtils.getService(RxApi.class).SelectAllBean(body);
        // The same name appears twice here: inside the angle brackets it is the type, and in
        // argument position without parentheses it is the logging field.
        new NetServiceUtils<SelectAllBean>().invoke(observable, SelectAllBean, callback);
        return callback;
    }
    //添加医生群组
    private Action1<AddDoctorGroupBean> addDocotorgroups = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * The RxApi method and the logging field carry the spelling addDocotorgroups; keep the
     * spelling exactly when calling or renaming either one.
     */
    public Subscriber<AddDoctorGroupBean> addDocotorgroup(@NonNull String post, @NonNull Subscriber<AddDoctorGroupBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<AddDoctorGroupBean> observable = NetServiceUtils.getService(RxApi.class).addDocotorgroups(body);
        new NetServiceUtils<AddDoctorGroupBean>().invoke(observable, addDocotorgroups, callback);
        return callback;
    }
    //查询医生资质信息
    private Action1<DetailInformationBean> detailInformationBeans = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Queries one doctor's qualification details. The doctor is identified only by what the caller
     * puts in post.
     */
    public Subscriber<DetailInformationBean> detailInformationBean(@NonNull String post, @NonNull Subscriber<DetailInformationBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<DetailInformationBean> observable = NetServiceUtils.getService(RxApi.class).detailInformationBean(body);
        new NetServiceUtils<DetailInformationBean>().invoke(observable, detailInformationBeans, callback);
        return callback;
    }
    //上传病例图片
    private Action1<UPLoadPiactureBean> upLoadPiactureBeans = o -> Log.e("========== ", ""+JSON.toJSONString(o));
    /**
     * Like uploadHeadPicture, this sends the case picture inside the JSON string body, not as
     * multipart data. The picture content must already be encoded as text within post.
     */
    public Subscriber<UPLoadPiactureBean> upLoadPiactureBean(@NonNull String post, @NonNull Subscriber<UPLoadPiactureBean> callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),post);
        Observable<UPLoadPiactureBean> observable = NetServiceUtils.getService(RxApi.class).upLoadPiactureBean(body);
        new NetServiceUtils<UPLoadPiactureBean>().invoke(observable, upLoadPiactureBeans, callback);
        return callback;
    }

}
