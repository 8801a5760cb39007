/*
 * Shows the latest blood-pressure and blood-sugar readings of the friend whose id arrives in the
 * "userIdN" extra. initDate fires two JSON queries through BloodPressureSugarManager: type "1"
 * under tag 17 and type "2" under tag 18. onNext handles each reply separately. A "99999" code
 * hides that section and sets its flag. Any other code takes the last entry of the returned list,
 * splits its comma-separated healthdata, and shows the values with a status icon chosen from fixed
 * ranges. The title joins the "Name" extra with a fixed suffix string.
 */
package com.dalnotix.miaoyi.ui.i.relative;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.QueryBloodSugarHealthData;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友体征的界面
 */
public class FriendsSigns extends BaseActivity {

    private Toolbar toolbar;
    private TextView sign_text;

    private RelativeLayout show_message;
    /**
     * Hidden as soon as either query returns data, and made visible in initCtrl when both flags
     * are already set.
     */
    private LinearLayout layout_xx4;

    private TextView text_xueya;   //血压
    private LinearLayout layout_show_xueya;

    private TextView text_xutang; //血糖
    private LinearLayout layout_show_xuetang;

    //血压
    private TextView tv_high_pressure1;
    private TextView tv_low_pressure1;
    private TextView tv_heart_rate1;
    private TextView daytem_value1;
    private ImageView img_pressure1;

    //血糖
    private TextView tv_sugar_dayte2;
    private TextView tv_blood_sugar_value2;
    private ImageView img_blood_sugar2;


    private ProgressDialog mProgressDialog;

