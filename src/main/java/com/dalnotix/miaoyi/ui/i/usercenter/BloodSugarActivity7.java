/*
 * Shows a blood sugar reading and uploads it, then fills in report text that the server returns.
 * The reading comes either from the intent, when inputType is "hand", or from a Bluetooth meter
 * driven through the SN_MainHandler singleton after operat_btn is tapped: search, connect, then a
 * data callback. Both paths call postData, start the animrotate spinner and post a delayed message
 * that makes myHandler request a summary. A "com.miaoyi.blood.pressure" broadcast carrying an id
 * makes CommonReceiver request a report by that id. onNext writes the presentation text of either
 * response into tv_show_hint, using the shared token, name and meal fields.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogcatHelper;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.ProtocolVersion;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.bean.ReportIDSelectHealthDataBean;
import com.dalnotix.miaoyi.bean.WeekMonthDataBean;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.DecodeUtf8;
import com.dalnotix.miaoyi.utils.LoadingDialog;
import com.dalnotix.miaoyi.utils.NetWorkUtil;

import java.util.ArrayList;

/**
 * 血糖测试界面
 */
public class BloodSugarActivity7 extends BloodPressureShowQquipmentActivity implements View.OnClickListener {
    public static final int REFRESH = 1001;
    private static Context context;
    private LoadingDialog loadingProgress;  //加载动画
    /**
     * Starts at 1 and is incremented only when onResume shows the enable-Bluetooth request, so
     * that request appears at most once for this activity instance.
     */
    private int inNumber = 1;
    private LinearLayout result_panel;   //测试结果
    private TextView state_txt;          //状态信息提示
    private ImageView phnoe;
    private ImageView bluetoothImg;
    private ImageView deviceImg;
    private ImageView img_sugar_show;  //血糖图像显示
    private ImageView phoneImg;
    private ImageView img_ico_loading_yellow;
    private TextView tant_txt;
    private ObjectAnimator anim;

    private ArrayList<deviceListItem> list;
    private BluetoothDevice device;
    private ImageView img_rorate;

    //重新测量button ，提交记录button
    private Button restart_btn;
    private Button submit_btn;
    private Button operat_btn;
    /**
     * Taken from the singleton in onCreate; every search, connect and disconnect goes through it,
     * and onDestroy closes it.
     */
    private SN_MainHandler Sn_MainHandler = null;
    private CommonReceiver commonReceiver;

    private String userIdN;
    private String token;

    /**
     * Set only by the meter's success callback; in hand mode it stays at the float default 0.0,
     * which is what the submit branch of onClick would post.
     */
    private float bloodSugarValue;
    /**
     * Read from the intent as "1" or "2" and appended to every uploaded value, so each upload
     * records the meal with the reading.
     */
    private String meal;   //代表餐别
    private String inputType;   //输入类型
    /**
     * Parsed with Double.parseDouble in onCreate, so a non-numeric string throws
     * NumberFormatException there.
     */
    private String sugarValue;  //传过来的血糖值，也就是手动输入的值
    private String name;   //病人名称

    /**
     * Stays null until rotate() runs, so rotate() must come before any start() or cancel() on it.
     */
    private ObjectAnimator animrotate;

    private TextView tv_show_sugar_title;
    private TextView tv_rice_before_later;  //根据meal 显示饭前或者饭后
    private TextView tv_show_hint;

