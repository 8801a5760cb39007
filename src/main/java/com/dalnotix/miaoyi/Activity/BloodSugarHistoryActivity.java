/*
 * Shows blood sugar history as two swipeable pages, week data at index 0 and month data at index
 * 1, with two tab buttons and a sliding underline that show which page is current. A button click
 * and a swipe both end in changeFragmentFocus, which slides the underline between the left and
 * right halves of the screen. onCreate must run initView before initFragment, because the pager
 * adapter registers itself on mViewPager in its constructor. The data report row only shows a
 * toast.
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
import com.dalnotix.miaoyi.fragment.MonthBloodSugarDataFragment;
import com.dalnotix.miaoyi.fragment.WeekBloodSugarDataFragment;
import com.dalnotix.miaoyi.utils.T;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarHistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btn_weeek_data;      //周数据
    private Button btn_month_data;      //月数据
    private ViewPager mViewPager;
    /**
     * Screen width in pixels, read once in initView. The underline is half this wide and moves by
     * half of it.
     */
    private int screenW = 0;
    private LinearLayout ll_bloodPre;
    /**
     * Replaced by a new animation on every focus change.
     */
    private TranslateAnimation animation;
    private Button btn_line;
    private WeekBloodSugarDataFragment weekBloodSugarDataFragment;
    /**
     * The order of this list fixes the pager positions that onClick and onPageSelected use: week
     * is 0 and month is 1.
     */
    private List<Fragment> mFragments;
    private MonthBloodSugarDataFragment monthBloodSugarDataFragment;
    private TabPagerAdapter mPagerAdapter;
    private LinearLayout ll_data_report;            //查看数据报告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar_history);
        initView();     //初始化控件
        initCtrl();     //初始化标题栏
        initFragment(); //初始化碎片
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_blood_sugar_history_meter1);
        btn_weeek_data = (Button) findViewById(R.id.btn_weeek_data);
        btn_month_data = (Button) findViewById(R.id.btn_month_data);
        btn_weeek_data.setOnClickListener(this);
        btn_month_data.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.blood_sugar_viewPager);
        ll_bloodPre = (LinearLayout) findViewById(R.id.ll_bloodPre);
        btn_line = (Button) findViewById(R.id.btn_line_sugar);
        ll_data_report = (LinearLayout) findViewById(R.id.ll_data_report);
        ll_data_report.setOnClickListener(this);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenW = dm.widthPixels;
        // Half the screen makes the underline cover exactly one of the two tab buttons, for
        // example 540 px on a 1080 px wide screen.
        btn_line.setWidth(screenW / 2);
    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        weekBloodSugarDataFragment = new WeekBloodSugarDataFragment();
        mFragments.add(weekBloodSugarDataFragment);
        monthBloodSugarDataFragment = new MonthBloodSugarDataFragment();
        mFragments.add(monthBloodSugarDataFragment);
        // This cast holds because mFragments is built as an ArrayList just above.
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_weeek_data:               //周数据
                changeFragmentFocus(0);
                // The call above moves the underline and this one changes the page. When the page
                // really changes, the pager also reports it through onPageSelected.
                mViewPager.setCurrentItem(0);
                break;
            case R.id.btn_month_data:               //月数据
                changeFragmentFocus(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ll_data_report:               //查看报告
                // No report screen is opened; the row only shows this toast.
                T.showLong(this, "查看一周数据报告");
                break;
        }
    }

    /**
     * Slides the underline to the half that matches the page index; indexes other than 0 and 1
     * leave it where it is. With screenW 1080, index 0 moves the line from x offset 540 back to 0
     * and index 1 moves it from 0 to 540, each over one second.
     */
    private void changeFragmentFocus(int focus) {
        if (focus == 0) {
            animation = new TranslateAnimation(screenW / 2 * 1, 0, 0, 0);
            // Fill-after keeps the line drawn at its end offset when the animation stops; without
            // it the line would snap back to the left half.
            animation.setFillAfter(true);
            animation.setDuration(1000);
            btn_line.startAnimation(animation);
        } else if (focus == 1) {
            animation = new TranslateAnimation(0, screenW / 2 * 1, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(1000);
            btn_line.startAnimation(animation);
        }
    }

    /**
     * Supplies the fragments to the pager and also listens for page changes, so swipes move the
     * underline too.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private ArrayList<Fragment> objects;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> objects) {
            super(fm);
            this.objects = objects;
            // Registering here needs mViewPager to be looked up already, which initView does
            // before initFragment.
            mViewPager.setOnPageChangeListener(this);
        }

        @Override
        public Fragment getItem(int position) {
            return objects.get(position);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the underline in step when the user swipes instead of tapping a button.
            changeFragmentFocus(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
