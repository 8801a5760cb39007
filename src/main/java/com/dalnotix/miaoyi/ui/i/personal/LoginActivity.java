/*
 * Login screen that either logs in automatically from saved credentials or lets the user log in by
 * hand. onCreate reads "USERDATE", and a saved userName starts a request tagged 1 at once; onNext
 * handles its reply by refreshing the token, name, photo and doctor ids and opening MainActivity.
 * The button path is separate: Btn_Login checks the fields and hands the credentials to a Login
 * helper, which does its own reply handling, saving and navigation. This class's onNext therefore
 * sees only the automatic request. Register and Forget just open other screens.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.base.LoginUserEntity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.PostData;
import com.dalnotix.miaoyi.utils.ONLYID;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseActivity {

    private String onlyID;
    /**
     * Created only on the automatic-login path in onCreate.
     */
    private ProgressDialog mProgressDialog;
    private EditText name;
    private EditText password;
    private String userName;
    private String userPassword;
    /**
     * Read from preferences with a default of 1; nothing else in this class uses it.
     */
    private int in;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        name = (EditText) findViewById(R.id.userName);
        password = (EditText) findViewById(R.id.userPassword);

        //读取SharedPerfenece对象文件保存的用户名和密码
        SharedPreferences share = getSharedPreferences("USERDATE", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        // Login.onNext writes these after a successful login; the empty default means no login has
        // been saved on this device.
        String xName = share.getString("userName", "");
        String xWord = share.getString("userPassword", "");
        in = share.getInt("in",1);

        //已保存用户名时自动登录
        if (!xName.equals("")) {
            mProgressDialog = ProgressDialog.show(LoginActivity.this, null, getString(R.string.Automatic_login));
            mProgressDialog.setCanceledOnTouchOutside(true);
            PostData data = new PostData();
            data.setTelePhone(xName);
            data.setPassword(xWord);
            data.setPlatform("1");
            //----获取唯一ID------
            new ONLYID();
            onlyID = ONLYID.onlyId(LoginActivity.this);
            data.setAlias(onlyID);
            Gson gson = new Gson();
            String data1 = gson.toJson(data);
            // 为极光推送设置别名
            JPushInterface.setAlias(this, onlyID, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {

                }
            });
            editor.putString("alias", onlyID);
            editor.commit();
            // Tag 1 is matched by the what == 1 branch in onNext.
            UserDataManager.getInstance().login(data1, getSubscriber(1));
        }
    }

    //登录按钮
    public void Btn_Login(View v) {
        userName = name.getText().toString();
        userPassword = password.getText().toString();
        // The checks run in order: both fields empty gives Account_cannot_be_empty, an empty phone
        // gives Phone_cannot_beempty, and a phone with an empty password gives
        // Password_cannot_beempty.
        if ((!userName.equals("") && userName != null) || (!userPassword.equals("") && userPassword != null)) {
            if (!userName.equals("") && userName != null) {
                if (!userPassword.equals("") && userPassword != null) {

                    // Login receives this Activity as its context and finishes it after a
                    // successful login.
                    Login login = new Login(LoginActivity.this);
                    login.LoginPost(userName, userPassword);
                } else {
                    Toast.makeText(LoginActivity.this, getString(R.string.Password_cannot_beempty), Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LoginActivity.this, getString(R.string.Phone_cannot_beempty), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.Account_cannot_be_empty), Toast.LENGTH_LONG).show();
        }


    }



    //注册
    public void Register(View v) {
        Intent it = new Intent(this, RegisterActivity.class);
        startActivity(it);
    }

    //忘记密码
    public void Forget(View v) {
        Intent it = new Intent(this, ForgetActivity.class);
        startActivity(it);
    }

    @Override
    public void onCompleted(int what) {
    }

    @Override
    public void onError(Throwable e, int what) {
        // Reached when the automatic request fails; the user stays on this screen and can log in
        // by hand.
        mProgressDialog.dismiss();
        Toast.makeText(LoginActivity.this, getString(R.string.Network_anomalies4), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        if (what == 1) {
            LoginUserEntity loginData = (LoginUserEntity) object;
            int code = loginData.getCode();
            // Unlike Login.onNext, this path always opens MainActivity, with no check on sex, and
            // does not store the user id.
            if (code == 0) {

                String token=loginData.getToken();
                String name=loginData.getName();
                String photo=loginData.getPhoto();
                List<LoginUserEntity.DoctorIdBean> doctorId = new ArrayList<>();
                if (loginData.getDoctorId()!=null&&!loginData.getDoctorId().isEmpty()){
                     doctorId = loginData.getDoctorId();
                }
                SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("token", token);
                editor.putString("name",name);
                editor.putString("photo",photo);
                // Only the first doctor entry is stored, under the same keys that Login writes.
                if (doctorId!=null&&!doctorId.isEmpty()){
                editor.putString("doctorid",doctorId.get(0).getDoctorid());
                editor.putString("doctor_user_id" ,doctorId.get(0).getDoctor_user_id());}
                editor.commit();
                Intent it = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(it);
                mProgressDialog.dismiss();
                finish();
            } else {
                // A non-zero code leaves the saved credentials in place, so the next launch tries
                // again.
                mProgressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getString(R.string.Automatic_login_fail), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
       finish();
    }
}
