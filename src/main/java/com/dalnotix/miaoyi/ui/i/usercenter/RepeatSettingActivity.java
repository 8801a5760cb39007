/*
 * Lets the user pick one of two repeat options and returns it to the caller. Tapping an option
 * shows its check image, puts that option's label text into the result intent as extra "result"
 * with result code 2, and finishes. The back image finishes without a result, so the caller
 * receives the default cancel result and keeps its current value.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;

public class RepeatSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView img_left_reback;
    /**
     * Result intent filled by whichever option is tapped; the activity finishes immediately after,
     * so it carries at most one choice.
     */
    Intent intent = new Intent();
    private LinearLayout ll_sunday;
    private LinearLayout ll_monday;
    private ImageView img_sunday;
    private ImageView img_monday;
    private TextView tv_sunday;
    private TextView tv_monday;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_setting);
        initView();
        ll_sunday.setOnClickListener(this);
        ll_monday.setOnClickListener(this);
        img_left_reback.setOnClickListener(this);
    }

    private void initView(){
        img_left_reback = (ImageView)findViewById(R.id.img_left_reback);
        ll_sunday = (LinearLayout)findViewById(R.id.ll_sunday);
        ll_monday = (LinearLayout)findViewById(R.id.ll_monday);
        img_sunday = (ImageView)findViewById(R.id.img_sunday);
        img_monday = (ImageView)findViewById(R.id.img_monday);
        tv_sunday = (TextView) findViewById(R.id.tv_sunday);
        tv_monday = (TextView) findViewById(R.id.tv_monday);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left_reback:
                finish();
                break;
            case R.id.ll_sunday:
                img_sunday.setVisibility(View.VISIBLE);
                intent.putExtra("result",tv_sunday.getText().toString());
                // Result code 2 lets the caller tell this screen's reply apart from other screens
                // that also return an extra named "result".
                setResult(2,intent);
                finish();
                break;
            case R.id.ll_monday:
                img_monday.setVisibility(View.VISIBLE);
                intent.putExtra("result",tv_monday.getText().toString());
                setResult(2,intent);
                finish();
                break;
        }
    }
}
