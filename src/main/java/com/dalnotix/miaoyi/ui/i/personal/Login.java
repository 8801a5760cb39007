/*
 * Sends a login request on behalf of another screen, using the Context passed in for its dialog,
 * messages, preferences and navigation. LoginPost turns the phone, password, platform "1" and a
 * device alias into JSON, sends it through UserDataManager and shows a progress dialog; the reply
 * arrives in onNext or onError. On success onNext logs into the chat client, sets the push alias,
 * saves the account in the "USERDATE" preferences, opens the next screen and finishes the calling
 * Activity. The in counter lets one instance act on only one successful reply.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.dalnotix.miaoyi.Activity.UserActivityFirst;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.base.LoginUserEntity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.PostData;
import com.dalnotix.miaoyi.utils.ONLYID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class Login extends BaseActivity{
    /**
     * Host screen that callers pass in, for example LoginActivity or RegisterActivity; every
     * dialog, toast, preference write and startActivity call goes through it.
     */
    private Context context;

    public Login(Context context){
        this.context=context;
    }


    private String onlyID;
    private String userName;
    private String userPassword;
    private String mac;
    /**
     * Starts at 1; onNext acts on a success only while it is 1 and then raises it to 2, so a
     * second success reply to the same instance is ignored.
     */
    private int in=1;
    private ProgressDialog mProgressDialog;

    /**
     * The credentials are kept in fields because onNext later saves them and uses userName for the
     * chat login.
     */
    public void LoginPost(String telephone,String mypassword){
        userName=telephone;
        userPassword=mypassword;

        PostData data = new PostData();
        data.setTelePhone(telephone);
        data.setPassword(mypassword);
        data.setPlatform("1");
        new ONLYID();
        // The same ID is sent as the request alias, set as the push alias and stored under
        // "alias".
        onlyID = ONLYID.onlyId(context);
        data.setAlias(onlyID);
        Gson gson = new Gson();
        String data1 = gson.toJson(data);
        // Tag 1 pairs this request with the what == 1 branch in onNext.
        UserDataManager.getInstance().login(data1,getSubscriber(1));
        mProgressDialog=ProgressDialog.show(context,null,context.getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);
}

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Any failure of the request closes the dialog and shows a network message; nothing is
        // retried.
        mProgressDialog.dismiss();
        Toast.makeText(context,context.getString(R.string.Network_anomalies5),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        if (what == 1){
            LoginUserEntity loginData = (LoginUserEntity) object;
            int code = loginData.getCode();
            // Example: a first reply with code 0 proceeds and sets in to 2; a reply with code 3
            // only closes the dialog and shows the log-back-in message; a code 0 reply while in is
            // 2 matches neither branch.
            if (code == 0&&in==1) {
                String phone = loginData.getPhone();
                String userId=loginData.getUserId();
                String photo=loginData.getPhoto();
                String name=loginData.getName();
                String integral=loginData.getIntegral();
                String sex=loginData.getSex();
                // Starts as an empty list so the later isEmpty check works when the server sends
                // no doctor ids.
                List<LoginUserEntity.DoctorIdBean> doctorId = new ArrayList<>();
                if (loginData.getDoctorId()!=null&&!loginData.getDoctorId().isEmpty()){
                     doctorId = loginData.getDoctorId();
                }
                String token=loginData.getToken();



                // 登录环信
                EMClient.getInstance().login(userName, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // Runs only after the chat login succeeds, loading groups and
                        // conversations into the chat client; a failed chat login is only logged
                        // and does not stop the rest of onNext.
                        EMClient.getInstance().groupManager().loadAllGroups();
                        EMClient.getInstance().chatManager().loadAllConversations();
                        Log.d("++++++++++main", context.getString(R.string.Login_successful_chat_server));
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {
                        Log.d("++++++++++main", context.getString(R.string.Login_chat_server_failure));
                    }
                });
                // 为极光推送设置别名
                JPushInterface.setAlias(context, onlyID, new TagAliasCallback() {
                    @Override
                    public void gotResult(int i, String s, Set<String> set) {

                    }
                });
                // LoginActivity reads this same file at startup, and a stored non-empty userName
                // makes it log in automatically next time.
                SharedPreferences sp = context.getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("userName", userName);
                editor.putString("userPassword", userPassword);
                in=in+1;
                editor.putInt("in",in);
                editor.putString("UserId", userId);
                editor.putString("name",name);
                editor.putString("token", token);
                editor.putString("photo",photo);
                editor.putString("teltPhone",phone);
                editor.putString("integral",integral);
                // Only the first entry of the doctor list is saved.
                if (doctorId!=null&&!doctorId.isEmpty()) {
                    editor.putString("doctorid", doctorId.get(0).getDoctorid());
                    editor.putString("doctor_user_id", doctorId.get(0).getDoctor_user_id());
                }
                editor.putString("alias", onlyID);
                // commit writes synchronously, so the values are in place before the next screen
                // starts.
                editor.commit();
                // A non-empty sex sends the user to MainActivity; a null or empty one sends them
                // to UserActivityFirst.
                if (sex!=null&&!sex.equals("")&&!sex.isEmpty()) {
                    context.startActivity(new Intent(context, MainActivity.class));
                }else{
                    context.startActivity(new Intent(context, UserActivityFirst.class));
                }
                mProgressDialog.dismiss();
                // Closes the calling screen, such as LoginActivity, so Back does not return to it;
                // a non-Activity context is left as it is.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }else if (code!=0){
                mProgressDialog.dismiss();
                Toast.makeText(context, context.getString(R.string.Log_back_in),Toast.LENGTH_LONG).show();
            }
        }

    }
}