    /**
     * Set to true only when the success callback finds no active network; it is never reset to
     * false.
     */
    public boolean ifNetWorkConnected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar7);
        // Registered before the rest of setup and released either by the restart button or by
        // onDestroy; both null the field so the receiver is never unregistered twice.
        commonReceiver = new CommonReceiver();   //广播  更新个人报告样式 id
        //初始化SDK
        context = getApplicationContext();
        Sn_MainHandler = SN_MainHandler.getBlueToothInstance();
        // The SDK is initialised with this activity and protocol WL_1 before any search, connect
        // or receiver callback can run.
        Sn_MainHandler.initSDK(this, ProtocolVersion.WL_1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.miaoyi.blood.pressure");
        registerReceiver(commonReceiver, filter);

        meal = getIntent().getStringExtra("meal");
        inputType = getIntent().getStringExtra("inputType");
        sugarValue = getIntent().getStringExtra("sugarValue");
        // Missing entries fall back to "" for UserId and token and to null for name, and a null
        // name is later concatenated as the text "null" into the greeting.
        SharedPreferences sp = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        userIdN = sp.getString("UserId", "");
        token = sp.getString("token", "");
        name = sp.getString("name", null);
        // Must run before the meal check below, because tv_rice_before_later is only looked up
        // inside initActivity.
        initActivity();
        // Any meal value other than "1" or "2" leaves the label text unchanged.
        if (meal.equals("1")) {
            tv_rice_before_later.setText("(饭前)");
        } else if (meal.equals("2")) {
            tv_rice_before_later.setText("(饭后)");
        }
        operat_btn.setOnClickListener(this);
        //注册广播接收器
        registerReceiver(mBtReceiver, makeIntentFilter());
        // 36000 degrees over 100000 ms is 100 turns at one turn per second; this animator is
        // started only by the operat_btn click.
        anim = ObjectAnimator.ofFloat(img_rorate, "rotation", new float[]{0.0F, 36000.0F});
        anim.setDuration(100000L);
        LinearInterpolator linear = new LinearInterpolator();
        anim.setInterpolator(linear);
        if (inputType.equals("hand")) {
            result_panel.setVisibility(View.VISIBLE);
            tant_txt.setText(sugarValue);  //手动输入的血糖值
            // The first test wins on shared bounds: 3.9 and 6.1 are normal, 3.8 is low, and 6.2
            // fails both earlier tests and shows the high icon.
            if (3.9 <= Double.parseDouble(sugarValue) && Double.parseDouble(sugarValue) <= 6.1) {
                img_sugar_show.setImageResource(R.mipmap.ico_normal);
            } else if (Double.parseDouble(sugarValue) <= 3.9) {
                img_sugar_show.setImageResource(R.mipmap.ico_lower);
            } else if (Double.parseDouble(sugarValue) >= 3.9) {
                img_sugar_show.setImageResource(R.mipmap.ico_hight2);
            }

            tv_show_hint.setText("本次测量报告,正在发送中,请稍等");
            rotate();
            animrotate.start();
            // The hand path uploads at once without touching Bluetooth; onResume also skips its
            // Bluetooth checks in this mode.
            postData(String.valueOf(sugarValue));

            Message message = new Message();
            message.what = 1;
            // The message is delivered about 5000 ms after now, when myHandler requests the
            // summary whose reply is tagged 38.
            myHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + 5000);

        } else if (inputType.equals("select")) {
        }
    }

    //初始化activity；
    private void initActivity() {
        tant_txt = (TextView) findViewById(R.id.tant_txt_bloodsugar);
        state_txt = (TextView) findViewById(R.id.state_txt_bloodsug);  //提示文字
        tv_show_sugar_title = (TextView) findViewById(R.id.tv_show_sugar_title);
        tv_rice_before_later = (TextView) findViewById(R.id.tv_rice_before_later);
        tv_show_hint = (TextView) findViewById(R.id.tv_show_hint);
        result_panel = (LinearLayout) findViewById(R.id.result_panel);
        phnoe = (ImageView) findViewById(R.id.phone);
        bluetoothImg = (ImageView) findViewById(R.id.bluetooth_img);
        deviceImg = (ImageView) findViewById(R.id.device_img);
        img_sugar_show = (ImageView) findViewById(R.id.img_sugar_show);
        // phnoe and phoneImg are both bound to R.id.phone, so they refer to the same view.
        phoneImg = (ImageView) findViewById(R.id.phone);
        img_ico_loading_yellow = (ImageView) findViewById(R.id.img_ico_loading_yellow);
        operat_btn = (Button) findViewById(R.id.operat_btn);

        img_rorate = (ImageView) findViewById(R.id.img_rorate);

        //底部按钮
        restart_btn = (Button) findViewById(R.id.restart_btn);
        restart_btn.setOnClickListener(this);

        list = new ArrayList<>();
    }

    //搜索血糖仪
    private void searchDevice() {
        // The callback cancels the search on the first device it reports and connects to that
        // device, so only the first device found is used. A device with no name is still
        // connected; the prompt only asks the user to switch it on.
        Sn_MainHandler.searchBlueToothDevice(new SC_BlueToothSearchCallBack<BlueToothInfo>() {
            @Override
            public void onBlueToothSeaching(BlueToothInfo newDevice) {
                // 找到设备后停止搜索
                Sn_MainHandler.cancelSearch();
                Log.e("6ddddd6", newDevice.getDevice().getName() + "");
                if (newDevice.getDevice().getName() == null) {
                    state_txt.setText("请开启设备...");
                } else {
                    state_txt.setText("连接设备中...");
                }
                Sn_MainHandler.connectBlueTooth(newDevice.getDevice(), new SC_BlueToothCallBack() {
                    @Override
                    public void onConnectFeedBack(int result) {
                        // The connection result is only logged; progress on screen comes from
                        // onStatusChange and mBtReceiver.
                        Log.e("result", result + "");

                    }
                });
            }
        });
        // Registered right after the search starts, so this data callback is already in place
        // before any connection completes.
        Sn_MainHandler.registerReceiveBloodSugarData(new SC_CurrentDataCallBack<BloodSugarData>() {
            @Override
            public void onReceiveSyncData(BloodSugarData datas) {

            }

            @Override
            public void onReceiveSucess(BloodSugarData datas) {
                // 测试成功后返回的数据
                bloodSugarValue = datas.getBloodSugarValue();//普通血糖值
                result_panel.setVisibility(View.VISIBLE);
                tant_txt.setText(String.valueOf(bloodSugarValue));
                // Uses the same thresholds as the hand path in onCreate, so both paths classify a
                // value into the same icon.
                if (3.9 <= bloodSugarValue && bloodSugarValue <= 6.1) {
                    img_sugar_show.setImageResource(R.mipmap.ico_normal);
                } else if (bloodSugarValue <= 3.9) {
                    img_sugar_show.setImageResource(R.mipmap.ico_lower);
                } else if (bloodSugarValue >= 3.9) {
                    img_sugar_show.setImageResource(R.mipmap.ico_hight2);
                }

                tv_show_hint.setText("本次测量报告,正在发送中,请稍等");

                // With no active network this only sets the flag and lets NetWorkUtil check the
                // state; the upload below still runs either way.
                if (!isNetWorkConnected()){
                    ifNetWorkConnected=true;
                    NetWorkUtil getNetWorkUillt=new NetWorkUtil();
                    getNetWorkUillt.checkNetworkState(BloodSugarActivity7.this);
                }

                postData(String.valueOf(bloodSugarValue));
                rotate();
                animrotate.start();
                Message message = new Message();
                message.what = 1;
                myHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + 5000);
                // After a successful reading the device is disconnected and then the phone's
                // Bluetooth adapter is switched off by StopBlueTooth.
                Sn_MainHandler.disconnectDevice();
                StopBlueTooth();
            }

            @Override
            public void onStatusChange(int status) {
                // Status 1 shows the prompt to apply blood and the linked-device icon, status 2
                // shows the testing message, and other values change nothing.
                if (status == 1) {
                    state_txt.setText("请滴血");
                    deviceImg.setImageResource(R.mipmap.equipment_link);
                } else if (status == 2) {
                    state_txt.setText("正在测试，请稍后");
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The restart button unregisters commonReceiver and finishes; onDestroy's null check then
        // skips a second unregister.
        switch (view.getId()) {
            case R.id.restart_btn:
                if (commonReceiver != null) {
                    unregisterReceiver(commonReceiver);
                    commonReceiver = null;
                }
                finish();
                break;
            case R.id.submit_btn:
                postData(String.valueOf(bloodSugarValue));
                finish();
                break;
            case R.id.operat_btn:
                // The device-search spinner starts before searchDevice so it turns while the
                // search and connection run.
                anim.start();
                state_txt.setText("连接设备....");
                searchDevice();
                break;
        }
    }

    //提交到后台的测试数据
    private void postData(String value) {
        // Builds the upload with fixed id "aa" and type "2". For example, value "5.6" with meal
        // "1" sends healthdata "5.6,1", serialised by Gson, and the reply is tagged 17.
        UploadHealthData uploadHealthData = new UploadHealthData();
        uploadHealthData.setId("aa");
        uploadHealthData.setType("2");
        uploadHealthData.setUserID(userIdN);
        uploadHealthData.setHealthdata(value + "," + meal);    //餐别 1为饭前    2为饭后
        Gson gson = new Gson();
        String data = gson.toJson(uploadHealthData);
        BloodPressureSugarManager.getInstance().uplodHealthData(data, getSubscriber(17));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBtReceiver was registered unconditionally in onCreate, so it is unregistered here
        // unconditionally as well.
        Sn_MainHandler.close();
        unregisterReceiver(mBtReceiver);
        LogcatHelper.getInstance(this).stop();
        if (commonReceiver != null) {
            unregisterReceiver(commonReceiver);
            commonReceiver = null;
        }
    }

    /**
     * 展示正在加载的动画
     */
    public void showProgress() {
        // The dialog is created lazily on first use and reused for later calls.
        if (loadingProgress == null) {
            loadingProgress = new LoadingDialog(this);
        }
        loadingProgress.showProgress();
    }

    /**
     * 取消显示正在加载的动画
     */
    public void dismissProgress() {
        if (loadingProgress != null) {
            loadingProgress.hideProgress();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bluetooth checks run only outside hand mode; the enable request uses request code 3.
        if (!getIntent().getStringExtra("inputType").equals("hand")) {
            if (!Sn_MainHandler.isBlueToothEnable()) {
                if (inNumber == 1) {
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 3);
                    inNumber++;
                }
            } else {
                // When Bluetooth is already on, notClose switches the icons and status text to the
                // linked state.
                notClose();
            }
        }
    }

    private final BroadcastReceiver mBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED".equals(action))//蓝牙连接状态通知
            {
                if (Sn_MainHandler.isConnected()) {
                } else if (Sn_MainHandler.isIdleState()) {
                } else if (Sn_MainHandler.isDisconnecting()) {
                } else if (Sn_MainHandler.isSearching()) {

                }
            } else if ("SN_mainhandler.ACTION_SN_ERROR_STATE".equals(action))//血糖仪测试错误通知
            {
                // Each known error code shows the toast whose text matches it (for example code 17
                // reports a result above 33.3 mmol/L). Code 16 shows nothing, and codes not listed
                // are ignored.
                int m = intent.getExtras().getInt("EXTRA_ERROR_STATUS");
                if (m == 2) {

                    Toast.makeText(BloodSugarActivity7.this, "错误：超过仪器测试温度范围！", Toast.LENGTH_LONG).show();
                } else if (m == 16) {
                } else if (m == 3) {
                    Toast.makeText(BloodSugarActivity7.this, "错误操作！！！", Toast.LENGTH_LONG).show();
                } else if (m == 17) {
                    Toast.makeText(BloodSugarActivity7.this, "错误：测试结果大于33.3mmol/L！", Toast.LENGTH_LONG).show();
                } else if (m == 18) {
                    Toast.makeText(BloodSugarActivity7.this, "错误：测试结果小于1.1mmol/L！", Toast.LENGTH_LONG).show();
                } else if (m == 1) {
                    Toast.makeText(BloodSugarActivity7.this, "错误：电力不足！", Toast.LENGTH_LONG).show();
                } else if (m == 0xff) {
                    Toast.makeText(BloodSugarActivity7.this, "未知错误！", Toast.LENGTH_LONG).show();
                } else if (m == 6) {
                    Toast.makeText(BloodSugarActivity7.this, "E-6", Toast.LENGTH_LONG).show();
                }
            } else if ("SN_mainhandler.ACTION_SN_MC_STATE".equals(action))//血糖仪测试状态通知
            {
                intent.getExtras().getInt("EXTRA_MC_STATUS");
            }

        }

    };

    /**
     * 注册广播
     *
     * @return
     */
    private IntentFilter makeIntentFilter() {
        // Holds the same three action strings that mBtReceiver compares against.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED");
        intentFilter.addAction("SN_mainhandler.ACTION_SN_ERROR_STATE");
        intentFilter.addAction("SN_mainhandler.ACTION_SN_MC_STATE");
        return intentFilter;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The disconnect runs after super.onBackPressed, while the activity is finishing but
        // before onDestroy closes the handler.
        if (Sn_MainHandler.isConnected()) {
            Sn_MainHandler.disconnectDevice();
        }
    }

    private void notClose() {
        // With no Bluetooth adapter on the phone the screen finishes at once.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            finish();
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            bluetoothImg.setImageResource(R.mipmap.blue_link);
            phoneImg.setImageResource(R.mipmap.phone_lin_);
            state_txt.setText("蓝牙开启");
        }
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Runs for any failed request regardless of what, so an upload failure and a report
        // failure show the same message and hide the spinner icon.
        img_ico_loading_yellow.setVisibility(View.GONE);
        tv_show_hint.setText("本次测量报告,发送失败，请到血糖历史记录查看温馨提示");

    }

    @Override
    public void onNext(Object object, int what) {
        /**
         *
         * 获取报告ID用
         */
        if (what == 40) {
            // Replies tagged 40 come from CommonReceiver's request. The text is URL-decoded and
            // the "{NAME}{GENDER}" placeholder is replaced with a greeting followed by name.
            ReportIDSelectHealthDataBean healthDataBean = (ReportIDSelectHealthDataBean) object;
            String presentation = DecodeUtf8.URLDncoder(healthDataBean.getPresentation());
            presentation = presentation.replace("{NAME}{GENDER}", "尊敬的 : " + name);
            tv_show_hint.setText(presentation);
            animrotate.cancel();
            img_ico_loading_yellow.setVisibility(View.GONE);
        }

        // Replies tagged 38 come from myHandler's delayed request. This branch hides the spinner
        // icon but, unlike the 40 branch, does not cancel animrotate.
        if (what == 38) {
            WeekMonthDataBean healthDataBean = (WeekMonthDataBean) object;
            String presentation = DecodeUtf8.URLDncoder(healthDataBean.getResultMap().getPresentation());
            presentation = presentation.replace("{NAME}{GENDER}", "尊敬的 : " + name);
            tv_show_hint.setText(presentation);
            img_ico_loading_yellow.setVisibility(View.GONE);
        }
    }

    public class deviceListItem {
        String message;
        boolean isSiri;

        public deviceListItem(String message, boolean isSiri) {
            super();
            this.message = message;
            this.isSiri = isSiri;
        }
    }

    private class CommonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The string extra "message" is sent as the report id together with the stored token,
            // and the reply is tagged 40.
            if (intent.getAction().equals("com.miaoyi.blood.pressure")) {
                String message = intent.getStringExtra("message");
                Log.e("message123456 : ", message);
                ReportIDSelectHealthDataBean healthDataBean = new ReportIDSelectHealthDataBean();
                healthDataBean.setToken(token);
                healthDataBean.setId(message);
                Gson gson = new Gson();
                String data = gson.toJson(healthDataBean);
                BloodPressureSugarManager.getInstance().reportIDSelectHealthDataBean(data, getSubscriber(40));

            }
        }
    }


    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // date_type "0" and type "2" are serialised with the token to request the
                    // summary that onNext handles under 38.
                    WeekMonthDataBean weekMonthDataBean = new WeekMonthDataBean();
                    weekMonthDataBean.setDate_type("0");
                    weekMonthDataBean.setToken(token);
                    weekMonthDataBean.setType("2");
                    Gson gson = new Gson();
                    String bean = gson.toJson(weekMonthDataBean);
                    BloodPressureSugarManager.getInstance().weekMonthData(bean, getSubscriber(38));
                    Log.e("sssssstttt", SystemClock.uptimeMillis() + 5000 + "");
                    break;
            }
            super.handleMessage(msg);
        }
    };

    void rotate() {
        // Builds a new animator on each call with the same 100-turn, 100 s linear spin as anim,
        // but applied to the loading icon.
        animrotate = ObjectAnimator.ofFloat(img_ico_loading_yellow, "rotation", new float[]{0.0F, 36000.0F});
        animrotate.setDuration(100000L);
        LinearInterpolator linear = new LinearInterpolator();
        animrotate.setInterpolator(linear);
    }

    /**
     * Because inNumber only grows when the enable request is shown, switching Bluetooth off here
     * leads onResume to ask again only if it has not asked before.
     */
    private void StopBlueTooth() {
        //获取BluetoothAdapter对象（对本地设备的枚举），来管理蓝牙
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
        }
    }

    public boolean isNetWorkConnected() {

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  //获取网络服务

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        // Returns true only when there is an active network and it reports being connected; no
        // active network gives false.
        if (info != null && info.isConnected()) {  //如果网络开启且连接成功
            return true;

        } else {

            return false;

        }

    }
}
