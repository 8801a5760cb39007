/*
 * Feeds a ListView with blood-pressure history, one row per ValueBean showing the high/low values,
 * the heart rate, the time and the date. setData must be called before the adapter is asked for a
 * count, because getCount reads the data list directly. getView reuses convertView through a
 * tagged ViewHolder and parses each entry's comma-separated healthdata and space-separated
 * create_time on every bind.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.bean.QueryPressureHistoryHealthData;

import java.util.List;

public class BloodPressureDataWeekMonthShowAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext;

    /**
     * Null until setData runs. setData only swaps the reference, so the caller must call
     * notifyDataSetChanged itself.
     */
    private List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> data;

    public BloodPressureDataWeekMonthShowAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public void setData(List<QueryPressureHistoryHealthData.DatalistBean.ValueBean> list) {
        data = list;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, and getItemId returns 0, so rows cannot be looked up through
        // these methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its views are found once, then the holder is stored as the tag
        // so recycled rows skip findViewById.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.week_data_fragment_pattern, null);

            holder.tv_high_low_value = (TextView) convertView.findViewById(R.id.tv_high_low_value);

            holder.tv_heart_rate = (TextView) convertView.findViewById(R.id.tv_heart_rate);

            holder.tv_hour_minute = (TextView) convertView.findViewById(R.id.tv_hour_minute);

            holder.tv_dates = (TextView) convertView.findViewById(R.id.tv_dates);

            holder.img_heart = (ImageView) convertView.findViewById(R.id.img_heart);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        String list = data.get(position).getHealthdata();

        // Healthdata needs at least three comma-separated fields: "120,80,72" shows "120/80" and
        // "72次"; fewer than three throws.
        String[] lista = list.split(",");

        list.split("-");
        holder.tv_high_low_value.setText(lista[0]+"/"+lista[1]);
        holder.tv_heart_rate.setText(lista[2]+"次");
        // create_time must contain a space: index 1 of the split goes to tv_hour_minute and index
        // 0 to tv_dates. Without a space, index 1 throws.
        holder.tv_hour_minute.setText(data.get(position).getCreate_time().split(" ")[1]);
        holder.tv_dates.setText(data.get(position).getCreate_time().split(" ")[0]);
        holder.img_heart.setImageResource(R.mipmap.heart);

        return convertView;
    }

    private class ViewHolder {
        TextView tv_high_low_value;
        TextView tv_heart_rate;
        TextView tv_hour_minute;
        TextView tv_dates;
        TextView tv_month_day;
        ImageView img_heart;
    }

    // 定义一个接口，设置监听
    OnItemGroup3Click onItemGroup3Click;

    // 提供set方法
    public void setOnItemGroup3Click(OnItemGroup3Click onItemGroup3Click) {
        this.onItemGroup3Click = onItemGroup3Click;
    }

    // 声明接口
    public interface OnItemGroup3Click {
        void choiceGroup(String list, String id);
    }
}
