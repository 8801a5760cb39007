/*
 * Feeds a ViewPager with one full-size ImageView per image address in the list. instantiateItem
 * creates the view, adds it to the container and starts a Picasso load, and destroyItem removes it
 * again. The view itself serves as the page key, so isViewFromObject compares by identity.
 */
package com.dalnotix.miaoyi.ui.i.health.stickyheadergridview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 大图浏览：每页一张图片，按地址用 Picasso 加载。
 */
public class MyViewPagerIMGAdapter extends PagerAdapter {
    private List<String> list;
    private Context context;

    public MyViewPagerIMGAdapter(List<String> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new view is made for every page, with no reuse; pages the pager drops are removed in
        // destroyItem.
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Picasso.with(context).load(list.get(position)).into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This cast works because instantiateItem returned the ImageView itself as the page
        // object.
        container.removeView((View) object);
    }
}
