/*
 * Shows the signed-in user's health record and lets the user edit parts of it. When the view is
 * created, it reads the token and user id from the "USERDATE" preferences and sends them as JSON
 * through UserDataManager under tag 27. onResume sends the same request again. onNext fills the
 * height, weight, allergy, history, sex, age, blood pressure and blood sugar fields from the
 * reply. Each row's click handler opens an editor or a detail screen, and onActivityResult writes
 * returned values back into the matching text views by result code.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.dalnotix.miaoyi.Activity.AllInfluenceCaseCheckActivity;
import com.dalnotix.miaoyi.Activity.AllergyAlter;
import com.dalnotix.miaoyi.Activity.HeightAlter;
import com.dalnotix.miaoyi.Activity.MedicalHistory;
import com.dalnotix.miaoyi.Activity.WeightAlter;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.CircleImageView;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.bean.Healthinformation;
import com.dalnotix.miaoyi.net.RequestUrl;
import com.dalnotix.miaoyi.ui.i.health.HealthDates;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureMeterActivity1;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity1;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;

import java.util.Calendar;

public class HealthRecordFragment extends BaseFragment {
    private LinearLayout MyCase_rea;
    private LinearLayout imgMyImg_rea;
    private LinearLayout MyCheckUp_rea;
    private LinearLayout patient_height;
    private TextView patient_height_in;
    private LinearLayout ll_influence_case_check;
    private LinearLayout patient_weight;
    private TextView patient_weight_in;
    private LinearLayout patient_allergy;
    private TextView patient_allergy_in;
    private LinearLayout patient_medical_history;
    private TextView patient_medical_history_in;
    private LinearLayout patient_blood_pressure;
    private TextView patient_blood_pressure_in;
    private LinearLayout patient_blood_sugar;
    private TextView patient_blood_sugar_in;
    private CircleImageView patient_img;
    private TextView patient_name;
    private TextView patient_sex;
    private TextView patient_shuxian;
    private TextView patient_age;
    /**
     * Filled in initDate, which runs during onCreateView, so onStart can read name and photo from
     * it afterwards.
     */
    SharedPreferences sp;
    private String token;
    private String id;
    /**
     * Prefix for the stored photo value; since it is empty, the photo value is passed to Picasso
     * unchanged.
     */
    private String imgURL = "";

    public HealthRecordFragment() {
        new RequestUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_health_record, container, false);
        // On API levels above JELLY_BEAN_MR2 the toptop view is set to the display's width and the
        // system status_bar_height; if that dimension is not found, the height stays 0. The params
        // are RelativeLayout ones, so toptop's parent must be a RelativeLayout.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            int statusBarHeightinit= 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeightinit = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop= (LinearLayout) view. findViewById(R.id.toptop);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), statusBarHeightinit);
            toptop.setLayoutParams(para);
        }
        // initView must run first because initDate's dialog and initCtrl's listeners use the views
        // it binds.
        initView(view);
        initDate();
        initCtrl();

        return view;
    }

    private void initView(View view) {
        patient_height = (LinearLayout) view.findViewById(R.id.patient_height);
        patient_weight = (LinearLayout) view.findViewById(R.id.patient_weight);
        patient_allergy = (LinearLayout) view.findViewById(R.id.patient_allergy);
        patient_medical_history = (LinearLayout) view.findViewById(R.id.patient_medical_history);
        patient_blood_pressure = (LinearLayout) view.findViewById(R.id.patient_blood_pressure);
        patient_blood_sugar = (LinearLayout) view.findViewById(R.id.patient_blood_sugar);
        patient_img = (CircleImageView) view.findViewById(R.id.patient_img);
        patient_name = (TextView) view.findViewById(R.id.patient_name);
        patient_height_in = (TextView) view.findViewById(R.id.patient_height_in);
        patient_weight_in = (TextView) view.findViewById(R.id.patient_weight_in);
        patient_allergy_in = (TextView) view.findViewById(R.id.patient_allergy_in);
        patient_medical_history_in = (TextView) view.findViewById(R.id.patient_medical_history_in);
        patient_blood_pressure_in = (TextView) view.findViewById(R.id.patient_blood_pressure_in);
        patient_blood_sugar_in = (TextView) view.findViewById(R.id.patient_blood_sugar_in);

        patient_sex = (TextView) view.findViewById(R.id.patient_sex);
        patient_shuxian = (TextView) view.findViewById(R.id.patient_shuxian);
        patient_age = (TextView) view.findViewById(R.id.patient_age);

        //我的病例，我的影像，我的复查
        MyCase_rea=(LinearLayout)view.findViewById(R.id.MyCase_rea);
        imgMyImg_rea=(LinearLayout)view.findViewById(R.id.imgMyImg_rea);
        MyCheckUp_rea=(LinearLayout)view.findViewById(R.id.MyCheckUp_rea);
        ll_influence_case_check=(LinearLayout)view.findViewById(R.id.ll_influence_case_check);
    }
    private ProgressDialog mProgressDialog;


    /**
     * The progress dialog is shown only here, and onNext or onError dismisses it. The request made
     * from onResume arrives with the same tag 27, so either reply goes through the same handling.
     */
    private void initDate() {
        sp = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        token = sp.getString("token", "");
        id = sp.getString("UserId", "");

        Healthinformation healthinformation = new Healthinformation();
        healthinformation.setToken(token);
        healthinformation.setId(id);
        Gson gson = new Gson();
        String data = gson.toJson(healthinformation);
        UserDataManager.getInstance().healthinformation(data, getSubscriber(27));

        mProgressDialog = ProgressDialog.show(getActivity(), null, getActivity().getString(R.string.dialog));
        mProgressDialog.setCanceledOnTouchOutside(true);


    }
        @Override
    public void onStart() {
        super.onStart();

        String name = sp.getString("name", "");
        String photoHead = sp.getString("photo", "");

        if (photoHead.equals("")) {
            patient_img.setImageResource(R.mipmap.headportrait);
        } else {
            // Placeholder while loading, default head image on failure; RGB_565 decodes without
            // alpha at two bytes per pixel.
            Picasso.with(getActivity()).load(imgURL+photoHead).placeholder(R.mipmap.ceshi).error(R.mipmap.headportrait).config(Bitmap.Config.RGB_565).into(patient_img);

        }
        // An empty name leaves whatever text the layout already shows.
        if (name.equals("") || name.isEmpty() || name == null) {
        } else {
            patient_name.setText(name);
        }


    }


    /**
     * Height, weight, allergy and history are opened with startActivityForResult and request code
     * 0, and their results come back through onActivityResult. Blood pressure, blood sugar and the
     * record screens are started without a result.
     */
    private void initCtrl() {
        patient_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                Intent height = new Intent(getActivity(), HeightAlter.class);

                // The wu string is the "no value" text. Otherwise the last two characters, the CM
                // suffix added in onNext and onActivityResult, are cut off, e.g. "175CM" becomes
                // "175". Any shown text shorter than two characters would make substring throw.
                if (!patient_height_in.getText().equals(getActivity().getString(R.string.wu))) {

                    String hheight = patient_height_in.getText().toString().trim();
                    height.putExtra("number", hheight.substring(0, hheight.length() - 2));
                } else {
                    height.putExtra("number", "");
                }





                startActivityForResult(height, 0);
            }
        });
        patient_weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent weight = new Intent(getActivity(), WeightAlter.class);

                // Same as height, but dropping the KG suffix, e.g. "60KG" becomes "60".
                if (!patient_weight_in.getText().equals(getActivity().getString(R.string.wu))) {

                    String wweight = patient_weight_in.getText().toString().trim();
                    weight.putExtra("number", wweight.substring(0, wweight.length() - 2));
                } else {
                    weight.putExtra("number", "");
                }
                startActivityForResult(weight, 0);
            }
        });
        patient_allergy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent allery = new Intent(getActivity(), AllergyAlter.class);


                // Allergy and history are compared with the wushuju string instead, and the text
                // is passed as it is shown, with no suffix to strip.
                if (!patient_allergy_in.getText().equals(getActivity().getString(R.string.wushuju))) {

                    allery.putExtra("number", patient_allergy_in.getText());
                } else {
                    allery.putExtra("number", "");
                }

                startActivityForResult(allery, 0);
            }
        });
        patient_medical_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent history = new Intent(getActivity(), MedicalHistory.class);


                if (!patient_medical_history_in.getText().equals(getActivity().getString(R.string.wushuju))) {

                    history.putExtra("number", patient_medical_history_in.getText());
                } else {
                    history.putExtra("number", "");
                }
                startActivityForResult(history, 0);
            }
        });
        patient_blood_pressure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Passes "number" = "1" and is not started for a result, so the label here only
                // changes when onNext runs again on the next resume.
                Intent blood_pressure = new Intent(getActivity(), BloodPressureMeterActivity1.class);
                blood_pressure.putExtra("number","1");
                getActivity().startActivity(blood_pressure);

            }


        });
        patient_blood_sugar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent blood_sugar = new Intent(getActivity(), GlucometerActivity1.class);
                blood_sugar.putExtra("number","1");
                getActivity().startActivity(blood_sugar);

            }
        });


        MyCase_rea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The three record rows open HealthDates with type 1, 2 or 3 (per the comment
                // above: cases, images, check-ups) and always jumpType 3.
                Intent intent = new Intent(getActivity(), HealthDates.class);
                intent.putExtra("type", "1");
                intent.putExtra("jumpType", "3");
                getActivity().startActivity(intent);
            }
        });
        imgMyImg_rea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), HealthDates.class);
                intent.putExtra("type", "2");
                intent.putExtra("jumpType", "3");
                getActivity().startActivity(intent);
            }
        });
        MyCheckUp_rea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getActivity(), HealthDates.class);
                intent.putExtra("type", "3");
                intent.putExtra("jumpType", "3");
                getActivity().startActivity(intent);
            }
        });

        ll_influence_case_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AllInfluenceCaseCheckActivity.class);
                startActivity(intent);
            }
        });

    }


    /**
     * The switch uses resultCode, not requestCode, since every editor is started with request 0.
     * 111 is height, 222 weight, 333 allergy and 444 history. Each reads its own extra key; a
     * matching result with null data would throw.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {

            case 111:
                String height = data.getExtras().getString("returnName");
                // The unit suffix is added back here so the click handler's two-character strip
                // still works.
                patient_height_in.setText(height + "CM");
                break;
            case 222:
                String weight = data.getExtras().getString("returnMobile");
                patient_weight_in.setText(weight + "KG");
                break;
            case 333:
                String allergy = data.getExtras().getString("returnAllergy");
                patient_allergy_in.setText(allergy);
                break;
            case 444:
                String history = data.getExtras().getString("returnHistory");
                patient_medical_history_in.setText(history);
                break;


        }


    }

    @Override
    public void onCompleted(int what) {
    }

    /**
     * Handles both the initial and the resume request: it closes the dialog and shows a network
     * error toast.
     */
    @Override
    public void onError(Throwable e, int what) {
        mProgressDialog.dismiss();
        Toast.makeText(getActivity(), getActivity().getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();

    }

    /**
     * Only tag 27 is handled. Code "0" means success; any other code shows the server's message in
     * a toast.
     */
    @Override
    public void onNext(Object object, int what) {
        mProgressDialog.dismiss();
        if (what == 27) {
            Healthinformation healDate = (Healthinformation) object;
            if (healDate.getCode().equals("0")) {
                // Each field is overwritten only when the reply holds a non-empty value, so the
                // layout's placeholder text stays for missing data.
                if(!healDate.getHeight().isEmpty()){
                    patient_height_in.setText(healDate.getHeight() + "CM");
                }

                if (!healDate.getWeight().equals("")) {
                    patient_weight_in.setText(healDate.getWeight() + "KG");
                }
                if (!healDate.getAllergy().equals("")) {
                    patient_allergy_in.setText(healDate.getAllergy());
                }
                if (!healDate.getPrevious_history().equals("")) {
                    patient_medical_history_in.setText(healDate.getPrevious_history());
                }

                if (!healDate.getSex().isEmpty() && !healDate.getSex().equals("") && healDate.getSex() != null) {
                    String sex = healDate.getSex();
                    // "1" is shown as Women and "0" as Man; any other value is shown as received.
                    if (sex.equals("1")) {
                        sex=getString(R.string.Women);
                    } else if (sex.equals("0")) {
                        sex=getString(R.string.Man);
                    }
                    patient_sex.setText(sex);
                }
                if (!healDate.getBirth().isEmpty() && !healDate.getBirth().equals("") && healDate.getBirth() != null) {
                    patient_shuxian.setVisibility(View.VISIBLE);
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    // Age is the current calendar year minus the first four characters of birth
                    // read as an integer. It ignores month and day, and a birth value with no four
                    // leading digits makes parseInt throw.
                    int age = year - Integer.parseInt(healDate.getBirth().substring(0, 4));
                    patient_age.setText(age + "");
                }

                if (!healDate.getXueya().equals("") && !healDate.getXueya().isEmpty() && healDate.getXueya() != null) {
                    // The value is split on the douhao separator string into at least three
                    // integers. Only the first two choose the label, and fewer than three parts
                    // throws.
                    String[] xueya = healDate.getXueya().split(getString(R.string.douhao));
                    Integer highpress = Integer.parseInt(xueya[0]);
                    Integer lowpress = Integer.parseInt(xueya[1]);
                    Integer heartbeat = Integer.parseInt(xueya[2]);
                    Log.d("----------2---", highpress + "   " + highpress);
                    Log.d("--------lowpress--2---", lowpress + "   " + lowpress);
                    String gaodi = getString(R.string.BloodNormal);

                    // Only when both values are in their normal bands is the result normal. It is high
                    // when both are above 89/59 and either is high, e.g. 125/85 or 130/65. A reading
                    // like 80/50 is low.
                    if ((90 <= highpress && highpress <= 119) && (60 <= lowpress && lowpress <= 79)) {
                        gaodi = getString(R.string.BloodNormal);
                    } else if (highpress > 89 && lowpress > 59) {


                        if (120 <= highpress || lowpress >= 80) {
                            gaodi = getString(R.string.BloodHigh);
                        }

                    } else {

                        gaodi = getString(R.string.BloodLower);
                    }

                    patient_blood_pressure_in.setText(gaodi);
                }

                if (!healDate.getXuetang().equals("") && !healDate.getXuetang().isEmpty() && healDate.getXuetang() != null) {
                    // Only the first part is parsed as the glucose value, but the log line below
                    // reads the second part, so the value must split into at least two parts.
                    String[] xuetang = healDate.getXuetang().split(getString(R.string.douhao));
                    Log.d("-------------", xuetang.toString());
                    double xuetangzhi = Double.parseDouble(xuetang[0]);
                    Log.d("-------------", xuetang[0] + "    " + xuetang[1]);
                    String gaodi2 = getString(R.string.BloodNormal);

                    // A value from 3.9 to 6.1 inclusive is normal, below 3.9 is low and above 6.1
                    // is high; e.g. 7.2 is high and 3.5 is low. The boundary values themselves
                    // match the first test.
                    if (3.9 <= xuetangzhi && xuetangzhi <= 6.1) {
                        gaodi2 = getString(R.string.BloodNormal);
                    } else if (xuetangzhi <= 3.9) {
                        gaodi2 = getString(R.string.BloodLower);
                    } else if (xuetangzhi >= 6.1) {
                        gaodi2 = getString(R.string.BloodHigh);
                    }
                    patient_blood_sugar_in.setText(gaodi2);
                }


            } else {
                Toast.makeText(getActivity(), "" + healDate.getMessgae(), Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Requests the record again on each resume, e.g. after returning from the blood pressure or
     * glucose screens. It reuses the token and id cached by initDate and does not show the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        Healthinformation healthinformation = new Healthinformation();
        healthinformation.setToken(token);
        healthinformation.setId(id);
        Gson gson = new Gson();
        String data = gson.toJson(healthinformation);
        UserDataManager.getInstance().healthinformation(data, getSubscriber(27));
    }
}
