/*
 * Shows a paged, pull-to-refresh list of health values of health type 2 for the period named by
 * the title extra, which defaults to the day. queryHealthHistoryData sends the token, period, page
 * number and a page size of 7 through BloodPressureSugarManager with request id 19. onNext
 * flattens every group's values into valueBeen, the list given to the adapter. Pulling from the
 * top clears the list and reloads page 1, pulling from the bottom asks for the next page, and
 * onError steps the page back so a failed load can be retried.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.BloodSugarDataShowAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthHistoryData;

import java.util.ArrayList;
import java.util.List;

public class BloodHistoryDataShowActivity1 extends BaseActivity {
	private Toolbar toolbar;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView lv_blood_sugar_history_data;
	private TextView tv_show_title;
	private String title;
	private BloodSugarDataShowAdapter adapter;
	private TextView tv_send_doctor;
	/**
	 * Passed to the adapter through setData; onNext appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<QueryHealthHistoryData.DatalistBean.ValueBean> valueBeen;
	/**
	 * Page the next request asks for, starting at 1; maxPage holds the server's page count from
	 * the last reply.
	 */
	private int nextPage = 1;
	private int maxPage = 1;
	private String token;
	/**
	 * Application context, used to format the refresh time label.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blood_history_data_show1);
		SharedPreferences sharedPreferences = getSharedPreferences("USERDATE", MODE_PRIVATE);
		token = sharedPreferences.getString("token", "");
		valueBeen = new ArrayList<>();

		adapter = new BloodSugarDataShowAdapter(this);
		context = getApplicationContext();

		initView();
		initCtrl();

		// The first page is requested before setData; its values arrive later through onNext.
		queryHealthHistoryData();
		adapter.setData(valueBeen);
		lv_blood_sugar_history_data.setAdapter(adapter);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(context, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// The mode tells the header from the footer: a pull from the start refreshes, a
				// pull from the end loads more, and each sets its own labels.
				if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
					mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在刷新");
					mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("下拉刷新");
					mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始刷新");
					mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新时间:" + label);
					mPullToRefreshListView.setBackgroundColor(Color.WHITE);
					getBloodData(0);
				} else {
					mPullToRefreshListView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
					mPullToRefreshListView.getLoadingLayoutProxy().setPullLabel("上拉加载更多");
					mPullToRefreshListView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
					mPullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + label);
					getBloodData(1);
				}
			}
		});
	}


	//开始获取数据
	private void getBloodData(int number) {
		//下拉监听操作，0代表刷新，1代表加载更多
		if (number == 0) {
			// A refresh empties the shown list first, so page 1 replaces the old rows instead of
			// following them.
			if (valueBeen.size() > 0) {
				valueBeen.clear();
				adapter.notifyDataSetChanged();
			}
			nextPage = 1;
			queryHealthHistoryData();
			adapter.notifyDataSetChanged();
		} else if (number == 1) {
			nextPage++;
			queryHealthHistoryData();
			adapter.notifyDataSetChanged();
		}
		// Checked after the step: with maxPage 3, a pull from page 3 sets nextPage to 4 and shows
		// the last-page toast, and the request for that page is still sent.
		if (nextPage > maxPage) {
			Toast.makeText(this, getString(R.string.last_page), Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {
		toolbar = (Toolbar) findViewById(R.id.toolbar_histoy_data_show);
		tv_show_title = (TextView) findViewById(R.id.tv_show_title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_blood_sugar_history_data);
		lv_blood_sugar_history_data = mPullToRefreshListView.getRefreshableView();

		// BOTH enables the header and the footer, which onRefresh tells apart by the current mode.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		title = getIntent().getStringExtra("title");//接收传输过来的title
		if (title == null) {
			title = "当天血糖";
		}
		tv_show_title.setText(title);//设置标题
	}


	private void initCtrl() {
		toolbar.setNavigationIcon(R.mipmap.left_m);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	private void queryHealthHistoryData() {
		QueryHealthHistoryData healthHistoryData = new QueryHealthHistoryData();
		healthHistoryData.setToken(token);
		// A title other than the four known ones leaves the period unset in the request.
		if (title.equals("当天血糖")) {
			healthHistoryData.setDateType("day");
		} else if (title.equals("一周血糖")) {
			healthHistoryData.setDateType("week");
		} else if (title.equals("一月血糖")) {
			healthHistoryData.setDateType("month");
		} else if (title.equals("一年血糖")) {
			healthHistoryData.setDateType("year");
		}
		healthHistoryData.setHealthType("2");
		// The page number and a fixed page size of 7 rows are sent as strings.
		healthHistoryData.setPages(String.valueOf(nextPage));
		healthHistoryData.setRows("7");
		Gson gson = new Gson();
		String json = gson.toJson(healthHistoryData);
		BloodPressureSugarManager.getInstance().downloadBloodHealthHistoryData(json, getSubscriber(19));
	}

	@Override
	public void onCompleted(int what) {
		// Ends the header or footer spinner once the request finishes.
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onError(Throwable e, int what) {
		mPullToRefreshListView.onRefreshComplete();
		// A failed load-more steps the page back so the next pull asks for the same page; the page
		// never drops below 1.
		if (nextPage > 1) {
			nextPage--;
		}
		Toast.makeText(this, "加载失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onNext(Object o, int what) {
		if (what == 19) {
			QueryHealthHistoryData healthDConata = (QueryHealthHistoryData) o;
			// allPages arrives as a string and sets the bound that getBloodData checks.
			maxPage = Integer.parseInt(healthDConata.getAllPages());
			// Values of every group are appended in order, with one notify per group to refresh
			// the list.
			for (int i = 0; i < healthDConata.getDatalist().size(); i++) {
				for (int j = 0; j < healthDConata.getDatalist().get(i).getValue().size(); j++) {
					Log.e("11111112", healthDConata.getDatalist().get(i).getValue().get(j).getHealthdata());
					valueBeen.add(healthDConata.getDatalist().get(i).getValue().get(j));
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
