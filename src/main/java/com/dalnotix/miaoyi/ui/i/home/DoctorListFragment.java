/*
 * Shows the list of medical departments plus two fixed entries, each opening a doctor listing
 * screen. onCreateView looks up the views, and initData reads the stored token, sets a vertical
 * layout manager and wires the two fixed entries. Each onStart sends the token as JSON through
 * UserDataManager under request code 114. The result comes back through onNext, which on code "0"
 * fills the list and routes item taps to the department doctor screen with that department's id.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.Activity.CommunityDoctorAcyivity;
import com.dalnotix.miaoyi.Activity.DepartmentDoctorAcyivity;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.GetDepartmentAdapter;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.bean.GetDepartmentBean;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

/**
 * 医生列表
 */

public class DoctorListFragment extends BaseFragment {
    private RecyclerView doctor_recyclerView;
    String PostDicUrl;
    private String token;
    private String json;
    private ProgressDialog mProgressDialog;

    private LinearLayout otherDoctor,CommunityDoctor;

    public DoctorListFragment() {
        new RequestUrl();
        PostDicUrl = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_list, container, false);
        doctor_recyclerView = (RecyclerView) view.findViewById(R.id.doctor_recyclerView);
        otherDoctor=(LinearLayout)view.findViewById(R.id.otherDoctor);
        CommunityDoctor=(LinearLayout)view.findViewById(R.id.CommunityDoctor);
        initData();
        return view;
    }


    private void initData() {
        // The token comes from the USERDATE preferences and defaults to an empty string when
        // absent; it is read only here, so every onStart sends the value found when the view was
        // created.
        token=getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("token","");
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        doctor_recyclerView.setLayoutManager(layoutManager2);
        otherDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The other-doctors entry reuses the department screen with an empty dept_id and
                // inType "1", while list items pass a real id with inType "0".
                Intent intent=new Intent(getActivity(),DepartmentDoctorAcyivity.class);
                intent.putExtra("dept_id","");
                intent.putExtra("inType","1");
                intent.putExtra("departmentName",getString(R.string.otherDoctor));
                getActivity().startActivity(intent);
            }
        });
        CommunityDoctor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),CommunityDoctorAcyivity.class);
                getActivity().startActivity(intent);
            }
        });
    }




    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this fragment fetches the departments again and
        // replaces the adapter.
        GetDepartmentBean getDepartmentBean = new GetDepartmentBean();
        getDepartmentBean.setToken(token);
        Gson gson = new Gson();
        String data = gson.toJson(getDepartmentBean);
        // 114 tags this request, and onNext only handles that code, so changing it here requires
        // changing the case below as well.
        UserDataManager.getInstance().getDepartmentBean(data, getSubscriber(114));
    }

    /**
     * Completion and errors are ignored, so a failed request leaves the list empty or still
     * showing its previous adapter.
     */
    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable throwable, int what) {

    }

    @Override
    public void onNext(Object result, int what) {
        switch (what) {
            case 114:
                final GetDepartmentBean getDepartmentBean = (GetDepartmentBean) result;
                String code = getDepartmentBean.getCode();
                // Any code other than "0" leaves the list as it was.
                if (code.equals("0")) {
                    GetDepartmentAdapter getDepartmentAdapter = new GetDepartmentAdapter(getActivity(), getDepartmentBean.getResultMap());
                    doctor_recyclerView.setAdapter(getDepartmentAdapter);
                    // The listener is set on the new adapter, and each tap passes that
                    // department's id and name on to the department screen with inType "0".
                    getDepartmentAdapter.setOnItemDepartmentClick(new GetDepartmentAdapter.OnItemDepartmentClick() {
                        @Override
                        public void departmentClick (String dept_id,String departmentName) {
                            Intent intent = new Intent(getActivity(), DepartmentDoctorAcyivity.class);
                            intent.putExtra("dept_id", dept_id);
                            intent.putExtra("inType","0");
                            intent.putExtra("departmentName",departmentName);
                            getActivity().startActivity(intent);
                        }
                    });
                }
                break;
        }
    }

}
