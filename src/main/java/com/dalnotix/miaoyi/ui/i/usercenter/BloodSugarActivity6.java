/*
 * Runs a screen that reads a blood glucose value from a Bluetooth meter, shows it on a dial and
 * uploads it. onCreate and onResume start HWBluetoothService and show a loading dialog.
 * serviceHandler is a static Handler that reaches the screen only through the static instance.
 * When it gets a device list, getOnlineDeviceList opens one BlueToothDeviceConnection per device,
 * each reporting to a connectionHandler. The operate button sends a latest-record command whose
 * reply DataHandler parses; showResult turns the mmol value into a dial angle and fills the result
 * panel, and submit uploads it as JSON. Connections, the current connection and the device type
 * sit in static fields shared by every handler.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.norvefen.android.DeviceType;
import com.norvefen.android.bt.BTInfo;
import com.norvefen.android.bt.BlueToothCommunication;
import com.norvefen.android.bt.BlueToothDeviceConnection;
import com.norvefen.android.bt.command.CommandDetectDevice;
import com.norvefen.android.bt.command.CommandGetBTStandByTime;
import com.norvefen.android.bt.command.CommandGetDeviceLatestRecord;
import com.norvefen.android.bt.command.CommandGetDeviceRecords;
import com.norvefen.android.bt.command.CommandGetVersion;
import com.norvefen.android.bt.command.bpm.CommandGetReservationInfo;
import com.norvefen.android.bt.command.bpm.CommandRemoteStarting;
import com.norvefen.tools.DataFormatException;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.ReservationInfo;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.blueservice.HWBluetoothService;
import com.dalnotix.miaoyi.manager.BitmapManager;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.HealthConstant;
import com.dalnotix.miaoyi.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Handles clicks for the operate, restart and submit buttons itself. onCompleted, onError and
 * onNext take the replies to requests made through getSubscriber.
 */
public class BloodSugarActivity6 extends BloodPressureShowQquipmentActivity implements View.OnClickListener {
    private TextView stateTxt;
    private TextView bluetoothStateTxt;
    private TextView deviceStateTxt;
    private Toolbar toolbar;
    private Button operateBtn;
    private TextView tantTxt;
    private TextView typeTxt;
    private ImageView bluetoothImg;
    private ImageView deviceImg;
    private ImageView phoneImg;
    private LinearLayout resultPanel;
    private ImageView cursorImg;
    private int isexitflag = 0;
    /**
     * Set in onCreate. serviceHandler reaches the screen only through this field, so it must be
     * set before that handler processes any message.
     */
    private static BloodSugarActivity6 instance;
    /**
     * Holds the mmol text of the last result, set by showResult and empty until then. postData
     * uploads it exactly as stored.
     */
    private String tanvalueString = "";
    private TextView shiTxt;
    private TextView geTxt;
    private String idCard = "";
    /**
     * Read from the "tant_type" intent extra in onCreate; it only chooses the label shown in
     * typeTxt.
     */
    private int tantType = HealthConstant.TANT_TYPE_NONE;
    private static CommandRemoteStarting aCommandRemoteStarting;
    /**
     * Keyed by device address and static, so it outlives this screen and is shared with
     * serviceHandler, DataHandler and connectionHandler. getOnlineDeviceList fills it; disconnect
     * messages and clearConnectionHashMap remove entries.
     */
    private static HashMap<String, BlueToothDeviceConnection> aHashMapBTConnection = new HashMap<String, BlueToothDeviceConnection>();
    /**
     * Points at the connection created last in getOnlineDeviceList, so with several devices it is
     * the last one in the list. getData, DataHandler case 2012 and connectionHandler case 2025
     * send to it or stop it. It stays null until a device list has arrived.
     */
    private static BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
    /**
     * Starts at 99, is reset to 99 by DataHandler case 2012, and is replaced by the DeviceType
     * value from case 2011.
     */
    private static int iCurrentConnectedDeviceType = 99;
    /**
     * DataHandler case 2015 casts this back to BloodSugarActivity6 to write the two digit views.
     */
    private static AppCompatActivity activity;

