/*
 * Edits the allergy entry of the user's health data. The starting text comes from the "number"
 * intent extra. Saving sends a PersonalHealthDate tagged 28 in which only the allergy field is
 * filled. On code 001003 the screen switches to read-only, the trimmed text goes back to the
 * caller under "returnAllergy" with result code 333, and the activity finishes. Both the cancel
 * button and Back compare the current text with the original extra and ask for confirmation before
 * leaving only when they differ.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.bean.PersonalHealthDate;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

public class AllergyAlter extends BaseActivity {

    private TextView compile_allergy, save_allergy, fail_allergy, outAllergy;
    private EditText inAllergy;
    private String token;
    private boolean tag = false;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allergy_alter);

        initView();
        initDate();
        initCtrl();
    }

    private void initView() {
        compile_allergy = (TextView) findViewById(R.id.compile_allergy);
        save_allergy = (TextView) findViewById(R.id.save_allergy);
        fail_allergy = (TextView) findViewById(R.id.fail_allergy);
        outAllergy = (TextView) findViewById(R.id.outAllergy);
        inAllergy = (EditText) findViewById(R.id.inAllergy);
    }

    private void initDate() {
        // The caller must supply the "number" extra, because equals is called on it directly; an
        // empty extra leaves both fields as the layout defines them.
        if (!getIntent().getStringExtra("number").equals("")) {
            inAllergy.setText(getIntent().getStringExtra("number"));
            outAllergy.setText(getIntent().getStringExtra("number"));
        }

        SharedPreferences MyPreferences = getSharedPreferences("USERDATE", MODE_PRIVATE);
        // Falls back to an empty token when none has been stored.
        token = MyPreferences.getString("token", "");
    }

    private void initCtrl() {
        save_allergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that trims to nothing is rejected with a toast, and no request is sent.
                if (inAllergy.getText().toString().trim().equals("")) {
                    Toast.makeText(AllergyAlter.this, getString(R.string.wukong), Toast.LENGTH_SHORT).show();
                } else {
                    PersonalHealthDate date = new PersonalHealthDate();
                    date.setToken(token);
                    date.setAllergy(inAllergy.getText().toString().trim());
                    // Only the allergy field carries a value; the previous history, height and
                    // weight are sent as empty strings.
                    date.setPrevious_history("");
                    date.setHeight("");
                    date.setWeight("");

                    Gson gson = new Gson();
                    String data = gson.toJson(date);
                    UserDataManager.getInstance().personalHealthDate(data, getSubscriber(28));
                    // The dialog is created only here, after the request is issued; onNext and
                    // onError dismiss it.
                    mProgressDialog = mProgressDialog.show(AllergyAlter.this, null, getString(R.string.dialog));
                    mProgressDialog.setCanceledOnTouchOutside(true);
                }
            }
        });

        fail_allergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is compared with the untrimmed original. For example, an extra
                // of " pollen" left unchanged trims to "pollen", does not match, and still brings
                // up the dialog.
                if (inAllergy.getText().toString().trim().equals(getIntent().getStringExtra("number"))) {
                    CloseSoftkeyboard();
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AllergyAlter.this);
                    builder.setMessage(getString(R.string.Message_saveorno));
                    builder.setTitle(getString(R.string.prompts));

                    // Confirming discards the edit without saving.
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CloseSoftkeyboard();
                            finish();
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
        });
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(this, getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        if (28 == what) {
            PersonalHealthDate date = (PersonalHealthDate) object;
            // Only this success code is handled; any other code just closes the progress dialog.
            if (date.getCode().equals("001003")) {
                inAllergy.setVisibility(View.GONE);
                save_allergy.setVisibility(View.GONE);
                outAllergy.setVisibility(View.VISIBLE);
                compile_allergy.setVisibility(View.VISIBLE);
                outAllergy.setText(inAllergy.getText().toString().trim());
                Toast.makeText(AllergyAlter.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                tag = true;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inAllergy.getWindowToken(), 0);

                Intent MainIntent = new Intent(this, MainActivity.class);
                Bundle mBundle = new Bundle();
                // The caller reads the new value from this key in the result intent.
                mBundle.putSerializable("returnAllergy", inAllergy.getText().toString().trim());
                MainIntent.putExtras(mBundle);
                setResult(333, MainIntent);
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same check as the cancel button, but this path finishes without hiding the keyboard.
        if (inAllergy.getText().toString().trim().equals(getIntent().getStringExtra("number"))) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(AllergyAlter.this);
            builder.setMessage(getString(R.string.Message_saveorno));
            builder.setTitle(getString(R.string.prompts));

            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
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

    public void CloseSoftkeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inAllergy.getWindowToken(), 0);
    }
}
