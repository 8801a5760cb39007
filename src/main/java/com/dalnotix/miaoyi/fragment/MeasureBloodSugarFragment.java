/*
 * Shows the blood sugar measuring screen and forwards two taps to other activities. onCreateView
 * inflates the layout and passes it to initView, which binds the hand-input row and the measure
 * image to this fragment's onClick.
 */
package com.dalnotix.miaoyi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalnotix.miaoyi.Activity.SugarHandInputActivity;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity1;

/**
 * 测量血糖的界面
 */
public class MeasureBloodSugarFragment extends Fragment implements View.OnClickListener {



    private LinearLayout ll_blood_sugar_measure;
    private LinearLayout ll_input_pressure;
    private ImageView img_blood_sugar_measure;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.measure_blood_sugar_fragment,null);
        initView(view);
        return view;
    }

    /**
     * Both lookups must find their views, because setOnClickListener is called on each result
     * without a null check.
     */
    private void initView(View view) {
        ll_input_pressure = (LinearLayout) view.findViewById(R.id.ll_input_pressure);
        ll_input_pressure.setOnClickListener(this);

        img_blood_sugar_measure = (ImageView) view.findViewById(R.id.img_blood_sugar_measure);
        img_blood_sugar_measure.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Both targets share this listener and are told apart by view id. The image opens the
        // sugar measuring screen, and ll_input_pressure opens SugarHandInputActivity. Other ids
        // are ignored.
        switch (v.getId()){

            case R.id.img_blood_sugar_measure:
                Intent intent = new Intent(getActivity(), BloodSugarActivity1.class);
                getActivity().startActivity(intent);
                break;

            case R.id.ll_input_pressure:
                Intent intent1 = new Intent(getActivity(), SugarHandInputActivity.class);
                startActivity(intent1);
                break;
        }
    }
}
