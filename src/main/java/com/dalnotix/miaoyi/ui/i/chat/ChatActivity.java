/*
 * Hosts the chat screen with one bound doctor. onCreate reads the peer's name, ID and telephone
 * from the toChatUser preferences and passes the telephone and name to an EaseChatFragment, which
 * calls back into this activity to navigate or to unbind. Unbinding goes through a confirm dialog
 * and sends a remove request tagged 16 through UserDataManager. Its reply arrives in onNext, which
 * clears the stored binding in the QianYue and USERDATE preferences, deletes the local
 * conversation and returns to MainActivity.
 */
package com.dalnotix.miaoyi.ui.i.chat;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.dalnotix.miaoyi.Activity.DoctorPersonShow;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.health.HealthDates;
import com.dalnotix.miaoyi.ui.i.personal.AddActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

public class ChatActivity extends BaseActivity implements EaseChatFragment.OnClickActivity, EaseChatFragment.RemoveBinding {
    private ProgressDialog mProgressDialog;
    /**
     * Peer details are loaded once in onCreate; toChatUserId is used only by onNewIntent to tell
     * whether a new intent targets the same peer.
     */
    private String toChatUserName;
    private String doctorid;
    private String doctor_user_id;
    private String toChatUserId;
    private String toChattelephone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // The fallback values apply when no peer has been saved yet, that is, before
        // DoctorsActivity writes these keys after a successful bind.
        SharedPreferences sp = getSharedPreferences("toChatUser", Context.MODE_PRIVATE);
        toChatUserName = sp.getString("toChatUserName", "wu");
        toChatUserId = sp.getString("toChatUserID", "13333333333");
        toChattelephone = sp.getString("toChattelephone", "13333333333");
        EaseChatFragment chatFragment = new EaseChatFragment();
        //传入参数
        chatFragment.setEaseChatFragment(this, this);
        Bundle args = new Bundle();
        args.putInt("chatType", 1);
        // The chat peer is addressed by telephone rather than by the stored ID, so the
        // conversation key is the same telephone that onNext later deletes.
        args.putString("userId", toChattelephone);
        args.putString("userName", toChatUserName);
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, chatFragment).commit();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A missing extra gives null, which never equals the stored ID, so such an intent also
        // restarts the activity; the new instance reads the peer again from preferences in
        // onCreate.
        String username = intent.getStringExtra("toChatUserID");
        if (toChatUserId.equals(username)) {
            super.onNewIntent(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void JumpCaseLibrary() {
        Intent intent = new Intent(this, HealthDates.class);
        intent.putExtra("jumpType", "1");
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    @Override
    public void JumpUploadCaseLibrary() {
        Intent intent = new Intent(this, AddActivity.class);
        intent.putExtra("jumpType", "1");
        intent.putExtra("type", "1");
        intent.putExtra("fasongxinhao", 1);
        startActivity(intent);

    }

    @Override
    public void JumpPlayTour() {
        Intent intent = new Intent(this, PlayTourActivity.class);
        intent.putExtra("toChatWhoID", toChattelephone);
        startActivity(intent);
    }

    @Override
    public void JumpActivityVideo() {
    }

    @Override
    public void JumpActivityDoctorData() {
        Intent intent = new Intent(this, DoctorPersonShow.class);
        startActivity(intent);

    }

    @Override
    public void Remove(String id) {
        // Only an id equal to the stored doctorid can be unbound. Any other id, including the case
        // where nothing is stored, only shows a dialog with a single confirm button.
        SharedPreferences userPrefs = getSharedPreferences("USERDATE", MODE_PRIVATE);
        doctorid = userPrefs.getString("doctorid", "");
        doctor_user_id = userPrefs.getString("doctor_user_id", "");
        if (id.equals(doctorid)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.Confirm_to_remove_the_binding));
            builder.setTitle(getString(R.string.prompts));
            builder.setPositiveButton(getString(R.string.confirm), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // 进行删除操作，
                            mProgressDialog = ProgressDialog.show(ChatActivity.this, null, getString(R.string.dialog));
                            // The progress dialog is shown before the request so that onNext or
                            // onError has one to dismiss. The body is Gson JSON of an IDdates
                            // carrying doctor_user_id, the id saved from the bind response, not
                            // doctorid.
                            IDdates id = new IDdates();
                            id.setID(doctor_user_id);
                            Gson gson = new Gson();
                            String data = gson.toJson(id);
                            UserDataManager.getInstance().remove(data, getSubscriber(16));

                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.Confirm_to_remove_the_binding2));
            builder.setTitle(getString(R.string.prompts));
            builder.setPositiveButton(getString(R.string.confirm), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    @Override
    public void Jump(String id) {
        Intent intent = new Intent(this, DoctorsActivity.class);
        intent.putExtra("doctorJump", id);
        startActivity(intent);


    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(this, "网络异常，请检查网络", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {
        // Only the tag-16 remove request is sent from this activity, so every result is cast to
        // RemoveDates without checking what.
        mProgressDialog.dismiss();

        RemoveDates da = (RemoveDates) object;
        String code = da.getCode();
        // Code 99999, and any code other than 001004, leaves the screen and the stored binding
        // unchanged.
        if (code.equals("99999")) {
        } else if (code.equals("001004")) {
            // On 001004 the binding is cleared locally. The QianYue flags and binding ids are
            // reset, the USERDATE doctor keys are emptied so that a later DoctorsActivity.Binding
            // takes its direct-bind path, the conversation keyed by the peer telephone is deleted,
            // and MainActivity opens with tag2 set before this screen finishes.
            Intent intent = new Intent(this, MainActivity.class);
            SharedPreferences sp = getSharedPreferences("QianYue", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("TagChoose", false);
            editor.putBoolean("qianyue", false);
            editor.putString("bindingID", "");
            editor.putString("bindingDoctorID", "");
            editor.commit();
            intent.putExtra("tag2", true);


            SharedPreferences userPrefs = getSharedPreferences("USERDATE", MODE_PRIVATE);
            SharedPreferences.Editor ed = userPrefs.edit();
            ed.putString("doctorid", "");
            ed.putString("doctor_user_id", "");
            ed.commit();

            startActivity(intent);
            EMClient.getInstance().chatManager().deleteConversation(toChattelephone, false);
            finish();
        }
    }

    /**
     * Opens a readable database and returns a cursor over portrait rows whose telephone matches
     * userId; the caller owns the cursor and must close it.
     */
    public Cursor findAll(Context context, String userId) {
        // 得到打开的数据库
        FenjixiezuoSqliteOpenHelper helper = new FenjixiezuoSqliteOpenHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from update_user_head_portrait  where telephone=?";
        return db.rawQuery(sql, new String[]{userId});
    }
}
