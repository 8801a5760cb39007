package com.dalnotix.miaoyi.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages the home banner: page i shows the image at urls[i] in images[i]. The urls are absolute.
 */
public class BannerViewPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> urls;
    private List<ImageView> images;

    public BannerViewPagerAdapter(Context context, List<String> urls, List<ImageView> images) {
        this.context = context;
        this.urls = urls;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = images.get(position);
        // An empty url (no banner set on the server) leaves the page blank.
        if (urls.get(position) != null && !urls.get(position).equals("")) {
            Picasso.with(context).load(urls.get(position)).into(image);
        }
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
