/*
 * Shows a weekly or monthly blood-pressure report that the server returns as HTML, in a WebView.
 * Intent extras choose the request: the week fields, then the month fields, then jp_date_type,
 * with each later match overwriting the JSON body and the toolbar title set by an earlier one.
 * queryData sends that body through BloodPressureSugarManager under tag 38. onNext decodes the
 * returned presentation, puts the stored user name in, and loads it; onError and an empty
 * presentation switch to the empty-state layout.
 */
package com.dalnotix.miaoyi.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.WeekMonthDataBean;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.DecodeUtf8;

import java.util.Calendar;
import java.util.Date;

public class SelectBloodPressureOneWeekDataReportActivity extends BaseActivity {


    private Toolbar toolbar;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private ProgressBar pr_bar;
    private TextView tv_week_report_data;
    private String token;
    private String sex;
    private Calendar c;
    /**
     * Calendar.DAY_OF_WEEK for today, from 1 for Sunday through 7 for Saturday.
     */
    int weekDay;
    private String week;
    private String week_type;
    private String week_date_type;
    private String month;
    private String month_type;
    private String month_date_type;
    private String name;
    private LinearLayout ll_noting_data;
    private String jp_type;
    private String jp_date_type;
    /**
     * The JSON request body built by queryData; it stays null when none of the selecting extras is
     * present.
     */
    private String bean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_blood_pressure_one_week_data_report);


        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = sp.getString("token", null);
        name = sp.getString("name",null);
        c = Calendar.getInstance();
        c.setTime(new Date());
        weekDay = c.get(Calendar.DAY_OF_WEEK) ;

        week = getIntent().getStringExtra("week");
        week_type = getIntent().getStringExtra("week_type");
        week_date_type = getIntent().getStringExtra("week_date_type");
        jp_type = getIntent().getStringExtra("jp_type");
        jp_date_type = getIntent().getStringExtra("jp_date_type");
        month = getIntent().getStringExtra("month");
        month_type = getIntent().getStringExtra("month_type");
        month_date_type = getIntent().getStringExtra("month_date_type");
        initView();
        initCtrl();

        // The request is sent before the title is chosen; both read the same extras, in the same
        // order.
        queryData();//星期的查询

        // Title priority matches the query: month overrides week, and jp_date_type overrides both.
        // Any jp_date_type other than "1" gives the monthly title, including values the query does
        // not handle.
        if (week != null) {
            tv_week_report_data.setText(week);
        }
        if (month != null) {
            tv_week_report_data.setText(month);
        }

        if (jp_date_type != null) {
            if (jp_date_type.equals("1")) {//周
                tv_week_report_data.setText(getString(R.string.xueyazhoubao));
            } else {//月
                tv_week_report_data.setText(getString(R.string.xueyayuebao));
            }
        }

    }

    private void queryData() {
        WeekMonthDataBean data = new WeekMonthDataBean();
        Gson gson = new Gson();

        // All branches reuse one WeekMonthDataBean and reserialize it, so the last matching branch
        // wins. With both "week" and "month" present, the month type and date type are sent.
        if (week != null) {
            data.setDate_type(week_date_type);
            data.setToken(token);
            data.setType(week_type);
            bean = gson.toJson(data);

        }
        if (month != null) {
            data.setDate_type(month_date_type);
            data.setToken(token);
            data.setType(month_type);
            bean = gson.toJson(data);

        }

        // Fixes type "1" and mirrors date type "1" or "2". Other values leave bean as an earlier
        // branch set it.
        if (jp_date_type != null) {
            if (jp_date_type.equals("1")) {//周
                data.setDate_type("1");
                data.setToken(token);
                data.setType("1");
                bean = gson.toJson(data);
            } else if (jp_date_type.equals("2")) {//月
                data.setDate_type("2");
                data.setToken(token);
                data.setType("1");
                bean = gson.toJson(data);
            }
        }




        // Tag 38 is the value onNext checks before reading the report.
        BloodPressureSugarManager.getInstance().weekMonthData(bean,getSubscriber(38));

    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_week_report_data);
        tv_week_report_data = (TextView) findViewById(R.id.tv_week_report_data);
        ll_noting_data = (LinearLayout) findViewById(R.id.ll_noting_data);
        mWebView = (WebView) findViewById(R.id.web);
        pr_bar = (ProgressBar) findViewById(R.id.pr_bar);
        mWebSettings = mWebView.getSettings();
        // JavaScript is enabled because the report is rendered HTML. Built-in zoom controls and
        // zoom support let the user scale it.
        mWebSettings.setJavaScriptEnabled(true);
        //设置WebViw支持缩放
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setLightTouchEnabled(true);
        mWebSettings.setSupportZoom(true);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setHapticFeedbackEnabled(false);//关闭触感反馈
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the bar once loading reaches 100. Below that, it shows the bar again if it
                // was hidden and updates the progress.
                if (newProgress == 100) {
                    //隐藏进度条
                    pr_bar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == pr_bar.getVisibility()) {
                        pr_bar.setVisibility(View.VISIBLE);
                    }
                    pr_bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }


        });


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
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Any request failure replaces the WebView with the no-data layout.
        ll_noting_data.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

    }

    @Override
    public void onNext(Object o, int what) {
        // The cast runs before the tag check, so every onNext callback on this screen must carry a
        // WeekMonthDataBean.
        WeekMonthDataBean bean = (WeekMonthDataBean) o;



        if(what==38){


            String html = DecodeUtf8.URLDncoder(bean.getResultMap().getPresentation());

            // The raw presentation length is checked after decoding. An empty report shows the
            // no-data layout, but the replace and load below still run on the hidden WebView.
            if (bean.getResultMap().getPresentation().length()==0) {
                ll_noting_data.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);

            }

            // The placeholder pair becomes " : " plus the stored name, so with a name of "Li" the
            // text reads " : Li". With no stored name, string concatenation inserts "null".
            html=html.replace("{NAME}{GENDER}"," : "+name);

            // A null base URL loads the page as inline data, decoded as UTF-8 text/html. The whole
            // page is then logged at error level.
            mWebView.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
            Log.e("hhhhhhhhhhh",html);
        }

    }
}
