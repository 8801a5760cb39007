/*
 * Shows one blood pressure reading with a level icon, and under it a personal report text fetched
 * from the server. onCreate reads the token and name from the USERDATE preferences and binds the
 * views. It then fills them from whichever intent extras are present: a comma-separated monthly
 * value, a comma-separated weekly or daily value, or separate detail values. When more than one is
 * present, a later block overwrites the views set by an earlier one. Finally queryData sends the
 * token and sdl_id, and the reply comes back through onNext under request code 40, which must
 * match the code passed to getSubscriber.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

/**
 * 血压数据
 */
public class BloodPressureDataActivity extends BaseActivity {
    /**
     * Used only in the report greeting; it is null when the preferences hold no name.
     */
    private String name;
    private TextView gaoyaN, text_ml, xinlvN, bloodSugarDate;
    private ImageView img_bloodSugarLevel;
    private TextView tv_bp_show_title;
    private Toolbar toolbar;
    private String token;
    private String time;
    private String timeBloodP;
    /**
     * Record id taken from the intent and sent to the server by queryData.
     */
    private String sdl_id;
    private ProgressDialog mProgressDialog;
    /**
     * 月报
     **/
    private String highMonth;
    private String timeMonth;

    private String highBloodP1;
    private String timeBloodP1;


    private String highP;
    private String low;
    private String heart_rat;

