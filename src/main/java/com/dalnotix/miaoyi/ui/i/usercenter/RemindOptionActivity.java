/*
 * Lets the user choose whether a reminder is for blood pressure or blood sugar. onCreate binds the
 * views and sends the back arrow and both rows to onClick, which acts on the view id. A row tap
 * shows that row's image, puts the row's label text in the result and closes the screen. The back
 * arrow and the system back key both leave the result unset, so the caller receives
 * RESULT_CANCELED with no data.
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

/**
 * Picks what to remind of (blood pressure or blood sugar). It returns the chosen label in the
 * "result" extra with result code 1. The back arrow finishes without a result.
 */
public class RemindOptionActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_left_reback;
    /**
     * One Intent carries the result. Each pick finishes the activity, so it is filled at most
     * once.
     */
    Intent intent = new Intent();
    private LinearLayout ll_blood_pressure;
    private LinearLayout ll_blood_sugar;
    private ImageView img_blood_pressure;
    private ImageView img_blood_sugar;
    private TextView tv_blood_pressure;
    private TextView tv_blood_sugar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_option);
        initView();
        img_left_reback.setOnClickListener(this);
        ll_blood_pressure.setOnClickListener(this);
        ll_blood_sugar.setOnClickListener(this);
    }

    private void initView() {
        img_left_reback = (ImageView) findViewById(R.id.img_left_reback);
        ll_blood_pressure = (LinearLayout) findViewById(R.id.ll_blood_pressure);
        ll_blood_sugar = (LinearLayout) findViewById(R.id.ll_blood_sugar);
        img_blood_pressure = (ImageView) findViewById(R.id.img_blood_pressure);
        img_blood_sugar = (ImageView) findViewById(R.id.img_blood_sugar);
        tv_blood_pressure = (TextView) findViewById(R.id.tv_blood_pressure);
        tv_blood_sugar = (TextView) findViewById(R.id.tv_blood_sugar);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in onCreate reach this switch; any other id falls
        // through and nothing happens.
        switch (v.getId()) {
            case R.id.img_left_reback:
                finish();
                break;
            case R.id.ll_blood_pressure:
                img_blood_pressure.setVisibility(View.VISIBLE);
                // The label ("血压" / "血糖") is what the alarm and the reminder list compare against.
                intent.putExtra("result", tv_blood_pressure.getText().toString());
                // The result code is 1, not RESULT_OK (-1), so the caller must test for 1. The
                // label comes from the layout's TextView, so changing that string changes the
                // value the caller receives.
                setResult(1, intent);
                finish();
                break;
            case R.id.ll_blood_sugar:
                img_blood_sugar.setVisibility(View.VISIBLE);
                intent.putExtra("result", tv_blood_sugar.getText().toString());
                setResult(1, intent);
                finish();
                break;
        }
    }
}
