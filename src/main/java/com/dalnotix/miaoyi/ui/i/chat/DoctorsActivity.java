/*
 * Shows one doctor's profile, lets the user bind to that doctor and draws a QR code for the
 * doctor. onCreate finds the views, loads the profile from the DoctorDates preferences and the
 * token from USERDATE, fills the screen and then builds the QR image; each step reads fields that
 * an earlier step set. Binding either sends a bind request tagged 15 or, when a doctor is already
 * bound, asks for confirmation and sends a remove request tagged 16. onNext routes on that tag: a
 * successful remove deletes the old chat and sends the bind request at once, and a successful bind
 * saves the new peer and binding to preferences and opens ChatActivity.
 */
package com.dalnotix.miaoyi.ui.i.chat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.exceptions.HyphenateException;
import com.squareup.picasso.Picasso;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.CircleImageView;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.bean.BindingDates;
import com.dalnotix.miaoyi.ui.i.bean.BindingPost;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;
import com.dalnotix.miaoyi.utils.Base64Util;
import com.dalnotix.miaoyi.zxingdecoding.EncodingHandler;

import java.util.HashMap;
import java.util.Map;

public class DoctorsActivity extends BaseActivity {
    /**
     * Prefix joined to photo when the avatar is loaded with Picasso.
     */
    private String URL;
    /**
     * Binding state read from DoctorDates. initCtrl maps the values 0 to 3 onto the bind button
     * and the cancel text, and a successful bind writes 2.
     */
    private String status;
    private String name;
    private String id;
    private String workSex;
    private String department;
    private String professionalField;
    private String duty;
    private String photo;
    private String workingUnit;
    private String workingUnitGrade;
    private String isfollow;
    private String telePhone;
    private Toolbar toolbar;
    private CircleImageView head_doctor;
    private TextView name_doctorss;
    private TextView job_dutyss;
    private TextView text_job;
    private TextView text_offices;
    private TextView text_major;
    private TextView text_post;
    private TextView text_number;
    private ImageView img_QR;
    private Button btn_binding;
    private TextView quxiao_text;
    private String token;
    private ProgressDialog mProgressDialog;
    private String postDocid;
    /**
     * Both ids are read again from USERDATE on each Binding call. doctorid is the bound doctor's
     * id, and doctor_user_id is the id returned in the bind response, which a remove request sends
     * back.
     */
    private String doctorid;
    private String doctor_user_id;
    /**
     * Filled by the lookup after a successful remove; it keeps its earlier value if no row
     * matches.
     */
    private String doctor_user_telephone;//医生通道的手机号码；
    /**
     * Read from DoctorDates and embedded in the QR payload.
     */
    private String doctor_type;

    public DoctorsActivity() {
        new RequestUrl();
        URL = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors);
        initView();
        initDate();
        initCtrl();

