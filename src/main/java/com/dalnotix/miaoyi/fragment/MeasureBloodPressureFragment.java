/*
 * Shows the blood pressure measuring screen and turns taps on it into navigation. onCreateView
 * inflates the layout and passes it to initView, which looks up the views and makes this fragment
 * the click listener of the hand-input row and the measure image. onClick then starts the activity
 * that matches the tapped view.
 */
package com.dalnotix.miaoyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnotix.miaoyi.Activity.BloodPressureHandInputActivity;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureActivity1;

/**
 * 测量血压的界面
 */
public class MeasureBloodPressureFragment extends Fragment implements View.OnClickListener {
    private LinearLayout ll_blood_pressure_measure;
    private Button btn_submit;
    private EditText et_high_pressure;
    private EditText et_low_pressure;
    private EditText et_heart;

    private LinearLayout ll_input;
    private LinearLayout linearLayout;
    private String highValue;
    private String lowValue;
    private String heartRate;
    private int i = 0;
    private ImageView img_blood_pressure_measure;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with a null parent, so the root's layout params are not resolved against
        // container. initView must run before the view is returned because it binds the listeners.
        View view = inflater.inflate(R.layout.measure_blood_pressure_fragment,null);
        initView(view);
        return view;
    }

    /**
     * Only ll_input and the image get this fragment as their listener. The three EditText fields
     * and pop_layout are looked up and stored, but get no listener here.
     */
    private void initView(View view) {

        ll_input = (LinearLayout) view.findViewById(R.id.ll_input);
        ll_input.setOnClickListener(this);

        et_high_pressure = (EditText) view.findViewById(R.id.et_high_pressure);
        et_low_pressure = (EditText) view.findViewById(R.id.et_low_pressure);
        et_heart = (EditText) view.findViewById(R.id.et_heart);
        linearLayout = (LinearLayout) view.findViewById(R.id.pop_layout);

        img_blood_pressure_measure = (ImageView) view.findViewById(R.id.img_blood_pressure_measure);
        img_blood_pressure_measure.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Dispatch on view id: ll_input opens BloodPressureHandInputActivity, the image opens
        // BloodPressureActivity1, and any other id does nothing.
        switch (v.getId()){
            case R.id.ll_input:
                Intent intentB = new Intent(getActivity(), BloodPressureHandInputActivity.class);
                startActivity(intentB);
                break;

            case R.id.img_blood_pressure_measure:
                Intent intent = new Intent(getActivity(), BloodPressureActivity1.class);
                getActivity().startActivity(intent);
                break;
        }
    }

}
