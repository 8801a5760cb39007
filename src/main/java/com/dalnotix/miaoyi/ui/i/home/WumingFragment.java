/*
 * Shows a vertical list of doctors. On view creation it shows a loading dialog and sends a
 * Community object with community "1", as JSON, through UserDataManager.doctor under tag 14. A
 * tag-14 reply sets the QianYue flag in the "DoctorDates" preferences and binds the returned list
 * to a DoctorsDateAdapter. An error closes the dialog and shows a network toast.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.DoctorsDateAdapter;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.ui.i.bean.Community;
import com.dalnotix.miaoyi.ui.i.bean.DoctorList;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.Map;

public class WumingFragment extends BaseFragment {


    private RecyclerView Doctor_recyclerView;

    String PostDicUrl = "http://service.example/api/doctor.do?getDics";

    private String json;
    private Map<String, String> outMap = null;
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wuming, container, false);
        // Touching outside cancels the dialog, but the request keeps going and onNext or onError
        // still calls dismiss.
        mProgressDialog = ProgressDialog.show(getActivity(), null, "正在加载...");
        mProgressDialog.setCanceledOnTouchOutside(true);
        Doctor_recyclerView = (RecyclerView) view.findViewById(R.id.Doctor_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(OrientationHelper.VERTICAL);
        Doctor_recyclerView.setLayoutManager(manager);
        Community c = new Community();
        c.setCommunity("1");
        Gson gson = new Gson();
        json = gson.toJson(c);
        // Tag 14 is how onNext recognises this reply.
        UserDataManager.getInstance().doctor(json, getSubscriber(14));
        return view;
    }

    @Override
    public void onCompleted(int what) {
    }

    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(getActivity(), "请查看网络，是否正常连接", Toast.LENGTH_LONG).show();

    }

    /**
     * The dialog is dismissed for any tag, but only tag 14 touches the preferences and the list.
     */
    @Override
    public void onNext(Object object, int what) {
        Log.d("xxxxxxxxxx", "----------我到这里了");
        mProgressDialog.dismiss();
        if (what == 14) {
            // QianYue is written as true each time the list loads, whatever it contains; commit
            // writes synchronously.
            SharedPreferences sp = getActivity().getSharedPreferences("DoctorDates", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("QianYue", true);
            editor.commit();
            DoctorList list = (DoctorList) object;
            // A new adapter is built from getResultListBang on each reply, replacing any earlier
            // one.
            DoctorsDateAdapter adapter = new DoctorsDateAdapter(list.getResultListBang(), getActivity());
            Doctor_recyclerView.setAdapter(adapter);
        }

    }
}
