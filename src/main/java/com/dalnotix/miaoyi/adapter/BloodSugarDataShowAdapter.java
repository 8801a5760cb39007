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

/**
 * ListView adapter for blood-sugar readings: the value (first field of healthdata) and its time.
 * setData must be called before the list first asks for getCount.
 */
public class BloodSugarDataShowAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<QueryHealthHistoryData.DatalistBean.ValueBean> data;

    public BloodSugarDataShowAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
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
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_blood_sugar_show1_pattern, null);
        }
        // healthdata is "value" from the meter or "value,meal" from hand input.
        ((TextView) convertView.findViewById(R.id.tv_sugar_value)).setText(data.get(position).getHealthdata().split(",")[0] + " mmol/L");
        ((TextView) convertView.findViewById(R.id.tv_sugar_date)).setText(data.get(position).getCreate_time());
        return convertView;
    }
}
