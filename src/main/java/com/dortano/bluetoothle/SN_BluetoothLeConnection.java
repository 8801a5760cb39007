/*
 * Keeps one shared BLE link to a single device: it binds to SN_BluetoothLeService to get an IBle,
 * registers a broadcast receiver for GATT events, and runs two worker threads for receiving and
 * sending. Values that arrive through the receiver go into SN_ReceiveLib's buffer, while the send
 * thread drains SN_ReportLib's circular send buffer to the write characteristic in chunks of at
 * most 20 bytes. The expected order is getBlueToothBleConnection(context),
 * initBleApplicationService(), waiting for the binding callback, connect(address), then
 * startCom(); disconnect() stops the threads, the receiver and the link. The context, device
 * address and characteristics are static, so all callers share them with the single instance.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.services.SN_ReportLib;
import com.dortano.utils.EventHandler;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeConnection {
    private static final String TAG = "SN_BluetoothLeConnection";
    private Thread procRevBufferThread = null;// 解析接收数据线程
    private Thread procSendBufferThread = null;// 解析发送数据线程
    private static Context mContext = null;// 上下文
    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME"; // 额外的设备名信息
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";// 额外的设备地址信息
    private static String mDeviceAddress = null; // 蓝牙设备地址
    private IBle mBle;// 远程蓝牙封装类
    private SN_BluetoothLeService mService; // 蓝牙服务
    private static BleGattCharacteristic readCharacteristic = null;// 设备返回的服务和uuid的关系
    private static BleGattCharacteristic writeCharacteristic = null; // 发送数据的服务和uuid关系
    private static SN_BluetoothLeConnection mConnection = null;// 类实例
    private static final int PER_PACKAGE_LEN = 20;//每次发送的数据长度
    /**
     * Each pass of the send loop sends at most one chunk, so throughput is capped near 20 bytes
     * per 10 ms, about 2000 bytes per second, before write time is added.
     */
    private static final int SEND_DATA_DELAY = 10;//每次发送数据的间隔时间

    private SN_BluetoothLeConnection() {

    }

    /*** 传入参数的获取方法 */
    public static SN_BluetoothLeConnection getBlueToothBleConnection(
            Context context) {
        // The shared context is replaced on every call, even when the instance already exists, so
        // the latest caller's context is used for binding and receiver registration.
        mContext = context;
        if (mConnection == null)
            mConnection = new SN_BluetoothLeConnection();
        return mConnection;
    }

    /** 重载 ***/
    public static SN_BluetoothLeConnection getBlueToothBleConnection() {
        // Keeps whatever context an earlier call stored, so the context overload must run at least
        // once before initBleApplicationService or initBleService.
        if (mConnection == null)
            mConnection = new SN_BluetoothLeConnection();
        return mConnection;
    }

    public IBle getIBle() {
        return mBle;
    }

    /**
     * 初始化BLE service连接
     */
    public boolean initBleApplicationService() {
        boolean isSucceed = true;
        Intent gattServiceIntent = new Intent(mContext,
                SN_BluetoothLeService.class);
        // With BIND_AUTO_CREATE the service is created if needed; a true result only means binding
        // started, and mBle is set later in onServiceConnected.
        isSucceed = mContext.bindService(gattServiceIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
        if (!isSucceed) {
            LogUtil.log(TAG, "connect errer");
            return false;
        }
        return true;
    }

    /** 初始化蓝牙注册广播 ****/
    public void initBleService() {
        // Stops repeated connect calls from registering the receiver twice; only
        // unregisterBleReceiver clears this flag.
        if (isReceiverRegistered) {
            return;
        }
        mContext.registerReceiver(mBleReceiver,
                SN_BluetoothLeService.getIntentFilter());
        isReceiverRegistered = true;
    }

    /**
     * BLE service连接
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only mService is cleared here; mBle keeps its last reference.
            mService = null;
            LogUtil.log(TAG, "onServiceDisconnected");
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            try {
                // If the cast or any later step throws, the error is only logged and mBle keeps
                // its previous value.
                mService = ((SN_BluetoothLeService.LocalBinder) service)
                        .getService();
                mBle = mService.getBle();
                if (mBle != null) {
                    if (!mBle.adapterEnabled()) {
                    }
                }
                EventHandler.getInstance().showToast(mContext,
                        "SN_BluetoothLeConnection onServiceConnected");
            } catch (Exception e) {
                LogUtil.log(TAG, "onServiceConnected:" + e);
            }
        }
    };
    //    是否打开广播
    private boolean isBroadCastOpen = false;
    // 广播接收器是否已注册
    private boolean isReceiverRegistered = false;

    /**
     * BroadcastReceiver for receiving the GATT communication status
     */
    private final BroadcastReceiver mBleReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String uuid = extras.getString("UUID");
            final String action = intent.getAction();
            EventHandler.getInstance().showToast(mContext,
                    "SN_BluetoothLeConnection action:" + action);
            if ("com.xtremeprog.sdk.ble.gatt_disconnected".equals(action)) {
                SN_MainMsg.sendMsg(4104);// 断开连接
            } else if ("com.xtremeprog.sdk.ble.characteristic_read"
                    .equals(action)
                    || "com.xtremeprog.sdk.ble.characteristic_changed".equals(action)) {
                // The raw bytes and their UUID go to the receive thread for parsing; missing or
                // empty arrays are dropped.
                byte[] bcast = extras.getByteArray("VALUE");
                if (bcast != null && bcast.length > 0) {
                    SN_ReceiveLib.addRevBuffer(bcast, bcast.length, uuid);
                }
            } else if ("com.xtremeprog.sdk.ble.service_discovered"
                    .equals(action)) {
                // The factory chosen by Consts.protocolVersion locates the device's read and write
                // characteristics; this event also marks the link as open.
                SN_BlueToothBleFactory.getInstance(Consts.protocolVersion)
                        .findServeAndConnectWithType();// 获取该设备的读写服务和特征
                isBroadCastOpen = true;
            } else if ("com.xtremeprog.sdk.ble.device_found".equals(action)) {
                LogUtil.log(TAG, "onServicefound");
            } else if ("com.xtremeprog.sdk.ble.request_failed"
                    .equals(action)) {
                // A failure is reported with the device address only before a connected or
                // service-discovered event has marked the link open; later failures are only
                // logged.
                if (!isBroadCastOpen) {
                    SN_MainMsg.sendMsg(
                            4108,
                            mDeviceAddress);
                }
                LogUtil.log(TAG, "onBLE_REQUEST_FAILED");
            } else if ("com.xtremeprog.sdk.ble.not_supported"
                    .equals(action)) {
                LogUtil.log(TAG, "onBLEs_NOT_SUPPORTED");
            } else if ("com.xtremeprog.sdk.ble.characteristic_notification"
                    .equals(action)
                    || "com.xtremeprog.sdk.ble.characteristic_indication"
                    .equals(action)
                    || "com.xtremeprog.sdk.ble.characteristic_write"
                    .equals(action)) {
            } else if ("com.xtremeprog.sdk.ble.gatt_connected"
                    .equals(action)) {
                isBroadCastOpen = true;
            }
        }
    };

    public boolean connect(String address) {
        // The address is stored even when this returns false, so getDeviceAddress shows the last
        // requested device.
        mDeviceAddress = address;
        // The receiver is registered once until disconnect() unregisters it.
        if (mBle == null) {
            LogUtil.log(TAG, "connect: service not connected");
            return false;
        }
        initBleService();
        // This only requests the connection; the outcome arrives later as actions in mBleReceiver.
        mBle.requestConnect(mDeviceAddress);
        return true;
    }

    /** 发送数据 ***/
    private boolean SendCommand(byte[] bcmd) {
        try {
            // Until setWriteCharacteristic has supplied a characteristic, this line throws, the
            // method returns false, and the send loop keeps retrying the same chunk.
            writeCharacteristic.setValue(bcmd);
            mBle.requestWriteCharacteristic(mDeviceAddress,
                    writeCharacteristic, "");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Volatile because disconnect() clears it on one thread while the send loop reads it on
     * another.
     */
    private volatile boolean isRunning = false;// 线程是否正在运行

    /** 获取所有的线程是否都在运行 ***/
    public boolean isComRunning() {
        // Reports running only when both threads exist, the send loop has set its flag, and
        // SN_ReceiveLib also reports running.
        if (procRevBufferThread != null && procSendBufferThread != null
                && isRunning)
            return SN_ReceiveLib.isRunning();
        else
            return false;
    }

    /** 开启所有的线程 ***/
    public void startCom() {
        // New threads start only when communication is not running and no earlier send thread is
        // still alive.
        if (!isComRunning() && (procSendBufferThread == null
                || !procSendBufferThread.isAlive())) {
            procRevBufferThread = new Thread() {
                public void run() {
                    SN_ReceiveLib.run();
                }
            };
            procRevBufferThread.start();
            procSendBufferThread = new Thread() {
                public void run() {
                    // Both pointers are reset to zero, dropping any bytes still queued, before the
                    // loop marks itself running.
                    SN_ReportLib.sendAddPointer = 0;
                    SN_ReportLib.sendProcPointer = 0;
                    isRunning = true;
                    while (isRunning) {
                        try {
                            Thread.sleep(SEND_DATA_DELAY);//默认的发送数据的间隔
                        } catch (InterruptedException e) {
                        }
                        // Equal pointers mean the send buffer is empty, so the pass only sleeps.
                        if (SN_ReportLib.sendProcPointer != SN_ReportLib.sendAddPointer) {
                            int sendRealProcPointer = SN_ReportLib.sendProcPointer;
                            int len;
                            int endIndex;
                            // Example: with proc 30 and add 45, len is 15 and endIndex 45; with
                            // proc 30 and add 80, len is 20 and endIndex 50.
                            if (SN_ReportLib.sendProcPointer <= SN_ReportLib.sendAddPointer) {
                                if (SN_ReportLib.sendAddPointer
                                        - SN_ReportLib.sendProcPointer < PER_PACKAGE_LEN) {
                                    len = SN_ReportLib.sendAddPointer
                                            - SN_ReportLib.sendProcPointer;
                                    endIndex = SN_ReportLib.sendAddPointer;
                                } else {
                                    len = PER_PACKAGE_LEN;
                                    endIndex = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
                                }
                            } else {
                                // 发送缓冲区长度为10000，到达末尾后回到起点
                                if ((10000 - SN_ReportLib.sendProcPointer) <= PER_PACKAGE_LEN) {
                                    len = 10000
                                            - SN_ReportLib.sendProcPointer;
                                    // Example: with proc 9990 and add 5, the 10 bytes up to the
                                    // end are sent and the pointer wraps to 0; with proc 9970, 20
                                    // bytes are sent and endIndex is 9990.
                                    endIndex = 0;
                                } else {
                                    len = PER_PACKAGE_LEN;
                                    endIndex = SN_ReportLib.sendProcPointer + PER_PACKAGE_LEN;
                                }
                            }
                            byte[] command = new byte[len];
                            System.arraycopy(SN_ReportLib.sendBuffer,
                                    sendRealProcPointer, command, 0, len);
                            // 发送成功后才移动发送指针
                            if (command != null) {
                                // The pointer moves only after a successful write, so a failed
                                // chunk is sent again on the next pass after the delay.
                                if (SendCommand(command)) {
                                    SN_ReportLib.sendProcPointer = endIndex;
                                }
                            }
                        }
                    }
                }
            };
            procSendBufferThread.start();
            // Posted once both threads have been started.
            SN_MainMsg.sendMsg(4105);
        }
    }

    /** 断开设备 **/
    public void disconnect() {
        try {
            if (SN_ReceiveLib.isRunning()) {
                // Stopping the receive library first, then clearing the loop flag, lets both
                // workers finish their current pass.
                SN_ReceiveLib.stop();
            }
            if (isRunning) {
                isRunning = false;
            }
            if (procRevBufferThread != null) {
                // The interrupt wakes the send thread from its sleep, and nulling the fields lets
                // startCom create fresh threads.
                procRevBufferThread.interrupt();
                procRevBufferThread = null;
            }
            if (procSendBufferThread != null) {
                procSendBufferThread.interrupt();
                procSendBufferThread = null;
            }
            // A receiver not registered on the current context is logged and skipped; other
            // exceptions are only logged, so later steps in this block are skipped.
            unregisterBleReceiver();
            if (mBle != null) {
                // Disconnects the last address passed to connect().
                mBle.disconnect(mDeviceAddress);
            }
            // Resets the flag so a request failure on the next connection attempt is reported
            // again.
            isBroadCastOpen = false;
        } catch (Exception ex) {
            LogUtil.log(TAG, "disconnect:" + ex);
        }
    }

    /**
     * 关闭本地上下文
     **/
    public void close() {
        if (mContext != null) {
            // close() only resets this flag and unregisters the receiver; it leaves the threads
            // and the GATT link running.
            isBroadCastOpen = false;
        }
        unregisterBleReceiver();
    }

    /** 注销已注册的广播接收器 **/
    private void unregisterBleReceiver() {
        if (isReceiverRegistered) {
            // The flag is cleared before unregistering, so a failed unregister is logged once and
            // not tried again.
            isReceiverRegistered = false;
            try {
                mContext.unregisterReceiver(mBleReceiver);
            } catch (IllegalArgumentException e) {
                LogUtil.log(TAG, "unregisterReceiver:" + e);
            }
        }
    }

    /** 获取设备当前的ADDRESS **/
    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    /** 设置需要发送数据的Characteristic **/
    public void setWriteCharacteristic(
            BleGattCharacteristic writeCharacteristic) {
        // Stored statically, so SendCommand on the shared instance uses it for every later write.
        SN_BluetoothLeConnection.writeCharacteristic = writeCharacteristic;
    }

}
