/*
 * Shows and edits the signed-in user's profile. On creation it reads the phone number, token and
 * user id from the "USERDATE" preferences, posts them as JSON to load the profile, and fills the
 * form when the reply reaches onNext under request code 11. Sex and birth date are chosen from
 * dialogs. The save button checks the name, birth date and ID card length, then posts the edited
 * profile as JSON under request code 12. Each request opens a progress dialog that the matching
 * onNext or onError dismisses, and the user's name is cached back into the same preferences.
 */
package com.dalnotix.miaoyi.ui.i.usercenter;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.PixelFormat;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;
import com.dalnotix.miaoyi.utils.LTEditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Screen for viewing and updating the user's profile. It relies on BaseActivity's getSubscriber
 * and its onNext/onError/onCompleted callbacks to get network results.
 */
public class UserActivity extends BaseActivity {
    private Toolbar toolbar;
    private LTEditText text_name;
    private TextView text_sex, text_birth;
    private LTEditText text_address;
    private TextView text_mobliephone;
    private EditText text_idcarde;
    private Button alter;

    /**
     * Holds the most recently opened progress dialog. The save button replaces it, and both result
     * callbacks dismiss whatever it currently refers to.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Today's year, month and day, filled in initCtrl only to build nowTime. They are shadowed by
     * the parameters of onDateSet.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Read from preferences in initDate. The save request reuses them, with UserId as the profile
     * id.
     */
    private String token, UserId;
    /**
     * Toolbar menu handler. The one handled item returns to MainActivity, and the method reports
     * every click as consumed.
     */
    private Toolbar.OnMenuItemClickListener onMenuItemClick = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.user_youshangjiao:

