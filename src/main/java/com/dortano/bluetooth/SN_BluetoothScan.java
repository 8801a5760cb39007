/*
 * initial registers one receiver for discovery start, device found and discovery finish, and close
 * removes it, so the two must bracket a scan. The isReceiverRegistered flag makes repeated calls
 * do nothing. A found device is reported only when SN_Device.processNewDevice returns true for it.
 */
package com.dortano.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dortano.common.SN_Device;
import com.dortano.domain.BlueToothInfo;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.LogUtil;

/**
 * 普通蓝牙搜索：监听系统 discovery 广播，结果和状态经 SN_MainMsg 上报（与 SN_BluetoothLeScan 相同的消息码）。
 * discovery 本身由 SN_MainHandler 通过 BluetoothAdapter 启动和取消。
 */
public class SN_BluetoothScan {
    private static final String TAG = "SN_BluetoothScan";
    private final Context mContext;
    /**
     * Needed because unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    public SN_BluetoothScan(Context context) {
        mContext = context;
    }

    /** 注册搜索广播 */
    public void initial() {
        // A second call while registered does nothing, so the receiver is never registered twice.
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            mContext.registerReceiver(mReceiver, filter);
            isReceiverRegistered = true;
        }
    }

    /** 注销搜索广播 */
    public void close() {
        if (isReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            isReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                SN_MainMsg.sendMsg(4097);// 开始扫描
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Short.MIN_VALUE is the default when the broadcast has no RSSI extra.
                int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                // A device without an EXTRA_DEVICE extra, or one processNewDevice turns down,
                // sends no message.
                if (device != null && SN_Device.processNewDevice(device, rssi)) {
                    LogUtil.log(TAG, "Classic:" + device.getName() + "\n" + device.getAddress());
                    BlueToothInfo item = new BlueToothInfo();
                    item.setDevice(device);
                    item.setRssi(rssi);
                    // The "Classic:" prefix marks the name as coming from classic discovery;
                    // getType reports classic, LE, dual-mode or unknown.
                    item.setName("Classic:" + device.getName());
                    item.setType(device.getType());
                    SN_MainMsg.sendMsg(4099, item);// 扫描到新设备返回设备数据信息
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                SN_MainMsg.sendMsg(4100);// 扫描结束
            }
        }
    };
}
