/*
 * Turns a list of blood-pressure readings into ListView rows, reusing each recycled row view and
 * filling its three text fields from one comma-separated healthdata string and the create time.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.bean.QueryPressureHistoryHealthData;

import java.util.List;

/**
 * ListView adapter for blood-pressure readings: "high/low", heart rate and time. healthdata is
 * "high,low,heartRate". setData must be called before the list first asks for getCount.
 */
public class BloodPressureDataShowAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> data;

    public BloodPressureDataShowAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> list) {
        data = list;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if setData has not yet supplied a list.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change meaning when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A new row is inflated, with a null parent, only when the ListView has none to
            // recycle.
            convertView = mInflater.inflate(R.layout.activity_blood_pressure_show1_pattern, null);
        }
        // For healthdata "130,85,72" the row shows "130/85 mmHg" and "72次/分"; a string with fewer
        // than three fields throws ArrayIndexOutOfBoundsException.
        String[] values = data.get(position).getHealthdata().split(",");
        ((TextView) convertView.findViewById(R.id.tv_high_low_value)).setText(values[0] + "/" + values[1] + " mmHg");
        ((TextView) convertView.findViewById(R.id.tv_heart_rate)).setText(values[2] + "次/分");
        ((TextView) convertView.findViewById(R.id.tv_dates)).setText(data.get(position).getCreate_time());
        return convertView;
    }
}
