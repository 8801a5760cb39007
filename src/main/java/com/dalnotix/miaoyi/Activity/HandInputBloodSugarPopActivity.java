/*
 * Pop-up that asks whether a hand-entered blood sugar reading was taken before or after a meal,
 * then opens BloodSugarActivity7 with that choice. The reading comes from the launching intent and
 * is forwarded unchanged. The pop-up stays open underneath after the next screen starts.
 */
package com.dalnotix.miaoyi.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity7;

public class HandInputBloodSugarPopActivity extends AppCompatActivity implements View.OnClickListener {


    private Button btn_hand_input_canqian;
    private Button btn__hand_input_canhou;
    /**
     * Set on each click to "1" or "2" just before the next screen is started.
     */
    private String meal;
    private String sugarValue;

    private int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_input_blood_sugar_pop);
        // The value is null when the launcher sent no "sugarValue" extra, and it is forwarded that
        // way.
        sugarValue = getIntent().getStringExtra("sugarValue");

        initView();


    }

    private void initView() {

        btn_hand_input_canqian = (Button) findViewById(R.id.btn_hand_input_canqian);
        btn_hand_input_canqian.setOnClickListener(this);
        btn__hand_input_canhou = (Button) findViewById(R.id.btn__hand_input_canhou);
        btn__hand_input_canhou.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens BloodSugarActivity7 with inputType "hand", the meal pressed ("1" before, "2"
            // after) and the sugarValue this pop-up was given as extras.
            case R.id.btn_hand_input_canqian:
            case R.id.btn__hand_input_canhou:
                // Both buttons share this case, so the pressed button's id alone decides the meal
                // code.
                meal = v.getId() == R.id.btn_hand_input_canqian ? "1" : "2";
                Intent intent = new Intent(this, BloodSugarActivity7.class);
                intent.putExtra("meal", meal);
                intent.putExtra("inputType","hand");
                intent.putExtra("sugarValue",sugarValue);
                Log.e("mmmmm", String.valueOf(meal));
                startActivity(intent);
                break;

        }

    }
}
