// Stand-in for the EaseUI kit's com.hyphenate.easeui.ui.EaseChatFragment as the app customised it: the chat
// with one peer (arguments "chatType", "userId", "userName") plus the app's action buttons, whose callbacks the
// hosting activity implements. Its plain views are built in code.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.lt.ActionItem;

public class EaseChatFragment extends Fragment {

    public interface OnClickActivity {
        void JumpCaseLibrary();

        void JumpUploadCaseLibrary();

        void JumpPlayTour();

        void JumpActivityVideo();

        void JumpActivityDoctorData();

        void Jump(String id);
    }

    public interface RemoveBinding {
        void Remove(String id);
    }

    private static final ActionItem[] ACTIONS = {new ActionItem("病历库"), new ActionItem("上传病历"),
            new ActionItem("打赏"), new ActionItem("视频"), new ActionItem("医生资料"), new ActionItem("医生主页"),
            new ActionItem("解除绑定")};

    private OnClickActivity onClickActivity;
    private RemoveBinding removeBinding;
    private String toChatUsername;
    private ArrayAdapter<String> adapter;

    public void setEaseChatFragment(OnClickActivity onClickActivity, RemoveBinding removeBinding) {
        this.onClickActivity = onClickActivity;
        this.removeBinding = removeBinding;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        toChatUsername = getArguments().getString("userId");
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(context);
        title.setText(getArguments().getString("userName"));
        root.addView(title);

        LinearLayout actions = new LinearLayout(context);
        for (int i = 0; i < ACTIONS.length; i++) {
            final int action = i;
            Button button = new Button(context);
            button.setText(ACTIONS[i].mTitle);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction(action);
                }
            });
            actions.addView(button);
        }
        HorizontalScrollView actionBar = new HorizontalScrollView(context);
        actionBar.addView(actions);
        root.addView(actionBar);

        ListView list = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(context);
        final EditText input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString();
                if (content.length() > 0) {
                    EMClient.getInstance().chatManager().sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
                    input.setText("");
                    refresh();
                }
            }
        });
        inputBar.addView(send);
        root.addView(inputBar);
        return root;
    }

    private void onAction(int action) {
        // Jump and Remove take the doctor's id, which the app stores with the chat target.
        String doctorId = getActivity().getSharedPreferences("toChatUser", Context.MODE_PRIVATE).getString("toChatUserID", "");
        switch (action) {
            case 0: onClickActivity.JumpCaseLibrary(); break;
            case 1: onClickActivity.JumpUploadCaseLibrary(); break;
            case 2: onClickActivity.JumpPlayTour(); break;
            case 3: onClickActivity.JumpActivityVideo(); break;
            case 4: onClickActivity.JumpActivityDoctorData(); break;
            case 5: onClickActivity.Jump(doctorId); break;
            default: removeBinding.Remove(doctorId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Other screens (tips, case pictures) send into this conversation while it is in the background.
        refresh();
    }

    private void refresh() {
        adapter.clear();
        for (EMMessage message : EMClient.getInstance().chatManager().getMessages(toChatUsername)) {
            adapter.add(nick(message.getFrom()) + ": "
                    + (message.getText() != null ? message.getText() : "[图片] " + message.getImagePath()));
        }
    }

    private String nick(String username) {
        EaseUI.EaseUserProfileProvider provider = EaseUI.getInstance().getUserProfileProvider();
        EaseUser user = provider == null || username == null ? null : provider.getUser(username);
        return user != null && user.getNick() != null ? user.getNick() : username;
    }
}
