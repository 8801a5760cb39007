/*
 * Shows a health report as an HTML page in a WebView. onCreate reads the token and the user's name
 * from "USERDATE", configures the WebView, reads type, date_type and ID from the intent, sets up
 * the toolbar, and then sends the report request under code 38. The reply's presentation text is
 * passed through DecodeUtf8.URLDncoder, its "{NAME}{GENDER}" marker is replaced with the stored
 * name, and the result is loaded as HTML. A progress bar follows the page's loading progress.
 */
package com.dalnotix.miaoyi.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.bean.WeekMonthJiaShuJuBean;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.DecodeUtf8;

/**
 * 健康知识界面
 */

public class Healthknowledge extends BaseActivity  {
    private Toolbar toolbar;
    private WebView mWebView;
    private ProgressBar pr_bar;
    private String token;
    private String bean;
    private WebSettings mWebSettings;
    /**
     * These three values come from the launching intent and are copied into the request in
     * queryData.
     */
    String date_type;
    String type ;
    String ID;
    private String name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_healthknowledge);
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        // Unlike the other screens, a missing token or name here is null rather than an empty
        // string.
        token = sp.getString("token", null);
        name = sp.getString("name", null);
        initView();
        intiData();
        initCtrl();
        queryData();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_healthknoeledge);
        mWebView = (WebView) findViewById(R.id.webKnowledge);
        pr_bar = (ProgressBar) findViewById(R.id.pr_barKnowledge);
        mWebSettings = mWebView.getSettings();
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);//将此WebView设置为启用JavaScript
        settings.setBuiltInZoomControls(true);//将此WebView设置为使用其内置的缩放机制
        settings.setLightTouchEnabled(true);
        settings.setSupportZoom(true);//将此WebView设置为支持缩放
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        mWebView.setHapticFeedbackEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and is made visible again when a later load reports lower
                // progress.
                if (newProgress == 100) {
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

    private void intiData() {
        type = getIntent().getStringExtra("type");
        date_type = getIntent().getStringExtra("date_type");
        ID = getIntent().getStringExtra("ID");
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

    private void queryData() {
        WeekMonthJiaShuJuBean data = new WeekMonthJiaShuJuBean();
        Gson gson = new Gson();
        // Without a "type" extra no request body is built, so bean stays null and is passed to the
        // request as it is.
        if (type!=null){

        data.setDate_type(date_type);
        data.setToken(token);
        data.setType(type);
        data.setId(ID);
        bean = gson.toJson(data);
        }


        // Code 38 must match the check in onNext.
        BloodPressureSugarManager.getInstance().WeekMonthJiaShuJuBean(bean, getSubscriber(38));
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

    }

    @Override
    public void onNext(Object object, int what) {
        WeekMonthJiaShuJuBean bean = (WeekMonthJiaShuJuBean) object;
        if (what == 38) {
            mWebView.loadData(DecodeUtf8.URLDncoder(bean.getPresentation()), "text/html", "UTF-8");

            // The page loaded below replaces the one just loaded and carries the user's name.
            String html = DecodeUtf8.URLDncoder(bean.getPresentation());
            // String concatenation turns a null name into "null", so the marker becomes " : null"
            // when no name is stored; a name of "A" gives " : A".
            html = html.replace("{NAME}{GENDER}", " : "+name);
            mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            Log.e("hhhhhhhhhhh", html);
        }
    }


}
