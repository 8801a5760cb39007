/*
 * Displays the blood pressure home layout and contains no logic beyond setting that content view.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalnotix.miaoyi.R;

/**
 * 描述：血压首页显示页面
 */

public class BloodPressureShowActivity extends AppCompatActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_show);
    }
}
