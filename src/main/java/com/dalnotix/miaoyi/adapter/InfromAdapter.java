/*
 * Shows messages with an avatar, name and text. Each message has either agree and refuse buttons
 * or a status line. Tapping a button reports the message's alias, jpushid and userfriendid with a
 * flag ("0" to agree, "1" to refuse) through OnItemAgreeOrFailClick. That callback must be set
 * before a button can be tapped. The adapter starts with no rows, and setMessageList swaps in a
 * new list and redraws every row.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.bean.InfromDates;

import java.util.ArrayList;
import java.util.List;

public class InfromAdapter extends RecyclerView.Adapter<InfromAdapter.ItemViewHolder> {

    /**
     * Prefix put before each photoMini path for Picasso. It is set in the constructor.
     */
    private String URL;
    OnItemAgreeOrFailClick onItemAgreeOrFailClick;
    private Context context;
    /**
     * Starts as an empty list, so getItemCount returns 0 until setMessageList is called.
     */
    private List<InfromDates.InfromMessage> list;


    /**
     * Keeps the caller's list itself, not a copy. notifyDataSetChanged rebinds every visible row,
     * so later edits to that list need another notify call.
     */
    public void setMessageList(List<InfromDates.InfromMessage> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public InfromAdapter(Context context) {
        new RequestUrl();
        URL = "";
        list = new ArrayList<>();
        this.context = context;
    }

    public void setOnItemAgreeOrFailClick(OnItemAgreeOrFailClick onItemAgreeOrFailClick) {
        this.onItemAgreeOrFailClick = onItemAgreeOrFailClick;
    }

    /**
     * The flag is "0" when btn_agree is tapped and "1" when btn_fail is tapped.
     */
    public interface OnItemAgreeOrFailClick {
        void ReturnClick(String alias, String jpushId, String flag, String userFriendId);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.infrom_item, null);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        //在此方法中，已在xml中定义了item使用的UI组件，所以可进行UI的初始化操作
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {

        // An empty photoMini skips loading and shows the placeholder image in inform_head.
        if (!list.get(position).getPhotoMini().equals("")) {
            // While loading, ceshi is shown. If the load fails, imgload_fail is shown instead.
            Picasso.with(context)
                    .load(URL + list.get(position).getPhotoMini())
                    .placeholder(R.mipmap.ceshi)
                    .error(R.mipmap.imgload_fail)
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.inform_head);
        } else {
            // This drops any load still pending from the holder's earlier row, so it cannot
            // replace the placeholder set next.
            Picasso.with(context).cancelRequest(holder.inform_head);
            holder.inform_head.setImageResource(R.mipmap.ceshi);
        }
        // toString is called on name, message, isread and issuccess, so none of them may be null.
        holder.inform_name.setText(list.get(position).getName().toString());
        holder.inform_show.setText(list.get(position).getMessage().toString());

        // isread "0" hides linear6 and shows linear7 with a status text: "Added" when issuccess is
        // "0", otherwise "Refused_to_add". For other isread values linear6 is shown and linear7
        // hidden.
        if (list.get(position).getIsread().toString().equals("0")){
            if (list.get(position).getIssuccess().toString().equals("0")){
                holder.linear6.setVisibility(View.GONE);
                holder.linear7.setVisibility(View.VISIBLE);
                holder.inform_show.setText(list.get(position).getMessage().toString());
                holder.text_compilte.setText(context.getString(R.string.Added));
            }else{
                holder.linear6.setVisibility(View.GONE);
                holder.linear7.setVisibility(View.VISIBLE);
                holder.text_compilte.setText(context.getString(R.string.Refused_to_add));
                holder.inform_show.setText(list.get(position).getMessage().toString());
            }
        } else {
            holder.linear6.setVisibility(View.VISIBLE);
            holder.linear7.setVisibility(View.GONE);
        }

        // Both button listeners are replaced on each bind and read the list at the captured
        // position. The list must still hold that index when a button is tapped.
        holder.btn_fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // btn_fail reports flag "1". Apart from the flag, the values match the agree
                // button.
                onItemAgreeOrFailClick.ReturnClick(list.get(position).getAlias(), list.get(position).getJpushid(), "1", list.get(position).getUserfriendid());
            }
        });

        holder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemAgreeOrFailClick.ReturnClick(list.get(position).getAlias(), list.get(position).getJpushid(), "0", list.get(position).getUserfriendid());
            }
        });

        // hide the divider below the last item
        if (position == list.size() - 1){
            holder.infromxian.setVisibility(View.GONE);
        } else {
            // A recycled holder that last showed the final row arrives with the divider gone. With
            // 3 messages, position 2 hides it and positions 0 and 1 must show it again here.
            holder.infromxian.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views. linear6 and linear7 swap visibility by read state, and infromxian is
     * the divider below the row.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView inform_head;
        TextView inform_name, inform_show;
        Button btn_fail, btn_agree;
        LinearLayout linear6,linear7;
        TextView text_compilte, infromxian;

        public ItemViewHolder(View itemView) {
            super(itemView);
            inform_head = (ImageView) itemView.findViewById(R.id.inform_head);
            inform_name = (TextView) itemView.findViewById(R.id.inform_name);
            inform_show = (TextView) itemView.findViewById(R.id.inform_show);
            btn_fail = (Button) itemView.findViewById(R.id.btn_fail);
            btn_agree = (Button) itemView.findViewById(R.id.btn_agree);
            linear6 = (LinearLayout) itemView.findViewById(R.id.linear6);
            linear7 = (LinearLayout) itemView.findViewById(R.id.linear7);
            text_compilte = (TextView) itemView.findViewById(R.id.text_compilte);
            infromxian=(TextView) itemView.findViewById(R.id.infromxian);

        }
    }
}
