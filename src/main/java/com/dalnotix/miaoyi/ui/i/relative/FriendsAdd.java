/*
 * Lets the user search for another user by phone number and send that user a friend request. A tap
 * on btn_sousuo checks the trimmed text, stores the saved token in a field, and sends a JSON
 * search under tag 20. onNext shows the results in a RecyclerView and keeps the first result's
 * alias. The adapter calls back into AskClick, which sends the stored token, the tapped friend id
 * and that alias under tag 21, so AskClick depends on values set by the search steps before it.
 * The toolbar's menu item goes back to MainActivity.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.AddFriendsAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.FriendsSeek;
import com.dalnotix.miaoyi.ui.i.bean.SousuoUser;
import com.dalnotix.miaoyi.ui.i.bean.TianJiaFriend;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

/**
 * 添加好友界面
 */
public class FriendsAdd extends BaseActivity implements AddFriendsAdapter.OnItemAskClick{

    private Toolbar toolbar;
    private RecyclerView add_recycler;
    private EditText seek_edit;
    private TextView btn_sousuo;
    private ProgressDialog mProgressDialog;
    /**
     * Set again on each search click and reused by AskClick, so it holds the token read during the
     * most recent search.
     */
    private String token;
    /**
     * Taken from the first search result and sent with every friend request from this screen,
     * whichever list item is tapped.
     */
    private String alias; //申请者的名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_add);
        initView();
        initDate();
        initCtrl();
    }

    private void initView(){
        toolbar = ((Toolbar) findViewById(R.id.toolbar_friendsAdd));
        add_recycler = ((RecyclerView) findViewById(R.id.add_recycler));
        seek_edit = ((EditText) findViewById(R.id.seek_edit));
    }

    private void initDate(){
        // The search button is found and given its listener here rather than in initView.
        btn_sousuo = (TextView) findViewById(R.id.btn_sousuo);

        //点击搜索发出网络请求
        btn_sousuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phones = seek_edit.getText().toString().trim();
                // Input made only of whitespace trims to "" and gets the empty-text toast, and no
                // request is sent.
                if (phones.equals("")){
                    Toast.makeText(FriendsAdd.this,getString(R.string.txt_empty),Toast.LENGTH_LONG).show();
                }else {
                    SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
                    token = sp.getString("token", "");

                    SousuoUser sou = new SousuoUser();
                    sou.setPhone(phones);
                    sou.setToken(token);

                    Gson gson = new Gson();
                    String data = gson.toJson(sou);
                    // Stored in the field so that whichever callback arrives next can dismiss it.
                    mProgressDialog = ProgressDialog.show(FriendsAdd.this,null,getString(R.string.dialog));
                    mProgressDialog.setCanceledOnTouchOutside(true);

                    UserDataManager.getInstance().seekAsk(data,getSubscriber(20));
                }
            }
        });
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

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setOnMenuItemClickListener(onMenuItemClick);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.user_youshangjiao:  //右上角
                    Intent intent = new Intent();
                    intent.setClass(FriendsAdd.this, MainActivity.class);
                    // Together these flags bring an existing MainActivity in the task to the front
                    // and finish every activity above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        // Shared by the search (tag 20) and the add request (tag 21), since what is not checked.
        mProgressDialog.dismiss();
        Toast.makeText(FriendsAdd.this,getString(R.string.Network_anomalies3),Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        if (what == 20){
            final FriendsSeek seek = (FriendsSeek) object;
            // Only the first result's code decides the branch; on "99999" a toast is shown and any
            // list already on screen stays as it was.
            if (seek.getResult().get(0).getCode().equals("99999")){
                Toast.makeText(this, getString(R.string.chawuciren), Toast.LENGTH_SHORT).show();
            }else {

                alias = seek.getResult().get(0).getAlias().toString(); //拿到申请者的名字

                final LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                add_recycler.setLayoutManager(manager);

                // The activity is registered as the item listener, so a tap on an item lands in
                // AskClick below.
                AddFriendsAdapter adapter = new AddFriendsAdapter(seek.getResult(),this);
                add_recycler.setAdapter(adapter);

                adapter.setOnItemAskClick(this);
            }

        }else if (what == 21){
            TianJiaFriend tt = (TianJiaFriend) object;
            // Code "001002" takes the empty branch with no message; only "99999" gives the failure
            // toast, and any other code is silent.
            if (tt.getCode().equals("001002")){
                //成功
            }else {
                 if (tt.getCode().equals("99999")){
                     Toast.makeText(this, getString(R.string.tianjaiFail), Toast.LENGTH_LONG).show();
                 }
            }
        }
    }


    //添加好友的点击事件接口回调
    @Override
    public void AskClick(String friendID) {

        // Combines the tapped item's friendID with the token and alias saved by the search flow;
        // the reply reaches onNext under tag 21.
        TianJiaFriend tian = new TianJiaFriend();
        tian.setToken(token);
        tian.setFriendID(friendID);
        tian.setAlias(alias);

        Gson gson = new Gson();
        String jia = gson.toJson(tian);
        mProgressDialog = ProgressDialog.show(FriendsAdd.this,null,getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);

        UserDataManager.getInstance().askAgree(jia,getSubscriber(21));
        
    }
}
