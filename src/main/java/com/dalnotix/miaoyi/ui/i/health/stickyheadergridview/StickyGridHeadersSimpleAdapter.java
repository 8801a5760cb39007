/*
 * Extends a list adapter so each item position maps to a header id, with a view built for the
 * header of that position.
 */
package com.dalnotix.miaoyi.ui.i.health.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter{
    public long getHeaderId(int position);
    public View getHeaderView(int position, View convertView, ViewGroup parent);
}
