/*
 * Hosts three blood-sugar fragments (measuring, week data and month data) in a ViewPager with
 * three tab buttons and a sliding bar under them. Tab clicks and page swipes both go through
 * changeFragmentFocus, which animates btn_line from the slot of currentFocus to the new third of
 * the screen, so currentFocus must always match the page shown. onCreate first sizes a status-bar
 * spacer and a bottom spacer, then builds the views and pages and picks the first page from the
 * "number" extra. initView must run before initFragment, because the adapter's constructor
 * registers itself on mViewPager.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.fragment.MeasureBloodSugarFragment;
import com.dalnotix.miaoyi.fragment.MonthBloodSugarDataFragment;
import com.dalnotix.miaoyi.fragment.WeekBloodSugarDataFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GlucometerActivity1 extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btn_blood_sugar, btn_weeek_data, btn_month_data, btn_line;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private TabPagerAdapter mPagerAdapter;

    private MeasureBloodSugarFragment measureBloodSugarFragment;
    private WeekBloodSugarDataFragment weekBloodSugarDataFragment;
    private MonthBloodSugarDataFragment monthBloodSugarDataFragment;
    private LinearLayout ll_bloodPre, ll_data_report;
    private TranslateAnimation animation;
    /**
     * screenW is the display width in pixels measured in initView; currentFocus is the page index,
     * 0 to 2, where the bar currently sits.
     */
    private int screenW = 0;
    private int currentFocus = 0;
    private String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glucometer1);

            // From API 19 up, top3 is given the height of the system status_bar_height dimension,
            // or 0 when that resource is not found, and the full display width.
            if (Build.VERSION.SDK_INT > 18) {

                int result = 0;
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    result = getResources().getDimensionPixelSize(resourceId);

                }
                LinearLayout toptop = (LinearLayout) findViewById(R.id.top3);
                RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), result);

                toptop.setLayoutParams(para);
            }

        RelativeLayout main_bottom = (RelativeLayout) findViewById(R.id.gluco_bottom);
        int totalHeight = getDpi(this);//总屏幕高度
        int contentHeight = getScreenHeight(this);//应用程序高度
        // The bottom spacer gets the height the app area lacks, e.g. a real height of 1920 and a
        // usable height of 1794 give 126 px. When getDpi fails it returns 0, the difference is
        // negative, and the layout's own height stays.
        int bottom = totalHeight - contentHeight;
        if (bottom > 0) {
            RelativeLayout.LayoutParams rh = (RelativeLayout.LayoutParams) main_bottom.getLayoutParams();
            rh.height = bottom;
            main_bottom.setLayoutParams(rh);
        }

        number = this.getIntent().getStringExtra("number");
        initView();
        initCtrl();
        initFragment();
        // "1" opens the week page and "0" the measuring page; any other value leaves the pager on
        // page 0. changeFragmentFocus runs before setCurrentItem, so the onPageSelected call that
        // follows finds the focus already set and returns early.
        if (number.equals("1")) {
            changeFragmentFocus(1);
            mViewPager.setCurrentItem(1);
        } else if (number.equals("0")) {
            changeFragmentFocus(0);
            mViewPager.setCurrentItem(0);
        }
    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_blood_sugar_meter1);
        btn_blood_sugar = (Button) findViewById(R.id.btn_blood_sugar);
        btn_weeek_data = (Button) findViewById(R.id.btn_weeek_data);
        btn_month_data = (Button) findViewById(R.id.btn_month_data);
        btn_blood_sugar.setOnClickListener(this);
        btn_weeek_data.setOnClickListener(this);
        btn_month_data.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.blood_sugar_viewPager);
        ll_bloodPre = (LinearLayout) findViewById(R.id.ll_bloodPre);

        btn_line = (Button) findViewById(R.id.btn_line_sugar);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        //获取屏幕分辨率宽度
        screenW = dm.widthPixels;
        // Integer division makes the bar one tab wide, e.g. 1080 px gives 360.
        btn_line.setWidth(screenW / 3);

    }


    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlucometerActivity1.this.finish();
            }
        });
    }

    private void initFragment() {
        // The order of this list is the page index used by the tab buttons: 0 measuring, 1 week, 2
        // month.
        mFragments = new ArrayList<Fragment>();
        measureBloodSugarFragment = new MeasureBloodSugarFragment();
        mFragments.add(measureBloodSugarFragment);

        weekBloodSugarDataFragment = new WeekBloodSugarDataFragment();
        mFragments.add(weekBloodSugarDataFragment);

        monthBloodSugarDataFragment = new MonthBloodSugarDataFragment();
        mFragments.add(monthBloodSugarDataFragment);

        // The cast succeeds because mFragments was created as an ArrayList just above.
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), (ArrayList<Fragment>) mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_weeek_data:
                changeFragmentFocus(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.btn_month_data:
                changeFragmentFocus(2);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.btn_blood_sugar:
                changeFragmentFocus(0);
                mViewPager.setCurrentItem(0);
                break;

        }
    }

    private void changeFragmentFocus(int focus) {

        // Each animation starts from the tab position the bar last moved to. At 1080 px, going from
        // focus 1 to 2 slides from 360 to 720 and from 1 to 0 slides from 360 to 0. setFillAfter
        // keeps the bar drawn at the end point, because the view itself does not move.
        if (focus == currentFocus) {
            return;
        }
        // fromX is taken from the old focus before currentFocus is updated, e.g. at 1080 px moving
        // from page 2 starts the bar at 720.
        int fromX = currentFocus * (screenW / 3);
        currentFocus = focus;
        if (focus == 0) {
            animation = new TranslateAnimation(fromX, 0, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            btn_line.startAnimation(animation);
        } else if (focus == 1) {
            animation = new TranslateAnimation(fromX, (screenW / 3), 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            btn_line.startAnimation(animation);
        } else if (focus == 2) {
            // The two thirds are added separately, so rounding matches fromX in later moves, e.g.
            // 1000 px gives 333 + 333 = 666.
            animation = new TranslateAnimation(fromX, (screenW / 3) + (screenW / 3), 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            btn_line.startAnimation(animation);
        }

    }

    /**
     * Serves the fragments by index and, as the page-change listener, keeps the bar in step with
     * swipes.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

        private ArrayList<Fragment> objects;

        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> objects) {
            super(fm);
            this.objects = objects;
            // Registering here needs mViewPager already found by initView.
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
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // A swipe moves the bar here; after a tab click, this call returns early because
            // onClick already set currentFocus.
            changeFragmentFocus(position);

        }
    }

    /**
     * Returns the height reported by getMetrics, the display area available to the app without
     * system decorations.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Returns the full physical display height in pixels, read by calling getRealMetrics through
     * reflection; any exception, such as the method being absent, leaves the result at 0.
     */
    public static int getDpi(Context context) {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try {
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;
    }
}