    /**
     * Read from the "USERDATE" preferences in onCreate; it is an empty string when no "UserId" was
     * stored, and postData sends it unchanged.
     */
    private String userIdN;
    private static final String ADD_URL = "http://health.example:9966/device/device/belter/bloodosugar";
    public static final String KEY_TANT = "tant";
    public static final String KEY_TIME = "time";
    /**
     * init looks up R.id.phone for both phnoe and phoneImg, so the two fields refer to the same
     * ImageView.
     */
    private ImageView phnoe;
    /**
     * Created on the first showProgress call and reused afterwards; dismissProgress tolerates it
     * still being null.
     */
    private LoadingDialog loadingProgress;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 绑定menu菜单（标题栏上的那个点）
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userIdN = getSharedPreferences("USERDATE", MODE_PRIVATE).getString("UserId", "");
        // 设置布局
        setContentView(R.layout.activity_blood_sugar6);
        // init has to run before initCtrl, because initCtrl uses the toolbar that init looks up.
        init();
        initCtrl();
        startBluetoothService();
        activity = this;
        instance = this;
        // 判断是前餐后餐的血糖值
        tantType = getIntent().getIntExtra("tant_type",HealthConstant.TANT_TYPE_NONE);
        // The default branch covers TANT_TYPE_NONE, which is also the fallback when the extra is
        // missing, and any other unknown value.
        switch (tantType) {
            case HealthConstant.TANT_TYPE_EMPTY:
                typeTxt.setText("空腹");
                break;
            case HealthConstant.TANT_TYPE_BEFORE_MEAL:
                typeTxt.setText("餐前");
                break;
            case HealthConstant.TANT_TYPE_AFTER_MEAL:
                typeTxt.setText("餐后");
                break;
            default:
                typeTxt.setText("参考");
        }

    }
    /**
     * Called when a menu item is selected.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick =new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId())
            {
                case R.id.user_youshangjiao:
                    Intent  intent=new Intent();
                    intent.setClass(BloodSugarActivity6.this,MainActivity.class);
                    // Together, SINGLE_TOP and CLEAR_TOP bring an existing MainActivity to the
                    // front and finish the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
            return true;
        }
    };
    private void initCtrl() {
        //  设置返回的箭头
        toolbar.setNavigationIcon(R.mipmap.left_m);
        // getSupportActionBar below returns the toolbar only after this call; without it the call
        // returns null.
        setSupportActionBar(toolbar);
        //监听事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 设置能点击返回
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called from onCreate, onResume and notClose. startService on a service that is already
     * running delivers another start to the same service rather than creating a second one. Each
     * call shows the loading dialog again, and only enableOperateBtn hides it.
     */
    private void startBluetoothService() {
        Intent intent = new Intent(this, HWBluetoothService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        // 加载的动画
        showProgress();


    }

    @Override
    protected void init() {
        initBack();
        toolbar = (Toolbar) findViewById(R.id.toolbar_Blood_Sugar);
        stateTxt = (TextView) findViewById(R.id.state_txt);
        bluetoothStateTxt = (TextView) findViewById(R.id.bluetooth_state_txt);
        deviceStateTxt = (TextView) findViewById(R.id.device_state_txt);
        operateBtn = (Button) findViewById(R.id.operate_btn);
        operateBtn.setOnClickListener(this);
        tantTxt = (TextView) findViewById(R.id.tant_txt);
        typeTxt = (TextView) findViewById(R.id.type_txt);
        phnoe = (ImageView) findViewById(R.id.phone);
        bluetoothImg = (ImageView) findViewById(R.id.bluetooth_img);
        deviceImg = (ImageView) findViewById(R.id.device_img);
        phoneImg = (ImageView) findViewById(R.id.phone);
        resultPanel = (LinearLayout) findViewById(R.id.result_panel);
        // Restart and submit are kept only as locals; after their listeners are set the views are
        // not needed again.
        Button restartBtn = (Button) findViewById(R.id.restart_btn);
        Button submitBtn = (Button) findViewById(R.id.submit_btn);
        cursorImg = (ImageView) findViewById(R.id.cursor_img);
        shiTxt = (TextView) findViewById(R.id.shi_txt);
        geTxt = (TextView) findViewById(R.id.ge_txt);

        restartBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Empty, and init calls it first, so a subclass can add setup that runs before any view is
     * looked up.
     */
    protected void initBack() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restart_btn:
                // Only hides the panel; tanvalueString keeps the previous value until showResult
                // replaces it.
                resultPanel.setVisibility(View.GONE);
                break;
            case R.id.submit_btn:
                // 提交血糖的数值
                postData();
                finish();
                break;
            case R.id.operate_btn:
                // The button stays disabled until showResult or a state update with code 12 or
                // 1004 re-enables it.
                disableOperateBtn();
                getData();
                break;
            default:
                break;
        }
    }

    public void getData() {
        // Each request gets a new DataHandler, so the reply (case 2026, or 2027 on timeout) lands
        // in that handler's own scratch fields.
        CommandGetDeviceLatestRecord aCommandGetDeviceLatestRecord=new CommandGetDeviceLatestRecord();
        aCommandGetDeviceLatestRecord.setCallBackHandler(new DataHandler());
        // Requires aCurrentBlueToothDeviceConnection to be set by getOnlineDeviceList first. The
        // operate button is normally enabled only after a device list or a connection has been
        // reported.
        aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandGetDeviceLatestRecord);
        disableOperateBtn();
    }

    private void postData() {
        UploadHealthData mUploadHealthData = new UploadHealthData();
        mUploadHealthData.setId("aa");
        // The type code 2 tells the upload that the health data is a blood glucose value;
        // healthdata is the mmol text captured by showResult.
        mUploadHealthData.setType("2");//血糖的type是2
        mUploadHealthData.setUserID(userIdN);
        mUploadHealthData.setHealthdata(tanvalueString);
        Gson gson = new Gson();
        String data = gson.toJson(mUploadHealthData);
        Toast.makeText(this, "提交数据中" + tanvalueString, Toast.LENGTH_SHORT).show();
        // The 16 comes back as the what argument of onNext, onError and onCompleted, which lets
        // replies to different requests be told apart.
        BloodPressureSugarManager.getInstance().uplodHealthData(data, getSubscriber(16));
    }


    /**
     * The upload callbacks do nothing, so neither success nor failure of postData is reported on
     * screen.
     */
    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

    }

    @Override
    public void onNext(Object o, int what) {

    }

    /**
     * Always writes the status text first; the code then picks which detail views change. Codes
     * with no branch here, such as 10002 from serviceHandler, change only the status text. For
     * example, code 12 shows the linked device and phone images and enables the button, which also
     * hides the loading dialog.
     */
    public void updateState(String string, int iCode) {
        stateTxt.setText(string);
        switch (iCode) {
            case 12:
                deviceStateTxt.setText("设备连接成功");
                deviceImg.setImageResource(R.mipmap.equipment_link);
                phnoe.setImageResource(R.mipmap.phone_lin_);
                enableOperateBtn();
                break;
            case 9:
                deviceStateTxt.setText("已断开");
                deviceImg.setImageResource(R.mipmap.equipment);
                phnoe.setImageResource(R.mipmap.phone);
                disableOperateBtn();
                break;
            case 1004:
                deviceStateTxt.setText("正在获取测量设备信息");
                // A device list has just been handled, so the button is enabled and the loading
                // dialog closes even before any connection succeeds.
                enableOperateBtn();
                break;
            case 2025:
                deviceStateTxt.setText("启动中");
                break;
            case 1009:
                bluetoothStateTxt.setText("蓝牙已关闭");
                bluetoothImg.setImageResource(R.mipmap.blue);
                phnoe.setImageResource(R.mipmap.phone);
                break;
            case 10001:
                bluetoothStateTxt.setText("蓝牙已打开");
                deviceStateTxt.setText("正在连接测量设备信息");
                bluetoothImg.setImageResource(R.mipmap.blue_link);
                phnoe.setImageResource(R.mipmap.phone_lin_);
                break;
            case 1006:
                bluetoothStateTxt.setText("请打开蓝牙");
                bluetoothImg.setImageResource(R.mipmap.blue);
                phnoe.setImageResource(R.mipmap.phone);
                break;
            default:
                break;
        }
    }

    public void disableOperateBtn() {
        operateBtn.setEnabled(false);
        operateBtn.setBackgroundResource(R.drawable.qianyue_item);
    }

    /**
     * Also dismisses the loading dialog, so every path that enables the button ends the progress
     * shown by startBluetoothService. The background matches the disabled state, so only
     * setEnabled shows the difference.
     */
    public void enableOperateBtn() {
        operateBtn.setEnabled(true);
        operateBtn.setBackgroundResource(R.drawable.qianyue_item);
        // 拿到结果后进度条隐藏不显示
        dismissProgress();
    }

    public void dismissProgress() {
        if (loadingProgress != null) {
            loadingProgress.hideProgress();
        }
    }

    /**
     * Stops every connection that reports itself connected, then empties the shared map. Both
     * getOnlineDeviceList and serviceHandler case 1007 rely on it to drop stale connections before
     * building new ones.
     */
    private void clearConnectionHashMap() {

        // 清理设备连接Hash表
        if (aHashMapBTConnection != null) {
            for (int i = 0; i < aHashMapBTConnection.size(); i++) {
                Iterator<Map.Entry<String, BlueToothDeviceConnection>> iter = aHashMapBTConnection.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, BlueToothDeviceConnection> entry = iter.next();
                    if (entry.getValue().isConnected()) {
                        entry.getValue().stop();
                    }

                }
            }
            aHashMapBTConnection.clear();
        }

    }

    /**
     * Reusing one dialog means repeated calls show the same dialog instead of stacking new ones.
     */
    public void showProgress() {
        if (loadingProgress == null) {
            loadingProgress = new LoadingDialog(this);
        }
        loadingProgress.showProgress();
    }

    public int getOnlineDeviceList(ArrayList<BTInfo> aList) {
        // Old connections are stopped and removed first, so only the devices in the new list stay
        // in the map.
        clearConnectionHashMap();
        for(BTInfo aInfo : aList){
            try {
                // A later entry with the same address replaces the earlier connection. The current
                // connection always moves to the device just added, so for a list A, B the map
                // holds both and current ends as B.
                aHashMapBTConnection.put(aInfo.getDeviceAddress(), new BlueToothDeviceConnection(aInfo));
                aCurrentBlueToothDeviceConnection = aHashMapBTConnection.get(aInfo.getDeviceAddress());
                aCurrentBlueToothDeviceConnection.setHandler(new connectionHandler());
                aCurrentBlueToothDeviceConnection.setForceSyncDeviceTime(false);
                aCurrentBlueToothDeviceConnection.connect();
                CommandDetectDevice aCommandDetectDevice = new CommandDetectDevice();
                aCommandDetectDevice.setCallBackHandler( new DataHandler() );
                aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandDetectDevice);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // An empty list starts a new discovery while communication is running; either way the list
        // size is returned.
        if(aList.size()<=0 ){
            if (BlueToothCommunication.getInstance().isRunning()){
                BlueToothCommunication.getInstance().doDiscovery();
           }
                return aList.size();
        }
        return aList.size();
    }
    /**
     * Static, so it holds no reference to a screen. Every update goes through the static instance,
     * which means the most recently created BloodSugarActivity6.
     */
    public static final class serviceHandler  extends Handler {

        private Bundle aBundle = null;
        public static String activitnameString;

        public static void ShowCurrentMsg(String s, int iCode) {
            instance.updateState(s, iCode);
        }

        /**
         * Keeps the last received device list. On the next 1004 message it is cleared before being
         * replaced, which also empties that list object for anyone else still holding it.
         */
        public static ArrayList<BTInfo> aOnlineDeviceList = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004:
                    aBundle = msg.getData();
                    //clear old data
                    if (aOnlineDeviceList != null) {
                        aOnlineDeviceList.clear();
                        aOnlineDeviceList = null;
                    }
                    // Reads the device list from the "ONLINE_DEVICE_LIST" bundle entry.
                    // getOnlineDeviceList then opens connections before the status is updated, and
                    // code 1004 in updateState enables the button.
                    aOnlineDeviceList = (ArrayList<BTInfo>) aBundle.get("ONLINE_DEVICE_LIST");
                    instance.getOnlineDeviceList(aOnlineDeviceList);
                    ShowCurrentMsg("测量设备准备就续", 1004);
                    if(!aOnlineDeviceList.isEmpty() && aOnlineDeviceList.get(0).getDeviceName().contains("BT-BGM")){ // 设备名是BT-BGMx的时候
                    }

                    break;
                case 1006:
                    ShowCurrentMsg("蓝牙不可用", 1006);
                    break;
                case 1009:
                    ShowCurrentMsg("蓝牙关闭状态", 1009);
                    break;
                case 1007:
                    // Drops every connection and restarts discovery, but only while communication
                    // is still running.
                    instance.clearConnectionHashMap();
                    if (BlueToothCommunication.getInstance().isRunning()) {
                        BlueToothCommunication.getInstance().doDiscovery();
                    }
                    break;
                case 10001:
                    ShowCurrentMsg("蓝牙通讯", 10001);
                    break;
                case 10002:
                    // updateState has no branch for 10002, so only the status text changes.
                    ShowCurrentMsg("蓝牙停止通讯，请重新连接蓝牙", 10002);
                    break;
                default:
                    break;
            }
            ;
        }

    }
    /**
     * Non-static, so it can use the screen's views and methods directly. A new instance is created
     * for each command, and its fields are scratch space reused across messages to that instance.
     */
    private class DataHandler extends Handler {
        Bundle aBundle = null;
        BTInfo aInfo = null;
        byte[] byteData = null;
        int iData = 0;
        AlertDialog alertDialog = null;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 6:
                    // Stops and removes the connection belonging to the device named in the
                    // message, if the shared map still has one.
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    if (aHashMapBTConnection.get(aInfo.getDeviceAddress()) != null) {
                        if (aHashMapBTConnection.get(aInfo.getDeviceAddress()).isConnected()) {
                            aHashMapBTConnection.get(aInfo.getDeviceAddress()).stop();
                        }
                        aHashMapBTConnection.remove(aInfo.getDeviceAddress());
                    }
                    // Discovery restarts 4 seconds after the last connection is removed, posted so
                    // that the handler's own thread is not blocked. Discovery starts only if the
                    // communication instance is still running.
                    if (aHashMapBTConnection.size() == 0) {
                        postDelayed(() -> {
                            if (BlueToothCommunication.getInstance().isRunning()) {
                                BlueToothCommunication.getInstance().doDiscovery();
                            }
                        }, 4000);
                    }
                    break;
                case 2027:
                    // Resolves to DataHandler's own one-argument updateState, so only the status
                    // text changes.
                    updateState("获取记录超时");
                    break;
                case 2026:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");

                    // The header type chooses which getLatestRecords overload parses the rest of
                    // the bytes. Only a BGRecord goes on to showResult.
                    Object aLatestRecordHeader = CommandGetDeviceLatestRecord.parseHeaderHexData(byteData);
                    Object aLatestRecord = null;
                    if (aLatestRecordHeader instanceof BPHeader) {
                        aLatestRecord = CommandGetDeviceLatestRecord.getLatestRecords(
                                ((BPHeader) aLatestRecordHeader),
                                byteData
                        );
                    } else if (aLatestRecordHeader instanceof BGHeader) {
                        aLatestRecord = CommandGetDeviceLatestRecord.getLatestRecords(
                                ((BGHeader) aLatestRecordHeader),
                                byteData
                        );
                    }

                    if ((aLatestRecord != null) && (aLatestRecord instanceof BGRecord)) {
                        BGRecord aBGValues = (BGRecord) aLatestRecord;
                        // Records with ACPC 1 or 2 are skipped. Others are passed as
                        // "<mg/dl>mg/dl\r\n<mmol>mmol", the exact format showResult splits. For
                        // example, 108 and 6.0 give "108mg/dl\r\n6.0mmol", from which showResult
                        // keeps "6.0".
                        if ((aBGValues.getACPC() != 1) && (aBGValues.getACPC() != 2)) {
                            showResult(aBGValues.getMGDL() + "mg/dl\r\n" + aBGValues.getMMOL() + "mmol");
                        }
                    }
                    break;
                case  2033:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");

                    int iBTTime = CommandGetBTStandByTime.getBTStandByTime(byteData);
                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(BloodSugarActivity6.this);
                    alertDialog = dialogBuilder.create();
                    alertDialog.setTitle("BT StandBy Time");
                    alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // Not cancelable, so only the OK button closes the dialog; the button's own
                    // listener does nothing else.
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("StandBy Time = " + iBTTime);
                    alertDialog.show();
                    break;
                case  2001:
                    switch (msg.arg1) {

                        case 1001:
                            aBundle = msg.getData();
                            aInfo = aBundle.getParcelable("BTInfo");
                            byteData = aBundle.getByteArray("Data");
                            Object aHeader = null;
                            Object aValues = null;
                            // On a parse error the handler returns at once and nothing is shown.
                            // Records are walked only for a BGHeader whose unit is not 0.
                            aHeader = CommandGetDeviceRecords.parseHeaderHexData(byteData);
                            if (aHeader instanceof BPHeader) {
                                try {
                                    aValues = CommandGetDeviceRecords.parseValuesHexData(aHeader, byteData);
                                } catch (DataFormatException e) {
                                    return;
                                }
                            } else if (aHeader instanceof BGHeader) {
                                try {
                                    aValues = CommandGetDeviceRecords.parseValuesHexData(aHeader, byteData);
                                } catch (DataFormatException e) {
                                    return;
                                }
                                if (aValues != null && aValues instanceof BGValues) {
                                    if (((BGHeader) aHeader).getUnit() != 0) {
                                        for (BGRecord aRecord : ((BGValues) aValues).getRecordList()) {
                                            if ((aRecord.getACPC() != 1) && (aRecord.getACPC() != 2)) {
                                                // showResult acts only on text containing "mmol";
                                                // for any other text it just re-enables the operate
                                                // button.
                                                showResult(aRecord.getDate());
                                            }
                                        }
                                    }
                                }
                            }
                            break;

                    }
                    break;
                case  2012:
                    // Resets the device type to its starting value of 99 and stops the current
                    // connection, which may not be the device the message came from.
                    BloodSugarActivity6.iCurrentConnectedDeviceType = 99;
                    aCurrentBlueToothDeviceConnection.stop();
                    break;
                case  2011:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    DeviceType aDeviceType = aBundle.getParcelable("DeviceType");
                    // Stores the reported device type in the static field shared by all handlers.
                    BloodSugarActivity6.iCurrentConnectedDeviceType = aDeviceType.getDeviceType();
                    break;
                case  2003:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    CommandGetVersion.parseValuesHexData(byteData);
                    break;

                case  2005:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;

                case  2031:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    ReservationInfo aReservationInfo = CommandGetReservationInfo.parseValuesHexData(byteData);
                    android.app.AlertDialog.Builder dialogBuilder2 = new android.app.AlertDialog.Builder(BloodSugarActivity6.this);
                    alertDialog = dialogBuilder2.create();
                    alertDialog.setTitle("Device reservation got!");
                    alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alertDialog.setCancelable(false);
                    String sDialogText = "";
                    // Each of the three reservation slots is shown as "not set" when its time
                    // equals "FFFF"; otherwise the time text is shown as is.
                    if (aReservationInfo.getReservationTime(1).equals("FFFF")) {
                        sDialogText += "\nreserve 1: not set";
                    } else {
                        sDialogText += "\nreserve 1: " + aReservationInfo.getReservationTime(1);
                    }
                    if (aReservationInfo.getReservationTime(2).equals("FFFF")) {
                        sDialogText += "\nreserve 2: not set";
                    } else {
                        sDialogText += "\nreserve 2: " + aReservationInfo.getReservationTime(2);
                    }
                    if (aReservationInfo.getReservationTime(3).equals("FFFF")) {
                        sDialogText += "\nreserve 3: not set";
                    } else {
                        sDialogText += "\nreserve 3: " + aReservationInfo.getReservationTime(3);
                    }
                    alertDialog.setMessage(sDialogText);
                    alertDialog.show();
                    break;


                case  2007:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;
                case  2009:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;
                case  2021:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;
                case  2035:
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;
                case  2014:
                    alertDialog = new android.app.AlertDialog.Builder(BloodSugarActivity6.this).create();
                    alertDialog.setTitle("Measurement Data");
                    alertDialog.setMessage("Real Time remote measuring failed!");
                    alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();


                    break;
                case  2015: // 实时接收数据
                    aBundle = msg.getData();
                    aInfo = aBundle.getParcelable("BTInfo");
                    // Splits the value into a tens field and a units digit: 57 shows "5" and "7",
                    // and 123 shows "12" and "3".
                    iData = aBundle.getInt("Data");
                    updateState("血糖:" + String.valueOf(iData));
                    ((BloodSugarActivity6) activity).shiTxt.setText((iData / 10) + "");
                    ((BloodSugarActivity6) activity).geTxt.setText(iData % 10 + "");
                    break;

                case 2016:
                    aBundle = msg.getData();
                    aInfo =  aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    CommandRemoteStarting.getBPRecord(byteData);
                    break;
                case 2023:
                    updateState("蓝牙远程停止");
                    break;

            }
            ;
        }
        private void showResult(String content) {
            // Runs for every result, so the button is enabled and the loading dialog hidden even
            // when the content cannot be parsed.
            enableOperateBtn();
            if(content.equals("设备就绪")){
                enableOperateBtn();
                updateState(content);
            }
            try{
                if (content.contains("mmol")) {
                    // Takes the text after "\r\n" and strips "mmol". Missing parts or a number
                    // that does not parse end in the catch below, which shows a retry message.
                    String sugar = content.split("\r\n")[1].replaceAll("mmol", "");
                    double sugarNum = Double.parseDouble(sugar);
                    // Maps the value piecewise onto dial degrees. Below 1.1 gives -160. From 1.1
                    // to 4.4 gives -160 to -90 (70 degrees over 3.3). From 4.4 to 6.1 gives -90 to
                    // -15, and from 6.1 to 33.3 gives -15 to 60. Values of 33.3 and above give 60.
                    // The ends of the ranges meet, so the needle does not jump at a boundary.
                    if (sugarNum < 1.1) {
                        setCursor(-160);
                    } else if (sugarNum < 4.4) {
                        int degree = (int) ((sugarNum - 1.1) / 3.3 * 70);
                        setCursor(degree - 160);
                    } else if (sugarNum < 6.1) {
                        // The int cast truncates. For example, 5.0 gives (0.6 / 1.7 × 75) = 26.47,
                        // which truncates to 26, so the cursor is set to 26 - 90 = -64.
                        int degree = (int) ((sugarNum - 4.4) / 1.7 * 75);
                        setCursor(degree - 90);
                    } else if (sugarNum < 33.3) {
                        int degree = (int) ((sugarNum - 6.1) / 27.2 * 75);
                        setCursor(degree - 15);
                    } else {
                        setCursor(60);
                    }
                    // Stores the stripped text rather than the parsed number, so the upload shows
                    // the value exactly as the meter reported it.
                    tanvalueString = sugar;
                    resultPanel.setVisibility(View.VISIBLE);
                    tantTxt.setText(sugar);
                    String conters  = "您的血糖值为"+ sugar;
                    Log.e("content-------------------------", conters);
                }
            }catch (Exception e){
                e.printStackTrace();
                updateState("采集数据出现异常，请重新打开测量界面");
            }

        }
        private void setCursor(int degree) {

            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            float density = metric.density;
            // A square bitmap 240 dp on a side in pixels; with a density of 2 it is 480 px.
            int bmpW = (int) (240 * density);
            //设置bitmap配置
            Bitmap.Config config = Bitmap.Config.ARGB_4444;
            Bitmap bitmap = Bitmap.createBitmap(bmpW, bmpW, config);
            // The cursor image is loaded through BitmapManager under the key "drawable_shape" and
            // requested at a quarter of the dial width.
            Bitmap tmp = BitmapManager.getInstance().loadBitmapToMemory("drawable_shape",R.mipmap.drawable_shape,getResources(), bmpW/4, bmpW/4);
            //将Bitmap绑定到canvas上，这样所有对bitmap的操作都会体现到cavans上
            Canvas canvas = new Canvas(bitmap);
            Matrix matrix = new Matrix();

            // Rotates the cursor about (0, bmpW/4); the translation then moves that point to
            // (bmpW/2, bmpW/2), the centre of the dial. With bmpW = 480 the pivot (0, 120) lands
            // at (240, 240).
            matrix.postRotate(degree, 0, bmpW / 4);
            int xDelta = 0;
            int yDelta = 0;
            matrix.postTranslate(bmpW / 2 + xDelta, bmpW / 4 + yDelta);
            Paint paint = new Paint();
            canvas.drawBitmap(tmp, matrix, paint);
            cursorImg.setBackgroundDrawable(new BitmapDrawable(bitmap));

        }

        /**
         * Inside DataHandler this method hides the activity's updateState by name. A call that
         * also passes a state code must therefore be written as
         * BloodSugarActivity6.this.updateState.
         */
        public void updateState(String currentMsg) {
            stateTxt.setText(currentMsg);
        }
    }
    @Override
    protected void onDestroy() {
        // One stopService call ends the service no matter how many times startService was called
        // on it.
        stopBluetoothService();
        super.onDestroy();
    }
    /**
     * Turns the adapter off if it is on. When the device has no adapter, it shows a toast and
     * finishes the screen.
     */
    private void stopBlueTooth() {
        // 蓝牙关闭代码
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

    private void stopBluetoothService() {
        Intent intent=new Intent(this, HWBluetoothService.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stopService(intent);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // On first launch onCreate has already started the service, so the service gets a second
        // start here and possibly a third from notClose. The loading dialog is shown again each
        // time.
        isexitflag=1;
        startBluetoothService();
        notClose();
    }
    /**
     * One instance per connection, created in getOnlineDeviceList. It passes connection state
     * changes to the activity's two-argument updateState.
     */
    private class connectionHandler extends Handler {
        Bundle aBundle = null;
        BTInfo aInfo = null;
        byte[] byteData = null;

        public void updateState(String currentMsg,int stateCode) {
            // Qualified with BloodSugarActivity6.this because this class's own updateState hides
            // the activity's method of the same name.
            BloodSugarActivity6.this.updateState(currentMsg,stateCode);


        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case  12:
                    BTInfo parcelable = msg.getData().getParcelable("BTInfo");
                    // Code 12 shows the linked images, enables the button and closes the loading
                    // dialog.
                    updateState("设备连接成功", 12);
                    break;
                case  9:
                    BTInfo aInfo = msg.getData().getParcelable("BTInfo");
                    // The status is updated first; then the connection for that address, if still
                    // in the shared map, is stopped and removed.
                    updateState("与设备断开连接",9);
                    if(aInfo != null){
                        if(aHashMapBTConnection.get(aInfo.getDeviceAddress()) != null){
                            Log.i("123","error :"+"connection broken , try to remove connection object!");
                            aHashMapBTConnection.get(aInfo.getDeviceAddress()).stop();
                            aHashMapBTConnection.remove(aInfo.getDeviceAddress());
                        }
                    }
                    // Same reconnect rule as DataHandler case 6: 4 seconds after no connection is
                    // left, rediscover, but only while communication is running.
                    if(aHashMapBTConnection.size() == 0) {
                        postDelayed(() -> {
                            if (BlueToothCommunication.getInstance().isRunning()) {
                                BlueToothCommunication.getInstance().doDiscovery();
                            }
                        }, 4000);
                    }
                    break;
                case 2025:
                    // The new command is stored in the static field and sent on the current
                    // connection, whichever device raised the message. Its reply goes to a handler
                    // from BloodPressureActivity6.
                    aCommandRemoteStarting = new CommandRemoteStarting();
                    aCommandRemoteStarting.setCallBackHandler(new BloodPressureActivity6.commandReturnDataHandler());
                    aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandRemoteStarting);
                    updateState("正在连接设备，设备启动中...", 2025);
                    break;



                default:
                    break;
            }
            ;
        }
        private void clearConnectionHashMap() {
            // 清理设备连接Hash表
            if (aHashMapBTConnection != null) {
                for (int i = 0; i < aHashMapBTConnection.size(); i++) {
                    Iterator<Map.Entry<String, BlueToothDeviceConnection>> iter = aHashMapBTConnection.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, BlueToothDeviceConnection> entry = iter.next();
                        if (entry.getValue().isConnected()) {
                            entry.getValue().stop();
                        }

                    }
                }
                aHashMapBTConnection.clear();
            }

        }
        /**
         * Within connectionHandler these two methods hide the activity's methods of the same name.
         * They switch between gray and theme backgrounds and, unlike the activity's
         * enableOperateBtn, leave the loading dialog open.
         */
        public void disableOperateBtn() {
            operateBtn.setEnabled(false);
            operateBtn.setBackgroundResource(R.drawable.gray_round_rect);
        }

        public void enableOperateBtn() {
            operateBtn.setEnabled(true);
            operateBtn.setBackgroundResource(R.drawable.theme_round_rect);
        }

    }
    /**
     * With no adapter it shows a toast and finishes the screen. With the adapter on it shows the
     * linked images and starts the service again. With the adapter off it changes nothing here.
     */
    private void notClose() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (mBluetoothAdapter.isEnabled()) {
            bluetoothImg.setImageResource(R.mipmap.blue_link);
            phoneImg.setImageResource(R.mipmap.phone_lin_);
            startBluetoothService();

        }

    }

}
