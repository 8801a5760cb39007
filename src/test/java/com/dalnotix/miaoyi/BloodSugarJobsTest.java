/*
 * Robolectric tests that drive each blood-sugar job through the app's own screens: the meter hub,
 * measuring with a simulated Bluetooth LE glucometer or a classic Bluetooth meter, hand input,
 * week and month history, and reports. Before each test, logIn creates a new user through the API
 * and writes its id, token and display name into the session preferences that the screens read.
 * Each test then seeds readings on the ApiServer, builds activities, clicks views and follows the
 * intents they start with next or started. It polls with TestApp.await until network or Bluetooth
 * work shows on screen or on the server. The last tests check lower-level rules directly: the
 * vendor SDK's byte parser when its licence is refused, the level-icon bounds, and picking the
 * newest record from a meter's wrapped ring.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvefen.android.bt.BlueToothCommunication;
import com.norvefen.android.bt.command.CommandGetDeviceLatestRecord;
import com.norvefen.tools.bg.BGRecord;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.Impl.SC_CurrentDataCallBack;
import com.dortano.common.SN_Device;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.services.SN_ReceiveLib;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnotix.miaoyi.Activity.BloodSugarDataActivity;
import com.dalnotix.miaoyi.Activity.BloodSugarHistoryActivity;
import com.dalnotix.miaoyi.Activity.HandInputBloodSugarPopActivity;
import com.dalnotix.miaoyi.Activity.SelectSugarOneWeekDataReportActivity;
import com.dalnotix.miaoyi.Activity.SugarHandInputActivity;
import com.dalnotix.miaoyi.blueservice.HWBluetoothService;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.BloodHistoryDataShowActivity1;
import com.dalnotix.miaoyi.ui.i.personal.BloodSugarHistoryDataActivity;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity1;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity1;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity3;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity4;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity6;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity7;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubdevice.ClassicMeter;
import stubdevice.SnGlucometer;
import stubserver.ApiServer;

import static com.dalnotix.miaoyi.TestApp.PASSWORD;
import static com.dalnotix.miaoyi.TestApp.imageResource;
import static com.dalnotix.miaoyi.TestApp.logInOverApi;
import static com.dalnotix.miaoyi.TestApp.newUser;
import static com.dalnotix.miaoyi.TestApp.next;
import static com.dalnotix.miaoyi.TestApp.post;
import static com.dalnotix.miaoyi.TestApp.rows;
import static com.dalnotix.miaoyi.TestApp.session;
import static com.dalnotix.miaoyi.TestApp.started;
import static com.dalnotix.miaoyi.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood-sugar jobs, each driven from the screen the app reaches it by, against the
 * server stand-in and the meter stand-ins in stubs/test/stubdevice.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarJobsTest {
    /**
     * Same pattern as the server's reading timestamps, so a seeded time can be compared character
     * for character with the date the detail screen shows at 250.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Taken from TestApp in logIn; tests call addReading on it to seed history before building any
     * screen.
     */
    private ApiServer server;
    /**
     * Id from the login response; used to seed readings and to build the search request in
     * latestSugar.
     */
    private String userId;

    @Before
    public void logIn() {
        // Runs before every test, so each test starts with a new user and an empty reading
        // history.
        server = TestApp.server();
        JsonObject login = logInOverApi(newUser(PASSWORD), PASSWORD);
        userId = login.get("userId").getAsString();
        // The screens read UserId, token and name from these preferences, so they must be written
        // before the first activity is built; commit writes them synchronously, unlike apply. The
        // name reappears in the advice and report checks at 195 and 271.
        session().edit()
                .putString("UserId", userId).putString("token", login.get("token").getAsString())
                .putString("name", "李四").commit();
    }

    /** Row i of a list, below its pull-to-refresh header. */
    private static View row(ListView list, int i) {
        // Passing a null convertView makes the adapter build a fresh row. The header count is
        // added so that i = 0 is the first data row: with one header, row 0 is adapter position 1.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static Activity tap(ListView list, int i, Class<? extends Activity> cls) {
        // performItemClick takes the same header-offset position as row(); next then returns the
        // activity of class cls that the list's host activity started, which assumes the list's
        // context is that Activity.
        list.performItemClick(row(list, i), list.getHeaderViewsCount() + i, 0);
        return next((Activity) list.getContext(), cls);
    }

    private static String page(Activity report) {
        // Reads the last HTML handed to the report's WebView through loadDataWithBaseURL. It
        // returns "" before any load, so await predicates can call contains without a null check.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) report.findViewById(R.id.web)).getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    private static String value(ListView list, int i) {
        // Text of the value cell in row i, read from a freshly built row rather than from the
        // on-screen child.
        return ((TextView) row(list, i).findViewById(R.id.tv_sugar_value)).getText().toString();
    }

    /** The user's newest sugar reading on the server (API 17), or "". */
    private String latestSugar() {
        // Type "2" is the type every seeded reading here uses for sugar. The last element of
        // doctorList is taken as the newest, and its healthdata holds "value,meal", e.g. "5.6,1";
        // an empty list gives "".
        JsonArray list = post("healthdata/searchHealthData.action", "{\"userID\":\"" + userId + "\",\"type\":\"2\"}")
                .getAsJsonArray("doctorList");
        return list.size() == 0 ? "" : list.get(list.size() - 1).getAsJsonObject().get("healthdata").getAsString();
    }

    @Test
    public void meterHubOpensOnTheTabTheTileNames() {
        // The two tiles on the main screen open the same hub; each next call picks up the activity
        // just started by the preceding click.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bloodglucose_measure).performClick();
        Activity hub = next(main, GlucometerActivity1.class);
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.blood_sugar_viewPager)).getCurrentItem());
        main.findViewById(R.id.xuetang_gengduo).performClick();
        hub = next(main, GlucometerActivity1.class);
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.blood_sugar_viewPager)).getCurrentItem());
    }

    @Test
    public void glucometerReadingIsShownUploadedAndAdvised() {
        // a phone with Bluetooth LE, which Android binds the SDK's LE service on
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric reports no LE support unless the feature is set, and the glucometer screen
        // needs it to bind the SDK's LE service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SnGlucometer meter = new SnGlucometer().install();
        // Makes bindService for SN_BluetoothLeService hand back the binder of a service instance
        // that Robolectric has created, so the SDK's connection callback receives a real binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SN_BluetoothLeService.class),
                Robolectric.setupService(SN_BluetoothLeService.class).onBind(null));

        Activity hub = Robolectric.buildActivity(GlucometerActivity1.class,
                new Intent().putExtra("number", "0")).setup().get();
        hub.findViewById(R.id.img_blood_sugar_measure).performClick();
        Activity guide = next(hub, BloodSugarActivity1.class);
        // Two steps forward, the before-meal choice, then one more step; the resulting label is
        // checked at 172.
        guide.findViewById(R.id.btn_next1).performClick();
        guide.findViewById(R.id.btn_next1).performClick();
        guide.findViewById(R.id.btn_canqian).performClick();
        guide.findViewById(R.id.btn_next1).performClick();
        // started returns the intent the guide launched; building the activity from it through a
        // controller lets the test tear it down at 198.
        ActivityController<BloodSugarActivity7> c = Robolectric.buildActivity(BloodSugarActivity7.class,
                started(guide, BloodSugarActivity7.class)).setup();
        BloodSugarActivity7 measure = c.get();
        assertEquals("(饭前)", text(measure, R.id.tv_rice_before_later));
        assertEquals("蓝牙开启", text(measure, R.id.state_txt_bloodsug));

        // Flushes work posted during setup before the scan button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        // frames come with the clock, so the spinner does not run the clock through its 100 s
        ShadowChoreographer.setPaused(true);
        measure.findViewById(R.id.operat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must be scanning before the meter advertises, and must have subscribed before
        // the meter sends its state changes.
        meter.advertise();
        TestApp.await(meter::subscribed);
        assertEquals("连接设备中...", text(measure, R.id.state_txt_bloodsug));
        meter.askForBlood();
        TestApp.await(() -> text(measure, R.id.state_txt_bloodsug).equals("请滴血"));
        assertEquals(R.mipmap.equipment_link, imageResource(measure, R.id.device_img));
        meter.testing();
        TestApp.await(() -> text(measure, R.id.state_txt_bloodsug).equals("正在测试，请稍后"));
        // The timestamp is the current time, so the reading counts as live, not as old history.
        meter.reading(5.6, Calendar.getInstance());
        TestApp.await(() -> text(measure, R.id.tant_txt_bloodsugar).equals("5.6"));
        // 5.6 lies inside the 3.9 to 6.1 band that the level-icon test pins down, hence the normal
        // icon.
        assertEquals(R.mipmap.ico_normal, imageResource(measure, R.id.img_sugar_show));
        // The upload carries the meal suffix 1 for the before-meal choice made in the guide.
        TestApp.await(() -> latestSugar().equals("5.6,1"));

        // Advances the main looper clock by 5 s so that delayed tasks due within it run before the
        // advice text is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestApp.await(() -> text(measure, R.id.tv_show_hint).contains("餐前血糖 5.6 mmol/L"));
        assertTrue(text(measure, R.id.tv_show_hint).startsWith("尊敬的 : 李四"));
        // the vendor licence was refused: no key was kept
        assertNull(SCDataBaseUtils.getTokenAndSession());
        // Drives the activity through pause, stop and destroy so its teardown code runs within
        // this test.
        c.pause().stop().destroy();
    }

    @Test
    public void handInputIsRefusedEmptyThenShownUploadedAndAdvised() {
        Activity hub = Robolectric.buildActivity(GlucometerActivity1.class,
                new Intent().putExtra("number", "0")).setup().get();
        hub.findViewById(R.id.ll_input_pressure).performClick();
        Activity input = next(hub, SugarHandInputActivity.class);
        // The meal button pressed here gives the after-meal label checked at 216.
        input.findViewById(R.id.btn__hand_input_canhou).performClick();
        EditText value = (EditText) input.findViewById(R.id.et_blood_sugar_value);
        // With the field empty, submit only sets an error on it and starts nothing.
        input.findViewById(R.id.btn_submit_blood_sugar_value).performClick();
        assertEquals("请输入血糖值", String.valueOf(value.getError()));
        assertNull(shadowOf(input).getNextStartedActivity());

        value.setText("8.2");
        input.findViewById(R.id.btn_submit_blood_sugar_value).performClick();
        BloodSugarActivity7 shown = next(input, BloodSugarActivity7.class);
        assertEquals("(饭后)", text(shown, R.id.tv_rice_before_later));
        assertEquals("8.2", text(shown, R.id.tant_txt_bloodsugar));
        // 8.2 is above 6.1, so the high icon is shown.
        assertEquals(R.mipmap.ico_hight2, imageResource(shown, R.id.img_sugar_show));
        // Lets the delayed advice request run before its text is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestApp.await(() -> text(shown, R.id.tv_show_hint).contains("餐后血糖 8.2 mmol/L"));

        // the pop-up takes the value it is given and the meal pressed
        Activity pop = Robolectric.buildActivity(HandInputBloodSugarPopActivity.class,
                new Intent().putExtra("sugarValue", "3.5")).setup().get();
        pop.findViewById(R.id.btn_hand_input_canqian).performClick();
        Activity fromPop = next(pop, BloodSugarActivity7.class);
        assertEquals("(饭前)", text(fromPop, R.id.tv_rice_before_later));
        // 3.5 is below 3.9, so the low icon is shown even though the value came through the
        // pop-up.
        assertEquals(R.mipmap.ico_lower, imageResource(fromPop, R.id.img_sugar_show));
    }

    @Test
    public void weekAndMonthHistoryShowTheMealsAsStoredAndOpenAReading() {
        LocalDateTime now = LocalDateTime.now();
        // Two readings within the last two hours and one 20 days old: the week list should show 2
        // and the month list 3.
        server.addReading(userId, "2", "5.6,1", now.minusHours(2).format(TIME));
        server.addReading(userId, "2", "9.1,2", now.minusHours(1).format(TIME));
        server.addReading(userId, "2", "3.2,1", now.minusDays(20).format(TIME));
        Activity hub = Robolectric.buildActivity(GlucometerActivity1.class,
                new Intent().putExtra("number", "1")).setup().get();
        ListView week = ((PullToRefreshListView) hub.findViewById(R.id.lv_blood_sugar_week_history_data)).getRefreshableView();
        ListView month = ((PullToRefreshListView) hub.findViewById(R.id.lv_blood_sugar_month_history_data)).getRefreshableView();
        // Both lists load asynchronously; the test waits for both counts before reading any row.
        TestApp.await(() -> rows(week) == 2 && rows(month) == 3);

        // newest first; "x,1" is what BloodSugarActivity7 stores before a meal, "x,2" after
        assertEquals("9.1", value(week, 0));
        // The suffix 2 of "9.1,2" gives the after-meal label; the older "5.6,1" in row 1 gives
        // before-meal.
        assertEquals("(饭后)", ((TextView) row(week, 0).findViewById(R.id.tv_before_later)).getText().toString());
        assertEquals("(饭前)", ((TextView) row(week, 1).findViewById(R.id.tv_before_later)).getText().toString());
        Activity shown = tap(week, 0, BloodSugarDataActivity.class);
        assertEquals("9.1", text(shown, R.id.bloodSugarNumber));
        assertEquals(R.mipmap.ico_hight2, imageResource(shown, R.id.bloodSugarLevel));
        // The timestamp is shown exactly as it was seeded, in the TIME pattern.
        assertEquals(now.minusHours(1).format(TIME), text(shown, R.id.bloodSugarDate1));
        TestApp.await(() -> text(shown, R.id.tv_bp_show_title).contains("餐后血糖 9.1 mmol/L"));

        // With the newest first, index 2 of the month list is the 20-day-old 3.2 reading.
        Activity old = tap(month, 2, BloodSugarDataActivity.class);
        assertEquals("3.2", text(old, R.id.bloodSugarNumber));
        assertEquals(R.mipmap.ico_lower, imageResource(old, R.id.bloodSugarLevel));
        TestApp.await(() -> text(old, R.id.tv_bp_show_title).contains("餐前血糖 3.2 mmol/L"));
    }

    @Test
    public void weekAndMonthReportsCoverTheirPeriod() {
        LocalDateTime now = LocalDateTime.now();
        // One reading in the last week and one 20 days back, so the week report counts 1 and the
        // month report counts 2.
        server.addReading(userId, "2", "5.6,1", now.minusHours(2).format(TIME));
        server.addReading(userId, "2", "9.1,2", now.minusDays(20).format(TIME));
        Activity hub = Robolectric.buildActivity(GlucometerActivity1.class,
                new Intent().putExtra("number", "1")).setup().get();

        hub.findViewById(R.id.ll_data_report).performClick();
        // Week and month reports share one activity, and the title text tells them apart.
        Activity week = next(hub, SelectSugarOneWeekDataReportActivity.class);
        assertEquals("周报数据", text(week, R.id.tv_month_report_data));
        TestApp.await(() -> page(week).contains("近一周血糖报告：共测量 1 次"));
        // The report addresses the user by the name stored in logIn.
        assertTrue(page(week).contains(" : 李四"));

        hub.findViewById(R.id.ll_data_month_report).performClick();
        Activity month = next(hub, SelectSugarOneWeekDataReportActivity.class);
        assertEquals("月报数据", text(month, R.id.tv_month_report_data));
        TestApp.await(() -> page(month).contains("近一月血糖报告：共测量 2 次"));
    }

    @Test
    public void otherSugarScreensListTheReadingsAndLeadToTheMeasuringStep() {
        // One reading an hour old, which falls in the week, month and year lists alike.
        server.addReading(userId, "2", "6.0,1", LocalDateTime.now().minusHours(1).format(TIME));
        Activity glucometer = Robolectric.buildActivity(GlucometerActivity.class).setup().get();
        ListView month = ((PullToRefreshListView) glucometer.findViewById(R.id.lv_blood_sugar_Glucometer)).getRefreshableView();
        TestApp.await(() -> rows(month) == 1);
        // This screen's list shows the unit after the value, unlike the hub lists.
        assertEquals("6.0 mmol/L", value(month, 0));
        glucometer.findViewById(R.id.ll_history_data).performClick();
        Activity periods = next(glucometer, BloodSugarHistoryDataActivity.class);
        periods.findViewById(R.id.ll_week_select).performClick();
        Activity shown = next(periods, BloodHistoryDataShowActivity1.class);
        assertEquals("一周血糖", text(shown, R.id.tv_show_title));
        ListView week = ((PullToRefreshListView) shown.findViewById(R.id.lv_blood_sugar_history_data)).getRefreshableView();
        TestApp.await(() -> rows(week) == 1);
        // Added after the week list has loaded and two months back, so only the year list opened
        // next counts 2.
        server.addReading(userId, "2", "5.5,1", LocalDateTime.now().minusMonths(2).format(TIME));
        periods.findViewById(R.id.ll_year_select).performClick();
        Activity year = next(periods, BloodHistoryDataShowActivity1.class);
        assertEquals("一年血糖", text(year, R.id.tv_show_title));
        ListView all = ((PullToRefreshListView) year.findViewById(R.id.lv_blood_sugar_history_data)).getRefreshableView();
        TestApp.await(() -> rows(all) == 2);
        glucometer.findViewById(R.id.ll_start_test).performClick();
        // The returned intent is not used; the call is there for the start it looks up.
        started(glucometer, BloodSugarActivity1.class);

        Activity history = Robolectric.buildActivity(BloodSugarHistoryActivity.class).setup().get();
        ListView weekTab = ((PullToRefreshListView) history.findViewById(R.id.lv_blood_sugar_week_history_data)).getRefreshableView();
        TestApp.await(() -> rows(weekTab) == 1);
        assertEquals("6.0", value(weekTab, 0));
        history.findViewById(R.id.btn_month_data).performClick();
        // The month button moves the pager to page 1.
        assertEquals(1, ((ViewPager) history.findViewById(R.id.blood_sugar_viewPager)).getCurrentItem());

        Activity type = Robolectric.buildActivity(BloodSugarActivity3.class).setup().get();
        // With no box checked, next shows a toast and starts nothing.
        type.findViewById(R.id.btn_next3).performClick();
        assertEquals("请选择测量数据类型", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(type).getNextStartedActivity());
        ((CheckBox) type.findViewById(R.id.before_meal_check)).setChecked(true);
        ((CheckBox) type.findViewById(R.id.after_meal_check)).setChecked(true);
        // Checking after-meal unchecks before-meal, so only one meal type can be chosen at a time.
        assertFalse(((CheckBox) type.findViewById(R.id.before_meal_check)).isChecked());
        type.findViewById(R.id.btn_next3).performClick();
        Activity ready = next(type, BloodSugarActivity4.class);
        ready.findViewById(R.id.btn_next4).performClick();
        Intent measuring = started(ready, BloodSugarActivity6.class);
        // With after-meal the only box left checked, the ready screen passes tant_type 3 and
        // finishes itself.
        assertEquals(3, measuring.getIntExtra("tant_type", 0));
        assertTrue(ready.isFinishing());
    }

    @Test
    public void classicMeterLatestRecordIsReadAndUploadedOnSubmitAndOutOfRangeIsSearchedFor() throws Exception {
        // the SDK keeps the first adapter it met in a static; Robolectric gives each test a new one
        ReflectionHelpers.setStaticField(BlueToothCommunication.class, "mBluetoothAdapter", null);
        // Two records in the meter's memory; the second is the one read back at 347.
        ClassicMeter meter = ClassicMeter.bgm("20261216 21:40 154", "20261217 08:15 110").install();
        Activity type = Robolectric.buildActivity(BloodSugarActivity3.class).setup().get();
        ((CheckBox) type.findViewById(R.id.before_meal_check)).setChecked(true);
        type.findViewById(R.id.btn_next3).performClick();
        Activity ready = next(type, BloodSugarActivity4.class);
        ready.findViewById(R.id.btn_next4).performClick();
        ActivityController<BloodSugarActivity6> screen = Robolectric.buildActivity(BloodSugarActivity6.class,
                started(ready, BloodSugarActivity6.class)).setup();
        Activity a = screen.get();
        assertEquals("餐前", text(a, R.id.type_txt));
        // The measuring screen starts HWBluetoothService; building the service from that same
        // intent with create and startCommand runs it inside the test.
        ServiceController<HWBluetoothService> service = Robolectric.buildService(HWBluetoothService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        meter.answerDiscovery(a);
        // the device list (1004) enables the button first; the link's own report (12) follows
        TestApp.await(() -> a.findViewById(R.id.operate_btn).isEnabled() && meter.heard.contains("BT:9")
                && text(a, R.id.device_state_txt).equals("设备连接成功"));

        // Asks the connected meter for its newest record; the result panel appears once the reply
        // is parsed.
        a.findViewById(R.id.operate_btn).performClick();
        TestApp.await(() -> a.findViewById(R.id.result_panel).getVisibility() == View.VISIBLE);
        assertEquals("6.1", text(a, R.id.tant_txt)); // 110 mg/dL, the newest record
        // With a reading shown, a TestApp helper then checks what the screen does when the meter
        // goes out of range.
        TestApp.goesOutOfRange(meter, a);

        a.findViewById(R.id.submit_btn).performClick();
        assertTrue(a.isFinishing());
        // On this path the upload carries the meal suffix 0.
        TestApp.await(() -> latestSugar().equals("6.1,0"));
        screen.pause().stop().destroy();
        service.destroy();
    }

    // ---- rules the jobs rest on ----

    private static void feed(byte[]... frames) {
        // Bytes go into the SDK's static parser one at a time, the way the Bluetooth link delivers
        // them.
        for (byte[] frame : frames) {
            for (byte b : frame) {
                SN_ReceiveLib.receiveParseByte(b);
            }
        }
        // Anything the parser posted to the main looper has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sdkLicenceRefusedKeepsNoKeyGatesHistoryButLetsTheLiveReadingThrough() {
        Application app = RuntimeEnvironment.getApplication();
        // Android refuses a normal app the device id
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        SN_MainHandler sdk = SN_MainHandler.getBlueToothInstance();
        sdk.initSDK(app, ProtocolVersion.WL_1);
        assertNull(SN_MainHandler.IMEI);
        // Registers a remote device as the SDK's current device so that incoming frames are
        // attributed to it.
        SN_Device.setDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0E:0B:00:00:01"), -50, true);
        List<Float> history = new ArrayList<>(), live = new ArrayList<>();
        List<Integer> errors = new ArrayList<>();
        // Collects error statuses the SDK broadcasts; the test expects none at 410 even though the
        // licence was refused.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                errors.add(intent.getIntExtra(SN_MainHandler.EXTRA_ERROR_STATUS, 0));
            }
        }, new IntentFilter(SN_MainHandler.ACTION_SN_ERROR_STATE));
        // historyCallBack is static, so it is set here and cleared at 411 to keep later tests from
        // writing into these lists.
        SN_MainHandler.historyCallBack = (datas, current, total) -> {
            for (BloodSugarData d : datas) history.add(d.getBloodSugarValue());
        };
        sdk.registerReceiveBloodSugarData(new SC_CurrentDataCallBack<BloodSugarData>() {
            public void onReceiveSucess(BloodSugarData datas) {
                live.add(datas.getBloodSugarValue());
            }

            public void onReceiveSyncData(BloodSugarData datas) {
            }

            public void onStatusChange(int status) {
            }
        });
        // one package holding 2024-05-06 07:08 5.6 mmol/L; each frame asks the vendor for a key first
        byte[] historyFrame = SnGlucometer.frame(0x05, 1, 1, 1, 24, 5, 6, 7, 8, 0x00, 0x38, 0);
        feed(historyFrame);
        long asked = System.currentTimeMillis();
        // Waits on wall-clock time, not the looper, because the licence request runs off the main
        // thread.
        TestApp.await(() -> System.currentTimeMillis() - asked > 1000); // the refusal comes back
        assertNull(SCDataBaseUtils.getTokenAndSession());
        // Fed again after the refusal: history still reaches no callback, so without a key history
        // is held back.
        feed(historyFrame);
        assertTrue(history.isEmpty());

        feed(SnGlucometer.frame(0x04, 24, 5, 6, 7, 9, 0, 0x00, 0x41, 0, 0x00, 0xFA, 7));
        // The live reading reaches onReceiveSucess despite the refused licence, and reaches it
        // exactly once.
        assertEquals(Collections.singletonList(6.5f), live);
        assertTrue(errors.isEmpty());
        // Clears the static callback and closes the SDK so the next test starts without them.
        SN_MainHandler.historyCallBack = null;
        sdk.close();
    }

    @Test
    public void levelIconCountsBothEndsOfThreePointNineToSixPointOneAsNormal() {
        // The cases sit on either side of both bounds: 3.8 and 6.2 fall outside, while 3.9 and 6.1
        // themselves count as normal.
        String[][] cases = {{"3.8", "low"}, {"3.9", "normal"}, {"6.1", "normal"}, {"6.2", "high"}};
        for (String[] c : cases) {
            ActivityController<BloodSugarActivity7> screen = Robolectric.buildActivity(BloodSugarActivity7.class,
                    new Intent().putExtra("meal", "1").putExtra("inputType", "hand").putExtra("sugarValue", c[0])).setup();
            int icon = c[1].equals("low") ? R.mipmap.ico_lower : c[1].equals("normal") ? R.mipmap.ico_normal : R.mipmap.ico_hight2;
            // The value is the assertion message, so a failure names the case.
            assertEquals(c[0], icon, imageResource(screen.get(), R.id.img_sugar_show));
            screen.pause().stop().destroy();
        }
    }

    @Test
    public void latestGlucoseRecordIsTheNewestWhenTheMetersRingHasWrapped() {
        // 8-byte start, 32-byte header (BGM, 3 records, ring offset 1, mg/dL), 3 records of 6 bytes, 8-byte end;
        // the ring holds the newest record (on the 3rd) before the oldest (on the 1st)
        byte[] frame = new byte[8 + 32 + 18 + 8];
        frame[8] = 0x01;
        frame[11] = 3;
        frame[15] = 0x02;
        frame[20] = 1;
        int[] records = {24, 0x1C, 3, 0, 0, 120, 24, 0x18, 1, 0, 0, 90, 24, 0x18, 2, 0, 0, 100};
        for (int i = 0; i < records.length; i++) frame[40 + i] = (byte) records[i];

        // The header is parsed from the same frame and then guides where getLatestRecords reads
        // the records.
        BGRecord latest = (BGRecord) CommandGetDeviceLatestRecord.getLatestRecords(
                CommandGetDeviceLatestRecord.parseHeaderHexData(frame), frame);
        // The expected record is the first one laid out in the frame, not the last, because the
        // ring offset makes it the newest.
        assertEquals("20240103", latest.getDate());
        assertEquals(120, latest.getMGDL());
        assertEquals(6.7f, latest.getMMOL(), 0f);
    }
}
