/*
 * Lists a month of blood pressure history in a pull-to-refresh list that is fetched from the
 * server one page at a time. onCreateView reads the token, creates the adapter and an empty
 * backing list, binds the views, sends the first request and installs the refresh and row-click
 * listeners. queryData builds each request, and the answer comes back asynchronously to onNext,
 * onError and onCompleted under tag 17. onNext appends rows, onError rolls back a failed page
 * step, and both onError and onCompleted stop the spinner. A pull-down restarts at page 1, a
 * pull-up requests the next page, and tapping a row opens its details.
 */
package com.dalnotix.miaoyi.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

/**
 * 关于血压月数据的fragment
 */
public class MonthDataFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private LinearLayout ll_data_month_report;

    private String title;

    private BloodPressureDataWeekMonthShowAdapter adapter;
    /**
     * Static and shared across instances; it holds the application context and is used only to
     * format the refresh time label.
     */
    public static Context context;

    /**
     * nextPage is the page the next request asks for, starting at 1. maxPage is the page count
     * from the latest response, and stays 1 until a response arrives.
     */
    private int nextPage = 1;
    private int maxPage = 1;
    private String token;
    private ListView lv_blood_pressure_month_data;
    /**
     * The same list object is given to the adapter by setData, so appending in onNext or clearing
     * on pull-down changes what the list shows once the adapter is notified.
     */
    private List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> valueBeen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.month_data_fragment, null);

        SharedPreferences sp = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        // An empty string if no token was saved under "USERDATE"; the value is sent unchanged with
        // every request.
        token = sp.getString("token", "");

        adapter = new BloodPressureDataWeekMonthShowAdapter(getActivity());
        valueBeen = new ArrayList<>();

        context = getActivity().getApplicationContext();
        // Must precede queryData, which reads title, and the setAdapter call below, which uses the
        // ListView that initView assigns.
        initView(view);
        // Returns before the data arrives, so the adapter below starts empty and is filled by
        // onNext.
        queryData();

        adapter.setData(valueBeen);
        lv_blood_pressure_month_data.setAdapter(adapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // A pull-down from the top restarts paging at page 1; any other mode here is a
                // pull-up that loads one more page.
                if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
                    // 释放开始刷新
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");

                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);

                    mPullToRefreshListView.setBackgroundColor(Color.WHITE);
                    getBloodData(0);
                } else {
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    // 释放开始加载
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    // 最后加载时间
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);

                    getBloodData(1);
                }
            }
        });

        lv_blood_pressure_month_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BloodPressureDataActivity.class);
                // The pull-to-refresh list puts a header row at position 0, so a tap at position n
                // reads valueBeen.get(n - 1); for example, the first data row is position 1 and
                // maps to index 0.
                intent.putExtra("highMonth", valueBeen.get(position - 1).getHealthdata());
                intent.putExtra("timeMonth", valueBeen.get(position - 1).getCreate_time());
                intent.putExtra("sdl_id",valueBeen.get(position-1).getSdl_id()+"");
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    private void getBloodData(int number) {

        // Pull-down: clear the loaded rows and reset to page 1 before re-querying, so the fresh
        // first page is not appended after old rows.
        if (number == 0) {//下拉
            if (valueBeen.size() > 0) {
                valueBeen.clear();
                adapter.notifyDataSetChanged();
            }
            nextPage = 1;
            queryData();
            adapter.notifyDataSetChanged();
        } else if (number == 1) {//上拉
            // Pull-up: the page is advanced before sending. onError moves it back on failure, so
            // the same page is asked for next time.
            nextPage++;
            queryData();
            adapter.notifyDataSetChanged();
        }
        // Uses maxPage from the previous response. For example, with maxPage 2 and nextPage 2, a
        // pull-up makes nextPage 3, still sends the request, and shows the last-page toast.
        if (nextPage > maxPage) {
            Toast.makeText(getActivity(), getString(R.string.last_page), Toast.LENGTH_LONG).show();
        }
    }

    private void initView(View view) {

        //下拉刷新
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_blood_pressure_month_data);
        lv_blood_pressure_month_data = mPullToRefreshListView.getRefreshableView();
        // BOTH enables both pull-down refresh and pull-up loading.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ll_data_month_report = (LinearLayout) view.findViewById(R.id.ll_data_month_report);
        ll_data_month_report.setOnClickListener(this);

        // Fixed to the month title, so queryData always sends dateType "month".
        title = "一月血压";
    }

    private void queryData() {

        QueryPressureHistoryHealthData healthData = new QueryPressureHistoryHealthData();
        if (title.equals("当天血压")) {
            healthData.setDateType("day");
        } else if (title.equals("一周血压")) {
            healthData.setDateType("week");
        } else if (title.equals("一月血压")) {
            healthData.setDateType("month");
        }
        healthData.setToken(token);
        // Asks for health type "1" with 7 rows per page; the page number is sent as a string.
        healthData.setHealthType("1");
        healthData.setPages(String.valueOf(nextPage));
        healthData.setRows("7");

        Gson gson = new Gson();
        String data = gson.toJson(healthData);

        // 17 is the tag that onNext and onError check to pick out this request's response.
        BloodPressureSugarManager.getInstance().downloadBloodPressureHealthHistoryData(data, getSubscriber(17));

    }

    @Override
    public void onCompleted(int what) {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onError(Throwable e, int what) {
        Log.e("MonthDataFragment", "history query failed", e);
        // Only a page step above 1 is rolled back, so a failed pull-up retries the same page and
        // nextPage stays at least 1.
        if (what == 17 && nextPage > 1) {
            nextPage--;
        }
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onNext(Object object, int what) {
        if (what == 17) {
            QueryPressureHistoryHealthData healthDConata = (QueryPressureHistoryHealthData) object;
            // The page count arrives as a string; parsing it here updates the limit that the next
            // pull-up is checked against.
            maxPage = Integer.parseInt(healthDConata.getAllPages());
            // Flattens every value of every datalist group into valueBeen, appending after earlier
            // pages in response order.
            for (int i = 0; i < healthDConata.getDatalist().size(); i++) {
                for (int j = 0; j < healthDConata.getDatalist().get(i).getValue().size(); j++) {
                    Log.e("11111112", healthDConata.getDatalist().get(i).getValue().get(j).getHealthdata());
                    valueBeen.add(healthDConata.getDatalist().get(i).getValue().get(j));
                }
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_data_month_report:
                // Opens the report screen with the "月报数据" label, type "1" and date type "2".
                Intent intent = new Intent(getActivity(), SelectBloodPressureOneWeekDataReportActivity.class);
                intent.putExtra("month", "月报数据");
                intent.putExtra("month_type", "1");
                intent.putExtra("month_date_type", "2");
                getActivity().startActivity(intent);
                break;
        }
    }
}
