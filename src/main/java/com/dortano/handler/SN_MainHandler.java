/*
 * Singleton Android Handler that runs Bluetooth search, pairing, connection and data exchange with
 * a blood-sugar meter, and reports results to callbacks and broadcasts. Public methods store the
 * caller's callback and queue a message code through SN_MainMsg. open registers this handler with
 * SN_MainMsg.setHandler, and handleMessage switches on those same codes. Three SN_Timer threads
 * deliver tick codes 32768 to 32770, which stop searches, retry connections, time out BLE connects
 * and trigger periodic uploads. Nearly all state is static and shared. initSDK must run first
 * because it sets the context, adapter, timers and connection objects.
 */
package com.dortano.handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.Dao.SC_BloodSuger;
import com.dortano.Exception.DeviceNoAuthenticateException;
import com.dortano.Impl.SC_BlueToothCallBack;
import com.dortano.Impl.SC_BlueToothSearchCallBack;
import com.dortano.Impl.SC_CmdCallBack;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.Impl.SC_DataCallBack;
import com.dortano.Impl.SC_TimeSetCmdCallBack;
import com.dortano.bluetooth.SN_BluetoothConnection;
import com.dortano.bluetooth.SN_BluetoothScan;
import com.dortano.bluetoothle.SN_BluetoothLeConnection;
import com.dortano.bluetoothle.SN_BluetoothLeScan;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dortano.common.Consts;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.domain.BlueToothInfo;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.services.SN_ReportLib;
import com.dortano.services.SN_ReportTrividiaLib;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Timer;

import java.util.ArrayList;
import java.util.Date;

public class SN_MainHandler extends Handler
{	
	/**
	 * Each action is broadcast through mContext with one int extra under the matching EXTRA_ key:
	 * the state code from valuresOfConnectState, an error status from message 8205, or a meter
	 * status from 8204, 8207 or 8208.
	 */
	public static final String ACTION_SN_CONNECTION_STATE_CHANGED="SN_mainhandler.ACTION_SN_CONNECTION_STATE_CHANGED";
	public static final String ACTION_SN_ERROR_STATE="SN_mainhandler.ACTION_SN_ERROR_STATE";
	public static final String ACTION_SN_MC_STATE="SN_mainhandler.ACTION_SN_MC_STATE";
	public static final String EXTRA_CONNECT_STATUS="EXTRA_CONNECT_STATUS";
	public static final String EXTRA_ERROR_STATUS="EXTRA_ERROR_STATUS";
	public static final String EXTRA_MC_STATUS="EXTRA_MC_STATUS";
	
	/**
	 * Selects the BLE or classic connection and scan objects everywhere below.
	 * initBluetoothAdpter, the three-argument initSDK, connectBlueTooth, setBleSupported and
	 * reConnectBlueTooth all set it, and close resets it to false.
	 */
	private static boolean isBleSupported=false;
	/**
	 * Set from the device when communication starts (4105), and cleared by a new search or a
	 * requested disconnect. While it is non-null, a connection error or drop arms automatic
	 * reconnection instead of only showing a toast.
	 */
	private static String connected_device_address=null;
	/**
	 * Raised by the first search result so the 1 s tick can end the search later. Cleared when a
	 * search starts or when that stop fires.
	 */
	private static boolean foundDeviceflag=false;
	private static boolean autoSendFlag=false;	
	private static boolean autoReconnectFlag=false;
	/**
	 * Raised when a BLE connect is issued in 4107 so the 1 s tick can time it out. Cleared by
	 * 4105, 4108, the timeout itself, or reConnectBlueTooth.
	 */
	private static boolean bleConnectingTimeoutFlag=false;
	/**
	 * Compared with the 1 s timer's counter, not with milliseconds.
	 */
	private static int CONTINUE_SEARCHING_TIMEOUT=3;	
	/**
	 * Each timer is paired with the thread that runs it. open creates both, and disConnect or a
	 * later open tears them down.
	 */
	private static SN_Timer timer_200ms=null;
	private static SN_Timer timer_1s=null;
	private static SN_Timer timer_20s=null;
	/**
	 * While true, the 20 s tick does not queue another 8209 upload.
	 */
	public static boolean isUploadBusy=false;

	private static Thread timer_200ms_Thread=null;
	private static Thread timer_1s_Thread=null;	
	private static Thread timer_20s_Thread=null;
	private static SN_BluetoothScan BtScaning=null;
	private static SN_BluetoothConnection BtConnection=null;	
	private static SN_BluetoothLeScan BleScaning=null;	
	private static SN_BluetoothLeConnection BleConnection=null;
	public static String IMEI=null;
	/**
	 * Lazily created single instance. The callbacks and mContext are instance fields, while the
	 * rest of the state is static.
	 */
	private  static SN_MainHandler mHandler=null;

	private static SC_CurrentDataCallBack<BloodSugarData> registerCurrentCallBack=null;
	
	/**
	 * Normally changed through changeConnectionState, which also broadcasts it. disConnect and
	 * message 4104 assign it directly without a broadcast.
	 */
	private static SN_Connection_State connectionState=SN_Connection_State.STATE_NON;
	private static enum SN_Connection_State
	{
		STATE_NON,
		STATE_SEARCHING,
		STATE_PAIRING,
		STATE_CONNECTING,
		STATE_CONNECTED,
		STATE_DISCONNECTING
	}

	/**
	 * Public static, unlike the other callbacks. readHistoryDatas replaces it before each history
	 * request.
	 */
	public static SC_DataCallBack<ArrayList<BloodSugarData>> historyCallBack;
	
	/**
	 * Each callback is stored by the request method that needs it. currentCallBack and
	 * timeCmdCallBack are cleared once delivered, and connectCallBack is cleared after status 16.
	 * The others stay until replaced.
	 */
	private SC_CmdCallBack cmdCallBack;
	private SC_CurrentDataCallBack<BloodSugarData> currentCallBack;
	private SC_BlueToothSearchCallBack<BlueToothInfo> searchCallBack;
	private SC_BlueToothCallBack connectCallBack;
	private SC_TimeSetCmdCallBack timeCmdCallBack;

	private static BluetoothAdapter mBtAdapter=null;
 
	private Context mContext = null;

