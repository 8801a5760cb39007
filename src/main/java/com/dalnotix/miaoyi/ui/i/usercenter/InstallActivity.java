/*
 * Shows the signed-in user's points total and a list of case records fetched from the server,
 * along with today's date. onCreate runs initView and then initCtrl. initCtrl reads the saved
 * token, sends it as JSON through UserDataManager under request tag 13, and shows a progress
 * dialog. The reply comes back through the BaseActivity callbacks: onNext fills the views when the
 * reply's code is "0", and onError shows a network-error toast. Both callbacks close the dialog.
 * The toolbar menu item returns to MainActivity.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.RecyclerAdapter;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.Calendar;
import java.util.List;

public class InstallActivity extends BaseActivity {

    private Toolbar toolbar;
    /**
     * Receives the points value from a successful reply, trimmed of surrounding whitespace.
     */
    private TextView integral_text;
    private RecyclerView integral_recyclerView;
    /**
     * Stays visible unless a reply with code "0" arrives; onNext then hides it.
     */
    private LinearLayout wujifen;
    private TextView time_text;
    /**
     * Login token loaded from preferences in initCtrl and sent as the only field of the request.
     */
    private String token;
    private String UserId;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install);
        // initView must run first, because initCtrl uses the toolbar field that initView assigns.
        initView();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_install);
        integral_text= (TextView) findViewById(R.id.integral_text);
        integral_recyclerView= (RecyclerView) findViewById(R.id.integral_recyclerView);
        wujifen= (LinearLayout) findViewById(R.id.wujifen);
        Calendar ca = Calendar.getInstance();//得到一个Calendar的实例
        int m_Year = ca.get(Calendar.YEAR); //获取年月日
        int m_Month =  ca.get(Calendar.MONTH)+1; //获取到的月份是从0开始计数
        int m_Day = ca.get(Calendar.DAY_OF_MONTH);
        time_text = (TextView) findViewById(R.id.time_text);
        // Builds year, unit, month, unit, day, unit with no zero padding, so the fifth day of a
        // month shows as 5, not 05.
        time_text.setText(m_Year+getString(R.string.year)+ m_Month+getString(R.string.month)+ m_Day+getString(R.string.day));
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
        // The listener handles items from the user_home menu that onCreateOptionsMenu inflates.
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        // A missing token falls back to the default given here and is sent unchanged.
        SharedPreferences userinfo = getSharedPreferences("USERDATE", MODE_PRIVATE);
        userinfo.getString("teltPhone", "");
        token = userinfo.getString("token", "");
        UserS users = new UserS();
        users.setToken(token);
        Gson gson = new Gson();
        // Gson serializes the UserS object, so the request body holds whatever fields UserS
        // exposes, here only the token.
        String getobj = gson.toJson(users);
        // The tag 13 passed to getSubscriber is the value onNext checks to recognise this reply.
        UserDataManager.getInstance().integralJson(getobj,getSubscriber(13));

        mProgressDialog = ProgressDialog.show(this,null,getString(R.string.dialog));
        // Lets the user close the waiting dialog by touching outside it, without cancelling the
        // request.
        mProgressDialog.setCanceledOnTouchOutside(true);
    }
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.user_youshangjiao:
                    Intent intent = new Intent();
                    intent.setClass(InstallActivity.this, MainActivity.class);
                    // With CLEAR_TOP, activities above an existing MainActivity in the task are
                    // finished. SINGLE_TOP then reuses that instance instead of creating a new
                    // one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
            // Every menu item is reported as handled, including ids the switch does not match.
            return true;
        }

    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Closes the waiting dialog before the toast so the error is not hidden behind it.
        mProgressDialog.dismiss();
        Toast.makeText(InstallActivity.this,getString(R.string.Network_anomalies),Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {
        // The dialog closes for any reply, whatever its tag or code.
        mProgressDialog.dismiss();
        if (what == 13){
            IntegralList ilist = (IntegralList) object;
            // Only code "0" changes the screen; any other code leaves the placeholder and the
            // previous text in place.
            if(ilist.getCode().equals("0")) {
                wujifen.setVisibility(View.GONE);
                integral_text.setText(ilist.getUserIntegral().toString().trim());
                List<IntegralList.CaseUser> getCaseList = ilist.getCaseUser();
                // Each successful reply installs a fresh vertical layout manager and a new adapter
                // over the reply's CaseUser list.
                LinearLayoutManager getlinearLayoutManager = new LinearLayoutManager(this);
                getlinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                integral_recyclerView.setLayoutManager(getlinearLayoutManager);
                RecyclerAdapter getRecyclerAdapter = new RecyclerAdapter(getCaseList, this);
                integral_recyclerView.setAdapter(getRecyclerAdapter);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
