/*
 * Runs a time-limited BLE scan through the given BluetoothAdapter and reports through SN_MainMsg.
 * scanLeDevice(true) starts the scan and schedules a stop on the supplied Handler 20 seconds
 * later, while scanLeDevice(false) cancels that timer and stops at once. Each scan result passes
 * through SN_Device.processNewDevice, and only accepted devices are wrapped in a BlueToothInfo and
 * posted.
 */
package com.dortano.bluetoothle;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.LogUtil;

@SuppressLint("NewApi")
public class SN_BluetoothLeScan {

    private BluetoothAdapter mBtAdapter = null;
    private Handler mHandler;
    /////////////////////////扫描//////////////////////////
    private static final long SCAN_PERIOD = 20000; // 20 seconds
    private boolean isScaning = false;
    private Runnable mStopScanRunnable;

    private static final String TAG = "SN_BluetoothLeScan";

    public SN_BluetoothLeScan(Handler handler, BluetoothAdapter btAdapter) {
        mBtAdapter = btAdapter;
        mHandler = handler;
    }

    /**
     * 扫描设备
     */
    public void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacks(mStopScanRunnable);
            // The earlier stop timer is removed first, so restarting a scan gives it a full 20
            // seconds from now instead of ending at the old deadline.
            mStopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    mBtAdapter.stopLeScan(mLeScanCallback);
                    LogUtil.log(TAG, "stopLeScan");

                    // The timeout message is posted only while the scan is still marked active.
                    if (isScaning) {
                        SN_MainMsg.sendMsg(4100);// 扫描超时
                    }
                    isScaning = false;
                }
            };
            mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);

            isScaning = true;
            mBtAdapter.startLeScan(mLeScanCallback);
            SN_MainMsg.sendMsg(4097);// 开始扫描
        } else {
            // Cancelling the timer here stops a stale stop runnable from ending a later scan.
            mHandler.removeCallbacks(mStopScanRunnable);
            isScaning = false;
            mBtAdapter.stopLeScan(mLeScanCallback);
        }
    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @SuppressLint("NewApi")
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
            // Only devices that processNewDevice accepts are reported; all other results are
            // ignored.
            if (SN_Device.processNewDevice(device, rssi)) {
                LogUtil.log(TAG, "BLE:" + device.getName() + "\n" + device.getAddress() + device.getType() + "bound status" + device.getBondState());
                BlueToothInfo item = new BlueToothInfo();
                item.setDevice(device);
                item.setRssi(rssi);
                // The label is prefixed by device type; for example, an LE device named X becomes
                // "BLE:X", and a null name becomes the text "null".
                if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    item.setName("BLE:" + device.getName());
                } else if (device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {

                    item.setName("Classic:" + device.getName());
                } else {
                    item.setName("" + device.getName());
                }
                item.setType(device.getType());
                SN_MainMsg.sendMsg(4099, item);// 扫描到新设备返回设备数据信息
            }
        }
    };
}
