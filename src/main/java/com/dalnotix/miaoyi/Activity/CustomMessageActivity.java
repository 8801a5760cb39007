/*
 * On creation, uploads one fixed health record of type "1" for the user id stored at login, and
 * shows a success toast once any reply arrives.
 */
package com.dalnotix.miaoyi.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;

public class CustomMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_message);

        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        //得到userid
        String userIdN = sp.getString("UserId", "");

        UploadHealthData uploadHealthData = new UploadHealthData();
        uploadHealthData.setId("aa");
        uploadHealthData.setType("1");
        uploadHealthData.setUserID(userIdN);
        // Addition runs left to right, so 107+"," gives "107," and the whole expression yields the
        // string "107,99,100".
        String measureValue = 107+","+99+","+100;

        Log.e("--------------------", "measureValue:" + measureValue);
        uploadHealthData.setHealthdata(measureValue);

        Gson g = new Gson();
        String json = g.toJson(uploadHealthData);
        // Tag 17 marks this request, but onNext shows the same toast without checking it.
        BloodPressureSugarManager.getInstance().uplodHealthData(json,getSubscriber(17));
    }



    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
    }

    @Override
    public void onNext(Object object, int what) {
        // Shown for every reply, without reading its content or its tag.
        Toast.makeText(CustomMessageActivity.this,getString(R.string.chenggong) , Toast.LENGTH_LONG).show();
    }
}
