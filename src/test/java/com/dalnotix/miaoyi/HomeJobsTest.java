package com.dalnotix.miaoyi;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.miaoyi.Activity.BloodPressureDataActivity;
import com.dalnotix.miaoyi.Activity.BloodSugarDataActivity;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.adapter.BannerViewPagerAdapter;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureMeterActivity1;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity1;
import com.dalnotix.miaoyi.ui.i.personal.LoginActivity;
import com.dalnotix.miaoyi.ui.i.personal.UpdateVersionActivity;
import com.dalnotix.miaoyi.ui.i.relative.FriendsActivity;
import com.dalnotix.miaoyi.ui.i.relative.InformActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.InstallActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.MipcaActivityCapture;
import com.dalnotix.miaoyi.ui.i.usercenter.Remind1Activity;
import com.dalnotix.miaoyi.ui.i.usercenter.TwoDimensionCodePageActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.UserActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.UserCenterActivity;
import com.dalnotix.miaoyi.utils.LTHeadPopActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7-J10: the home tab of a logged-in user, then the QR payload rules that the scan rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    static final String PASSWORD = "pass1234";
    private static final Random RANDOM = new Random();

    @Test
    public void j7_homeShowsBannersAndLatestReadingsAndOpensThem() throws Exception {
        JsonObject user = newUser();
        String id = user.get("userId").getAsString();
        TestApp.server().addReading(id, "1", "150,95,80", "2024-06-01 08:00:00");
        TestApp.server().addReading(id, "1", "118,76,70", "2024-06-02 08:00:00");
        TestApp.server().addReading(id, "2", "5.2,1", "2024-06-02 07:00:00");
        MainActivity main = loggedIn(user);

        TestApp.await(() -> "118".equals(text(main, R.id.tv_high_pressure)) && "5.2".equals(text(main, R.id.tv_blood_sugar_value)));
        assertEquals("76", text(main, R.id.tv_low_pressure));
        assertEquals("70", text(main, R.id.tv_heart_rate));
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_main);
        TestApp.await(() -> banner.getAdapter() instanceof BannerViewPagerAdapter);
        TestApp.await(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        int page = banner.getCurrentItem();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(page + 1, banner.getCurrentItem());

        main.findViewById(R.id.ll_bloodsugar_pressure1).performClick();
        Activity bp = open(main, BloodPressureDataActivity.class);
        assertEquals("118", text(bp, R.id.gaoyaN));
        assertEquals("2024-06-02 08:00:00", text(bp, R.id.bloodSugarDate));
        main.findViewById(R.id.ll_show_chart).performClick();
        assertEquals("5.2", text(open(main, BloodSugarDataActivity.class), R.id.bloodSugarNumber));

        int[] tiles = {R.id.ll_bloodpressure_measure, R.id.xueya_gengduo, R.id.ll_bloodglucose_measure, R.id.xuetang_gengduo};
        Class<?>[] meters = {BloodPressureMeterActivity1.class, BloodPressureMeterActivity1.class, GlucometerActivity1.class, GlucometerActivity1.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(meters[i].getName(), next.getComponent().getClassName());
            assertEquals(i % 2 == 0 ? "0" : "1", next.getStringExtra("number"));
        }
    }

    @Test
    public void j8_scannedDoctorQrSignsTheDoctorAndRefreshesTheCache() throws Exception {
        MainActivity main = loggedIn(newUser());
        scan(main, qr("1", "201", "0", "2"));

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.toast_binding_doctor), message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> main.getString(R.string.qianyueSucess).equals(ShadowToast.getTextOfLatestToast()));
        TestApp.await(() -> cachedDoctor(main, "201"));
    }

    @Test
    public void j9_newerVersionIsDownloadedAndAnUnsignedFileRefused() throws Exception {
        byte[] apk = new byte[2 * 1024 * 1024];
        RANDOM.nextBytes(apk);
        TestApp.server().putFile("miaoyi-1.1.0.apk", apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = loggedIn(newUser());

        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(notice).startsWith("版本：1.1.0"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Dialog download = ShadowDialog.getLatestDialog();
        TestApp.await(() -> shadowOf(download).hasBeenDismissed());
        assertEquals("2.00MB/2.00MB", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
        File dir = new File(Environment.getExternalStorageDirectory(), "chinatelecom-xjdh/Update");
        assertFalse(new File(dir, "1.1.0.tmp").exists());
        assertFalse(new File(dir, "1.1.0.apk").exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void j10_personIconOpensTheUserCentreAndItsScreens() throws Exception {
        MainActivity main = loggedIn(newUser());
        main.findViewById(R.id.image_persion).performClick();
        Activity centre = open(main, UserCenterActivity.class);
        int[] rows = {R.id.tv_user_data, R.id.tv_user_head, R.id.tv_friends, R.id.tv_inform, R.id.tv_integral,
                R.id.tv_qr_code, R.id.tv_remind, R.id.tv_update};
        Class<?>[] screens = {UserActivity.class, LTHeadPopActivity.class, FriendsActivity.class, InformActivity.class,
                InstallActivity.class, TwoDimensionCodePageActivity.class, Remind1Activity.class, UpdateVersionActivity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            open(centre, screens[i].asSubclass(Activity.class));
        }
    }

    // ---- rules ----

    @Test
    public void scanPayloadRules_onlyTheAppsPrefixCountsAndItsContentPicksTheQuestion() throws Exception {
        MainActivity main = loggedIn(newUser());
        String doctorsOwn = qr("1", "101", "0", "1").replace("http://qr.example", "http://doctor-qr.example");
        for (String refused : new String[]{doctorsOwn, "http://qr.example", "http://qr.example?", "13900000101"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            scanned(main, refused);
            assertEquals(main.getString(R.string.scandocoter), ShadowToast.getTextOfLatestToast());
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        Object[][] cases = {
                {qr("1", "101", "0", "1"), R.string.toast_binding_Community, main.getString(R.string.fuanzhuSucess)},
                {qr("1", "202", "2", "2"), R.string.toast_binding_doctorAndDeparment, main.getString(R.string.qianyueSucess)},
                {qr("3", "", "3", "2"), R.string.toast_binding_Deparment, main.getString(R.string.qianyueSucess)},
                {qr("1", "101", "0", "1"), R.string.toast_binding_Community, "您已绑定过"}};
        for (Object[] c : cases) {
            ShadowToast.reset();
            scanned(main, (String) c[0]);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString((Integer) c[1]), message(confirm));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.await(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    // ---- a logged-in user ----

    /** A new user registered on the server stand-in (codes 2-4, then the sex set, API 8); returns its login answer. */
    static JsonObject newUser() throws IOException {
        String phone = "13" + String.format("%09d", RANDOM.nextInt(1_000_000_000));
        post("userinfo/sendCode.action", "{\"telePhone\":\"" + phone + "\",\"type\":\"1\"}");
        post("userinfo/checkCode.action", "{\"telePhone\":\"" + phone + "\",\"code\":\"" + TestApp.server().lastCode(phone) + "\"}");
        post("userinfo/register.action", "{\"telePhone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        JsonObject login = post("userinfo/login.action", "{\"telePhone\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
        post("userinfo/updateUserInfo.action", "{\"id\":\"" + login.get("userId").getAsString() + "\",\"token\":\""
                + login.get("token").getAsString() + "\",\"sex\":\"0\"}");
        return login;
    }

    /** Logs the user in through the login form and opens the MainActivity that the app starts then. */
    static MainActivity loggedIn(JsonObject user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(user.get("phone").getAsString());
        ((EditText) login.findViewById(R.id.userPassword)).setText(PASSWORD);
        login.Btn_Login(null);
        return (MainActivity) open(login, MainActivity.class);
    }

    /** Taps img_scanner, shows the capture screen a camera frame holding the payload's QR code and hands its result back. */
    static void scan(MainActivity main, String payload) throws Exception {
        main.findViewById(R.id.img_scanner).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix qr = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size.height * 3 / 4, size.height * 3 / 4);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * size.width + left + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** Hands the home page a scanner result without the camera. */
    static void scanned(MainActivity main, String result) {
        main.findViewById(R.id.img_scanner).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    /** The payload HomePageFragment accepts: its prefix, "?", then the Base64 of the QRdata JSON. */
    static String qr(String type, String doctorId, String deptid, String doctorType) {
        String json = "{\"type\":\"" + type + "\",\"doctorId\":\"" + doctorId + "\",\"deptid\":\"" + deptid
                + "\",\"doctor_type\":\"" + doctorType + "\"}";
        return "http://qr.example?" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static boolean cachedDoctor(Activity activity, String doctorId) {
        try (Cursor c = new FenjixiezuoSqliteOpenHelper(activity).getReadableDatabase()
                .rawQuery("select * from update_user_head_portrait where user_id=?", new String[]{doctorId})) {
            return c.getCount() > 0;
        }
    }

    /** Waits for the next screen that the activity starts, checks its class and builds it. */
    static Activity open(Activity from, Class<? extends Activity> cls) {
        TestApp.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static JsonObject post(String action, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server().baseUrl() + "/web/interfaces/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }
}
