/*
 * Handles JPush broadcasts by branching on the intent action: registration and unknown actions are
 * only logged, a custom message is re-broadcast inside the app, an arriving notification has its
 * JSON extras parsed with Gson into static fields, and a clicked notification opens an activity
 * chosen by its type. The static type, date_type and ID carry values across onReceive calls. The
 * click branch rewrites all three from the clicked notification before it chooses a screen.
 */
package com.dalnotix.miaoyi.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.Activity.Healthknowledge;
import com.dalnotix.miaoyi.Activity.SelectBloodPressureOneWeekDataReportActivity;
import com.dalnotix.miaoyi.Activity.SelectSugarOneWeekDataReportActivity;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.bean.JPNotificationBean;
import com.dalnotix.miaoyi.ui.i.relative.InformActivity;

public class MyJPushReceiver extends BroadcastReceiver {
    private static final String TAG = "TalkReceiver";
    /**
     * Fetched lazily from the context on the first onReceive call and then kept for this receiver
     * instance.
     */
    private NotificationManager nm;

    /**
     * Android creates manifest-declared receivers through a public no-argument constructor like
     * this one.
     */
    public MyJPushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == nm) {
            nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: ");
        // Prints the static values left by an earlier call; before any notification has been
        // parsed, both show as null.
        Log.d(TAG, "888888 message :   type  :" + type + "date_type" + date_type);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            Log.d(TAG, "JPush用户注册成功" + context.getString(R.string.JPushInterfac1));
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "---0000接受到推送下来的自定义消息----" + context.getString(R.string.JPushInterfac2));
            // The custom message text from the JPush extras, which is passed on unchanged.
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            Log.e("message121212",message);

            Intent intent1;
            intent1 = new Intent();
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent1.setAction("com.miaoyi.blood.pressure");
            // setPackage limits delivery to receivers in this app that listen for the
            // com.miaoyi.blood.pressure action; they get the text under the "message" extra.
            intent1.setPackage(context.getPackageName());
            intent1.putExtra("message",message);
            context.sendBroadcast(intent1);

            Log.e("message121212", message);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "接受到推送下来的通知" + context.getString(R.string.JPushInterfac3));

            bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

            Gson gson = new Gson();
            // Gson returns null for null input, so a notification without extras skips the block
            // below, and the static fields keep their earlier values.
            JPNotificationBean jpNotificationBean = gson.fromJson(extras, JPNotificationBean.class);
            if (jpNotificationBean != null) {
                type = jpNotificationBean.getType();
                date_type = jpNotificationBean.getDate_type();
                Log.d(TAG, type + " 111 " + date_type);
                ID = jpNotificationBean.getId();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "用户点击打开了通知" + context.getString(R.string.JPushInterfac4));

            // type, date_type and ID are taken from the extras of the notification that was clicked
            JPNotificationBean openedBean = new Gson().fromJson(
                    bundle.getString(JPushInterface.EXTRA_EXTRA), JPNotificationBean.class);
            // With no extras the bean is null, so all three fields become null and no branch below
            // matches, and nothing is opened.
            type = openedBean == null ? null : openedBean.getType();
            date_type = openedBean == null ? null : openedBean.getDate_type();
            ID = openedBean == null ? null : openedBean.getId();
            // Calling equals on the constant keeps a null type from throwing; "2" opens
            // SelectSugarOneWeekDataReportActivity and "1" opens
            // SelectBloodPressureOneWeekDataReportActivity.
            if ("2".equals(type)) {
                //通知栏报告跳转
                Intent intenWeek = new Intent(context, SelectSugarOneWeekDataReportActivity.class);
                // NEW_TASK is required because the receiver's context is not an activity.
                intenWeek.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each target reads its own extra keys, so these names (jp_week_type here, jp_type
                // and type in the other branches) must match what the opened activity looks up.
                intenWeek.putExtra("jp_week_type", type);
                intenWeek.putExtra("jp_week_date_type", date_type);
                Log.d(TAG, "8888887777 message :" + type + "   date_type  :" + date_type);
                context.startActivity(intenWeek);
            } else if ("1".equals(type)) {
                //通知栏报告跳转
                Intent intenWeek = new Intent(context, SelectBloodPressureOneWeekDataReportActivity.class);
                intenWeek.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intenWeek.putExtra("jp_type", type);
                intenWeek.putExtra("jp_date_type", date_type);
                context.startActivity(intenWeek);

            } else if ("3".equals(type)) {
                //通知栏报告跳转

                Intent intent1;
                intent1 = new Intent(context, Healthknowledge.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("type", type);
                intent1.putExtra("date_type", date_type);
                // Only the type "3" branch passes the ID along.
                intent1.putExtra("ID", ID);
                context.startActivity(intent1);

            } else if ("4".equals(type)) {

                // Type "4" opens InformActivity without any extras.
                Intent intent1 = new Intent();
                intent1.setClass(context, InformActivity.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent1);

            }

        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction() + context.getString(R.string.JPushInterfac5));
        }
    }
    /**
     * These are static so that values stored while handling a received notification are still
     * there in a later onReceive call. On a click they are replaced by the values of the clicked
     * notification, so each click is routed by its own type, date_type and ID.
     */
    private static String type;
    private static String date_type;
    private static String ID;



}
