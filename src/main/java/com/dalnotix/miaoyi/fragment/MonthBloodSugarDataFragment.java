/*
 * Lists a month of blood sugar history in a pull-to-refresh list that is loaded page by page from
 * the server. onCreateView reads the token, creates the empty list and adapter, binds the views,
 * sends the first request and wires the refresh and item-click listeners. Each request is built in
 * queryHealthHistoryData and answered asynchronously through onNext, onError and onCompleted with
 * tag 19. These callbacks append rows to valueBeen, correct nextPage and stop the refresh spinner.
 * Pulling down reloads page 1, pulling up asks for the next page, and tapping a row opens its
 * details.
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
import com.dalnotix.miaoyi.Activity.BloodSugarDataActivity;
import com.dalnotix.miaoyi.Activity.SelectSugarOneWeekDataReportActivity;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.BloodSugarWeekDataShowAdapter1;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthHistoryData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于血糖月数据的fragment
 */
public class MonthBloodSugarDataFragment extends BaseFragment implements View.OnClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private LinearLayout ll_data_report;

    private String title;

    private BloodSugarWeekDataShowAdapter1 adapter;

    /**
     * Static, so it is shared by all instances; it holds the application context, not the
     * activity, and is used to format the refresh time label.
     */
    public static Context context;

    /**
     * nextPage is the page the next request asks for, starting at 1. maxPage is the page count
     * from the last response, and stays 1 until a response arrives.
     */
    private int nextPage = 1;
    private int maxPage = 1;

    private String token;
    private ListView lv_blood_sugar_month_history_data;
    /**
     * Backing list handed to the adapter through setData. Rows are appended in onNext and cleared
     * on pull-down, so it must stay the same object the adapter holds.
     */
    private List<QueryHealthHistoryData.DatalistBean.ValueBean> valueBeen;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.month_blood_sugar_data_fragment, null);

        // Token read from the "USERDATE" preferences; if none was saved it is an empty string,
        // which is still sent as-is with each request.
        SharedPreferences sp = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        valueBeen = new ArrayList<>();

        adapter = new BloodSugarWeekDataShowAdapter1(getActivity());
        context = getActivity().getApplicationContext();
        // initView must come before queryHealthHistoryData, because it sets title and the query
        // calls title.equals.
        initView(view);

        // The request is asynchronous, so the list is normally still empty when the adapter is
        // attached below. Rows appear when onNext fills valueBeen and notifies the adapter.
        queryHealthHistoryData();

        adapter.setData(valueBeen);
        lv_blood_sugar_month_history_data.setAdapter(adapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // PULL_FROM_START is a pull-down from the top, which reloads from page 1. Any
                // other mode reaching this point is a pull-up from the bottom, which loads the
                // next page.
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

        lv_blood_sugar_month_history_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BloodSugarDataActivity.class);
                // position counts the header row that the pull-to-refresh list adds, so the first
                // data row arrives as position 1 and maps to valueBeen.get(0).
                intent.putExtra("sugarVlaueMonth", valueBeen.get(position - 1).getHealthdata());
                intent.putExtra("timeMonth", valueBeen.get(position - 1).getCreate_time());
                intent.putExtra("sdl_id",valueBeen.get(position-1).getSdl_id()+"");
                getActivity().startActivity(intent);
            }
        });
        return view;
    }

    private void initView(View view) {

        //下拉刷新
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_blood_sugar_month_history_data);
        lv_blood_sugar_month_history_data = mPullToRefreshListView.getRefreshableView();
        // BOTH allows pull-down refresh and pull-up loading on the same list.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        ll_data_report = (LinearLayout) view.findViewById(R.id.ll_data_month_report);
        ll_data_report.setOnClickListener(this);

        // The title is fixed to the month value, so every request from this fragment asks for
        // dateType "month".
        title = "一月血糖";
    }

    private void queryHealthHistoryData() {
        QueryHealthHistoryData historyData = new QueryHealthHistoryData();
        historyData.setToken(token);

        if (title.equals("当天血糖")) {
            historyData.setDateType("day");
        } else if (title.equals("一周血糖")) {
            historyData.setDateType("week");
        } else if (title.equals("一月血糖")) {
            historyData.setDateType("month");
        }

        // Asks for health type "2" with 5 rows per page; the page number is sent as a string.
        historyData.setHealthType("2");
        historyData.setPages(String.valueOf(nextPage));
        historyData.setRows("5");

        Gson gson = new Gson();
        String data = gson.toJson(historyData);

        // 19 is the tag that onNext and onError match to recognize this request's response.
        BloodPressureSugarManager.getInstance().downloadBloodHealthHistoryData(data, getSubscriber(19));
    }

    /**
     * number 0 means pull-down and 1 means pull-up; any other value only reaches the last-page
     * check.
     */
    private void getBloodData(int number) {
        if (number == 0) {//下拉
            if (valueBeen.size() > 0) {
                valueBeen.clear();
                adapter.notifyDataSetChanged();
            }
            nextPage = 1;
            queryHealthHistoryData();
            adapter.notifyDataSetChanged();
        } else if (number == 1) {//上拉
            // Advanced before querying. If the request fails, onError steps nextPage back so that
            // the next pull-up asks for the same page again.
            nextPage++;
            queryHealthHistoryData();
            adapter.notifyDataSetChanged();
        }
        // Compared after the increment, using maxPage from the previous response. For example,
        // with maxPage 3 and nextPage 3, a pull-up sets nextPage to 4, still sends the request,
        // and shows the last-page toast.
        if (nextPage > maxPage) {
            Toast.makeText(getActivity(), getString(R.string.last_page), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCompleted(int what) {
        // Ends the refresh animation once the request finishes; onError does the same on failure.
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onError(Throwable e, int what) {
        Log.e("MonthBloodSugarDataFragment", "history query failed", e);
        // Undoes only a pull-up page step for this request, so nextPage never drops below 1 here.
        if (what == 19 && nextPage > 1) {
            nextPage--;
        }
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onNext(Object object, int what) {
        if (what == 19) {
            QueryHealthHistoryData healthDConata = (QueryHealthHistoryData) object;
            // The page count arrives as a string and is parsed so that later pull-ups can be
            // compared against it.
            maxPage = Integer.parseInt(healthDConata.getAllPages());
            // Each datalist entry groups several values. The nested loops flatten them into
            // valueBeen in response order, after any rows already loaded.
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
                // Opens the report screen with the "月报数据" label, health type "2" and date type
                // "2".
                Intent intent = new Intent(getActivity(), SelectSugarOneWeekDataReportActivity.class);
                intent.putExtra("blood_month", "月报数据");
                intent.putExtra("blood_month_type", "2");
                intent.putExtra("blood_month_date_type", "2");
                getActivity().startActivity(intent);
                break;
        }
    }
}
