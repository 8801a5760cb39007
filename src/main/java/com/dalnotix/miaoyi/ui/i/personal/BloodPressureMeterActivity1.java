/*
 * Hosts three fragments (measurement, week data, month data) in a ViewPager, with three tab
 * buttons and an underline view, btn_line, that slides to the selected third of the screen width.
 * Tab clicks and page swipes both go through changeFragmentFocus. It tracks currentFocus so each
 * animation starts from where the line already sits. onCreate also sizes a top spacer to the
 * status bar height and a bottom spacer to the gap between real and usable screen height. It then
 * picks the starting tab from the "number" extra.
 */
package com.dalnotix.miaoyi.ui.i.personal;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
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
import com.dalnotix.miaoyi.fragment.MeasureBloodPressureFragment;
import com.dalnotix.miaoyi.fragment.MonthDataFragment;
import com.dalnotix.miaoyi.fragment.WeekDataFragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BloodPressureMeterActivity1 extends FragmentActivity implements
        View.OnClickListener {

    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    private TabPagerAdapter mPagerAdapter;
    private Toolbar toolbar;
    private Button btn_blood_pressure;
    private Button btn_weeek_data;
    private Button btn_month_data;

    /**
     * Display width in px, set in initView. Each tab slot is screenW / 3 px, using integer
     * division.
     */
    private int screenW = 0;
    private Button btn_line;

    private MeasureBloodPressureFragment measureBloodPressureFragment;
    private MonthDataFragment monthDataFragment;
    private WeekDataFragment weekDataFragment;
    private TranslateAnimation animation;
    /**
     * Slot index 0 to 2 where the underline currently sits. It starts at 0, which matches the
     * line's initial position in the layout.
     */
    private int currentFocus = 0;

    private LinearLayout ll_bloodPre;
    private String   number;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_meter1);

        // Applies only on API levels above 18, that is 19 and up.
        if (Build.VERSION.SDK_INT > 18){
            int result = 0;
            //获取状态栏高度的资源id
            int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // If the status bar dimension resource is not found, result stays 0 and the spacer
            // gets zero height.
            if (resourceId > 0) {
                result = this.getResources().getDimensionPixelSize(resourceId);
            }
            //设置状态栏沉浸
            LinearLayout toptop = (LinearLayout) this.findViewById(R.id.top4);
            // The spacer spans the full display width and is exactly as tall as the status bar.
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(this.getWindowManager().getDefaultDisplay().getWidth(), result);
            //加状态栏的高度
            toptop.setLayoutParams(para);
        }
        RelativeLayout main_bottom = (RelativeLayout) this.findViewById(R.id.blood_bottom);
        int totalHeight = getDpi(this);
        int contentHeight = getScreenHeight(this);

        // getDpi gives the real screen height and getScreenHeight the usable height. For example,
        // 1920 - 1794 = 126 px becomes the bottom spacer height. If reflection fails, getDpi
        // returns 0, the difference is not positive, and the spacer is left as laid out.
        int bottom = totalHeight - contentHeight;
        if (bottom > 0) {
            RelativeLayout.LayoutParams rh = (RelativeLayout.LayoutParams) main_bottom.getLayoutParams();
            rh.height = bottom;
            main_bottom.setLayoutParams(rh);
        }

        // "1" starts on the week tab and "0" on the measurement tab. Any other value leaves the
        // pager on its first page with the line at slot 0.
        number = this.getIntent().getStringExtra("number");
        initView();
        // 控件事件
        initCtrl();
        // Must come before the setCurrentItem calls below, which need the adapter. initView must
        // also come first, since it sets the screenW that changeFragmentFocus uses.
        initFragment();
        if(number.equals("1")) {
            changeFragmentFocus(1);
            mViewPager.setCurrentItem(1);
        }else if(number.equals("0")) {
            changeFragmentFocus(0);
            mViewPager.setCurrentItem(0);
        }

    }

    /**
     * 描述：初始化View
     */
    private void initView() {
        toolbar = (Toolbar)findViewById(R.id.toolbar_blood_pressure_meter1);
        btn_blood_pressure = (Button) findViewById(R.id.btn_blood_pressure);
        btn_weeek_data = (Button) findViewById(R.id.btn_weeek_data);
        btn_month_data = (Button) findViewById(R.id.btn_month_data);
        btn_blood_pressure.setOnClickListener(this);
        btn_weeek_data.setOnClickListener(this);
        btn_month_data.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.blood_pressure_viewPager);
        ll_bloodPre = (LinearLayout) findViewById(R.id.ll_bloodPre);
        btn_line = (Button) findViewById(R.id.btn_line);

        DisplayMetrics dm = new DisplayMetrics();
        // Pantalla.
        getWindowManager().getDefaultDisplay().getMetrics(dm); // Resolución en px.
        screenW = dm.widthPixels;

        // Makes the underline one slot wide, so it covers exactly one tab.
        btn_line.setWidth(screenW / 3);
    }
    /**
     * 描述：初始化控件功能
     */
    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();   //点击ToolBar的Home键返回
            }
        });
    }

    private void initFragment() {
        mFragments = new ArrayList<>();

        measureBloodPressureFragment = new MeasureBloodPressureFragment();
        mFragments.add(measureBloodPressureFragment);

        weekDataFragment = new WeekDataFragment();
        mFragments.add(weekDataFragment);

        monthDataFragment = new MonthDataFragment();
        mFragments.add(monthDataFragment);


        // The adapter constructor registers itself as mViewPager's page change listener, so
        // mViewPager has to be assigned before this call.
        mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(),
                (ArrayList<Fragment>) mFragments);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.invalidate();
        mPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
            // Moves the line first and then the page. The onPageSelected call that follows finds
            // currentFocus already equal and returns early, so the line is not animated twice.
            switch (v.getId()) {
                case R.id.btn_weeek_data:
                    changeFragmentFocus(1);
                    mViewPager.setCurrentItem(1);
                    break;

                case R.id.btn_month_data:
                    changeFragmentFocus(2);
                    mViewPager.setCurrentItem(2);
                    break;

                case R.id.btn_blood_pressure:
                    changeFragmentFocus(0);
                    mViewPager.setCurrentItem(0);
                    break;

            }
    }

    /**
     * Each animation starts from the slot the line currently occupies. A call for that same slot
     * does nothing. At 1080 px, focus 2 from slot 1 moves from 360 to
     * 720. setFillAfter keeps the line at the end position.
     */
    private void changeFragmentFocus(int focus) {
        if (focus == currentFocus) return;
        int from = currentFocus * (screenW / 3);
        currentFocus = focus;
        if (focus==0) {
            animation = new TranslateAnimation(from, 0, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            btn_line.startAnimation(animation);

        } else if (focus==1) {
            animation = new TranslateAnimation(from, screenW / 3, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            btn_line.startAnimation(animation);

        } else if (focus==2) {
            // Two slot widths are summed after separate integer divisions. A width of 1000 gives
            // 333 + 333 = 666.
            animation = new TranslateAnimation(from, screenW / 3
                    + screenW / 3, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(500);
            btn_line.startAnimation(animation);

        }
    }
    /**
     * Serves the prebuilt fragments from the list in order, so page index equals slot index, from
     * 0 to 2.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        public TabPagerAdapter(FragmentManager fm, ArrayList<Fragment> objects) {
            super(fm);
            this.objects = objects;
            mViewPager.setOnPageChangeListener(this);
        }

        private ArrayList<Fragment> objects;

        @Override
        public Fragment getItem(int position) {
            return objects.get(position);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Runs for both swipes and setCurrentItem, keeping the underline on the shown page.
         */
        @Override
        public void onPageSelected(int position) {
            // A page change caused by setCurrentItem in onClick also lands here, where the line
            // is already on that slot.
            changeFragmentFocus(position);
        }
    }

    /**
     * Returns the display height as reported by getMetrics. onCreate treats it as the usable
     * height and compares it with getDpi's real height.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * Despite its name, returns the real screen height in px, found by calling
     * Display.getRealMetrics through reflection. Any exception is printed and 0 is returned.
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
