/*
 * Lets the user choose one of two meal buttons and type a blood-sugar value by hand, then opens
 * BloodSugarActivity7 with that value. Each meal button toggles the shared value panel and sets
 * the meal code, "1" or "2". Submitting sends the typed text, the meal code and inputType "hand"
 * as extras, and shows a field error instead when the text is empty.
 */
package com.dalnotix.miaoyi.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity7;

public class SugarHandInputActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Button btn_hand_input_canqian;
    private Button btn__hand_input_canhou;
    private LinearLayout ll_popupwindow;
    private Button btn_submit_blood_sugar_value;
    private EditText et_blood_sugar_value;
    /**
     * Separate 0/1 toggle counters for the two meal buttons. The panel is shared, so the counters
     * can disagree with its visibility. For example, pressing the first button (i=1, shown), then
     * the second (j=0, still shown, meal "2"), then the first again (i back to 0) hides the panel
     * even though j is still 1.
     */
    private int i = 0;
    private int j = 0;
    /**
     * The meal code last chosen; it stays null until either button has opened the panel.
     */
    private String meal;
    private String sugarValue;
    private LinearLayout ll_hand_input__sugar_vale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugar_hand_input);



        initView();
        initCtrl();

    }
        private void initView () {
            toolbar = (Toolbar) findViewById(R.id.toolbar_hand_input_blood_sugar);
            btn_hand_input_canqian = (Button) findViewById(R.id.btn_hand_input_canqian);
            btn_hand_input_canqian.setOnClickListener(this);
            btn__hand_input_canhou = (Button) findViewById(R.id.btn__hand_input_canhou);
            btn__hand_input_canhou.setOnClickListener(this);
            ll_hand_input__sugar_vale = (LinearLayout) findViewById(R.id.ll_hand_input__sugar_vale);
            btn_submit_blood_sugar_value = (Button) findViewById(R.id.btn_submit_blood_sugar_value);
            btn_submit_blood_sugar_value.setOnClickListener(this);
            et_blood_sugar_value = (EditText) findViewById(R.id.et_blood_sugar_value);
        }

        private void initCtrl () {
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
        switch (v.getId()){
            case R.id.btn_hand_input_canqian:
                // Opening the panel records meal "1". Closing it leaves meal unchanged.
                if (i==0){
                    ll_hand_input__sugar_vale.setVisibility(View.VISIBLE);
                    meal = "1";
                    i++;
                }else if (i==1){
                    ll_hand_input__sugar_vale.setVisibility(View.GONE);
                    i--;
                }
                break;
            case R.id.btn__hand_input_canhou:
                // Opening the panel records meal "2". Closing it leaves meal unchanged.
                if (j==0){
                    ll_hand_input__sugar_vale.setVisibility(View.VISIBLE);
                    meal = "2";
                    j++;
                }else if (j==1){
                    ll_hand_input__sugar_vale.setVisibility(View.GONE);
                    j--;
                }
                break;
            case R.id.btn_submit_blood_sugar_value:
                // The text is not trimmed, so spaces alone pass the empty check and are sent as
                // the value.
                sugarValue = et_blood_sugar_value.getText().toString();
                if (sugarValue!= null && !sugarValue.equals("")){
                    // The meal code, the "hand" input type and the raw text go to
                    // BloodSugarActivity7. This screen stays on the back stack.
                    Intent intent = new Intent(SugarHandInputActivity.this, BloodSugarActivity7.class);
                    intent.putExtra("meal", meal);
                    intent.putExtra("inputType", "hand");
                    intent.putExtra("sugarValue",sugarValue);
                    Log.e("mmmmm",meal);
                    startActivity(intent);
                }else {
                    // Shows the error on the field itself and starts nothing.
                    et_blood_sugar_value.setError(getString(R.string.sugar_value));
                }
                break;
            default:
                break;

                }
            }

    }
