/*
 * Lets the user choose an amount for the jifen field and posts it for the current chat partner.
 * The amount is 20, 50, 100, or a typed value from 1 to 200. On create, the screen looks up
 * doctorID in a local SQLite table using the telephone passed as the "toChatWhoID" extra, and
 * reads the partner's telephone and the token from shared preferences. Each confirmed choice is
 * serialized as a PlayTourPost with Gson and handed to UserDataManager with request code 18 while
 * a progress dialog shows. The reply is handled in onNext under that same code, or in onError; on
 * code "001003" a chat text is sent through EMClient and the screen closes, otherwise a custom
 * toast shows the server message.
 */
package com.dalnotix.miaoyi.ui.i.chat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.PixelFormat;
import com.dalnotix.miaoyi.base.BaseActivity;
import com.dalnotix.miaoyi.ui.i.bean.PlayTourDates;
import com.dalnotix.miaoyi.ui.i.bean.PlayTourPost;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

/**
 * Fields are shared by the click handlers and the result callbacks: jifen is written just before
 * each request and read again in onNext to build the chat text.
 */
public class PlayTourActivity extends BaseActivity {

    private Toolbar toolbar;
    private RadioButton twenty, fifty, hundred;
    private TextView text_zidingyi;
    private String token;
    /**
     * Set by each confirm handler around the time the request is posted; onNext and onError
     * dismiss it without a null check, so they rely on one having been shown.
     */
    private ProgressDialog mProgressDialog;
    private String jifen;
    private EditText editText;
    private View textEntryView = null;
    /**
     * Target of the success chat message, read from the "toChatUser" preferences, separate from
     * the "toChatWhoID" extra that is used to look up doctorID.
     */
    private String doctorTelephone;
    private String doctorID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_tour);

        // Views must be bound before initCtrl attaches listeners, and initDate must fill doctorID
        // and token before any request can be built.
        initView();
        initDate();
        initCtrl();
    }

    private void initView() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_playTour);
        twenty = (RadioButton) findViewById(R.id.twenty);
        fifty = (RadioButton) findViewById(R.id.fifty);
        hundred = (RadioButton) findViewById(R.id.hundred);
        text_zidingyi = (TextView) findViewById(R.id.text_zidingyi);
    }

    private void initDate() {
        FenjixiezuoSqliteOpenHelper helper = new FenjixiezuoSqliteOpenHelper(PlayTourActivity.this);
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select * from update_user_head_portrait  where telephone=?";
        // String.valueOf turns a missing extra into the literal text "null", which is then used as
        // the telephone in the query.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(getIntent().getStringExtra("toChatWhoID"))});
        // Each matching row overwrites doctorID, so with several rows the last one wins; with no
        // rows doctorID stays null and goes into the request as null.
        while (c.moveToNext()) {
            doctorID = c.getString(c.getColumnIndex("user_id"));
        }
        c.close();

        // When no chat partner was saved, doctorTelephone stays null and no success message is sent.
        doctorTelephone = this.getSharedPreferences("toChatUser", Context.MODE_PRIVATE).getString("toChattelephone", null);
        // An empty string is the fallback when no token is saved, so a request is still built and
        // sent.
        token = this.getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("token", "");
    }

    private void initCtrl() {
        toolbar.setNavigationIcon(R.mipmap.left_m);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //点击事件
        twenty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayTourActivity.this);
                builder.setMessage(PlayTourActivity.this.getString(R.string.twenty));
                builder.setTitle(PlayTourActivity.this.getString(R.string.prompts));
                builder.setPositiveButton(PlayTourActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // ProgressDialog.show creates and displays the dialog in one call; the
                        // reference is kept so the result callbacks can close it.
                        mProgressDialog = ProgressDialog.show(PlayTourActivity.this, null, PlayTourActivity.this.getString(R.string.dialog));
                        // Touching outside does not hide the spinner while the request runs.
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        // The amount is kept as a string because PlayTourPost takes it that way,
                        // and onNext parses it back into a number for the chat text.
                        jifen = "20";
                        PlayTourPost play = new PlayTourPost();
                        play.setDoctorid(doctorID);
                        play.setIntegral(jifen);
                        play.setToken(token);
                        Gson gson = new Gson();
                        String data = gson.toJson(play);
                        // Code 18 is the value onNext checks, so the reply to this request reaches
                        // its success or failure branch.
                        UserDataManager.getInstance().playtour(data, getSubscriber(18));
                    }
                });
                builder.setNegativeButton(PlayTourActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        fifty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayTourActivity.this);
                builder.setMessage(PlayTourActivity.this.getString(R.string.fifty));
                builder.setTitle(PlayTourActivity.this.getString(R.string.prompts));
                builder.setPositiveButton(PlayTourActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mProgressDialog = ProgressDialog.show(PlayTourActivity.this, null, PlayTourActivity.this.getString(R.string.dialog));
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        jifen = "50";
                        PlayTourPost play = new PlayTourPost();
                        play.setDoctorid(doctorID);
                        play.setIntegral(jifen);
                        play.setToken(token);
                        Gson gson = new Gson();
                        String data = gson.toJson(play);
                        UserDataManager.getInstance().playtour(data, getSubscriber(18));

                    }
                });
                builder.setNegativeButton(PlayTourActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        hundred.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PlayTourActivity.this);
                builder.setMessage(PlayTourActivity.this.getString(R.string.One_hundred));
                builder.setTitle(PlayTourActivity.this.getString(R.string.prompts));
                builder.setPositiveButton(PlayTourActivity.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mProgressDialog = ProgressDialog.show(PlayTourActivity.this, null, PlayTourActivity.this.getString(R.string.dialog));
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        jifen = "100";
                        PlayTourPost play = new PlayTourPost();
                        play.setDoctorid(doctorID);
                        play.setIntegral(jifen);
                        play.setToken(token);
                        Gson gson = new Gson();
                        String data = gson.toJson(play);
                        UserDataManager.getInstance().playtour(data, getSubscriber(18));
                    }
                });
                builder.setNegativeButton(PlayTourActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        text_zidingyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater factory = LayoutInflater.from(PlayTourActivity.this);
                // Inflated anew on each click so the field starts empty; the editText field then
                // points at this dialog's input for the confirm handler below.
                textEntryView = factory.inflate(R.layout.playtour_diolog, null);
                editText = (EditText) textEntryView.findViewById(R.id.editText);

                new AlertDialog.Builder(PlayTourActivity.this)
                        .setTitle(PlayTourActivity.this.getString(R.string.The_custom_of_integral))
                        .setView(textEntryView)
                        .setPositiveButton(PlayTourActivity.this.getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        jifen = editText.getText().toString().trim();
                                        // Blank or whitespace-only input only shows a toast, and
                                        // no request is sent.
                                        if (jifen.equals("")) {
                                            Toast.makeText(PlayTourActivity.this, PlayTourActivity.this.getString(R.string.wujifen), Toast.LENGTH_LONG).show();
                                        } else {
                                            int xjifen;
                                            try {
                                                xjifen = Integer.parseInt(jifen);
                                            } catch (NumberFormatException e) {
                                                // unparsable or too large: treated as out of range
                                                xjifen = 0;
                                            }
                                            // Only whole numbers from 1 to 200 pass. "150" is
                                            // sent, while "0", "250", "abc" or "9999999999" (set
                                            // to 0 by the catch) show the range toast instead. The
                                            // trimmed text, not xjifen, goes into the request, so
                                            // "050" is sent as "050".
                                            if (xjifen >= 1 && xjifen <= 200) {
                                                PlayTourPost play = new PlayTourPost();
                                                play.setDoctorid(doctorID);
                                                play.setIntegral(jifen);
                                                play.setToken(token);
                                                Gson gson = new Gson();
                                                String data = gson.toJson(play);
                                                UserDataManager.getInstance().playtour(data, getSubscriber(18));
                                                // Here the request is posted before the spinner
                                                // appears, the reverse of the order used by the
                                                // preset buttons.
                                                mProgressDialog = ProgressDialog.show(PlayTourActivity.this, null, PlayTourActivity.this.getString(R.string.dialog));
                                                mProgressDialog.setCanceledOnTouchOutside(false);
                                                dialogInterface.dismiss();
                                            } else {
                                                Toast.makeText(PlayTourActivity.this, PlayTourActivity.this.getString(R.string.jifenbudui), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                })
                        .setNegativeButton(PlayTourActivity.this.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface,
                                            int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();


            }
        });
    }

    @Override
    public void onCompleted(int what) {

    }

    @Override
    public void onError(Throwable e, int what) {
        // A failed request closes the spinner and shows a generic network toast; the screen stays
        // open so another amount can be tried.
        mProgressDialog.dismiss();
        Toast.makeText(PlayTourActivity.this, PlayTourActivity.this.getString(R.string.Network_anomalies), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onNext(Object object, int what) {
        // Replies carrying any other request code are ignored.
        if (what == 18) {
            PlayTourDates tipResult = (PlayTourDates) object;
            // Only this response code leads to the chat message and finish; every other code goes
            // to the toast branch.
            if (tipResult.getCode().equals("001003")) {
                mProgressDialog.dismiss();
                if (doctorTelephone != null) {
                    // The amount is parsed from jifen when the reply arrives, so it reflects
                    // whatever jifen holds at that moment. For a posted request, jifen was a
                    // preset or passed the 1–200 check, so "050" shows as 50. No message is sent
                    // when doctorTelephone is null, but the screen still closes.
                    EMMessage message = EMMessage.createTxtSendMessage(PlayTourActivity.this.getString(R.string.Exceptional1) + Integer.parseInt(jifen) + PlayTourActivity.this.getString(R.string.integral), doctorTelephone);
                    EMClient.getInstance().chatManager().sendMessage(message);
                }
                finish();
            } else {
                mProgressDialog.dismiss();
                // The failure toast uses the toast_item layout: the first line holds the server
                // message, the number line is cleared, and the third line shows the Please_top_up
                // string, centered and long.
                View view = LayoutInflater.from(PlayTourActivity.this).inflate(R.layout.toast_item, null);
                TextView toast1 = (TextView) view.findViewById(R.id.text_toast1);
                TextView number = (TextView) view.findViewById(R.id.text_toastnumber);
                TextView toast3 = (TextView) view.findViewById(R.id.text_toast3);
                toast1.setText("" + tipResult.getMessgae());
                number.setText("");
                toast3.setText(PlayTourActivity.this.getString(R.string.Please_top_up));
                Toast toast = new Toast(PlayTourActivity.this);
                toast.setGravity(Gravity.CENTER, 0, PixelFormat.formatDipToPx(PlayTourActivity.this, 0));
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(view);
                toast.show();
            }
        }
    }
}
