/*
 * Shows the image URLs from the "list" extra in a swipeable pager, opening at the "number" index.
 * Each entry gets the url field as a prefix before the list goes to MyViewPagerIMGAdapter.
 */
package com.dalnotix.miaoyi.ui.i.health;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.health.stickyheadergridview.MyViewPagerIMGAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerImageView extends AppCompatActivity {
    private ViewPager viewPager;
    private int position;
    private List<String> mGirdList;
    private String url;
    public ViewPagerImageView() {
        new RequestUrl();
        this.url = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager_image_view);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPagerIMG);
        // Falls back to the first page when the extra is missing.
        this.position = this.getIntent().getIntExtra("number", 0);
        // Raw cast of the serialized extra; the sender passes an ArrayList of strings.
        this.mGirdList = (List) this.getIntent().getSerializableExtra("list");//接受mGirdList
        final List<String> list = new ArrayList<>();

        for (int i = 0; i < mGirdList.size(); i++) {
            String img = this.url + this.mGirdList.get(i);
            list.add(img);
        }
        MyViewPagerIMGAdapter adapter = new MyViewPagerIMGAdapter(list, this);
        this.viewPager.setAdapter(adapter);//viewpager设置适配器


        // Called after setAdapter so that the pager has pages to move to.
        this.viewPager.setCurrentItem(this.position);
    }
}
