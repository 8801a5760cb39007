/*
 * Two-step registration screen on one layout. Verification asks for an SMS code (tag 2) and starts
 * a countdown on the code label. Next sends the phone and code (tag 3), and a reply with code "0"
 * hides the first-step views and shows the two password fields and the Last button. Last checks
 * the passwords and sends the phone and password (tag 4); on success it hands the same credentials
 * to a Login helper, which logs in and finishes this screen. Last reuses the phone number that
 * Next captured, so the steps must run in that order.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.VerificationData2;
import com.dalnotix.miaoyi.ui.i.bean.CodeData;
import com.dalnotix.miaoyi.ui.i.bean.RegisterData;
import com.dalnotix.miaoyi.ui.i.bean.UserResiga;
import com.dalnotix.miaoyi.utils.MyCountTimer;

public class RegisterActivity extends BaseActivity {

    private Toolbar toolbar;
    private EditText userName;
    private EditText userVerification;
    private Button btn_next;
    private CheckBox checkBox;
    /**
     * Set by Verification and Next; Last sends this stored value, not the field text, because the
     * field is hidden by then.
     */
    private String zUserName;
    private String zVerification;
    private String code;
    private TextView verificationNUM;
    private EditText password1;
    private EditText password2;
    private String zPassword1;
    private String zPassword2;
    private Button btn_last;
    private TextView zhanghao;
    private TextView yanzhengma;
    private ProgressDialog mProgressDialog;
    /**
     * Token from a successful code check, kept for the rest of this screen.
     */
    private String token;
    private String yzm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        initView();
        initCtrl();
    }

    private void initView(){
         toolbar = (Toolbar) findViewById(R.id.toolbar_registerActivity);
         zhanghao = (TextView) findViewById(R.id.zhanghao_register);
         userName = (EditText) findViewById(R.id.userName_register);
         yanzhengma = (TextView) findViewById(R.id.yanzhengma_register);
         userVerification = (EditText) findViewById(R.id.userPassword_register);
         checkBox = (CheckBox) findViewById(R.id.agreement_checkBox);
         btn_next = (Button) findViewById(R.id.Next);
         verificationNUM = (TextView) findViewById(R.id.verificationNUM);
         verificationNUM.setTextColor(0xff01b1ec);
         password1 = (EditText) findViewById(R.id.password1);
         password2 = (EditText) findViewById(R.id.password2);
         btn_last = (Button) findViewById(R.id.Last);
    }
    private void initCtrl(){
        toolbar.setNavigationIcon(R.mipmap.left);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // setSupportActionBar must run first, because before it getSupportActionBar returns null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void Verification(View v){
        zUserName = userName.getText().toString().trim();

        // Only the length is checked, so any 11-character entry is accepted; shorter or longer
        // input shows a format message instead.
        if (zUserName.length() == 11) {
            CodeData data = new CodeData();
            data.setTelePhone(zUserName);
            // Type "1" is the value this screen sends with its code requests.
            data.setType("1");
            Gson gson = new Gson();
            String data1 = gson.toJson(data);
            UserDataManager.getInstance().getCode(data1, getSubscriber(2));
            // The label is greyed as the timer starts, and MyCountTimer receives both colors used
            // on this label.
            verificationNUM.setTextColor(0xff969696);
            MyCountTimer timeCount = new MyCountTimer(verificationNUM,  0xff01b1ec,0xff969696);
            // The countdown starts without waiting for the reply, so it runs even if the request
            // fails.
            timeCount.start();
        } else {
            Toast.makeText(RegisterActivity.this, getString(R.string.Please_enter_correct_phone_number_format), Toast.LENGTH_LONG).show();
        }
    }

    public void Next(View v){
        zUserName = userName.getText().toString().trim();
        zVerification = userVerification.getText().toString();
        // trim makes a phone of only spaces count as empty; the code is checked untrimmed here but
        // trimmed when sent.
        if(zUserName == null || zUserName.equals("")) {
            userName.setError(getString(R.string.Mobile_phone_number_cant_be_empty));
        }else if(zVerification == null || zVerification.equals("")) {
            userVerification.setError(getString(R.string.Verification_code_cannot_be_empty));
        }else {
            UserResiga data = new UserResiga();
            data.setTelePhone(zUserName);
            data.setCode(userVerification.getText().toString().trim());
            Gson gson = new Gson();
            String data1 = gson.toJson(data);
            UserDataManager.getInstance().Verification(data1, getSubscriber(3));
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
    }

    public void Last(View v){
        zPassword1 = password1.getText().toString().trim();
        zPassword2 = password2.getText().toString().trim();
        // Length is checked first, so any password under 6 characters, empty included, gets the
        // too-short message; e.g. "abc12" stops here, while "abc123" against "abc124" reaches the
        // mismatch check.
        if (zPassword1.length() < 6){
            Toast.makeText(RegisterActivity.this, getString(R.string.Two_passwords_tooalone), Toast.LENGTH_LONG).show();
        }else if(zPassword1.equals("") && zPassword2.equals("")) {
            Toast.makeText(RegisterActivity.this, getString(R.string.Two_passwords_empty), Toast.LENGTH_LONG).show();
        }else if(!zPassword1.equals(zPassword2)){
            Toast.makeText(RegisterActivity.this, getString(R.string.Two_passwords_donot_match), Toast.LENGTH_LONG).show();
        }else {
            RegisterData data = new RegisterData();
            // zUserName comes from Next, so this request depends on step one having run.
            data.setTelePhone(zUserName);
            data.setPassword(zPassword2);
            Gson gson = new Gson();
            String data1 = gson.toJson(data);
            UserDataManager.getInstance().Register(data1,getSubscriber(4));
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Errors on tag 2 show nothing; for tags 3 and 4 the dialog is closed, if it is showing,
        // before the failure toast.
        if (what == 3 || what == 4) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            Toast.makeText(RegisterActivity.this, getString(R.string.Registration_failed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onNext(Object object, int what) {
        if (what == 2) {
            CodeData GetCode = (CodeData) object;
            code = GetCode.getCode();
            // Each recognised code shows one message or log line; any other code gives no
            // feedback.
            if (code.equals("000000")) {
                Log.d("---------", "手机号码正确，短信已发送----0");
            } else if (code.equals("11111")) {
                Toast.makeText(this, getString(R.string.yizhuce),Toast.LENGTH_LONG).show();
            } else if (code.equals("160042")) {
                Toast.makeText(this, getString(R.string.geshicuowu),Toast.LENGTH_LONG).show();
            } else if (code.equals("160040")) {
                Toast.makeText(RegisterActivity.this, getString(R.string.Request_time_is_too_moany), Toast.LENGTH_LONG).show();
            }
        } else if (what == 3) {

            mProgressDialog.dismiss();
            VerificationData2 verDate = (VerificationData2) object;
            // Only "0" passes; the views are swapped in place, so zUserName from this step is
            // still there for Last.
            if (verDate.getCode().equals("0")) {
                //成功
                token = verDate.getToken();
                userName.setVisibility(View.INVISIBLE);
                userVerification.setVisibility(View.INVISIBLE);
                checkBox.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
                verificationNUM.setVisibility(View.GONE);

                zhanghao.setText(getString(R.string.Enter_the_password));
                yanzhengma.setText(getString(R.string.Confirm_password));
                password1.setVisibility(View.VISIBLE);
                password2.setVisibility(View.VISIBLE);
                btn_last.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(RegisterActivity.this, getString(R.string.yzmfail), Toast.LENGTH_LONG).show();
            }
        } else if (what == 4) {
            mProgressDialog.dismiss();
            RegisterData code = (RegisterData) object;
            // "001002" counts as success here; the helper gets zPassword2, which equals zPassword1
            // after the check in Last.
            if (code.getCode().equals("001002")) {
                Toast.makeText(this, getString(R.string.Registered_successfully), Toast.LENGTH_LONG).show();
                // Given this Activity as context, Login finishes it after a successful login.
                Login login = new Login(this);
                login.LoginPost(zUserName, zPassword2);
            } else if (code.getCode().equals("9999")) {
                Toast.makeText(this, getString(R.string.This_account_has_been_registered), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.Registration_failed), Toast.LENGTH_LONG).show();
            }

        }
    }


}
