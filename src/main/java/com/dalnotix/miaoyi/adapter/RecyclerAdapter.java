/*
 * Lists point records, one row each. A row shows the record's content, its amount with a sign
 * picked by type, and its creation time cut to the first 19 characters. The list passed to the
 * constructor is kept and read on every bind, and getItemCount returns its size.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.IntegralList;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ItemViewHolder> {
    private Context context;
    /**
     * Rows shared with the caller. Each position reads its record from here.
     */
    private List<IntegralList.CaseUser> list;

    public RecyclerAdapter(List<IntegralList.CaseUser> list, Context context){
        this.list = list;
        this.context=context;
    }
    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.integral_item, null);
        ItemViewHolder itemViewHolder = new ItemViewHolder(view);
        //在此方法中，已在xml中定义了item使用的UI组件，所以可进行UI的初始化操作
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {


        String time;

        // Type "1" is shown as a deduction with "-" and "0" as an addition with "+". Any other
        // type shows the content and the amount without a sign.
        if (list.get(position).getType().equals("1")){
            holder.addIn.setText(list.get(position).getContent().toString());
            // The sign is added as text, so an integral of 5 shows as "-5" here and "+5" in the
            // type "0" branch.
            holder.numberIn.setText("-"+ list.get(position).getIntegral());
        }else  if (list.get(position).getType().equals("0")){
            holder.addIn.setText(list.get(position).getContent().toString());
            holder.numberIn.setText("+"+ list.get(position).getIntegral());
        }else {
            holder.addIn.setText(list.get(position).getContent().toString());
            holder.numberIn.setText(""+ list.get(position).getIntegral());
        }
        // substring(0, 19) throws StringIndexOutOfBoundsException for shorter strings, so
        // create_time must have at least 19 characters.
        time = list.get(position).getCreate_time().toString().substring(0, 19);
        holder.timeIn.setText(time);


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the three text views: addIn holds the content, timeIn the time and numberIn the
     * signed amount.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView addIn,timeIn,numberIn;
        public ItemViewHolder(View itemView) {
            super(itemView);
            addIn=(TextView)itemView.findViewById(R.id.addIn);
            timeIn=(TextView)itemView.findViewById(R.id.timeIn);
            numberIn=(TextView)itemView.findViewById(R.id.numberIn);
        }
    }
}
