/*
 * Toggles between two content panels with two radio buttons: each click makes its own panel
 * visible and sets the other to gone. Until the first click, visibility is whatever the layout
 * sets.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.dalnotix.miaoyi.R;

/**
 * 百科
 */

public class EncyclopediaFragment extends Fragment {

    public EncyclopediaFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_encyclopedia, container, false);

        RadioButton btn_tuwen = (RadioButton) view.findViewById(R.id.tuwen);
        RadioButton btn_shipin = (RadioButton) view.findViewById(R.id.shipin);

        // Declared final so the anonymous click listeners below can capture them.
        final LinearLayout lay_tuwen = (LinearLayout) view.findViewById(R.id.tuwen1);

        final LinearLayout lay_shipin = (LinearLayout) view.findViewById(R.id.shipin1);

        btn_tuwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE rather than INVISIBLE frees the hidden panel's space, so the visible panel
                // can take its place in the layout.
                lay_shipin.setVisibility(View.GONE);
                lay_tuwen.setVisibility(View.VISIBLE);
            }
        });
        btn_shipin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_shipin.setVisibility(View.VISIBLE);
                lay_tuwen.setVisibility(View.GONE);
            }
        });
        return view;
    }

}