    private String monthID;
    private String monthType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_data);
        SharedPreferences shared = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = shared.getString("token", "");
        name = shared.getString("name", null);
        sdl_id = getIntent().getStringExtra("sdl_id");
        // The views must be bound before the blocks below write to them, and before initCtrl,
        // which uses the toolbar.
        initView();
        initData();
        initCtrl();
        /**月报*/
        highMonth = getIntent().getStringExtra("highMonth");
        timeMonth = getIntent().getStringExtra("timeMonth");
        if (highMonth != null) {
            // Expects "systolic,diastolic,heart rate": fewer than three fields throws at
            // strAry[2], and a non-number throws NumberFormatException.
            String strAry[] = highMonth.split(",");
            // Both values must be in range for normal. "150,70" is not normal because 150 lies
            // above 119.
            if ((90 <= Integer.parseInt("" + strAry[0]) && Integer.parseInt(strAry[0]) <= 119)
                    && (60 <= Integer.parseInt("" + strAry[1]) && Integer.parseInt("" + strAry[1]) <= 79)) {
                img_bloodSugarLevel.setImageResource(R.mipmap.ico_normal);

            } else if (Integer.parseInt("" + strAry[0]) > 89 && Integer.parseInt("" + strAry[1]) > 59) {
                // Reaching here means systolic ≥ 120 or diastolic ≥ 80, so this test always
                // holds. For example, "125,85" gives ico_hight2.
                if (120 <= Integer.parseInt("" + strAry[0]) || Integer.parseInt("" + strAry[1]) >= 80)
                    img_bloodSugarLevel.setImageResource(R.mipmap.ico_hight2);


            } else {
                // Reached when systolic is 89 or less, or diastolic is 59 or less, even if the
                // other value is high: "85,70" and "130,55" both give ico_lower.
                img_bloodSugarLevel.setImageResource(R.mipmap.ico_lower);

            }
            // The fields map in order to the high, low and heart rate views, and the date view
            // takes the matching time extra.
            gaoyaN.setText(strAry[0]);
            text_ml.setText(strAry[1]);
            xinlvN.setText(strAry[2]);
            bloodSugarDate.setText(timeMonth);
        }
            /**周日月*/
        highBloodP1 = getIntent().getStringExtra("highBloodP1");
        timeBloodP1 = getIntent().getStringExtra("timeBloodP1");
        Log.e("999999999912213", "" + sdl_id);
        // Uses the same classification as the monthly block, and when both extras are present
        // these values replace the monthly ones.
        if (highBloodP1 != null) {
            String strAry[] = highBloodP1.split(",");
            if ((90 <= Integer.parseInt("" + strAry[0]) && Integer.parseInt(strAry[0]) <= 119)
                    && (60 <= Integer.parseInt("" + strAry[1]) && Integer.parseInt("" + strAry[1]) <= 79)) {
                img_bloodSugarLevel.setImageResource(R.mipmap.ico_normal);

            } else if (Integer.parseInt("" + strAry[0]) > 89 && Integer.parseInt("" + strAry[1]) > 59) {
                if (120 <= Integer.parseInt("" + strAry[0]) || Integer.parseInt("" + strAry[1]) >= 80)
                    img_bloodSugarLevel.setImageResource(R.mipmap.ico_hight2);
            } else {
                img_bloodSugarLevel.setImageResource(R.mipmap.ico_lower);

            }

            gaoyaN.setText(strAry[0]);
            text_ml.setText(strAry[1]);
            xinlvN.setText(strAry[2]);
            bloodSugarDate.setText(timeBloodP1);
        }

         /**详情*/
        highP = getIntent().getStringExtra("highP");
        low = getIntent().getStringExtra("low");
        heart_rat = getIntent().getStringExtra("heart_rat");
        time = getIntent().getStringExtra("timeBloodP");

        // Detail values arrive as separate extras, and both highP and low must parse as integers;
        // if low is missing, "" + low becomes "null" and parsing throws.
        if (highP != null) {

            // Normal needs both values in range, exactly as in the comma-separated blocks above:
            // "110,70" gives ico_normal.
            if ((90 <= Integer.parseInt("" + highP) && Integer.parseInt(highP) <= 119)
                    && (60 <= Integer.parseInt("" + low) && Integer.parseInt("" + low) <= 79)) {
                img_bloodSugarLevel.setImageResource(R.mipmap.ico_normal);

            } else if (Integer.parseInt("" + highP) > 89 && Integer.parseInt("" + low) > 59) {
                if (120 <= Integer.parseInt("" + highP) || Integer.parseInt("" + low) >= 80)
                    img_bloodSugarLevel.setImageResource(R.mipmap.ico_hight2);

            } else {
                img_bloodSugarLevel.setImageResource(R.mipmap.ico_lower);

            }

            gaoyaN.setText(highP);
            text_ml.setText(low);
            xinlvN.setText(heart_rat);
            bloodSugarDate.setText(time);
            Log.e("0000000000000", "" + xinlvN);
        }
        monthType = getIntent().getStringExtra("monthType");
        monthID = getIntent().getStringExtra("monthID");
        // Runs whichever display block ran; with no sdl_id extra the id sent is null.
        queryData();

    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_bloodPressureData);
        gaoyaN = (TextView) findViewById(R.id.gaoyaN);
        text_ml = (TextView) findViewById(R.id.text_ml);
        xinlvN = (TextView) findViewById(R.id.xinlvN);
        bloodSugarDate = (TextView) findViewById(R.id.bloodSugarDate);
        tv_bp_show_title = (TextView) findViewById(R.id.tv_bp_show_title);
        tv_bp_show_title = (TextView) findViewById(R.id.tv_bp_show_title);
        img_bloodSugarLevel = (ImageView) findViewById(R.id.img_bloodSugarLevel);
    }

    private void initData() {

    }

    private void initCtrl() {
        // The back arrow in the toolbar closes this screen the same way as the system back key.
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

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

    }

    @Override
    public void onNext(Object object, int what) {
        // Request code 40 pairs this branch with the subscriber created in queryData.
        switch (what) {
            case 40:
                ReportIDSelectHealthDataBean bean = (ReportIDSelectHealthDataBean) object;
                // The server text is URL-decoded, and its "{NAME}{GENDER}" placeholder becomes a
                // greeting with the stored name; a null name is appended as "null".
                String presentation = DecodeUtf8.URLDncoder(bean.getPresentation());
                presentation = presentation.replace("{NAME}{GENDER}", "尊敬的 : " + name);
                tv_bp_show_title.setText(presentation);
                Log.e("presentation6666", presentation);
                break;

        }
    }

    /**
     * Sends the token and record id as a JSON body built by Gson, and the result is delivered
     * later to onNext with code 40.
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

    private class CommonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getAction();

        }
    }


}
