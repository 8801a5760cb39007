/*
 * Edits a weight value. The field is filled from the "number" intent extra, the entry must lie
 * between 10 and 500, and a health record carrying only the token and weight is uploaded through
 * UserDataManager with tag 28. On a reply whose code is 001003, the new text is returned to the
 * caller with result code 222 and the screen closes. Cancel and back compare the current text with
 * the original extra and ask for confirmation only when it differs. The progress dialog opened by
 * the save handler is the one that onNext and onError close.
 */
package com.dalnotix.miaoyi.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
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

public class WeightAlter extends BaseActivity {
    private TextView save_mailboxalter;
    private TextView fail_mailboxalter;
    private EditText inMailbox;
    private ImageView fail2;
    /**
     * Set only when a save request starts; onNext and onError dismiss this instance.
     */
    private ProgressDialog mProgressDialog;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weight_alter);
        save_mailboxalter = (TextView) findViewById(R.id.save_mailboxalter);
        fail_mailboxalter = (TextView) findViewById(R.id.fail_mailboxalter);
        text = (TextView) findViewById(R.id.kg_text);
        inMailbox = (EditText) findViewById(R.id.inMailbox);
        // Input is limited to digits and the dot, but several dots can still be typed, which is
        // why the parse below catches NumberFormatException.
        inMailbox.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        inMailbox.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        // The launching intent must carry a "number" extra, which is read here and again on cancel
        // and back; an empty one leaves the field blank.
        if (!getIntent().getStringExtra("number").equals("")) {
            inMailbox.setText(getIntent().getStringExtra("number"));
        }
        fail2 = (ImageView) findViewById(R.id.fail2);
        SharedPreferences sp = getSharedPreferences("USERDATE",MODE_PRIVATE);
        // The token is read once here and captured by the save handler; a missing key gives an
        // empty string.
        final String token = sp.getString("token", "");
        save_mailboxalter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String weights=inMailbox.getText().toString().trim();
                if(weights.equals("")){
                    Toast.makeText(WeightAlter.this,getString(R.string.wukong),Toast.LENGTH_SHORT).show();
                }else {
                    double weight;
                    try {
                        weight = Double.parseDouble(weights);
                    } catch (NumberFormatException e) {
                        // Text that does not parse becomes -1, so it fails the lower bound and
                        // gets the same out-of-range message as a real value. For example, "7.2.1"
                        // gives -1 and is rejected, "5" is below 10 and is rejected, and "72.5"
                        // passes.
                        weight = -1;
                    }
                    // Both bounds are inclusive, so 10 and 500 are accepted.
                    if (weight>500||weight<10) {
                        Toast.makeText(WeightAlter.this, getString(R.string.buzhengchang2), Toast.LENGTH_SHORT).show();
                    } else {
                        PersonalHealthDate personalHealthDate = new PersonalHealthDate();
                        personalHealthDate.setToken(token);
                        personalHealthDate.setAllergy("");
                        personalHealthDate.setPrevious_history("");
                        personalHealthDate.setHeight("");
                        // The trimmed text is sent rather than the parsed double, so "072" goes
                        // out exactly as typed.
                        personalHealthDate.setWeight(inMailbox.getText().toString().trim());
                        Gson gson = new Gson();
                        String data = gson.toJson(personalHealthDate);
                        UserDataManager.getInstance().personalHealthDate(data, getSubscriber(28));
                        mProgressDialog = ProgressDialog.show(WeightAlter.this, null, getString(R.string.dialog));
                        mProgressDialog.setCanceledOnTouchOutside(true);
                    }
                }
            }
        });
        fail_mailboxalter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // If the keyboard is up, focus first moves to the kg label, and the keyboard is
                // then hidden using the window token of whatever holds focus.
                if (inputMethodManager.isActive(inMailbox)) {
                    text.requestFocus();
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                // Text equal to the original extra means nothing changed, so the screen closes at
                // once. Otherwise the dialog's confirm button closes without saving and its cancel
                // button keeps the screen open.
                if(getIntent().getStringExtra("number").equals(inMailbox.getText().toString())){
                    WeightAlter.this.finish();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WeightAlter.this);
                    builder.setMessage(getString(R.string.Message_saveorno));
                    builder.setTitle(getString(R.string.prompts));
                    builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            WeightAlter.this.finish();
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
        fail2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only clears the field; nothing is sent until the save button is pressed.
                inMailbox.setText("");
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
        // The dialog is dismissed before the tag is checked, so it closes for any reply.
        mProgressDialog.dismiss();
        switch (what) {
            case 28:
                PersonalHealthDate date = (PersonalHealthDate) object;
                // Any other code leaves the screen open and shows no message.
                if (date.getCode().equals("001003")) {
                    Intent intent = new Intent(this, MainActivity.class);
                    Bundle mBundle = new Bundle();
                    // The text goes under the key returnMobile. The intent is handed to setResult,
                    // not started, so its MainActivity target plays no part here.
                    mBundle.putSerializable("returnMobile",inMailbox.getText().toString());
                    intent.putExtras(mBundle);
                    setResult(222, intent);
                    InputMethodManager imm = (InputMethodManager) getSystemService(WeightAlter.this.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before finishing so it does not stay up over the
                    // caller.
                    imm.hideSoftInputFromWindow(inMailbox.getWindowToken(), 0);
                    finish();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {

        // Back follows the same rule as the cancel button but does not hide the keyboard first.
        if(getIntent().getStringExtra("number").equals(inMailbox.getText().toString())){
            WeightAlter.this.finish();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(WeightAlter.this);
            builder.setMessage(getString(R.string.Message_saveorno));
            builder.setTitle(getString(R.string.prompts));
            builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    WeightAlter.this.finish();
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
}