	private static final String TAG = "SN_MainHandler";

	private SN_MainHandler()
	{
		super();       
	}

	/**
	 * Created on the first call and reused afterwards. The no-argument Handler constructor binds
	 * to the calling thread's Looper, so that first call must come from a thread that has one.
	 * Every handleMessage case then runs on that thread.
	 */
	public static SN_MainHandler getBlueToothInstance()
	{	
		if(mHandler==null)
			mHandler=new SN_MainHandler();
		return mHandler;
	}
	
	/**
	 * Broadcasts the new state's int code, then records the state. mContext must already be set by
	 * initSDK, or this throws NullPointerException.
	 */
	private void changeConnectionState(SN_Connection_State state)
	{		
		Intent intent = new Intent(ACTION_SN_CONNECTION_STATE_CHANGED);
		int value=valuresOfConnectState(state);		
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_CONNECT_STATUS, value);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
		connectionState=state;	
	}
	
	private void sendErrorStatus(int status)
	{
		Intent intent = new Intent(ACTION_SN_ERROR_STATE);		
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_ERROR_STATUS, status);		
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}
	
	private void sendMCStatus(int status)
	{
		Intent intent = new Intent(ACTION_SN_MC_STATE);		
		Bundle bundle=new Bundle();
		bundle.putInt(EXTRA_MC_STATUS, status);		
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
		
	}
	
	/**
	 * Maps the states to fixed codes 0 to 5 in declaration order; for example, STATE_CONNECTED
	 * gives 4. Receivers of the state broadcast depend on these numbers, so this switch, not the
	 * enum order, defines them.
	 */
	private int valuresOfConnectState(SN_Connection_State state)
	{
		int value=0;
		switch(state)
		{
		case STATE_NON:
			value=0;				
			break;	
		case STATE_SEARCHING:
			value=1;
			break;
		case STATE_PAIRING:
			value=2;
			break;
		case STATE_CONNECTING:
			value=3;
			break;		
		case STATE_CONNECTED:
			value=4;
			break;	
		case STATE_DISCONNECTING:
			value=5;
			break;		
		default:
			break;					
		}		
		return value;		
	}
	
	private void updateBroadcast(String action)
	{
		Intent intent = new Intent(action);		
		mContext.sendBroadcast(intent);		
	}
	/**
	 * 初始化 SDK，使用默认协议版本。
	**/
	public void initSDK(Context context) throws DeviceNoAuthenticateException {
		// Order matters in all three overloads. mContext and Consts.protocolVersion must be set
		// before initBluetoothAdpter, which reads both. open comes last because it needs the
		// adapter and the BLE decision.
		mContext = context;
		registerCurrentCallBack = null;
		// WL_WEIXIN is not one of the protocols initBluetoothAdpter treats as BLE, so this
		// overload always ends with isBleSupported false.
		Consts.protocolVersion = ProtocolVersion.WL_WEIXIN;
		mBtAdapter = initBluetoothAdpter();

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try { IMEI = tm.getDeviceId(); } catch (SecurityException e) { IMEI = null; }// 新系统不许读 IMEI 时与无 IMEI 的设备一样留空

		// Runs before open starts the 20 s timer, whose tick queries SCDataBaseUtils.
		SCDataBaseUtils.createDateBaseIfNoExist(context);

		ComponentName cn = new ComponentName(context, SN_BluetoothLeService.class);
		try
		{
			// GET_META_DATA returns the meta-data declared on the SN_BluetoothLeService entry in
			// the app manifest. A missing service entry becomes DeviceNoAuthenticateException.
			ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			Consts.AccessKey = "" + info.metaData.get("AccessKey");
			Consts.SecretKey = "" + info.metaData.get("SecretKey");
			if (Consts.AccessKey == null || Consts.SecretKey == null) {
				throw new DeviceNoAuthenticateException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new DeviceNoAuthenticateException();
		}
		// A connectivity receiver is registered on the first init after close() and unregistered in close().
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (netReceiver == null) {
			netReceiver = new NetReceiver();
			mContext.registerReceiver(netReceiver, filter);
		}
		open(mBtAdapter);
	}

    /**
     * 初始化 SDK，同时指定协议模板版本。
     * @param context
     * @param protocolVersion
     */
	public void initSDK(Context context, ProtocolVersion protocolVersion) throws DeviceNoAuthenticateException {
		mContext = context;
		registerCurrentCallBack = null;
		// Here the caller's protocol decides whether initBluetoothAdpter may choose BLE.
		Consts.protocolVersion = protocolVersion;
		mBtAdapter = initBluetoothAdpter();

		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try { IMEI = tm.getDeviceId(); } catch (SecurityException e) { IMEI = null; }// 新系统不许读 IMEI 时与无 IMEI 的设备一样留空
		SCDataBaseUtils.createDateBaseIfNoExist(context);

		ComponentName cn = new ComponentName(context, SN_BluetoothLeService.class);
		try
		{
			ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			Consts.AccessKey = "" + info.metaData.get("AccessKey");
			Consts.SecretKey = "" + info.metaData.get("SecretKey");
			if (Consts.AccessKey == null || Consts.SecretKey == null) {
				throw new DeviceNoAuthenticateException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new DeviceNoAuthenticateException();
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (netReceiver == null) {
			netReceiver = new NetReceiver();
			mContext.registerReceiver(netReceiver, filter);
		}
		open(mBtAdapter);
	}
	
    /**
     * 初始化 SDK，同时指定协议模板版本。
     * @param context
     * @param protocolVersion
     * @param isSupportedBLE，为false时不使用BLE连接，即使用普通蓝牙连接。
     */
	public void initSDK(Context context, ProtocolVersion protocolVersion, Boolean isSupportedBLE) throws DeviceNoAuthenticateException {
		mContext = context;
		registerCurrentCallBack = null;
		Consts.protocolVersion = protocolVersion;
		mBtAdapter = initBluetoothAdpter();

		// false forces classic Bluetooth. true keeps the result of initBluetoothAdpter, so BLE is
		// still used only when both the protocol and the phone allow it.
		if(!isSupportedBLE){
			isBleSupported=false;
		}
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try { IMEI = tm.getDeviceId(); } catch (SecurityException e) { IMEI = null; }// 新系统不许读 IMEI 时与无 IMEI 的设备一样留空

		SCDataBaseUtils.createDateBaseIfNoExist(context);

		ComponentName cn = new ComponentName(context, SN_BluetoothLeService.class);
		try
		{
			ServiceInfo info = context.getPackageManager().getServiceInfo(cn, PackageManager.GET_META_DATA);
			Consts.AccessKey = "" + info.metaData.get("AccessKey");
			Consts.SecretKey = "" + info.metaData.get("SecretKey");
			if (Consts.AccessKey == null || Consts.SecretKey == null) {
				throw new DeviceNoAuthenticateException();
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new DeviceNoAuthenticateException();
		}
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (netReceiver == null) {
			netReceiver = new NetReceiver();
			mContext.registerReceiver(netReceiver, filter);
		}
		open(mBtAdapter);
	}

	/**
	 * 检测蓝牙是否开启
	**/
	public boolean isBlueToothEnable(){
		return ((null != mBtAdapter) && mBtAdapter.isEnabled());
	}

	/**
	 * 搜索蓝牙设备，通过回调返回结果
	**/
	public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> device)
	{
		// Resets the extra search time to 3 counts, replacing any value from the two-argument
		// overload.
		searchCallBack=device;
		CONTINUE_SEARCHING_TIMEOUT=3;
		startSearchAndConnect();
	}

    /**
     * 搜索蓝牙设备，通过回调返回结果
     *
     * @param device
     * @param searchTime
     *            搜索到设备后继续搜索的时间，默认3S
     */
    public void searchBlueToothDevice(SC_BlueToothSearchCallBack<BlueToothInfo> device, int searchTime)
    {
        searchCallBack = device;
        // searchTime counts 1 s ticks after the first result. For example, 5 ends the search on
        // the first tick whose counter exceeds 5.
        CONTINUE_SEARCHING_TIMEOUT = searchTime;
        startSearchAndConnect();
    }

	private void searchBlueToothDeviceList(SC_BlueToothSearchCallBack<ArrayList<BluetoothDevice>> device) {

	}

	/**
	* 停止搜索
	**/
	public void stopSearch() {
		cancelDiscovery();
	}

	public void searchAndConnectDeviceWithMacAddress(String macAddress) {

	}
	

	/**
	* 取消设置的监听
	**/
	public void unRegisterReceiveBloodSugarData() {
		// Stops delivery only to the registered callback. A pending readCurrentTestData callback
		// is unaffected.
		registerCurrentCallBack=null;
	}

	/**
	* 连接SN 设备,并返回连接结果
	 * @param device
	 * @param callback
	 */
	public void connectBlueTooth(BluetoothDevice device, SC_BlueToothCallBack callback) {

		connectCallBack=callback;
		autoReconnectFlag=false;
		// In modes 1 and 2, the protocol is derived from the device address unless WL_1 was
		// chosen. The BLE factory is switched to that protocol before connecting.
		if (Consts.mode == 1 || Consts.mode == 2) {
			if (!Consts.protocolVersion.equals(ProtocolVersion.WL_1)) {
				Consts.protocolVersion = ProtocolVersion.parseMacAddress(device.getAddress());
			}
			SN_BlueToothBleFactory.setProtocolVersion(Consts.protocolVersion);
		}

		// For every protocol except WL_1, the address also decides BLE versus classic and
		// overwrites isBleSupported. WL_1 keeps the flag set at initialization.
		if (Consts.protocolVersion != ProtocolVersion.WL_1) {
			boolean deviceType = ProtocolVersion.paserDeviceType(Consts.protocolVersion, device.getAddress());
			if (!deviceType) {
				isBleSupported = false;
			} else {
				isBleSupported = true;
			}
			SN_Device.setDevice(device, -10, deviceType);
		} else {
			SN_Device.setDevice(device, -10, isBleSupported);
		}
		// The connection itself happens on the handler thread when message 4107 is handled.
		SN_MainMsg.sendMsg(4107);// 连接设备

	}

	/**
	 * 扩展出来的连接方法。
	 * @param device
	 * @param isBleDevice
	 * @param callback
	 */
	public void connectBlueTooth(BluetoothDevice device, boolean isBleDevice, SC_BlueToothCallBack callback) {
		connectCallBack = callback;
		autoReconnectFlag = false;

		// isBleDevice is honored only when BLE is enabled. Otherwise the device is always treated
		// as classic.
		if (SN_MainHandler.isBleState()) {
			SN_Device.setDevice(device, -10, isBleDevice);
		} else {
			SN_Device.setDevice(device, -10, false);
		}
		SN_MainMsg.sendMsg(4107);// 连接设备
	}

	
	/**
	* 测试时候读取当前血糖值
	**/
	public void readCurrentTestData(SC_CurrentDataCallBack<BloodSugarData> currentTestValue) {
		// One-shot: message 8198 delivers the reading and then clears this callback.
		currentCallBack=currentTestValue;
		SN_ReportLib.ReadCurrentDataCmd();
	}

	
	/**
	* 设置注册此回调后， 仪器连接后进行测量，成功后进行回调
	**/
	public void registerReceiveBloodSugarData(SC_CurrentDataCallBack<BloodSugarData> currentTestValue) {
		// Stays until unRegisterReceiveBloodSugarData or the next initSDK clears it. Besides
		// readings, it receives sync records (8206) and status changes.
		registerCurrentCallBack=currentTestValue;
	}

	
	/**
	* 读取历史记录
	**/
	public void readHistoryDatas(SC_DataCallBack<ArrayList<BloodSugarData>> callBack)
	{
		// handleMessage never invokes this callback; case 8199 only logs.
		historyCallBack=callBack;
		SN_ReportLib.ReadHistoryDatasCmd();
	}

	
	/**
	* 清空历史记录
	**/
	public void clearHistory(SC_CmdCallBack callBack) {
		// The reply arrives as message 8202, which passes its int to this callback and keeps it
		// for later replies.
		cmdCallBack=callBack;
		SN_ReportLib.ClearHistoryDatasCmd();
	}

	/**
	* 启动定时器并创建蓝牙连接对象
	 * @param mBtAdapter
	**/
	private void open(BluetoothAdapter mBtAdapter) {
		try {
			// The parameter shadows the static field, hence the class-qualified assignment.
			SN_MainHandler.mBtAdapter = mBtAdapter;
			SN_MainMsg.setHandler(this);
			// Existing timers are stopped before new ones start, so a repeated initSDK does not
			// leave extra tick threads running.
			closeTimer_1s();
			closeTimer_200ms();
			closeTimer_20s();
			openTimer_1s();
			openTimer_200ms();
			openTimer_20s();
			// Modes 1 and 2 create both connection objects because connectBlueTooth picks BLE or
			// classic per device. Other modes create only the object matching isBleSupported. Any
			// existing object is kept.
			if (Consts.mode == 1 || Consts.mode == 2) {
				if (BleConnection == null) {
					BleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection(mContext);
					BleConnection.initBleApplicationService();// 绑定 BLE 服务，连接后 mBle 才有值
				} else {
					LogUtil.log(TAG, "BLEConnection has exsit!");
				}
				if (BtConnection == null) {
					BtConnection = new SN_BluetoothConnection(mContext, mBtAdapter);
				}
			} else {
				if (isBleSupported) {
					if (BleConnection == null) {
						BleConnection = SN_BluetoothLeConnection.getBlueToothBleConnection(mContext);
						BleConnection.initBleApplicationService();// 绑定 BLE 服务，连接后 mBle 才有值
					} else {
						LogUtil.log(TAG, "BLEConnection has exsit!");
					}
				} else {
					if (BtConnection == null) {
						BtConnection = new SN_BluetoothConnection(mContext, mBtAdapter);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.log(TAG, "open.Excption: " + e);
		}
	}

	/**
	* 初始化蓝牙适配器，判断系统是否支持BLE
	 * @return
	**/
	@SuppressLint("NewApi")
	private BluetoothAdapter initBluetoothAdpter() {
		// BluetoothManager and BLE need API 18. Older systems always use classic Bluetooth and the
		// default adapter.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

			// BLE requires a BLE protocol (TRIVIDIA_BLE, WL_1 or WL_WEIXIN_BLE) and also the
			// FEATURE_BLUETOOTH_LE system feature. Any other protocol uses classic Bluetooth, even
			// on BLE-capable phones.
			if (Consts.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)
					|| Consts.protocolVersion.equals(ProtocolVersion.WL_1)
					|| Consts.protocolVersion.equals(ProtocolVersion.WL_WEIXIN_BLE)) {

				if (mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
					isBleSupported = true;
				else
					isBleSupported = false;
			} else {
				isBleSupported = false;
			}

			BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
			mBtAdapter = bluetoothManager.getAdapter();
		} else {
			isBleSupported = false;
			mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		return mBtAdapter;
	}

	
	/**
	* 关闭蓝牙
	* 关闭蓝牙是一个异步的调用，所以它们可能不会立刻关闭，如果立即查询时会返回STATE_ON
	 * @return
	**/
	private boolean closeBlueToothDevice() {
		// Acts only in classic mode with an adapter. Otherwise it returns false without touching
		// the radio.
		if (!isBleState() && mBtAdapter != null)
			return mBtAdapter.disable();

		return false;
	}

	
	/**
	* 启动蓝牙
	**/
	private boolean openBlueToothDevice() {
		if (!isBleState() && mBtAdapter != null)
			return mBtAdapter.enable();

		return false;
	}

	
	/**
	* 关闭设备并释放SDK资源
	**/
	public void close() {
		// Stops a search, tears down the timers and connection, forgets the device, then drops the
		// connectivity receiver. An exception is printed and ends the sequence, so the remaining
		// steps are skipped.
		try {
			if (isSearching()) {
				cancelDiscovery();
			}
			disConnect();
			SN_Device.clearDevice();
			isBleSupported = false;
			mContext.unregisterReceiver(netReceiver);
			netReceiver = null;
		} catch (Exception e) {
			System.out.println("Handler close :" + e);
		}
	}

	
	/**
	* 判断设备是否连接
	**/
	public boolean isConnected()
	{
		return (connectionState==SN_Connection_State.STATE_CONNECTED);
	}
	
	/**
	* 判断设备是否正在搜索
	**/
	public boolean isSearching()
	{
		return (connectionState==SN_Connection_State.STATE_SEARCHING);
	}
	
	/**
	* 判断设备是否正在连接
	**/
	public boolean isConnecting()
	{
		// Pairing counts as connecting, both for the BLE timeout in the 1 s tick and for the error
		// feedback in 4101.
		return (connectionState==SN_Connection_State.STATE_CONNECTING||connectionState==SN_Connection_State.STATE_PAIRING);
	}
	
	/**
	* 判断设备是否正在断开连接
	**/
	public boolean isDisconnecting()
	{
		return (connectionState==SN_Connection_State.STATE_DISCONNECTING);
	}
	
	/**
	* 判断设备是否处于空闲状态
	**/
	public boolean isIdleState()
	{
		return (connectionState==SN_Connection_State.STATE_NON);
	}
	
	public static boolean isBleState()
	{
		return isBleSupported;		
	}
	
	/**
	 * Changes only the flag. The BLE and classic connection objects are created by open and
	 * reConnectBlueTooth, not here.
	 */
	public static void setBleSupported(boolean isBleSupporteds)
	{
		isBleSupported = isBleSupporteds;		
	}
	
	

	
	/**
	* 执行搜索
	**/
	private void startSearchAndConnect()
	{
		// Clears auto reconnect and restarts the 1 s counter so a pending retry cannot fire during
		// the new search. The search itself starts in message 4096.
		autoReconnectFlag=false;		
		timer_1s.setCouter(0);
		SN_MainMsg.sendMsg(4096);// 开始搜索
	}
	
	/**
	* 取消搜索
	**/
	public void cancelSearch()
	{		
		SN_MainMsg.sendMsg(4098);// 取消搜索
	}
	
	/**
	* 断开与SN的连接
	**/
	public void disconnectDevice()
	{		
		SN_MainMsg.sendMsg(4103);// 断开设备
	}
	
	/**
	* 请求SN的固件号
	**/
	private void requestSNdVersion()
	{		
		SN_MainMsg.sendMsg(8194);		
	}
	
	
	/**
	* 自动发送指令
	**/
	private void autoSendCommand()
	{
		SN_MainMsg.sendMsg(8196);	
	}
	
	
	/**
	* 请求SN 的连接状态
	**/
	private void isConnectTest()
	{
		// Queues 8197, which only reads its argument, then sends the connection query to the
		// meter.
		SN_MainMsg.sendMsg(8197);		
		SN_ReportLib.sendIsConnectedCmd();	
	}

	
	private void readCurrentData()
	{
	}
	
	/**
	* 给MC下发校准时间
	**/
	public void setMCTime(Date date,SC_TimeSetCmdCallBack timeCallback)
	{
		timeCmdCallBack=timeCallback;
		// The meter's reply arrives as message 8200, which decodes a Date, passes it here and
		// clears the callback.
		SN_ReportLib.setTimeCmd(date); 
	}
	
	
	/**
	* 读取MC的设备号
	**/
	private void readMcIDInfo()
	{
		SN_MainMsg.sendMsg(8201);	
		SN_ReportLib.ReadMcIDCmd();
	}

	
	/**
	* 清除历史数据
	**/
	private void clearHistoryDatas()
	{
		SN_ReportLib.ClearHistoryDatasCmd();		
	}
	
	
	/**
	* 设置code
	**/
	private void  modifyCode(byte code)
	{
		SN_MainMsg.sendMsg(8203);
		SN_ReportLib.ModifyCodeCmd(code);	
	}
	

	
	/**
	* MC 关机
	**/
	private void shutDownMC()
	{
		SN_MainMsg.sendMsg(8204);
		SN_ReportLib.shutdowmMcCmd();
	}
	
	/**
	 * 连接反馈，status为16时反馈后清除回调
	 * @param status
	 */
	private void connectStateFeedBack(int status)
	{
		// Message 4105 passes 16 after a successful connection, and 4101 passes 17 on an error
		// while connecting.
		if(connectCallBack != null)
		{
			connectCallBack.onConnectFeedBack(status);
		}
		if(status == 16)
		{
			connectCallBack = null;
		}
	}
	
	/**
	 * These three forward straight to SN_ReportTrividiaLib without storing a callback.
	 */
	public void requestFirstRecord()
	{
		SN_ReportTrividiaLib.requestFirstRecord();
	}
	
	public void requestLastRecord()
	{
		SN_ReportTrividiaLib.requestLastRecord();
	}
	
	public void requestAllRecord()
	{
		SN_ReportTrividiaLib.requestALLRecords();
	}
	/**
	* 断开连接的具体实现
	**/
	private void disConnect()
	{
		// Stopping and nulling the timers means tick messages already queued find no timer and are
		// ignored.
		closeTimer_200ms();
		closeTimer_1s();
		closeTimer_20s();
		// A live link is disconnected before it is closed; otherwise it is only closed. Only the
		// object for the current mode is released. The state is reset at the end without a
		// broadcast.
		if(isConnected())
		{
			if(!isBleSupported)
			{
				if(BtConnection!=null)
				{
					BtConnection.disconnect();
					BtConnection.close();
					BtConnection=null;
				}				
			}
			else
			{
				if(BleConnection!=null)
				{
					BleConnection.disconnect();
					BleConnection.close();
					BleConnection=null;
				}				
			}
		}
		else
		{
			if(!isBleSupported)
			{
				if(BtConnection!=null)
				{
					BtConnection.close();
					BtConnection=null;
				}				
			}
			else
			{
				if(BleConnection!=null)
				{
				BleConnection.close();
				BleConnection=null;
				}				
			}			
		}
		
		connectionState=SN_Connection_State.STATE_NON;
	}
	private void startDiscovery()
	{
		// Broadcasts SEARCHING, then tears down any earlier scan of either kind before starting a
		// new one.
		changeConnectionState(SN_Connection_State.STATE_SEARCHING);
		cancelDiscovery();
		if(isBleSupported)
		{
			// Scan objects are reused when present. The BLE scan is given this handler. The
			// classic scan needs initial before the adapter's startDiscovery.
			if(BleScaning==null)
				BleScaning = new SN_BluetoothLeScan(this,mBtAdapter);
			BleScaning.scanLeDevice(true);
		}
		else
		{
			if(BtScaning==null)
				BtScaning = new SN_BluetoothScan(mContext);
			BtScaning.initial();
			mBtAdapter.startDiscovery();
		}
	}
	private void cancelDiscovery() {				
		// BtScaning exists only after a classic scan, so the classic teardown runs whatever the
		// current mode. The BLE scan is likewise stopped whenever BleScaning exists.
		if (BtScaning != null) 
		{			
			if (mBtAdapter.isDiscovering()) 
			{ 
				mBtAdapter.cancelDiscovery(); 
			}
			BtScaning.close();
			BtScaning=null;
		}
		if(isBleSupported || BleScaning != null)
		{
			if (BleScaning != null) 
			{			
				BleScaning.scanLeDevice(false);
				BleScaning=null;
			}
		}
		// Every call ends with a STATE_NON broadcast, including the calls from startDiscovery and
		// message 4107.
		changeConnectionState(SN_Connection_State.STATE_NON);
	}
	
	private void openTimer_200ms()
	{
		// Codes 32768, 32769 and 32770 match the tick cases in handleMessage. Those cases read
		// each timer's counter and restart it with setCouter(0).
		timer_200ms = new SN_Timer(32768);// 200ms定时消息
		timer_200ms_Thread=new Thread(timer_200ms);
		timer_200ms_Thread.start();		
	}
	
	private void closeTimer_200ms()
	{
		// close is called before the thread is interrupted. Both references are nulled so the tick
		// cases and a later open find no timer.
		if(timer_200ms_Thread!=null)
		{
			if(timer_200ms!=null)
			{
				timer_200ms.close();				
			}
			timer_200ms_Thread.interrupt();
			timer_200ms_Thread=null;
			timer_200ms=null;
		}		
	}
	private void openTimer_1s()
	{
		timer_1s = new SN_Timer(32769);// 1s定时消息
		timer_1s_Thread=new Thread(timer_1s);
		timer_1s_Thread.start();
		
	}
	private void closeTimer_1s()
	{
		if(timer_1s_Thread!=null)
		{
			if(timer_1s!=null)
			{
				timer_1s.close();				
			}
			timer_1s_Thread.interrupt();
			timer_1s_Thread=null;
			timer_1s=null;
		}		
	}
	private void openTimer_20s()
	{
		timer_20s=new SN_Timer(32770);// 20s定时消息
		timer_20s_Thread=new Thread(timer_20s);
		timer_20s_Thread.start();
	}
	private void closeTimer_20s()
	{
		if(timer_20s_Thread!=null)
		{
			if(timer_20s!=null)
			{
				timer_20s.close();				
			}
			timer_20s_Thread.interrupt();
			timer_20s_Thread=null;
			timer_20s=null;
		}			
	}	
	private void reConnectBlueTooth(String macAddress)
	{		
		if(macAddress==null)
		{
			return;
		}
		try 
		{
			// Falls back from BLE to classic. It drops the BLE link, forces classic mode in this
			// class and in SN_Device, and clears the BLE timeout before queuing 4107 for the
			// device SN_Device already holds.
			if(BleConnection!=null)
			{
				BleConnection.disconnect();
				BleConnection.close();
				BleConnection=null;
			}
			isBleSupported=false;
			if(BtConnection==null)
				BtConnection = new SN_BluetoothConnection(mContext,mBtAdapter);
			SN_Device.setBleState(false);
			timer_1s.setCouter(0);
			bleConnectingTimeoutFlag=false;
			SN_MainMsg.sendMsg(4107);// 连接设备
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	@Override
	public void handleMessage(Message msg) 
	{
		// Codes 4096 to 4108 drive the connection state, 8192 to 8209 handle meter communication
		// and uploads, and 32768 to 32770 are timer ticks.
		switch (msg.what)
		{
			case 4096:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_START_SEARCH");
				try 
				{	
					// A new search forgets the last connected address, so later errors do not arm
					// reconnects.
					connected_device_address=null;
					autoReconnectFlag=false;
					foundDeviceflag=false;
					startDiscovery();
				} 
				catch (Exception e) 
				{
					System.out.println("Hud_MainMsg MSG_CONNECTION_START_SEARCH:"+e);
				}
				break;
			}
			case 4097:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_SEARCH_STARTED");
				EventHandler.getInstance();
				EventHandler.showToast(mContext, "开始搜索设备");
				break;
			}
			case 4098:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_CANCEL_SEARCH");
				cancelDiscovery();
				EventHandler.getInstance();
				EventHandler.showToast(mContext, "取消搜索");
				break;
			}
			case 4099:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_SHOW_NEW_DEVICE");				
				Bundle bundle = msg.getData();
				if (bundle != null)
				{
					BlueToothInfo info=new BlueToothInfo();
					info=(BlueToothInfo) bundle.getSerializable("msgarg");
					if(info!=null)
					{
						// Only the first result of a search restarts the 1 s counter, so later
						// results do not extend the search.
						if(!foundDeviceflag && timer_1s!=null)
						{
							foundDeviceflag=true;
							timer_1s.setCouter(0);
						}
						if(searchCallBack!=null)
							searchCallBack.onBlueToothSeaching(info);
					}
				}
				break;
			}
			case 4100:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_SEARCH_FINISH");		
				// Acts only while the state is SEARCHING. The device check below does nothing.
				if(isSearching())
				{//单次搜索		
					
					cancelDiscovery();
					if (SN_Device.getDevice() !=null)//找到目标device
					{
					}					
				}
				break;
			}					
			case 4107:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_CONNECT_DEVICE");
				
				// Stops any scan and broadcasts STATE_NON before the connect attempt.
				cancelDiscovery();				
				if (SN_Device.getDevice() !=null)//找到目标device
				{
					
					if(!SN_Device.isBleDevice())
					{
						if(BtConnection!=null)
						{							
							// An unbonded classic device is only paired here; no connect is issued
							// in this pass.
							if(SN_Device.getDevice().getBondState()!=BluetoothDevice.BOND_BONDED)
							{//配对
								changeConnectionState(SN_Connection_State.STATE_PAIRING);
								BtConnection.pairDevice(SN_Device.getDevice());
							}
							else
							{		
								// Without a connect callback (for example, after status 16 cleared
								// it), the state stays NON. isConnecting is then false, so the 1 s
								// BLE timeout below never fires.
								if(connectCallBack != null)
								{
									changeConnectionState(SN_Connection_State.STATE_CONNECTING);
								}
								if(!BtConnection.connectDevice(SN_Device.getDevice()))
								{
								}
							}
						}
					}
					else//蓝牙BLE
					{
						if(connectCallBack != null)
						{
							changeConnectionState(SN_Connection_State.STATE_CONNECTING);
						}
						// Arms the timeout that the 1 s tick fires when the counter passes 15.
						bleConnectingTimeoutFlag=true;
						timer_1s.setCouter(0);
						if(!BleConnection.connect(SN_Device.getDevice().getAddress()))
						{
						}
					}
				}
				else
				{
					EventHandler.getInstance();
					EventHandler.showToast(mContext, "未找到目标SN MAC地址，请重试!");
				}
				break;				
			}				
			case 4103:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_DISCONNECT_DEVICE");
				// DISCONNECTING later lets 4104 close the connection once the link reports the
				// drop.
				changeConnectionState(SN_Connection_State.STATE_DISCONNECTING);	
				EventHandler.getInstance();
				EventHandler.showToast(mContext, "断开连接......");
				if(!isBleSupported)
					BtConnection.disconnect();
				else
					BleConnection.disconnect();				
				// Clearing the address keeps 4101 and 4104 from arming a reconnect after this
				// requested disconnect.
				connected_device_address=null;
				autoReconnectFlag=false;		
				break;
			}
			case 4102:
			{//蓝牙连接成功
				LogUtil.log(TAG, "MSG_CONNECTION_CONNECTED");
			
				// Used with the classic connection: stops the connect attempt and starts
				// communication.
				BtConnection.stopconnectDevice();
				BtConnection.startCom();
				break;
			}
			case 4106:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_PAIR_FAILED");
				if(!isBleSupported)
				{
					if(BtConnection!=null)
					{
						BtConnection.disconnect();						
					}					
				}
				else
				{
					if(BleConnection!=null)
					{
						BleConnection.disconnect();						
					}					
				}
				break;				
			}
			case 4101:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_CONNECT_ERROR");
				// Feedback 17 is sent only if the state was CONNECTING or PAIRING.
				if(isConnecting())
				{
					connectStateFeedBack(17);
				}
				if(!isBleSupported)
				{
					BtConnection.disconnect();
				}
				else
				{
					BleConnection.disconnect();
				}				
				changeConnectionState(SN_Connection_State.STATE_NON);				
				// The 1 s tick then queues 4107 when its counter is a multiple of 5 below 3600.
				if(connected_device_address!=null)
				{//连接异常，继续连接
					autoReconnectFlag=true;		
					timer_1s.setCouter(0);
				}
				else
				{
					EventHandler.getInstance();
					EventHandler.showToast(mContext, "连接异常，重新搜索！");	
				}
				break;				
			}
			case 4104:
			{	
				LogUtil.log(TAG, "MSG_CONNECTION_DEVICE_DISCONNECTED");
				// The toast is skipped when the state is already idle.
				if(connectionState!=SN_Connection_State.STATE_NON)
				{
					EventHandler.getInstance();
					EventHandler.showToast(mContext, "SN已断开连接！");
				}
				
				if(connected_device_address!=null)
				{
					LogUtil.log(TAG, "MSG_CONNECTION_DEVICE_DISCONNECTED connected_device_address != null");
					// Moving to DISCONNECTING makes the check below close the connection as well.
					connectionState=SN_Connection_State.STATE_DISCONNECTING;
					if(!isBleSupported)
					{
						BtConnection.disconnect();
					}
					else
					{
						BleConnection.disconnect();
					}
					
					autoReconnectFlag=true;	
					timer_1s.setCouter(0);
				}						
				// Also true when 4103 set DISCONNECTING earlier, so a requested disconnect is
				// closed here.
				if(isDisconnecting())
				{
					if(!isBleSupported)
					{						
						BtConnection.close();
					}
					else
					{						
						BleConnection.close();
					}					
				}
				changeConnectionState(SN_Connection_State.STATE_NON);				
				break;
			}
			case 4105:
			{
				LogUtil.log(TAG, "MSG_CONNECTION_START_COM");
				
				changeConnectionState(SN_Connection_State.STATE_CONNECTED);
				// Recording the address enables automatic reconnection after a later error or
				// drop.
				connected_device_address = SN_Device.getDevice().getAddress();		
				EventHandler.getInstance();
				EventHandler.showToast(mContext, "已连接 ： " + SN_Device.getDevice().getName());  
					
				bleConnectingTimeoutFlag=false;
				autoReconnectFlag=false;
				connectStateFeedBack(16);
				
				// All three counters restart on connection, so the upload interval counts from
				// here.
				timer_200ms.setCouter(0);	
				timer_1s.setCouter(0);
				timer_20s.setCouter(0);
				break;
			}
			case 4108:
			{
				// Cancels a pending BLE connect timeout.
				bleConnectingTimeoutFlag=false;
				timer_1s.setCouter(0);
				break;
			}
			case 8192:
			{
				byte[] bytebuffer=msg.getData().getByteArray("msgbuf");
				LogUtil.log(TAG, "MSG_COMMUNICATION_SEND_COMMAND:"+bytebuffer);
				break;
			}
			case 8194:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_REQUEST_HUD_VERSION");
				break;
			}
			case 8196:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_AUTO_SEND_COMMAND");
				// Each 8196 toggles auto sending. Turning it on needs the 200 ms timer and
				// restarts its counter.
				if(autoSendFlag)
				{					
					autoSendFlag=false;
				}
				else
				{
					if(timer_200ms!=null)
					{
						timer_200ms.setCouter(0);
						autoSendFlag=true;
					}					
				}				
				break;
			}
			case 8197:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_ISCONNECT_COMMAND");
				msg.getData().getInt("msgarg");
				break;
			}
			case 8198:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND");
				
				// Both the registered callback, which stays, and the one-shot current callback,
				// which is then cleared, get the reading and then status 3.
				BloodSugarData datas =(BloodSugarData) msg.getData().getSerializable("msgarg");
				LogUtil.log(TAG, datas.getCreatTime().toLocaleString()+":"+String.valueOf(datas.getBloodSugarValue())+"温度："+String.valueOf(datas.getTemperature()));
				
				if(registerCurrentCallBack!=null)
				{
					registerCurrentCallBack.onReceiveSucess(datas);
					registerCurrentCallBack.onStatusChange(3);
				}
				
				if(currentCallBack!=null)
				{
					currentCallBack.onReceiveSucess(datas);
					currentCallBack.onStatusChange(3);
					currentCallBack=null;
				}
				break;
			}
			case 8199:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_HISTROY_RESULT_REQUST_COMMAND");
				break;
			}
			case 8200:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_TIMER_SET_COMMAND");
				Bundle bundle=msg.getData();
				byte[] buffer=bundle.getByteArray("msgbuf");
				// &0xff turns each signed byte into 0..255; for example, byte -1 becomes 255.
				// Adding 100 yields a year counted from 1900, the base used by this deprecated
				// Date constructor.
				int year=(buffer[0]&0xff)+100;
				int months=(buffer[1]&0xff);
				int days=buffer[2]&0xff;
				int hours=buffer[3]&0xff;
				int minutes=buffer[4]&0xff;	
				Date date= new Date(year, months, days, hours, minutes);				
				if(buffer!=null)
				{
					if(timeCmdCallBack!=null)
					{					
						timeCmdCallBack.onTimeSetCmdFeedback(date);
						timeCmdCallBack=null;
					}
				}
				break;
			}
			case 8201:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_READID_COMMAND");
				break;
			}
			case 8202:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND");
				
				// A missing argument reads as 0.
				int cmd=msg.getData().getInt("msgarg", 0);
				if(cmdCallBack!=null)
				{
					cmdCallBack.onCmdFeedback(cmd);
				}
				break;
			}
			case 8203:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_MODIFY_CODE_COMMAND");
				msg.getData().getInt("msgarg", 0);
				break;
			}
			case 8204:
			{
				LogUtil.log(TAG, "MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND");
				int status=msg.getData().getInt("msgarg", 0);
				// Status 0 broadcasts 255 and reports 5. Status 1 broadcasts 254 and reports 4.
				// Any other value does nothing.
				if(status==0)
				{
					sendMCStatus(255);	
					if(registerCurrentCallBack!=null)
						registerCurrentCallBack.onStatusChange(5);			
				}
				else if(status==1)
				{
					sendMCStatus(254);
					if(registerCurrentCallBack!=null)
						registerCurrentCallBack.onStatusChange(4);					
				}				
				break;
			}
			case 8205:
			{//错误状态，16时断开连接
				// A missing argument reads as 255. Status 16 also queues a disconnect (4103) after
				// the broadcast.
				int errorStatus=msg.getData().getInt("msgarg", 255);
				sendErrorStatus(errorStatus);
				if(errorStatus==16)
				{
					SN_MainMsg.sendMsg(4103);// 断开设备
				}
				break;
			}
			case 8206:
			{//同步数据
				BloodSugarData datas =(BloodSugarData) msg.getData().getSerializable("msgarg");
		
				// The acknowledgement with the record's number goes back to the meter only when a
				// registered callback took the data.
				if(registerCurrentCallBack!=null)
				{
					registerCurrentCallBack.onReceiveSyncData(datas);
					SN_ReportLib.sendSycCmdFeedback(datas.getDataNum());
				}						
				break;
			}
			case 8207:
			{
				// 8207 and 8208 send statuses 1 and 2 to both callbacks and as MC broadcasts.
				// Neither clears the one-shot callback.
				if(currentCallBack!=null)
				{
					currentCallBack.onStatusChange(1);
				}
				sendMCStatus(1);
				if(registerCurrentCallBack!=null)
					registerCurrentCallBack.onStatusChange(1);
				break;
			}
			case 8208:
			{
				if(currentCallBack!=null)
				{
					currentCallBack.onStatusChange(2);
				}
				sendMCStatus(2);
				if(registerCurrentCallBack!=null)
					registerCurrentCallBack.onStatusChange(2);
				break;
			}
			case 8209:
			{//上传未提交的数据
				// The flag is raised on the handler thread before the worker starts, so the 20s
				// tick cannot queue a second upload meanwhile. In this class it is cleared only
				// when there is nothing to upload.
				isUploadBusy=true;
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{ 
						// Runs off the handler thread, so the database read and the upload do not
						// block message handling.
						ArrayList<SC_BloodSuger> array=SCDataBaseUtils.getUnCommitedDatas();
						if(array==null||array.size()==0)
						{
							isUploadBusy=false;
							return;
						}
						AuthenticateUtils.uploadDatas(array);						
					}
				}
				).start();
				
				break;
			}
			case 32768:
			{//200ms
				if(timer_200ms!=null)
				{
					// While auto sending, the counter restarts once it reaches 1000. Otherwise the
					// tick does nothing.
					int counter=timer_200ms.getCounter();
					if(autoSendFlag)
					{
						LogUtil.log(TAG, "MSG_TIMER_TICK_200MS.autoSend");
						if(counter>=1000)
						{//计数达到1000时清零定时器
							timer_200ms.setCouter(0);
						}						
					}
				}
				break;		
			}
			case 32769:
			{//1 s
				if(timer_1s!=null)
				{	
					int time=timer_1s.getCounter();
					
					// The three checks below are independent, and more than one may restart the
					// counter in the same tick.
					if(isSearching())
					{		
						if(foundDeviceflag)
						{
							// With the default of 3, a counter of 4 ends the search and restarts
							// the count.
							if(time>CONTINUE_SEARCHING_TIMEOUT)
							{//找到设备后超过继续搜索时间，停止搜索
								LogUtil.log(TAG, "MSG_TIMER_TICK_1S.AutoConnect");
								foundDeviceflag=false;
								cancelDiscovery();
								timer_1s.setCouter(0);
							}
						}
					}
					
					if(autoReconnectFlag)
					{//重新连接
						if(connected_device_address!=null)
						{
							// For example, a counter of 5 queues a connect and restarts the count,
							// a counter of 7 waits, and no counter of 3600 or more ever retries.
							if(time%5==0&&time<3600)
							{//根据设备的MAC 进行重连
								LogUtil.log(TAG, "MSG_TIMER_TICK_1S.Reconnect");
								SN_MainMsg.sendMsg(4107);// 连接设备
								autoReconnectFlag=false;
								timer_1s.setCouter(0);
							}
						}
					}				
					if(bleConnectingTimeoutFlag)
					{
						if(isConnecting())
						{
							// A counter of 16 queues 4101. That reports feedback 17 and can arm
							// automatic reconnection.
							if(time>15)
							{//连接超时						
								LogUtil.log(TAG, "MSG_TIMER_TICK_1S.Connecting");
								SN_MainMsg.sendMsg(4101);// 连接异常
								bleConnectingTimeoutFlag=false;
								timer_1s.setCouter(0);						
							}
						}
					}					
				}				
				break;
			}		
			case 32770:
			{//20s	
				if(timer_20s!=null)
				{
					int time=timer_20s.getCounter();
					// Uploads need a stored token and session, no upload in progress, and a
					// counter above 9. For example, at 10 the counter restarts first, so the next
					// attempt waits another 10 counts.
					if(SCDataBaseUtils.getTokenAndSession()!=null)
					{//定时自动上传数据
						if(!isUploadBusy)
						{
							if(time>9)
							{
								timer_20s.setCouter(0);
								SN_MainMsg.sendMsg(8209);// 上传数据
							}
						}
					}
				}
				break;
			}		
			default:
				break;
		}
	}
	/**
	 * Registered in initSDK for CONNECTIVITY_ACTION. On each broadcast it looks up mobile and
	 * Wi-Fi NetworkInfo from ConnectivityManager.
	 */
	public class NetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = null;
			try {
				// A failing mobile lookup is printed and leaves gprs null.
				gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			} catch (Exception e) {
				e.printStackTrace();
			}

			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (gprs == null || gprs.isConnected() || wifi.isConnected()) {
			}
		}

	}
	/**
	 * Non-null while registered. close unregisters it and nulls it, so the next initSDK registers
	 * a new one.
	 */
	private NetReceiver netReceiver;
}
