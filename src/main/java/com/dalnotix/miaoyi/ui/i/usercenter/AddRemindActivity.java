/*
 * Creates one reminder and schedules it. onCreate loads the saved reminder list from the "alarm"
 * preferences, initView fills a new Alarm with default values and the current hour and minute, and
 * Timlistener keeps calendar, selectTime and the Alarm's time matched to the picker.
 * onActivityResult copies the values chosen in RemindOptionActivity, RepeatSettingActivity and
 * RemindMeLaterActivity into the Alarm. Saving appends the Alarm to the list, writes the list back
 * as JSON and sets an AlarmManager broadcast to AlarmBroadcastReceiver at the time held in
 * calendar.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.alarm.AlarmBroadcastReceiver;
import com.dalnotix.miaoyi.ui.i.bean.Alarm;
import com.dalnotix.miaoyi.ui.i.bean.AlarmParent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_left_reback;//返回
    private TextView tv_storage;//存储按钮
    private TextView tv_remind_later;//稍后提醒
    private LinearLayout ll_remind_option, ll_repeat, ll_alarm, ll_late_remind;//提醒选项，重复设置，稍后提醒
    private String result;//接受的值
    private String rest;//提醒选项结果
    private TextView tv_default_value;//默认血压值
    private TextView tv_repeat_value;//重复设置的结果
    private Vibrator vibrator;
    private int hour;//获取的小时
    private int minute;//获取的分钟
    /**
     * Loaded whole in onCreate and written back whole on save, so earlier reminders are kept and
     * the new one is appended at the end.
     */
    private AlarmParent dataParentList= new AlarmParent();//最后的提醒数据
    private List<Alarm> alarmSubList=new ArrayList<Alarm>();//提醒数据列表
    /**
     * The single reminder being edited; it joins dataParentList only when the save button is
     * pressed.
     */
    private Alarm alarmSubData=new Alarm();//提醒数据Bean
    private TimePicker timePicker;
    Calendar calendar;
        /**
         * systemTime is taken again when the reminder is saved. selectTime stays 0 until
         * the picker is changed, so an untouched picker always takes the next-day branch on save.
         */
        private long selectTime,systemTime=System.currentTimeMillis();
    private Gson gson= new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        // Created before initView, because initView reads its current hour and minute as the
        // reminder's default time.
        calendar= Calendar.getInstance(Locale.getDefault());
        initView();//初始化数据
        img_left_reback.setOnClickListener(this);
        tv_repeat_value = (TextView) findViewById(R.id.tv_repeat_value);
        tv_default_value = (TextView) findViewById(R.id.tv_default_value);
        tv_storage.setOnClickListener(this);
        ll_remind_option.setOnClickListener(this);
        ll_repeat.setOnClickListener(this);
        ll_alarm.setOnClickListener(this);
        ll_late_remind.setOnClickListener(this);
        timePicker.setIs24HourView(true);
        SharedPreferences sp = getSharedPreferences("alarm", MODE_PRIVATE);
        String alarmData = sp.getString("alarmData", "");
        Log.e("reminactivity",alarmData);
        AlarmParent bean = new AlarmParent();
        // An empty string means nothing has been saved yet; starting with an empty list gives the
        // save step a list it can add to.
        if (alarmData.equals("")){
            dataParentList.setAlarm(new ArrayList<Alarm>());
        }else {
            bean = gson.fromJson(alarmData, AlarmParent.class);
            dataParentList=bean;
        }


    }

    private void initView() {
        img_left_reback = (ImageView) findViewById(R.id.img_left_reback);
        tv_storage = (TextView) findViewById(R.id.tv_storage);
        tv_remind_later = (TextView) findViewById(R.id.tv_remind_later);
        ll_remind_option = (LinearLayout) findViewById(R.id.ll_remind_option);
        ll_repeat = (LinearLayout) findViewById(R.id.ll_repeat);
        ll_alarm = (LinearLayout) findViewById(R.id.ll_alarm);
        ll_late_remind = (LinearLayout) findViewById(R.id.ll_late_remind);
        timePicker=(TimePicker)findViewById(R.id.timePicker);
        Timlistener timlistener=new Timlistener();
        timePicker.setOnTimeChangedListener(timlistener);
        // These defaults (option 血压, repeat 每天, remind-later 是, the current time) are what gets
        // saved for any field the user never changes.
        alarmSubData.setRemindOption("血压");
        alarmSubData.setRepeatSetting("每天");
        alarmSubData.setRemindMeLater("是");
        alarmSubData.setHour(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        alarmSubData.setMinute(String.valueOf(calendar.get(Calendar.MINUTE)));
        rest = alarmSubData.getRemindOption();
    }

    long firstTime = SystemClock.elapsedRealtime();

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_left_reback:
                this.finish();
                break;
            case R.id.tv_storage:

                // The list is written with commit, which stores it synchronously before the alarm
                // is scheduled and the activity finishes.
                dataParentList.getAlarm().add(alarmSubData);
                Gson gson=new Gson();
                String  alarmData=gson.toJson(dataParentList);
                SharedPreferences preferences = getSharedPreferences("alarm", MODE_PRIVATE);
                SharedPreferences.Editor edit = preferences.edit();
                edit.putString("alarmData", alarmData);
                edit.commit();
                systemTime = System.currentTimeMillis();
                Log.e("66666666666555", systemTime + "  ： " + selectTime);
                // If the chosen time has already passed, it moves one day ahead. Example: opened at
                // 10:00 with 9:30 picked, the alarm fires tomorrow at 9:30; 每天 then repeats every
                // 24 hours, 一次 fires once.
                if (systemTime > selectTime) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                    selectTime=calendar.getTimeInMillis();
                }
                PendingIntent pendingIntent = alarmIntent(AddRemindActivity.this, alarmSubData, rest);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Only the string stored as R.string.oneTime gives a single alarm; any other
                // repeat value, the default included, gives a daily repeating one.
                if (alarmSubData.getRepeatSetting().equals(getString(R.string.oneTime))) {
                    am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                } else {
                    am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
                }
                Log.e("alarmData:",alarmData);
                finish();
                break;
            case R.id.ll_remind_option:

                // The three child screens are started with request codes 1 to 3, but
                // onActivityResult tells them apart by the result code each screen sets.
                Intent intent1 = new Intent(AddRemindActivity.this, RemindOptionActivity.class);
                startActivityForResult(intent1, 1);
                break;
            case R.id.ll_repeat:

                Intent intent2 = new Intent(AddRemindActivity.this, RepeatSettingActivity.class);
                startActivityForResult(intent2, 2);
                break;


            case R.id.ll_late_remind:

                Intent intent3 = new Intent(AddRemindActivity.this, RemindMeLaterActivity.class);
                startActivityForResult(intent3, 3);
                break;
            default:
                break;
        }
    }

    /**
     * The broadcast of a reminder's alarm. Its request code, the reminder's minute of the day, and its
     * data, the reminder's type, keep it beside the other reminders' alarms, and Remind1Activity
     * makes it again to cancel it.
     */
    static PendingIntent alarmIntent(Context context, Alarm alarm, String result) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("repeating_vibrate");
        intent.setData(Uri.fromParts("remind", result, null));
        intent.putExtra("result", result);
        // The request code is the minute of the day, so 7:05 gives 7*60+5 = 425. Two reminders of
        // the same type at the same minute produce equal PendingIntents, and scheduling the second
        // one replaces the first alarm.
        return PendingIntent.getBroadcast(context, Integer.parseInt(alarm.getHour()) * 60 + Integer.parseInt(alarm.getMinute()),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen returns RESULT_CANCELED (0), which falls through to default, so
        // its possibly null data is never read.
        switch (resultCode) {
            case 1:
                result = data.getExtras().getString("result");
                // Only the reminder-option result updates rest, because rest is the type that gets
                // passed into the alarm intent.
                rest = result;
                alarmSubData.setRemindOption(result);
                tv_default_value.setText(result);
                break;
            case 2:
                result = data.getExtras().getString("result");
                alarmSubData.setRepeatSetting(result);

                tv_repeat_value.setText(result);
                break;
            case 3:

                result = data.getExtras().getString("result");
                alarmSubData.setRemindMeLater(result);
                tv_remind_later.setText(result);
                break;

            default:
                break;
        }
    }


    /**
     * Listener on the time picker; each change moves calendar to today's date at the picked
     * minute, so the save step can compare that moment with the current time.
     */
    public class Timlistener implements TimePicker.OnTimeChangedListener{

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            Log.e("hourOfDay:",String.valueOf(hourOfDay));
            Log.e("minute:",String.valueOf(minute));
            // The zone is set before the fields are set, so hour and minute are read in the
            // device zone.
            calendar.setTimeZone(TimeZone.getDefault());
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // Example: picking 9:30 gives today's 9:30:00.000 in milliseconds, because seconds and
            // milliseconds were cleared just before.
            selectTime=calendar.getTimeInMillis();
            alarmSubData.setHour(String.valueOf(hourOfDay));
            alarmSubData.setMinute(String.valueOf(minute));
            // timeValue stores the same instant that selectTime does, as it stands when the picker
            // changes.
            alarmSubData.setTimeValue(String.valueOf(calendar.getTimeInMillis()));
            Log.e("calendar:",String.valueOf(calendar.getTimeInMillis()));
        }
    }
}
