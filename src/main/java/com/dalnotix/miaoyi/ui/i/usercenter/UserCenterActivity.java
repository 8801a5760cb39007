/*
 * The seven ids in ROWS all get this activity as their click listener, and onClick turns the
 * tapped id into the next screen. The toolbar's navigation arrow has its own listener that only
 * finishes. Every other row uses a plain startActivity, but the head row uses
 * startActivityForResult. onResume copies the name and photo address from prefs USERDATE into the
 * views, so changes written by the opened screens appear when the user returns.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.relative.FriendsActivity;
import com.dalnotix.miaoyi.ui.i.relative.InformActivity;
import com.dalnotix.miaoyi.utils.LTHeadPopActivity;
import com.squareup.picasso.Picasso;

/**
 * User centre: shows the stored name and photo and leads to the user-centre screens.
 */
public class UserCenterActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private ImageView img_user_head;
    private TextView tv_user_name;
    /**
     * Every id here is wired to onClick in onCreate, and no other view uses this listener. A new
     * row needs its id here and a case in onClick.
     */
    private static final int[] ROWS = {R.id.tv_user_data, R.id.tv_user_head, R.id.tv_friends, R.id.tv_inform,
            R.id.tv_integral, R.id.tv_qr_code, R.id.tv_remind};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        toolbar = (Toolbar) findViewById(R.id.toolbar_user_center);
        img_user_head = (ImageView) findViewById(R.id.img_user_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Each id must exist in activity_user_center, because findViewById returning null would
        // make the setOnClickListener call fail.
        for (int id : ROWS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * Read on every resume: UserActivity saves the edited name and LTHeadPopActivity the new photo
     * address under USERDATE before they finish.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        // A missing name shows as empty text.
        tv_user_name.setText(sp.getString("name", ""));
        String photo = sp.getString("photo", "");
        // With no stored photo, the ImageView keeps whatever the layout gave it. Otherwise Picasso
        // loads the address asynchronously into the view, replacing the earlier image.
        if (!photo.equals("")) {
            Picasso.with(this).load(photo).into(img_user_head);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_user_data:
                intent = new Intent(this, UserActivity.class);
                break;
            case R.id.tv_user_head:
                // LTHeadPopActivity answers with setResult; the new photo is read back in onResume.
                startActivityForResult(new Intent(this, LTHeadPopActivity.class), 1);
                return;
            case R.id.tv_friends:
                intent = new Intent(this, FriendsActivity.class);
                break;
            case R.id.tv_inform:
                intent = new Intent(this, InformActivity.class);
                break;
            case R.id.tv_integral:
                intent = new Intent(this, InstallActivity.class);
                break;
            case R.id.tv_qr_code:
                intent = new Intent(this, TwoDimensionCodePageActivity.class);
                // The stored UserId, or an empty string when none has been saved.
                intent.putExtra("userId", getSharedPreferences("USERDATE", MODE_PRIVATE).getString("UserId", ""));
                break;
            default: // R.id.tv_remind
                intent = new Intent(this, Remind1Activity.class);
                break;
        }
        // Every case except the head row reaches this line with intent set, because that row
        // returns early.
        startActivity(intent);
    }
}
