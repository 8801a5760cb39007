/*
 * Covers the blood-pressure screens under Robolectric. Before each test a fresh user logs in over
 * the API and the session is written into shared preferences. Tests that need history add readings
 * straight into the ApiServer, then drive the screens with clicks, touch drags and broadcasts,
 * waiting with TestApp.await. Results are checked both on screen (texts, image resources, list
 * rows, toasts, dialogs) and on the server through readings(). LeCuff answers for the Bluetooth LE
 * cuff; ClassicMeter with BluetoothService answers for the classic Bluetooth monitor.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norvefen.android.bt.BlueToothCommunication;
import com.dalnotix.miaoyi.Activity.BloodPressureDataActivity;
import com.dalnotix.miaoyi.Activity.BloodPressureHandInputActivity;
import com.dalnotix.miaoyi.Activity.SelectBloodPressureOneWeekDataReportActivity;
import com.dalnotix.miaoyi.blueservice.BluetoothService;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureDataShowActivity1;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureMeterActivity;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureMeterActivity1;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureShowActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureActivity1;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureActivity6;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureMeasureActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import stubdevice.ClassicMeter;
import stubdevice.LeCuff;
import stubserver.ApiServer;

import static com.dalnotix.miaoyi.TestApp.PASSWORD;
import static com.dalnotix.miaoyi.TestApp.imageResource;
import static com.dalnotix.miaoyi.TestApp.logInOverApi;
import static com.dalnotix.miaoyi.TestApp.newUser;
import static com.dalnotix.miaoyi.TestApp.next;
import static com.dalnotix.miaoyi.TestApp.post;
import static com.dalnotix.miaoyi.TestApp.rows;
import static com.dalnotix.miaoyi.TestApp.session;
import static com.dalnotix.miaoyi.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood-pressure jobs, each driven from the screen the app reaches it by, against the
 * server stand-in (and, for measuring, the device stand-ins in stubs/test/stubdevice).
 */
@RunWith(RobolectricTestRunner.class)
public class BloodPressureJobsTest {
    /**
     * Set again before each test from TestApp.server(), along with the user id taken from the
     * login reply.
     */
    private ApiServer server;
    private String userId;

    @Before
    public void logIn() {
        server = TestApp.server();
        String phone = newUser(PASSWORD);
        JsonObject login = logInOverApi(phone, PASSWORD);
        userId = login.get("userId").getAsString();
        // The screens read these keys; name is the one the advice and report texts are checked
        // for.
        session().edit()
                .putString("userName", phone).putString("userPassword", PASSWORD).putString("UserId", userId)
                .putString("token", login.get("token").getAsString()).putString("name", "张三").commit();
    }

    /** The user's blood-pressure readings on the server (API 17), oldest first. */
    private JsonArray readings() {
        // Type "1" asks for blood-pressure data. The asserts show each entry's healthdata as
        // "systolic,diastolic,pulse", for example "135,88,76".
        JsonObject r = post("healthdata/searchHealthData.action", "{\"userID\":\"" + userId + "\",\"type\":\"1\"}");
        return r.getAsJsonArray("doctorList");
    }

