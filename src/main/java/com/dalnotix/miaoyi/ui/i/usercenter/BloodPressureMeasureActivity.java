/*
 * Runs a blood-pressure measuring screen: BTMeasure links to a Bluetooth blood-pressure device,
 * and the screen shows systolic, diastolic and pulse values with a normal, high or low icon,
 * uploads the reading and then shows a report text fetched from the server. A reading comes either
 * from the device callbacks or, when the launching intent's "type" extra is "110", straight from
 * intent extras with no measuring. After a reading, an upload of a "high,low,pulse" string is
 * sent, and a message posted to myHandler five seconds later requests week/month data whose
 * presentation text replaces the hint. A broadcast on the com.miaoyi.blood.pressure action starts
 * a report lookup by id. BTMeasure is rebuilt in every onResume and closed in onStop, and onNext
 * branches on tags 38 and 40, the numbers passed to getSubscriber for the week/month and report
 * requests.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.caltania.bluetooth.le.BTMeasure;
import com.caltania.bluetooth.le.IDeviceConnectStateCallBack;
import com.caltania.bluetooth.le.IMeasurementResultCallBack;
import com.caltania.data.BPMeasurementInfo;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.ReportIDSelectHealthDataBean;
import com.dalnotix.miaoyi.bean.WeekMonthDataBean;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.DecodeUtf8;
import com.dalnotix.miaoyi.utils.NetWorkUtil;

import java.net.DatagramSocket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements View.OnClickListener for the restart and start buttons, and overrides onCompleted,
 * onError and onNext, which take the integer tag given to getSubscriber.
 */
