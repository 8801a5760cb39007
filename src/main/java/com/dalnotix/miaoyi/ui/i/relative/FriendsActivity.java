/*
 * Shows the signed-in user's friend list. On creation it reads the saved token from the "USERDATE"
 * preferences and sends it as JSON through UserDataManager, then waits for the reply in onNext
 * under request tag 19. A reply with code "99999" reveals the lay_if layout. Any other reply fills
 * the RecyclerView through a FriendsRecyclerAdapter, and tapping an item opens FriendsSigns with
 * that friend's name and id. The toolbar's back arrow closes the screen and its menu item opens
 * FriendsAdd.
 */
package com.dalnotix.miaoyi.ui.i.relative;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.FriendsRecyclerAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.bean.FriendsPost;
import com.dalnotix.miaoyi.ui.i.bean.FriendsPostReturn;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.List;

/**
 * 好友界面
 */
public class FriendsActivity extends BaseActivity {

    private Toolbar toolbar;
    private RecyclerView friends_recyclerView;
    private ProgressDialog mProgressDialog;
    private LinearLayout lay_if;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends);
        // initView has to run first because initCtrl and the later onNext callback both use the
        // views it looks up.
        initView();
        initDate();
        initCtrl();
    }

    private void initView(){
        toolbar = ((Toolbar) findViewById(R.id.toolbar_friends));
        friends_recyclerView = ((RecyclerView) findViewById(R.id.friends_recyclerView));
        lay_if = (LinearLayout) findViewById(R.id.lay_if);

    }

    private void initDate(){
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        // A missing token falls back to an empty string, and the request is still sent with it.
        String token = sp.getString("token", "");

        FriendsPost fpost = new FriendsPost();
        fpost.setToken(token);

        Gson gson = new Gson();
        String fdata = gson.toJson(fpost);

        // Kept in a field so onNext or onError can dismiss it; touching outside it may also close
        // it early.
        mProgressDialog = ProgressDialog.show(this,null,getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);

        // The 19 given to getSubscriber comes back as the what argument of onNext and onError,
        // which is how onNext recognises this reply.
        UserDataManager.getInstance().friendsMessage(fdata,getSubscriber(19));


    }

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

        // getSupportActionBar returns the toolbar only after setSupportActionBar above has
        // installed it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setOnMenuItemClickListener(onMenuItemClick);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.friends_add, menu);
        return true;
    }

    //点击右上角加号跳转到添加好友界面
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Only friends_youshangjiao is handled, but every click returns true and so counts as
            // consumed.
            switch (menuItem.getItemId()) {
                case R.id.friends_youshangjiao:
                    Intent intent = new Intent();
                    intent.setClass(FriendsActivity.this, FriendsAdd.class);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Runs for any failed request, because what is not checked; the dialog is closed before
        // the toast appears.
        mProgressDialog.dismiss();
        Toast.makeText(FriendsActivity.this,getString(R.string.Network_anomalies),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        // Replies with other tags only close the dialog.
        if (what == 19){
            final FriendsPostReturn postReturn = (FriendsPostReturn) object;

            if (postReturn.getCode().equals("99999")){
                lay_if.setVisibility(View.VISIBLE);
            }else {

                List<FriendsPostReturn.FriendsMessage> list=postReturn.getResult();
                // A fresh layout manager and adapter are built on every reply, so each reply
                // replaces the whole list.
                final LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                friends_recyclerView.setLayoutManager(manager);


                final FriendsRecyclerAdapter adapter = new FriendsRecyclerAdapter(list,this);
                friends_recyclerView.setAdapter(adapter);

                //item监听跳转
                adapter.setOnItemFriendsClick(new FriendsRecyclerAdapter.OnItemFriendsClick() {
                    @Override
                    public void FriendsClick(String isshowdata,String name,String id) {

                        // Only the name and id are passed on, under the keys "Name" and "userIdN"
                        // that FriendsSigns reads; the first callback argument is unused.
                        Intent intent = new Intent(FriendsActivity.this,FriendsSigns.class);
                        intent.putExtra("Name",name);
                        intent.putExtra("userIdN",id);
                        startActivity(intent);

                    }
                });

            }

        }
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
