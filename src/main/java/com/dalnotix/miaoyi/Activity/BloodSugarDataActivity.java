/*
 * Shows one blood sugar reading with a level icon, and under it a personal report text fetched
 * from the server. onCreate reads the token and name from the USERDATE preferences and binds the
 * views. It then checks four optional intent extras in a fixed order: the weekly or monthly
 * "sugarValue", the daily value, the monthly value and the weekly value. Each one present
 * overwrites what the earlier blocks set, so the last one present decides what is shown. queryData
 * then requests the report by sdl_id, and onNext puts the decoded text into the title view when
 * code 40 answers.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.ReportIDSelectHealthDataBean;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.DecodeUtf8;

/*
 * 血糖数据
 */
public class BloodSugarDataActivity extends BaseActivity {

    private ProgressDialog mProgressDialog;
    private String token;
    private String high;
    private String time;
    private String sdl_id;
    private String name;
    private TextView bloodSugarDate;
    private TextView bloodSugarNumber;
    private ImageView bloodSugarLevel;
    private TextView tv_bp_show_title;
    private Toolbar toolbar;
    private String sugarVlaue;
    private String timeSugarM;
    private String sugarValue;
    private String sugarTimeValue;
    private String sugarValue1;
    private String sugarVlaueMonth;
    private String sugarWeekVlaue;
    private String timeWeek;
    private String timeMonth;

    private String weekType;
    private String weekID;
    private String heart_rat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar_data);
        SharedPreferences shared = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = shared.getString("token", "");
        name = shared.getString("name", null);
        initView();
        initData();
        initCtrl();
        /**日报*/
        timeSugarM = getIntent().getStringExtra("timeSugarM");
        sugarVlaue = getIntent().getStringExtra("sugarVlaue");
        high = getIntent().getStringExtra("high");
        // Record id sent by queryData; null when the caller gives none.
        sdl_id = getIntent().getStringExtra("sdl_id");
         /**周月*/
        sugarValue1 = getIntent().getStringExtra("sugarValue");
        sugarTimeValue = getIntent().getStringExtra("sugarTimeValue");
        sugarVlaueMonth = getIntent().getStringExtra("sugarVlaueMonth");
        timeMonth = getIntent().getStringExtra("timeMonth");
        sugarWeekVlaue = getIntent().getStringExtra("sugarWeekVlaue");
        timeWeek = getIntent().getStringExtra("timeWeek");
        if (sugarValue1 != null) {
            // Only the first comma-separated field is used, and it must parse as a float or
            // parsing throws.
            String strAry1[] = sugarValue1.split(",");
            // Normal covers 3.9 to 6.1, both ends included, after float-to-double promotion: 5.0
            // is normal, 3.5 gives ico_lower and 7.2 gives ico_hight2.
            if ((3.9 <= Float.parseFloat(strAry1[0]) && Float.parseFloat(strAry1[0]) <= 6.1)) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_normal);
            } else if (Float.parseFloat(strAry1[0]) <= 3.9) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_lower);
            } else if (Float.parseFloat(strAry1[0]) >= 3.9) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_hight2);
            }
            bloodSugarDate.setText(sugarTimeValue);
            bloodSugarNumber.setText(strAry1[0]);

        }
        // The daily value sets the number and date but not the icon, so the icon keeps whatever an
        // earlier block or the layout gave it.
        if (sugarVlaue != null) {
            bloodSugarNumber.setText(sugarVlaue);
            bloodSugarDate.setText(timeSugarM);
        }
        if (sugarVlaueMonth != null) {
            String strAry2[] = sugarVlaueMonth.split(",");
            if ((3.9 <= Float.parseFloat(strAry2[0]) && Float.parseFloat(strAry2[0]) <= 6.1)) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_normal);
            } else if (Float.parseFloat(strAry2[0]) <= 3.9) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_lower);
            } else if (Float.parseFloat(strAry2[0]) >= 3.9) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_hight2);
            }
            // These two calls are overwritten two lines later, so the screen keeps the monthly
            // value and timeMonth.
            bloodSugarNumber.setText(sugarWeekVlaue);
            bloodSugarDate.setText(timeWeek);
            bloodSugarNumber.setText(strAry2[0]);
            bloodSugarDate.setText(timeMonth);

        }
        // This block runs last, so when the weekly extra is present its value and timeWeek replace
        // anything shown by the blocks above.
        if (sugarWeekVlaue != null) {
            String strAry3[] = sugarWeekVlaue.split(",");
            if ((3.9 <= Float.parseFloat(strAry3[0]) && Float.parseFloat(strAry3[0]) <= 6.1)) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_normal);
            } else if (Float.parseFloat(strAry3[0]) <= 3.9) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_lower);
            } else if (Float.parseFloat(strAry3[0]) >= 3.9) {
                bloodSugarLevel.setImageResource(R.mipmap.ico_hight2);
            }
            bloodSugarNumber.setText(strAry3[0]);
            bloodSugarDate.setText(timeWeek);
        }
        weekType = getIntent().getStringExtra("weekType");
        weekID = getIntent().getStringExtra("weekID");
        // The report request runs whichever reading was shown, using the token and sdl_id read
        // above.
        queryData();

    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_bloodSugarData);
        bloodSugarNumber = (TextView) findViewById(R.id.bloodSugarNumber);
        bloodSugarDate = (TextView) findViewById(R.id.bloodSugarDate1);
        bloodSugarLevel = (ImageView) findViewById(R.id.bloodSugarLevel);
        tv_bp_show_title = (TextView) findViewById(R.id.tv_bp_show_title);
    }

    private void initData() {

    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the same token and id JSON as the blood pressure screen and shares request code 40
     * with onNext.
     */
    private void queryData() {
        ReportIDSelectHealthDataBean reportIDSelectHealthDataBean = new ReportIDSelectHealthDataBean();
        Log.e("8888888888877", "" + sdl_id);
        reportIDSelectHealthDataBean.setToken(token);
        reportIDSelectHealthDataBean.setId(sdl_id);
        Gson gson = new Gson();
        String data = gson.toJson(reportIDSelectHealthDataBean);
        BloodPressureSugarManager
                .getInstance()
                .reportIDSelectHealthDataBean(data, getSubscriber(40));
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

    }

    @Override
    public void onNext(Object object, int what) {
        switch (what) {
            case 40:
                ReportIDSelectHealthDataBean bean = (ReportIDSelectHealthDataBean) object;
                // The text is URL-decoded, and its "{NAME}{GENDER}" placeholder becomes a
                // greeting; a missing name is appended as "null".
                String presentation = DecodeUtf8.URLDncoder(bean.getPresentation());
                presentation = presentation.replace("{NAME}{GENDER}", "尊敬的 : " + name);
                tv_bp_show_title.setText(presentation);
                Log.e("presentation6666", presentation);
                break;


        }
    }
}
