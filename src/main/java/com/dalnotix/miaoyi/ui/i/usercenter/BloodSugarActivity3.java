/*
 * Asks which kind of blood sugar reading is being taken, then moves on to BloodSugarActivity4.
 * Four check boxes behave like a radio group: checking one clears the other three and stores the
 * matching HealthConstant value in tantType. The next button will not continue until a box is
 * checked, then passes tantType as the "tant_type" extra.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.utils.HealthConstant;

public class BloodSugarActivity3 extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private Toolbar toolbar;
    private Button btn_next3;
    private CheckBox emptyCheck;//空腹
    private CheckBox beforeCheck;//饭前
    private CheckBox afterCheck;//饭后
    private CheckBox otherCheck;//其它
    /**
     * Last selected reading type; stays TANT_TYPE_NONE until a box is checked and is not reset
     * when a box is unchecked.
     */
    private int tantType = HealthConstant.TANT_TYPE_NONE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_sugar3);
        initView();
        initCtrl();

        btn_next3.setOnClickListener(this);

        // All four boxes share one listener, which tells them apart by view id.
        emptyCheck.setOnCheckedChangeListener(this);
        beforeCheck.setOnCheckedChangeListener(this);
        afterCheck.setOnCheckedChangeListener(this);
        otherCheck.setOnCheckedChangeListener(this);
    }


    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_Blood_Sugar);
        btn_next3 = (Button) findViewById(R.id.btn_next3);
        //checkBox
        emptyCheck = (CheckBox) findViewById(R.id.empty_check);
        beforeCheck = (CheckBox) findViewById(R.id.before_meal_check);
        afterCheck = (CheckBox) findViewById(R.id.after_meal_check);
        otherCheck = (CheckBox) findViewById(R.id.other_check);

    }

    private void initCtrl() {
        // 设置标题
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next3:

                // Checks the boxes themselves rather than tantType, because unchecking the
                // selected box leaves tantType at its old value and would otherwise pass a stale
                // type.
                if (!emptyCheck.isChecked() && !beforeCheck.isChecked() && !afterCheck.isChecked() && !otherCheck.isChecked()) {
                    Toast.makeText(BloodSugarActivity3.this, "请选择测量数据类型", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, BloodSugarActivity4.class);
                intent.putExtra("tant_type", tantType);
                // This screen is not finished, so pressing back returns here with the earlier
                // choice still checked.
                startActivity(intent);
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Clearing the other boxes below fires this listener again with isChecked false; this test
        // ignores those calls, so one check never cascades into further changes.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.empty_check:
                    // For example, checking the empty box while the after-meal box is checked
                    // clears it and sets tantType to TANT_TYPE_EMPTY.
                    beforeCheck.setChecked(false);
                    afterCheck.setChecked(false);
                    otherCheck.setChecked(false);
                    tantType = HealthConstant.TANT_TYPE_EMPTY;
                    break;
                case R.id.before_meal_check:
                    emptyCheck.setChecked(false);
                    afterCheck.setChecked(false);
                    otherCheck.setChecked(false);
                    tantType = HealthConstant.TANT_TYPE_BEFORE_MEAL;
                    break;
                case R.id.after_meal_check:
                    emptyCheck.setChecked(false);
                    beforeCheck.setChecked(false);
                    otherCheck.setChecked(false);
                    tantType = HealthConstant.TANT_TYPE_AFTER_MEAL;
                    break;
                case R.id.other_check:
                    emptyCheck.setChecked(false);
                    beforeCheck.setChecked(false);
                    afterCheck.setChecked(false);
                    tantType = HealthConstant.TANT_TYPE_OTHER;
                    break;
            }
        }
    }
}
