/*
 * Shows the notification messages fetched for the saved login token and lets the user answer each
 * one. On creation it reads the token from the "USERDATE" preferences, sends a list request tagged
 * 22 through UserDataManager.infrom and shows a progress dialog. onNext dismisses the dialog and,
 * for tag 22, fills the RecyclerView with an InfromAdapter built from the returned messages, or
 * shows text_11 when the code is not "0". Answering an item calls ReturnClick, which sends a
 * request tagged 23; a "001003" reply to it requests the list again. The number passed to
 * getSubscriber is how onNext tells the two kinds of reply apart.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.InfromAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.InfromAgreeOfFail;
import com.dalnotix.miaoyi.ui.i.bean.InfromDates;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.List;

public class InformActivity extends BaseActivity implements InfromAdapter.OnItemAgreeOrFailClick {
    private Toolbar toolbar;
    private RecyclerView inform_recycler;
    private ProgressDialog mProgressDialog;
    InfromAdapter adapter;
    /**
     * Read once in initDate and reused in every request body, so it holds an empty string when no
     * token was saved.
     */
    private String token;
    private TextView text_11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform);
        initView();
        initDate();
        initCtrl();
    }

    private void initView() {
        toolbar= (Toolbar)findViewById(R.id.toolbar_inform);
        inform_recycler= (RecyclerView)findViewById(R.id.inform_recycler);
        text_11=(TextView)findViewById(R.id.text_11);
    }
    /**
     * The token has to be read before postData, because postData puts it into the request body;
     * the dialog stays up until onNext or onError dismisses it, or until a touch outside it
     * cancels it.
     */
    private void initDate() {
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        token = sp.getString("token", "");
        postData();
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
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }
    /**
     * Inflates the user_home menu into the toolbar set as the action bar; returning true makes the
     * menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }
    /**
     * With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward and
     * the activities above it, this one included, are finished.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.user_youshangjiao:
                    Intent intent = new Intent();
                    intent.setClass(InformActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // addFlags keeps the flag added on the line above, so the intent carries
                    // both FLAG_ACTIVITY_SINGLE_TOP and FLAG_ACTIVITY_CLEAR_TOP.
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
            return true;
        }

    };

    @Override
    public void onCompleted(int what) {

    }

    /**
     * Every failed request, whether for the list or for an answer, ends here; the dialog is
     * dismissed and a network toast is shown no matter what the tag is.
     */
    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(InformActivity.this, getString(R.string.Network_anomalies), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        // A tag-22 reply with code "0" builds a new layout manager and adapter each time, so a
        // reload replaces the earlier list, and registers this activity as the receiver of item
        // answers.
        if (what==22){
            InfromDates datess= (InfromDates) object;
            if (datess.getCode().equals("0")){
                List<InfromDates.InfromMessage> list=datess.getMsgList();
                    LinearLayoutManager manager = new LinearLayoutManager(this);
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    inform_recycler.setLayoutManager(manager);
                    adapter= new InfromAdapter(this);
                    inform_recycler.setAdapter(adapter);
                    adapter.setMessageList(list);
                    adapter.setOnItemAgreeOrFailClick(this);
            }
            else {
                // Any other code shows text_11 and leaves whatever list is already on screen.
                text_11.setVisibility(View.VISIBLE);
            }
        }
        if (what==23){
            InfromAgreeOfFail date= (InfromAgreeOfFail) object;
            // A "001003" reply to an answer reloads the list with a fresh tag-22 request and a new
            // dialog; "99999" and all other codes change nothing on screen.
            if (date.getCode().equals("001003")){
                InfromDates infromss=new InfromDates();
                infromss.setType("0");
                infromss.setToken(token);
                Gson gson= new Gson();
                String datass=gson.toJson(infromss);
                UserDataManager.getInstance().infrom(datass, getSubscriber(22));
                mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
                mProgressDialog.setCanceledOnTouchOutside(true);
            }else if (date.getCode().equals("99999")){

            }
        }

    }
    @Override
    public void ReturnClick(String alias,String jpushid,String issuccess,String userfriendid) {
        InfromAgreeOfFail infrom= new InfromAgreeOfFail();
        infrom.setAlias(alias);
        infrom.setToken(token);
        infrom.setJpushid(jpushid);
        infrom.setIsshowdata("0");
        infrom.setIssuccess(issuccess);
        infrom.setUserfriendid(userfriendid);
        Gson gson= new Gson();
        String agree=gson.toJson(infrom);
        UserDataManager.getInstance().search(agree, getSubscriber(23));
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        InfromDates infromss=new InfromDates();
        infromss.setType("0");
        infromss.setToken(token);
        Gson gson= new Gson();
        String datass=gson.toJson(infromss);
        UserDataManager.getInstance().infrom(datass, getSubscriber(22));
    }

    /**
     * Sends the body {type "0", token} through infrom; the reply comes back to onNext as tag 22.
     */
    public void postData() {

        InfromDates infromss=new InfromDates();
        infromss.setType("0");
        infromss.setToken(token);
        Gson gson= new Gson();
        String datass=gson.toJson(infromss);
        UserDataManager.getInstance().infrom(datass, getSubscriber(22));
    }
}