        // Runs last because it reads id and doctor_type from initDate and draws into img_QR from
        // initView.
        generateDimensionCode(id);
    }

    private void generateDimensionCode(String id) {
        //生成相应的二维码
        try {
            // The payload keys are type fixed to 1, doctorId, deptid fixed to 0 and doctor_type;
            // an empty id or type is still encoded.
            Map<String, String> map = new HashMap<>();
            map.put("type", "1");
            map.put("doctorId", id);
            map.put("deptid", "0");
            map.put("doctor_type", doctor_type);
            Gson gson = new Gson();
            String jsonStr = gson.toJson(map);
            // The JSON is encoded with Base64Util and appended as the query of a fixed address
            // before being drawn as a QR bitmap, with 460 passed to EncodingHandler as given.
            String strBase64 = Base64Util.jiami(jsonStr);
            Bitmap qrcodeBitmap = EncodingHandler.createQRCode("http://doctor-qr.example?" + strBase64, 460);
            img_QR.setImageBitmap(qrcodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_doctorsDate);
        head_doctor = (CircleImageView) findViewById(R.id.head_doctor);
        name_doctorss = (TextView) findViewById(R.id.name_doctorss);
        job_dutyss = (TextView) findViewById(R.id.job_dutyss);
        text_job = (TextView) findViewById(R.id.text_job);
        text_offices = (TextView) findViewById(R.id.text_offices);
        text_major = (TextView) findViewById(R.id.text_major);
        text_post = (TextView) findViewById(R.id.text_post);
        text_number = (TextView) findViewById(R.id.text_number);
        img_QR = (ImageView) findViewById(R.id.img_QR);
        btn_binding = (Button) findViewById(R.id.btn_binding);
        quxiao_text = (TextView) findViewById(R.id.quxiao_text);

    }

    private void initDate() {
        // Missing keys default to empty strings, so the equals checks in initCtrl never see null.
        // The doctor name is stored under the key names, not name.
        SharedPreferences ssp = getSharedPreferences("DoctorDates", MODE_PRIVATE);
        status = ssp.getString("status", "");
        id = ssp.getString("id", "");
        name = ssp.getString("names", "");
        workSex = ssp.getString("sex", "");
        department = ssp.getString("department", "");
        professionalField = ssp.getString("professionalField", "");
        duty = ssp.getString("duty", "");
        photo = ssp.getString("photo", "");
        workingUnit = ssp.getString("workingUnit", "");
        workingUnitGrade = ssp.getString("workingUnitGrade", "");
        isfollow = ssp.getString("isfollow", "");
        telePhone = ssp.getString("telephone", "");
        doctor_type = ssp.getString("doctor_type", "");
        // The user token goes into every bind request body.
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        token = sp.getString("token", "");
    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Sex is compared with localized string resources; a value that matches neither leaves the
        // name label and the avatar as the layout set them. Both branches append the same kMan
        // suffix to the name.
        if (workSex.equals(getString(R.string.Man))) {
            name_doctorss.setText(name + getString(R.string.kMan));
            // An empty photo uses the default head for that sex. Otherwise Picasso shows a
            // placeholder while loading, falls back to the same default on failure and decodes in
            // RGB_565.
            if (photo.equals("")) {
                head_doctor.setImageResource(R.mipmap.konghead1);
            } else {
                Picasso.with(this)
                        .load(URL + photo)
                        .placeholder(R.mipmap.ceshi) //预加载图片
                        .error(R.mipmap.konghead1)  //错误的图片
                        .config(Bitmap.Config.RGB_565)
                        .into(head_doctor);
            }
        } else if (workSex.equals(getString(R.string.Women))) {
            name_doctorss.setText(name + getString(R.string.kMan));
            if (photo.equals("")) {
                head_doctor.setImageResource(R.mipmap.konghead2);
            } else {
                Picasso.with(this)
                        .load(URL + photo)
                        .placeholder(R.mipmap.ceshi) //预加载图片
                        .error(R.mipmap.konghead2)  //错误的图片
                        .config(Bitmap.Config.RGB_565)
                        .into(head_doctor);
            }
        }
        Log.d("-----2------", "+++++" + name + "+++++" + photo + "++++++++" + workSex);
        // The duty label always shows the same resource string, while the stored duty value goes
        // into text_post.
        job_dutyss.setText(getString(R.string.zhurenyishi));
        text_job.setText(workingUnit);
        text_offices.setText(department);
        text_major.setText(professionalField);
        text_post.setText(duty);
        text_number.setText(id);
        // Status 0 shows the bind button, 1 hides it and shows the cancel text, 2 and 3 hide it,
        // and any other value keeps the layout's visibility.
        if (status.equals("0")) {
            btn_binding.setVisibility(View.VISIBLE);
        } else if (status.equals("1")) {
            btn_binding.setVisibility(View.GONE);
            quxiao_text.setVisibility(View.VISIBLE);
        } else if (status.equals("2")) {
            btn_binding.setVisibility(View.GONE);
        } else if (status.equals("3")) {
            btn_binding.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses between a direct bind and a replace-then-bind flow, depending on whether USERDATE
     * holds a doctorid. ChatActivity clears that key when a remove succeeds.
     */
    public void Binding(View view) {
        SharedPreferences userPrefs = getSharedPreferences("USERDATE", MODE_PRIVATE);
        doctorid = userPrefs.getString("doctorid", "");
        doctor_user_id = userPrefs.getString("doctor_user_id", "");
        if (doctorid.equals("")) {
            BindingPost c = new BindingPost();
            c.setDoctorID(id);
            c.setToken(token);
            Gson gson = new Gson();
            String json = gson.toJson(c);
            // Tag 15 routes the reply to the bind branch of onNext.
            UserDataManager.getInstance().bindingPost(json, getSubscriber(15));
            // The dialog can be cancelled by tapping outside it; nothing here cancels the request,
            // and onNext still calls dismiss on the dialog.
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
            mProgressDialog.setCanceledOnTouchOutside(true);
        } else {
            // Replacing a bound doctor needs confirmation. Confirming removes the current binding
            // first, and onNext then binds this doctor.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.blindingMessage));
            builder.setTitle(getString(R.string.prompt));
            builder.setPositiveButton(getString(R.string.confirm), new
                    DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // 进行删除操作，
                            mProgressDialog = ProgressDialog.show(DoctorsActivity.this, null, getString(R.string.dialog));
                            // Sends doctor_user_id, the id saved from the earlier bind response,
                            // as Gson JSON of IDdates.
                            IDdates id = new IDdates();
                            id.setID(doctor_user_id);
                            Gson gson = new Gson();
                            String data = gson.toJson(id);
                            UserDataManager.getInstance().remove(data, getSubscriber(16));

                        }
                    });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

        }
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Both tags get the same handling here. Both callbacks dismiss mProgressDialog first and
        // expect it to be set.
        mProgressDialog.dismiss();
        Toast.makeText(this, getString(R.string.Network_anomalies), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        if (what == 15) {
            BindingDates bindingDates = (BindingDates) object;
            String code = bindingDates.getCode();
            // Only code 0 counts as a successful bind; any other code shows the failure toast and
            // keeps this screen open.
            if (code.equals("0")) {
                // ChatActivity reads its peer from the toChatUser preferences, not from these
                // extras, and those preferences are committed below before this method returns.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("removeID", doctor_user_id);
                intent.putExtra("toChatUserID", id);
                intent.putExtra("toChatUserName", name);
                intent.putExtra("toChattelephone", telePhone);
                startActivity(intent);

                SharedPreferences sp = getSharedPreferences("toChatUser", MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sp.edit();
                editor1.putString("toChatUserID", id);
                editor1.putString("toChatUserName", name);
                editor1.putString("toChattelephone", telePhone);
                editor1.commit();
                // Storing doctorid marks the user as bound, so the next Binding call takes the
                // remove-first path. doctor_user_id comes from the response and is what a later
                // remove sends.
                SharedPreferences userPrefs = getSharedPreferences("USERDATE", MODE_PRIVATE);
                SharedPreferences.Editor editor21 = userPrefs.edit();
                editor21.putString("doctorid", id);
                editor21.putString("doctor_user_id", bindingDates.getBindDoctorMessage().getId());
                editor21.commit();
                // Status 2 hides the bind button the next time this screen is built.
                SharedPreferences sac = getSharedPreferences("DoctorDates",MODE_PRIVATE);
                SharedPreferences.Editor tor = sac.edit();
                tor.putString("status","2");
                tor.commit();
                finish();
            } else {
                Toast.makeText(this, getString(R.string.bangFail), Toast.LENGTH_SHORT).show();
            }
        } else if (what == 16) {
            RemoveDates da = (RemoveDates) object;
            String code = da.getCode();
            // Only code 001004 continues to the rebind; any other code shows the unbind failure
            // toast and the old binding stays.
            if (code.equals("001004")) {
                // 拿取 doctorid 与 聊天记录中的数据相匹配，删除会话
                FenjixiezuoSqliteOpenHelper helper = new FenjixiezuoSqliteOpenHelper(this);
                // Finds the old doctor's telephone by matching user_id against the doctorid read
                // in Binding; when several rows match, the last one wins.
                SQLiteDatabase db = helper.getReadableDatabase();
                String sql = "select * from update_user_head_portrait  where user_id=?";
                Cursor cursor = db.rawQuery(sql, new String[]{doctorid});
                    while (cursor.moveToNext()) {
                        doctor_user_telephone = cursor.getString(cursor.getColumnIndex("telephone"));
                    }
                cursor.close();
                helper.close();
                // Deletes the old conversation, keyed by telephone, passing true where
                // ChatActivity passes false.
                EMClient.getInstance().chatManager().deleteConversation(doctor_user_telephone, true);

                // 删除完聊天记录后，重新绑定一下新选择的医生
                BindingPost c = new BindingPost();
                // The rebind reuses tag 15 without showing a new progress dialog, so its reply
                // lands in the bind branch above. USERDATE keeps the old doctorid until that reply
                // overwrites it.
                c.setDoctorID(id);
                c.setToken(token);
                Gson gson = new Gson();
                String json = gson.toJson(c);
                UserDataManager.getInstance().bindingPost(json, getSubscriber(15));
                try {
                    // A failure to remove the contact is only logged and does not stop the rebind,
                    // which has already been sent.
                    EMClient.getInstance().contactManager().deleteContact(doctor_user_telephone);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.jiebangFail), Toast.LENGTH_SHORT).show();
            }


        }

    }



}
