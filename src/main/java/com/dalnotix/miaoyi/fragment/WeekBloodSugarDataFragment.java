/*
 * Shows a paged list of blood sugar readings for one week and lets the user pull down to reload or
 * pull up to load more. onCreateView reads the saved token, builds the views, sends the first
 * request and wires the refresh and item-click listeners. getBloodData resets or advances nextPage
 * and sends the query again. Results come back through onNext, onError and onCompleted tagged 19,
 * and onNext appends them to valueBeen. Tapping a row opens that reading's detail screen, and the
 * report row opens the full weekly report.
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

public class WeekBloodSugarDataFragment extends BaseFragment implements View.OnClickListener{

    private ListView lv_blood_sugar_week_history_data;

    /**
     * Application context kept in a static field, so it is shared by every instance of this
     * fragment; the refresh time label and the failure toast use it.
     */
    public static Context context;
    private PullToRefreshListView mPullToRefreshListView;
    private BloodSugarWeekDataShowAdapter1 adapter;
    private String token;
    /**
     * Readings appended by onNext in arrival order; row clicks index into it, and a pull-down
     * refresh empties it.
     */
    private List<QueryHealthHistoryData.DatalistBean.ValueBean> valueBeen;
    //下一次请求的页码
    private int nextPage = 1;

    //设定最大页数
    private int maxPage = 1;
    private LinearLayout ll_data_report;
    /**
     * Decides the dateType sent by queryHealthHistoryData; initView sets it to the week label, so
     * requests ask for "week".
     */
    private String title;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.week_blood_sugar_data_fragment, null);

//      Token
        SharedPreferences preferences = null;
        preferences = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        // The token read here is attached to every history request built by
        // queryHealthHistoryData.
        token = preferences.getString("token", "");

        valueBeen = new ArrayList<QueryHealthHistoryData.DatalistBean.ValueBean>();
        adapter = new BloodSugarWeekDataShowAdapter1(getActivity());
        context = getActivity().getApplicationContext();

        //初始化View
        initView(view);

        // initView must run before this call, because queryHealthHistoryData reads title, which
        // initView sets; with title still null the equals checks would throw.
        queryHealthHistoryData();
        adapter.setData(valueBeen);
        lv_blood_sugar_week_history_data.setAdapter(adapter);

        //下拉刷新、上拉加载
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Current time formatted as date and time, shown as the last-updated or
                // last-loaded label under the refresh indicator.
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
                    // Pull-down: clears the list and requests page 1 again.
                    getBloodData(0);
                } else {//底部上拉
                    mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
                    mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
                    mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
                    // Pull-up: requests the page after the last one asked for.
                    getBloodData(1);

                }

            }
        });


        /**
         * 测量一周内的血糖历史数据的详情展示
         */
        lv_blood_sugar_week_history_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), BloodSugarDataActivity.class);
                // The click position is reduced by one before indexing valueBeen, so position 1
                // opens the first stored reading. Each value is converted to a String with "" +
                // before it is put in the extra.
                intent.putExtra("sugarWeekVlaue", "" + valueBeen.get(position-1).getHealthdata());
                intent.putExtra("timeWeek", "" + valueBeen.get(position-1).getCreate_time());
                intent.putExtra("sdl_id", "" + valueBeen.get(position-1).getSdl_id());
                getActivity().startActivity(intent);
            }
        });

        return view;
    }

    private void initView(View view) {

        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_blood_sugar_week_history_data);
        lv_blood_sugar_week_history_data = mPullToRefreshListView.getRefreshableView();
        // BOTH enables pull-down and pull-up together; onRefresh tells them apart with
        // the current mode.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

//        完整周报的点击事件
        ll_data_report = (LinearLayout) view.findViewById(R.id.ll_data_report);
        ll_data_report.setOnClickListener(this);

        title = "一周血糖";
    }


    //    测量一周内的血糖历史数据
    private void queryHealthHistoryData() {

        QueryHealthHistoryData queryData = new QueryHealthHistoryData();
        queryData.setToken(token);

        // If title matched none of the three labels, no dateType would be set on the request.
        if (title.equals("当天血糖")){
            queryData.setDateType("day");
        }else if (title.equals("一周血糖")){
            queryData.setDateType("week");
        }else if (title.equals("一月血糖")){
            queryData.setDateType("month");
        }

        // Health type "2" marks a sugar query; each request asks for page nextPage with rows set
        // to 7.
        queryData.setHealthType("2");
        queryData.setPages(String.valueOf(nextPage));
        queryData.setRows("7");

        Gson gson = new Gson();
        String data = gson.toJson(queryData);
        // Tag 19 is the value that onNext and onError check to recognise this request's results.
        BloodPressureSugarManager.getInstance().downloadBloodHealthHistoryData(data, getSubscriber(19));
    }

    /**
     * which 0 resets nextPage to 1 after clearing valueBeen; which 1 increments nextPage. Either
     * way a new request is sent, and its results arrive later through onNext. Example: with
     * nextPage 1 and maxPage 1, a pull-up sets nextPage to 2, requests page 2, and then shows the
     * last-page toast.
     */
    private void getBloodData(int which) {
        if (which == 0) {
            if (valueBeen.size() > 0) {
                valueBeen.clear();
                adapter.notifyDataSetChanged();
            }
            nextPage = 1;
            queryHealthHistoryData();
            adapter.notifyDataSetChanged();
        } else if (which == 1) {
            nextPage++;
            queryHealthHistoryData();
            adapter.notifyDataSetChanged();
        }
        // This check runs after the request has already been sent, so the toast and the request
        // for the page past maxPage both happen.
        if (nextPage > maxPage) {
            Toast.makeText(getActivity(), getString(R.string.last_page), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onError(Throwable e, int typeUrl) {
        // Ends the pull indicator whether the refresh was a pull-down or a pull-up.
        mPullToRefreshListView.onRefreshComplete();
        // Undoes the increment from a failed pull-up, so the next pull-up asks for the same page
        // again. The check keeps nextPage from dropping below 1.
        if (typeUrl == 19 && nextPage > 1) {
            nextPage--;
        }
        Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCompleted(int typeUrl) {
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    public void onNext(Object object, int typeUrl) {
        //历史数据返回
        if (typeUrl == 19) {

            QueryHealthHistoryData healthDConata = (QueryHealthHistoryData) object;
            // Total page count from the response; it must be a decimal string, or parseInt throws.
            // The paging check in getBloodData compares nextPage against it.
            maxPage = Integer.parseInt(healthDConata.getAllPages());

            // Flattens every group in datalist into valueBeen, keeping the server's order, and
            // notifies the adapter after each group is added.
            for (int i = 0; i < healthDConata.getDatalist().size(); i++) {
                for (int j=0; j < healthDConata.getDatalist().get(i).getValue().size(); j++){
                    Log.e("11111112",healthDConata.getDatalist().get(i).getValue().get(j).getHealthdata());
                    valueBeen.add(healthDConata.getDatalist().get(i).getValue().get(j));
                }
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 点击事件
     * @param v 元素
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){

            /**
             * 一周完整报告
             */
            case R.id.ll_data_report:{
                    // 选择一周数据，查看完整报告
                    Intent intent = new Intent(getActivity(),SelectSugarOneWeekDataReportActivity.class);
                    // The report screen receives string extras: type "2" matches the health type
                    // used for the sugar queries here.
                    intent.putExtra("blood_week", "周报数据");
                    intent.putExtra("blood_week_type", "2");
                    intent.putExtra("blood_week_date_type", "1");
                    getActivity().startActivity(intent);

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
