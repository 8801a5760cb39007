/*
 * Lists the signed doctors by name. onStart sends a department-group request with the saved token
 * each time the fragment starts, and onNext fills the ListView from the reply and wires each row
 * to open ChatActivity. An error, an empty list or a code other than "0" shows the empty text. The
 * click handler writes the chosen doctor into the toChatUser preferences before starting the chat.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.bean.DepartmentGroupPost;
import com.dalnotix.miaoyi.ui.i.chat.ChatActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生信息：列出已签约的医生，点击进入与该医生的聊天。
 */
public class DoctorMessage extends BaseFragment {
    private ListView listView;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doctor_message, container, false);
        listView = (ListView) view.findViewById(R.id.doctor_message_list);
        emptyText = (TextView) view.findViewById(R.id.doctor_message_empty);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DepartmentGroupPost post = new DepartmentGroupPost();
        // The token comes from the USERDATE preferences, and an empty string is sent when none is
        // stored.
        post.setToken(getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("token", ""));
        // 114 is the request code handed to getSubscriber. onNext and onError receive a what
        // argument, but this fragment does not check it.
        UserDataManager.getInstance().departmentGroupPost(new Gson().toJson(post), getSubscriber(114));
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Shows the empty text but leaves any list from an earlier reply on screen.
        emptyText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNext(Object object, int what) {
        DepartmentGroupPost bean = (DepartmentGroupPost) object;
        // A code of "0" with a non-null result map counts as success; any other reply is treated
        // as an empty list.
        final List<DepartmentGroupPost.ResultMapBean> doctors = bean.getCode().equals("0") && bean.getResultMap() != null
                ? bean.getResultMap() : new ArrayList<DepartmentGroupPost.ResultMapBean>();
        // The empty text and the list come from the same doctors list, so an empty reply also
        // clears rows shown earlier.
        emptyText.setVisibility(doctors.isEmpty() ? View.VISIBLE : View.GONE);
        List<String> names = new ArrayList<>();
        for (DepartmentGroupPost.ResultMapBean doctor : doctors) {
            names.add(doctor.getDoctorname());
        }
        // A new adapter is made on every reply, so each onStart, for example after returning from
        // the chat, rebuilds the list. Rows keep reply order, which lets the click handler index
        // doctors by position.
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        // The captured doctors list is the same one the rows were built from, so a position maps
        // to the matching doctor.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ChatActivity reads its chat target from these preferences.
                DepartmentGroupPost.ResultMapBean doctor = doctors.get(position);
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("toChatUser", Context.MODE_PRIVATE).edit();
                editor.putString("toChatUserID", doctor.getDoctorid());
                editor.putString("toChatUserName", doctor.getDoctorname());
                editor.putString("toChattelephone", doctor.getTelephone());
                // commit() writes synchronously, so the three values are stored before
                // ChatActivity starts.
                editor.commit();
                startActivity(new Intent(getActivity(), ChatActivity.class));
            }
        });
    }
}
