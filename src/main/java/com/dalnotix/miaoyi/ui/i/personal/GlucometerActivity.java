/*
 * Shows the user's blood-sugar history in a paged pull-to-refresh list, with links to a measuring
 * screen and a full history screen. The login token from SharedPreferences and the date type
 * chosen from title go into a QueryHealthHistoryData request for page nextPage, sent through
 * BloodPressureSugarManager with tag 19. onNext flattens each reply into valueBeen, the list the
 * adapter shows, and stores the page count in maxPage. Pulling down restarts at page 1 with an
 * emptied list, pulling up asks for the next page, and onError steps the page back so the next
 * pull asks for it again.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.BloodSugarDataShowAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthHistoryData;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity1;

import java.util.ArrayList;
import java.util.List;

public class GlucometerActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private LinearLayout ll_start_test,ll_history_data;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView lv_blood_sugar_Glucometer;
    private String token;
    private BloodSugarDataShowAdapter adapter;
    private List<QueryHealthHistoryData.DatalistBean.ValueBean> valueBeen;
    /**
     * Static so the refresh listener can format its timestamp label through
     * GlucometerActivity.context; onDestroy clears it.
     */
    public static Context context;
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.user_youshangjiao:
                    final Intent intent = new Intent();
                    intent.setClass(GlucometerActivity.this, MainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity: activities above
                    // it are finished and it receives this intent instead of a new instance being
                    // created.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };
    private String title;
    /**
     * nextPage is 1-based and names the page the latest request asked for; maxPage starts at 1 and
     * is replaced by each reply's page count.
     */
    private int nextPage=1;
    private int maxPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer);

        SharedPreferences spf = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        // An empty string is used when no token is stored, and it is sent as is.
        token = spf.getString("token", "");
        valueBeen = new ArrayList<>();
        adapter = new BloodSugarDataShowAdapter(this);
        this.context=GlucometerActivity.this;
        initView();
        initCtrl();
        // The first page is requested here, and its reply is appended to valueBeen, the same list
        // handed to the adapter just below.
        queryHealthHistoryData();
        adapter.setData(valueBeen);
        lv_blood_sugar_Glucometer.setAdapter(adapter);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String lable = DateUtils.formatDateTime(GlucometerActivity.context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // PULL_FROM_START is the pull-down gesture; Mode.BOTH set in initView also allows
                // the pull-up gesture handled in the else branch.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + lable);
                    mPullToRefreshListView.setBackgroundColor(Color.WHITE);
                    getBloodData(0);

                } else {
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + lable);
                    getBloodData(1);

                }

            }
        });
        ll_start_test.setOnClickListener(this);
        ll_history_data.setOnClickListener(this);
    }

    /**
     * 0 reloads from page 1 and 1 loads the following page; any other value only runs the
     * last-page check at the end.
     */
    private void getBloodData(int number) {
        if (number == 0) {
            // The list is emptied before page 1 is requested, so fresh rows are not appended after
            // the old ones.
            if (valueBeen.size() > 0) {
                valueBeen.clear();
                adapter.notifyDataSetChanged();
            }
            nextPage =1;
            queryHealthHistoryData();
            adapter.notifyDataSetChanged();
        } else if (number == 1) {
            nextPage =nextPage+1;
            queryHealthHistoryData();
            adapter.notifyDataSetChanged();
        }
        // Checked after the page number moves: with maxPage 3 and nextPage 3, a pull-up makes
        // nextPage 4, requests page 4 and shows the last-page toast.
        if(nextPage>maxPage){
            Toast.makeText(GlucometerActivity.this,getString(R.string.last_page),Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_glucometer);
        ll_start_test = (LinearLayout) findViewById(R.id.ll_start_test);
        ll_history_data = (LinearLayout)findViewById(R.id.ll_history_data);
        mPullToRefreshListView=(PullToRefreshListView)findViewById(R.id.lv_blood_sugar_Glucometer);
        // The refreshable view is the inner ListView, which is the one given the adapter in
        // onCreate.
        lv_blood_sugar_Glucometer=mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // title is assigned only here, so queryHealthHistoryData always sends the "month" date
        // type.
        title = "一月血糖";
    }


    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlucometerActivity.this.finish();
            }
        });
    }

    private void queryHealthHistoryData(){
        QueryHealthHistoryData historyData = new QueryHealthHistoryData();
        historyData.setToken(token);
        // A title matching none of the three strings leaves the date type unset in the request.
        if (title.equals("当天血糖")) {
            historyData.setDateType("day");
        } else if (title.equals("一周血糖")) {
            historyData.setDateType("week");
        } else if (title.equals("一月血糖")) {
            historyData.setDateType("month");
        }
        historyData.setHealthType("2");//血糖type
        // Page and row count are sent as strings, seven rows per page.
        historyData.setPages(String.valueOf(nextPage));
        historyData.setRows("7");
        Gson gson = new Gson();
        String data = gson.toJson(historyData);
        BloodPressureSugarManager.getInstance().downloadBloodHealthHistoryData(data, getSubscriber(19));
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_start_test:
                startActivity(new Intent(this, BloodSugarActivity1.class));

                break;
            case R.id.ll_history_data:
                startActivity(new Intent(this,BloodSugarHistoryDataActivity.class));
                break;
        }
    }

    @Override
    public void onCompleted(int what) {
    // Stops the refresh indicator once a request finishes, whichever gesture started it.
    mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onError(Throwable e, int what) {
        mPullToRefreshListView.onRefreshComplete();
        if (what == 19) {
            // Undoes a pull-up's increment: a failed page 3 sets nextPage back to 2, so the next
            // pull-up asks for page 3 again; it never drops below 1.
            if (nextPage > 1) {
                nextPage = nextPage - 1;
            }
            Toast.makeText(GlucometerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only while it still refers to this instance, so the value stored by a newer
        // instance is kept.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNext(Object object, int what) {
        if(what==19){
            QueryHealthHistoryData healthDConata = (QueryHealthHistoryData) object;
            // getAllPages is a string; Integer.parseInt throws NumberFormatException if it is not
            // numeric.
            maxPage = Integer.parseInt(healthDConata.getAllPages());
            // Each datalist entry holds its own value list, and all values of all entries are
            // appended in order, e.g. two entries with 3 and 4 values add 7 rows.
            for (int i=0;i<healthDConata.getDatalist().size();i++){
                for(int j=0;j<healthDConata.getDatalist().get(i).getValue().size();j++){
                    Log.e("11111112",healthDConata.getDatalist().get(i).getValue().get(j).getHealthdata());
                    valueBeen.add(healthDConata.getDatalist().get(i).getValue().get(j));
                }
                adapter.notifyDataSetChanged();
            }

        }
    }
}