                    Intent intent = new Intent();
                    intent.setClass(UserActivity.this, MainActivity.class);
                    // SINGLE_TOP together with CLEAR_TOP reuses a MainActivity already in the task
                    // and finishes the activities above it, instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    break;
            }

            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        // Keeps the keyboard closed on entry, since the first two views are editable fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Order matters: initView must bind the views before initDate and initCtrl use them.
        initView();
        initDate();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_userdatas);
        text_name = (LTEditText) findViewById(R.id.text_name);
        // The name cursor stays hidden until the field is tapped; the click listener in initCtrl
        // turns it back on.
        text_name.setCursorVisible(false);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_birth = (TextView) findViewById(R.id.text_birth);
        text_address = (LTEditText) findViewById(R.id.text_address);
        text_mobliephone = (TextView) findViewById(R.id.text_mobliephone);
        text_idcarde = (EditText) findViewById(R.id.text_idcarde);
        text_idcarde.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // Limits ID card input to digits and a lowercase x. The save button checks the length
        // separately.
        text_idcarde.setKeyListener(DigitsKeyListener.getInstance("0123456789x"));
        alter = (Button) findViewById(R.id.alter);
    }

    private void initDate() {
        SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
        String teltPhone = sp.getString("teltPhone", "");
        token = sp.getString("token", "");
        UserId = sp.getString("UserId", "");
        // The load request carries only the phone number and token. UserId is kept for the later
        // save.
        UserM m = new UserM();
        m.setTelePhone(teltPhone);
        m.setToken(token);
        Gson gson = new Gson();
        String data = gson.toJson(m);
        // The code 11 given to getSubscriber is what onNext receives to tell this profile load
        // apart from the save under 12.
        UserDataManager.getInstance().personMessage(data, getSubscriber(11));
        // The dialog is opened after the request is issued. Because touching outside cancels it,
        // the user can dismiss it while the load is still pending.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);

    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserActivity.this.finish();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setOnMenuItemClickListener(onMenuItemClick);
        text_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                text_name.setCursorVisible(true);
            }
        });

        // Today's date as yyyyMMdd, used to reject birth dates in the future
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the calendar month number.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DATE);
        nowTime.append(year);
        // Single-digit months and days are zero-padded so nowTime always has eight digits.
        // Example: month 3 is appended as "03". This lets a plain integer comparison match date
        // order.
        if (month < 10) {
            nowTime.append("0" + month);
        } else {
            nowTime.append(month);
        }
        if (day < 10) {
            nowTime.append("0" + day);

        } else {
            nowTime.append(day);

        }

        // Writes the picked date into the shared calendar and shows it as yyyy-MM-dd. Reopening
        // the picker therefore starts from the last choice, and the save button can strip the
        // dashes to get yyyyMMdd.
        final DatePickerDialog.OnDateSetListener MessageTime = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is stored
                // without adjustment.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                //设置日期格式
                text_birth.setText(df.format(calendar.getTime()));
                df.format(calendar.getTime());
            }
        };

        text_birth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(UserActivity.this, MessageTime,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });


        text_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this);
                builder.setTitle(getString(R.string.PleaseSelectA));
                // Index 0 is Man and index 1 is Women. The current label preselects Women only on
                // an exact match, so an empty or unknown label preselects Man.
                final String[] sex = {getString(R.string.Man), getString(R.string.Women)};
                String ren = text_sex.getText().toString().trim();
                int x = 0;
                if (ren.equals(getString(R.string.Women))) {
                    x = 1;
                }

                builder.setSingleChoiceItems(sex, x,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                // Picking an item writes its label and closes the dialog at once,
                                // with no confirm step.
                                text_sex.setText(sex[which]);
                                dialog.dismiss();
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel), null);

                builder.show();
            }
        });

        alter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the field so the successful-save branch of onNext can cache the same
                // name that was sent.
                name = text_name.getText().toString().trim();
                if (name == null || name.equals("") || name.isEmpty()) {
                    Toast.makeText(UserActivity.this, getString(R.string.xingming), Toast.LENGTH_LONG).show();

                } else {
                    // Maps the sex label to the server value: Women gives "1", and Man or an empty
                    // label gives "0". Any other text is sent unchanged.
                    sex = text_sex.getText().toString().trim();
                    if (sex.equals("")) {
                        sex = "0";
                    } else if (sex.equals(getString(R.string.Women))) {
                        sex = "1";
                    } else if (sex.equals(getString(R.string.Man))) {
                        sex = "0";
                    }
                    String birth = text_birth.getText().toString();
                    if (birth.equals("") || birth == null || birth.isEmpty()) {
                        birth = "";
                    } else {
                        // Removes the dashes from the shown yyyy-MM-dd text. The resulting
                        // eight-digit number is compared with nowTime, and a date later than today
                        // stops the save with a toast.
                        String[] time = birth.split("-");
                        StringBuilder builder = new StringBuilder();
                        for (int q = 0; q < time.length; q++) {
                            builder.append(time[q]);
                        }

                        if (Integer.parseInt(builder.toString()) > Integer.parseInt(nowTime.toString())) {
                            Toast.makeText(UserActivity.this, getString(R.string.timess2), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    String address = text_address.getText().toString().trim();
                    String tel = text_mobliephone.getText().toString().trim();
                    String idcare = text_idcarde.getText().toString().trim();
                    // Accepts an ID card of 15 or 18 characters, or an empty one. Any other length
                    // shows a toast instead of sending.
                    if (idcare.length() == 18 || idcare.length() == 15 || idcare.length() == 0) {

                        UserPostMessage UPM = new UserPostMessage();
                        UPM.setId(UserId);
                        UPM.setSex(sex);
                        UPM.setBirth(birth);
                        UPM.setAddress(address);
                        UPM.setIdcard(idcare);
                        // Community and state are always sent as the fixed values "1" and "0",
                        // whatever the form holds.
                        UPM.setCommunity("1");
                        UPM.setState("0");
                        UPM.setName(name);
                        UPM.setToken(token);
                        Gson gson = new Gson();
                        String dataUP = gson.toJson(UPM);

                        UserDataManager.getInstance().dataUP(dataUP, getSubscriber(12));
                        mProgressDialog = ProgressDialog.show(UserActivity.this, null, getString(R.string.dialog));
                        mProgressDialog.setCanceledOnTouchOutside(true);

                    } else {
                        Toast.makeText(UserActivity.this, getString(R.string.shenfezhneghao), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_home, menu);
        return true;
    }

    /**
     * Built once in initCtrl and only read afterwards, by the birth-date check.
     */
    private StringBuilder nowTime = new StringBuilder();
    String name, sex;

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // Dismisses the dialog of whichever request failed, then shows one generic network message
        // for both load and save.
        mProgressDialog.dismiss();
        Toast.makeText(UserActivity.this, getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        if (what == 11) {
            // For a load, response code "0" means success, and any other code shows the server's
            // message.
            UserDates_Person person = (UserDates_Person) object;
            if (person.getCode().equals("0")) {
                // The phone number is shown on every successful load. The remaining fields are
                // filled only when the returned sex is non-empty.
                text_mobliephone.setText(person.getMobilephone().toString());
                if (person.getSex().toString().isEmpty() || person.getSex().toString().equals("") || person.getSex().toString() == null) {
                } else {
                    // A returned sex of "1" shows Women, and any other non-empty value shows Man,
                    // mirroring the mapping used when saving.
                    if (person.getSex().toString().equals("1")) {
                        text_sex.setText(getString(R.string.Women));
                    } else {
                        text_sex.setText(getString(R.string.Man));
                    }
                    text_name.setText(person.getUsername().toString());
                    SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Caches the loaded name in the same preferences that initDate reads, under
                    // the key "name". commit writes it synchronously.
                    editor.putString("name", person.getUsername().toString());
                    editor.commit();
                    // An empty birth date leaves the label's existing text, so the save button's
                    // empty-birth branch still applies.
                    if (person.getBirth().toString().equals("") || person.getBirth().toString().isEmpty() || person.getBirth().toString() == null) {
                    } else {
                        text_birth.setText(person.getBirth().toString());
                    }
                    text_address.setText(person.getAddress().toString());
                    text_idcarde.setText(person.getIdcard().toString());
                }
            } else {
                Toast.makeText(UserActivity.this, person.getMessgae(), Toast.LENGTH_LONG).show();
            }
        } else if (what == 12) {
            UPDates upDates = (UPDates) object;
            // For a save, "001003" is the only code treated as success. Anything else shows the
            // server's message.
            if (upDates.getCode().equals("001003")) {
                // Builds a centered custom toast from toast_item, using only the first line for
                // the success text and blanking the other two.
                View view = LayoutInflater.from(UserActivity.this).inflate(R.layout.toast_item, null);
                TextView toast1 = (TextView) view.findViewById(R.id.text_toast1);
                TextView number = (TextView) view.findViewById(R.id.text_toastnumber);
                TextView toast3 = (TextView) view.findViewById(R.id.text_toast3);
                toast1.setText(getString(R.string.Modify_information_successfully));
                number.setText("");
                toast3.setText("");
                Toast toast = new Toast(UserActivity.this);
                toast.setGravity(Gravity.CENTER, 0, PixelFormat.formatDipToPx(UserActivity.this, 0));
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();
                SharedPreferences sp = getSharedPreferences("USERDATE", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Caches the name captured when save was pressed, so later screens reading "name"
                // see the updated value.
                editor.putString("name", name);
                editor.commit();
            } else {
                Toast.makeText(UserActivity.this, upDates.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


}
