/*
 * Returns true at once when the active network is connected. Otherwise it shows a dialog offering
 * the wireless settings and returns false straight away, without waiting for the user's choice.
 * The context must be able to host a dialog, such as an Activity.
 */
package com.dalnotix.miaoyi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 检查网络，无网络时提示用户打开网络设置。
 */
public class NetWorkUtil {
    public boolean checkNetworkState(final Context context) {
        // getActiveNetworkInfo is null when there is no default network, and that case counts as
        // offline.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            return true;
        }
        new AlertDialog.Builder(context)
                .setTitle("网络不可用")
                .setMessage("当前网络不可用，是否设置网络？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
        // The user's later tap does not change this result; callers must check again afterwards.
        return false;
    }
}