    @Test
    public void meterHubOpensOnTheTabTheTileNames() {
        // Two tiles open the same hub on different pages: the measure tile opens page 0, the
        // "more" link page 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bloodpressure_measure).performClick();
        Activity hub = next(main, BloodPressureMeterActivity1.class);
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.blood_pressure_viewPager)).getCurrentItem());
        main.findViewById(R.id.xueya_gengduo).performClick();
        hub = next(main, BloodPressureMeterActivity1.class);
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.blood_pressure_viewPager)).getCurrentItem());
    }

    @Test
    public void cuffReadingShowsIsUploadedAndGetsAdvice() {
        // The "number" extra picks the hub's starting page: "0" here, and "1" in the tests that
        // need the history lists.
        Activity hub = Robolectric.buildActivity(BloodPressureMeterActivity1.class,
                new Intent().putExtra("number", "0")).setup().get();
        hub.findViewById(R.id.img_blood_pressure_measure).performClick();
        Activity guide = next(hub, BloodPressureActivity1.class);
        // Five clicks on Next walk through the guide pages before it starts the measuring screen.
        for (int i = 0; i < 5; i++) {
            guide.findViewById(R.id.btn_next).performClick();
        }
        // Bluetooth is enabled before the measuring screen is built from the guide's Intent.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Intent measure = shadowOf(guide).getNextStartedActivity();
        ActivityController<BloodPressureMeasureActivity> screen = Robolectric.buildActivity(BloodPressureMeasureActivity.class, measure).setup();
        Activity a = screen.get();
        LeCuff cuff = new LeCuff("00:15:83:00:12:34", 135, 88, 76);
        // The start button is pressed before the cuff advertises, so the screen is already
        // scanning when the cuff appears.
        a.findViewById(R.id.operate_btn).performClick();
        cuff.advertise();
        TestApp.await(() -> text(a, R.id.high_txt).equals("135"));
        assertEquals("88", text(a, R.id.low_txt));
        assertEquals("76", text(a, R.id.pulse_txt));
        // 135/88 is shown with the ico_hight2 image.
        assertEquals(R.mipmap.ico_hight2, imageResource(a, R.id.img_show_result));

        TestApp.await(() -> readings().size() == 1);
        assertEquals("135,88,76", readings().get(0).getAsJsonObject().get("healthdata").getAsString());
        // Advances the clock five seconds, so work delayed by up to that long runs before the
        // advice text is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestApp.await(() -> text(a, R.id.tv_show_hint).contains("135/88"));
        // The advice greeting contains the name stored in the session.
        assertTrue(text(a, R.id.tv_show_hint).startsWith("尊敬的 : 张三"));

        // a pushed custom message names a reading: its advice (API 38) replaces the text
        String older = server.addReading(userId, "1", "110,70,66", "2026-01-05 08:30:00");
        // The broadcast is limited to the app's package, and its message extra is the id that
        // addReading returned for the older reading.
        a.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(a.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, older));
        TestApp.await(() -> text(a, R.id.tv_show_hint).contains("110/70"));
        // The screen is taken through pause, stop and destroy so it is not left running after the
        // test.
        screen.pause().stop().destroy();
    }

    @Test
    public void handInputRefusesEmptyFieldsThenShowsAndUploads() {
        Activity hub = Robolectric.buildActivity(BloodPressureMeterActivity1.class,
                new Intent().putExtra("number", "0")).setup().get();
        hub.findViewById(R.id.ll_input).performClick();
        Activity form = next(hub, BloodPressureHandInputActivity.class);
        ((EditText) form.findViewById(R.id.et_high_pressure)).setText("118");
        form.findViewById(R.id.tv_submit).performClick();
        // With the low pressure still empty, submitting marks that field with an error and starts
        // nothing.
        assertNotNull(((EditText) form.findViewById(R.id.et_low_pressure)).getError());
        assertNull(shadowOf(form).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.et_low_pressure)).setText("76");
        ((EditText) form.findViewById(R.id.et_heart)).setText("70");
        form.findViewById(R.id.tv_submit).performClick();

        Activity a = next(form, BloodPressureMeasureActivity.class);
        assertEquals("118", text(a, R.id.high_txt));
        // 118/76 is shown with the normal image.
        assertEquals(R.mipmap.ico_normal, imageResource(a, R.id.img_show_result));
        TestApp.await(() -> readings().size() == 1);
        assertEquals("118,76,70", readings().get(0).getAsJsonObject().get("healthdata").getAsString());
    }

    @Test
    public void levelIsNormalOnlyWhenBothValuesAreInTheirBands() {
        // Either value alone can make the level high: 150 systolic with 70 diastolic here, and 110
        // with 85 diastolic below, both give ico_hight2.
        Activity measured = Robolectric.buildActivity(BloodPressureMeasureActivity.class, new Intent().putExtra("type", "110")
                .putExtra("highValue", "150").putExtra("lowValue", "70").putExtra("heartRate", "70")).setup().get();
        assertEquals(R.mipmap.ico_hight2, imageResource(measured, R.id.img_show_result));
        Activity data = Robolectric.buildActivity(BloodPressureDataActivity.class, new Intent().putExtra("highP", "110")
                .putExtra("low", "85").putExtra("heart_rat", "70").putExtra("timeBloodP", "2026-01-05 08:30:00")).setup().get();
        assertEquals(R.mipmap.ico_hight2, imageResource(data, R.id.img_bloodSugarLevel));
    }

    /** Readings of the last days, newest "sys" first: sys, sys-1, ... (one an hour). */
    private void addReadings(int count, int sys) {
        // One minute back from now, so even the newest reading is in the past. Each further
        // reading is an hour older and one lower in systolic; for example count 9 from 139 runs
        // 139 down to 131.
        LocalDateTime now = LocalDateTime.now().minusMinutes(1);
        for (int i = 0; i < count; i++) {
            server.addReading(userId, "1", (sys - i) + ",80,70", now.minusHours(i).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        }
    }

    /** Scrolled to its top, a finger drags the list far down (pull to refresh); scrolled to its end, up (load more). */
    private static void pull(PullToRefreshListView ptr, boolean down) {
        ListView list = ptr.getRefreshableView();
        // Scrolls to the top for a pull down or to the end for a pull up, then idles so the list
        // is laid out before the drag.
        list.setSelection(down ? 0 : list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The drag starts 20 px inside the edge it leaves and covers 400 px; down, for example,
        // runs from y 20 to 420.
        float x = ptr.getWidth() / 2f, from = down ? 20 : ptr.getHeight() - 20, to = down ? from + 400 : from - 400;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth of the way, stand for a steady finger.
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        // One second of main-looper time lets the refresh or load start before the caller waits
        // for its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void weekHistoryPagesAndARowOpensItsAdvice() {
        addReadings(9, 139);
        Activity hub = Robolectric.buildActivity(BloodPressureMeterActivity1.class,
                new Intent().putExtra("number", "1")).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) hub.findViewById(R.id.lv_blood_pressure_week_data);
        ListView list = ptr.getRefreshableView();
        // The first page shows 7 of the 9 readings; loading more shows all 9; a pull down reloads
        // from the first page and shows 7 again.
        TestApp.await(() -> rows(list) == 7);
        pull(ptr, false);
        TestApp.await(() -> rows(list) == 9 && !ptr.isRefreshing());
        pull(ptr, true);
        TestApp.await(() -> rows(list) == 7 && !ptr.isRefreshing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Position 1 opens the newest reading, 139/80, as the asserts below show.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity data = next(hub, BloodPressureDataActivity.class);
        assertEquals("139", text(data, R.id.gaoyaN));
        assertEquals(R.mipmap.ico_hight2, imageResource(data, R.id.img_bloodSugarLevel));
        TestApp.await(() -> text(data, R.id.tv_bp_show_title).contains("139/80"));
    }

    @Test
    public void weekReportShowsInTheWebView() {
        addReadings(3, 125);
        Activity hub = Robolectric.buildActivity(BloodPressureMeterActivity1.class,
                new Intent().putExtra("number", "1")).setup().get();
        hub.findViewById(R.id.ll_data_report).performClick();
        Activity report = next(hub, SelectBloodPressureOneWeekDataReportActivity.class);
        // The report screen shows its title, and the WebView gets HTML built from the week's data.
        assertEquals("周报数据", text(report, R.id.tv_week_report_data));
        WebView web = (WebView) report.findViewById(R.id.web);
        TestApp.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the assert message, so a failure shows what was loaded.
        assertTrue(html, html.contains("近一周") && html.contains(" : 张三"));
    }

    @Test
    public void theOtherScreensShowTheReadings() {
        addReadings(2, 121);
        // The older meter screen opens the same guide and a separate history screen.
        Activity meter = Robolectric.buildActivity(BloodPressureMeterActivity.class).setup().get();
        meter.findViewById(R.id.ll_start_test).performClick();
        next(meter, BloodPressureActivity1.class);
        meter.findViewById(R.id.ll_history_data).performClick();
        // Two different BloodPressureHistoryDataActivity classes exist, so each is named with its
        // package.
        Activity periods = next(meter, com.dalnotix.miaoyi.ui.i.personal.BloodPressureHistoryDataActivity.class);
        periods.findViewById(R.id.ll_week_select).performClick();
        Activity shown = next(periods, BloodPressureDataShowActivity1.class);
        assertEquals("一周血压", text(shown, R.id.tv_show_title));
        ListView list = (ListView) shown.findViewById(R.id.lv_blood_pressure);
        TestApp.await(() -> list.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("121/80 mmHg", ((TextView) list.getChildAt(0).findViewById(R.id.tv_high_low_value)).getText().toString());
        // A reading two months old is inside the year but outside the week, so the year list shows
        // 3 entries where the week list showed 2.
        server.addReading(userId, "1", "118,76,70", LocalDateTime.now().minusMonths(2).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        periods.findViewById(R.id.ll_year_select).performClick();
        Activity year = next(periods, BloodPressureDataShowActivity1.class);
        assertEquals("一年血压", text(year, R.id.tv_show_title));
        ListView yearList = (ListView) year.findViewById(R.id.lv_blood_pressure);
        TestApp.await(() -> yearList.getAdapter().getCount() == 3);

        // The other history screen also lists the two recent readings on its week page, and its
        // month button moves its pager to page 1.
        Activity record = Robolectric.buildActivity(com.dalnotix.miaoyi.Activity.BloodPressureHistoryDataActivity.class).setup().get();
        ListView week = ((PullToRefreshListView) record.findViewById(R.id.lv_blood_pressure_week_data)).getRefreshableView();
        TestApp.await(() -> rows(week) == 2);
        record.findViewById(R.id.btn_month_data).performClick();
        assertEquals(1, ((ViewPager) record.findViewById(R.id.blood_pressure_viewPager)).getCurrentItem());

        // These two screens only need to start, and the cuff screen shows its start button.
        Robolectric.buildActivity(BloodPressureShowActivity.class).setup();
        Activity cuffScreen = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        assertEquals(View.VISIBLE, cuffScreen.findViewById(R.id.operate_btn).getVisibility());
    }

    @Test
    public void classicMonitorRemoteStartedShowsLivePressureAndResultUploadsAndOutOfRangeIsSearchedFor() throws Exception {
        // the SDK keeps the first adapter it met in a static; Robolectric gives each test a new one
        ReflectionHelpers.setStaticField(BlueToothCommunication.class, "mBluetoothAdapter", null);
        // The record the meter reports gives 142/91 with pulse 77.
        ClassicMeter meter = ClassicMeter.bpm("20261217 09:30 142/91 77").install();
        ActivityController<BloodPressureActivity6> screen = Robolectric.buildActivity(BloodPressureActivity6.class).setup();
        Activity a = screen.get();
        // The screen starts BluetoothService. The test builds the service from that started Intent
        // and runs its start command, because Robolectric does not run started services on its
        // own.
        ServiceController<BluetoothService> service = Robolectric.buildService(BluetoothService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        meter.answerDiscovery(a);
        // Waits both for the connected text and for the meter to have received "BT:9".
        TestApp.await(() -> "设备连接成功".equals(text(a, R.id.device_state_txt)) && meter.heard.contains("BT:9"));
        assertTrue(a.findViewById(R.id.operate_btn).isEnabled());

        a.findViewById(R.id.operate_btn).performClick();
        TestApp.await(() -> a.findViewById(R.id.result_panel).getVisibility() == View.VISIBLE);
        // The hundreds, tens and ones views together show 160.
        assertEquals("160", text(a, R.id.bai_txt) + text(a, R.id.shi_txt) + text(a, R.id.ge_txt)); // the last cuff pressure
        assertEquals("142", text(a, R.id.high_txt));
        assertEquals("91", text(a, R.id.low_txt));
        assertEquals("77", text(a, R.id.pulse_txt));
        // The meter must also have received "AB" during the remote measurement.
        assertTrue(meter.heard.contains("AB"));
        // Takes the meter out of range, and TestApp checks that the screen searches for it again.
        TestApp.goesOutOfRange(meter, a);

        a.findViewById(R.id.submit_btn).performClick();
        // The upload reports success with a toast, and the server then holds "142,91,77".
        TestApp.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("142,91,77", readings().get(0).getAsJsonObject().get("healthdata").getAsString());
        screen.pause().stop().destroy();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Message 2014 is sent to a new handler after the screen is destroyed. The latest dialog
        // stays the same object, so that late message opens no new dialog.
        new BloodPressureActivity6.commandReturnDataHandler().sendEmptyMessage(2014);   // a late "remote measuring failed"
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        // The service is destroyed last, after the screen it served.
        service.destroy();
    }

    @Test
    public void monthHistoryAppendsTheNextPageWarnsPastTheLastAndRefreshesFromPageOne() {
        // Nine readings from 150 down to 142, with 7 fitting on the first page.
        addReadings(9, 150);
        Activity hub = Robolectric.buildActivity(BloodPressureMeterActivity1.class,
                new Intent().putExtra("number", "1")).setup().get();
        hub.findViewById(R.id.btn_month_data).performClick();
        PullToRefreshListView ptr = (PullToRefreshListView) hub.findViewById(R.id.lv_blood_pressure_month_data);
        ListView list = ptr.getRefreshableView();
        TestApp.await(() -> rows(list) == 7);
        pull(ptr, false);
        TestApp.await(() -> rows(list) == 9 && !ptr.isRefreshing());
        // The first load more adds the last 2 rows without a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        pull(ptr, false);
        TestApp.await(() -> !ptr.isRefreshing());
        // A second load more past the end shows the last_page toast and leaves the 9 rows as they
        // are.
        assertEquals(hub.getString(R.string.last_page), ShadowToast.getTextOfLatestToast());
        assertEquals(9, rows(list));
        // Pulling down reloads page one, so the list shrinks back to 7 rows.
        pull(ptr, true);
        TestApp.await(() -> rows(list) == 7 && !ptr.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more second for layout, row 1 shows the newest reading, 150/80.
        assertEquals("150/80", ((TextView) list.getChildAt(1).findViewById(R.id.tv_high_low_value)).getText().toString());
    }
}
