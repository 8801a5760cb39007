/*
 * Offers four selectable rows (day, week, month, year), each opening
 * BloodPressureDataShowActivity1 with a matching "title" extra. The receiving screen compares
 * these exact strings to choose its date type, so any text changed here has to be changed there as
 * well. The toolbar back button closes the screen.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;

/**
 * 描述：血压历史数据页面
 */

public class BloodPressureHistoryDataActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private LinearLayout ll_day_select;
    private LinearLayout ll_week_select;
    private LinearLayout ll_month_select;
    private LinearLayout ll_year_select;
    private TextView tv_day,tv_week,tv_month,tv_year;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout used here is activity_blood_sugar_history_data, and it must contain every
        // view id looked up in initView.
        setContentView(R.layout.activity_blood_sugar_history_data);
        initView();
        initCtrl();
        // Listeners are attached only after initView, because the row fields are null until then.
        ll_day_select.setOnClickListener(this);
        ll_week_select.setOnClickListener(this);
        ll_month_select.setOnClickListener(this);
        ll_year_select.setOnClickListener(this);
    }

    /**
     * 描述：初始化View
     */
    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_history_data);
        ll_day_select = (LinearLayout) findViewById(R.id.ll_day_select);
        ll_week_select = (LinearLayout) findViewById(R.id.ll_week_select);
        ll_month_select = (LinearLayout) findViewById(R.id.ll_month_select);
        ll_year_select = (LinearLayout) findViewById(R.id.ll_year_select);
        tv_day=(TextView)findViewById(R.id.tv_day);
        tv_week=(TextView)findViewById(R.id.tv_week);
        tv_month=(TextView)findViewById(R.id.tv_month);
        tv_year=(TextView)findViewById(R.id.tv_year);
    }

    /**
     * 描述：初始化控件功能
     */
    private void initCtrl() {
        // Sets the navigation icon first, then the click listener, so the toolbar back button has
        // an icon to tap.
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
        // All four cases open the same screen and differ only in the title string. A click from
        // any other view does nothing.
        switch (view.getId()){
            case R.id.ll_day_select:
                Intent intent = new Intent(BloodPressureHistoryDataActivity.this, BloodPressureDataShowActivity1.class);
                intent.putExtra("title","当天血压");
                startActivity(intent);
                break;
            case R.id.ll_week_select:
                Intent intent1 = new Intent(BloodPressureHistoryDataActivity.this, BloodPressureDataShowActivity1.class);
                intent1.putExtra("title","一周血压");
                startActivity(intent1);
                break;
            case R.id.ll_month_select:
                Intent intent2 = new Intent(BloodPressureHistoryDataActivity.this, BloodPressureDataShowActivity1.class);
                intent2.putExtra("title","一月血压");
                startActivity(intent2);
                break;
            case R.id.ll_year_select:
                // Same as the cases above, chained into a single expression.
                startActivity(new Intent(BloodPressureHistoryDataActivity.this, BloodPressureDataShowActivity1.class).putExtra("title","一年血压"));
                break;
        }
    }
}
