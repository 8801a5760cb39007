/*
 * Lists the reminder alarms saved as JSON under key "alarmData" in the "alarm" preferences and
 * lets the user delete them. That stored JSON is the source of truth. onResume reloads it into
 * ShowAlarmAdapter on every return, so alarms added through AddRemindActivity, opened from the
 * toolbar menu, appear when the user comes back. Each row's delete button opens a confirm dialog.
 * Confirming re-reads the stored JSON, removes the entry at the row's position, cancels the
 * matching system alarm, and writes the shortened list back before refreshing the adapter.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.bean.Alarm;
import com.dalnotix.miaoyi.ui.i.bean.AlarmParent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Remind1Activity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView lv_show_setting_alarm;
    private ShowAlarmAdapter adapter;
    private Gson gson = new Gson();
    private List<Alarm> dataList = new ArrayList<Alarm>();
    /**
     * Per Android's SharedPreferences contract, the key "alarmData" in the "alarm" file holds one
     * AlarmParent serialized by Gson. Adding and deleting both go through that key.
     */
    private AlarmParent dataParentList = new AlarmParent();
    /**
     * Reassigned by the delete confirmation to the list parsed from storage just before an entry
     * is removed.
     */
    AlarmParent bean = new AlarmParent();
    Calendar calendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind1);
        initView();
        adapter = new ShowAlarmAdapter(this);
        // Gives the adapter an empty list before it is attached, because getCount calls
        // data.size() and would fail on a null list before onResume loads data.
        adapter.setData(new ArrayList<Alarm>());
        lv_show_setting_alarm.setAdapter(adapter);
        calendar = Calendar.getInstance();
    }

    @Override
    protected void onResume() {
        // Reloading here rather than in onCreate refreshes the list each time the user returns
        // from AddRemindActivity.
        super.onResume();
        SharedPreferences setting = getSharedPreferences("alarm",MODE_PRIVATE);
        String alarmData = setting.getString("alarmData","");
        Log.e("reminactivity",alarmData);
        // An empty string means nothing has been saved yet, so the empty list from onCreate stays.
        if(!alarmData.equals("")){
            AlarmParent bean = gson.fromJson(alarmData, AlarmParent.class);
            // If the JSON has no alarm list, the adapter keeps whatever it showed before.
            if(bean.getAlarm()!= null) {
                adapter.setData(bean.getAlarm());
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_reminds);
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);

        lv_show_setting_alarm =(ListView)findViewById(R.id.lv_show_setting_alarm);
    }

    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                // Opens the screen for adding a reminder. The new alarm shows up through onResume
                // when the user returns.
                case R.id.friends_youshangjiao:

                    Intent intent = new Intent(Remind1Activity.this,AddRemindActivity.class);
                    startActivity(intent);
                    break;
            }
            return true;
        }

    };
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.friends_add, menu);
        return true;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Adapter over a list of Alarm beans. Rows are bound by position from data; getItem and
     * getItemId are not used for lookups.
     */
    public class ShowAlarmAdapter extends BaseAdapter{

        private LayoutInflater inflater;
        private Context mContext;

        private List<Alarm> data;

        public ShowAlarmAdapter(Context context){
            mContext = context;
            inflater = LayoutInflater.from(mContext);
        }
        /**
         * Replaces the backing list reference; callers must call notifyDataSetChanged afterwards
         * for the ListView to redraw.
         */
        public void setData(List<Alarm> data){
            this.data = data;
        }
        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // New rows are inflated and wired once. Recycled rows reuse the ViewHolder stored as
            // the view's tag.
            if(convertView==null){
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.show_alarm_adapter_pattern,null);//加载show_alarm_adapter_pattern对应的布局文件
                holder.tv_show_time = (TextView) convertView.findViewById(R.id.tv_show_time);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
                holder.tv_remind_option = (TextView) convertView.findViewById(R.id.tv_remind_option);
                holder.img_blood_pre_glo = (ImageView) convertView.findViewById(R.id.img_blood_pre_glo);

                convertView.setTag(holder);

                data.get(position).getTimeValue();
                getSharedPreferences("alarm",MODE_PRIVATE).getString("alarm","");

                // The click listener is attached only when the row is first inflated. It therefore
                // reads holder.position at click time, not the position captured here, since a
                // recycled row later shows a different alarm.
                holder.btn_delete.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialogDelete();
                    }

                    private void dialogDelete() {
                        // holder.position is refreshed on every bind below, so this is the row
                        // currently displayed, not the one the view was created for.
                        final int position = holder.position;
                        AlertDialog.Builder builder = new AlertDialog.Builder(Remind1Activity.this);
                        builder.setTitle(getString(R.string.prompts));
                        builder.setMessage(getString(R.string.Confirm_to_delete_data));
                        // Chooses the dialog icon by comparing the reminder option text with the
                        // blood-pressure and blood-sugar strings; any other option gets no icon.
                        if(data.get(position).getRemindOption().equals(getString(R.string.Blood_pressure))) {
                            builder.setIcon(R.mipmap.blood_pressure);
                        }else if(data.get(position).getRemindOption().equals(getString(R.string.Blood_sugar))){
                            builder.setIcon(R.mipmap.blood_glucose);
                        }
                        builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                SharedPreferences setting = getSharedPreferences("alarm", MODE_PRIVATE);
                                // The list is re-read from storage rather than taken from the
                                // adapter, so the removal applies to the persisted copy.
                                String alarmData = setting.getString("alarmData", "");//本地保存的json值
                                SharedPreferences.Editor edit = setting.edit();
                                bean = gson.fromJson(alarmData, AlarmParent.class);//解析该json值
                                // Removes by index, so the position must match the stored order.
                                // For example, tapping the second row removes element 1.
                                Alarm removed = bean.getAlarm().remove(position);//删除一个列表项
                                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(AddRemindActivity.alarmIntent(Remind1Activity.this,
                                        removed, removed.getRemindOption()));
                                // Writing the shortened list back keeps later onResume reloads
                                // from restoring the deleted alarm.
                                String gsonA = gson.toJson(bean);//再把该json值保存起来
                                edit.putString("alarmData",gsonA);
                                // commit writes synchronously, so the re-read just below sees the
                                // new value.
                                edit.commit();
                                adapter.setData(bean.getAlarm());
                                SharedPreferences preferences = getSharedPreferences("alarm",MODE_PRIVATE);
                                String data = preferences.getString("alarmData","");
                                AlarmParent bean = gson.fromJson(data,AlarmParent.class);
                                // The adapter ends up showing the list parsed again from storage,
                                // which keeps the screen in step with what was saved.
                                adapter.setData(bean.getAlarm());
                                adapter.notifyDataSetChanged();

                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // Stored on every bind so the delete dialog knows which stored entry this row
            // currently stands for.
            holder.position = position;
            // Hour and minute are joined with unit strings and no zero padding. For example, hour
            // 7 and minute 5 give "7", the hour label, "5", the minute label.
            holder.tv_show_time.setText(data.get(position).getHour()+getString(R.string.hour)+data.get(position).getMinute()+getString(R.string.minute));

            // An every-day repeat is shown with seven leading spaces; a one-time repeat is shown
            // as stored.
            if(data.get(position).getRepeatSetting().equals(getString(R.string.everDay))){
                holder.tv_date.setText("       "+data.get(position).getRepeatSetting());
            }else if(data.get(position).getRepeatSetting().equals(getString(R.string.oneTime))){
                holder.tv_date.setText(data.get(position).getRepeatSetting());
            }

            // The row icon follows the same option-text comparison as the delete dialog icon.
            if(data.get(position).getRemindOption().equals(getString(R.string.Blood_pressure))){
                holder.img_blood_pre_glo.setImageResource(R.mipmap.blood_pressure);
            }else if(data.get(position).getRemindOption().equals(getString(R.string.Blood_sugar))){
                holder.img_blood_pre_glo.setImageResource(R.mipmap.blood_glucose);
            }
            holder.tv_remind_option.setText(data.get(position).getRemindOption());

            return convertView;
        }
        /**
         * Caches the row's views, plus the index of the alarm the row is currently bound to.
         */
        public class ViewHolder{
            private TextView tv_show_time;
            private TextView tv_date;
            private Button btn_delete;
            private TextView tv_remind_option;
            private ImageView img_blood_pre_glo;
            private int position;
        }
    }
}
