/*
 * Lists either the doctors of one department or the doctors of the hospital, and opens a chat with
 * the tapped doctor. The caller's intent picks the mode through inType and supplies dept_id and
 * departmentName; initData reads these before initCtrl sends the request. Both modes send the
 * login token as JSON through UserDataManager and show a progress dialog. They share one onNext,
 * which builds the list from a GetDoctorByDepartmentBean reply or shows the empty-state layout.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.GetDoctorAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.GetDoctorByDepartmentBean;
import com.dalnotix.miaoyi.ui.i.chat.ChatActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

public class DepartmentDoctorAcyivity extends BaseActivity {

    private Toolbar toolbar;
    private String token;
    private RecyclerView department_recyclerView;
    /**
     * Used only by the department query, when inType is "0".
     */
    private String dept_id;
    private TextView textView_department;
    /**
     * "0" asks by department and "1" by hospital. The intent must carry this value, since initCtrl
     * calls equals on it.
     */
    private String inType;
    private ProgressDialog mProgressDialog;
    private LinearLayout wuDoc_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_doctor_acyivity);
        initView();
        initData();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_department);
        textView_department = (TextView) findViewById(R.id.textView_department);
        department_recyclerView = (RecyclerView) findViewById(R.id.department_recyclerView);
        wuDoc_layout = (LinearLayout) findViewById(R.id.wuDoc_layout);
    }

    private void initData() {
        //读取登录token
        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = sp.getString("token", "");

        // Both extras are null when the intent does not carry them.
        dept_id = getIntent().getStringExtra("dept_id");
        inType = getIntent().getStringExtra("inType");
    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title comes straight from the departmentName extra.
        textView_department.setText(getIntent().getStringExtra("departmentName"));
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        department_recyclerView.setLayoutManager(manager);

        // Any inType other than "0" or "1" sends no request and shows no dialog, so the list stays
        // empty.
        if (inType.equals("0")){
            GetDoctorByDepartmentBean c = new GetDoctorByDepartmentBean();
            c.setToken(token);
            // Only this mode sets deptid; the hospital query below sends the token alone.
            c.setDeptid(dept_id);
            Gson g = new Gson();
            String json = g.toJson(c);
            // Tags 115 and 116 tell the two queries apart, but onNext handles both the same way.
            UserDataManager.getInstance().getDoctorByDepartment(json,getSubscriber(115));
            mProgressDialog = ProgressDialog.show(DepartmentDoctorAcyivity.this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        }else if (inType.equals("1")){
            GetDoctorByDepartmentBean c = new GetDoctorByDepartmentBean();
            c.setToken(token);
            Gson g = new Gson();
            String json = g.toJson(c);
            UserDataManager.getInstance().getDoctorByHospital(json,getSubscriber(116));
            mProgressDialog = ProgressDialog.show(DepartmentDoctorAcyivity.this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Closes the dialog that either query opened, then reports the network error.
        mProgressDialog.dismiss();
        Toast.makeText(DepartmentDoctorAcyivity.this, getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        // Replies to both tags are read as GetDoctorByDepartmentBean, so either query's reply must
        // have that shape.
        GetDoctorByDepartmentBean gl = (GetDoctorByDepartmentBean) object;
        // Code "0" fills the list from getResultMap; any other code shows wuDoc_layout.
        if (gl.getCode().equals("0")){
            GetDoctorAdapter getDoctorAdapter = new GetDoctorAdapter(DepartmentDoctorAcyivity.this, gl.getResultMap());
            department_recyclerView.setAdapter(getDoctorAdapter);
            getDoctorAdapter.setOnDoctorClick(new GetDoctorAdapter.OnDoctorClick() {
                @Override
                public void DoctorItem(String doctorid, String doctorName, String doctortelephone) {
                    // The chat target is passed twice: as intent extras here and in the toChatUser
                    // preferences below, under the same keys that CommunityDoctorAcyivity writes.
                    Intent intent = new Intent(DepartmentDoctorAcyivity.this,ChatActivity.class);
                    intent.putExtra("toChatUserID",doctorid);
                    intent.putExtra("toChatUserName",doctorName);
                    intent.putExtra("toChattelephone",doctortelephone);
                    startActivity(intent);

                    SharedPreferences sharedPreferences = getSharedPreferences("toChatUser", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    //用putString的方法保存数据
                    editor.putString("toChatUserID", doctorid);
                    editor.putString("toChatUserName", doctorName);
                    editor.putString("toChattelephone", doctortelephone);

                    // commit runs after startActivity has been called and writes the values
                    // synchronously on this thread.
                    editor.commit();
                }
            });
        }else {
            wuDoc_layout.setVisibility(View.VISIBLE);
        }
    }
}
