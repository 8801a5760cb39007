/*
 * Fetches all of the user's cases in one request and shows their thumbnails in a grid grouped into
 * sections. onCreate reads the stored token, builds the views, opens a progress dialog and sends a
 * SelectAllBean request tagged 41 through UserDataManager. The reply arrives in onNext, which
 * flattens every group's entries into GridItem cells plus a parallel list of full photo URLs. It
 * then numbers the sections and hands the cells to StickyGridAdapter. Tapping a cell opens
 * ViewPagerImageView at that position. Code 901999 swaps the grid for an image, and other codes
 * show the server message.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.SelectAllBean;
import com.dalnotix.miaoyi.ui.i.health.GridItem;
import com.dalnotix.miaoyi.ui.i.health.StickyGridAdapter;
import com.dalnotix.miaoyi.ui.i.health.ViewPagerImageView;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class AllInfluenceCaseCheckActivity extends BaseActivity {
    private Toolbar toolbar;
    private ProgressDialog mProgressDialog;
    private String token;
    private GridView mGridView;
    private ImageView tupian2333;
    /**
     * Static, so the counter is shared by every instance of this activity in the process and is
     * not reset in onCreate; a second visit continues numbering where the first stopped.
     */
    private static int section = 1;

    /**
     * Grid cells in display order; each is appended together with its full photo URL in onNext, so
     * a cell's index equals its photo's index in that URL list.
     */
    private List<GridItem> mGirdList = new ArrayList<>();
    /**
     * Maps each distinct getPath value to the section number it received, so repeated values reuse
     * one section.
     */
    private Map<String, Integer> sectionMap = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_influence_case_check);

        SharedPreferences MyPreferences = getSharedPreferences("USERDATE", MODE_PRIVATE);
        // Null when no token has been stored.
        token = MyPreferences.getString("token", null);

        initView();
        initCtrl();

        QuerData();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_case_check_influence);
        mGridView = (GridView) findViewById(R.id.asset_grid);
        tupian2333 = (ImageView) findViewById(R.id.tupian2333);
        // show resolves to the static ProgressDialog.show, so the field being null at this point
        // does not matter; onNext or onError dismisses it.
        mProgressDialog = mProgressDialog.show(this, null, getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);
    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void QuerData() {
        SelectAllBean date = new SelectAllBean();
        date.setToken(token);

        Gson gson = new Gson();
        String data = gson.toJson(date);
        // The tag 41 comes back as what in onNext and onError, which is how onNext recognises this
        // reply.
        UserDataManager.getInstance().SelectAllBean(data, getSubscriber(41));
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(this, getString(R.string.Network_anomalies7), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        if (41 == what) {
            SelectAllBean date = (SelectAllBean) object;
            if (date.getCode().equals("0")) {
                List<String> photoUrls = new ArrayList<>();
                // Example: groups holding 2 and 1 entries yield cells 0, 1 and 2 with their URLs
                // at the same indexes.
                for (int i = 0; i < date.getAllCase().size(); i++) {
                    for (int j = 0; j < date.getAllCase().get(i).getValue().size(); j++) {
                        mGirdList.add(new GridItem(date.getAllCase().get(i).getDate().toString(), date.getAllCase().get(i).getValue().get(j).getMiniphoto().toString()));
                        photoUrls.add(date.getAllCase().get(i).getValue().get(j).getPhoto().toString());
                    }
                }

                // Example with section at 1 and keys A, A, B: the first A gets 1 and is stored,
                // the second A reuses 1, and B gets 2, leaving section at 3.
                ListIterator<GridItem> it = mGirdList.listIterator();
                while (it.hasNext()) {
                    GridItem mGridItem = it.next();
                    String ym = mGridItem.getPath();
                    //判断Map中是否存在key，包含只是说key的名称相同，但是value不一定相同。即使不相同，也不会进入if体中
                    if (!sectionMap.containsKey(ym)) {
                        //防止混乱，当有相同ym时，直接将相同的添加一样的section，而且sectionMap也不新增
                        //key是ym值，value是section值
                        mGridItem.setSection(section);
                        sectionMap.put(ym, section);
                        section++;
                    } else {
                        mGridItem.setSection(sectionMap.get(ym));
                    }
                }
                mGridView.setAdapter(new StickyGridAdapter(this, mGirdList, mGridView));

                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent in = new Intent(AllInfluenceCaseCheckActivity.this, ViewPagerImageView.class);
                        // position indexes photoUrls directly, which relies on both lists having
                        // been filled in the same order.
                        in.putExtra("number", position);
                        in.putExtra("list", (Serializable)photoUrls);
                        startActivity(in);
                    }
                });

            } else if (date.getCode().equals("901999")) {
                tupian2333.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, date.getMessgae(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
