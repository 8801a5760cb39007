/*
 * Drives the user-centre screens and the reminder flow of the app under Robolectric. Most tests
 * first register and log in a fresh user through TestApp helpers, then check what the server and
 * the "session" preferences hold. Screens are opened by clicking a row and taking the next started
 * activity through open or next. The pickers hand their answers back through pick, which replays
 * the started intent's result into AddRemindActivity. Reminder tests read the "alarm" preferences
 * and the shadow AlarmManager after several saves, and the time-zone test swaps the JVM default
 * zone and restores it in finally.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.home.AutognosisFragment;
import com.dalnotix.miaoyi.ui.i.home.EncyclopediaFragment;
import com.dalnotix.miaoyi.ui.i.home.WumingFragment;
import com.dalnotix.miaoyi.ui.i.usercenter.AddRemindActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.InstallActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.Remind1Activity;
import com.dalnotix.miaoyi.ui.i.usercenter.RemindMeLaterActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.RemindOptionActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.RepeatSettingActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.TwoDimensionCodePageActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.UserActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.UserCenterActivity;
import com.dalnotix.miaoyi.utils.LTHeadPopActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import static com.dalnotix.miaoyi.TestApp.PASSWORD;
import static com.dalnotix.miaoyi.TestApp.decodeQrCode;
import static com.dalnotix.miaoyi.TestApp.logInOverApi;
import static com.dalnotix.miaoyi.TestApp.logInThroughForm;
import static com.dalnotix.miaoyi.TestApp.newUser;
import static com.dalnotix.miaoyi.TestApp.next;
import static com.dalnotix.miaoyi.TestApp.postFields;
import static com.dalnotix.miaoyi.TestApp.rows;
import static com.dalnotix.miaoyi.TestApp.session;
import static com.dalnotix.miaoyi.TestApp.text;
import static com.dalnotix.miaoyi.TestApp.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user centre's screens and the reminders for a logged-in user, and the home fragments nothing hosts.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {
    /**
     * A fixed UTC+8 offset with no daylight saving, so the expected trigger times computed with it
     * match what the reminder code derives once the default zone is set to it.
     */
    private static final ZoneId CHINA = ZoneId.of("GMT+8");
    /**
     * The Robolectric application context, used for the "alarm" preferences and for the alarm and
     * notification services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void profileShowsAndSavesTheUsersData() {
        String me = newUser(PASSWORD);
        logInThroughForm(me, PASSWORD);
        ActivityController<UserCenterActivity> centre = centre();
        UserActivity profile = open(centre.get(), R.id.tv_user_data, UserActivity.class);
        // The registered phone number appearing on the profile shows that the user's data has
        // loaded, and the edits below happen only after that.
        TestApp.await(() -> me.equals(text(profile, R.id.text_mobliephone)));

        ((EditText) profile.findViewById(R.id.text_name)).setText("王芳");
        profile.findViewById(R.id.text_sex).performClick();
        ListView sexes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks position 1 (id 1) of the sex dialog's list, which the server reports back as sex
        // "1" in the check below.
        sexes.performItemClick(sexes.getChildAt(1), 1, 1);
        ((EditText) profile.findViewById(R.id.text_address)).setText("长安街1号");
        profile.findViewById(R.id.alter).performClick();
        // Saving runs asynchronously, so the new name reaching the session preferences is the sign
        // that it has finished.
        TestApp.await(() -> "王芳".equals(session().getString("name", "")));

        // Reads the profile straight from the server with a fresh API token, so the checks don't
        // depend on what the app cached.
        JsonObject saved = postFields("userinfo/getUserInfo.action", "telePhone", me, "token", logInOverApi(me, PASSWORD).get("token").getAsString());
        assertEquals("1", saved.get("sex").getAsString());
        assertEquals("长安街1号", saved.get("address").getAsString());
        // The centre was already showing before the edit, so it goes through pause and resume
        // before its name label is expected to show the saved name.
        centre.pause().resume();
        assertEquals("王芳", text(centre.get(), R.id.tv_user_name));
    }

    @Test
    public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
        String me = newUser(PASSWORD);
        logInThroughForm(me, PASSWORD);
        ActivityController<UserCenterActivity> centre = centre();
        LTHeadPopActivity pop = open(centre.get(), R.id.tv_user_head, LTHeadPopActivity.class);
        TestApp.hostMedia(null);
        pop.findViewById(R.id.btn_takephoto).performClick();
        // Taking a photo must start the camera intent and pass an EXTRA_OUTPUT Uri for the
        // picture.
        Intent camera = shadowOf(pop).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Plays the camera's part by writing a 400x200 red JPEG to the path the app asked for.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the app has to pick the picture up from its own
        // output Uri.
        shadowOf(pop).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.await(pop::isFinishing);

        String photo = session().getString("photo", "");
        // The stored photo URL must sit under the portal's /files/upload_ path, with the portal
        // address taken from the miaoyi.portal system property.
        assertTrue(photo, photo.startsWith(System.getProperty("miaoyi.portal") + "/files/upload_"));
        // The session keeps the thumbnail form of the server's photo URL, so for example
        // …/upload_x.jpg on the server is expected as …/upload_x_mini.png in the session.
        assertEquals(photo, logInOverApi(me, PASSWORD).get("photo").getAsString().replace(".jpg", "_mini.png"));
        centre.pause().resume();
        ImageView head = centre.get().findViewById(R.id.img_user_head);
        // Each poll calls tick() first. The expected width of 200 is half of the 400-pixel
        // capture, so the header must show a scaled copy and not the full picture.
        TestApp.await(() -> tick() && head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
    }

    @Test
    public void pointsAndTheirHistory() {
        logInThroughForm(newUser(PASSWORD), PASSWORD);
        InstallActivity points = open(centre().get(), R.id.tv_integral, InstallActivity.class);
        RecyclerView history = points.findViewById(R.id.integral_recyclerView);
        // A new user's points history is expected to hold exactly one row, matching the balance of
        // 100 checked below.
        TestApp.await(() -> rows(history) == 1);
        assertEquals("100", text(points, R.id.integral_text));
        // wujifen must be hidden once there is history to show.
        assertEquals(View.GONE, points.findViewById(R.id.wujifen).getVisibility());
    }

    @Test
    public void myQrCodeCarriesMyUserId() throws Exception {
        String me = newUser(PASSWORD);
        logInThroughForm(me, PASSWORD);
        TwoDimensionCodePageActivity page = open(centre().get(), R.id.tv_qr_code, TwoDimensionCodePageActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_dimension_code)).getDrawable()).getBitmap();
        String read = decodeQrCode(qr);
        // The text decoded from the QR bitmap must equal the userId the login API returns for the
        // same user.
        assertEquals(logInOverApi(me, PASSWORD).get("userId").getAsString(), read);
    }

    @Test
    public void reminderIsStoredScheduledNotifiedAndDeleted() throws Exception {
        logInThroughForm(newUser(PASSWORD), PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ll_body).performClick();
        Remind1Activity list = next(main, Remind1Activity.class);
        list.findViewById(R.id.friends_youshangjiao).performClick();
        AddRemindActivity add = next(list, AddRemindActivity.class);
        // Each pick opens a picker from the add screen and feeds its answer back, choosing the
        // blood-sugar option, Monday and no later reminder.
        pick(add, R.id.ll_remind_option, RemindOptionActivity.class, R.id.ll_blood_sugar);
        pick(add, R.id.ll_repeat, RepeatSettingActivity.class, R.id.ll_monday);
        pick(add, R.id.ll_late_remind, RemindMeLaterActivity.class, R.id.ll_no);
        // The three value labels are joined with spaces so a single comparison checks option,
        // repeat and later reminder: 血糖 (blood sugar), 一次 (once) and 否 (no).
        assertEquals("血糖 一次 否", text(add, R.id.tv_default_value) + " " + text(add, R.id.tv_repeat_value) + " "
                + text(add, R.id.tv_remind_later));
        TimePicker time = add.findViewById(R.id.timePicker);
        time.setHour(21);
        time.setMinute(45);
        add.findViewById(R.id.tv_storage).performClick();
        // Saving a reminder finishes the add screen.
        assertTrue(add.isFinishing());
        list.findViewById(R.id.friends_youshangjiao).performClick();
        add = next(list, AddRemindActivity.class);   // 血压 每天 by default
        time = add.findViewById(R.id.timePicker);
        time.setHour(7);
        time.setMinute(30);
        add.findViewById(R.id.tv_storage).performClick();

        // Reminders are stored as JSON text under "alarmData" in the "alarm" preferences.
        String stored = app.getSharedPreferences("alarm", Context.MODE_PRIVATE).getString("alarmData", "");
        assertTrue(stored, stored.contains("\"remindOption\":\"血糖\"") && stored.contains("\"repeatSetting\":\"一次\""));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The two alarms are found by their local time of day, not by their order in the shadow's
        // list.
        ShadowAlarmManager.ScheduledAlarm once = alarm(alarms, "21:45"), daily = alarm(alarms, "07:30");
        // The one-off reminder has interval 0, while the daily one repeats every INTERVAL_DAY.
        assertEquals(0, once.interval);
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
        once.operation.send();   // the alarm goes off
        // Sending the PendingIntent only queues the broadcast, and idling the main looper delivers
        // it so the notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("血糖", shadowOf(note).getContentText().toString());
        // The notification's content intent is what opens the reminder list below.
        Intent tap = shadowOf(note.contentIntent).getSavedIntent();

        Remind1Activity reminders = Robolectric.buildActivity(Remind1Activity.class, tap).setup().get();
        ListView rows = reminders.findViewById(R.id.lv_show_setting_alarm);
        assertEquals(2, rows.getAdapter().getCount());
        // populateItems lays out the list's child views, so getChildAt can return the first row.
        shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();   // the 21:45 one
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick();
        assertEquals(1, rows.getAdapter().getCount());
        // Only the daily alarm's PendingIntent is left scheduled, which shows that deleting a row
        // cancels its own alarm and not the other one.
        assertEquals(Collections.singletonList(daily.operation), alarms.getScheduledAlarms().stream().map(a -> a.operation).collect(Collectors.toList()));
    }

    @Test
    public void homeFragmentsShowInAHostOfTheirOwn() {
        WumingFragment wuming = host(new WumingFragment());
        RecyclerView doctors = wuming.getView().findViewById(R.id.Doctor_recyclerView);
        // The doctors list fills asynchronously, so the test waits for at least one row.
        TestApp.await(() -> rows(doctors) > 0);

        View encyclopedia = host(new EncyclopediaFragment()).getView();
        // Clicking shipin must show shipin1 and hide tuwen1.
        encyclopedia.findViewById(R.id.shipin).performClick();
        assertEquals(View.VISIBLE, encyclopedia.findViewById(R.id.shipin1).getVisibility());
        assertEquals(View.GONE, encyclopedia.findViewById(R.id.tuwen1).getVisibility());
        assertTrue(host(new AutognosisFragment()).getView().isShown());
    }

    // ---- rules ----

    @Test
    public void aReusedReminderRowDeletesTheReminderItShows() {
        // Seeds two reminders straight into preferences: position 0 is 07:30 daily and position 1
        // is 21:45 once.
        app.getSharedPreferences("alarm", Context.MODE_PRIVATE).edit().putString("alarmData", "{\"alarm\":["
                + "{\"remindOption\":\"血压\",\"repeatSetting\":\"每天\",\"remindMeLater\":\"是\",\"hour\":\"7\",\"minute\":\"30\"},"
                + "{\"remindOption\":\"血糖\",\"repeatSetting\":\"一次\",\"remindMeLater\":\"否\",\"hour\":\"21\",\"minute\":\"45\"}]}").commit();
        ListView rows = Robolectric.buildActivity(Remind1Activity.class).setup().get().findViewById(R.id.lv_show_setting_alarm);
        // The view built for position 0 is passed back as convertView for position 1, so the
        // delete button on the reused row must act on the 21:45 reminder it now shows.
        View row = rows.getAdapter().getView(0, null, rows);
        rows.getAdapter().getView(1, row, rows).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tick();
        String stored = app.getSharedPreferences("alarm", Context.MODE_PRIVATE).getString("alarmData", "");
        // After the delete, the 7 o'clock reminder remains and the 21 o'clock one is gone.
        assertTrue(stored, stored.contains("\"hour\":\"7\"") && !stored.contains("\"hour\":\"21\""));
    }

    @Test
    public void remindersOfTwoTypesAtOneTimeBothGoOff() {
        // Saves two different options at the same 08:00 time, each from a fresh add screen with
        // its other defaults.
        for (int option : new int[]{R.id.ll_blood_pressure, R.id.ll_blood_sugar}) {
            AddRemindActivity add = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
            pick(add, R.id.ll_remind_option, RemindOptionActivity.class, option);
            TimePicker time = add.findViewById(R.id.timePicker);
            time.setHour(8);
            time.setMinute(0);
            add.findViewById(R.id.tv_storage).performClick();
        }
        // Both alarms must stay scheduled, so an alarm at the same time must not replace the
        // other.
        assertEquals(2, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    @Test
    public void reminderForAPassedTimeIsTomorrowDailyAndForALaterTimeToday() {
        TimeZone zone = TimeZone.getDefault();
        // Picker times are read in the device's default zone, so setting it to UTC+8 makes the
        // expected instants below exact.
        TimeZone.setDefault(TimeZone.getTimeZone(CHINA));   // a phone in China
        try {
            LocalDate today = LocalDate.now(CHINA);
            // 00:00 has already passed today, so the first trigger is tomorrow's midnight, and the
            // default repeat makes it daily.
            ShadowAlarmManager.ScheduledAlarm passed = schedule(0, 0);
            assertEquals(today.plusDays(1).atStartOfDay(CHINA).toInstant().toEpochMilli(), passed.triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY, passed.interval);
            // 23:59 is still ahead today, so its first trigger is today at 23:59.
            ShadowAlarmManager.ScheduledAlarm later = schedule(23, 59);
            assertEquals(today.atTime(23, 59).atZone(CHINA).toInstant().toEpochMilli(), later.triggerAtTime);
            assertEquals(AlarmManager.INTERVAL_DAY, later.interval);
        } finally {
            // Restoring the zone in finally keeps the change from leaking into other tests, even
            // when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ----

    private ShadowAlarmManager.ScheduledAlarm schedule(int hour, int minute) {
        // Builds a fresh add screen, so the option and repeat keep their defaults and only the
        // time is set.
        AddRemindActivity add = Robolectric.buildActivity(AddRemindActivity.class).setup().get();
        TimePicker time = add.findViewById(R.id.timePicker);
        time.setHour(hour);
        time.setMinute(minute);
        add.findViewById(R.id.tv_storage).performClick();
        // Takes the next scheduled alarm from the shadow AlarmManager.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** The one scheduled alarm that goes off at this time of day in the device's zone, where the picker's time is read. */
    private static ShadowAlarmManager.ScheduledAlarm alarm(ShadowAlarmManager alarms, String time) {
        // LocalTime.toString prints "21:45" only when seconds and nanoseconds are zero, so an
        // alarm with seconds set would match no time given here.
        List<ShadowAlarmManager.ScheduledAlarm> at = alarms.getScheduledAlarms().stream().filter(a -> time.equals(
                Instant.ofEpochMilli(a.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalTime().toString())).collect(Collectors.toList());
        // Exactly one alarm may match, so duplicates at the same time of day fail here.
        assertEquals(1, at.size());
        return at.get(0);
    }

    /** Opens a picker from the add screen, picks a row and hands its answer back. */
    private static void pick(AddRemindActivity add, int row, Class<? extends Activity> picker, int choice) {
        add.findViewById(row).performClick();
        // The request is only peeked, so it is still queued for next and can be used to replay the
        // picker's result.
        Intent request = shadowOf(add).peekNextStartedActivity();
        Activity p = next(add, picker);
        p.findViewById(choice).performClick();
        // Delivers the result code and intent the picker set, just as if the picker had finished.
        shadowOf(add).receiveResult(request, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static <T extends Fragment> T host(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so getView is non-null once this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static ActivityController<UserCenterActivity> centre() {
        // setup takes the centre through create, start, resume and visible, so its views can be
        // clicked at once.
        return Robolectric.buildActivity(UserCenterActivity.class).setup();
    }

    private static <T extends Activity> T open(Activity from, int row, Class<T> cls) {
        // Clicks the row, then returns the activity of the class that the click started.
        from.findViewById(row).performClick();
        return next(from, cls);
    }
}
