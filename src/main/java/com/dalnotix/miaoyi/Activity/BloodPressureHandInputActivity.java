/*
 * Collects a manual blood pressure entry (high, low and heart rate) and passes it on to
 * BloodPressureMeasureActivity. A tap on submit checks the three fields in order and stops at the
 * first empty one with an inline error. Only when all three hold text does it forward them as
 * string extras and close this screen.
 */
package com.dalnotix.miaoyi.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureMeasureActivity;

public class BloodPressureHandInputActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText et_high_pressure, et_low_pressure, et_heart;
    private LinearLayout linearLayout;
    private TextView tv_submit;
    private String highValue, lowValue, heartRate;
    private Toolbar toolbar;
    /**
     * Tracks the pop_layout panel: 0 means hidden and 1 means shown, and each ll_input click flips
     * it.
     */
    private int toggleState = 0;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_pressure_hand_input);
        initView();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_hand_input_blood_pressure);
        et_high_pressure = (EditText) findViewById(R.id.et_high_pressure);
        et_low_pressure = (EditText) findViewById(R.id.et_low_pressure);
        et_heart = (EditText) findViewById(R.id.et_heart);
        linearLayout = (LinearLayout) findViewById(R.id.pop_layout);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                highValue = et_high_pressure.getText().toString();
                lowValue = et_low_pressure.getText().toString();
                heartRate = et_heart.getText().toString();
                // Only the first empty field gets an error: if both high and heart rate are empty,
                // only the high field is flagged, and the others are checked again on the next
                // tap.
                if (highValue == null || highValue.equals("")) {
                    et_high_pressure.setError(getString(R.string.high_value));
                } else if (lowValue == null || lowValue.equals("")) {
                    et_low_pressure.setError(getString(R.string.low_value));
                } else if (heartRate == null || heartRate.equals("")) {
                    et_heart.setError(getString(R.string.heart_value));
                } else {
                    // The text goes on exactly as typed, without parsing, under the keys
                    // highValue, lowValue and heartRate.
                    Intent intentA = new Intent(this, BloodPressureMeasureActivity.class);
                    intentA.putExtra("highValue", highValue);
                    intentA.putExtra("lowValue", lowValue);
                    intentA.putExtra("heartRate", heartRate);
                    intentA.putExtra("type","110");
                    startActivity(intentA);
                    // Finishing here means Back from the measure screen does not return to this
                    // form.
                    finish();
                }
                break;
            case R.id.ll_input:
                // Shows the panel from state 0 and hides it from state 1, so repeated clicks
                // alternate between the two.
                if (toggleState == 0) {
                    linearLayout.setVisibility(View.VISIBLE);
                    toggleState++;
                } else if (toggleState == 1) {
                    linearLayout.setVisibility(View.GONE);
                    toggleState--;
                }
                break;
        }
    }
}
