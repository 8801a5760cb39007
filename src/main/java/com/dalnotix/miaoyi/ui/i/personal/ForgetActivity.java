/*
 * Resets a forgotten password in two steps on one screen. Verification sends the phone number to
 * request a code. Next_forget submits the phone and code; a successful reply stores the returned
 * token in tokens and swaps the phone and code fields for two password fields. Last_forget then
 * sends the phone, the new password and that token. Each request goes through UserDataManager with
 * a numeric tag from getSubscriber, and onNext branches on that tag (2, 5 or 6) to handle the
 * reply, while Next_forget and Last_forget show mProgressDialog until the reply or onError
 * dismisses it.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.bean.CodeData;
import com.dalnotix.miaoyi.ui.i.bean.ForgetPasswordVerificationData;
import com.dalnotix.miaoyi.ui.i.bean.ResetPasswordData;
import com.dalnotix.miaoyi.utils.MyCountTimer;

public class ForgetActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView zhanghao_forget, verificationNUM, yanzhengma_forget;
    private EditText userName, userPassword, password3, password4;
    private Button btn_next, btn_last;
    /**
     * code holds the message string of the latest code-request reply; tokens is filled only by a
     * successful verification reply and is sent with the reset request.
     */
    private String code, Messgae, tokens;
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        initView();
        initCtrl();

    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_forgetActivity);

        zhanghao_forget = (TextView) findViewById(R.id.zhanghao_forget);
        userName = (EditText) findViewById(R.id.userName_forget);
        yanzhengma_forget = (TextView) findViewById(R.id.yanzhengma_forget);
        userPassword = (EditText) findViewById(R.id.userPassword_forget);
        btn_next = (Button) findViewById(R.id.Next_forget);


        verificationNUM = (TextView) findViewById(R.id.verificationNUM_forget);
        // The same colour value is passed again as the second argument to MyCountTimer in
        // Verification.
        verificationNUM.setTextColor(0xff01b1ec);


        password3 = (EditText) findViewById(R.id.password3);
        password4 = (EditText) findViewById(R.id.password4);
        btn_last = (Button) findViewById(R.id.Last_forget);
    }


    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left);
        setSupportActionBar(toolbar);
        // The back arrow simply finishes this screen, so an abandoned reset keeps no state.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }

    /**
     * Only the length is checked, so any 11-character input passes, while 10 or 12 characters show
     * the format toast and send nothing. The request body is CodeData serialised with Gson, with
     * type "0".
     */
    public void Verification(View view) {
        if (userName.getText().toString().length() == 11) {
            CodeData data2 = new CodeData();
            data2.setTelePhone(userName.getText().toString());
            data2.setType("0");
            Gson gson = new Gson();
            String data = gson.toJson(data2);

            UserDataManager.getInstance().getCode(data, getSubscriber(2));
            // The label is greyed and the countdown started as soon as the request is issued,
            // without waiting for the tag 2 reply.
            verificationNUM.setTextColor(0xff969696);
            MyCountTimer timeCount = new MyCountTimer(verificationNUM, 0xff01b1ec, 0xff969696);
            timeCount.start();
        } else {
            Toast.makeText(ForgetActivity.this, getString(R.string.Please_enter_correct_phone_number_format), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The phone is checked before the code, so at most one field error shows per tap; the code is
     * trimmed before sending and the phone is not.
     */
    public void Next_forget(View view) {
        if (userName.getText().toString() == null || userName.getText().toString().equals("")) {
            userName.setError(getString(R.string.Mobile_phone_number_cant_be_empty));
        } else if (userPassword.getText().toString() == null || userPassword.getText().toString().equals("")) {
            userPassword.setError(getString(R.string.Verification_code_cannot_be_empty));
        } else {
            ForgetPasswordVerificationData PasswordVerificationData = new ForgetPasswordVerificationData();
            PasswordVerificationData.setTelePhone(userName.getText().toString());
            PasswordVerificationData.setCheckCode(userPassword.getText().toString().trim());
            Gson gson = new Gson();
            String data = gson.toJson(PasswordVerificationData);
            UserDataManager.getInstance().ForgetPasswordVerification(data, getSubscriber(5));
            // The dialog is shown after the call is issued; tapping outside dismisses it without
            // cancelling the request, and the tag 5 branch of onNext still calls dismiss on it.
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        }

    }

    /**
     * Length is checked on the trimmed first field before the match, so "abc12" (5 characters)
     * gets the too-short toast, while "abc123" against "abc124" reaches the mismatch toast.
     */
    public void Last_forget(View view) {
        if (password3.getText().toString().trim().length() < 6) {
            Toast.makeText(ForgetActivity.this, getString(R.string.Two_passwords_tooalone), Toast.LENGTH_LONG).show();
        } else if (password3.getText().toString().trim().equals("") && password4.getText().toString().trim().equals("")) {
            Toast.makeText(ForgetActivity.this, getString(R.string.Two_passwords_empty), Toast.LENGTH_LONG).show();

        } else if (!password3.getText().toString().trim().equals(password4.getText().toString().trim())) {
            Toast.makeText(ForgetActivity.this, getString(R.string.Two_passwords_donot_match), Toast.LENGTH_LONG).show();

        } else {
            ResetPasswordData Password = new ResetPasswordData();
            // userName is only made invisible by the tag 5 reply, not cleared, so the phone
            // verified in the first step is the one sent here.
            Password.setTelePhone(userName.getText().toString());
            Password.setNewPassword(password4.getText().toString());
            // tokens is set only in the success branch for tag 5, the same branch that makes these
            // password fields and this button visible.
            Password.setToken(tokens);
            Gson gson = new Gson();
            String data = gson.toJson(Password);
            UserDataManager.getInstance().ResetPassword(data, getSubscriber(6));
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // no dialog is shown while the verification code is being requested
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // The same toast is shown whatever the tag, so a failed code request, verification or
        // reset all look alike to the user.
        Toast.makeText(ForgetActivity.this, getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {

        // For tag 2 the message field carries a status string; three known values each get their
        // own toast, and any other value shows nothing.
        if (what == 2) {
            CodeData GetCode = (CodeData) object;
            code = GetCode.getMessage();
            if (code.equals("900009")) {
                Toast.makeText(ForgetActivity.this, getString(R.string.Request_time_is_too_short), Toast.LENGTH_LONG).show();

            } else if (code.equals("160040")) {
                Toast.makeText(ForgetActivity.this, getString(R.string.Request_time_is_too_moany), Toast.LENGTH_LONG).show();

            } else if (code.equals("22222")) {
                Toast.makeText(ForgetActivity.this, getString(R.string.WeiZhuCe), Toast.LENGTH_LONG).show();
            }
        } else if (what == 5) {
            mProgressDialog.dismiss();
            ForgetPasswordVerificationData ficationData = (ForgetPasswordVerificationData) object;
            // Code "0" means the code was accepted: the token is kept and the screen switches to
            // the password step by hiding the phone, code, Next and resend views, relabelling the
            // two captions and showing the password fields and final button.
            if (ficationData.getCode().equals("0")) {
                ficationData.getMessgae();
                tokens = ficationData.getToken();
                userName.setVisibility(View.INVISIBLE);
                userPassword.setVisibility(View.INVISIBLE);
                btn_next.setVisibility(View.GONE);
                verificationNUM.setVisibility(View.GONE);
                zhanghao_forget.setText(getString(R.string.Enter_the_password));
                yanzhengma_forget.setText(getString(R.string.Confirm_password));
                password3.setVisibility(View.VISIBLE);
                password4.setVisibility(View.VISIBLE);
                btn_last.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(ForgetActivity.this, getString(R.string.Validation_message_failure), Toast.LENGTH_LONG).show();
            }
        } else if (what == 6) {
            mProgressDialog.dismiss();
            ResetPasswordData reset = (ResetPasswordData) object;

            // Only "0" counts as success and closes the screen; any other code leaves the password
            // fields in place for another attempt.
            if (reset.getCode().toString().equals("0")) {

                Toast.makeText(ForgetActivity.this, getString(R.string.Password_reset_successfully), Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(ForgetActivity.this, getString(R.string.Password_reset_failed), Toast.LENGTH_LONG).show();
            }
        }
    }
}
