/*
 * Main screen that shows three tab fragments in one container and switches between them by hiding
 * every fragment and then showing or adding the chosen one. On creation it sizes the bottom bar to
 * the gap between the real display height and the usable height, and registers a chat connection
 * listener. It sends two requests tagged with the codes 14 (doctor list) and 114 (department
 * rows). onNext writes both results into a local SQLite database. The fields arrayList and
 * departmentsSaved let the two responses arrive in either order.
 */
package com.dalnotix.miaoyi.ui.i;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.util.NetUtils;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.DepartmentGroupPost;
import com.dalnotix.miaoyi.ui.i.bean.Community;
import com.dalnotix.miaoyi.ui.i.bean.DoctorList;
import com.dalnotix.miaoyi.ui.i.bean.Doctors;
import com.dalnotix.miaoyi.ui.i.home.ButlerHealthFragment;
import com.dalnotix.miaoyi.ui.i.home.HealthRecordFragment;
import com.dalnotix.miaoyi.ui.i.home.HomePageFragment;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;
import com.dalnotix.miaoyi.utils.ChatHelpA;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The what codes passed to getSubscriber here (14 and 114) are the same values that onNext checks
 * to tell the two responses apart.
 */
public class MainActivity extends BaseActivity
{
    private RadioGroup radioGroup;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. Starting at 0 means
     * the first press always shows the toast.
     */
    private long exitTime = 0;
    private FragmentManager fm;
    FragmentTransaction transaction;
    /**
     * These stay null until a tab first creates its fragment or initView finds one by tag. OnClick
     * hides each one that is non-null.
     */
    private HomePageFragment homePageFragment;
    private ButlerHealthFragment butlerHealthFragment;
    private HealthRecordFragment healthRecordFragment;
    RadioButton homepage, butler, encyclopedia, autognosis, healthRecord;
    Activity mActivity;
    private String token, photo, userName;
    /**
     * Number of department rows written by the last successful 114 response, also stored under
     * "listX" in the "USERDATE" preferences.
     */
    private int listX;
    boolean tag = false;
    boolean tag2 = false;
    private RelativeLayout main_bottom;
    /**
     * Created on the first response in onNext and closed in onDestroy, so it can still be null
     * when the activity is destroyed.
     */
    private FenjixiezuoSqliteOpenHelper helper;
    private MyConnectionListener connectionListener;
    /**
     * Set once the 114 rows are written. It tells the 14 handler whether it may write the doctors
     * at once.
     */
    private boolean departmentsSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        main_bottom = (RelativeLayout) findViewById(R.id.main_bottom);
        // The reflective real height minus the usable height gives the system bar strip, e.g. 1920
        // - 1794 = 126 px. If getDpi fails it returns 0, bottom goes negative and the bar keeps
        // its layout height.
        int totalHeight = getDpi(this);
        int contentHeight = getScreenHeight(this);
        int bottom = totalHeight - contentHeight;
        if (bottom > 0)
        {
            RelativeLayout.LayoutParams rh = (RelativeLayout.LayoutParams) main_bottom
                    .getLayoutParams();
            rh.height = bottom;
            main_bottom.setLayoutParams(rh);
        }
        initView();

