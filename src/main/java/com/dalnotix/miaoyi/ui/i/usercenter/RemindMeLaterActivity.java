/*
 * Gives two choices and returns the tapped one to the calling activity. Tapping a choice shows its
 * check image, puts that choice's label text into the result intent as extra "result" with result
 * code 3, and then closes. The back image closes without setting a result, so the caller gets the
 * default cancel result.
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

public class RemindMeLaterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView img_left_reback;
    /**
     * One intent is reused for the result; each path that uses it finishes right after setting it.
     */
    Intent intent = new Intent();
    private LinearLayout ll_yes;
    private LinearLayout ll_no;
    private ImageView img_yes;
    private ImageView img_no;
    private TextView tv_no;
    private TextView tv_yes;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_me_later);
        initView();
        img_left_reback.setOnClickListener(this);
        ll_yes.setOnClickListener(this);
        ll_no.setOnClickListener(this);
    }
    private void initView(){
        img_left_reback = (ImageView)findViewById(R.id.img_left_reback);
        ll_yes = (LinearLayout)findViewById(R.id.ll_yes);
        ll_no = (LinearLayout)findViewById(R.id.ll_no);
        img_yes = (ImageView)findViewById(R.id.img_yes);
        img_no = (ImageView)findViewById(R.id.img_no);
        tv_no = (TextView)findViewById(R.id.tv_no);
        tv_yes = (TextView)findViewById(R.id.tv_yes);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_left_reback:
                finish();
                break;
            case R.id.ll_yes:
                img_yes.setVisibility(View.VISIBLE);
                intent.putExtra("result",tv_yes.getText().toString());
                // The caller can tell this screen's result apart by code 3, with the chosen label
                // in extra "result".
                setResult(3,intent);
                finish();
                break;
            case R.id.ll_no:
                img_no.setVisibility(View.VISIBLE);
                intent.putExtra("result",tv_no.getText().toString());
                setResult(3,intent);
                finish();
                break;
        }
    }
}
