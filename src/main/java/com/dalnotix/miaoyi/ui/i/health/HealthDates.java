/*
 * Lists a user's records of one kind, chosen by the "type" extra (1, 2 or 3), as a sectioned image
 * grid loaded from the server, in a mode set by the "jumpType" extra. onCreate sends the request
 * and shows a progress dialog; onNext or onError closes it. onNext fills mGirdList and the
 * parallel thumbnailUrls list in the same loop order, numbers the grid sections and sets up taps.
 * With jumpType "1" a tap downloads that image, sends it as a chat image message and closes.
 * Otherwise a tap opens a full-screen pager, the menu and the empty placeholder lead to
 * AddActivity, and back returns to MainActivity.
 */
package com.dalnotix.miaoyi.ui.i.health;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.ApplyforCaseData;
import com.dalnotix.miaoyi.ui.i.personal.AddActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class HealthDates extends BaseActivity {

    private GridView mGridView;
    private Toolbar toolbar;
    private TextView text_healthDate;
    /**
     * Record kind from the "type" extra, read in onCreate; the menu and placeholder handlers
     * compare it with "1", "2" and "3" and pass the same value on to AddActivity.
     */
    String type;
    private ImageView tupian;
    /**
     * Shared by the initial load and the per-tap download; each show() replaces the reference, and
     * onNext, onError and a successful download dismiss whichever dialog it holds at that moment.
     */
    private ProgressDialog mProgressDialog;
    ProgressBar mProgressBar;
    //添加了个监听实现toolbar  设置的点击事件
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.friends_youshangjiao:
                    //跳转到添加病例页面
                    if (type.equals("1")) {
                        Intent intent = new Intent(HealthDates.this, AddActivity.class);
                        intent.putExtra("type", "1");
                        intent.putExtra("jumpType", "3");
                        startActivity(intent);
                    } else if (type.equals("2"))//"跳转到添加病例图像页面";
                    {
                        Intent intent = new Intent(HealthDates.this, AddActivity.class);
                        intent.putExtra("type", "2");
                        intent.putExtra("jumpType", "3");
                        startActivity(intent);
                    } else if (type.equals("3"))//"跳转到添加病例报告页面";
                    {
                        Intent intent = new Intent(HealthDates.this, AddActivity.class);
                        intent.putExtra("type", "3");
                        intent.putExtra("jumpType", "3");
                        startActivity(intent);
                    }
                    // Runs after every branch, even when type matches none of them, so choosing
                    // the menu item always closes this list.
                    HealthDates.this.finish();
                    break;
            }

            return true;
        }
    };

    /**
     * Grid entries, one per image across all date groups, appended only in onNext in server order.
     */
    private List<GridItem> mGirdList = new ArrayList<>();//grid中的数据实体


    /**
     * Next section number to hand out; it is static, so numbering continues across instances of
     * this activity in one process instead of restarting at 1.
     */
    private static int section = 1;
    /**
     * Maps each distinct getPath() value to its section number so items with equal values share
     * one header.
     */
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();//gritd区     头部显示:时间

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_dates);
        //添加页面的头布局
        toolbar = (Toolbar) findViewById(R.id.toolbar_healthDate);
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        //为toolbar设置返回按钮的点击事件

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpType "1" means the screen was opened for picking, so back just returns to
                // the caller; any other value brings MainActivity back to the top instead.
                if (getIntent().getStringExtra("jumpType").equals("1")) {
                    finish();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(HealthDates.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//这个标签设置了的Activity会将其上面的所有Activity给清除掉，使自身直接处于栈顶
                    startActivity(intent);
                    finish();
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // In pick mode the add handler is never attached to the toolbar.
        if (!getIntent().getStringExtra("jumpType").equals("1")) {
            toolbar.setOnMenuItemClickListener(onMenuItemClick);
        }

        //初始化数据，  从服务器拿

        text_healthDate = (TextView) findViewById(R.id.text_healthDate);
        type = getIntent().getStringExtra("type");

        // The title follows type; any other value keeps the layout's default text.
        if (type.equals("1")) {
            text_healthDate.setText(getString(R.string.My_cases));
        } else if (type.equals("2")) {
            text_healthDate.setText(getString(R.string.My_image));
        } else if (type.equals("3")) {
            text_healthDate.setText(getString(R.string.My_check));
        }
        this.mGridView = (GridView) this.findViewById(R.id.asset_grid);

        // 调用接口

        SharedPreferences spfmsg = getSharedPreferences("USERDATE", MODE_PRIVATE);
        String UserId = spfmsg.getString("UserId", "1");  //获取UserId，如果没有的话，默认为1

        // The request body is the JSON of the user id and type; the tag 10 given to getSubscriber
        // is the value onNext checks before casting the result.
        HealthGETdatas data = new HealthGETdatas();
        data.setUserID(UserId);
        data.setType(type);
        final Gson gson = new Gson();
        String dataget = gson.toJson(data);

        UserDataManager.getInstance().applyfor(dataget, getSubscriber(10));

        // Shown after the call is issued and closed in onNext or onError; a touch outside also
        // dismisses it.
        mProgressDialog = ProgressDialog.show(HealthDates.this, null, getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {//创建菜单项
        getMenuInflater().inflate(R.menu.friends_add, menu);
        return true;
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

        // Closes the loading dialog and shows a network message; the grid stays empty.
        mProgressDialog.dismiss();
        Toast.makeText(HealthDates.this, getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {


        // Dismissed before what is checked, so any result ends the loading state.
        mProgressDialog.dismiss();
        if (what == 10) {

            final ApplyforCaseData applist = (ApplyforCaseData) object;
            // Code "0" carries data and "99999" an empty list; any other code leaves the screen
            // with neither grid contents nor placeholder.
            if (applist.getCode().toString().equals("0")) {
                final List<String> thumbnailUrls = new ArrayList<String>();
                // Flattens the date groups: each value in each group becomes one GridItem built
                // from the group's date and the value's miniphoto, and that miniphoto is also
                // appended to thumbnailUrls, so both lists share indices. For example, groups
                // d1:{a,b} and d2:{c} give three items and the URLs a, b, c.
                for (int i = 0; i < applist.getUserCaseData().size(); i++) {
                    for (int j = 0; j < applist.getUserCaseData().get(i).getValue().size(); j++) {
                        mGirdList.add(new GridItem(applist.getUserCaseData().get(i).getDate().toString(), applist.getUserCaseData().get(i).getValue().get(j).getMiniphoto().toString()));
                        thumbnailUrls.add(applist.getUserCaseData().get(i).getValue().get(j).getMiniphoto().toString());
                    }
                }

                final ListIterator<GridItem> li = mGirdList.listIterator();//可保持当前位置

                // Numbers sections in first-seen order of getPath(): with section at 1 and paths
                // X, X, Y, the items get 1, 1, 2 and section ends at 3.
                while (li.hasNext()) {
                    final GridItem mGridItem = li.next();
                    final String ym = mGridItem.getPath();
                    if (!sectionMap.containsKey(ym)) {
                        mGridItem.setSection(section);
                        sectionMap.put(ym, section);
                        section++;
                    } else {
                        mGridItem.setSection(sectionMap.get(ym));
                    }


                }
                // The adapter gets the list only after every item has its section.
                mGridView.setAdapter(new StickyGridAdapter(HealthDates.this, mGirdList, mGridView));

                //添加点击事件，跳转。
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        // The mode is read from the intent at tap time, from the same extra that
                        // onCreate used.
                        if (getIntent().getStringExtra("jumpType").equals("1")) {

                            // This new dialog replaces the stored reference; the download callback
                            // dismisses it after a successful send.
                            mProgressDialog = ProgressDialog.show(HealthDates.this, null, getString(R.string.dialog));//显示数据对话
                            mProgressDialog.setCanceledOnTouchOutside(true);
                            // The grid position selects the matching URL in thumbnailUrls.
                            Request request = new Request.Builder()
                                    .url(thumbnailUrls.get(position))
                                    .build();

                            Log.e("h_bl", "" + thumbnailUrls.get(position));
                            OkHttpClient mOkHttpClient = new OkHttpClient();
                            Call call = mOkHttpClient.newCall(request);//需要执行的请求
                            //加入调度  AsyncCall  ----> RealCall
                            call.enqueue(new Callback() {
                                //请求成功执行的方法
                                @Override
                                public void onResponse(Response response) throws IOException {
                                    // onResponse runs on an OkHttp worker thread; the body is
                                    // streamed into a new file in the app cache, named with the
                                    // current time so repeated picks get separate files.
                                    InputStream is = null;
                                    byte[] buf = new byte[2048];
                                    int len = 0;
                                    FileOutputStream fos = null;
                                    // 储存下载文件的目录
                                    String SDPath = new File(HealthDates.this.getCacheDir(), "miaoyi" + System.currentTimeMillis() + ".jpg").getPath();

                                    Log.e("h_bl", "" + SDPath);
                                    try {
                                        // an error status is no picture, so it is not saved or sent
                                        if (!response.isSuccessful())
                                            throw new IOException("HTTP " + response.code());
                                        is = response.body().byteStream();

                                        // contentLength is -1 when the length is unknown; it feeds
                                        // only the per-chunk progress figure.
                                        long total = response.body().contentLength();

                                        File file = new File(SDPath);

                                        fos = new FileOutputStream(file);
                                        long sum = 0;
                                        // Copies in 2048-byte chunks until read returns -1;
                                        // progress is the percent so far, so 4096 of 8192 bytes
                                        // gives 50.
                                        while ((len = is.read(buf)) != -1) {
                                            fos.write(buf, 0, len);
                                            sum += len;
                                            int progress = (int) (sum * 1.0f / total * 100);
                                        }
                                        fos.flush();
                                        //下载完成
                                        Log.e("h_bl", "文件下载成功");
                                        //发送图片到聊天页面
                                        SharedPreferences sp = HealthDates.this.getSharedPreferences("toChatUser", HealthDates.this.MODE_PRIVATE);
                                        //拿到数据  第一个参数是key的名字，第二个是默认的值
                                        String usernam = sp.getString("toChattelephone", "13333333333");
                                        // The image is sent only after the whole body is written;
                                        // the recipient is the chat partner number stored under
                                        // "toChatUser", and false is the SDK's send-original-image
                                        // flag.
                                        EMMessage message = EMMessage.createImageSendMessage(SDPath, false, usernam);
// 发送消息
                                        EMClient.getInstance().chatManager().sendMessage(message);
                                        mProgressDialog.dismiss();
                                        // Closes the picker after sending; on an exception the
                                        // catch below only logs, so neither this dismiss nor
                                        // finish runs.
                                        finish();
                                    } catch (Exception e) {
                                        Log.e("h_bl", "文件下载失败" + e.getMessage());

                                    } finally {
                                        // Both streams are closed on success and failure alike,
                                        // and errors while closing are ignored.
                                        try {
                                            if (is != null)
                                                is.close();
                                        } catch (IOException e) {
                                        }
                                        try {
                                            if (fos != null)
                                                fos.close();
                                        } catch (IOException e) {
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(Request request, IOException e) {
                                    // A failed request ends here with no further action.
                                    return;
                                }
                            });


                        } else {

                            // Outside pick mode a tap opens the pager at the tapped index with the
                            // whole URL list.
                            Intent in = new Intent(HealthDates.this, ViewPagerImageView.class);
                            in.putExtra("number", position);
                            // The cast relies on thumbnailUrls being an ArrayList, which is Serializable.
                            in.putExtra("list", (Serializable) thumbnailUrls);
                            startActivity(in);
                        }
                    }
                });


            } else if (applist.getCode().toString().equals("99999")) {//列表为空
                // Empty result: the grid is swapped for a placeholder image.
                tupian = (ImageView) findViewById(R.id.tupian);
                tupian.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
                // In pick mode the placeholder does nothing; otherwise a tap opens AddActivity
                // like the menu does, but this screen is not finished.
                if (getIntent().getStringExtra("jumpType").equals("1")) {
                    tupian.setClickable(false);
                } else {
                    tupian.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //跳转到添加病例页面

                            if (type.equals("1")) {
                                Intent intent = new Intent(HealthDates.this, AddActivity.class);
                                intent.putExtra("type", "1");
                                intent.putExtra("jumpType", "3");
                                startActivity(intent);
                            } else if (type.equals("2"))//"跳转到添加病例图像页面";
                            {
                                Intent intent = new Intent(HealthDates.this, AddActivity.class);
                                intent.putExtra("type", "2");
                                intent.putExtra("jumpType", "3");
                                startActivity(intent);
                            } else if (type.equals("3"))//"跳转到添加病例报告页面";
                            {
                                Intent intent = new Intent(HealthDates.this, AddActivity.class);
                                intent.putExtra("type", "3");
                                intent.putExtra("jumpType", "3");
                                startActivity(intent);
                            }
                        }
                    });
                }


            }

        }

    }

    @Override
    public void onBackPressed() {
        // super finishes this activity first; outside pick mode MainActivity is then brought to
        // the top with everything above it cleared, as the toolbar back button does.
        super.onBackPressed();
        if (!getIntent().getStringExtra("jumpType").equals("1")) {
            Intent intent = new Intent();
            intent.setClass(HealthDates.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//这个标签设置了的Activity会将其上面的所有Activity给清除掉，使自身直接处于栈顶
            startActivity(intent);
        }


    }


}
