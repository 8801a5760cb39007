/*
 * Adapts a list of GridItem to the header grid. getView draws one square thumbnail per item.
 * getHeaderId groups items by their section number, and getHeaderView labels each group with an
 * item's path. StickyGridHeadersGridView wraps this adapter because it implements
 * StickyGridHeadersSimpleAdapter, and it calls getHeaderId on neighbouring items to find where
 * each group starts.
 */
package com.dalnotix.miaoyi.ui.i.health;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.health.stickyheadergridview.StickyGridHeadersSimpleAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 图片按日期分组：每个头部显示日期，其下是该日期的图片（Picasso 加载）。
 */
public class StickyGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private Context context;
    private List<GridItem> list;
    /**
     * Held only to read the column width, which is needed to make each thumbnail square.
     */
    private GridView mGridView;

    public StickyGridAdapter(Context context, List<GridItem> list, GridView mGridView) {
        this.context = context;
        this.list = list;
        this.mGridView = mGridView;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.health_grid_item, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.grid_item_image);
        //正方形缩略图
        int width = mGridView.getColumnWidth();
        // getColumnWidth can return 0 before the grid is laid out; in that case the row keeps the
        // layout's own height instead of collapsing to zero.
        if (width > 0) {
            image.getLayoutParams().height = width;
        }
        // fit() sizes the load to the ImageView, so the height set above must already be in place;
        // centerCrop then fills the square and trims what overflows.
        Picasso.with(context).load(list.get(position).getImage()).fit().centerCrop().into(image);
        return convertView;
    }

    //同一日期（同一 section）的图片在同一个头部下
    @Override
    public long getHeaderId(int position) {
        // The grid compares each id only with the previous item's, so items of one section must
        // sit next to each other in the list, or one date gets several headers.
        return list.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // The grid passes the position of a group's first item, so that item's path labels the
        // whole group.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.health_grid_header, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.grid_header_date)).setText(list.get(position).getPath());
        return convertView;
    }
}
