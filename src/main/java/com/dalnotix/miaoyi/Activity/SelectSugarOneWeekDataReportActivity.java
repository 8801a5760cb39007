/*
 * Shows a weekly or monthly blood-sugar report that the server returns as HTML, in a WebView.
 * Intent extras for week, month or jp_week_date_type pick the request and the toolbar title, and a
 * later match overrides an earlier one. queryData sends the JSON body through
 * BloodPressureSugarManager under tag 38. onNext checks the presentation for null or empty before
 * decoding it, puts the stored name in, and loads the page; onError switches to the empty-state
 * layout.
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

public class SelectSugarOneWeekDataReportActivity extends BaseActivity  {
    private Toolbar toolbar;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private ProgressBar pr_bar;
    private TextView tv_month_report_data;
    private String token;
    private String sex;
    private String blood_week;
    private String blood_week_type;
    private String blood_week_date_type;
    private String blood_month;
    private String blood_month_type;
    private String blood_month_date_type;
    private String name;
    private String jp_week_type;
    private String jp_week_date_type;
    private LinearLayout ll_noting_data;
    /**
     * The JSON request body from queryData; it stays null when none of the selecting extras is
     * present.
     */
    private String bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_one_week_data_report);


        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = sp.getString("token", null);
        name = sp.getString("name",null);

        blood_week = getIntent().getStringExtra("blood_week");
        blood_week_type = getIntent().getStringExtra("blood_week_type");
        blood_week_date_type = getIntent().getStringExtra("blood_week_date_type");
        jp_week_type = getIntent().getStringExtra("jp_week_type");
        jp_week_date_type = getIntent().getStringExtra("jp_week_date_type");
        blood_month = getIntent().getStringExtra("blood_month");
        blood_month_type = getIntent().getStringExtra("blood_month_type");
        blood_month_date_type = getIntent().getStringExtra("blood_month_date_type");
        initView();
        initCtrl();
        // The query is sent before the title is chosen; both read the same extras, in the same
        // order.
        queryData();
        // Month overrides week, and jp_week_date_type overrides both. Any jp value other than "1"
        // shows the monthly title.
        if (blood_week!=null) {
            tv_month_report_data.setText(blood_week);
        }
        if (blood_month!=null){
            tv_month_report_data.setText(blood_month);
        }

        if (jp_week_date_type != null) {
            if (jp_week_date_type.equals("1")) {//周
                tv_month_report_data.setText(getString(R.string.xuetangzhoubao));
            } else {//月
                tv_month_report_data.setText(getString(R.string.xuetangyuebao));
            }
        }
    }

    private void queryData() {
        WeekMonthDataBean data = new WeekMonthDataBean();
        Gson gson = new Gson();

        // All branches reserialize one shared WeekMonthDataBean, so the last matching branch
        // decides the body.
        if (blood_week != null) {
            data.setDate_type(blood_week_date_type);
            data.setToken(token);
            data.setType(blood_week_type);
            bean = gson.toJson(data);

        }
        if (blood_month != null) {
            data.setDate_type(blood_month_date_type);
            data.setToken(token);
            data.setType(blood_month_type);
            bean = gson.toJson(data);

        }

        // The jp branch always sends type "2" and copies date type "1" or "2". Any other value
        // keeps the body from an earlier branch.
        if (jp_week_date_type != null) {
            if (jp_week_date_type.equals("1")) {//周
                data.setDate_type("1");
                data.setToken(token);
                data.setType("2");
                bean = gson.toJson(data);
            } else if (jp_week_date_type.equals("2")) {//月
                data.setDate_type("2");
                data.setToken(token);
                data.setType("2");
                bean = gson.toJson(data);
            }
        }


        // Tag 38 is the value onNext checks before reading the report.
        BloodPressureSugarManager.getInstance().weekMonthData(bean,getSubscriber(38));

    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_week_report_data);
        ll_noting_data = (LinearLayout) findViewById(R.id.ll_noting_data_sugar);
        tv_month_report_data = (TextView) findViewById(R.id.tv_month_report_data);

        mWebView = (WebView) findViewById(R.id.web);
        pr_bar = (ProgressBar) findViewById(R.id.pr_bar);
        mWebSettings = mWebView.getSettings();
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
                // Hides the bar at 100. Below that, it re-shows the bar if hidden and updates the
                // progress.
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
        // A failed request replaces the WebView with the no-data layout.
        ll_noting_data.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onNext(Object o, int what) {

        // The cast happens before the tag check, so every onNext callback here must deliver a
        // WeekMonthDataBean.
        WeekMonthDataBean bean = (WeekMonthDataBean) o;



        if(what==38){


            // As on the pressure screen, an empty presentation shows the empty-state layout
            // instead of the WebView.
            String presentation = bean.getResultMap().getPresentation();
            // Null is treated like empty. The early return skips decoding, the name replacement
            // and loading.
            if (presentation == null || presentation.isEmpty()) {
                ll_noting_data.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
                return;
            }
            // Only a non-empty presentation reaches the decoder.
            String html = DecodeUtf8.URLDncoder(presentation);

            // The placeholder pair becomes " : " plus the stored name; with a name of "Li" the
            // text reads " : Li".
            html=html.replace("{NAME}{GENDER}"," : "+name);

            // A null base URL loads the decoded HTML as inline UTF-8 data. The page is then
            // written to the log at error level.
            mWebView.loadDataWithBaseURL(null,html, "text/html", "utf-8", null);
            Log.e("hhhhhhhhhhh",html);
        }

    }
}
