/*
 * Lists the doctors linked to the signed-in user and opens either a doctor page or a chat when one
 * is tapped. Each time the activity starts, it sends the stored login token with community "1" as
 * JSON through UserDataManager and shows a progress dialog until onNext or onError dismisses it. A
 * reply with code "0" sets the QianYue flag and merges three doctor groups into one list; any
 * other code shows the empty-state layout. Tapping a doctor saves that doctor's fields in the
 * DoctorDates preferences and, depending on status, opens DoctorsActivity or saves the chat target
 * and opens ChatActivity.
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.DoctorsDateAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.bean.Community;
import com.dalnotix.miaoyi.ui.i.bean.DoctorList;
import com.dalnotix.miaoyi.ui.i.bean.Doctors;
import com.dalnotix.miaoyi.ui.i.chat.ChatActivity;
import com.dalnotix.miaoyi.ui.i.chat.DoctorsActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.ArrayList;
import java.util.List;

//社区医生
public class CommunityDoctorAcyivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView community_recyclerView;
    private String token;
    /**
     * Created in onStart and dismissed by both onNext and onError.
     */
    private ProgressDialog mProgressDialog;
    String PostDicUrl = "";
    /**
     * Empty-state view, made visible only when the reply code is not "0".
     */
    private LinearLayout wuDoc_layout2;

    public CommunityDoctorAcyivity() {
        // The RequestUrl instance is not kept, so only what its constructor does takes effect.
        new RequestUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_doctor_acyivity);
        initView();
        initData();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_community);
        community_recyclerView = (RecyclerView) findViewById(R.id.community_recyclerView);
        wuDoc_layout2 = (LinearLayout) findViewById(R.id.wuDoc_layout2);
    }

    private void initData() {
        //读取登录token
        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        // Falls back to an empty string when no token was saved; onStart sends it as it is.
        token = sp.getString("token", "");
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Only the layout manager is set here; the adapter is attached later in onNext, once data
        // arrives.
        community_recyclerView.setLayoutManager(manager);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Community c = new Community();
        c.setCommunity("1");
        c.setToken(token);
        Gson g = new Gson();
        String json = g.toJson(c);
        // The tag 14 given to getSubscriber is the value onNext checks before it reads the reply
        // as a DoctorList.
        UserDataManager.getInstance().doctor(json,getSubscriber(14));
        mProgressDialog = ProgressDialog.show(CommunityDoctorAcyivity.this, null, getString(R.string.dialog));
        // Tapping outside closes the dialog but cancels nothing here, so a later reply still fills
        // the list.
        mProgressDialog.setCanceledOnTouchOutside(true);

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
        // Shows the up arrow; the navigation listener above handles its click by closing the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Dismissed first, so the dialog also closes when the request fails.
        mProgressDialog.dismiss();
        Toast.makeText(CommunityDoctorAcyivity.this, getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        // Dismissed for every reply, before its tag is checked.
        mProgressDialog.dismiss();
        if (what==14){
            final DoctorList qfList = (DoctorList) object;
            // Code "0" means the list can be built; any other code leaves the list empty and shows
            // wuDoc_layout2.
            if (qfList.getCode().equals("0")){
                SharedPreferences sharedPreferences = getSharedPreferences("DoctorDates", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                //是否签约了
                editor.putBoolean("QianYue",true);
                // commit writes the flag synchronously, before the list is built.
                editor.commit();
                // The groups are added in a fixed order, Bang then Guan then Wu, so the list shows
                // them in that order. A null group is skipped, and if all three are null the
                // adapter gets an empty list.
                List<Doctors> datas = new ArrayList<Doctors>();
                if (qfList.getResultListBang()!=null){
                    datas.addAll(qfList.getResultListBang());
                }
                if (qfList.getResultListGuan()!=null){
                    datas.addAll(qfList.getResultListGuan());
                }
                if (qfList.getResultListWu()!=null){
                    datas.addAll(qfList.getResultListWu());
                }
                DoctorsDateAdapter recyclerviewAdapter = new DoctorsDateAdapter(datas,CommunityDoctorAcyivity.this);
                community_recyclerView.setAdapter(recyclerviewAdapter);
                recyclerviewAdapter.setOnItemDoctorClick(new DoctorsDateAdapter.OnItemDoctorClick() {
                    @Override
                    public void DoctorItemClick(String status,String id, String names, String sex, String department, String professionalField,String duty,String photo,String workingUnit,String workingUnitGrade,String isfollow,String telephone,String doctor_type) {
                        // Every tap overwrites the same DoctorDates keys, so only the fields of
                        // the last tapped doctor stay stored for the screens opened below.
                        SharedPreferences sharedPreferences = getSharedPreferences("DoctorDates", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("status",status);
                        editor.putString("id",id);
                        editor.putString("names",names);
                        editor.putString("sex",sex);
                        editor.putString("department",department);
                        editor.putString("professionalField",professionalField);
                        editor.putString("duty",duty);
                        editor.putString("photo",photo);
                        editor.putString("workingUnit",workingUnit);
                        editor.putString("workingUnitGrade",workingUnitGrade);
                        editor.putString("isfollow",isfollow);
                        editor.putString("telephone",telephone);
                        editor.putString("doctor_type",doctor_type);
                        editor.commit();
                        // Statuses "0" and "1" both open DoctorsActivity, and "2" and "3" both
                        // open ChatActivity, each passing the status as tag_status. Any other
                        // status saves the fields and opens nothing.
                        if (status.equals("0")){
                            Intent intent = new Intent(CommunityDoctorAcyivity.this,DoctorsActivity.class);
                            intent.putExtra("tag_status",status);
                            startActivity(intent);
                        }else if (status.equals("2")){
                            // The chat target goes into the toChatUser preferences, not into the
                            // intent, before ChatActivity starts.
                            SharedPreferences chatUser = getSharedPreferences("toChatUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor chatUserEditor = chatUser.edit();
                            chatUserEditor.putString("toChatUserID", id);
                            chatUserEditor.putString("toChatUserName", names);
                            chatUserEditor.putString("toChattelephone", telephone);
                            chatUserEditor.commit();
                            Intent intent = new Intent(CommunityDoctorAcyivity.this,ChatActivity.class);
                            intent.putExtra("tag_status",status);
                            startActivity(intent);
                        }else if (status.equals("1")){
                            Intent intent = new Intent(CommunityDoctorAcyivity.this,DoctorsActivity.class);
                            intent.putExtra("tag_status",status);
                            startActivity(intent);
                        }else if (status.equals("3")){
                            SharedPreferences chatUser = getSharedPreferences("toChatUser", Context.MODE_PRIVATE);
                            SharedPreferences.Editor chatUserEditor = chatUser.edit();
                            chatUserEditor.putString("toChatUserID", id);
                            chatUserEditor.putString("toChatUserName", names);
                            chatUserEditor.putString("toChattelephone", telephone);
                            chatUserEditor.commit();
                            Intent intent = new Intent(CommunityDoctorAcyivity.this,ChatActivity.class);
                            intent.putExtra("tag_status",status);
                            startActivity(intent);
                        }
                    }
                });
            }else {
                // Shown only for a code other than "0"; an adapter from an earlier load, if any,
                // stays attached.
                wuDoc_layout2.setVisibility(View.VISIBLE);
            }

        }
    }
}
