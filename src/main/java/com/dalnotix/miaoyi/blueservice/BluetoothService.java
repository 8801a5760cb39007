/*
 * Android service that starts the BlueToothCommunication instance when the service is started and
 * stops it when the service is destroyed. onStartCommand calls startBlueToothCommunication, which
 * sets the context, a BloodPressureActivity6 handler, the discovery mode and a device-name filter,
 * then starts communication, but only if it is not already running. A bound client in this package
 * can reach the service through BluetoothServiceBinder and call start or stop directly.
 */
package com.dalnotix.miaoyi.blueservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.norvefen.android.bt.BlueToothCommunication;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureActivity6;

import java.util.Vector;

/**
 * 蓝牙服务(改)
 *
 */
public class BluetoothService extends Service {

    protected static final String TAG = "H&L-BaseLib-Sample-Bluetooth-Remote";

    private final IBinder mBinder = new BluetoothServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "BluetoothService onBind()");
        return mBinder;
    }

    public void startBlueToothCommunication() {
        BlueToothCommunication aBlueToothCommunication = BlueToothCommunication.getInstance();
        // Device names to match during discovery. The vector is rebuilt on every call even when it
        // is not applied.
        Vector<String> aFilter = new Vector<String>();
        aFilter.add("BT-BPM");
        aFilter.add("BT-BGM");
        aFilter.add("DailyChek");

        // Setup runs only while stopped, so a repeated start keeps the earlier handler and filter.
        if (!aBlueToothCommunication.isRunning()) {
            aBlueToothCommunication.setContext(getApplicationContext());
            aBlueToothCommunication.setHandler(new BloodPressureActivity6.serviceHandler());
            aBlueToothCommunication.setDiscoveryMode(1001);
            aBlueToothCommunication.setBlueToothDeviceNameFilter(aFilter);
            try {
                // Any exception is printed and swallowed, so the caller gets no signal of failure.
                aBlueToothCommunication.startCommunication();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void stopBlueToothCommunication() {
        if (BlueToothCommunication.getInstance().isRunning()) {
            BlueToothCommunication.getInstance().stopCommunication();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "BluetoothService onStartCommand()");
        startBlueToothCommunication();
        // The system will not recreate this service after killing it, so communication stays off
        // until the service is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops whatever instance getInstance() returns, no matter which caller started it.
        if (BlueToothCommunication.getInstance().isRunning()) {
            BlueToothCommunication.getInstance().stopCommunication();
        }
        super.onDestroy();
        Log.i(TAG, "BluetoothService onDestroy()");
    }

    /**
     * Class Binder
     */
    class BluetoothServiceBinder extends Binder
    {
        /**
         * Package-private, so only code in this package can get the service object from the
         * binder.
         */
        BluetoothService getService()
        {
            return BluetoothService.this;
        }
    }

}
