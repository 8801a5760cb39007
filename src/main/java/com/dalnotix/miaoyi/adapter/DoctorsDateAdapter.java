/*
 * Renders doctors as RecyclerView rows with a photo, name, duty, department and two status badges,
 * and forwards a tapped row's data as thirteen strings to OnItemDoctorClick. The photo path
 * chooses between a default doctor icon and a Picasso load, and the sex text chooses which error
 * image that load falls back to. The status code chooses the badge pair. Taps do nothing until
 * setOnItemDoctorClick supplies a listener.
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
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.bean.Doctors;

import java.util.List;
import java.util.Map;

public class DoctorsDateAdapter extends RecyclerView.Adapter<DoctorsDateAdapter.ItemViewHolder> {

    private  List<Doctors> list;
    private String URL="";
    private Map dictionaryMap;
    private Context context;
    OnItemDoctorClick onItemDoctorClick;
    public DoctorsDateAdapter(List<Doctors> list, Context context) {
        new RequestUrl();
        this.list = list;
        this.context = context;
    }
    public interface OnItemDoctorClick {
           /**
            * Arguments arrive in the order used by the call: status, id, name, sex, department,
            * professional field, duty, photo, working unit, unit grade, follow flag, phone, doctor
            * type.
            */
           void DoctorItemClick(String s,String s1,String s2,String s3,String s4,String s5,String s6,String s7,String s8,String s9,String follow,String phone,String doctor_type);
    }
    public void  setOnItemDoctorClick(OnItemDoctorClick onItemDoctorClick){
        this.onItemDoctorClick=onItemDoctorClick;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the row root's layout_* attributes are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.doctoy_item, null);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {

        // getPhoto must be non-null. An empty path shows the default doctor icon without going
        // through Picasso.
        if(list.get(position).getPhoto().equals("")){
            holder.doctor_img.setImageResource(R.mipmap.ico_default_doctor);
        }else {
            // Sex is compared with the localized R.string.Man and R.string.Women text, and only
            // picks which fallback image shows on a load error. If sex matches neither, the image
            // is cleared.
            if (list.get(position).getSex().equals(context.getString(R.string.Man))) {
                // Decodes at 100x100 in RGB_565, which uses 2 bytes per pixel instead of
                // ARGB_8888's 4. The placeholder shows while the image loads.
                Picasso.with(context).load(URL + list.get(position).getPhoto())
                        .placeholder(R.mipmap.ceshi)
                        .error(R.mipmap.konghead1)
                        .config(Bitmap.Config.RGB_565)
                        .resize(100, 100)
                        .into(holder.doctor_img);
            }else if (list.get(position).getSex().equals(context.getString(R.string.Women))){
                Picasso.with(context).load(URL + list.get(position).getPhoto())
                        .placeholder(R.mipmap.ceshi)
                        .error(R.mipmap.konghead2)
                        .config(Bitmap.Config.RGB_565)
                        .resize(100, 100)
                        .into(holder.doctor_img);
            } else {
                // Cancelling stops an earlier load queued for this recycled view from landing
                // after the image is cleared.
                Picasso.with(context).cancelRequest(holder.doctor_img);
                holder.doctor_img.setImageDrawable(null);
            }
        }
        holder.docName.setText(list.get(position).getName());
        holder.docDuty.setText(list.get(position).getDuty());
        holder.department1.setText(list.get(position).getDepartment());
         // Status maps to the badge pair as follows: "0" shows blank and blank, "1" shows single
         // and armour, "2" shows talk and blank, "3" shows attention and armour. Any other value
         // leaves both badges as they were.
         if (list.get(position).getStatus().equals("0")){
             holder.img_shenfen.setImageResource(R.mipmap.kongbai);
             holder.img_sanji.setImageResource(R.mipmap.kongbai);
         }
        else  if(list.get(position).getStatus().equals("1")){
             holder.img_shenfen.setImageResource(R.mipmap.doctor_single);
             holder.img_sanji.setImageResource(R.mipmap.doctor_armour);
        }
        else if(list.get(position).getStatus().equals("2")){
             holder.img_shenfen.setImageResource(R.mipmap.doctor_talk);
             holder.img_sanji.setImageResource(R.mipmap.kongbai);
        }
        else if(list.get(position).getStatus().equals("3")){
             holder.img_shenfen.setImageResource(R.mipmap.doctor_attention);
             holder.img_sanji.setImageResource(R.mipmap.doctor_armour);
         }
        // Rebuilt on each bind so a recycled holder reports its current row. The fields are read
        // from list at tap time by the captured position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(onItemDoctorClick!=null){
                   onItemDoctorClick.DoctorItemClick(list.get(position).getStatus(),
                           list.get(position).getId(),
                           list.get(position).getName(),
                           list.get(position).getSex(),
                           list.get(position).getDepartment(),
                           list.get(position).getProfessionalField(),
                           list.get(position).getDuty(),
                           list.get(position).getPhoto(),
                           list.get(position).getWorkingUnit(),
                           list.get(position).getWorkingUnitGrade(),
                           list.get(position).getIsfollow(),
                           list.get(position).getPhone(),
                           list.get(position).getDoctor_type());
               }
            }
        });
        // 设置item的背景
        holder.itemView.setBackgroundResource(R.drawable.back_recyclerview);
    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds each row's views once so that binds only fill them in.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        CircleImageView doctor_img;
        TextView docName;
        TextView docDuty;
        TextView department1;
        ImageView img_shenfen,img_sanji;
        public ItemViewHolder(View itemView) {
            super(itemView);
            doctor_img = (CircleImageView) itemView.findViewById(R.id.doctor_img);
            docName = (TextView) itemView.findViewById(R.id.docName);
            docDuty = (TextView) itemView.findViewById(R.id.docDuty);
            department1 = (TextView) itemView.findViewById(R.id.department1);
            img_shenfen = (ImageView) itemView.findViewById(R.id.img_shenfen);
            img_sanji = (ImageView) itemView.findViewById(R.id.img_sanji);
        }
    }

}
