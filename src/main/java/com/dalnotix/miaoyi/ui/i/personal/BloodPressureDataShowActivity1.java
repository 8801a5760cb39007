/*
 * Shows a list of blood pressure history readings for the period named by the "title" extra.
 * onCreate reads the saved token, builds the views, sends one history request tagged 17, and gives
 * the adapter the valueBeen list. The response arrives later through the onNext and onError
 * callbacks inherited from BloodPressureShowQquipmentActivity. onNext adds the readings to that
 * same list and refreshes the adapter. initView has to run before queryData, because queryData
 * reads the title that initView sets.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.BloodPressureDataShowAdapter;
import com.dalnotix.miaoyi.ui.i.bean.QueryPressureHistoryHealthData;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureShowQquipmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：血压历史数据显示界面
 */

public class BloodPressureDataShowActivity1 extends BloodPressureShowQquipmentActivity {
    private BloodPressureDataShowAdapter adapter;
    private Toolbar toolbar;
    private ListView lv_blood_pressure;
    private TextView tv_show_title;
    private TextView tv_high_low_value, tv_heart_rate_value;
    private TextView tv_send_doctor;
    private List<String> list;
    /**
     * The adapter holds this same list instance. onNext appends to it in place, so new rows appear
     * after notifyDataSetChanged without calling setData again.
     */
    private List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> valueBeen;
    private String title,token;
    List<String> temphighpress = new ArrayList<>();
    List<String> templowpress = new ArrayList<>();
    List<String> tempheartrate = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no token has been saved, the empty default is still sent in the request.
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        token = sp.getString("token", "");
        setContentView(R.layout.activity_blood_pressure_show1);
        adapter = new BloodPressureDataShowAdapter(this);
        valueBeen = new ArrayList<>();
        list = new ArrayList<>();
        // Order matters: initView sets title, and queryData calls title.equals, so title must be
        // assigned first.
        initView();
        initCtrl();
        queryData();
            // The adapter gets the list object, not a copy. Entries that onNext adds later show up
            // after notifyDataSetChanged.
            adapter.setData(valueBeen);
        lv_blood_pressure.setAdapter(adapter);
    }

    /**
     * 描述：请求数据
     */
    private void queryData() {
        QueryPressureHistoryHealthData healthData = new QueryPressureHistoryHealthData();
        // Maps the four exact titles sent by BloodPressureHistoryDataActivity to date types. Any
        // other title leaves the date type unset.
        if (title.equals("当天血压")){
            healthData.setDateType("day");
        }else if (title.equals("一周血压")){
            healthData.setDateType("week");
        }else if (title.equals("一月血压")){
            healthData.setDateType("month");
        }else if (title.equals("一年血压")){
            healthData.setDateType("year");
        }
        healthData.setToken(token);
        healthData.setHealthType("1");
        // Only the first page is requested, with 15 rows per page, so at most that page's entries
        // are shown.
        healthData.setPages("1");
        healthData.setRows("15");
        Gson gson = new Gson();
        String data = gson.toJson(healthData);
        // Code 17 tags this request. onNext and onError check the same code to pick out its
        // result.
        BloodPressureSugarManager.getInstance().downloadBloodPressureHealthHistoryData(data, getSubscriber(17));
    }

    /**
     * 描述：初始化View
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_histoy_data_show);
        tv_show_title = (TextView) findViewById(R.id.tv_show_title);
        lv_blood_pressure = (ListView) findViewById(R.id.lv_blood_pressure);
        tv_high_low_value = (TextView) findViewById(R.id.tv_high_low_value);
        tv_heart_rate_value = (TextView) findViewById(R.id.tv_heart_rate_value);
        title = getIntent().getStringExtra("title");
        if (title==null){
            title="当天血压";
        }
        tv_show_title.setText(title);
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
    public void onCompleted(int what) {
        
    }

    @Override
    public void onError(Throwable e, int what) {
        // Only a failure of request 17 shows a toast. Errors for other codes are ignored.
        if (what==17){
            Toast.makeText(this, "血压历史数据获取失败", Toast.LENGTH_SHORT).show();
        }
        
    }

    /**
     * 获取网络请求的数据
     */
    @Override
    public void onNext(Object object, int what) {
        // Flattens the grouped response. Every value entry of every datalist group is appended in
        // order, so groups of 2 and 3 entries give 5 rows. The list is never cleared, so a second
        // response for 17 adds to the rows already there.
        if (what==17){
            QueryPressureHistoryHealthData healthDConata = (QueryPressureHistoryHealthData) object;
            for (int i=0;i<healthDConata.getDatalist().size();i++){
                for (int j=0;j<healthDConata.getDatalist().get(i).getValue().size();j++){
                    Log.e("11111112",healthDConata.getDatalist().get(i).getValue().get(j).getHealthdata());
                    valueBeen.add(healthDConata.getDatalist().get(i).getValue().get(j));
                }
                // Runs once per group, after that group's entries have been added.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
