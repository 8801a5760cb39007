/*
 * Runs the home screen: it shows the newest blood-pressure and blood-sugar readings with a normal,
 * high or low icon, an auto-scrolling banner with dot indicators, a title bar that fades in as the
 * page scrolls, and shortcuts to the measuring and history screens. Requests go through manager
 * singletons with getSubscriber(tag), and replies come back to onNext, which branches on that tag:
 * 17 and 18 for readings, 25 for the version check, 42 for doctor binding, 114 and 14 for doctor
 * lists, and 401 for banners. A scanned QR code leads to a binding dialog, and a successful
 * binding refreshes both doctor lists and the banner. The version check can open an update prompt,
 * then a background APK download that reports to mHandler, then a signature check, and finally the
 * system installer. The latest readings, the doctor list and the download paths live in fields
 * that these callbacks share.
 */
package com.dalnotix.miaoyi.ui.i.home;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.gson.Gson;
import com.dalnotix.miaoyi.Activity.BloodPressureDataActivity;
import com.dalnotix.miaoyi.Activity.BloodSugarDataActivity;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.R;
import com.dalnotix.miaoyi.adapter.BannerViewPagerAdapter;
import com.dalnotix.miaoyi.adapter.GuangGaoViewPagerAdapter;
import com.dalnotix.miaoyi.base.BaseFragment;
import com.dalnotix.miaoyi.base.OnSubscriber;
import com.dalnotix.miaoyi.bean.AddDoctorGroupBean;
import com.dalnotix.miaoyi.bean.DepartmentGroupPost;
import com.dalnotix.miaoyi.bean.QRdata;
import com.dalnotix.miaoyi.bean.UPLoadPiactureBean;
import com.dalnotix.miaoyi.ui.i.bean.Community;
import com.dalnotix.miaoyi.ui.i.bean.DoctorList;
import com.dalnotix.miaoyi.ui.i.bean.Doctors;
import com.dalnotix.miaoyi.ui.i.bean.QueryBloodSugarHealthData;
import com.dalnotix.miaoyi.ui.i.bean.QueryHealthData;
import com.dalnotix.miaoyi.ui.i.bean.UpdateVersion;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureMeterActivity1;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureSugarManager;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity1;
import com.dalnotix.miaoyi.ui.i.usercenter.Remind1Activity;
import com.dalnotix.miaoyi.ui.i.personal.UpdateVersionActivity;
import com.dalnotix.miaoyi.ui.i.personal.UserDataManager;
import com.dalnotix.miaoyi.ui.i.usercenter.MipcaActivityCapture;
import com.dalnotix.miaoyi.ui.i.usercenter.UserCenterActivity;
import com.dalnotix.miaoyi.utils.Base64Util;
import com.dalnotix.miaoyi.utils.LTScrollView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * Acts as its own OnSubscriber for every request it sends, as the click listener for the rows
 * registered in initView, and as the scroll listener of ltScrollView that drives the title fade.
 */
public class HomePageFragment extends BaseFragment implements OnSubscriber, View.OnClickListener, LTScrollView.ScrollViewListener {
    private ImageView imageView;
    private TextView tv_high_pressure_value;
    private TextView tv_low_pressure_value;
    private TextView tv_heart_rate_value;
    private TextView tv_blood_sugar_value;
    private TextView tv_daytem_value;


    private ProgressBar mProgress;
    /**
     * Filled from PackageInfo.versionCode in getDataVersion and compared with the server's
     * version_code under tag 25; it is static, so every instance shares it.
     */
    public static int localVersion = 0; // 当前版本号

    public static int serverVersion = 0; // 服务器版本号

    public static String downloadDir = "download/"; // 下载目录

    public static String versionName = "";

    public static String server_versionName = "";

    /**
     * Message codes the download thread sends to mHandler: DOWN_UPDATE refreshes the progress bar,
     * DOWN_OVER dismisses the dialog and installs, and DOWN_NOSDCARD reports that no storage is
     * available.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_NOSDCARD = 0;
    /**
     * Select which message showLatestOrFailDialog shows.
     */
    private static final int DIALOG_TYPE_LATEST = 0;
    private static final int DIALOG_TYPE_FAIL = 1;

    /**
     * Built under tag 25 from the server's version name and upload time, then shown by
     * showNoticeDialog.
     */
    private String updateMsg = "";

    /**
     * Download address taken from the version reply; the download thread opens it with
     * HttpURLConnection.
     */
    private String apkUrl = "";

    /**
     * Path of the partial download (version name plus .tmp). It is renamed to apkFilePath only
     * when the stream ends, and onDownloadFailed deletes it.
     */
    private String tmpFilePath = "";

    /**
     * Set only while external storage is mounted; when it is null or empty the download thread
     * posts DOWN_NOSDCARD instead of downloading.
     */
    private String apkFilePath;

    /**
     * Megabyte strings with two decimals. The download thread writes them and mHandler reads them
     * for the progress text, e.g. "2.50MB/5.00MB".
     */
    private String tmpFileSize;

    private String apkFileSize;

    private Dialog noticeDialog;

    private Dialog downloadDialog;

    private Dialog latestOrFailDialog;

    private Thread downLoadThread;

    /**
     * Set by the download dialog's cancel button or by its cancel listener. The download loop
     * checks it after each written chunk and stops, and the .tmp file is left in place.
     */
    private boolean interceptFlag;

    private String savePath;
    /**
     * Percentage from 0 to 100, computed by the download thread and applied to mProgress in
     * mHandler.
     */
    private int progress;

    /**
     * Doctor type from the last scanned QR code; the tag 42 handler compares it with
     * R.string.Community to pick the success message.
     */
    String doctorType;


    private RelativeLayout title_homePage;
    private LTScrollView ltScrollView;

    /**
     * Measured once after the first layout. Until then it is 0, so any positive scroll makes the
     * title fully opaque.
     */
    private double titleHeight;

    private LinearLayout linearLayout;
    private AutoScrollViewPager viewPager;


