/*
 * Handles Bluetooth pairing-request broadcasts and answers them with a fixed PIN, without asking
 * the user. It acts only when this receiver's own manifest meta-data flag "ForHlmtAutoPairingOnly"
 * reads "YES" and the requesting device's name passes the name filter held by the
 * BlueToothCommunication singleton. Devices that fail the filter are left to the normal system
 * pairing flow.
 */
package com.norvefen.android.bt;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galvevo.android.tools.BlueToothUtils;

public class BlueToothAutoPairingReceiver extends BroadcastReceiver {
    protected static final String TAG = "H&L-BaseLib-BlueTooth";

    /**
     * PIN string passed to BlueToothUtils.setPin for every device that passes the name filter.
     */
    String strPsw = "0000";

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName cn = new ComponentName(context, BlueToothAutoPairingReceiver.class);
        try {

            // GET_META_DATA is needed, or info.metaData is not filled in; if the component cannot
            // be found, the NameNotFoundException is caught below and the broadcast is ignored.
            ActivityInfo info = context.getPackageManager().getReceiverInfo(cn, PackageManager.GET_META_DATA);

            String msg = info.metaData.getString("ForHlmtAutoPairingOnly");

            // important for check meta data
            Log.i(TAG, "ForHlmtAutoPairingOnly metadata value = "+msg);

            // Both conditions must hold: the action must be the pairing request and the flag must
            // equal "YES" in any letter case. Otherwise onReceive does nothing.
            if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST") && msg.equalsIgnoreCase("YES")) {

                BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // only a meter that the scan looks for gets the PIN; any other device pairs as usual
                if (!BlueToothCommunication.getInstance().filterFoundBTDevice(btDevice.getName()))
                    return;

                 Log.i(TAG, "try to auto setting bluetooth pin code");
                 //1.確認配對
                try {
                    // The order is PIN first, then bond, then dismiss the user prompt. An
                    // exception in any step skips the steps after it and is only printed.
                    BlueToothUtils.setPin(btDevice.getClass(), btDevice, strPsw);
                    BlueToothUtils.createBond(btDevice.getClass(), btDevice);
                    BlueToothUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

}
