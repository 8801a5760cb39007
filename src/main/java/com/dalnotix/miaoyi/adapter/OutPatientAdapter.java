/*
 * Builds the rows of a three-row weekly table. Each row view's first child gets the time-of-day
 * label for its position, and the following children get the strings of that position's array, in
 * order.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;

import java.util.List;

/**
 * The doctor's weekly clinic table: rows are morning, afternoon and night, each holding the plan
 * from Monday to Sunday.
 */
public class OutPatientAdapter extends BaseAdapter {
    /**
     * Indexed by row position, so the list may hold at most three arrays; a fourth row would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static final String[] TIMES = {"上午", "下午", "晚上"};
    private LayoutInflater mInflater;
    private List<String[]> list;

    public OutPatientAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setList(List<String[]> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.outpatient_item, null);
        }
        ViewGroup row = (ViewGroup) convertView;
        ((TextView) row.getChildAt(0)).setText(TIMES[position]);
        String[] days = list.get(position);
        // An array of seven plans fills children 1 to 7, so the row layout needs at least
        // days.length + 1 children.
        for (int i = 0; i < days.length; i++) {
            ((TextView) row.getChildAt(i + 1)).setText(days[i]);
        }
        return convertView;
    }
}
