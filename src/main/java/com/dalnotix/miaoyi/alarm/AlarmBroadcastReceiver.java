/*
 * Handles alarm broadcasts. The "repeating_vibrate" action posts a notification with default
 * vibration and sound. Its text is the "result" extra and a tap on it opens Remind1Activity. Any
 * other action only shows a toast.
 */
package com.dalnotix.miaoyi.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.Remind1Activity;

public class   AlarmBroadcastReceiver extends BroadcastReceiver {
    private Intent mNotificationIntent;
    private Context mContext;
    /**
     * Set only when a "repeating_vibrate" broadcast is handled. clearAllNotifications needs that
     * to have happened on this same instance.
     */
    public NotificationManager mNotificationManager;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext=context;
        // getAction() must be non-null, because equals is called on its result.
        if (intent.getAction().equals("repeating_vibrate")){
            mNotificationIntent = new Intent(context,Remind1Activity.class);
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder mNotificationBuilder = new Notification.Builder(context);
            mNotificationBuilder.setDefaults(Notification.DEFAULT_VIBRATE|Notification.DEFAULT_SOUND);
            // The "result" extra must be present. "血压" and "血糖" each pick an icon, and other
            // values use a platform reminder icon.
            if (intent.getStringExtra("result").equals("血压")) {
                mNotificationBuilder.setSmallIcon(R.mipmap.blood_pressure);
            } else if (intent.getStringExtra("result").equals("血糖")) {
                mNotificationBuilder.setSmallIcon(R.mipmap.blood_glucose);
            } else {
                mNotificationBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);
            }
            mNotificationBuilder.setContentText(intent.getStringExtra("result"));
            mNotificationBuilder.setContentTitle("闹钟响了");
            mNotificationBuilder.setAutoCancel(true);
            // If Remind1Activity is already in the task, the activities above it are closed and
            // that instance is brought to the front.
            mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With request code 0 and FLAG_UPDATE_CURRENT, every alarm reuses one PendingIntent
            // and updates it, rather than creating a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,0, mNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mNotificationBuilder.setContentIntent(pendingIntent);
            // The id is fixed at 1, so each new alarm replaces the shown notification instead of
            // adding another.
            mNotificationManager.notify(1, mNotificationBuilder.build());
        }else {
            Toast.makeText(context, "short alarm", Toast.LENGTH_LONG).show();
        }



    }



    /**
     * Removes every notification this app has posted, not only the alarm notification with id 1.
     */
    public void clearAllNotifications() {
        mNotificationManager.cancelAll();
    }

}
