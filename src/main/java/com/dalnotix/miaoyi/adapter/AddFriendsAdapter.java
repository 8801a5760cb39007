/*
 * Binds friend-search results into RecyclerView rows that show an avatar, username, phone and an
 * add-request button. Each bind reads the USERDATE preferences and shows the added label instead
 * of the button when the row's phone equals the stored userName or its issuccess is "0".
 * Otherwise, tapping the button passes the row's ID to the OnItemAskClick listener and swaps the
 * button for the waiting label. A tap does nothing until setOnItemAskClick has supplied a
 * listener.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.bean.FriendsSeek;

import java.util.List;

public class AddFriendsAdapter extends RecyclerView.Adapter<AddFriendsAdapter.ItemViewHolder> {
    /**
     * Held by reference, so getItemCount and each bind read whatever the owner has put in it. The
     * owner must notify the adapter after changing it.
     */
    private  List<FriendsSeek.SeekMessage> list;
    private String URL = "";
    private Context context;
    /**
     * Package-private listener, null until setOnItemAskClick is called; the click handler checks
     * it before use.
     */
    OnItemAskClick onItemSeekClick;
    public AddFriendsAdapter(List<FriendsSeek.SeekMessage> list, Context context) {
        new RequestUrl();
        this.list = list;
        this.context = context;
    }
    /**
     * Receives the ID of the row whose request button was tapped.
     */
    public interface OnItemAskClick {
        void AskClick(String id);
    }
    public void  setOnItemAskClick(OnItemAskClick onItemSeekClick){
        this.onItemSeekClick=onItemSeekClick;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

         // Inflating with a null parent means the item root's layout_* attributes are not applied.
         View itemView= LayoutInflater.from(context).inflate(R.layout.addfriends_item,null);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        // A photo is only requested when getPhotoMini() is non-empty, and it must not be null or
        // equals() throws. With an empty path the image view shows the placeholder.
        if (!list.get(position).getPhotoMini().equals("")) {
            Picasso.with(context).load(URL + list.get(position).getPhotoMini())
                    .placeholder(R.mipmap.ceshi)
                    .error(R.mipmap.imgload_fail)
                    .config(Bitmap.Config.RGB_565)
                    .resize(100,100)
                    .into(holder.addfriend_head);
        } else {
            Picasso.with(context).cancelRequest(holder.addfriend_head);
            holder.addfriend_head.setImageResource(R.mipmap.ceshi);
        }
        holder.addfriend_name.setText(list.get(position).getUsername().toString());
        holder.addfriend_show.setText(list.get(position).getPhone().toString());
        // The stored userName is compared with the row's phone, so a row whose phone equals it is
        // treated as the current user.
        SharedPreferences sharedPreferences = context.getSharedPreferences("USERDATE",Context.MODE_PRIVATE);
        String xName = sharedPreferences.getString("userName","");
        // Both conditions compare strings, so getPhone and getIssuccess must be non-null. This
        // branch changes only btn_ask and text_yitianjia, and leaves text_dengdai and qinyoudexian
        // as they were.
        if (list.get(position).getPhone().equals(xName)||list.get(position).getIssuccess().equals("0")) {
            holder.btn_ask.setVisibility(View.GONE);
            holder.text_yitianjia.setVisibility(View.VISIBLE);
        }else{
            holder.btn_ask.setVisibility(View.VISIBLE);
            holder.text_yitianjia.setVisibility(View.GONE);
            holder.text_dengdai.setVisibility(View.GONE);
            // A new listener is set on each bind, so a recycled holder always reports the row it
            // currently shows. The captured position is read from list when the tap happens.
            holder.btn_ask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemSeekClick!=null){
                       onItemSeekClick.AskClick(list.get(position).getID());
                        // Only the view changes here. A later rebind of the same row goes through
                        // the else branch again and shows the button again.
                        holder.btn_ask.setVisibility(View.GONE);
                        holder.text_dengdai.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Hides the divider on the final row only: with 3 items, position 2 hides it and
            // positions 0 and 1 show it.
            if(position == list.size() - 1){
                holder.qinyoudexian.setVisibility(View.GONE);
            }else{
                holder.qinyoudexian.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up its views once when created, so later binds only set their content.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{
        ImageView addfriend_head;
        TextView addfriend_name, addfriend_show,text_yitianjia, text_dengdai,qinyoudexian;
        Button btn_ask;
        public ItemViewHolder(View itemView) {
            super(itemView);
            addfriend_head = (ImageView) itemView.findViewById(R.id.addfriend_head);
            addfriend_name = (TextView) itemView.findViewById(R.id.addfriend_name);
            addfriend_show = (TextView) itemView.findViewById(R.id.addfriend_show);
            btn_ask = (Button) itemView.findViewById(R.id.btn_ask);
            text_yitianjia = (TextView)itemView.findViewById(R.id.text_yitianjia);
            text_dengdai = (TextView)itemView.findViewById(R.id.text_dengdai);
            qinyoudexian = (TextView)itemView.findViewById(R.id.qinyoudexian);
        }
    }
}