public class BloodPressureMeasureActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Connection states compared against the int passed to onConnectStateChange; any other value
     * leaves the screen unchanged.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    protected static final String TAG = "H&L-BaseLib-Sample-Bluetooth-Remote";
    /**
     * Set to true in the result callback when isNetWorkConnected reports no connection.
     */
    public boolean ifNetWorkConnected;
    private Toolbar toolbar;
    private TextView stateTxt;
    private TextView bluetoothStateTxt;
    private TextView deviceStateTxt;
    private TextView highTxt;
    private TextView lowTxt;
    private TextView pulseTxt;
    private Button operateBtn;
    private Button submitBtn;
    private ImageView bluetoothImg;
    private ImageView deviceImg;
    private ImageView img_show_result;
    private Button restartBtn;
    private ImageView imaginaryLine;
    private ImageView img_rorate;
    private ImageView phoneImg;
    private ImageView imaginaryline;
    private ImageView img_ico_loading_yellow;
    private LinearLayout resultPanel;
    private BluetoothManager mBluetoothManager;
    private BTMeasure btm;
    private ObjectAnimator anim;
    private ObjectAnimator animrotate;
    private TextView baiTxt;
    private TextView shiTxt;
    private TextView geTxt;
    private TextView tv_bp_title;
    private String userIdN;
    private String token;
    private DatagramSocket mBluetoothGatt;
    private TextView tv_show_hint;
    private String name;
    private LinearLayout ll_home_page;
    /**
     * Static so checkNetWork can reach it; onCreate stores the application context, not the
     * activity, in context.
     */
    private static AppCompatActivity activity;
    private static Context context;

    /**
     * Latest device reading, written in OnDataAvailable and joined by postData into the upload
     * string.
     */
    private int high;
    private int low;
    private int pulse;
    private String type;
    private String highValue;
    private String lowValue;
    private String heartRate;
    /**
     * Toolbar menu handler; only user_youshangjiao has an action, but true is returned for every
     * item so each click counts as handled.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.user_youshangjiao:
                    Intent intent = new Intent();
                    intent.setClass(BloodPressureMeasureActivity.this, MainActivity.class);
                    // SINGLE_TOP with CLEAR_TOP reuses an existing MainActivity in the task and
                    // finishes the activities above it, this screen included, rather than stacking
                    // a new copy.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_measure);
        // Saved login data: UserId and token default to an empty string, name to null; name is
        // later put into the report greeting.
        SharedPreferences sharedPreferences = getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        context = getApplicationContext();
        userIdN = sharedPreferences.getString("UserId", "");
        token = sharedPreferences.getString("token", "");
        name = sharedPreferences.getString("name", null);
        // Registered here and unregistered either by the restart button or in onDestroy, whichever
        // comes first.
        mReceiver = new CommonReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.miaoyi.blood.pressure");
        registerReceiver(mReceiver, filter);
        // These locals hold the extras used only by the "110" branch below.
        String type = getIntent().getStringExtra("type");
        String highValue = getIntent().getStringExtra("highValue");
        String lowValue = getIntent().getStringExtra("lowValue");
        String heartRate = getIntent().getStringExtra("heartRate");
        initView();

        initCtrl();

        // One rotation per second: 36000 degrees over 100000 ms is 100 turns in 100 s, kept even
        // by the linear interpolator; it spins img_rorate while measuring.
        anim = ObjectAnimator.ofFloat(img_rorate, "rotation",
                0.0f, 36000f);
        anim.setDuration(100000);
        LinearInterpolator linear = new LinearInterpolator();
        anim.setInterpolator(linear);
        // Type "110" shows a reading passed in by the caller, so it uploads and rates it here
        // without the device.
        if (type.equals("110")) {
            resultPanel.setVisibility(View.VISIBLE);
            UploadHealthData uploadHealthData = new UploadHealthData();
            uploadHealthData.setId("aa");
            uploadHealthData.setType("1");
            uploadHealthData.setUserID(userIdN);
            // For example extras 125, 85 and 72 give "125,85,72"; id "aa" and type "1" match
            // postData.
            String measureValue = highValue + "," + lowValue + "," + heartRate;
            uploadHealthData.setHealthdata(measureValue);
            Gson gson = new Gson();
            String data = gson.toJson(uploadHealthData);
            BloodPressureSugarManager.getInstance().uplodHealthData(data, getSubscriber(17));

            highTxt.setText(String.valueOf(highValue));
            lowTxt.setText(String.valueOf(lowValue));
            pulseTxt.setText(String.valueOf(heartRate));
            // Normal when systolic is 90 to 119 and diastolic 60 to 79; high when both are at
            // least 90 and 60 and either reaches 120 or 80 (125/85 gives the high icon); otherwise
            // low (85/70 or 150/50 both give the low icon).
            if (90 <= Integer.parseInt(highValue + "") && Integer.parseInt(highValue + "") <= 119 && 60 <= Integer.parseInt(lowValue + "") && Integer.parseInt(lowValue + "") <= 79) {
                img_show_result.setImageResource(R.mipmap.ico_normal);
            } else if (Integer.parseInt(highValue + "") > 89 && Integer.parseInt(lowValue + "") > 59) {
                if (Integer.parseInt(highValue + "") >= 120 || Integer.parseInt(lowValue + "") >= 80) {
                    img_show_result.setImageResource(R.mipmap.ico_hight2);
                }
            } else {
                img_show_result.setImageResource(R.mipmap.ico_lower);
            }
            tv_show_hint.setText("本次测量报告,正在发送中,请稍等");
            // rotate only builds animrotate, so start must follow it; calling start first would
            // act on a null or earlier animator.
            rotate();
            animrotate.start();
            Message message = new Message();
            message.what = 1;
            // Fires message 1 five seconds from now, which myHandler turns into the week/month
            // report request.
            myHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + 5000);

        }

    }

    /**
     * Fetches BluetoothManager on first use and caches it; false is returned only if the system
     * service is unavailable.
     */
    public boolean initialize() {
        // Get a reference to the BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run after setContentView, because findViewById looks in the inflated layout.
     */
    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_bloodpressure);
        stateTxt = (TextView) findViewById(R.id.state_txt);
        bluetoothStateTxt = (TextView) findViewById(R.id.bluetooth_state_txt);
        deviceStateTxt = (TextView) findViewById(R.id.device_state_txt);
        operateBtn = (Button) findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(this);
        bluetoothImg = (ImageView) findViewById(R.id.bluetooth_img);
        phoneImg = (ImageView) findViewById(R.id.phone);
        deviceImg = (ImageView) findViewById(R.id.device_img);
        img_rorate = (ImageView) findViewById(R.id.img_rorate);
        img_ico_loading_yellow = (ImageView) findViewById(R.id.img_ico_loading_yellow);
        imaginaryLine = (ImageView) findViewById(R.id.imaginaryLine);
        imaginaryline = (ImageView) findViewById(R.id.imaginaryline);
        highTxt = (TextView) findViewById(R.id.high_txt);
        lowTxt = (TextView) findViewById(R.id.low_txt);
        pulseTxt = (TextView) findViewById(R.id.pulse_txt);
        resultPanel = (LinearLayout) findViewById(R.id.result_panel);
        ll_home_page = (LinearLayout) findViewById(R.id.ll_home_page);
        restartBtn = (Button) findViewById(R.id.restart_btn);
        img_show_result = (ImageView) findViewById(R.id.img_show_result);
        shiTxt = (TextView) findViewById(R.id.shi_txt);
        tv_show_hint = (TextView) findViewById(R.id.tv_show_hint);
        tv_bp_title = (TextView) findViewById(R.id.tv_bp_title);
        geTxt = (TextView) findViewById(R.id.ge_txt);
        restartBtn.setOnClickListener(this);
        operateBtn.setOnClickListener(this);
    }


    /**
     * setSupportActionBar must come before getSupportActionBar, which returns null until a bar is
     * set.
     */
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
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restart_btn:
                // The null check and reset stop onDestroy from unregistering again, which would
                // throw IllegalArgumentException for a receiver no longer registered.
                if (mReceiver != null) {
                    unregisterReceiver(mReceiver);
                    mReceiver = null;
                }
                BloodPressureMeasureActivity.this.finish();
                break;
            case R.id.operate_btn:
                // rotate prepares animrotate for the later result; anim spins img_rorate until a
                // result or disconnect cancels it; btm comes from onResume.
                rotate();
                anim.start();
                btm.startBPMeasurement();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * Uploads the device reading under tag 17; onNext has no branch for 17, so only a failure
     * changes the screen, through onError.
     */
    private void postData() {
        UploadHealthData uploadHealthData = new UploadHealthData();
        uploadHealthData.setId("aa");
        uploadHealthData.setType("1");
        uploadHealthData.setUserID(userIdN);
        String measureValue = high + "," + low + "," + pulse;
        Log.e("--------------------", "measureValue:" + measureValue);
        uploadHealthData.setHealthdata(measureValue);
        Gson gson = new Gson();
        String data = gson.toJson(uploadHealthData);
        /**血压和糖尿病的上传数据的postpart  1*/
        BloodPressureSugarManager.getInstance().uplodHealthData(data, getSubscriber(17));
    }

    private CommonReceiver mReceiver;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Left empty, so finishing a request changes nothing.
     */
    @Override
    public void onCompleted(int what) {
    }

    /**
     * Handles failures of any request tag alike: hides the loading image and shows the send-failed
     * hint.
     */
    @Override
    public void onError(Throwable e, int what) {
        img_ico_loading_yellow.setVisibility(View.GONE);
        tv_show_hint.setText("本次测量报告,发送失败，请到血压历史记录查看温馨提示");
    }

    @Override
    public void onNext(Object object, int what) {
        // Report lookup started by CommonReceiver: the presentation is URL-decoded, the greeting
        // is added, and the loading spin stops.
        if (what == 40) {
            ReportIDSelectHealthDataBean reportIDSelectHealthDataBean = (ReportIDSelectHealthDataBean) object;
            String presentation = DecodeUtf8.URLDncoder(reportIDSelectHealthDataBean.getPresentation());
            // The "{NAME}{GENDER}" placeholder is swapped for a greeting with the stored name; if
            // it is absent the text stays as decoded.
            presentation = presentation.replace("{NAME}{GENDER}", "尊敬的 : " + name);
            tv_show_hint.setText(presentation);
            animrotate.cancel();
            img_ico_loading_yellow.setVisibility(View.GONE);
        }

        // Week/month reply requested by myHandler; the loading image is hidden, but animrotate is
        // not cancelled here.
        if (what == 38) {
            WeekMonthDataBean weekMonthDataBean = (WeekMonthDataBean) object;
            String presentation = DecodeUtf8.URLDncoder(weekMonthDataBean.getResultMap().getPresentation());
            presentation = presentation.replace("{NAME}{GENDER}", "尊敬的 : " + name);
            tv_show_hint.setText(presentation);
            img_ico_loading_yellow.setVisibility(View.GONE);
            Log.e("8888888888ddd888888", presentation);

        }
    }

    /**
     * Runs on each return to the screen, so both the Bluetooth check and the BTMeasure rebuild
     * repeat after every onStop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The Bluetooth prompt is skipped for type "110", which needs no device.
        if(!getIntent().getStringExtra("type").equals("110")){
            // 顯示啟動藍芽設定的 Dialog
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (! mBluetoothAdapter.isEnabled()) {
                // inNumber starts at 1 and is bumped after the first prompt, so the enable request
                // is shown once per activity instance even if the user declines.
                if(inNumber==1){
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 3);
                    inNumber++;
                }

            }else{
                // With Bluetooth already on, only the phone-to-Bluetooth icons are switched to
                // their linked state.
                notClose();
            }

        }


        /***
         * get instance of BTMeasure class, and initialize Bluetooth & BLE
         */
        btm = new BTMeasure(this);

        // If initialization fails, a toast is shown and no callbacks are attached, so no readings
        // or connection changes reach this screen.
        if (!btm.initialize()) {
            Toast.makeText(this, "连接失败", Toast.LENGTH_LONG).show();
        } else {
            /***
             * load call back interface function
             */
            btm.setMeasurementResultCallBack(mMeasurementResultCallBack); //setting call back function
            btm.setDeviceConnectStatusCallBack(mDeviceConnectStateCallBack);
        }

    }

    /**
     * Asks the system to turn on Bluetooth, with request code 3 as in onResume.
     */
    private void startBluetoothService() {
        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        startActivityForResult(enableIntent, 3);
    }

    private int inNumber=1;
    /**
     * Finishes the screen when the device has no Bluetooth adapter; otherwise, if it is on, marks
     * the phone-side link icons as connected.
     */
    private void notClose() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null){
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (mBluetoothAdapter.isEnabled()) {
            bluetoothImg.setImageResource(R.mipmap.blue_link);
            phoneImg.setImageResource(R.mipmap.phone_lin_);
            imaginaryLine.setImageResource(R.mipmap.oimaginaryline);
        }
    }
    /**
     * Disconnects and closes mBluetoothGatt once, then clears it so a second call does nothing.
     */
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }
    /**
     * Attaches the loading animation resource to img_rorate through the view-animation API, unlike
     * the ObjectAnimator spins used elsewhere.
     */
    private void showProgress() {
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.loading_dialog_progressbar);
        img_rorate.setAnimation(anim);
    }

    /**
     * Receives readings from BTMeasure once onResume has registered this callback.
     */
    private IMeasurementResultCallBack mMeasurementResultCallBack = new IMeasurementResultCallBack() {

        @Override
        public void OnDataAvailable(final BPMeasurementInfo info) {

            // runOnUiThread moves the view changes onto the main thread, where Android requires
            // views to be touched.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Flag 1 is a finished reading: show and rate it, queue the report request,
                    // upload, and switch from the measuring spin to the sending spin.
                    if (1 == info.getMeasFlag()) {
                        tv_bp_title.setText("测量结果");
                        resultPanel.setVisibility(View.VISIBLE);
                        Message message = new Message();
                        message.what = 1;
                        // Queued before the upload, so the week/month request goes out about five
                        // seconds after the reading whether or not the upload has ended.
                        myHandler.sendMessageAtTime(message, SystemClock.uptimeMillis() + 5000);
                        high = info.getSbpValue();
                        highTxt.setText(String.valueOf(high));
                        low = info.getDbpValue();
                        lowTxt.setText(String.valueOf(low));
                        pulse = info.getPulseValue();
                        pulseTxt.setText(String.valueOf(pulse));
                        // Same bands as the type "110" branch in onCreate.
                        if (90 <= Integer.parseInt(high + "") && Integer.parseInt(high + "") <= 119 && 60 <= Integer.parseInt(low + "") && Integer.parseInt(low + "") <= 79) {
                            img_show_result.setImageResource(R.mipmap.ico_normal);
                        } else if (Integer.parseInt(high + "") > 89 && Integer.parseInt(low + "") > 59) {
                            if (Integer.parseInt(high + "") >= 120 || Integer.parseInt(low + "") >= 80) {
                                img_show_result.setImageResource(R.mipmap.ico_hight2);
                            }
                        } else {
                            img_show_result.setImageResource(R.mipmap.ico_lower);
                        }
                        tv_show_hint.setText("本次测量报告,正在发送中,请稍等");
                        // With no network, NetWorkUtil.checkNetworkState is run, but postData
                        // below is still called.
                        if (!isNetWorkConnected()) {
                            ifNetWorkConnected = true;
                            NetWorkUtil netWorkUtil = new NetWorkUtil();
                            netWorkUtil.checkNetworkState(BloodPressureMeasureActivity.this);
                        }
                        postData();
                        rotate();
                        animrotate.start();
                        anim.cancel();
                    } else if (2 == info.getMeasFlag()) {
                        Toast.makeText(BloodPressureMeasureActivity.this, "测量失败，请重新测量", Toast.LENGTH_LONG).show();
                        operateBtn.setEnabled(true);
                        operateBtn.setText("开始");
                    }
                    // Runs for every flag, so anim stops even for a flag other than 1 or 2.
                    anim.cancel();
                }
            });
        }
    };

    /**
     * Updates the status text and link icons as BTMeasure reports connection changes.
     */
    private IDeviceConnectStateCallBack mDeviceConnectStateCallBack = new IDeviceConnectStateCallBack() {

        @Override
        public void onConnectStateChange(final int state) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Disconnected: stop the measuring spin and let the user press start again.
                    if (state == STATE_NONE) {
                        anim.cancel();
                        stateTxt.setText("请打开血压仪设备");
                        operateBtn.setEnabled(true);
                        operateBtn.setText("开始");
                    } else if (state == STATE_CONNECTING) {
                        stateTxt.setText("正在连接设备中");
                    } else if (state == STATE_CONNECTED) {
                        imaginaryline.setImageResource(R.mipmap.oimaginaryline);
                        deviceImg.setImageResource(R.mipmap.equipment_link);
                        bluetoothImg.setImageResource(R.mipmap.blue_link);
                        phoneImg.setImageResource(R.mipmap.phone_lin_);
                        imaginaryLine.setImageResource(R.mipmap.oimaginaryline);
                        stateTxt.setText("设备连接成功");
                        operateBtn.setText("正在测量中");
                        operateBtn.setEnabled(false);
                    }
                }
            });
        }
    };

    /**
     * Releases BTMeasure here because onResume builds a fresh one; stopping anim keeps it from
     * running while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (btm != null) {
            btm.close();
            btm.quit();
        }
        if (anim != null)
            anim.cancel();
    }

    /**
     * Builds a new animrotate each call for the yellow loading image, with the same
     * one-turn-per-second spin as anim; callers must start it.
     */
    void rotate() {
        animrotate = ObjectAnimator.ofFloat(img_ico_loading_yellow,
                "rotation", 0.0f, 36000f);
        animrotate.setDuration(100000);
        LinearInterpolator linear = new LinearInterpolator();
        animrotate.setInterpolator(linear);
    }


    /**
     * Static check using the context stored in onCreate; true only when the active network is
     * CONNECTED, and false when an exception is thrown, as when there is no active network.
     */
    public static boolean checkNetWork() {
        try {
            ConnectivityManager connectactivity = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            if (connectactivity != null) {
                NetworkInfo netWorkinfo = connectactivity.getActiveNetworkInfo();
                if (netWorkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Created when the activity is built, so it runs messages on the main looper and may update
     * views.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Requests week/month data for the token with date_type "0" and type "1", tagged
                // 38 for onNext.
                case 1:
                    WeekMonthDataBean weekMonthDataBean = new WeekMonthDataBean();
                    weekMonthDataBean.setDate_type("0");
                    weekMonthDataBean.setToken(token);
                    weekMonthDataBean.setType("1");
                    Gson gson = new Gson();
                    String bean = gson.toJson(weekMonthDataBean);
                    BloodPressureSugarManager.getInstance().weekMonthData(bean, getSubscriber(38));
                    // The sum is worked out before the string is joined, so this logs one number
                    // five seconds past the current uptime.
                    Log.e("sssssstttxxxxxxxt", SystemClock.uptimeMillis() + 5000 + "");
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * True only when an active network exists and is connected; no active network gives false.
     */
    public boolean isNetWorkConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    /**
     * Turns each broadcast on the blood-pressure action into a report lookup for this user.
     */
    private class CommonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.miaoyi.blood.pressure")) {
                String message = intent.getStringExtra("message");
                Log.e("message123 : ", message);
                ReportIDSelectHealthDataBean reportIDSelectHealthDataBean = new ReportIDSelectHealthDataBean();
                reportIDSelectHealthDataBean.setToken(token);
                // The broadcast's "message" extra is used as the report id, sent with the token
                // under tag 40.
                reportIDSelectHealthDataBean.setId(message);
                Gson gson = new Gson();
                String data = gson.toJson(reportIDSelectHealthDataBean);
                BloodPressureSugarManager.getInstance().reportIDSelectHealthDataBean(data, getSubscriber(40));

            }
        }
    }
}
