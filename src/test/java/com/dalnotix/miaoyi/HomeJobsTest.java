package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnotix.miaoyi.Activity.BloodPressureDataActivity;
import com.dalnotix.miaoyi.Activity.BloodSugarDataActivity;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.adapter.BannerViewPagerAdapter;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.BloodPressureMeterActivity1;
import com.dalnotix.miaoyi.ui.i.personal.GlucometerActivity1;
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
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import static com.dalnotix.miaoyi.TestApp.awaitNext;
import static com.dalnotix.miaoyi.TestApp.dialogMessage;
import static com.dalnotix.miaoyi.TestApp.loggedIn;
import static com.dalnotix.miaoyi.TestApp.newUserWithSex;
import static com.dalnotix.miaoyi.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of a logged-in user, then the QR payload rules that the scan rests on. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Unseeded, so the downloaded file's bytes differ on every run; the test only relies on their
     * length.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void homeShowsBannersAndLatestReadingsAndOpensThem() throws Exception {
        // A sex is set so that logging in lands on MainActivity rather than a first-run screen.
        JsonObject user = newUserWithSex("0");
        String id = user.get("userId").getAsString();
        // Two type "1" readings on different days: the home tiles must show the later one
        // (118/76/70), not the earlier 150/95/80.
        TestApp.server().addReading(id, "1", "150,95,80", "2024-06-01 08:00:00");
        TestApp.server().addReading(id, "1", "118,76,70", "2024-06-02 08:00:00");
        TestApp.server().addReading(id, "2", "5.2,1", "2024-06-02 07:00:00");
        MainActivity main = loggedIn(user);

        // Both values arrive from requests answered on other threads, so this polls until both
        // tiles are filled before checking the rest.
        TestApp.await(() -> "118".equals(text(main, R.id.tv_high_pressure)) && "5.2".equals(text(main, R.id.tv_blood_sugar_value)));
        assertEquals("76", text(main, R.id.tv_low_pressure));
        assertEquals("70", text(main, R.id.tv_heart_rate));
        ViewPager banner = (ViewPager) main.findViewById(R.id.viewPager_main);
        TestApp.await(() -> banner.getAdapter() instanceof BannerViewPagerAdapter);
        // The banner may have an adapter before its first image has loaded, so this waits for a
        // drawable as well.
        TestApp.await(() -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertTrue(banner.getHeight() > 0);
        int page = banner.getCurrentItem();
        // Running the clock three seconds must move the banner exactly one page on from where it
        // was.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(page + 1, banner.getCurrentItem());

        main.findViewById(R.id.ll_bloodsugar_pressure1).performClick();
        Activity bp = awaitNext(main, BloodPressureDataActivity.class);
        assertEquals("118", text(bp, R.id.gaoyaN));
        // The detail screen carries the time of the latest pressure reading, 2024-06-02 08:00:00,
        // not the earlier day's.
        assertEquals("2024-06-02 08:00:00", text(bp, R.id.bloodSugarDate));
        main.findViewById(R.id.ll_show_chart).performClick();
        assertEquals("5.2", text(awaitNext(main, BloodSugarDataActivity.class), R.id.bloodSugarNumber));

        // Tiles and meter classes are paired by index: each measure tile is followed by its "more"
        // tile, which opens the same meter.
        int[] tiles = {R.id.ll_bloodpressure_measure, R.id.xueya_gengduo, R.id.ll_bloodglucose_measure, R.id.xuetang_gengduo};
        Class<?>[] meters = {BloodPressureMeterActivity1.class, BloodPressureMeterActivity1.class, GlucometerActivity1.class, GlucometerActivity1.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity consumes the intent, so each pass sees only the screen its
            // own click started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(meters[i].getName(), next.getComponent().getClassName());
            // Even positions (the measure tiles) must pass "0", and odd ones (the "more" tiles)
            // "1"; for example, i=3 is xuetang_gengduo → GlucometerActivity1 with "1".
            assertEquals(i % 2 == 0 ? "0" : "1", next.getStringExtra("number"));
        }
    }

    @Test
    public void scannedDoctorQrSignsTheDoctorAndRefreshesTheCache() throws Exception {
        MainActivity main = loggedIn(newUserWithSex("0"));
        // Type "1" with doctor 201, department "0" and doctor_type "2" must ask the doctor-binding
        // question.
        scan(main, qr("1", "201", "0", "2"));

        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.toast_binding_doctor), dialogMessage(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> main.getString(R.string.qianyueSucess).equals(ShadowToast.getTextOfLatestToast()));
        // Success also stores a row for user_id 201 in the app's local table, which cachedDoctor
        // polls for.
        TestApp.await(() -> cachedDoctor(main, "201"));
    }

    @Test
    public void newerVersionIsDownloadedAndAnUnsignedFileRefused() throws Exception {
        // 2 × 1024 × 1024 bytes is exactly what the progress text later shows as "2.00MB/2.00MB".
        byte[] apk = new byte[2 * 1024 * 1024];
        RANDOM.nextBytes(apk);
        TestApp.server().putFile("miaoyi-1.1.0.apk", apk);
        // External storage is mounted so that the app has somewhere to save the download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = loggedIn(newUserWithSex("0"));

        // The update notice comes after login on its own, once the server lists version 1.1.0; it
        // is the first AlertDialog to appear.
        TestApp.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogMessage(notice).startsWith("版本：1.1.0"));
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting posts notification 1; its pending intent must open UpdateVersionActivity.
        Intent opens = shadowOf(shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1).contentIntent).getSavedIntent();
        assertEquals(UpdateVersionActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(UpdateVersionActivity.class, opens).setup().get().getWindow().getDecorView().isShown());
        // Building that screen shows the progress dialog, which closes only when the download has
        // ended.
        Dialog download = ShadowDialog.getLatestDialog();
        TestApp.await(() -> shadowOf(download).hasBeenDismissed());
        assertEquals("2.00MB/2.00MB", ((TextView) download.findViewById(R.id.update_progress_text)).getText().toString());
        File dir = new File(Environment.getExternalStorageDirectory(), "chinatelecom-xjdh/Update");
        // After the download of these random bytes, neither the temporary file nor the package may
        // stay in the update folder.
        assertFalse(new File(dir, "1.1.0.tmp").exists());
        assertFalse(new File(dir, "1.1.0.apk").exists());
        // No install screen may be started for the refused file.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void personIconOpensTheUserCentreAndItsScreens() throws Exception {
        MainActivity main = loggedIn(newUserWithSex("0"));
        main.findViewById(R.id.image_persion).performClick();
        Activity centre = awaitNext(main, UserCenterActivity.class);
        // Rows and target screens are paired by index; note that tv_integral opens
        // InstallActivity.
        int[] rows = {R.id.tv_user_data, R.id.tv_user_head, R.id.tv_friends, R.id.tv_inform, R.id.tv_integral,
                R.id.tv_qr_code, R.id.tv_remind};
        Class<?>[] screens = {UserActivity.class, LTHeadPopActivity.class, FriendsActivity.class, InformActivity.class,
                InstallActivity.class, TwoDimensionCodePageActivity.class, Remind1Activity.class};
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            // awaitNext consumes each started intent, so the next row's click is checked on its
            // own.
            awaitNext(centre, screens[i].asSubclass(Activity.class));
        }
    }

    // ---- rules ----

    @Test
    public void scanPayloadRules_onlyTheAppsPrefixCountsAndItsContentPicksTheQuestion() throws Exception {
        MainActivity main = loggedIn(newUserWithSex("0"));
        // A valid payload under another host must be refused like any foreign text.
        String doctorsOwn = qr("1", "101", "0", "1").replace("http://qr.example", "http://doctor-qr.example");
        // The other refusals are the bare prefix, the prefix with an empty query, the prefix
        // followed by an undecodable Base64 tail, and a plain digit string.
        for (String refused : new String[]{doctorsOwn, "http://qr.example", "http://qr.example?", "http://qr.example?bm90IGpzb24=", "13900000101"}) {
            Dialog before = ShadowDialog.getLatestDialog();
            scanned(main, refused);
            assertEquals(main.getString(R.string.scandocoter), ShadowToast.getTextOfLatestToast());
            // A refused scan shows the scandocoter toast and must open no dialog, so the latest
            // dialog stays the same object.
            assertSame(before, ShadowDialog.getLatestDialog());
        }
        // Each case gives a payload, the question it must ask and the toast after OK. The type and
        // doctor_type choose the question: 1/1 is community, 1/2 is doctor and department, 3/2 is
        // department. The last case repeats the first, so the server answers "already bound".
        Object[][] cases = {
                {qr("1", "101", "0", "1"), R.string.toast_binding_Community, main.getString(R.string.fuanzhuSucess)},
                {qr("1", "202", "2", "2"), R.string.toast_binding_doctorAndDeparment, main.getString(R.string.qianyueSucess)},
                {qr("3", "", "3", "2"), R.string.toast_binding_Deparment, main.getString(R.string.qianyueSucess)},
                {qr("1", "101", "0", "1"), R.string.toast_binding_Community, "您已绑定过"}};
        for (Object[] c : cases) {
            // Cases two and three expect the same toast; without the reset, case three's wait
            // would pass on case two's toast.
            ShadowToast.reset();
            scanned(main, (String) c[0]);
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString((Integer) c[1]), dialogMessage(confirm));
            confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestApp.await(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    // ---- helpers ----

    /** Taps img_scanner, shows the capture screen a camera frame holding the payload's QR code and hands its result back. */
    static void scan(MainActivity main, String payload) throws Exception {
        // The click must start the capture screen for a result, whose request intent is reused
        // when the answer is delivered.
        main.findViewById(R.id.img_scanner).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, request.intent).setup().get();
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
        // The camera is opened by surfaceCreated and is read back from the activity's private
        // field to feed it a frame.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The square side is three quarters of the preview height. For a 640×480 preview that is
        // 360, placed at left 140 and top 60.
        BitMatrix qr = new QRCodeWriter().encode(payload, BarcodeFormat.QR_CODE, size.height * 3 / 4, size.height * 3 / 4);
        // width × height × 3/2 bytes is a YUV 4:2:0 frame. Only the first width × height bytes
        // (the luminance) carry the code; the rest stays white.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (size.width - qr.getWidth()) / 2, top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                frame[(top + y) * size.width + left + x] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // Decoding happens inside the preview callback, so the capture screen must already be
        // finishing with RESULT_OK.
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** Hands the home page a scanner result without the camera. */
    static void scanned(MainActivity main, String result) {
        main.findViewById(R.id.img_scanner).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The home page reads the scanned text from the "result" extra, as the capture screen
        // returns it.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
    }

    /** The payload HomePageFragment accepts: its prefix, "?", then the Base64 of the QRdata JSON. */
    static String qr(String type, String doctorId, String deptid, String doctorType) {
        // The JSON is joined by hand, so the values must not contain quotes or backslashes.
        String json = "{\"type\":\"" + type + "\",\"doctorId\":\"" + doctorId + "\",\"deptid\":\"" + deptid
                + "\",\"doctor_type\":\"" + doctorType + "\"}";
        // The standard Base64 encoder keeps its padding and its + and / characters.
        return "http://qr.example?" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * True when the app's local table holds a row whose user_id is this doctor id; the try block
     * closes the cursor.
     */
    static boolean cachedDoctor(Activity activity, String doctorId) {
        try (Cursor c = new FenjixiezuoSqliteOpenHelper(activity).getReadableDatabase()
                .rawQuery("select * from update_user_head_portrait where user_id=?", new String[]{doctorId})) {
            return c.getCount() > 0;
        }
    }
}
