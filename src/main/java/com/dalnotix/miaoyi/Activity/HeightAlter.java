/*
 * Edits the user's height in centimetres. The current value arrives as the "number" extra and
 * prefills the field. Saving accepts only a whole number from 110 to 250 and sends it under code
 * 28, with the other health fields sent empty. A reply code of "001003" hands the entered text
 * back to the caller and closes the screen. Leaving through the cancel text or the back key asks
 * for confirmation only when the field differs from the original extra.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.PersonalHealthDate;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

public class HeightAlter extends BaseActivity{
    private TextView save_heightAlter;
    private TextView fail_heightAlter;
    private EditText inHeight;
    private ImageView fail;
    private ProgressDialog mProgressDialog;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_height_alter);
        save_heightAlter=(TextView)findViewById(R.id.save_heightAlter);
        fail_heightAlter=(TextView)findViewById(R.id.fail_heightAlter);
        text = (TextView)findViewById(R.id.cm_text);
        inHeight=(EditText)findViewById(R.id.inHeight);
            // The "number" extra must be present, since it is compared with equals here and when
            // leaving; an empty value leaves the field blank.
            if (!getIntent().getStringExtra("number").equals("")) {
                inHeight.setText(getIntent().getStringExtra("number"));
            }
        fail=(ImageView)findViewById(R.id.fail);
        // Read once and kept final so the save listener can capture it.
        final String token = getSharedPreferences("USERDATE", MODE_PRIVATE).getString("token", "");

        save_heightAlter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String heights = inHeight.getText().toString().trim();
                if (heights.equals("")){
                    Toast.makeText(HeightAlter.this, getString(R.string.wukong),Toast.LENGTH_SHORT).show();
                }else if (( parseHeight(heights)<=250)&&(parseHeight(heights)>=110)) {
                    PersonalHealthDate personalHealthDate = new PersonalHealthDate();
                    personalHealthDate.setToken(token);
                    // The request carries only the height; allergy, history and weight go as empty
                    // strings.
                    personalHealthDate.setAllergy("");
                    personalHealthDate.setPrevious_history("");
                    personalHealthDate.setHeight(inHeight.getText().toString().trim());
                    personalHealthDate.setWeight("");
                    Gson gson = new Gson();
                    String data = gson.toJson(personalHealthDate);
                    UserDataManager.getInstance().personalHealthDate(data, getSubscriber(28));
                    // The dialog is created after the request is sent and is dismissed in onNext
                    // or onError.
                    mProgressDialog = ProgressDialog.show(HeightAlter.this,null,getString(R.string.dialog));
                    mProgressDialog.setCanceledOnTouchOutside(true);
                }
                else{
                    Toast.makeText(HeightAlter.this, getString(R.string.buzhengchang1),Toast.LENGTH_SHORT).show();
                }

            }
        });
        fail_heightAlter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager intentManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (intentManager.isActive(inHeight)) {
                    // Focus moves to the unit label first, and the keyboard is then hidden using
                    // the focused view's window token.
                    text.requestFocus();
                    intentManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Unchanged input (after trimming) closes the screen at once; any change asks
                // before the edit is discarded.
                if (getIntent().getStringExtra("number").equals(inHeight.getText().toString().trim())){
                    finish();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HeightAlter.this);
                    builder.setMessage(getString(R.string.Message_saveorno));
                    builder.setTitle(getString(R.string.prompts));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        });
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field only; nothing is sent and the screen stays open.
                inHeight.setText("");
            }
        });



    }

    /**
     * Turns any NumberFormatException into -1 so the caller's range check rejects the input
     * instead of crashing.
     */
    private static int parseHeight(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public void onCompleted(int what) {



    }

    @Override
    public void onError(Throwable e, int what) {
        // Shows a long network error toast and keeps the screen open so the user can try again.
        mProgressDialog.dismiss();
        Toast.makeText(this,getString(R.string.Network_anomalies3),Toast.LENGTH_LONG).show();

    }

    @Override
    public void onNext(Object object, int what) {
        // The dialog is dismissed for every reply, whatever its code.
        mProgressDialog.dismiss();
        if (what == 28) {
            PersonalHealthDate date= (PersonalHealthDate) object;
            // Only "001003" closes the screen; any other code leaves it open with the input kept.
            if (date.getCode() .equals("001003")){
                Intent intent= new Intent(HeightAlter.this,MainActivity.class);
                Bundle mBundle = new Bundle();
                // Returns the field text untrimmed, even though the trimmed text was the one sent.
                mBundle.putSerializable("returnName",inHeight.getText().toString());
                intent.putExtras(mBundle);
                // Result code 111 together with the "returnName" extra is what the calling screen
                // receives.
                setResult(111,intent);
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

                // The keyboard is hidden before finish so it does not stay open over the previous
                // screen.
                imm.hideSoftInputFromWindow(inHeight.getWindowToken(), 0);
                finish();

            }

        }

    }

    //按返回键时，身高未改动则直接退出，否则提示是否放弃修改
    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("number").equals(inHeight.getText().toString().trim())){
            finish();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(HeightAlter.this);
            builder.setMessage(getString(R.string.Message_saveorno));
            builder.setTitle(getString(R.string.prompts));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();
        }
    }



}
