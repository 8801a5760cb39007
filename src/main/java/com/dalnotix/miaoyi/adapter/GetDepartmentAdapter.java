/*
 * Shows departments as RecyclerView rows with a fixed icon, the department name and the hospital
 * name, and passes a tapped row's department id and name to OnItemDepartmentClick. The listener is
 * called without a null check, so setOnItemDepartmentClick has to be called before rows are
 * tapped.
 */
package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.bean.GetDepartmentBean;
import com.dalnotix.miaoyi.net.RequestUrl;

import java.util.List;

public class GetDepartmentAdapter extends RecyclerView.Adapter<GetDepartmentAdapter.ItemViewHolder> {

    private Context context;
    /**
     * Held by reference; the row count and each bind read it directly.
     */
    private List<GetDepartmentBean.ResultMapBean> list;
    OnItemDepartmentClick onItemDepartmentClick;
    /**
     * Receives the tapped row's department id first, then its name.
     */
    public interface  OnItemDepartmentClick{
       void departmentClick(String deptId,String deptName);
    }
    public void setOnItemDepartmentClick(OnItemDepartmentClick departmentClick) {
        this.onItemDepartmentClick = departmentClick;
    }

    private String URL="";

    public GetDepartmentAdapter(Context context, List<GetDepartmentBean.ResultMapBean> list) {
        new RequestUrl();
        this.context = context;
        this.list = list;
    }

    @Override
    public GetDepartmentAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null parent means the row root's layout_* attributes are ignored.
        View view=LayoutInflater.from(context).inflate(R.layout.department_item,null);
        return new GetDepartmentAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GetDepartmentAdapter.ItemViewHolder holder, final int position) {

        // Every row gets the same icon, so a recycled holder never carries over an image from
        // another row.
        holder.group_img.setImageResource(R.mipmap.ico_departments);
        holder.group_name.setText(list.get(position).getDeptname());
        holder.group_yiyuan.setText(list.get(position).getHospitalname());
        // A new listener on each bind keeps a recycled holder tied to its current row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemDepartmentClick.departmentClick(list.get(position).getDeptid(),list.get(position).getDeptname());
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the icon and the two text views once per holder.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        CircleImageView group_img;
        TextView group_name,group_yiyuan;
        public ItemViewHolder(View itemView) {
            super(itemView);
            group_img =(CircleImageView)itemView.findViewById(R.id.group_img);
            group_name =(TextView) itemView.findViewById(R.id.group_name);
            group_yiyuan =(TextView) itemView.findViewById(R.id.group_yiyuan);
        }
    }
}
