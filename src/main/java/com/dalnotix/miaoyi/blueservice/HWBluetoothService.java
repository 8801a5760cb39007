/*
 * Android service that starts BlueToothCommunication from getInstance() with a BloodSugarActivity6
 * handler when the service is started, and stops it when the service is destroyed. Start and stop
 * each check isRunning first, so each does nothing when communication is already in the state it
 * would set. A private helper wraps a Message in a broadcast intent. A package-private binder
 * hands bound clients the service object.
 */
package com.dalnotix.miaoyi.blueservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.norvefen.android.bt.BlueToothCommunication;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity6;

import java.util.Vector;

/**
 * 蓝牙服务
 *
 */
public class HWBluetoothService extends Service {

    protected static final String TAG = "H&L-BaseLib-Sample-Bluetooth-Remote";

    private final IBinder mBinder = new BluetoothServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "BluetoothService onBind()");
        return mBinder;
    }

    /**
     * This does the same setup as BluetoothService, with BloodSugarActivity6's handler. Both services
     * use one singleton, so whichever starts first decides the handler and filters.
     */
    public void startBlueToothCommunication() {
        BlueToothCommunication aBlueToothCommunication = BlueToothCommunication.getInstance();
        // The filter is rebuilt on each call and is used only if the setup below runs.
        Vector<String> aFilter = new Vector<String>();
        aFilter.add("BT-BPM");
        aFilter.add("BT-BGM");
        aFilter.add("DailyChek");

        // While communication is already running, this whole block is skipped and the existing
        // configuration stays.
        if (!aBlueToothCommunication.isRunning()) {
            aBlueToothCommunication.setContext(getApplicationContext());
            aBlueToothCommunication.setHandler(new BloodSugarActivity6.serviceHandler());
            aBlueToothCommunication.setDiscoveryMode(1001);
            aBlueToothCommunication.setBlueToothDeviceNameFilter(aFilter);
            try {
                // A failed start is only printed. No state here records it, and the caller is not
                // told.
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
        // Not sticky: if the system kills the service, it stays down until it is explicitly
        // started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops communication even if another caller configured and started it.
        if (BlueToothCommunication.getInstance().isRunning()) {
            BlueToothCommunication.getInstance().stopCommunication();
        }
        super.onDestroy();
        Log.i(TAG, "BluetoothService onDestroy()");
    }

    /**
     * Puts the Message, which is Parcelable, under the extra "message" with a fixed action. The
     * inner call resolves to Context.sendBroadcast(Intent) rather than back to this method,
     * because its argument is an Intent.
     */
    private void sendBroadcast(Message message) {
        Intent intent = new Intent();
        intent.setAction("com.xiaojianya.blue_tooth_state");
        intent.putExtra("message", message);
        sendBroadcast(intent);

    }
    
    /**
     * Class Binder
     */
    class BluetoothServiceBinder extends Binder
    {
        /**
         * Returns the enclosing service, so package callers can invoke start and stop directly.
         */
        HWBluetoothService getService()
        {
            return HWBluetoothService.this;
        }
    }
}