    /**
     * The friend id from the launching intent; both queries send it as their user id.
     */
    private String userIdN;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_signs);
        initView();
        initDate();
        initCtrl();
    }

    private void initView(){
        toolbar = ((Toolbar) findViewById(R.id.toolbar_friendsSign));
        sign_text = ((TextView) findViewById(R.id.sign_text));
        show_message = (RelativeLayout) findViewById(R.id.show_message);
        layout_xx4 = (LinearLayout) findViewById(R.id.layout_xx4);

        text_xueya = (TextView) findViewById(R.id.text_xueya);
        layout_show_xueya = (LinearLayout) findViewById(R.id.layout_show_xueya);

        text_xutang = (TextView) findViewById(R.id.text_xutang);
        layout_show_xuetang = (LinearLayout) findViewById(R.id.layout_show_xuetang);

        //血压
        tv_high_pressure1 = (TextView) findViewById(R.id.tv_high_pressure1);
        tv_low_pressure1 = (TextView) findViewById(R.id.tv_low_pressure1);
        tv_heart_rate1 = (TextView) findViewById(R.id.tv_heart_rate1);
        daytem_value1 = (TextView) findViewById(R.id.daytem_value1);
        img_pressure1 = (ImageView) findViewById(R.id.img_pressure1);

        //血糖
        tv_sugar_dayte2 = (TextView) findViewById(R.id.tv_sugar_dayte2);
        tv_blood_sugar_value2 = (TextView) findViewById(R.id.tv_blood_sugar_value2);
        img_blood_sugar2 = (ImageView) findViewById(R.id.img_blood_sugar2);

    }

    private void initDate(){

        // Read before the queries run, because queryData and queryBloodSugarData both put it into
        // their request.
        userIdN = getIntent().getStringExtra("userIdN");

        queryData();
        queryBloodSugarData();

    }
    /**
     * Each flag becomes true when its query answers with code "99999"; both start false.
     */
    private boolean xuetangTag=false;
    private boolean xueyaTag=false;

    private void initCtrl(){
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);

        //返回箭头的点击返回点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setOnMenuItemClickListener(onMenuItemClick);


        // If the extra is absent, string concatenation yields "null" followed by the suffix.
        String name = getIntent().getStringExtra("Name");
        sign_text.setText(name+getString(R.string.detizheng));


        Log.d("111111111","  "+xuetangTag+"     "+xueyaTag);

        if (xuetangTag&&xueyaTag){
            layout_xx4.setVisibility(View.VISIBLE);
        }


    }


    //右上角
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.user_youshangjiao:  //右上角
                    Intent intent = new Intent();
                    intent.setClass(FriendsSigns.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;

            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }

    /**
     * 联网查询血压数据
     */
    private void queryData(){
        QueryHealthData healthData = new QueryHealthData();
        healthData.setUserID(userIdN);
        healthData.setType("1");
        Gson gson = new Gson();
        String data = gson.toJson(healthData);
        // Its reply comes back to onNext as tag 17; the dialog opened next is dismissed only in
        // that branch.
        BloodPressureSugarManager.getInstance().downloadHealthData(data,getSubscriber(17));
        mProgressDialog = ProgressDialog.show(this,null,getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);

    }
    /**
     * 联网查询血糖数据
     */
    private void queryBloodSugarData(){
        QueryBloodSugarHealthData healthData = new QueryBloodSugarHealthData();
        healthData.setUserID(userIdN);
        healthData.setType("2");
        Gson gson = new Gson();
        String data = gson.toJson(healthData);

        // This query opens no dialog of its own; its reply is handled in the tag-18 branch of
        // onNext.
        BloodPressureSugarManager.getInstance().downloadBloodHealthData(data,getSubscriber(18));

    }

    @Override
    public void onCompleted(int what) {
        Log.e("fragment", "onCompleted");
    }

    @Override
    public void onError(Throwable e, int what) {
        // Failures of either query are only logged, with no message shown to the user.
        Log.e("fragment", "onError");
    }

    @Override
    public void onNext(Object object, int what) {

        // The two checks on what are separate ifs, so each reply runs exactly one branch.
        if (what == 17) {
            QueryHealthData healthDConata = (QueryHealthData) object;

            // For "99999" the blood-pressure title and panel are hidden, and xueyaTag records that
            // no data came back.
            if (healthDConata.getCode().equals("99999")){
                xueyaTag = true;

                text_xueya.setVisibility(View.GONE);
                layout_show_xueya.setVisibility(View.GONE);
                Log.d("------------1--------","----------------------------1");

            }else {
                text_xueya.setVisibility(View.VISIBLE);
                layout_show_xueya.setVisibility(View.VISIBLE);
                // Any returned data hides layout_xx4, whichever query answers first.
                layout_xx4.setVisibility(View.GONE);
                // The element at size() - 1 of doctorList is treated as the latest reading.
                String high = healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getHealthdata();
                String higherate = healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getCreatedate();
                // healthdata is read as at least three comma-separated integers (high, low, heart
                // rate); for example "118,76,70" gives 118, 76 and 70.
                String[] strAry = high.split(",");
                String gaoya = strAry[0];
                String diya = strAry[1];
                String xinlv = strAry[2];

                String riqi = healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getSdl_id();
                tv_high_pressure1.setText(gaoya); //高压
                tv_heart_rate1.setText(xinlv); //心率

                tv_low_pressure1.setText(diya); //低压

                daytem_value1.setText(""+healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getCreatedate()); //时间

                Log.d("------------15--------","----------------------------15");


                // Worked cases: 118/76 falls inside 90–119 and 60–79, so it gets the normal icon.
                // 130/85 fails that test but passes >89 and >59, and because 130 >= 120 it gets
                // the high icon. 85/70 fails both outer tests, since 85 is not above 89, and so
                // does 100/55, since 55 is not above 59; both get the low icon.
                if ((90 <= Integer.parseInt(gaoya) && Integer.parseInt(gaoya) <= 119) && (60 <= Integer.parseInt(diya) && Integer.parseInt(diya) <= 79)) {
                    //正常
                    img_pressure1.setImageResource(R.mipmap.ico_normal);
                } else if ((Integer.parseInt(gaoya)) > 89 && Integer.parseInt(diya) > 59) {
                    //偏高
                    if (120 <= Integer.parseInt(gaoya) || Integer.parseInt(diya) >= 80) {
                        img_pressure1.setImageResource(R.mipmap.ico_hight2);
                    }
                } else {
                    //偏低
                    img_pressure1.setImageResource(R.mipmap.ico_lower);
                }

            }

            // Dismissed for both outcomes of the tag-17 reply.
            mProgressDialog.dismiss();
        }


        if (what ==18){ //血糖
            List<QueryHealthData.DoctorListBean> bloodSugarHealthDataList = new ArrayList<>();
            QueryBloodSugarHealthData healthBloodData = (QueryBloodSugarHealthData) object;


            if (healthBloodData.getCode().equals("99999")) {

                // Set only in this branch, mirroring xueyaTag for the blood-pressure reply.
                xuetangTag = true;

                text_xutang.setVisibility(View.GONE);
                layout_show_xuetang.setVisibility(View.GONE);

            } else {
                text_xutang.setVisibility(View.VISIBLE);
                layout_show_xuetang.setVisibility(View.VISIBLE);
                // As in the blood-pressure branch, returned data hides layout_xx4.
                layout_xx4.setVisibility(View.GONE);
                // Only the first comma-separated field of the last entry's healthdata is used as
                // the sugar value.
                String[] loodDataAry = healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getHealthdata().toString().split(",");
                tv_blood_sugar_value2.setText(loodDataAry[0]);


                // Worked cases: 5.0 lies in 3.9–6.1 and gets the normal icon, 3.5 gets the low
                // icon, and 7.2 gets the high icon. Exactly 3.9 or 6.1 passes the first test, so
                // it also counts as normal.
                if ((3.9 <= Float.parseFloat(loodDataAry[0]) && Float.parseFloat(loodDataAry[0]) <= 6.1)) {
                    //正常
                    img_blood_sugar2.setImageResource(R.mipmap.ico_normal);
                } else if (Float.parseFloat(loodDataAry[0]) <= 3.9) {
                    img_blood_sugar2.setImageResource(R.mipmap.ico_lower);
                } else if (Float.parseFloat(loodDataAry[0]) >= 3.9) {
                    //偏高
                    img_blood_sugar2.setImageResource(R.mipmap.ico_hight2);
                }

                // The time shown is the createdate of the same last entry the value came from.
                tv_sugar_dayte2.setText(healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getCreatedate());
            }


        }
    }



}
