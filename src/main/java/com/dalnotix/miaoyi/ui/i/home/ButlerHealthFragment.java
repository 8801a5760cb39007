/*
 * Hosts a two-page ViewPager, with a doctor information page and a department list page, switched
 * by two radio buttons. onCreateView first resizes a top strip to the status bar height, then
 * initView builds the page list and adapter, then initCtrl wires the buttons. A button click sets
 * the pager's page, and a swipe fires the adapter's page listener, which checks the matching
 * button, so buttons and pages stay in step both ways. Page 0 is doctorMessage and page 1 is
 * doctorListFragment, and both handlers depend on that order.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.dalnotix.miaoyi.R;

import java.util.ArrayList;

public class ButlerHealthFragment extends Fragment {

    private ViewPager Doctor_viewPager;

    private RadioButton doctor_message, doctor_list;
    private DoctorMessage doctorMessage;//医生信息
    private DoctorListFragment doctorListFragment;//科室列表


    //变量
    //更换Fragment 适配器
    private ViewPagerFragmentAdapter viewPagerFragmentAdapter;
    private ArrayList<Fragment> fragmentsList;//放有多个Fragment对象fragmentsList数组


    public ButlerHealthFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_butler_health, container, false);
        // The strip is resized only on API levels above 18; on older levels it keeps the size set
        // in the layout.
        if (Build.VERSION.SDK_INT > 18) {
            int statusBarHeight = 0;
            // The height is looked up from the platform's status_bar_height dimen; if that
            // resource is not found the id is 0, the height stays 0, and the strip collapses to
            // zero height.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop = (LinearLayout) view.findViewById(R.id.toptop2);
            // Width is the full display width, and these params are RelativeLayout.LayoutParams,
            // so the strip's parent must be a RelativeLayout for them to apply.
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
                    getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                    statusBarHeight);
            toptop.setLayoutParams(para);
        }
        // initView must run before initCtrl, because initCtrl sets listeners on the buttons that
        // initView looks up.
        initView(view);
        initCtrl();

        return view;
    }

    /**
     * 初始化控件
     */
    private void initView(View view) {
        //初始化控件
        doctor_list = (RadioButton) view.findViewById(R.id.doctor_list);
        doctor_message = (RadioButton) view.findViewById(R.id.doctor_message);
        Doctor_viewPager = (ViewPager) view.findViewById(R.id.Doctor_viewPager);

        fragmentsList = new ArrayList<Fragment>();

        doctorListFragment = new DoctorListFragment();
        doctorMessage = new DoctorMessage();

        // Insertion order fixes the page indices: doctorMessage is 0 and doctorListFragment is 1,
        // matching the setCurrentItem calls and changeFragmentFocus.
        fragmentsList.add(doctorMessage);
        fragmentsList.add(doctorListFragment);

        //这个适配器主要是传了个要在viewpager中显示Fragment的集合
        viewPagerFragmentAdapter = new ViewPagerFragmentAdapter(getChildFragmentManager(), fragmentsList);
        //viewpager绑定适配器
        Doctor_viewPager.setAdapter(viewPagerFragmentAdapter);
        //刷新
        Doctor_viewPager.invalidate();
        viewPagerFragmentAdapter.notifyDataSetChanged();//通知改变

    }

    private void initCtrl() {
        //为标签控件注册事件
        doctor_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //更换fragment
                Doctor_viewPager.setCurrentItem(1);
            }
        });
        doctor_message.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //更换fragment
                Doctor_viewPager.setCurrentItem(0);

            }
        });
    }

    //FragmentPagerAdapter  适配器
    private class ViewPagerFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
        private ArrayList<Fragment> objects;

        public ViewPagerFragmentAdapter(FragmentManager fm, ArrayList<Fragment> objects) {
            super(fm);
            this.objects = objects;
            // The adapter registers itself as the pager's page listener, so Doctor_viewPager must
            // already be assigned before it is constructed, as initView does.
            Doctor_viewPager.setOnPageChangeListener(this);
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
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            //被选中的界面的position，
            changeFragmentFocus(position);
        }

        /**
         * 改变标签的选中状态
         */
        private void changeFragmentFocus(int focus) {
            // A button click that changes the page also fires onPageSelected, which re-checks the
            // button just clicked; positions other than 0 and 1 leave both buttons unchanged.
            if (focus == 1) {
                doctor_list.setChecked(true);
            } else if (focus == 0) {
                doctor_message.setChecked(true);
            }
        }
    }

}
