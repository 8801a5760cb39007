/*
 * Entry screen for the blood pressure meter with two rows. One opens BloodPressureActivity1 to
 * start a test, and the other opens BloodPressureHistoryDataActivity to browse past readings.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureActivity1;

public class BloodPressureMeterActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private LinearLayout ll_start_test;
    private LinearLayout ll_history_data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_meter);
        initView();
        initCtrl();
        // Registered after initView has looked up both rows, so neither field is null here.
        ll_start_test.setOnClickListener(this);
        ll_history_data.setOnClickListener(this);
    }

    /**
     * 描述：初始化View
     */
    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_blood_pressure_meter);
        ll_start_test = (LinearLayout) findViewById(R.id.ll_start_test);
        ll_history_data = (LinearLayout) findViewById(R.id.ll_history_data);
    }

    /**
     * 描述：初始化控件功能
     */
    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();   //点击ToolBar的Home键返回
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Chooses the target screen from the id of the clicked row. No extras are passed.
        switch (view.getId()){
            case R.id.ll_start_test:
                startActivity(new Intent(BloodPressureMeterActivity.this, BloodPressureActivity1.class));
                break;
            case R.id.ll_history_data:
                startActivity(new Intent(BloodPressureMeterActivity.this, BloodPressureHistoryDataActivity.class));
                break;
        }
    }
}
