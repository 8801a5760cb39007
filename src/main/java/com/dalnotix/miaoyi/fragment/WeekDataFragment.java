/*
 * Shows a paged list of blood pressure readings for one week, with pull-down reload and pull-up
 * load-more. onCreateView reads the saved token, sets up the views, sends the first query and
 * attaches the refresh and row-click listeners. getBloodData moves nextPage and calls queryData
 * again. Responses tagged 17 reach onNext, which appends readings to valueBeen; onError and
 * onCompleted end the pull indicator. A row opens its reading's detail screen, and the report row
 * opens the weekly report screen.
 */
package com.dalnotix.miaoyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnotix.miaoyi.Activity.BloodPressureDataActivity;
import com.dalnotix.miaoyi.Activity.SelectBloodPressureOneWeekDataReportActivity;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.BloodPressureDataWeekMonthShowAdapter;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.ui.i.bean.QueryPressureHistoryHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;

import java.util.ArrayList;
import java.util.List;

public class WeekDataFragment extends BaseFragment implements View.OnClickListener {


    private ListView lv_blood_pressure_week_data;

    private BloodPressureDataWeekMonthShowAdapter adapter;
    /**
     * Application context in a static field shared across instances; used for the refresh label
     * and the failure toast.
     */
    public static Context context;
    private PullToRefreshListView mPullToRefreshListView;
    private String token;

    /**
     * Readings appended by onNext; row clicks index into it and a pull-down empties it before
     * reloading.
     */
    private List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> valueBeen;

    //下一次请求的页码
    private int nextPage = 1;

    //设定最大页数
    private int maxPage = 1;
    private LinearLayout ll_data_report;
    /**
     * Chooses the dateType in queryData; initView sets it to the week label.
     */
    private String title;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.week_data_fragment, null);

//        Token
        SharedPreferences preferences = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        // Token attached to each query built by queryData.
        token = preferences.getString("token", "");

        adapter = new BloodPressureDataWeekMonthShowAdapter(getActivity());
        valueBeen = new ArrayList<QueryPressureHistoryHealthData.DatalistBean.ValueBean>();

        context = getActivity().getApplicationContext();

        initView(layout);

        // Must follow initView, since queryData reads title and would throw on a null title.
        queryData();

        adapter.setData(valueBeen);
        lv_blood_pressure_week_data.setAdapter(adapter);


        //下拉刷新、上拉加载
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The current date and time, shown as the last-updated label while pulling.
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 顶部下拉
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    // 设置上次刷新的时间
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
                    mPullToRefreshListView.setBackgroundColor(Color.WHITE);
                    // Pull-down restarts paging at page 1 with an empty list.
                    getBloodData(0);
                } else {//底部上拉
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                    // Pull-up asks for the next page.
                    getBloodData(1);

                }


            }
        });


        /**
         * 单击历史血压数据的每一个item
         */
        lv_blood_pressure_week_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), BloodPressureDataActivity.class);
                // Position minus one selects the valueBeen entry, so position 1 opens the first
                // reading.
                intent.putExtra("highBloodP1", "" + valueBeen.get(position-1).getHealthdata());
                intent.putExtra("timeBloodP1", "" + valueBeen.get(position-1).getCreate_time());
                intent.putExtra("sdl_id", "" + valueBeen.get(position-1).getSdl_id());

                Log.e("timeBloodP1", valueBeen.get(position-1).getCreate_time());
                getActivity().startActivity(intent);

            }
        });


        return layout;
    }

    /**
     * which 0 clears valueBeen and sets nextPage to 1; which 1 increments nextPage. Both then send
     * a query whose results come back later through onNext. With maxPage left at its initial 1, a
     * first pull-up sets nextPage to 2, requests page 2 and then shows the last-page toast.
     */
    private void getBloodData(int which) {

        if (which == 0) {
            if (valueBeen.size() > 0) {
                valueBeen.clear();
                adapter.notifyDataSetChanged();
            }
            nextPage = 1;
            queryData();
            adapter.notifyDataSetChanged();
        } else if (which == 1) {
            nextPage++;
            queryData();
            adapter.notifyDataSetChanged();
        }
        // Evaluated after the request is sent, so reaching past maxPage still issues that request.
        if (nextPage > maxPage) {
            Toast.makeText(getActivity(), getString(R.string.last_page), Toast.LENGTH_LONG).show();
        }

    }

    private void initView(View layout) {

        // The pull-to-refresh wrapper and its inner ListView come from the same layout id;
        // listeners and the adapter go on the inner ListView.
        mPullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.lv_blood_pressure_week_data);
        lv_blood_pressure_week_data = mPullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down and pull-up together; onRefresh tells them apart with
        // the current mode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

//        完整报告的点击事件
        ll_data_report = (LinearLayout) layout.findViewById(R.id.ll_data_report);
        ll_data_report.setOnClickListener(this);
        title = "一周血压";
    }


    private void queryData() {

        QueryPressureHistoryHealthData queryData = new QueryPressureHistoryHealthData();
        // A title outside these three labels leaves dateType unset.
        if (title.equals("当天血压")){
            queryData.setDateType("day");
        }else if (title.equals("一周血压")){
            queryData.setDateType("week");
        }else if (title.equals("一月血压")){
            queryData.setDateType("month");
        }
        queryData.setToken(token);
        // Health type "1" marks a pressure query; the page is nextPage, and the page size is 7
        // rows.
        queryData.setHealthType("1");
        queryData.setPages(String.valueOf(nextPage));
        queryData.setRows("7");
        Gson gson = new Gson();
        String data = gson.toJson(queryData);


        // Tag 17 is what onNext checks to accept these results.
        BloodPressureSugarManager.getInstance().downloadBloodPressureHealthHistoryData(data, getSubscriber(17));
        Log.d("------1-------", "我到這了");
    }

    @Override
    public void onCompleted(int typeUrl) {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onError(Throwable e, int typeUrl) {
        mPullToRefreshListView.onRefreshComplete();
        // Step back so the next pull-up asks for the page that failed again.
        if (nextPage > 1) {
            // Unlike the sugar list, this runs for any typeUrl.
            nextPage--;
        }
        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNext(Object object, int typeUrl) {

        //历史数据返回
        if (typeUrl == 17) {

            QueryPressureHistoryHealthData healthDConata = (QueryPressureHistoryHealthData)object;

            // Copies each value of each datalist group into valueBeen in order, notifying the
            // adapter after every group.
            for (int i = 0; i < healthDConata.getDatalist().size(); i++) {

                for (int j=0;j < healthDConata.getDatalist().get(i).getValue().size();j++){
                    valueBeen.add(healthDConata.getDatalist().get(i).getValue().get(j)) ;
                    Log.e("sdl_id4444444444", healthDConata.getDatalist().get(i).getValue().get(j).getSdl_id());
                }

                adapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.ll_data_report:{
                // 选择一周数据，查看完整报告
                Intent intent = new Intent(getActivity(),SelectBloodPressureOneWeekDataReportActivity.class);
                intent.putExtra("week", "周报数据");
                // Report extras are strings; type "1" matches the health type sent in queryData.
                intent.putExtra("week_type", "1");
                intent.putExtra("week_date_type", "1");
                getActivity().startActivity(intent);
            }
        }
    }
}
