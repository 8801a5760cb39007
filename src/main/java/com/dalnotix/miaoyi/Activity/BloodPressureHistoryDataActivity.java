/*
 * Hosts two swipeable pages, weekly and monthly blood pressure records, with two tab buttons and
 * an indicator bar under them. onCreate binds the views and sizes the bar to half the screen
 * width, then sets up back navigation, then builds the pager adapter. The adapter registers itself
 * as the pager's page-change listener. As a result both button taps and swipes call
 * changeFragmentFocus, which slides the bar under the chosen tab.
 */
package com.dalnotix.miaoyi.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.fragment.MonthDataFragment;
import com.dalnotix.miaoyi.fragment.WeekDataFragment;
import com.dalnotix.miaoyi.utils.T;

import java.util.ArrayList;
import java.util.List;

/*
 * 血压记录
 */
public class BloodPressureHistoryDataActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btn_weeek_data, btn_month_data, btn_blood_pressure;
    private LinearLayout ll_bloodPre, ll_data_report;
    private Button btn_line;
    private ViewPager mViewPager;
    private TabPagerAdapter mPagerAdapter;
    private List<Fragment> mFragments;
    private WeekDataFragment weekDataFragment;
    private MonthDataFragment monthDataFragment;
    private Toolbar toolbar;
    private TranslateAnimation animation;
    /**
     * Screen width in pixels, set in initView; changeFragmentFocus uses half of it as the bar's
     * travel distance.
     */
    private int screenW = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_history_data2);
        initView();
        initCtrl();
        initFragment();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_blood_pressure_history_data);
        btn_weeek_data = (Button) findViewById(R.id.btn_weeek_data);
        btn_month_data = (Button) findViewById(R.id.btn_month_data);
        btn_weeek_data.setOnClickListener(this);
        btn_month_data.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.blood_pressure_viewPager);
        ll_bloodPre = (LinearLayout) findViewById(R.id.ll_bloodPre);
        btn_line = (Button) findViewById(R.id.btn_line);
        ll_data_report = (LinearLayout) findViewById(R.id.ll_data_report);
        //动态获取屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        // The bar spans one tab: on a 1080-pixel screen it is 540 pixels wide.
        btn_line.setWidth(screenW / 2);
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

    private void initFragment() {
        // List order fixes the page indexes: 0 is the week page and 1 is the month page, matching
        // the button cases in onClick.
        mFragments = new ArrayList<>();
        weekDataFragment = new WeekDataFragment();
        mFragments.add(weekDataFragment);
        monthDataFragment = new MonthDataFragment();
        mFragments.add(monthDataFragment);
        // The cast holds because mFragments was just created as an ArrayList.
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_weeek_data://周报告
                // When the page actually changes, setCurrentItem also fires onPageSelected, which
                // starts the same slide again.
                changeFragmentFocus(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_month_data://月报告
                changeFragmentFocus(1);
                mViewPager.setCurrentItem(1);
                break;
            // This case only shows a toast message and changes no page.
            case R.id.ll_data_report://查看数据一周报告
                T.showLong(this, "查看一周数据报告");
                break;
        }

    }

    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private ArrayList<Fragment> objects;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> objects) {
            super(fm);
            this.objects = objects;
            // Registering here needs mViewPager already bound, which is why initView runs before
            // initFragment.
            mViewPager.setOnPageChangeListener(this);
        }

        @Override
        public Fragment getItem(int pos) {
            return objects.get(pos);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            changeFragmentFocus(pos);
        }
    }

    /**
     * 改变Fragment焦点
     */
    private void changeFragmentFocus(int focus) {
        // With screenW 1080, focus 0 slides the bar from x 540 back to 0, and focus 1 slides it
        // from 0 to 540, each over 1000 ms; setFillAfter keeps the bar at the end position.
        if (focus == 0) {
            // The start point is fixed, so picking the tab that is already selected replays the
            // slide from the other half.
            animation = new TranslateAnimation(screenW / 2, 0, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(1000);
            btn_line.startAnimation(animation);
        } else if (focus == 1) {
            animation = new TranslateAnimation(0, screenW / 2, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(1000);
            btn_line.startAnimation(animation);
        }
    }
}
