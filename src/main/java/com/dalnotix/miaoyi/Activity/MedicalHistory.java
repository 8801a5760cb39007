/*
 * Collects the user's previous medical history as free text, saves it to a server and hands the
 * saved text back to the screen that opened this one. The "number" intent extra seeds the editor
 * and is also the baseline that the close button and the back key compare against, to decide
 * whether leaving needs a confirmation. Saving serializes a PersonalHealthDate to JSON and passes
 * it to UserDataManager with request tag 28. The answer arrives in onNext, which shows the saved
 * text read-only, returns it through setResult and closes the screen.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class MedicalHistory extends BaseActivity {
    private TextView outHistory;
    private EditText inHistory;
    private TextView compile_history;
    private TextView save_history;
    private TextView fail_history;

    private String token;
    private ProgressDialog mProgressDialog;
    /**
     * Set to true only after the server confirms a save.
     */
    private boolean tag  = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_history);
        initView();
        initDate();
        initCtrl();
    }

    private void initView() {
        compile_history = (TextView) findViewById(R.id.compile_history);
        save_history = (TextView) findViewById(R.id.save_history);
        fail_history = (TextView) findViewById(R.id.fail_history);
        outHistory = (TextView) findViewById(R.id.outHistory);
        inHistory = (EditText) findViewById(R.id.inHistory);

    }

    /**
     * Fills both the editable field and the read-only view from the same extra, so the editor
     * opens on the current history. The token comes from the USERDATE preferences and falls back
     * to an empty string when none is stored.
     */
    private void initDate() {

            if (!getIntent().getStringExtra("number").equals("")) {
                inHistory.setText(getIntent().getStringExtra("number"));
                outHistory.setText(getIntent().getStringExtra("number"));

            }

        token = getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("token","");


    }

    private void initCtrl() {
        save_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed first, so whitespace-only text counts as empty: a toast
                // appears and no request is sent.
                if(inHistory.getText().toString().trim().equals("")){//输入空
                    Toast.makeText(MedicalHistory.this,getString(R.string.wukong),Toast.LENGTH_SHORT).show();
                }else {
                    // Only previous_history carries the user's text; age, allergy, height and
                    // weight are sent as empty strings alongside the token.
                    PersonalHealthDate personalHealthDate = new PersonalHealthDate();
                    personalHealthDate.setToken(token);
                    personalHealthDate.setAge("");
                    personalHealthDate.setAllergy("");
                    personalHealthDate.setPrevious_history(inHistory.getText().toString().trim());
                    personalHealthDate.setHeight("");
                    personalHealthDate.setWeight("");

                    Gson gson = new Gson();
                    String data = gson.toJson(personalHealthDate);


                     // The tag 28 passed to getSubscriber is the value onNext checks before it
                     // treats the reply as a save result.
                     UserDataManager.getInstance().personalHealthDate(data,getSubscriber(28));


                    // The progress dialog opens right after the request is dispatched, and tapping
                    // outside it dismisses it.
                    mProgressDialog = ProgressDialog.show(MedicalHistory.this, null, getString(R.string.dialog));
                    mProgressDialog.setCanceledOnTouchOutside(true);

                }
            }
        });
        fail_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the raw extra with the trimmed input, so surrounding spaces count as a
                // change. For example, an extra of "abc " against input "abc" shows the dialog
                // instead of closing.
                if (getIntent().getStringExtra("number").equals(inHistory.getText().toString().trim())){
                    CloseSoftkeyboard();
                    finish();
                }else {
                    // Confirming discards the edits and closes the screen; cancelling only
                    // dismisses the dialog, so editing can continue.
                    AlertDialog.Builder builder = new  AlertDialog.Builder(MedicalHistory.this);
                    builder.setMessage(getString(R.string.Message_saveorno));
                    builder.setTitle(getString(R.string.prompts));
                    builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            CloseSoftkeyboard();
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                        @Override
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
        // Dismisses the progress dialog before the toast so that the failure message is visible.
        mProgressDialog.dismiss();

        Toast.makeText(MedicalHistory.this,getString(R.string.Network_anomalies3),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object o, int what) {
        mProgressDialog.dismiss();;
        // Only tag 28 is handled. Any response code other than "001003" just leaves the dialog
        // dismissed and the screen open.
        if(what==28) {
            PersonalHealthDate personalHealthDate = (PersonalHealthDate) o;
            if (personalHealthDate.getCode().equals("001003")) {

                // Swaps the editor and save button for the read-only view and the compile_history
                // control.
                inHistory.setVisibility(View.GONE);
                save_history.setVisibility(View.GONE);
                outHistory.setVisibility(View.VISIBLE);
                compile_history.setVisibility(View.VISIBLE);

                outHistory.setText(inHistory.getText().toString().trim());

                Toast.makeText(MedicalHistory.this, getString(R.string.save_success), Toast.LENGTH_LONG).show();

                tag = true;

                // Hides the keyboard before the screen finishes.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inHistory.getWindowToken(), 0);

                //保存完成跳转
                Intent intent = new Intent(MedicalHistory.this, MainActivity.class);
                // The trimmed text goes under "returnHistory" and result code 444 goes back to the
                // caller. The intent names MainActivity but is only delivered through setResult,
                // never started.
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("returnHistory",inHistory.getText().toString().trim());
                intent.putExtras(mBundle);
                setResult(444, intent);

                finish();


            }


        }

    }
    /**
     * Uses the same unchanged-text rule as the close button. Here, though, the confirm path
     * finishes without first calling CloseSoftkeyboard.
     */
    public void onBackPressed() {
        if (getIntent().getStringExtra("number").equals(inHistory.getText().toString().trim())){
            CloseSoftkeyboard();
            finish();
        }else {
            AlertDialog.Builder builder = new  AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.Message_saveorno));
            builder.setTitle(getString(R.string.prompts));
            builder.setPositiveButton(getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
    /**
     * Uses the input field's window token, so it works only while that field is attached to the
     * window.
     */
    public void CloseSoftkeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inHistory.getWindowToken(), 0);

    }
}
