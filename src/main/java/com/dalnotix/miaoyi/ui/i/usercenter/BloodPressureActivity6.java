/*
 * Runs a blood pressure measurement over Bluetooth. It starts BluetoothService and turns the
 * service's online-device list into one BlueToothDeviceConnection per device, then sends each a
 * detect-device command. On a button tap it sends a remote-start command; live cuff pressure and
 * the final reading come back as messages. Three static Handler classes decode service events,
 * connection events and command replies, and reach the screen through the static activity field.
 * They share the static connection map, the current connection and the last detected device type.
 * A final reading fills the result panel, sets a gauge cursor from the systolic value and can be
 * uploaded as JSON through BloodPressureSugarManager.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.norvefen.tools.FirmwareVersion;
import com.norvefen.tools.bg.BGHeader;
import com.norvefen.tools.bg.BGRecord;
import com.norvefen.tools.bg.BGValues;
import com.norvefen.tools.bp.BPHeader;
import com.norvefen.tools.bp.BPRecord;
import com.norvefen.tools.bp.BPValues;
import com.norvefen.tools.bp.ReservationInfo;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.blueservice.BluetoothService;
import com.dalnotix.miaoyi.manager.BitmapManager;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.bean.UploadHealthData;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.utils.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * onCompleted, onError and onNext override callbacks of the base class; of these only onNext acts,
 * showing a success toast, while mUserManager and getSubscriber also come from that base class.
 */
