/*
 * Lists friends as RecyclerView rows with an avatar, name and health score, and reports a tapped
 * row's isshowdata, name and id to OnItemFriendsClick. Avatars load through Picasso when the photo
 * path is non-empty; otherwise any pending load for the recycled view is cancelled and the
 * placeholder is shown. The tap handler calls the listener without a null check, so
 * setOnItemFriendsClick must be called before rows can be tapped.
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
import com.dalnotix.miaoyi.ui.i.bean.FriendsPostReturn;

import java.util.List;

public class FriendsRecyclerAdapter extends RecyclerView.Adapter<FriendsRecyclerAdapter.ItemViewHolder> {
    private  List<FriendsPostReturn.FriendsMessage> list;
    private String URL = "";
    private Context context;
    /**
     * Package-private and null until setOnItemFriendsClick is called.
     */
    OnItemFriendsClick onItemFriendsClick;
    public FriendsRecyclerAdapter(List<FriendsPostReturn.FriendsMessage> list, Context context) {
        new RequestUrl();
        this.list = list;
        this.context = context;
    }
    public interface OnItemFriendsClick {
        void FriendsClick(String s,String name,String id);
    }
    public void  setOnItemFriendsClick(OnItemFriendsClick onItemFriendsClick){
        this.onItemFriendsClick=onItemFriendsClick;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         View itemView= LayoutInflater.from(context).inflate(R.layout.friends_item,null);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // getPhoto must be non-null. A non-empty path is loaded at 100x100 in RGB_565, with the
        // failure image on error.
        if (!list.get(position).getPhoto().equals("")) {
            Picasso.with(context).load(URL + list.get(position).getPhoto())
                    .placeholder(R.mipmap.ceshi)
                    .error(R.mipmap.imgload_fail)
                    .config(Bitmap.Config.RGB_565)
                    .resize(100,100)
                    .into(holder.friend_head);
        } else {
            // Cancels any load still pending for this recycled view so it cannot overwrite the
            // placeholder.
            Picasso.with(context).cancelRequest(holder.friend_head);
            holder.friend_head.setImageResource(R.mipmap.ceshi);
        }
        holder.friend_name.setText(list.get(position).getName());

        holder.friend_number.setText(list.get(position).getHealth_score());

        // Set on each bind so the tap reads the current row through the captured position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getIsshowdata goes through toString, so it must be non-null; it arrives first,
                // followed by name and id.
                onItemFriendsClick.FriendsClick(list.get(position).getIsshowdata().toString(),list.get(position).getName(),list.get(position).getId());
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
     * Resolves the avatar, name and score views once per holder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView friend_head;
        TextView friend_name, friend_number;
        public ItemViewHolder(View itemView) {
            super(itemView);
            friend_head = (ImageView) itemView.findViewById(R.id.friend_head);
            friend_name = (TextView) itemView.findViewById(R.id.friend_name);
            friend_number = (TextView) itemView.findViewById(R.id.friend_number);
        }
    }
}
