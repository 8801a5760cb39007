/*
 * Steps the user through a blood-pressure guide. Each press of btn_next swaps the two heading
 * texts and the picture for the next step, which down keeps track of. The fifth press opens
 * BloodPressureMeasureActivity with type "111" and closes this screen. initView also sizes the
 * picture to the full screen width, at a 375:320 width-to-height ratio.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;

public class BloodPressureActivity1 extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private Button btn_next;
    private TextView text_xuyaHead,text_xuyaHead2;
    private ImageView imageView_xuaya;
    /**
     * The step that the next press acts on, from 1 to 5; it starts at 1 and goes back to 1 after
     * the last step.
     */
    private int down = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure1);
        initView();
        initDate();
        initCtrl();
        // Registered after initView, because btn_next is looked up there.
        btn_next.setOnClickListener(this);
    }

    private void initView() {
        toolbar= (Toolbar) findViewById(R.id.toolbar_xuetangceliang);
        btn_next= (Button) findViewById(R.id.btn_next);
        text_xuyaHead= (TextView) findViewById(R.id.text_xuyaHead);
        imageView_xuaya= (ImageView) findViewById(R.id.imageView_xuaya);
        text_xuyaHead2= (TextView) findViewById(R.id.text_xuyaHead2);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height=wm.getDefaultDisplay().getHeight();
        // The cast requires the picture's parent in activity_blood_pressure1 to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams rh = (RelativeLayout.LayoutParams) imageView_xuaya.getLayoutParams();
        // Multiplying before dividing keeps the integer result close to the exact ratio: a
        // 1080-pixel width gives 1080*320/375 = 921 pixels of height, with the .6 dropped.
        rh.height=width*320/375;
        rh.width=width;
        imageView_xuaya.setLayoutParams(rh);
    }
    private void initDate() {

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

    @Override
    public void onClick(View view) {
        // Each press moves one step: down 1 shows pressure2, 2 shows pressure3, 3 shows pressure4
        // and 4 shows pressure5, and every one of these steps adds 1 to down.
        if (down==1){
            text_xuyaHead.setText(getString(R.string.BloodPressure_1));
            text_xuyaHead2.setText(getString(R.string.BloodPressure_11));
            imageView_xuaya.setImageResource(R.mipmap.pressure2);
            down++;
        }
       else if (down==2){
            text_xuyaHead.setText(getString(R.string.BloodPressure_2));
            text_xuyaHead2.setText(getString(R.string.BloodPressure_22));
            imageView_xuaya.setImageResource(R.mipmap.pressure3);
            down++;
        }
 else if (down==3){
            text_xuyaHead.setText(getString(R.string.BloodPressure_3));
            text_xuyaHead2.setText(getString(R.string.BloodPressure_33));
            imageView_xuaya.setImageResource(R.mipmap.pressure4);
            down++;
        }
else if (down==4){
            text_xuyaHead.setText(getString(R.string.BloodPressure_4));
            text_xuyaHead2.setText(getString(R.string.BloodPressure_44));
            imageView_xuaya.setImageResource(R.mipmap.pressure5);
            down++;
        }
        else if (down==5){
            // The fifth press hands over to the measurement screen with type "111", then resets
            // down and closes this guide.
            Intent intent = new Intent(this, BloodPressureMeasureActivity.class);
            intent.putExtra("type", "111");
            startActivity(intent);
            down=1;
            finish();
        }


    }
}
