/*
 * Shows blood-sugar history in a ListView, one row per ValueBean with the reading, a before- or
 * after-meal label, the time and the date. setData must come before getCount is called, since the
 * list is read directly. getView reuses convertView through a tagged ViewHolder and splits each
 * entry's healthdata and create_time on every bind.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthHistoryData;

import java.util.List;

public class BloodSugarWeekDataShowAdapter1 extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;

    /**
     * Null until setData runs. Replacing it does not refresh the list; the caller must notify the
     * adapter.
     */
    private List<QueryHealthHistoryData.DatalistBean.ValueBean> data;

    public BloodSugarWeekDataShowAdapter1(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<QueryHealthHistoryData.DatalistBean.ValueBean> list) {
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Every row reports a null item and an ID of 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and wires a new row only when no recycled view is supplied; the holder rides
        // along as the view's tag.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.activity_blood_sugar_show1_pattern1, null);

            holder.tv_sugar_value = (TextView) convertView.findViewById(R.id.tv_sugar_value);

            holder.tv_sugar_hour_minute = (TextView) convertView.findViewById(R.id.tv_sugar_hour_minute);

            holder.tv_before_later = (TextView) convertView.findViewById(R.id.tv_before_later);

            holder.tv_sugar_date = (TextView) convertView.findViewById(R.id.tv_sugar_date);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Healthdata is "value,flag" and needs both fields, or list[1] throws. A flag of "1" shows
        // (饭前) and "2" shows (饭后). Any other flag leaves tv_before_later with whatever text it
        // already had.
        String[] list = data.get(position).getHealthdata().split(",");
        holder.tv_sugar_value.setText(list[0]);
        if (list[1].equals("1")) {
            holder.tv_before_later.setText("(饭前)");
        } else if(list[1].equals("2")){
            holder.tv_before_later.setText("(饭后)");
        }
        // create_time is split on a space, with the part after the first space shown as the time
        // and the part before it as the date. A value without a space throws here.
        holder.tv_sugar_hour_minute.setText(data.get(position).getCreate_time().split(" ")[1]);
        holder.tv_sugar_date.setText(data.get(position).getCreate_time().split(" ")[0]);

        return convertView;
    }

    private class ViewHolder {
        TextView tv_sugar_value;
        TextView tv_time;
        TextView tv_before_later;
        TextView tv_sugar_hour_minute;
        TextView tv_sugar_date;
    }

}