        // Only a fresh start adds the home fragment. After recreation the fragment manager
        // restores it and initView has already found it by the "homepager" tag.
        if (savedInstanceState == null)
        {
            FragmentManager fragmentManager = getSupportFragmentManager();
            homePageFragment = new HomePageFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.feagment_main, homePageFragment, "homepager").commit();
        }
        // 创建连接监听
        connectionListener = new MyConnectionListener();
        // The listener is removed again in onDestroy. Its disconnect callback posts to the UI
        // thread before showing toasts.
        EMClient.getInstance().addConnectionListener(connectionListener);


        // These values must be read before the two requests below, because both requests send the
        // token. A missing token becomes an empty string.
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        token = sp.getString("token", "");
        photo = sp.getString("photo", "");
        userName = sp.getString("userName", "");
        listX = sp.getInt("listX", 0);
        //设置当前用户的信息提供者
        EaseUI easeUI = EaseUI.getInstance();
        // The provider rereads name and photo from preferences on every lookup and builds a new
        // ChatHelpA each time. Changes saved after onCreate are therefore picked up.
        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider()
        {
            @Override
            public EaseUser getUser(String username)
            {
                return new ChatHelpA(MainActivity.this, MainActivity.this
                        .getSharedPreferences("USERDATE", MODE_PRIVATE)
                        .getString("userName", ""), MainActivity.this
                        .getSharedPreferences("USERDATE", MODE_PRIVATE)
                        .getString("photo", "")).getUserInfo(username);
            }
        });


        /*
        * 第一次进入app时，初始化简介到内存中
        * */
        initCommunityDoctorData();

        // The two requests are sent one after the other, but onNext does not depend on which
        // response comes first.
        initDoctorData();
    }

    private void initView()
    {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup_main);

        // Drawables are matched by position to the first three children of the radio group, so the
        // loop needs at least three RadioButton children in that order. Each icon is fixed at
        // 40×40 px and placed above the text.
        int[] imgs = {R.drawable.homepage_selector, R.drawable.healthmanger_selector,
                R.drawable.healthrecord_seclector};
        for (int i = 0; i < 3; i++)
        {

            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            Drawable d = getResources().getDrawable(imgs[i]);
            d.setBounds(0, 0, 40, 40);
            rb.setCompoundDrawables(null, d, null, null);

        }
        fm = getSupportFragmentManager();
        transaction = fm.beginTransaction();
        // After recreation, restored fragments are looked up by the tags they were added with.
        // OnClick then reuses them instead of adding a second copy of each tab.
        homePageFragment = (HomePageFragment) fm.findFragmentByTag("homepager");
        butlerHealthFragment = (ButlerHealthFragment) fm.findFragmentByTag("butler");
        healthRecordFragment = (HealthRecordFragment) fm.findFragmentByTag("healthRecord");

        homepage = (RadioButton) findViewById(R.id.HomePage);
        butler = (RadioButton) findViewById(R.id.Butler);
        healthRecord = (RadioButton) findViewById(R.id.HealthRecord);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // For each radio button, the fragment whose tag equals the button's view tag is hidden
        // when it exists and the button is not clickable. Each button gets its own committed
        // transaction.
        for (int i = 0; i < radioGroup.getChildCount(); i++)
        {
            RadioButton mRadioButton = (RadioButton) radioGroup.getChildAt(i);
            FragmentManager fms = getSupportFragmentManager();
            Fragment fragment = fms.findFragmentByTag((String) mRadioButton.getTag());
            FragmentTransaction transaction = fms.beginTransaction();
            if (fragment == null || mRadioButton.isClickable())
            {
            }
            else
            {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregistering first stops the chat client from calling into a destroyed activity. The
        // helper is closed only if a response ever created it.
        EMClient.getInstance().removeConnectionListener(connectionListener);
        if (helper != null)
        {
            helper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState)
    {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * All existing tab fragments are hidden and the one matching the view id is shown, in a single
     * transaction. A fragment is created and added on its first selection, with the same tag
     * initView searches for. An unknown id leaves every fragment hidden.
     */
    public void OnClick(View view)
    {
        //开启事务
        FragmentTransaction transaction1 = fm.beginTransaction();
        //把显示的fragment隐藏
        if (homePageFragment != null)
        {
            transaction1.hide(homePageFragment);
        }
        if (butlerHealthFragment != null)
        {
            transaction1.hide(butlerHealthFragment);
        }
        if (healthRecordFragment != null)
        {
            transaction1.hide(healthRecordFragment);
        }

        switch (view.getId())
        {
            case R.id.HomePage:


                if (homePageFragment == null)
                {

                    homePageFragment = new HomePageFragment();
                    transaction1.add(R.id.feagment_main, homePageFragment, "homepager");
                }
                else
                {
                    transaction1.show(homePageFragment);
                }
                break;


            case R.id.Butler:


                if (butlerHealthFragment == null)
                {

                    butlerHealthFragment = new ButlerHealthFragment();
                    transaction1.add(R.id.feagment_main, butlerHealthFragment, "butler");
                }
                else
                {
                    transaction1.show(butlerHealthFragment);

                }
                break;
            case R.id.HealthRecord:


                if (healthRecordFragment == null)
                {

                    healthRecordFragment = new HealthRecordFragment();
                    transaction1.add(R.id.feagment_main, healthRecordFragment, "healthRecord");
                }
                else
                {
                    transaction1.show(healthRecordFragment);
                }
                break;

        }
        transaction1.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Staying true means back and menu key-ups are consumed here. Only other keys reach the
        // superclass.
        boolean isExit = true;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Double-press check, e.g. first press at 10000 ms shows the toast and stores 10000. A
            // second press at 11500 (1500 ms later) sends the user to the home screen. A press at
            // 12500 (2500 ms later) shows the toast again. The activity is not finished, only
            // moved behind the launcher.
            if ((System.currentTimeMillis() - exitTime) > 2000)
            {
                Toast.makeText(this, getString(R.string.Again_according_to_exit_the_program),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {

        }
        else
        {
            isExit = super.onKeyUp(keyCode, event);
        }
        return isExit;
    }

    /*
    * 获取手机屏幕高度
    *
    * */
    public static int getScreenHeight(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Height of the default display as getMetrics reports it, which can exclude the navigation
        // bar area. onCreate subtracts this from the real height.
        return outMetrics.heightPixels;
    }

    /*
    * 获取手机物理高度
    * */
    public static int getDpi(Context context)
    {
        int dpi = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try
        {
            // getRealMetrics is called through reflection so the full physical height, including
            // system bars, is read. Any failure is printed and leaves the result at 0.
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            dpi = displayMetrics.heightPixels;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return dpi;
    }

    /*
    * 获取诊所的所有科室分级图表
    *
    * */
    private void initDoctorData()
    {
        // Only the token is set before serialising. The response comes back to onNext with what
        // 114.
        DepartmentGroupPost departmentGroupPost = new DepartmentGroupPost();

        departmentGroupPost.setToken(token);


        Gson gson = new Gson();
        String json = gson.toJson(departmentGroupPost);

        UserDataManager.getInstance().departmentGroupPost(json, getSubscriber(114));
    }

    /*
    * 获得诊所简介，专家列表
    *
    * */
    public void initCommunityDoctorData()
    {
        // Sends community "1" with the token. The reply reaches onNext as a DoctorList with what
        // 14.
        Community c = new Community();
        c.setCommunity("1");
        c.setToken(token);
        Gson gson = new Gson();
        String json = gson.toJson(c);

        UserDataManager.getInstance().doctor(json, getSubscriber(14));
    }

    /**
     * Nothing happens on completion.
     */
    @Override
    public void onCompleted(int what)
    {

    }

    /**
     * Errors from either request are dropped, so the database keeps whatever an earlier response
     * wrote.
     */
    @Override
    public void onError(Throwable e, int what)
    {

    }

    List<Doctors> arrayList;

    @Override
    public void onNext(Object object, int what)
    {
        // The helper is created on the first response and reused afterwards.
        if (helper == null)
        {
            helper = new FenjixiezuoSqliteOpenHelper(this);
        }
        if (what == 114)
        {
            DepartmentGroupPost bean = (DepartmentGroupPost) object;
            // Any code other than "0" is ignored, leaving the table and listX as they were.
            if (bean.getCode().equals("0"))
            {
                List<DepartmentGroupPost.ResultMapBean> list = bean.getResultMap();
                // The table is cleared so rows are not duplicated, also when the last department
                // list was empty; listX is the number of rows written and is persisted in preferences.
                helper.getWritableDatabase().delete("update_user_head_portrait", null, null);
                listX = list.size();
                SharedPreferences userPrefs = MainActivity.this.getSharedPreferences("USERDATE",
                        MODE_PRIVATE);
                SharedPreferences.Editor editor = userPrefs.edit();
                editor.putInt("listX", listX);
                editor.commit();
                // One row per department entry is inserted into update_user_head_portrait with the
                // doctor id, mini photo, name and telephone, in list order.
                for (int n = 0; n < list.size(); n++)
                {

                    SQLiteDatabase db = helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("user_id", bean.getResultMap().get(n).getDoctorid());
                    values.put("user_head_portrait", bean.getResultMap().get(n).getMiniphoto());
                    values.put("user_nickname", bean.getResultMap().get(n).getDoctorname());
                    values.put("telephone", bean.getResultMap().get(n).getTelephone());
                    db.insert("update_user_head_portrait", null, values);
                }
                // the doctor list response may not have arrived yet
                helper.insertDoctors(arrayList);
                // From here on, a 14 response arriving later writes its doctors directly.
                departmentsSaved = true;
            }
        }
        // This buffers the doctors; if the what 114 response was already handled they are written
        // here, otherwise that response writes them.
        if (what == 14)
        {
            DoctorList list = (DoctorList) object;
            if (list.getCode().equals("0"))
            {
                // The three lists are concatenated in the order Bang, Guan, Wu, and null lists are
                // skipped. For example, 2, null and 3 entries give 5 doctors. Each successful
                // response replaces the buffer instead of adding to it.
                arrayList = new ArrayList();
                if (list.getResultListBang() != null)
                {
                    arrayList.addAll(list.getResultListBang());
                }
                if (list.getResultListGuan() != null)
                {
                    arrayList.addAll(list.getResultListGuan());
                }
                if (list.getResultListWu() != null)
                {
                    arrayList.addAll(list.getResultListWu());
                }
                if (departmentsSaved)
                {
                    helper.insertDoctors(arrayList);
                }
            }
        }
    }

    //实现ConnectionListener接口
    private class MyConnectionListener implements EMConnectionListener
    {
        @Override
        public void onConnected()
        {

        }

        @Override
        public void onDisconnected(final int error)
        {
            // The callback is posted with runOnUiThread because the toasts below have to be shown
            // from the UI thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only a removed account and a login on another device produce a long toast.
                    // For any other error the network is checked but neither branch shows
                    // anything.
                    if (error == EMError.USER_REMOVED)
                    {
                        // 显示帐号已经被移除
                        Toast.makeText(MainActivity.this,
                                MainActivity.this.getString(R.string.Accounts_have_been_removed), Toast.LENGTH_LONG)
                                .show();
                    }
                    else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE)
                    {
                        // 显示帐号在其他设备登录
                        Toast.makeText(MainActivity.this,
                                MainActivity.this.getString(R.string.Account_login_in_other_equipment),
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        if (NetUtils.hasNetwork(MainActivity.this))
                        {
                            // 连接不到聊天服务器
                        }
                        else
                        {
                            //  当前网络不可用，请检查网络设置
                        }
                    }
                }
            });
        }
    }


}
