/*
 * Binds a list of doctor records into RecyclerView rows. Each row shows a round avatar chosen by
 * sex and photo, the name, title and level, a separator, and a duty marker. A tap on a row passes
 * that doctor's id, name and telephone to the OnDoctorClick set through setOnDoctorClick. The
 * callback is called without a null check, so it must be set before any row can be tapped. The
 * list given to the constructor is kept as is, so changes to it show only after the caller
 * notifies the adapter.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.bean.GetDoctorByDepartmentBean;
import com.dalnotix.miaoyi.net.RequestUrl;

import java.util.List;

public class GetDoctorAdapter extends RecyclerView.Adapter<GetDoctorAdapter.ItemViewHolder> {

    /**
     * Prefix put before every miniphoto path when it is loaded through Picasso. It is set once, in
     * the constructor.
     */
    private String URL;
    /**
     * Receives row taps. It is package-private and normally set through setOnDoctorClick.
     */
    OnDoctorClick onDoctorClick;
    private Context context;


    /**
     * Backing rows, shared with the caller. A binding position indexes into it directly.
     */
    private List<GetDoctorByDepartmentBean.ResultMapBean> list;

    public GetDoctorAdapter(Context context, List<GetDoctorByDepartmentBean.ResultMapBean> list) {
        new RequestUrl();
        URL = "";
        this.context = context;
        this.list = list;
    }


    public void setOnDoctorClick(OnDoctorClick onDoctorClick) {
        this.onDoctorClick = onDoctorClick;
    }

    /**
     * Receives the tapped row's doctorid, doctorname and telephone, in that order.
     */
    public interface OnDoctorClick {
        void DoctorItem(String doctorId,String doctorName,String telephone);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder looks up all row views once here, so binding only sets their content.
        View view = LayoutInflater.from(context).inflate(R.layout.doctor_data_item, null);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        //在此方法中，已在xml中定义了item使用的UI组件，所以可进行UI的初始化操作
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        // Sex "0" and "1" pick different fallback heads (konghead1, konghead2), and any other
        // value clears the image. An empty miniphoto shows the fallback directly,
        // without a Picasso request. getSex() and getMiniphoto() must not be null.
        if (list.get(position).getSex().equals("0")) {
            if (list.get(position).getMiniphoto().equals("")) {
                holder.doctors_img.setImageResource(R.mipmap.konghead1);
            } else {
                // Picasso shows ceshi while loading and konghead1 if the load fails. RGB_565 uses
                // 2 bytes per pixel instead of 4, so the 100 by 100 avatar takes 20,000 bytes
                // rather than 40,000.
                Picasso.with(context)
                        .load(URL + list.get(position).getMiniphoto())
                        .placeholder(R.mipmap.ceshi)
                        .error(R.mipmap.konghead1)
                        .config(Bitmap.Config.RGB_565)
                        .resize(100,100)
                        .into(holder.doctors_img);
            }

        } else if (list.get(position).getSex().equals("1")) {

            if (list.get(position).getMiniphoto().equals("")) {
                holder.doctors_img.setImageResource(R.mipmap.konghead2);
            } else {
                Picasso.with(context)
                        .load(URL + list.get(position).getMiniphoto())
                        .placeholder(R.mipmap.ceshi)
                        .error(R.mipmap.konghead2)
                        .config(Bitmap.Config.RGB_565)
                        .resize(100,100)
                        .into(holder.doctors_img);
            }
        } else {
            // A recycled holder may still have a load pending from an earlier row. Cancelling it
            // keeps that load from later filling the image that is cleared on the next line.
            Picasso.with(context).cancelRequest(holder.doctors_img);
            holder.doctors_img.setImageDrawable(null);
        }
        // These texts are overwritten on every bind, so a recycled holder never keeps an earlier
        // row's values.
        holder.doctors_duty.setText(list.get(position).getDoctor_level());
        holder.doctors_title.setText(list.get(position).getTitle());
        holder.doctors_name.setText(list.get(position).getDoctorname());
        // The shuxian view separates title from level, so it is hidden when either one is empty.
        // Otherwise it is shown.
        if (list.get(position).getTitle().equals("")||list.get(position).getDoctor_level().equals("")){
            holder.doctors_shuxian.setVisibility(View.GONE);
        } else {
            holder.doctors_shuxian.setVisibility(View.VISIBLE);
        }

        // Only "Y" shows the duty icon and label, and any other value hides them.
        if (list.get(position).getRotaDoctor().equals("Y")){
            holder.doctors_zhibanimg.setVisibility(View.VISIBLE);
            holder.doctors_zhiban.setVisibility(View.VISIBLE);
        } else {
            holder.doctors_zhibanimg.setVisibility(View.GONE);
            holder.doctors_zhiban.setVisibility(View.GONE);
        }




        // A new listener replaces the previous one on every bind. It reads the list at the
        // captured position when tapped, so the list must still hold that index then.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoctorClick.DoctorItem(list.get(position).getDoctorid(),list.get(position).getDoctorname(),list.get(position).getTelephone());
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views. doctors_shuxian is the separator whose visibility follows title and
     * level, and doctors_zhibanimg with doctors_zhiban form the duty marker.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        CircleImageView doctors_img;
        TextView doctors_name,doctors_duty,doctors_shuxian,doctors_title,doctors_zhiban;
        ImageView doctors_zhibanimg;

        public ItemViewHolder(View itemView) {
            super(itemView);
            doctors_img = (CircleImageView) itemView.findViewById(R.id.doctors_img);
            doctors_name = (TextView) itemView.findViewById(R.id.doctors_name);
            doctors_duty = (TextView) itemView.findViewById(R.id.doctors_duty);
            doctors_shuxian =  (TextView) itemView.findViewById(R.id.doctors_shuxian);
            doctors_title =  (TextView) itemView.findViewById(R.id.doctors_title);
            doctors_zhibanimg =  (ImageView) itemView.findViewById(R.id.doctors_zhibanimg);
            doctors_zhiban =  (TextView) itemView.findViewById(R.id.doctors_zhiban);
        }
    }
}
