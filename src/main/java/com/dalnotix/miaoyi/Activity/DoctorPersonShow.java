/*
 * Shows one doctor's profile and weekly clinic schedule. onCreate reads the login token and the
 * target telephone from two preference stores, binds the views, sends the detail request under
 * code 43, and then wires the toolbar and the list adapter. onNext handles the reply under that
 * code. The list field is handed to the adapter before the reply arrives, so the reply only has to
 * append three rows and notify. Text views are overwritten only when the matching reply field is
 * non-empty, so otherwise the layout's own text stays.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.OutPatientAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.DetailInformationBean;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.ArrayList;
import java.util.List;

public class DoctorPersonShow extends BaseActivity {
    private Toolbar toolbar;
    /**
     * Schedule rows for morning, afternoon and night, each holding seven entries from Monday to
     * Sunday.
     */
    String[] am;
    String[] pm;
    String[] night;
    private ListView lv_clinic_info;
    private OutPatientAdapter outPatientAdapter;
    private ProgressDialog mProgressDialog;
    private ImageView img_left;
    private ImageView img_delete;
    private ImageView img_head;
    private TextView tv_introduce_info;
    private String token;
    private TextView tv_name;
    private TextView tv_position;
    private TextView tv_administrative;
    private TextView tv_hospital;
    private TextView text_shuxian;
    /**
     * Telephone of the doctor whose details are requested; it is "111" when the "toChatUser" store
     * has no value.
     */
    private String toChattelephone;
    /**
     * Owned here and shared by reference with the adapter, which displays it as up to three rows
     * (am, pm, night).
     */
    private List<String[]> list = new ArrayList<>();
    /**
     * Prefix joined to the photo path in onNext; since it is empty, the returned path is loaded as
     * it stands.
     */
    private String url;

    public DoctorPersonShow() {
        new RequestUrl();
        url = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_person_show);
        Window window = getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        // The token is an empty string when the user data store has none, and it is sent that way.
        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        SharedPreferences sharedPreferences = getSharedPreferences("toChatUser", Context.MODE_PRIVATE);
        toChattelephone = sharedPreferences.getString("toChattelephone", "111");
        initView();
        querData();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_personshow);
        img_head = (ImageView) findViewById(R.id.img_head);
        tv_introduce_info = (TextView) findViewById(R.id.tv_introduce_info);
        lv_clinic_info = (ListView) findViewById(R.id.lv_clinic_info);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_position = (TextView) findViewById(R.id.tv_position);
        tv_administrative = (TextView) findViewById(R.id.tv_administrative);
        tv_hospital = (TextView) findViewById(R.id.tv_hospital);
        text_shuxian = (TextView) findViewById(R.id.text_shuxian);
    }

    private void querData() {
        // Emptying the list first stops rows from an earlier query piling up ahead of the new
        // ones.
        list.clear();
        DetailInformationBean bean = new DetailInformationBean();
        bean.setToken(token);
        bean.setParam(toChattelephone);
        Gson gson = new Gson();
        String data = gson.toJson(bean);
        // Code 43 must match the check in onNext, or the reply is ignored.
        UserDataManager.getInstance().detailInformationBean(data, getSubscriber(43));
        // The dialog is shown after the request is sent and is dismissed in onNext or onError.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    private void initCtrl() {

        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        outPatientAdapter = new OutPatientAdapter(this);
        // The adapter gets the same list instance that querData cleared and onNext fills later.
        outPatientAdapter.setList(list);
        lv_clinic_info.setAdapter(outPatientAdapter);
    }

    @Override
    public void onCompleted(int what) {


    }

    @Override
    public void onError(Throwable e, int what) {
        // Any failure dismisses the loading dialog and shows a long toast, leaving the layout's
        // defaults on screen.
        mProgressDialog.dismiss();
        Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        // Only code 43 is handled; replies under any other code are ignored.
        if (what == 43) {
            mProgressDialog.dismiss();
            DetailInformationBean dbean = (DetailInformationBean) object;
            // Fields are filled only when the reply code is "0"; for any other code the dialog is
            // still dismissed but the screen keeps its layout text.
            if (dbean.getCode().equals("0")) {
                tv_name.setText(dbean.getName());
                if (!dbean.getTitle().equals("")) {
                    tv_position.setText(dbean.getTitle());
                }
                if (!dbean.getDept().equals("")) {
                    tv_administrative.setText(dbean.getDept());
                }
                if (!dbean.getWorkingUnit().equals("")) {
                    tv_hospital.setText(dbean.getWorkingUnit());
                }
                // The separator between department and hospital appears only when both are
                // non-empty.
                if (!dbean.getDept().equals("") && !dbean.getWorkingUnit().equals("")) {
                    text_shuxian.setVisibility(View.VISIBLE);
                }
                if (!dbean.getSummary().equals("")) {
                    tv_introduce_info.setText(dbean.getSummary());
                }
                Log.d("-------1----", "我到这了");
                // A schedule is built only when the reply has at least one work plan entry, and
                // only entry 0 is read.
                if (dbean.getWorkPlan().size() > 0) {
                    Log.d("-------2----", "我到这了");
                    String[] mondyarr = new String[3];
                    String[] tuesdayarr = new String[3];
                    String[] wednesday = new String[3];
                    String[] thursday = new String[3];
                    String[] friday = new String[3];
                    String[] saturdayarr = new String[3];
                    String[] sundayarr = new String[3];
                    for (int i = 0; i <= 2; i++) {
                        mondyarr = dbean.getWorkPlan().get(0).getMonday_plan().split(",", -1);
                        tuesdayarr = dbean.getWorkPlan().get(0).getTuesday_plan().split(",", -1);
                        wednesday = dbean.getWorkPlan().get(0).getWednesday_plan().split(",", -1);
                        thursday = dbean.getWorkPlan().get(0).getThursday_plan().split(",", -1);

                        friday = dbean.getWorkPlan().get(0).getFriday_plan().split(",", -1);

                        saturdayarr = dbean.getWorkPlan().get(0).getSaturday_plan().split(",", -1);
                        sundayarr = dbean.getWorkPlan().get(0).getSunday_plan().split(",", -1);
                    }
                    Log.d("-------3----", "我到这了");
                    // Each day's plan must split into at least three parts, used in order as
                    // morning, afternoon and night. A split limit of -1 keeps trailing empty
                    // fields, so "a,," gives three elements, not one.
                    am = new String[]{mondyarr[0], tuesdayarr[0], wednesday[0], thursday[0], friday[0], saturdayarr[0], sundayarr[0]};
                    list.add(am);
                    // Slots are transposed into rows: each row holds one time slot across the
                    // seven days. For example, a Monday plan of "x,,y" puts "x" in am[0], "" in
                    // pm[0] and "y" in night[0].
                    pm = new String[]{mondyarr[1], tuesdayarr[1], wednesday[1], thursday[1], friday[1], saturdayarr[1], sundayarr[1]};


                    list.add(pm);
                    night = new String[]{mondyarr[2], tuesdayarr[2], wednesday[2], thursday[2], friday[2], saturdayarr[2], sundayarr[2]};


                    list.add(night);
                    // setList receives the same list again, and notifyDataSetChanged makes the
                    // list view redraw with the three new rows.
                    outPatientAdapter.setList(list);
                    outPatientAdapter.notifyDataSetChanged();
                }
                Log.d("-------4----", "我到这了");
                // A null or empty photo path shows the default doctor icon straight away without
                // loading anything.
                if (dbean.getMiniphoto() != null && !dbean.getMiniphoto().equals("")) {
                    // Picasso shows the placeholder while loading and the default doctor icon if
                    // loading fails. RGB_565 stores two bytes per pixel instead of ARGB_8888's
                    // four, which halves the bitmap's memory.
                    Picasso.with(this).load(url + dbean.getMiniphoto()).placeholder(R.mipmap.imgload_fail).error(R.mipmap.ico_default_doctor).config(Bitmap.Config.RGB_565).into(img_head);
                    Log.d("-------5----", "我到这了");
                }else {
                    img_head.setImageResource(R.mipmap.ico_default_doctor);
                }
            }
        }
    }
}