    private ImageView img_scanner;
    private LinearLayout layout_main4;
    private LinearLayout ll_show_chart;

    private ImageView img_blood_pressure;
    private ImageView img_blood_sugar;
    private LinearLayout ll_bloodglucose_history;


    private TextView tv_sugar_dayte;

    private TextView xuetang_gengduo;


    private FenjixiezuoSqliteOpenHelper helper;

    // 血压仪分机
    private LinearLayout ll_bloodpressure_measure;
    // 血糖仪分机
    private LinearLayout ll_bloodglucose_measure;
    private LinearLayout ll_body;
    private TextView xueya_gengduo;
    private LinearLayout ll_bloodsugar_pressure;
    private LinearLayout ll_bloodsugar_pressure1;


    /**
     * Latest blood-pressure reading from tag 17: high value, low value, heart rate, date and
     * record id, passed on to BloodPressureDataActivity. gaoya stays null until a reading arrives,
     * and onClick checks for that.
     */
    private String gaoya, diya, xinlv, date, sdl_id;

    /**
     * Last tag 17 reply; the tag 18 reply is kept next to it, and onClick reads that one again for
     * the chart row.
     */
    private QueryHealthData healthDConata;

    private QueryBloodSugarHealthData healthBloodData;

    private String[] strAry;

    /**
     * Read from the USERDATE preferences in onCreateView. userIdN identifies the patient in
     * reading queries and bindings; token goes with the banner and doctor-list requests.
     */
    private String userIdN;
    private String token;

    private Intent mNotificationIntent;
    List<ImageView> imgListBanner;
    List<View> imgList;
    /**
     * Local banner drawables, used until tag 401 supplies server images; when bannerNumber is 2,
     * the length of this array (4) is the base of the dot index math.
     */
    private int[] img;
    private GuangGaoViewPagerAdapter viewPagerAdapter;
    private boolean xuetangTag = false;
    private boolean xueyaTag = false;


    /**
     * Number of indicator dots: 2 for the local banner and 3 once the server banner is loaded.
     * onPageSelected picks its modulo base from this value.
     */
    private int bannerNumber = 2;
    /**
     * Six server image URLs (three listed twice) once tag 401 succeeds; when bannerNumber is 3 its
     * length is the modulo base for the dots.
     */
    private String[] bannerURL = null;
    private ImageView[] bottomImage;
    private TextView text_homepage;

    private Notification notification;
    private NotificationManager notificationManager;
    // 列表
    private ListView lv_bloodSugar;
    /**
     * Count of bound doctors, restored from preferences at start and rewritten by the tag 114
     * handler.
     */
    private int listX;


    private int page = 1;                //页码

    Bundle bundle;

    private UpdateVersion updateVeersion;

    private ImageView btn_persion;


    /**
     * Request code that ties the scanner activity's result back to onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;

    private ProgressDialog mProgressDialog;

    private TextView mProgressText;

    /**
     * Doctor list merged under tag 14. It is reset to null before each refresh, so the 114 and 14
     * handlers can tell which reply arrived first.
     */
    List<Doctors> arrayList;

    /**
     * Becomes true once tag 114 has rewritten the doctor table. Tag 14 stores its list only after
     * that, and tag 114 stores whatever list is already present, so the list is written by
     * whichever reply comes second.
     */
    private boolean groupStored;

