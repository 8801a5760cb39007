/*
 * Guides the user through a blood sugar measurement in steps on one screen, changing the prompt
 * text and illustration at each step. The counter down holds the current step. The next button
 * moves it from 1 to 2 to 3. Either choice button then sets meal and moves it to 4, and a final
 * next click opens BloodSugarActivity7 with that choice and closes this screen.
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

public class BloodSugarActivity1 extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btn_next1;
    private Button btn_canqian;
    private Button btn_canhou;
    private TextView textView_bloodSugar;
    private TextView textView_bloodSugar2;
    private ImageView imageView_xutang;
    /**
     * Set to "1" by btn_canqian or "2" by btn_canhou; stays null until one of them is pressed.
     */
    private String meal;
    /**
     * Current step, from 1 to 4; reset to 1 when the flow ends.
     */
    private int down=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar1);

        // initView must run first, because initCtrl and the listener below use the views it looks
        // up.
        initView();
        initCtrl();
        btn_next1.setOnClickListener(this);
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_Blood_Sugar);
        btn_next1 = (Button) findViewById(R.id.btn_next1);
        btn_canqian = (Button) findViewById(R.id.btn_canqian);
        btn_canhou = (Button) findViewById(R.id.btn_canhou);
        textView_bloodSugar = (TextView) findViewById(R.id.textView_bloodSugar);
        textView_bloodSugar2 = (TextView) findViewById(R.id.textView_bloodSugar2);
        //imageView_xutang
        imageView_xutang = (ImageView) findViewById(R.id.imageView_xutang);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        RelativeLayout.LayoutParams rh = (RelativeLayout.LayoutParams)  imageView_xutang.getLayoutParams();
        // Keeps the illustration at a 375:320 width-to-height ratio across the full screen width;
        // on a 1080-pixel-wide display the height is 1080*320/375 = 921 after integer division.
        rh.height=width*320/375;
        rh.width=width;
        imageView_xutang.setLayoutParams(rh);
    }

    private void initCtrl() {
        // 设置标题
        toolbar.setNavigationIcon(R.mipmap.left_m);
        // getSupportActionBar below returns this toolbar only after this call.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        btn_canqian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides both choice buttons and shows next again, so the next click reaches the
                // down==4 branch.
                btn_canqian.setVisibility(View.GONE);
                btn_canhou.setVisibility(View.GONE);
                btn_next1.setVisibility(View.VISIBLE);

                textView_bloodSugar.setText(getString(R.string.BloodSugar_3));
                imageView_xutang.setImageResource(R.mipmap.sugar44);

                meal="1";
                // Moves from step 3 to step 4.
                down++;

            }
        });
        btn_canhou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                btn_canqian.setVisibility(View.GONE);
                btn_canhou.setVisibility(View.GONE);
                btn_next1.setVisibility(View.VISIBLE);


                textView_bloodSugar.setText(getString(R.string.BloodSugar_3));
                imageView_xutang.setImageResource(R.mipmap.sugar44);

                meal="2";
                down++;
            }
        });



    }

    @Override
    public void onClick(View v) {
        if (down==1){
            textView_bloodSugar.setText(getString(R.string.BloodSugar_1));
            textView_bloodSugar2.setText("");
            imageView_xutang.setImageResource(R.mipmap.sugar2);
            down++;
        }
        else if (down==2){
            textView_bloodSugar.setText(getString(R.string.BloodSugar_2));
            textView_bloodSugar2.setText("");
            imageView_xutang.setImageResource(R.mipmap.sugar30);

            btn_canqian.setVisibility(View.VISIBLE);
            btn_canhou.setVisibility(View.VISIBLE);
            btn_next1.setVisibility(View.GONE);
            down++;
        }
        else if (down==3) {
            textView_bloodSugar.setText(getString(R.string.BloodSugar_3));
            textView_bloodSugar2.setText("");
            imageView_xutang.setImageResource(R.mipmap.sugar44);
            down++;
        }
        else if (down==4){
            // meal and inputType "select" are sent as extras to the next screen.
            Intent intent = new Intent(this, BloodSugarActivity7.class);
            intent.putExtra("meal",meal);
            intent.putExtra("inputType","select");
            startActivity(intent);
            // Resets the counter, then finishes so this screen is taken off the back stack.
            down=1;
            finish();
        }
    }
}