public class BloodPressureActivity6 extends BloodPressureShowQquipmentActivity implements View.OnClickListener {
    /**
     * Last live cuff pressure from a 2015 message; static because only the static
     * commandReturnDataHandler writes it, and it is split there into hundreds, tens and units
     * digits.
     */
    private static int iData;
    private Toolbar toolbar;
    private TextView stateTxt;
    private TextView bluetoothStateTxt;
    private TextView deviceStateTxt;
    private Button operateBtn;
    private ImageView bluetoothImg;
    private ImageView phoneImg;
    private ImageView deviceImg;
    private TextView highTxt;
    private TextView lowTxt;
    private TextView pulseTxt;
    private LinearLayout resultPanel;
    private Button restartBtn;
    private Button submitBtn;
    private TextView shiTxt;
    private TextView geTxt;
    private TextView baiTxt;
    private static final String ADD_URL = "http://health.example:9966/device/device/belter/bloodopre";
    protected static final String TAG = "H&L-BaseLib-Sample-Bluetooth-Remote";
    /**
     * serviceHandler and connectionHandler cast this field directly with no null check, so their
     * messages need onCreate to have run first.
     */
    private static AppCompatActivity activity;
    private LoadingDialog loadingProgress;
    private int isexitflag = 0;
    private String userIdN;
    private ImageView cursorImg;
    /**
     * Latest result as set by ShowResult, kept as strings so postData can join them as
     * high,low,pulse; they stay "0" until a result arrives, so a submit before any result sends
     * 0,0,0.
     */
    private String high = "0";
    private String low = "0";
    private String pulse = "0";
    private String idCard = "";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }

    /**
     * Reads the stored user id, builds the views and toolbar, and takes the id card from the base
     * class's user manager. It then starts the Bluetooth service, which also shows the loading
     * dialog, and finally publishes this instance in the static activity field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id falls back to an empty string when nothing is stored under UserId, and postData
        // sends it as is.
        SharedPreferences sharedPref = getSharedPreferences("USERDATE", Activity.MODE_PRIVATE);
        userIdN = sharedPref.getString("UserId", "");
        setContentView(R.layout.activity_blood_pressure);

        initView();
        initCtrl();
        idCard = mUserManager.getUserData().idCard;
        // The loading dialog shown here stays up until enableOperateBtn dismisses it, which
        // happens on a successful connection (code 12) or when a result is shown.
        startBluetoothService();
        activity = this;
    }

    /**
     * Binds every view by id; the operate, restart and submit buttons all route to this activity's
     * onClick, which tells them apart by view id.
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
        highTxt = (TextView) findViewById(R.id.high_txt);
        lowTxt = (TextView) findViewById(R.id.low_txt);
        pulseTxt = (TextView) findViewById(R.id.pulse_txt);
        resultPanel = (LinearLayout) findViewById(R.id.result_panel);
        restartBtn = (Button) findViewById(R.id.restart_btn);
        submitBtn = (Button) findViewById(R.id.submit_btn);
        // bai, shi and ge hold the hundreds, tens and units digits of the live pressure written by
        // message 2015.
        baiTxt = (TextView) findViewById(R.id.bai_txt);
        shiTxt = (TextView) findViewById(R.id.shi_txt);
        geTxt = (TextView) findViewById(R.id.ge_txt);
        restartBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        cursorImg = (ImageView) findViewById(R.id.cursor_img);
    }

    /**
     * Installs the toolbar as the action bar; getSupportActionBar below relies on
     * setSupportActionBar having run first.
     */
    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);// 设置导航栏图标
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the navigation icon finishes this screen, and onDestroy then stops the
                // connections and the service.
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
    }

    /**
     * Only the user_youshangjiao item acts: it opens MainActivity with SINGLE_TOP and CLEAR_TOP,
     * so an existing MainActivity in the task is brought forward and the activities above it, this
     * one included, are finished.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.user_youshangjiao:
                    Intent intent=new Intent();
                    intent.setClass(BloodPressureActivity6.this,MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }
            // Returns true for every item, so each click counts as handled, even for ids the
            // switch ignores.
            return true;
        }
    };

    /**
     * Sends a remote-start command only when a current connection exists and reports connected;
     * its replies arrive at a fresh commandReturnDataHandler. Otherwise only the state text
     * changes, and onClick disables the operate button either way.
     */
    private void startCaptureData(){
        if((aCurrentBlueToothDeviceConnection!=null)&&(aCurrentBlueToothDeviceConnection.isConnected())){
            // The command is kept in the static aCommandRemoteStarting field, which the 2025 path
            // in connectionHandler also overwrites.
            aCommandRemoteStarting =  new CommandRemoteStarting();
            aCommandRemoteStarting.setCallBackHandler(new commandReturnDataHandler());
            aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandRemoteStarting);
        }else{
            updateState("请检查蓝牙是否在正常工作状态，远程启动失败");
        }
    }

    /**
     * Decodes command replies by msg.what. Each payload sits in the message's Bundle, with
     * "BTInfo" for the device and "Data" for raw bytes or, for 2015, an int. The fields only hold
     * the values of the message being handled and are overwritten by the next one.
     */
    public static class commandReturnDataHandler extends Handler {
        Bundle aBundle = null;
        BTInfo aInfo = null;
        byte[] byteData = null;
        AlertDialog alertDialog = null;

        @Override
        public void handleMessage(Message msg) {
            // These handlers are static and reach the screen only through the static activity
            // field, which onCreate sets. A message that arrives while it is still null, or after
            // the screen was destroyed, is dropped.
            if (activity == null || activity.isDestroyed())
                return;
            switch (msg.what) {
                // A read timeout stops the timed-out device's connection if it still reports
                // connected, and drops its entry from the map, which is keyed by device address.
                case 6: {
                    // data read timeout
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    Log.i(TAG, "HashMap connection = " + String.valueOf((Object) aHashMapBTConnection.get(aInfo.getDeviceAddress())));
                    if (aHashMapBTConnection.get(aInfo.getDeviceAddress()) != null) {
                        if (aHashMapBTConnection.get(aInfo.getDeviceAddress()).isConnected()) {
                            Log.i(TAG, "error :Data Read Timeout , try to remove connection object!");
                            aHashMapBTConnection.get(aInfo.getDeviceAddress()).stop();
                        }
                        aHashMapBTConnection.remove(aInfo.getDeviceAddress());
                    }
                    // Discovery restarts 4 s after no connection is left, posted so that the
                    // handler's thread is not blocked.
                    if (aHashMapBTConnection.size() == 0) {
                        postDelayed(() -> {
                            if(BlueToothCommunication.getInstance().isRunning()){
                                BlueToothCommunication.getInstance().doDiscovery();
                            }
                        }, 4*1000);
                    }
                    break;
                }
                // Record replies are decoded only for arg1 1001; any other arg1 reaches the inner
                // default and is ignored.
                case 2001:
                    // device records
                    switch (msg.arg1) {
                        case 1001: {
                            aBundle = msg.getData();
                            aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                            byteData = aBundle.getByteArray("Data");
                            // The header type chooses how the values are parsed: BPHeader for
                            // blood pressure, BGHeader for blood glucose. Any other header ends
                            // handling with nothing shown.
                            Object aHeader = CommandGetDeviceRecords.parseHeaderHexData(byteData);
                            Object aValues;
                            if (aHeader instanceof BPHeader) {
                                Log.i(TAG, "device current user is = " + ((BPHeader) aHeader).getCurrentUser());
                                try {
                                    aValues = CommandGetDeviceRecords.parseValuesHexData(aHeader, byteData);
                                    Log.e(TAG, "test1");
                                } catch (DataFormatException e) {
                                    Log.e(TAG, "test2");
                                    Log.e(TAG, e.getErrorMessage());
                                    // This break leaves the inner switch on arg1, so a malformed
                                    // payload is logged and nothing reaches the screen.
                                    break;
                                }
                            } else if (aHeader instanceof BGHeader) {
                                try {
                                    aValues = CommandGetDeviceRecords.parseValuesHexData(aHeader, byteData);
                                } catch (DataFormatException e) {
                                    Log.e(TAG, e.getErrorMessage());
                                    break;
                                }
                            } else {
                                break;
                            }
                            // A null value set also ends handling here without any display.
                            if (aValues == null) {
                                Log.i(TAG, "");
                                break;
                            }
                            // Each BP record is shown in turn, so with several records the last
                            // one in the list stays on screen, and both IHB branches show the same
                            // values. The int cast drops any fraction from systolic and diastolic
                            // before they become strings, while pulse is shown as returned.
                            if (aValues instanceof BPValues) {
                                Log.i(TAG, "data record size=" + ((BPValues) aValues).getRecordList().size());
                                for (BPRecord record : ((BPValues) aValues).getRecordList()) {
                                    Log.i(TAG, "date = " + record.getDate() + ",systolic=" + record.getSystolic()
                                            + ",diastolic=" + record.getDiastolic() + ",pulse=" + record.getPulse());
                                    if (record.getIHB() == 0) {
                                        Log.i(TAG, "");
                                        ((BloodPressureActivity6)activity).ShowResult(String.valueOf((int) record.getSystolic()),String.valueOf((int) record.getDiastolic()),String.valueOf(record.getPulse()));
                                    } else {
                                        Log.i(TAG, "");
                                        ((BloodPressureActivity6)activity).ShowResult(String.valueOf((int) record.getSystolic()),String.valueOf((int) record.getDiastolic()),String.valueOf(record.getPulse()));
                                    }
                                }
                            } else if (aValues instanceof BGValues) {
                                // Glucose records are only logged: unit 0 is logged as mmol and
                                // any other unit as mg/dL, and only ACPC values 1 (before meal)
                                // and 2 (after meal) produce a log line.
                                if (((BGHeader) aHeader).getUnit() == 0) {
                                    Log.i(TAG, "Blood Glucose device Default unit is mmol");
                                } else {
                                    Log.i(TAG, "Blood Glucose device Default unit is mg/DL");
                                }
                                for (BGRecord record : ((BGValues) aValues).getRecordList()) {
                                    if (record.getACPC() == 1) {
                                        Log.i(TAG, "date = " + record.getDate() + " " + record.getTime() + ",mg/dL="
                                                + record.getMGDL() + ",mmol=" + record.getMMOL() + ",before meal");
                                    } else if (record.getACPC() == 2) {
                                        Log.i(TAG, "date = " + record.getDate() + " " + record.getTime() + ",mg/dL="
                                                + record.getMGDL() + ",mmol=" + record.getMMOL() + ",after meal");
                                    }
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 2003: {
                    // firmware version
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    // The firmware version is parsed from the reply bytes and only written to the
                    // log.
                    FirmwareVersion aFV = CommandGetVersion.parseValuesHexData(byteData);
                    Log.i(TAG, "Firmware Version : " + aFV.getVersionInfo());
                    break;
                }
                case 2004:
                    Log.i(TAG, "get Firmware version failed!");
                    break;
                case 2005:
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;
                case 2006:
                    Log.i(TAG, "Time Sync failed!");
                    break;
                case 2007:
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    switch(msg.arg1){
                        case 0:
                            Log.i(TAG, "");
                            break;
                        case 1:
                            Log.i(TAG, "");
                            break;
                        case 2:
                            Log.i(TAG, "");
                            break;
                        case 3:
                            Log.i(TAG, "");
                            break;
                    }
                    break;
                case 2008:
                    Log.i(TAG, "User  delete failed!");
                    break;
                case 2009:
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    switch(msg.arg1){
                        case 1:
                            Log.i(TAG, "");
                            break;
                        case 2:
                            Log.i(TAG, "");
                            break;
                        case 3:
                            Log.i(TAG, "");
                            break;
                    }
                    Log.i(TAG, "");
                    break;
                case 2010:
                    Log.i(TAG, "");
                    break;
                // The detected type is kept in the static iCurrentConnectedDeviceType.
                case 2011:
                    // detected device type
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    // The Bundle must carry a DeviceType parcelable, since getDeviceType is called
                    // on it without a check.
                    iCurrentConnectedDeviceType =
                            ((DeviceType) aBundle.getParcelable("DeviceType")).getDeviceType();
                    break;
                case 2012:
                    // device detection failed
                    iCurrentConnectedDeviceType = 99;
                    // stop acts on the current connection, which is the last one opened by
                    // getOnlineDeviceList, not necessarily the device this message concerns.
                    aCurrentBlueToothDeviceConnection.stop();
                    break;
                case 2014:
                    // A failed remote measurement is reported in a dialog that back presses and
                    // outside taps cannot cancel; only its OK button closes it.
                    alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Measurement Data");
                    alertDialog.setMessage("Real Time remote measuring failed!");
                    alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(TAG, "");
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    break;
                case 2015:
                    // real time pressure while measuring
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    // Live pressure is split into digits for the three text views: for 137,
                    // 137/100 is 1, (137%100)/10 is 3 and 137%10 is 7. A value of 1000 or more
                    // puts more than one digit in the hundreds view.
                    iData = aBundle.getInt("Data");
                    ((BloodPressureActivity6)activity).updateState("血压:" + String.valueOf(iData));
                    ((BloodPressureActivity6)activity).baiTxt.setText("" + iData/100);
                    ((BloodPressureActivity6)activity).shiTxt.setText("" + (iData%100)/10);
                    ((BloodPressureActivity6)activity).geTxt.setText("" + iData%10);
                    break;
                case 2016: {
                    // measurement result
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    // getBPRecord turns the raw result bytes into a record. A null record is
                    // treated as an unreasonable measurement and shown in a non-cancelable dialog
                    // instead of the result panel.
                    BPRecord aBPRecord = CommandRemoteStarting.getBPRecord(byteData);

                    if(aBPRecord!=null){
                        ((BloodPressureActivity6)activity).ShowResult(String.valueOf((int) aBPRecord.getSystolic()),String.valueOf((int) aBPRecord.getDiastolic()),String.valueOf(aBPRecord.getPulse()));
                        Log.i(TAG,"");
                    }
                    else {
                        alertDialog = new AlertDialog.Builder(activity).create();
                        alertDialog.setTitle("Measurement Data unreasonable!");
                        alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG,"");                                    }
                        });
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("Data  unreasonable!");
                        alertDialog.show();
                        Log.i(TAG, "Data  unresonable!");
                    }
                    break;
                }
                case 2017:
                case 2018:
                    Log.i(TAG, "");
                    break;
                case 2019:
                    Log.i(TAG, "测试报错");
                    break;
                case 2020:
                    Log.i(TAG, "");
                    break;
                case 2021:
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    switch(msg.arg1){
                        case 0:
                            Log.i(TAG, "");
                            break;
                        case 1:
                            Log.i(TAG, "");
                            break;
                        case 2:
                            Log.i(TAG, "");
                            break;
                        case 3:
                            Log.i(TAG, "");
                            break;
                    }
                    Log.i(TAG, "");
                    break;
                case 2022:
                    Log.i(TAG, "");
                    break;
                case 2023:
                    // The stop notice goes through serviceHandler.updateState; code 2023 has no
                    // case in updateState, so only the state text changes.
                    serviceHandler.updateState("蓝牙远程停止", 2023);
                    break;
                case 2026: {
                    // latest record on the device
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    // The latest-record reply is decoded the same way as the records reply, but it
                    // is only logged and nothing here updates the screen.
                    Object aLatestRecordHeader = CommandGetDeviceLatestRecord.parseHeaderHexData(byteData);
                    Object aLatestRecord = null;
                    if (aLatestRecordHeader instanceof BPHeader) {
                        Log.i(TAG, "device current user is = " + ((BPHeader) aLatestRecordHeader).getCurrentUser());
                        aLatestRecord = CommandGetDeviceLatestRecord.getLatestRecords(aLatestRecordHeader, byteData);
                    } else if (aLatestRecordHeader instanceof BGHeader) {
                        aLatestRecord = CommandGetDeviceLatestRecord.getLatestRecords(aLatestRecordHeader, byteData);
                    }
                    if (aLatestRecord != null) {
                        Log.i(TAG, "");
                        if (aLatestRecord instanceof BPRecord) {
                            BPRecord record = (BPRecord) aLatestRecord;
                            Log.i(TAG, "date = " + record.getDate() + ",systolic=" + record.getSystolic()
                                    + ",diastolic=" + record.getDiastolic() + ",pulse=" + record.getPulse());
                            if (record.getIHB() == 0) {
                                Log.i(TAG, "");
                            } else {
                                Log.i(TAG, "");
                            }
                        } else if (aLatestRecord instanceof BGRecord) {
                            if (((BGHeader) aLatestRecordHeader).getUnit() == 0) {
                                Log.i(TAG, "Blood Glucose device Default unit is mmol");
                            } else {
                                Log.i(TAG, "Blood Glucose device Default unit is mg/DL");
                            }
                            BGRecord record = (BGRecord) aLatestRecord;
                            if (record.getACPC() == 1) {
                                Log.i(TAG, "date = " + record.getDate() + " " + record.getTime() + ",mg/dL="
                                        + record.getMGDL() + ",mmol=" + record.getMMOL() + ",before meal");
                            } else if (record.getACPC() == 2) {
                                Log.i(TAG, "date = " + record.getDate() + " " + record.getTime() + ",mg/dL="
                                        + record.getMGDL() + ",mmol=" + record.getMMOL() + ",after meal");
                            }
                        }
                    }
                    break;
                }
                case 2027:
                    // 2027 also has no case in updateState, so the timeout shows only in the state
                    // text.
                    serviceHandler.updateState("获取记录\r\n超时", 2027);
                    Log.i(TAG, "");
                    break;
                case 2031: {
                    // reservation info of the device
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    // Three reservation slots are read. A slot whose time string equals "FFFF" is
                    // listed as not set, and the others are listed with their time, one line per
                    // slot.
                    ReservationInfo aReservationInfo = CommandGetReservationInfo.parseValuesHexData(byteData);
                    Log.i(TAG, "reservation 1 = " + aReservationInfo.getReservationTime(1));
                    Log.i(TAG, "reservation 2 = " + aReservationInfo.getReservationTime(2));
                    Log.i(TAG, "reservation 3 = " + aReservationInfo.getReservationTime(3));
                    alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Device reservation got!");
                    alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    String sDialogText = "";
                    if (aReservationInfo.getReservationTime(1).equals("FFFF")) {
                        sDialogText = sDialogText + "\nreserve 1: not set";
                    } else {
                        sDialogText = sDialogText + "\nreserve 1: " + aReservationInfo.getReservationTime(1);
                    }
                    if (aReservationInfo.getReservationTime(2).equals("FFFF")) {
                        sDialogText = sDialogText + "\nreserve 2: not set";
                    } else {
                        sDialogText = sDialogText + "\nreserve 2: " + aReservationInfo.getReservationTime(2);
                    }
                    if (aReservationInfo.getReservationTime(3).equals("FFFF")) {
                        sDialogText = sDialogText + "\nreserve 3: not set";
                    } else {
                        sDialogText = sDialogText + "\nreserve 3: " + aReservationInfo.getReservationTime(3);
                    }
                    alertDialog.setMessage(sDialogText);
                    alertDialog.show();
                    break;
                }
                case 2033: {
                    // bluetooth stand-by time
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    // The standby time parsed from the reply is shown as a bare number in a
                    // non-cancelable dialog.
                    int iBTTime = CommandGetBTStandByTime.getBTStandByTime(byteData);
                    alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("BT StandBy Time");
                    alertDialog.setButton("OK!", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("StandBy Time = " + iBTTime);
                    alertDialog.show();
                    break;
                }
                case 2035:
                    aBundle = msg.getData();
                    aInfo = (BTInfo) aBundle.getParcelable("BTInfo");
                    byteData = aBundle.getByteArray("Data");
                    break;
            }
        }
    }

    /**
     * Receives service-level events: the online device list, Bluetooth unavailable or off,
     * rediscovery requests and connection-progress notices.
     */
    public static final class serviceHandler extends Handler {
        private Bundle aBundle = null;
        /**
         * Public and static, so it is shared across handler instances; each 1004 empties the
         * previous list before taking the new one from the Bundle.
         */
        public static ArrayList<BTInfo> aOnlineDeviceList;

        /**
         * Static so it can be called without a handler instance; the 2023 and 2027 replies use it
         * to reach the screen.
         */
        public static void updateState( String state, int stateCode) {
            ((BloodPressureActivity6)activity).updateState(state, stateCode);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004:
                    // online device list received
                    aBundle = msg.getData();

                    if (aOnlineDeviceList != null) {
                        aOnlineDeviceList.clear();
                        aOnlineDeviceList = null;
                    }
                    // The Bundle must carry a list under ONLINE_DEVICE_LIST, since
                    // getOnlineDeviceList calls size on it. That call opens a connection per
                    // entry, or restarts discovery when the list is empty.
                    aOnlineDeviceList = (ArrayList<BTInfo>) aBundle.get("ONLINE_DEVICE_LIST");
                    getOnlineDeviceList(aOnlineDeviceList);
                    updateState("测量设备准备就续",1004);
                    break;
                case 1006:
                    // Codes 1006 and 1009 set the Bluetooth label and the unlinked phone and
                    // Bluetooth icons through updateState.
                    updateState("蓝牙不可用",1006);
                    break;
                case 1007:
                    // Rediscovery runs only while BlueToothCommunication reports that it is
                    // running, the same guard used wherever discovery restarts.
                    if (BlueToothCommunication.getInstance().isRunning()) {
                        BlueToothCommunication.getInstance().doDiscovery();
                    }
                    break;
                case 1009:
                    updateState("蓝牙关闭状态",1009);
                    break;
                case 10001:
                    // 10001 switches the Bluetooth icons to their linked images; 10002 has no case
                    // in updateState and changes only the state text.
                    updateState("测量设备准备就续，正在连接",10001);
                    break;
                case 10002:
                    updateState("蓝牙停止通讯，请重新连接蓝牙",10002);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Connections and the service are stopped before the superclass tears the activity down.
        isexitflag=1;
        stopBluetoothService();
        super.onDestroy();
    }

    /**
     * Replaces every existing connection with one per listed device. Each gets its own
     * connectionHandler, no forced device time sync, a connect call, and a detect-device command
     * whose reply comes back as 2011 or 2012. A failure for one device is printed and the loop
     * goes on with the next. An empty list starts discovery instead. Returns the list size, e.g. 2
     * for two devices, whether or not they connected.
     */
    public static int getOnlineDeviceList(ArrayList<BTInfo> aList) {
        //remove previous connection object.
        clearConnectionHashMap();

        if (aList.size() > 0) {
            for (BTInfo aInfo : aList) {
                try {
                    aHashMapBTConnection.put(aInfo.getDeviceAddress(), new BlueToothDeviceConnection(aInfo));
                    // aCurrentBlueToothDeviceConnection ends as the last device whose connection
                    // was put in the map, so with several devices remote start and detection
                    // failure act on that one.
                    aCurrentBlueToothDeviceConnection = aHashMapBTConnection.get(aInfo.getDeviceAddress());
                    aCurrentBlueToothDeviceConnection.setHandler(new connectionHandler());
                    aCurrentBlueToothDeviceConnection.setForceSyncDeviceTime(false);
                    aCurrentBlueToothDeviceConnection.connect();

                    CommandDetectDevice aCommandDetectDevice = new CommandDetectDevice();
                    aCommandDetectDevice.setCallBackHandler(new commandReturnDataHandler());
                    // The detect command is sent right after connect on the same connection
                    // object.
                    aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandDetectDevice);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            if (BlueToothCommunication.getInstance().isRunning()) {
                BlueToothCommunication.getInstance().doDiscovery();
            }
        }
        return aList.size();
    }

    /**
     * Always sets the state text, then changes icons and labels for the codes it knows; these are
     * the message codes the handlers pass on. For example, 12 enables the operate button and hides
     * the loading dialog, and 9 disables the button. Unknown codes change only the text.
     */
    public void updateState(String state, int stateCode) {
        stateTxt.setText(state);
        switch(stateCode){
            //与设备断开连接
            case 9:
                deviceStateTxt.setText("已断开");
                deviceImg.setImageResource(R.mipmap.equipment);
                disableOperateBtn();
                break;
            //设备连接成功
            case 12:
                deviceStateTxt.setText("设备连接成功");
                deviceImg.setImageResource(R.mipmap.equipment_link);
                enableOperateBtn();
                break;
            //测量设备准备就续
            case 1004:
                deviceStateTxt.setText("正在获取测量设备信息");
                break;
            //蓝牙不可用
            case 1006:
                bluetoothStateTxt.setText("请打开蓝牙");
                bluetoothImg.setImageResource(R.mipmap.blue);
                phoneImg.setImageResource(R.mipmap.phone);
                break;
            //蓝牙关闭状态
            case 1009:
                bluetoothStateTxt.setText("蓝牙已关闭");
                bluetoothImg.setImageResource(R.mipmap.blue);
                phoneImg.setImageResource(R.mipmap.phone);
                break;
            //测量设备启动
            case 2025:
                deviceStateTxt.setText("启动中");
                break;
            //蓝牙已打开，正在连接
            case 10001:
                bluetoothStateTxt.setText("蓝牙已打开");
                deviceStateTxt.setText("正在连接测量设备信息");
                bluetoothImg.setImageResource(R.mipmap.blue_link);
                phoneImg.setImageResource(R.mipmap.phone_lin_);
                break;
            default:
                break;
        }
    }
    /**
     * Shorter form used for local messages; it never touches icons or buttons.
     */
    public void updateState(String state) {
        stateTxt.setText(state);
    }

    /**
     * Stops every connection that still reports connected, then empties the shared map. It is
     * static because the static getOnlineDeviceList calls it before opening new connections.
     */
    private static void clearConnectionHashMap() {
       if (aHashMapBTConnection != null) {

			for (int i = 0; i < aHashMapBTConnection.size(); i++) {
                for (Iterator<Map.Entry<String, BlueToothDeviceConnection>> iter = aHashMapBTConnection.entrySet().iterator(); iter.hasNext(); ) {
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
     * Starts BluetoothService and shows the loading dialog. It is called from onCreate, onResume
     * and notClose; startService on a service that is already running delivers another start
     * request rather than creating a new instance.
     */
    private void startBluetoothService() {

        Intent startServiceIntent = new Intent(this,BluetoothService.class);
        startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(startServiceIntent);
        showProgress();
    }
    private static CommandRemoteStarting aCommandRemoteStarting;
    /**
     * Connections keyed by device address; being static, the map is shared by all handlers and
     * survives a new instance of this screen.
     */
    private static HashMap<String, BlueToothDeviceConnection> aHashMapBTConnection = new HashMap<String, BlueToothDeviceConnection>();
    /**
     * The connection that remote start, detection failure and the 2025 event act on.
     */
    private static BlueToothDeviceConnection aCurrentBlueToothDeviceConnection = null;
    /**
     * Device type from the last 2011 reply; 99 at start and after a failed detection.
     */
    private static int iCurrentConnectedDeviceType = 99;
    /**
     * display progress.
     */
    public void showProgress() {
        if (loadingProgress == null)
            loadingProgress = new LoadingDialog(this);

        loadingProgress.showProgress();
    }

    private void stopBluetoothService() {

        // Connections are stopped before the service is told to stop.
        clearConnectionHashMap();
        Intent startServiceIntent = new Intent(this,BluetoothService.class);
        startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        stopService(startServiceIntent);
    }

    /**
     * Receives connection events for the devices opened by getOnlineDeviceList. Each connection
     * has its own instance, but all instances share the static map and current connection.
     */
    public static class connectionHandler extends Handler {
        Bundle aBundle = null;
        BTInfo aInfo = null;
        byte[] byteData = null;
        public void updateState(String state, int stateCode) {
            ((BloodPressureActivity6)activity).updateState(state, stateCode);
        }

        @Override
        public void handleMessage(Message msg) {
            BTInfo aInfo;
            switch (msg.what) {
                case 12:
                    // connected
                    aInfo = (BTInfo) msg.getData().getParcelable("BTInfo");
                    // Code 12 enables the operate button and dismisses the loading dialog through
                    // updateState.
                    updateState("设备连接成功",12);
                    break;
                case 9:
                    // connection broken
                    aInfo = (BTInfo) msg.getData().getParcelable("BTInfo");
                    updateState("与设备断开连接",9);

                    // Removal needs both a BTInfo in the message and a map entry for its address;
                    // without them the map is left as is, and the delayed rediscovery starts only
                    // if the map is already empty.
                    if (aInfo != null&& aHashMapBTConnection.get(aInfo.getDeviceAddress())!=null) {
                        Log.i("123", "error :connection broken , try to remove connection object!");
                        aHashMapBTConnection.get(aInfo.getDeviceAddress()).stop();
                        aHashMapBTConnection.remove(aInfo.getDeviceAddress());
                    }
                    if (aHashMapBTConnection.size() == 0) {
                        // Same rule as the read-timeout path: 4 s after the last connection is
                        // removed, rediscover if communication is running.
                        postDelayed(() -> {
                            if(BlueToothCommunication.getInstance().isRunning()){
                                BlueToothCommunication.getInstance().doDiscovery();
                            }
                        }, 4*1000);
                    }
                    break;
                case 2025:
                    // start the remote measurement
                    aCommandRemoteStarting =  new CommandRemoteStarting();
                    aCommandRemoteStarting.setCallBackHandler(new commandReturnDataHandler());
                    // Uses the current connection, not necessarily the device that raised this
                    // event; state code 2025 then changes the device label.
                    aCurrentBlueToothDeviceConnection.sendBTCommand(aCommandRemoteStarting);

                    updateState("设备连接中",2025);
                    break;
            }
        }
    }
    /**
     * Locks the operate button with a gray background while a measurement runs; enableOperateBtn
     * restores the enabled state and background but leaves this label.
     */
    public void disableOperateBtn(){
        operateBtn.setEnabled(false);
        operateBtn.setText("正在测量中");
        operateBtn.setBackgroundResource(R.drawable.gray_round_rect);
    }
    public void enableOperateBtn(){
        operateBtn.setEnabled(true);
        operateBtn.setBackgroundResource(R.drawable.qianyue_item);
        // Dismissing here means the first successful connection or the first shown result is what
        // takes the loading dialog away.
        dismissProgress();
    }
    public void dismissProgress() {
        if (loadingProgress != null)
            loadingProgress.hideProgress();
    }
    /**
     * Stores the values for postData, fills the panel, and picks a gauge angle from systolic
     * alone: below 120 gives 45, below 130 gives 10, below 140 gives -30, below 160 gives -60,
     * below 180 gives -90, and anything else -130. For 135/85, 135 is not below 130 but is below
     * 140, so the cursor turns to -30. blood_h must parse as a number or parseDouble throws.
     */
    public void ShowResult(String blood_h,String blood_l,String blood_pul){
        enableOperateBtn();
        resultPanel.setVisibility(View.VISIBLE);
        high = blood_h;
        low = blood_l;
        pulse = blood_pul;
        double highValue = Double.parseDouble(blood_h);
        highTxt.setText(blood_h);
        lowTxt.setText(blood_l);
        pulseTxt.setText(blood_pul);
        String content = "您的高压为" + blood_h + ",低压为" + blood_l + ",心率为" + blood_pul;
        if(highValue<120){
            content += ",为理想血压，请您继续坚持";
            setCursor(45);
        }else if(highValue<130){
            content += ",为正常血压，请您继续坚持";
            setCursor(10);
        }else if(highValue<140){
            content += ",为正常血压";
            setCursor(-30);
        }else if(highValue<160){
            content += ",为轻度高血压";
            setCursor(-60);
        }else if(highValue<180){
            content += ",为中度高血压";
            setCursor(-90);
        }else{
            content += ",为严重高血压";
            setCursor(-130);
        }
    }
    /**
     * Redraws the gauge cursor. A square bitmap 240 dp per side receives the pointer image,
     * requested at a quarter of that size, rotated by degree about the point (0, size/4) and then
     * moved by half the size across and a quarter down, plus a per-angle offset. With density 2.0,
     * size is 480 and the pointer is requested at 120; for -30 the pivot is (0,120) and the move
     * is (225,145).
     */
    private void setCursor(int degree){
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int size = (int) (240 * metric.density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);//quality is low, but speed is quickly
        Bitmap tmp = BitmapManager.getInstance().loadBitmapToMemory("drawable_shape", R.mipmap.drawable_shape, getResources(), size/4, size/4);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, 0, size / 4);
        int xDelta = 0;
        int yDelta = 0;
        // Offsets are in raw pixels, not scaled by density, and any angle other than the six that
        // ShowResult uses gets none.
        if(degree==45){
            xDelta = -15;
            yDelta = 0;
        }else if(degree==10){
            xDelta = -15;
            yDelta = 15;
        }else if(degree==-30){
            xDelta = -15;
            yDelta = 25;
        }else if(degree==-60){
            xDelta = 5;
            yDelta = 25;
        }else if(degree==-90){
            xDelta = 5;
            yDelta = 25;
        }else if(degree==-130){
            xDelta = 20;
            yDelta = 20;
        }
        matrix.postTranslate(size / 2 + xDelta, size / 4 + yDelta);
        Paint paint = new Paint();
        canvas.drawBitmap(tmp, matrix, paint);
        // The new bitmap becomes the background of cursorImg, replacing the previous cursor
        // drawing.
        cursorImg.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
    /**
     * Turns the adapter off if it is on; a device without a Bluetooth adapter gets a toast and
     * this screen finishes.
     */
    private void StopBlueTooth(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //本机没有蓝牙硬件
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (mBluetoothAdapter.isEnabled())
        {
            //关闭蓝牙
            mBluetoothAdapter.disable();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //result of the request to enable bluetooth
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, "蓝牙已经开启", Toast.LENGTH_SHORT).show();
                updateState("" ,10001);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, "不允许蓝牙开启", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Submit uploads before hiding the panel; restart only hides it, leaving the stored values
        // in place for a later submit.
        switch (view.getId()) {
            case R.id.restart_btn:
                resultPanel.setVisibility(View.GONE);
                break;
            case R.id.submit_btn:
                postData();
                resultPanel.setVisibility(View.GONE);
                break;
            case R.id.operate_btn:
                // The operate button is disabled after startCaptureData whether or not the start
                // command was sent.
                startCaptureData();
                disableOperateBtn();
                break;
        }
    }

    private void postData(){
        UploadHealthData healthData = new UploadHealthData();
        healthData.setId("aa");
        healthData.setType("1");
        healthData.setUserID(userIdN);

        // The three stored strings are joined with commas, e.g. "135,85,72".
        String measureValue=high+","+low+","+pulse;
        Log.e("--------------------","measureValue:"+measureValue);
        healthData.setHealthdata(measureValue);
        Gson gson = new Gson();
        // The UploadHealthData object carries fixed id "aa" and type "1" besides the user id and
        // values. It is serialized by Gson and passed to the manager with the subscriber from
        // getSubscriber(17).
        String data = gson.toJson(healthData);
        BloodPressureSugarManager.getInstance().uplodHealthData(data,getSubscriber(17));
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {

    }

    /**
     * Every onNext, whatever its what value, shows the upload success toast.
     */
    @Override
    public void onNext(Object object, int what) {
        Log.e("@@@@@@成功了。。。。。。。。。。。。","666666666666666666666");
        Toast.makeText(BloodPressureActivity6.this, "上传成功", Toast.LENGTH_LONG).show();
    }

    /**
     * Also runs after onCreate, so on first display the service is started again here and possibly
     * in notClose; the linked icons depend on notClose's adapter check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isexitflag=1;
        startBluetoothService();
        notClose();
    }

    /**
     * Without an adapter the screen finishes with a toast. With Bluetooth enabled it shows the
     * linked icons and starts the service again. With Bluetooth off it does nothing, leaving the
     * icons to service messages 1006 or 1009.
     */
    private void notClose(){
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //本机没有蓝牙硬件
        if (mBluetoothAdapter == null)
        {
            Toast.makeText(this, "本机没有找到蓝牙硬件或驱动！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (mBluetoothAdapter.isEnabled())
        {
            bluetoothImg.setImageResource(R.mipmap.blue_link);
            phoneImg.setImageResource(R.mipmap.phone_lin_);
            startBluetoothService();
        }
    }
}
