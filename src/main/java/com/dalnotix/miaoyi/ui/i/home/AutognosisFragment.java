/*
 * Fragment that only inflates its layout and returns it, holding no state or behavior of its own.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalnotix.miaoyi.R;

public class AutognosisFragment extends Fragment {

    public AutognosisFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_autognosis, container, false);

        return view;
    }

}
