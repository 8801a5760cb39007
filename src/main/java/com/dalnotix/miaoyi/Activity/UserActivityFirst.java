/*
 * Lets a user pick one of two images, sends a profile update for the stored user with a fixed sex
 * value, and opens MainActivity once the server answers. onCreate binds the views, loads token,
 * UserId and name from the USERDATE preferences, and then wires the click handlers, which need
 * those fields already loaded. The upload goes through UserDataManager with request tag 12. onNext
 * and onError, called back with that tag, close the progress dialog that the handler opened.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;
import com.dalnotix.miaoyi.ui.i.usercenter.UserPostMessage;

public class UserActivityFirst extends BaseActivity {

    private ImageView man_img;
    private ImageView women_img;
    private String token;
    private String UserId;
    private String name;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_first);
        initView();
        initData();
        initCtrl();
    }

    private void initView(){
        man_img = (ImageView)findViewById(R.id.man_img);
        women_img = (ImageView)findViewById(R.id.women_img);
    }

    private void initData(){
        // Missing keys fall back to empty strings, so a request can still go out with an empty id,
        // name or token.
        SharedPreferences sp = getSharedPreferences("USERDATE",MODE_PRIVATE);
        token = sp.getString("token", "");
        UserId = sp.getString("UserId", "");
        name = sp.getString("name", "");
    }

    private void initCtrl(){
        man_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both handlers send the same payload except for sex: birth, address and idcard
                // are empty, community is fixed at 1 and state at 0.
                UserPostMessage UPM = new UserPostMessage();
                UPM.setId(UserId);
                // This handler sends sex 0, while the women_img handler sends 1.
                UPM.setSex("0");
                UPM.setBirth("");
                UPM.setAddress("");
                UPM.setIdcard("");
                UPM.setCommunity("1");
                UPM.setState("0");
                UPM.setName(name);
                UPM.setToken(token);
                Gson gson=new Gson();
                String data=gson.toJson(UPM);
                UserDataManager.getInstance().dataUP(data,getSubscriber(12));
                // The dialog is shown after the request has started, and a touch outside it
                // dismisses it.
                mProgressDialog = ProgressDialog.show(UserActivityFirst.this, null,getString(R.string.dialog));
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
        });

        women_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPostMessage UPM = new UserPostMessage();
                UPM.setId(UserId);
                UPM.setSex("1");
                UPM.setBirth("");
                UPM.setAddress("");
                UPM.setIdcard("");
                UPM.setCommunity("1");
                UPM.setState("0");
                UPM.setName(name);
                UPM.setToken(token);
                Gson gson=new Gson();
                String data=gson.toJson(UPM);
                UserDataManager.getInstance().dataUP(data,getSubscriber(12));

                mProgressDialog = ProgressDialog.show(UserActivityFirst.this, null,getString(R.string.dialog));
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
        });
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(this, getString(R.string.Network_anomalies), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        // Only tag 12, the one both handlers pass to getSubscriber, leads on. Finishing after
        // starting MainActivity takes this screen off the back stack.
        switch (what){
            case 12:
                mProgressDialog.dismiss();
                Intent intent = new Intent(UserActivityFirst.this, MainActivity.class);
                startActivity(intent);
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so it cannot close this screen, and every other key returns false
        // without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }
}
