package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.bluetoothle.SN_BluetoothLeService;
import com.dalnotix.miaoyi.Activity.HandInputBloodSugarPopActivity;
import com.dalnotix.miaoyi.Activity.SugarHandInputActivity;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity1;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity1;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodSugarActivity7;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import stubdevice.SnGlucometer;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blood-sugar jobs J29-J35 of shared/JOBS.md, each driven from the screen the app reaches it by, against the
 * server stand-in and the meter stand-ins in stubs/test/stubdevice.
 */
@RunWith(RobolectricTestRunner.class)
public class BloodSugarJobsTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10_000_000));
    private ApiServer server;
    private String userId;

    @Before
    public void logIn() throws Exception {
        server = TestApp.server();
        String phone = "138" + String.format("%08d", PHONES.incrementAndGet() % 100_000_000);
        post("userinfo/sendCode.action", "{\"telePhone\":\"" + phone + "\",\"type\":\"1\"}");
        post("userinfo/checkCode.action", "{\"telePhone\":\"" + phone + "\",\"code\":\"" + server.lastCode(phone) + "\"}");
        post("userinfo/register.action", "{\"telePhone\":\"" + phone + "\",\"password\":\"secret1\"}");
        JsonObject login = post("userinfo/login.action", "{\"telePhone\":\"" + phone + "\",\"password\":\"secret1\",\"platform\":\"1\"}");
        userId = login.get("userId").getAsString();
        RuntimeEnvironment.getApplication().getSharedPreferences("USERDATE", Context.MODE_PRIVATE).edit()
                .putString("UserId", userId).putString("token", login.get("token").getAsString())
                .putString("name", "李四").commit();
    }

    private JsonObject post(String action, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/web/interfaces/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(in, JsonObject.class);
        }
    }

    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j29_meterHubOpensOnTheTabTheTileNames() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_bloodglucose_measure).performClick();
        Activity hub = next(main, GlucometerActivity1.class);
        assertEquals(0, ((ViewPager) hub.findViewById(R.id.blood_sugar_viewPager)).getCurrentItem());
        main.findViewById(R.id.xuetang_gengduo).performClick();
        hub = next(main, GlucometerActivity1.class);
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.blood_sugar_viewPager)).getCurrentItem());
    }

    @Test
    public void j30_glucometerReadingIsShownUploadedAndAdvised() {
        // a phone with Bluetooth LE, which Android binds the SDK's LE service on
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        SnGlucometer meter = new SnGlucometer().install();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SN_BluetoothLeService.class),
                Robolectric.setupService(SN_BluetoothLeService.class).onBind(null));

        Activity hub = Robolectric.buildActivity(GlucometerActivity1.class,
                new Intent().putExtra("number", "0")).setup().get();
        hub.findViewById(R.id.img_blood_sugar_measure).performClick();
        Activity guide = next(hub, BloodSugarActivity1.class);
        guide.findViewById(R.id.btn_next1).performClick();
        guide.findViewById(R.id.btn_next1).performClick();
        guide.findViewById(R.id.btn_canqian).performClick();
        guide.findViewById(R.id.btn_next1).performClick();
        ActivityController<BloodSugarActivity7> c = Robolectric.buildActivity(BloodSugarActivity7.class,
                started(guide, BloodSugarActivity7.class)).setup();
        BloodSugarActivity7 measure = c.get();
        assertEquals("(饭前)", text(measure, R.id.tv_rice_before_later));
        assertEquals("蓝牙开启", text(measure, R.id.state_txt_bloodsug));

        shadowOf(Looper.getMainLooper()).idle();
        // frames come with the clock, so the spinner does not run the clock through its 100 s
        ShadowChoreographer.setPaused(true);
        measure.findViewById(R.id.operat_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        meter.advertise();
        TestApp.await(meter::subscribed);
        meter.askForBlood();
        TestApp.await(() -> text(measure, R.id.state_txt_bloodsug).equals("请滴血"));
        assertEquals(R.mipmap.equipment_link, image(measure, R.id.device_img));
        meter.testing();
        TestApp.await(() -> text(measure, R.id.state_txt_bloodsug).equals("正在测试，请稍后"));
        meter.reading(5.6, Calendar.getInstance());
        TestApp.await(() -> text(measure, R.id.tant_txt_bloodsugar).equals("5.6"));
        assertEquals(R.mipmap.ico_normal, image(measure, R.id.img_sugar_show));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestApp.await(() -> text(measure, R.id.tv_show_hint).contains("餐前血糖 5.6 mmol/L"));
        assertTrue(text(measure, R.id.tv_show_hint).startsWith("尊敬的 : 李四"));
        // the vendor licence was refused: no key was kept
        assertNull(SCDataBaseUtils.getTokenAndSession());
        c.pause().stop().destroy();
    }

    @Test
    public void j31_handInputIsRefusedEmptyThenShownUploadedAndAdvised() {
        Activity hub = Robolectric.buildActivity(GlucometerActivity1.class,
                new Intent().putExtra("number", "0")).setup().get();
        hub.findViewById(R.id.ll_input_pressure).performClick();
        System.out.println("TIME 1 " + System.currentTimeMillis());
        Activity input = next(hub, SugarHandInputActivity.class);
        System.out.println("TIME 2 " + System.currentTimeMillis());
        input.findViewById(R.id.btn__hand_input_canhou).performClick();
        System.out.println("TIME 3 " + System.currentTimeMillis());
        EditText value = (EditText) input.findViewById(R.id.et_blood_sugar_value);
        System.out.println("TIME 4 " + System.currentTimeMillis());
        input.findViewById(R.id.btn_submit_blood_sugar_value).performClick();
        System.out.println("TIME 5 " + System.currentTimeMillis());
        assertEquals("请输入血糖值", String.valueOf(value.getError()));
        System.out.println("TIME 6 " + System.currentTimeMillis());
        assertNull(shadowOf(input).getNextStartedActivity());
        System.out.println("TIME 7 " + System.currentTimeMillis());

        value.setText("8.2");
        System.out.println("TIME 8 " + System.currentTimeMillis());
        input.findViewById(R.id.btn_submit_blood_sugar_value).performClick();
        System.out.println("TIME 9 " + System.currentTimeMillis());
        BloodSugarActivity7 shown = next(input, BloodSugarActivity7.class);
        System.out.println("TIME 10 " + System.currentTimeMillis());
        assertEquals("(饭后)", text(shown, R.id.tv_rice_before_later));
        System.out.println("TIME 11 " + System.currentTimeMillis());
        assertEquals("8.2", text(shown, R.id.tant_txt_bloodsugar));
        System.out.println("TIME 12 " + System.currentTimeMillis());
        assertEquals(R.mipmap.ico_hight2, image(shown, R.id.img_sugar_show));
        System.out.println("TIME 13 " + System.currentTimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        System.out.println("TIME 14 " + System.currentTimeMillis());
        TestApp.await(() -> text(shown, R.id.tv_show_hint).contains("餐后血糖 8.2 mmol/L"));
        System.out.println("TIME 15 " + System.currentTimeMillis());

        // the pop-up takes the value it is given and the meal pressed
        Activity pop = Robolectric.buildActivity(HandInputBloodSugarPopActivity.class,
                new Intent().putExtra("sugarValue", "3.5")).setup().get();
        pop.findViewById(R.id.btn_hand_input_canqian).performClick();
        System.out.println("TIME 16 " + System.currentTimeMillis());
        Activity fromPop = next(pop, BloodSugarActivity7.class);
        System.out.println("TIME 17 " + System.currentTimeMillis());
        assertEquals("(饭前)", text(fromPop, R.id.tv_rice_before_later));
        System.out.println("TIME 18 " + System.currentTimeMillis());
        assertEquals(R.mipmap.ico_lower, image(fromPop, R.id.img_sugar_show));
        System.out.println("TIME 19 " + System.currentTimeMillis());
    }
}