    public HomePageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blank, container, false);

        // From API 19 on, the toptop1 strip is sized to the full display width and the system
        // status bar height. That height is read from the platform dimen status_bar_height and
        // stays 0 if the resource is not found.
        if (Build.VERSION.SDK_INT > 18) {

            int StatusbarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                StatusbarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            LinearLayout toptop = (LinearLayout) view.findViewById(R.id.toptop1);
            RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(getActivity().getWindowManager()
                    .getDefaultDisplay().getWidth(), StatusbarHeight);
            toptop.setLayoutParams(para);
        }

        // The user id, the token and the saved doctor count are loaded here, before any request
        // below uses them.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        userIdN = sharedPreferences.getString("UserId", "");
        token = sharedPreferences.getString("token", "");
        listX = sharedPreferences.getInt("listX", 0);


        // The banner request goes out first; its tag 401 reply replaces the local banner that
        // initView sets up.
        upLoadPiacture();


        // initView must run before initListeners, because initListeners uses title_homePage and
        // ltScrollView, which are found here.
        initView(view);
        initListeners();
        // 获取当前APP版本号

        getDataVersion();
        return view;
    }

    private void initView(View view) {


        viewPager = (AutoScrollViewPager) view.findViewById(R.id.viewPager_main);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearPoint_gamefragment);
        // viewPager() sizes the pager and fills the dot row, so it needs viewPager and
        // linearLayout from the two lines above.
        viewPager();
        text_homepage = (TextView) view.findViewById(R.id.text_homepage);
        title_homePage = (RelativeLayout) view.findViewById(R.id.title_homePage);
        ltScrollView = (LTScrollView) view.findViewById(R.id.ltScrollView);


        /******************************血压*********************************/

        tv_daytem_value = (TextView) view.findViewById(R.id.tv_daytem_value);
        tv_sugar_dayte = (TextView) view.findViewById(R.id.tv_sugar_dayte);

        xuetang_gengduo = (TextView) view.findViewById(R.id.xuetang_gengduo);
        xuetang_gengduo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GlucometerActivity1.class);
                // The "more" links open the meter screens with number "1", while the measure rows
                // in onClick pass "0".
                intent.putExtra("number", "1");
                getActivity().startActivity(intent);
            }
        });

        xueya_gengduo = (TextView) view.findViewById(R.id.xueya_gengduo);
        xueya_gengduo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BloodPressureMeterActivity1.class);
                intent.putExtra("number", "1");
                getActivity().startActivity(intent);
            }
        });

        ll_show_chart = (LinearLayout) view.findViewById(R.id.ll_show_chart);


        img_scanner = (ImageView) view.findViewById(R.id.img_scanner);
        img_blood_pressure = (ImageView) view.findViewById(R.id.img_blood_pressure);
        img_blood_sugar = (ImageView) view.findViewById(R.id.img_blood_sugar);


        ll_bloodglucose_history = (LinearLayout) view.findViewById(R.id.ll_bloodglucose_history);
        ll_bloodsugar_pressure1 = (LinearLayout) view.findViewById(R.id.ll_bloodsugar_pressure1);
        ll_bloodsugar_pressure = (LinearLayout) view.findViewById(R.id.ll_bloodsugar_pressure);
        ll_show_message = (LinearLayout) view.findViewById(R.id.ll_show_message);
        layout_main4 = (LinearLayout) view.findViewById(R.id.layout_main4);


        ll_body = (LinearLayout) view.findViewById(R.id.ll_body);
        ll_bloodglucose_measure = (LinearLayout) view
                .findViewById(R.id.ll_bloodglucose_measure);
        ll_bloodpressure_measure = (LinearLayout) view
                .findViewById(R.id.ll_bloodpressure_measure);

        tv_high_pressure_value = (TextView) view.findViewById(R.id.tv_high_pressure);
        tv_low_pressure_value = (TextView) view.findViewById(R.id.tv_low_pressure);
        tv_heart_rate_value = (TextView) view.findViewById(R.id.tv_heart_rate);
        tv_blood_sugar_value = (TextView) view.findViewById(R.id.tv_blood_sugar_value);


        btn_persion = (ImageView) view.findViewById(R.id.image_persion);
        btn_persion.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), UserCenterActivity.class));
            }
        });


        // The scanner is started from the fragment, so its result returns to this fragment's
        // onActivityResult under SCANNIN_GREQUEST_CODE.
        img_scanner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开扫描界面扫描条形码或二维码
                Intent intent = new Intent();
                intent.setClass(getActivity(), MipcaActivityCapture.class);
                startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
            }
        });
        // Intent behind a tap on the download notification; FLAG_ACTIVITY_CLEAR_TOP reuses an
        // existing UpdateVersionActivity by clearing the activities above it.
        mNotificationIntent = new Intent(getContext(), UpdateVersionActivity.class);
        mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // These rows are handled by onClick below, which switches on the view id.
        ll_body.setOnClickListener(this);
        ll_bloodglucose_measure.setOnClickListener(this);
        ll_bloodpressure_measure.setOnClickListener(this);
        ll_show_chart.setOnClickListener(this);
        ll_bloodglucose_history.setOnClickListener(this);
        ll_bloodsugar_pressure1.setOnClickListener(this);


    }

    /***************************************************
     * 二维码扫描的结果
     ******************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNIN_GREQUEST_CODE:
                // Only a successful scan is handled; a cancelled scan is ignored.
                if (resultCode == Activity.RESULT_OK) {
                    bundle = data.getExtras();
                    Log.e("-----1-----", bundle.getString("result") + "");

                    String result = bundle.getString("result");
                    // "[?]" is a regex for a literal question mark. The text before the first one
                    // must equal the expected QR address exactly, and the text after it is the
                    // encoded payload.
                    String[] strAry = result.split("[?]");
                    if (strAry.length > 1 && "http://qr.example".equals(strAry[0])) {
                        if ("http://qr.example".equals(strAry[0])) {

                            try {
                                String encoded = strAry[1];
                                // The payload goes through Base64Util.jiemi and then Gson into
                                // QRdata. Any RuntimeException from either step, such as malformed
                                // JSON, ends in the scan-error toast.
                                String decode = Base64Util.jiemi(encoded);

                                Gson gson=new Gson();
                                QRdata qr=gson.fromJson(decode,QRdata.class);
                                String type = qr.getType();
                                String doctorId = qr.getDoctorId();
                                String deptid = qr.getDeptid();
                                // doctorType is kept in a field because the tag 42 reply needs it
                                // to choose its toast.
                                doctorType = qr.getDoctor_type();
                                dialog(doctorId, deptid, type, doctorType);
                            } catch (RuntimeException e) {
                                Toast.makeText(getContext(), getString(R.string.scandocoter), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        // A result with no question mark, or with a different address before it,
                        // gets the same error toast.
                        Toast.makeText(getContext(), getString(R.string.scandocoter), Toast.LENGTH_SHORT).show();

                    }
                }
                break;
        }
    }

    /**
     * Asks the user to confirm a binding. Type "1" is a doctor, with a department as well when
     * deptid is neither empty nor "0"; type "3" is a department. Any other type leaves the message
     * empty but still shows both buttons.
     */
    protected void dialog(final String doctorId, final String deptid, String type, final String doctor_type) {//type 1：医生；3：分组
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        if (type.equals("1")) {
            if (deptid.equals("") || deptid.equals("0")) {
                // With no department, a doctor whose type equals the Community string gets the
                // community wording.
                if (doctor_type.equals(getString(R.string.Community))) {
                    builder.setMessage(getActivity().getString(R.string.toast_binding_Community));
                } else {
                    builder.setMessage(getActivity().getString(R.string.toast_binding_doctor));
                }
            } else {
                builder.setMessage(getActivity().getString(R.string.toast_binding_doctorAndDeparment));
            }
        } else if (type.equals("3")) {
            builder.setMessage(getActivity().getString(R.string.toast_binding_Deparment));
        }
        builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // On confirm, the patient id from preferences is added to the QR fields in an
                // AddDoctorGroupBean and sent with tag 42. The progress dialog opened next is
                // dismissed by the tag 42 reply.
                AddDoctorGroupBean bean = new AddDoctorGroupBean();
                bean.setDeptid(deptid);
                bean.setDoctorid(doctorId);
                bean.setPatientid(userIdN);
                bean.setDoctor_type(doctor_type);

                Gson gson = new Gson();
                String groupJson = gson.toJson(bean);
                UserDataManager.getInstance().addDocotorgroup(groupJson, getSubscriber(42));
                mProgressDialog = ProgressDialog.show(getContext(), null, getResources().getString(R.string.dialog));
                // Touching outside closes the progress dialog, and the request itself is left
                // running.
                mProgressDialog.setCanceledOnTouchOutside(true);
            }

        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        builder.create().show();
    }


    private void getDataVersion() {
        try {
            // This app's versionCode and versionName go into the static fields before the server
            // is asked, because getServerVersion sends localVersion.
            PackageInfo packageinfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            //当前版本的版本号
            localVersion = packageinfo.versionCode;
            //版本名称
            versionName = packageinfo.versionName;
            // A failure while sending the version request is only logged, so the view is still
            // returned.
            try {
                getServerVersion();

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void getServerVersion() {

        UpdateVersion updateVersion = new UpdateVersion();

        // The server receives the local version code as a string plus the platform "android"; its
        // tag 25 reply tells whether a newer build exists.
        updateVersion.setVersion_code(String.valueOf(localVersion));
        updateVersion.setType("android");
        Gson gson = new Gson();
        String data = gson.toJson(updateVersion);
        UserDataManager.getInstance().updateVersion(data, getSubscriber(25));
    }


    /**
     * 查询血压历史信息
     */
    private void queryData() {
        // Type "1" asks for blood-pressure records; the reply arrives as tag 17.
        QueryHealthData healthData = new QueryHealthData();
        healthData.setUserID(userIdN);
        healthData.setType("1");
        Gson gson = new Gson();
        String data = gson.toJson(healthData);
        BloodPressureSugarManager.getInstance().downloadHealthData(data, getSubscriber(17));
    }

    /**
     * 查询血糖历史信息
     */
    private void queryBloodSugarData() {
        // Type "2" asks for blood-sugar records; the reply arrives as tag 18.
        QueryBloodSugarHealthData healthData = new QueryBloodSugarHealthData();
        healthData.setUserID(userIdN);
        healthData.setType("2");
        Gson gson = new Gson();
        String data = gson.toJson(healthData);
        BloodPressureSugarManager.getInstance().downloadBloodHealthData(data, getSubscriber(18));
    }


    @Override
    public void onCompleted(int what) {
    }

    @Override
    public void onError(Throwable e, int what) {
        // Every failed request, whatever its tag, ends in this same long toast.
        Toast.makeText(getActivity(), getActivity().getString(R.string.Network_anomalies3), Toast.LENGTH_LONG).show();
    }

    private LinearLayout ll_show_message;

    @Override
    public void onNext(Object object, int what) {

        // Tag 17: the newest reading is the last element of the list, and its healthdata holds
        // high, low and heart rate as comma-separated integers, e.g. "128,84,72".
        if (what == 17) {

            healthDConata = (QueryHealthData) object;
            // A code other than "0", or an empty list, leaves both the reading card and the
            // placeholder layout_main4 unchanged.
            if (healthDConata.getCode().equals("0") && healthDConata.getDoctorList().size() > 0) {
                layout_main4.setVisibility(View.GONE);
                ll_bloodsugar_pressure1.setVisibility(View.VISIBLE);
                ll_bloodsugar_pressure.setVisibility(View.VISIBLE);

                String high = healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getHealthdata();
                date = healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getCreatedate();
                strAry = high.split(",");
                gaoya = strAry[0];
                diya = strAry[1];
                xinlv = strAry[2];
                sdl_id = healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getSdl_id();

                tv_high_pressure_value.setText(gaoya);
                tv_heart_rate_value.setText(xinlv);
                tv_low_pressure_value.setText(diya);
                tv_daytem_value.setText(healthDConata.getDoctorList().get(healthDConata.getDoctorList().size() - 1).getCreatedate() + "");
                Log.d("------------15--------", "----------------------------15");
                // Normal when high is 90–119 and low is 60–79. Otherwise it is high when high is
                // at least 90, low is at least 60, and either reaches 120 or 80. Everything else
                // is low. E.g. 128/84 gives high, 100/70 gives normal, and 130/55 gives low
                // because 55 is under 60.
                if (((90 <= Integer.parseInt(gaoya)) && (Integer.parseInt(gaoya) <= 119)) && ((60 <= Integer.parseInt(diya)) && (Integer.parseInt(diya) <= 79))) {
                    img_blood_pressure.setImageResource(R.mipmap.ico_normal);
                } else if ((Integer.parseInt(gaoya) > 89) && (Integer.parseInt(diya) > 59)) {
                    if ((120 <= Integer.parseInt(gaoya) || Integer.parseInt(diya) >= 80)) {
                        img_blood_pressure.setImageResource(R.mipmap.ico_hight2);
                    }
                } else {
                    img_blood_pressure.setImageResource(R.mipmap.ico_lower);
                }


            }
        }
        if (what == 18) {
            healthBloodData = (QueryBloodSugarHealthData) object;
            // Tag 18 mirrors tag 17, but each reading has one value: the first comma field of the
            // last record.
            if (healthBloodData.getCode().equals("0") && healthBloodData.getDoctorList().size() > 0) {
                layout_main4.setVisibility(View.GONE);

                ll_show_chart.setVisibility(View.VISIBLE);
                ll_bloodglucose_history.setVisibility(View.VISIBLE);

                String[] loodDataAry = healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getHealthdata().toString().split(",");

                tv_blood_sugar_value.setText(loodDataAry[0]);

                // 3.9 to 6.1 is normal, below 3.9 is low and above 6.1 is high; 3.9 itself matches
                // the first test. E.g. 7.2 gives the high icon and 3.5 the low one.
                if ((3.9 <= Float.parseFloat(loodDataAry[0])) && (Float.parseFloat(loodDataAry[0]) <= 6.1)) {
                    img_blood_sugar.setImageResource(R.mipmap.ico_normal);
                } else if ((Float.parseFloat(loodDataAry[0]) <= 3.9)) {
                    img_blood_sugar.setImageResource(R.mipmap.ico_lower);
                } else if ((Float.parseFloat(loodDataAry[0]) >= 3.9)) {
                    img_blood_sugar.setImageResource(R.mipmap.ico_hight2);
                }
                tv_sugar_dayte.setText(healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getCreatedate());


            }
        }
        /**
         * 版本更新的信息
         */

        if (what == 25) {
            // Tag 25: the prompt appears only when code is "0" and the server's version_code
            // parses to a number greater than localVersion, e.g. local 12 and "13". An equal or
            // lower code shows nothing.
            updateVeersion = (UpdateVersion) object;
            if (updateVeersion.getCode().equals("0")) {
                String version_code = updateVeersion.getVersion_code();
                Log.e("version_code ：", version_code);
                if (localVersion < Integer.parseInt(updateVeersion.getVersion_code())) {
                    // 去更新
                    // 显示提示对话框
                    apkUrl = updateVeersion.getDownload_path();
                    updateMsg = "版本：" + updateVeersion.getVersion_name() + "\r\n";
                    updateMsg += "\r\n" + "更新时间：" + updateVeersion.getUpload_time();
                    showNoticeDialog();
                }
            }
        }
        if (what == 42) {
            // Tag 42 closes the progress dialog from the binding confirm before it looks at the
            // result.
            mProgressDialog.dismiss();
            AddDoctorGroupBean bean = (AddDoctorGroupBean) object;
            // Code "001002" means the binding succeeded; the toast wording depends on doctorType
            // from the scanned code.
            if (bean.getCode().equals("001002")) {
                if (doctorType.equals(getString(R.string.Community))) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fuanzhuSucess), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.qianyueSucess), Toast.LENGTH_SHORT).show();

                }
                // Clearing the list and the flag before the two doctor requests lets the 114 and
                // 14 handlers below write the doctor table once both replies are in, in either
                // order. The banner is requested again as well.
                arrayList = null;
                groupStored = false;
                initCommunityDoctorData();
                initDoctorData();
                upLoadPiacture();

            } else {
                Toast.makeText(getActivity(), bean.getMessage() + "", Toast.LENGTH_SHORT).show();


            }

        }
        if (what == 114) {

            // The database helper is created here, the only place it is assigned. Tag 14 uses it
            // only after groupStored is set below, so it exists by then.
            if (helper == null) {
                helper = new FenjixiezuoSqliteOpenHelper(getActivity());
            }
            final DepartmentGroupPost bean = (DepartmentGroupPost) object;
            if (bean.getCode().equals("0")) {
                List<DepartmentGroupPost.ResultMapBean> list = bean.getResultMap();
                // The table is emptied before the new rows go in, so it holds only the doctors
                // from the latest reply.
                helper.getWritableDatabase().delete("update_user_head_portrait", null, null);
                // The doctor count is saved under listX in USERDATE, the same key onCreateView
                // reads.
                listX = list.size();
                SharedPreferences userPrefs = getActivity().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
                Editor editor = userPrefs.edit();
                editor.putInt("listX", listX);
                editor.commit();

                // Each doctor becomes one row with id, small photo, name and telephone.
                for (int n = 0; n < list.size(); n++) {
                    SQLiteDatabase db = helper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("user_id", bean.getResultMap().get(n).getDoctorid());
                    values.put("user_head_portrait", bean.getResultMap().get(n).getMiniphoto());
                    values.put("user_nickname", bean.getResultMap().get(n).getDoctorname());
                    values.put("telephone", bean.getResultMap().get(n).getTelephone());
                    db.insert("update_user_head_portrait", null, values);
                }

                // the doctor list response may not have arrived yet
                helper.insertDoctors(arrayList);
                groupStored = true;

            }
        }

        if (what == 14) {

            // Tag 14: the three result lists are merged in the order Bang, Guan, Wu, and any null
            // list is skipped.
            final DoctorList list = (DoctorList) object;

            if (list.getCode().equals("0")) {
                arrayList=new ArrayList<>();
                if(list.getResultListBang()!=null){
                    arrayList.addAll(list.getResultListBang());       //绑定医生的列表
                }
                if(list.getResultListGuan()!=null){
                    arrayList.addAll(list.getResultListGuan());           //关注列表
                }
                if(list.getResultListWu()!=null){
                    arrayList.addAll(list.getResultListWu());
                }
                // The list is written here only when tag 114 has already rebuilt the table;
                // otherwise the tag 114 handler writes it when that reply arrives.
                if (groupStored) {
                    helper.insertDoctors(arrayList);
                }
            } else {
                Toast.makeText(getActivity(), list.getMessage() + "", Toast.LENGTH_LONG).show();
            }
        }

        if (what == 401) {
            UPLoadPiactureBean bean = (UPLoadPiactureBean) object;

            // Tag 401: code "001000" switches to the server banner with three dots. The three
            // image URLs are listed twice, giving six pages, and each page gets an empty ImageView
            // that is paired with the URL list in BannerViewPagerAdapter.
            if (bean.getCode().equals("001000")) {
                bannerNumber = 3;
                imgListBanner = new ArrayList<>();
                bannerURL = new String[]{bean.getBase_image(), bean.getJs_image1(), bean.getJs_image2(), bean.getBase_image(), bean.getJs_image1(), bean.getJs_image2()};
                List<String> bannerss = new ArrayList<>();
                for (int q = 0; q < bannerURL.length; q++) {
                    bannerss.add(bannerURL[q]);
                }
                for (int i = 0; i < bannerURL.length; i++) {
                    ImageView imageVieW = new ImageView(getActivity());
                    imageVieW.setScaleType(ScaleType.FIT_XY);
                    imgListBanner.add(imageVieW);
                }

                // The old dots from the local banner are removed before three new ones are added,
                // with the first one marked as selected.
                linearLayout.removeAllViews();
                for (int x = 0; x < bannerNumber; x++) {
                    ImageView imageVieW_Point = new ImageView(getActivity());
                    if (x == 0) {
                        imageVieW_Point.setImageResource(R.mipmap.icon_game_dot_selected);
                    } else {
                        imageVieW_Point.setImageResource(R.mipmap.icon_game_dot_unselected);
                    }

                    imageVieW_Point.setPadding(10, 10, 10, 10);
                    linearLayout.addView(imageVieW_Point);
                }

                BannerViewPagerAdapter adapter = new BannerViewPagerAdapter(getActivity(), bannerss, imgListBanner);
                viewPager.setAdapter(adapter);
                viewPager.startAutoScroll();
                // A new page listener is installed, so the dot math now uses bannerURL.length.
                viewPagerCtrl();
            } else if (bean.getCode().equals("901999")) {
                bannerNumber = 2;
            } else if (bean.getCode().equals("99999")) {
                Toast.makeText(getActivity(), bean.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Shows the up-to-date message for DIALOG_TYPE_LATEST or the failed-check message for
     * DIALOG_TYPE_FAIL, with a single OK button that only closes it.
     */
    private void showLatestOrFailDialog(int dialogType) {
        // 避免未取消，重复弹窗覆盖
        if (latestOrFailDialog != null) {
            latestOrFailDialog.dismiss();
            latestOrFailDialog = null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("系统提示");
        if (dialogType == DIALOG_TYPE_LATEST) {
            builder.setMessage("您当前已经是最新版本");
        } else if (dialogType == DIALOG_TYPE_FAIL) {
            builder.setMessage("无法获取版本更新信息");
        }
        builder.setPositiveButton("确定", null);
        latestOrFailDialog = builder.create();
        latestOrFailDialog.show();
    }


    /**
     * Offers the update with the text in updateMsg. Accepting opens the download dialog, which
     * starts the download thread, and posts notification 1 with an empty progress bar out of 100;
     * tapping that notification opens UpdateVersionActivity through mNotificationIntent.
     */
    private void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("软件版本更新");
        builder.setMessage(updateMsg);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();


                notificationManager = (NotificationManager) getActivity().getSystemService(getContext().NOTIFICATION_SERVICE);
                //定义下拉通知栏时要展现的内容信息
                notification = new Notification(R.mipmap.logo,
                        "更新秒医APP",
                        System.currentTimeMillis());

                notification.contentView = new RemoteViews(
                        getContext().getPackageName(),
                        R.layout.update_progress);
                notification
                        .contentView
                        .setProgressBar(R.id.update_progress, 100, 0, false);

                PendingIntent pendingIntent = PendingIntent.getActivity(getContext(),
                        0, mNotificationIntent, 0);
                notification.contentIntent = pendingIntent;


                // 发出通知
                notificationManager.notify(1, notification);
            }
        });
        builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        noticeDialog = builder.create();
        noticeDialog.show();
    }


    /***********************************************
     * 显示进度条框
     ************************************************/
    private void showDownloadDialog() {
        // The dialog uses the update_progress layout; mProgress and mProgressText, captured here,
        // are the views mHandler updates on DOWN_UPDATE.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("正在下载新版本...");
        View v = LayoutInflater.from(getContext()).inflate(R.layout.update_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        mProgressText = (TextView) v.findViewById(R.id.update_progress_text);
        builder.setView(v);
        // The cancel button and a back-press cancel both set interceptFlag, which the download
        // loop checks after each chunk.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                interceptFlag = true;
            }
        });
        downloadDialog = builder.create();
        // Outside touches are ignored, so the download stops only through the cancel paths.
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.show();

        /** 调用线程下载 */
        downloadApk();
    }

    /**
     * *********************************************
     * 下载进程
     * ************************************************
     */
    private void downloadApk() {
        // The download runs on its own thread and reports its progress back through mHandler.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * Downloads to a .tmp file and renames it to the .apk name only after the stream reaches its
     * end, so the .apk name is given only to a file whose stream finished.
     */
    private Runnable mdownApkRunnable = new Runnable() {
        @Override
        public void run() {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                // Both file names come from the server's version name: a name N gives N.apk and
                // N.tmp.
                String apkName = updateVeersion.getVersion_name() + ".apk";
                String tmpApk = updateVeersion.getVersion_name() + ".tmp";

                String storageState = Environment.getExternalStorageState();
                // The paths are set only while external storage is mounted. Otherwise apkFilePath
                // keeps its earlier value, which is null on a first run and leads to
                // DOWN_NOSDCARD.
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    savePath = Environment.getExternalStorageDirectory()
                            .getAbsolutePath()
                            + "/chinatelecom-xjdh/Update/";
                    File file = new File(savePath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    apkFilePath = savePath + apkName;
                    tmpFilePath = savePath + tmpApk;
                }
                if (apkFilePath == null || apkFilePath == "") {
                    mHandler.sendEmptyMessage(DOWN_NOSDCARD);// 提示没有内存卡
                    return;
                }
                File ApkFile = new File(apkFilePath);
                // An .apk left by an earlier download is installed directly when its parsed
                // version code and version name both match the server's; otherwise it is deleted
                // and downloaded again.
                if (ApkFile.exists()) {//文件存在，判断版本是否一致
                    PackageInfo packageInfo = getApkFileInfo(apkFilePath);
                    if (packageInfo != null && updateVeersion.getVersion_code().equals(String.valueOf(packageInfo.versionCode)) && updateVeersion.getVersion_name().equals(packageInfo.versionName)) {
                        downloadDialog.dismiss();
                        // 安装过程
                        installApk();
                        return;
                    } else {
                        ApkFile.delete();//版本不一致，删除重下。
                    }
                }
                File tmpFile = new File(tmpFilePath);
                // The .tmp file is opened before connecting, so a connection failure lands in
                // onDownloadFailed, which deletes it.
                fos = new FileOutputStream(tmpFile);

                URL url = new URL(apkUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();

                DecimalFormat df = new DecimalFormat("0.00");
                // The total size is bytes divided by 1024*1024 with two decimals, e.g. 5,242,880
                // bytes gives "5.00MB".
                apkFileSize = df.format((float) length / 1024 / 1024) + "MB";

                int count = 0;
                int numread = 0;
                byte buf[] = new byte[1024];

                // Each pass reads up to 1 KB, updates the counters and posts DOWN_UPDATE. E.g.
                // 2,621,440 of 5,242,880 bytes gives progress 50 and "2.50MB".
                do {
                    numread = is.read(buf);
                    count += numread;
                    tmpFileSize = df.format((float) count / 1024 / 1024) + "MB";
                    progress = (int) (((float) count / length) * 100);

                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // A read of -1 ends the stream: the temp file takes the .apk name, and
                    // DOWN_OVER is posted only if that rename succeeds.
                    if (numread <= 0) {
                        if (tmpFile.renameTo(ApkFile)) {
                            mHandler.sendEmptyMessage(DOWN_OVER);
                        }
                        break;
                    }
                    fos.write(buf, 0, numread);

                } while (!interceptFlag);
            } catch (MalformedURLException e) {
                // URL and I/O failures both remove the partial file and tell the user through the
                // handler.
                e.printStackTrace();
                onDownloadFailed();
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadFailed();
            } finally {
                // The streams are closed in every outcome, including a cancel.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void onDownloadFailed() {
        // The partial file is deleted on the worker thread, then the dialog dismissal and toast
        // are posted to mHandler so that the views are touched on the handler's thread.
        new File(tmpFilePath).delete();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                downloadDialog.dismiss();
                Toast.makeText(downloadDialog.getContext(), "下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Built with the no-argument Handler constructor, so its messages run on the Looper of the
     * thread that created the fragment; it turns the worker's DOWN_* codes into UI changes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_NOSDCARD:
                    downloadDialog.dismiss();
                    Toast.makeText(getContext(), "无法下载安装文件，请检查SD卡是否挂载",
                            Toast.LENGTH_LONG).show();
                    break;
                case DOWN_UPDATE:
                    // Reads the progress and size strings that the worker wrote just before
                    // sending this message.
                    mProgress.setProgress(progress);
                    mProgressText.setText(tmpFileSize + "/" + apkFileSize);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    // 安装过程
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取文件版本
     *
     * @param path
     * @return
     */
    public PackageInfo getApkFileInfo(String path) {
        // Parses the archive without installing it. A null result means the file could not be read
        // as a package, and the caller then deletes the file.
        PackageInfo info = getActivity().getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        return info;
    }

    /**
     * Accepts an archive only if it declares this app's package name and its signature set equals
     * the installed app's. The sets are compared as HashSets, so their order does not matter. A
     * missing or empty signature array, or an own package that cannot be found, returns false.
     */
    private boolean isSignedLikeThisApp(String path) {
        PackageManager pm = getActivity().getPackageManager();
        String ownPackage = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !ownPackage.equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
            if (own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(own.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the downloaded file to the system installer through an ACTION_VIEW intent with the
     * package-archive MIME type. If isSignedLikeThisApp rejects the file, it is deleted instead,
     * and a missing file does nothing.
     */
    private void installApk() {
        File apkfile = new File(apkFilePath);
        if (apkfile.exists()) {
            if (!isSignedLikeThisApp(apkfile.getAbsolutePath())) {
                apkfile.delete();
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NEW_TASK lets the installer start in a task of its own.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            getActivity().startActivity(i);
            // The app ends its own process right after launching the installer.
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The measure rows open the meter screens with number "0".
            case R.id.ll_bloodpressure_measure:// 血压测量
                intent = new Intent(getActivity(), BloodPressureMeterActivity1.class);
                intent.putExtra("number", "0");
                getActivity().startActivity(intent);
                break;
            case R.id.ll_bloodglucose_measure:// 血糖测量
                Intent intent6 = new Intent(getActivity(), GlucometerActivity1.class);
                intent6.putExtra("number", "0");
                getActivity().startActivity(intent6);
                break;
            case R.id.ll_body:
                getActivity().startActivity(new Intent(getContext(), Remind1Activity.class));
                break;

            // Opens the pressure detail only after a tag 17 reading has set gaoya; before that,
            // the tap does nothing.
            case R.id.ll_bloodsugar_pressure1:

                intent = new Intent(getActivity(), BloodPressureDataActivity.class);
                if (gaoya != null) {
                    intent.putExtra("highP", "" + gaoya);
                    intent.putExtra("low", "" + diya);
                    intent.putExtra("heart_rat", "" + xinlv);
                    intent.putExtra("timeBloodP", "" + date);
                    intent.putExtra("sdl_id", "" + sdl_id);


                    getActivity().startActivity(intent);
                }
                break;
            // Uses the newest record of the last tag 18 reply, the same reply that makes this row
            // visible. With an empty list it falls back to the texts on screen.
            case R.id.ll_show_chart:
                intent = new Intent(getActivity(), BloodSugarDataActivity.class);
                if (healthBloodData.getDoctorList().size() > 0) {
                    intent.putExtra("sugarValue", "" + healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getHealthdata());
                    intent.putExtra("sugarTimeValue", "" + healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getCreatedate());
                    intent.putExtra("sdl_id", "" + healthBloodData.getDoctorList().get(healthBloodData.getDoctorList().size() - 1).getSdl_id());

                } else {
                    intent.putExtra("sugarValue", "" + tv_blood_sugar_value.getText().toString());
                    intent.putExtra("sugarTimeValue", "" + tv_sugar_dayte.getText().toString());
                }
                getActivity().startActivity(intent);
                break;
        }
    }

    private void initListeners() {
        // The title's height is unknown until layout, so a one-shot global layout listener records
        // it and then removes itself.
        ViewTreeObserver vto = title_homePage.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                title_homePage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                titleHeight = title_homePage.getHeight();
            }
        });
        // Scroll events from ltScrollView are passed to onScrollChanged.
        ltScrollView.setScrollViewListener(this);
    }

    /**
     * Fades in the title bar's blue background and white text with the scroll offset: fully clear
     * at the top, proportional up to titleHeight, opaque beyond it. E.g. titleHeight 150 and y 75
     * give scale 0.5 and alpha 127.
     */
    @Override
    public void onScrollChanged(LTScrollView scrollView, int x, int y, int oldx, int oldy) {
        if (y <= 0) {
            title_homePage.setBackgroundColor(Color.argb(0, 0, 175, 236));
            text_homepage.setTextColor(Color.argb(0, 255, 255, 255));
        } else if (y > 0 && y <= titleHeight) {
            double scale = (float) y / titleHeight;
            double alpha = (255 * scale);
            title_homePage.setBackgroundColor(Color.argb((int) alpha, 0, 175, 236));
            text_homepage.setTextColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            title_homePage.setBackgroundColor(Color.argb(255, 0, 175, 236));
            text_homepage.setTextColor(Color.argb(255, 255, 255, 255));
        }
    }

    /**
     * Sets up the initial local banner. The pager spans the screen width with height
     * width*152/360, e.g. 1080 px wide gives 456 px. It cycles through four local images every
     * 3000 ms, stops while touched, and gets bannerNumber dots.
     */
    public void viewPager() {

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();

        RelativeLayout.LayoutParams rh = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
        rh.height = width * 152 / 360;
        rh.width = width;
        viewPager.setLayoutParams(rh);

        // 滚动图片右下指示器视图
        viewPager.setCycle(true);
        viewPager.setInterval(3000);
        viewPager.setBorderAnimation(true);
        viewPager.setStopScrollWhenTouch(true);
        imgList = new ArrayList<>();
        // 图片资源id
        img = new int[]{R.mipmap.banner_720_1,
                R.mipmap.banner_720_2,
                R.mipmap.banner_720_1,
                R.mipmap.banner_720_2};

        // The four pages are two pictures repeated, so the two dots repeat across them.
        for (int i = 0; i < img.length; i++) {
            ImageView imageVieW = new ImageView(getActivity());
            imageVieW.setImageResource(img[i]);
            imageVieW.setScaleType(ScaleType.FIT_XY);
            imgList.add(imageVieW);

        }

        for (int x = 0; x < bannerNumber; x++) {
            ImageView imageVieW_Point = new ImageView(getActivity());
            if (x == 0) {
                imageVieW_Point.setImageResource(R.mipmap.icon_game_dot_selected);
            } else {
                imageVieW_Point.setImageResource(R.mipmap.icon_game_dot_unselected);
            }

            imageVieW_Point.setPadding(10, 10, 10, 10);
            linearLayout.addView(imageVieW_Point);
        }

        viewPagerAdapter = new GuangGaoViewPagerAdapter(getActivity(), imgList);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.startAutoScroll();
        viewPagerCtrl();
    }

    /**
     * Installs the page listener that highlights the dot for the current page and pauses auto
     * scroll while the user drags. It replaces any earlier listener, so calling it again after tag
     * 401 switches the dot math.
     */
    public void viewPagerCtrl() {
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                    ImageView imageView = (ImageView) linearLayout.getChildAt(i);
                    if (bannerNumber == 2) {
                        // With two dots and four pages, page p selects dot p%4 or p%4-2, e.g. page
                        // 3 gives dot 1 and page 2 gives dot 0.
                        if (i == (position % img.length) || i == (position % img.length - bannerNumber)) {
                            imageView.setImageResource(R.mipmap.icon_game_dot_selected);
                        } else {
                            imageView.setImageResource(R.mipmap.icon_game_dot_unselected);
                        }
                    } else if (bannerNumber == 3) {
                        // With three dots and six pages, page p selects dot p%6 or p%6-3, e.g.
                        // page 4 gives dot 1 and page 2 gives dot 2.
                        if (i == (position % bannerURL.length) || i == (position % bannerURL.length - bannerNumber)) {
                            imageView.setImageResource(R.mipmap.icon_game_dot_selected);
                        } else {
                            imageView.setImageResource(R.mipmap.icon_game_dot_unselected);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Auto scroll restarts when the pager comes to rest and stops when a drag
                    // begins.
                    case ViewPager.SCROLL_STATE_IDLE:
                        viewPager.startAutoScroll();// 开始滚动
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        viewPager.stopAutoScroll();// 停止滚动
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });
    }


    /**
     * Requests the banner images with the saved token; onNext handles the reply under tag 401. It
     * is called at start and again after a successful binding.
     */
    public void upLoadPiacture() {
        UPLoadPiactureBean upLoadPiactureBean = new UPLoadPiactureBean();
        upLoadPiactureBean.setToken(token);
        Gson gson = new Gson();
        String data = gson.toJson(upLoadPiactureBean);
        UserDataManager.getInstance().upLoadPiactureBean(data, getSubscriber(401));

    }


    /********************
     * 加载签约医生List
     */
    private void initDoctorData() {
        // Asks for the doctor group with the token; the tag 114 handler rebuilds the local doctor
        // table from the reply.
        final DepartmentGroupPost departmentGroupPost = new DepartmentGroupPost();
        departmentGroupPost.setToken(token);
        Gson group = new Gson();
        String json = group.toJson(departmentGroupPost);
        UserDataManager.getInstance().departmentGroupPost(json, getSubscriber(114));
    }

    /**
     * 获取社区医生数据
     */
    public void initCommunityDoctorData() {
        // The tag 14 reply supplies the doctor list that is stored next to the tag 114 rows.
        Community c = new Community();
        c.setCommunity("1");                   //1为社区医生
        c.setToken(token);
        Gson g = new Gson();
        String json = g.toJson(c);
        UserDataManager.getInstance().doctor(json, getSubscriber(14));
    }

    /**
     * Both reading queries run on every resume, so a measurement taken in another screen appears
     * when the user returns here.
     */
    @Override
    public void onResume() {
        super.onResume();
        queryData();
        queryBloodSugarData();
    }
}
