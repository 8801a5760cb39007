/*
 * Extends a list adapter with grouped sections: a header count, each header's item count, and a
 * view for each header.
 */
package com.dalnotix.miaoyi.ui.i.health.stickyheadergridview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter{
    public int getNumHeaders();
    public int getCountForHeader(int header);
    public View getHeaderView(int position, View convertView, ViewGroup parent);
}
