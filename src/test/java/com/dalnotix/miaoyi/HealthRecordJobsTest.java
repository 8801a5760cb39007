/*
 * Robolectric tests for the health-record tab of MainActivity, its height, weight, allergy and
 * history editors, the case grids in HealthDates and AllInfluenceCaseCheckActivity, the photo
 * pager, and AddActivity's gallery and camera uploads, including sending case pictures to a
 * doctor's chat through EMClient. logIn creates a fresh user over the API before each test and
 * writes its token and id into the session preferences, so screens are built already logged in.
 * addCase puts two PNG files on the stub server and registers them as a case, which the grids then
 * load. Robolectric does not start activities itself, so each test reads the next started intent,
 * builds that activity by hand, and hands results back with receiveResult.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalnotix.miaoyi.Activity.AllInfluenceCaseCheckActivity;
import com.dalnotix.miaoyi.Activity.AllergyAlter;
import com.dalnotix.miaoyi.Activity.HeightAlter;
import com.dalnotix.miaoyi.Activity.MedicalHistory;
import com.dalnotix.miaoyi.Activity.WeightAlter;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.chat.ChatActivity;
import com.dalnotix.miaoyi.ui.i.health.HealthDates;
import com.dalnotix.miaoyi.ui.i.health.ViewPagerImageView;
import com.dalnotix.miaoyi.ui.i.personal.AddActivity;
import com.dalnotix.miaoyi.utils.SytemDtimeUtil;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.ApiServer;

import static com.dalnotix.miaoyi.TestApp.PASSWORD;
import static com.dalnotix.miaoyi.TestApp.logInOverApi;
import static com.dalnotix.miaoyi.TestApp.newUser;
import static com.dalnotix.miaoyi.TestApp.post;
import static com.dalnotix.miaoyi.TestApp.session;
import static com.dalnotix.miaoyi.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The health-record tab of a logged-in user, its editors, the case lists and the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthRecordJobsTest {
    /**
     * Stub API server shared through TestApp; files and readings are added to it directly.
     */
    private ApiServer server;
    /**
     * The logged-in user's id and token, read by addCase and by direct API posts.
     */
    private String userId, token;

    @Before
    public void logIn() {
        server = TestApp.server();
        JsonObject login = logInOverApi(newUser(PASSWORD), PASSWORD);
        token = login.get("token").getAsString();
        userId = login.get("userId").getAsString();
        // Stores the login under the "token" and "UserId" keys, so the screens built below find a
        // logged-in session without the login form.
        session().edit().putString("token", token).putString("UserId", userId).commit();
    }

    @Test
    public void recordShowsTheServerValuesAndTheEditorsSaveThem() throws Exception {
        // Sex "1" is expected to show as "女", and the age as this year minus 1990, whatever the
        // birth month.
        post("userinfo/updateUserInfo.action", "{\"token\":\"" + token + "\",\"id\":\"" + userId
                + "\",\"sex\":\"1\",\"birth\":\"1990-05-01\"}");
        // A blood-pressure reading of 125/85 that the tab labels "偏高".
        server.addReading(userId, "1", "125,85,70", "2024-01-02 08:00:00");
        // A sugar reading "3.2,1" that the tab labels "偏低".
        server.addReading(userId, "2", "3.2,1", "2024-01-02 08:00:00");
        MainActivity main = recordTab();
        // The tab fills asynchronously; the sugar label is the value this waits for before the
        // other checks.
        TestApp.await(() -> text(main, R.id.patient_blood_sugar_in).equals("偏低"));
        assertEquals("女", text(main, R.id.patient_sex));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), text(main, R.id.patient_age));
        assertEquals("偏高", text(main, R.id.patient_blood_pressure_in));

        // Each edit opens the editor from its row, saves the value and hands the result back to
        // main, which updates the row.
        edit(main, R.id.patient_height, HeightAlter.class, R.id.inHeight, R.id.save_heightAlter, "172");
        edit(main, R.id.patient_weight, WeightAlter.class, R.id.inMailbox, R.id.save_mailboxalter, "64.5");
        edit(main, R.id.patient_allergy, AllergyAlter.class, R.id.inAllergy, R.id.save_allergy, "青霉素");
        edit(main, R.id.patient_medical_history, MedicalHistory.class, R.id.inHistory, R.id.save_history, "无");
        // The row shows the saved number with a unit appended, while the server keeps the bare
        // number.
        assertEquals("172CM", text(main, R.id.patient_height_in));
        assertEquals("64.5KG", text(main, R.id.patient_weight_in));
        assertEquals("青霉素", text(main, R.id.patient_allergy_in));
        assertEquals("无", text(main, R.id.patient_medical_history_in));
        String record = post("userinfo/getUserHealth.action", "{\"token\":\"" + token + "\",\"id\":\"" + userId + "\"}").toString();
        assertTrue(record, record.contains("\"height\":\"172\"") && record.contains("\"weight\":\"64.5\""));
    }

    @Test
    public void casesAreGroupedByDateOpenInThePagerAndGoToTheDoctorFromChat() throws Exception {
        // Two cases of the same type on different days, so the grid needs two date headers.
        String first = addCase("1", "2024-03-01"), second = addCase("1", "2024-03-02");
        MainActivity main = recordTab();
        main.findViewById(R.id.MyCase_rea).performClick();
        HealthDates cases = Robolectric.buildActivity(HealthDates.class, shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = cases.findViewById(R.id.asset_grid);
        TestApp.await(() -> grid.getAdapter() != null);
        // Dates are listed newest first.
        assertEquals(Arrays.asList("2024-03-02", "2024-03-01"), headers(grid));
        // Cells 0 to 2 are the first header row, so position 3 is the first image under the newest
        // date.
        grid.performItemClick(null, 3, 0); // the first image, below its date header row of three cells
        Intent pager = shadowOf(cases).getNextStartedActivity();
        ViewPager pages = Robolectric.buildActivity(ViewPagerImageView.class, pager).setup().get().findViewById(R.id.viewPagerIMG);
        assertEquals(2, pages.getAdapter().getCount());
        // The pager gets every thumbnail in grid order, newest date first, so second comes before
        // first.
        assertEquals(Arrays.asList(second, first), pager.getSerializableExtra("list"));

        ChatActivity chat = chatWith("13800000001");
        // Opens the case library from the chat, which starts HealthDates in a mode where tapping a
        // picture sends it.
        chat.JumpCaseLibrary();
        HealthDates picker = Robolectric.buildActivity(HealthDates.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView pickGrid = picker.findViewById(R.id.asset_grid);
        TestApp.await(() -> pickGrid.getAdapter() != null);
        pickGrid.performItemClick(null, 3, 0);
        // The picker finishes once the picture is downloaded and handed to the chat.
        TestApp.await(picker::isFinishing);
        List<EMMessage> sent = EMClient.getInstance().chatManager().getMessages("13800000001");
        // The sent message's image path points at a downloaded file with content, not at an empty
        // file.
        assertTrue(new File(sent.get(sent.size() - 1).getImagePath()).length() > 0);
    }

    @Test
    public void allRecordsShowEveryTypeByDateWithTheFullPhotos() throws Exception {
        // Three types across two dates; the all-records screen shows them in one grid.
        addCase("1", "2024-04-01");
        addCase("2", "2024-04-01");
        addCase("3", "2024-04-02");
        MainActivity main = recordTab();
        main.findViewById(R.id.ll_influence_case_check).performClick();
        AllInfluenceCaseCheckActivity all = Robolectric.buildActivity(AllInfluenceCaseCheckActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        GridView grid = all.findViewById(R.id.asset_grid);
        TestApp.await(() -> grid.getAdapter() != null);
        assertEquals(Arrays.asList("2024-04-02", "2024-04-01"), headers(grid));
        // Position 3 is the first image under the newest date's header row.
        grid.performItemClick(null, 3, 0);
        List<?> photos = (List<?>) shadowOf(all).getNextStartedActivity().getSerializableExtra("list");
        // The pager is given all three cases, not only those of the tapped date.
        assertEquals(3, photos.size());
        // The full screen shows the large photos, whose addresses end in "_big.png", not the
        // thumbnails.
        assertTrue(photos.get(0).toString().endsWith("_big.png"));
    }

    @Test
    public void uploadFromTheGalleryShowsTheNewCheckUp() throws Exception {
        MainActivity main = recordTab();
        main.findViewById(R.id.MyCheckUp_rea).performClick();
        HealthDates empty = Robolectric.buildActivity(HealthDates.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // With no check-ups the grid is replaced by the tupian view, which opens the upload
        // screen.
        TestApp.await(() -> empty.findViewById(R.id.tupian).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.tupian).performClick();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(empty).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.btn_uploading).performClick();
        // The gallery pick uploads at once, and success is reported with the "上传成功" toast.
        pickFromGallery(add, picture("gallery.png"));
        TestApp.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // Going back from AddActivity starts HealthDates again rather than returning to the old
        // one, which is built from that intent.
        add.onBackPressed();
        HealthDates checks = Robolectric.buildActivity(HealthDates.class, shadowOf(add).getNextStartedActivity()).setup().get();
        GridView grid = checks.findViewById(R.id.asset_grid);
        TestApp.await(() -> grid.getAdapter() != null);
        // The new check-up is filed under today's date as SytemDtimeUtil formats it.
        assertEquals(Collections.singletonList(SytemDtimeUtil.refFormatNowDate()), headers(grid));
    }

    @Test
    public void fromChatACameraPictureGoesToTheDoctorOnceItsDateIsNotInTheFuture() throws Exception {
        ChatActivity chat = chatWith("13800000002");
        chat.JumpUploadCaseLibrary();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A date after today is chosen first, so the camera picture must be refused.
        setDate(add, tomorrow);
        Intent camera = takePhoto(add);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // The refusal is checked synchronously; nothing is uploaded or sent for it.
        assertEquals("所选日期不能晚于今天", ShadowToast.getTextOfLatestToast());

        setDate(add, Calendar.getInstance());
        camera = takePhoto(add);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        // With today's date the upload goes through and AddActivity finishes.
        TestApp.await(add::isFinishing);
        List<EMMessage> sent = EMClient.getInstance().chatManager().getMessages("13800000002");
        assertEquals(1, sent.size());
        // The chat message uses the camera's output file itself.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), sent.get(0).getImagePath());
        // The server also stores a thumbnail for the case, named with "_mini.png".
        assertTrue(post("serchUserCase/searchCase.action", "{\"userID\":\"" + userId + "\",\"type\":\"1\"}").toString().contains("_mini.png"));
    }

    @Test
    public void fromChatAPickedPictureGoesToTheDoctorAfterACancelledCameraAndAFileThatIsNoPictureFails() throws Exception {
        ChatActivity chat = chatWith("13800000003");
        chat.JumpUploadCaseLibrary();
        AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        // A cancelled camera result must leave the screen usable for the gallery pick that
        // follows.
        shadowOf(add).receiveResult(takePhoto(add), Activity.RESULT_CANCELED, null);

        File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "no picture".getBytes());
        // A text file in place of a picture must make the upload fail.
        pickFromGallery(add, notes.getPath());
        TestApp.await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the progress dialog is closed rather than left showing.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        String chosen = picture("chosen.png");
        pickFromGallery(add, chosen);
        TestApp.await(add::isFinishing);
        List<EMMessage> sent = EMClient.getInstance().chatManager().getMessages("13800000003");
        // Only the picture that uploaded is sent, exactly once; the failed file and the cancelled
        // camera send nothing.
        assertEquals(Collections.singletonList(chosen), sent.stream().map(EMMessage::getImagePath).collect(Collectors.toList()));
    }

    @Test
    public void aThumbnailTheServerDoesNotHoldIsNotSentToTheDoctor() throws Exception {
        // An address under the server's files path with no file stored there; nanoTime keeps it
        // unique.
        String missing = server.baseUrl() + "/files/missing" + System.nanoTime();
        post("serchUserCase/addCase.action", "{\"userID\":\"" + userId + "\",\"type\":\"1\",\"uploadTime\":\"2024-06-01\",\"photo\":\""
                + missing + "_big.png\",\"miniphoto\":\"" + missing + ".png\"}");
        ChatActivity chat = chatWith("13800000004");
        chat.JumpCaseLibrary();
        HealthDates picker = Robolectric.buildActivity(HealthDates.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        GridView grid = picker.findViewById(R.id.asset_grid);
        TestApp.await(() -> grid.getAdapter() != null);
        grid.performItemClick(null, 3, 0);
        // Gives the background download time to fail before callbacks are run.
        Thread.sleep(1500);   // the download's time
        // Runs whatever the failed download posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EMClient.getInstance().chatManager().getMessages("13800000004").isEmpty());
        // The picker stays open, so the user can pick another picture.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void theGridGivesEachDateItsOwnHeaderRowAndReportsOnlyImageTaps() throws Exception {
        // Three images on one date and one on another show how a date's images wrap into rows of
        // three.
        addCase("2", "2024-05-01");
        addCase("2", "2024-05-01");
        addCase("2", "2024-05-01");
        String last = addCase("2", "2024-05-03");
        Intent intent = new Intent().putExtra("type", "2").putExtra("jumpType", "3");
        HealthDates images = Robolectric.buildActivity(HealthDates.class, intent).setup().get();
        GridView grid = images.findViewById(R.id.asset_grid);
        TestApp.await(() -> grid.getAdapter() != null);
        // rows of three: header 05-03 and two empty cells; its image and two empty cells; header 05-01 ...; its images
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(Arrays.asList("2024-05-03", "2024-05-01"), headers(grid));
        // Position 6 starts the second header row, which must start nothing.
        grid.performItemClick(null, 6, 6); // the header of 05-01
        // Position 4 is an empty filler cell beside the first image, which must start nothing
        // either.
        grid.performItemClick(null, 4, 4); // an empty cell
        assertNull(shadowOf(images).getNextStartedActivity());
        // Position 3 is the only image of 05-03.
        grid.performItemClick(null, 3, 3);
        Intent pager = shadowOf(images).getNextStartedActivity();
        // number is the image's index in the list across all dates, so 05-03's image is 0.
        assertEquals(0, pager.getIntExtra("number", -1));
        assertEquals(last, ((List<?>) pager.getSerializableExtra("list")).get(0));
        // Position 11 is the third image of 05-01; after 05-03's one image at index 0, 05-01's
        // images are 1, 2 and 3.
        grid.performItemClick(null, 11, 11);
        assertEquals(3, shadowOf(images).getNextStartedActivity().getIntExtra("number", -1));
    }

    @Test
    public void heightAndWeightOutsideTheirRangesAreRefused() {
        // Heights from 110 to 250 inclusive are accepted; an 11-digit number, too big for an int,
        // is refused like any other out-of-range value.
        String[][] cases = {{"109", "身高须在110到250厘米之间"}, {"110", null}, {"250", null}, {"251", "身高须在110到250厘米之间"}, {"99999999999", "身高须在110到250厘米之间"}};
        for (String[] c : cases) {
            assertSaved(HeightAlter.class, R.id.inHeight, R.id.save_heightAlter, c[0], c[1]);
        }
        // Weights from 10 to 500 accept decimals; a lone "." is refused, not treated as a crash.
        cases = new String[][]{{"9.9", "体重须在10到500公斤之间"}, {"10", null}, {"500", null}, {"500.1", "体重须在10到500公斤之间"}, {".", "体重须在10到500公斤之间"}};
        for (String[] c : cases) {
            assertSaved(WeightAlter.class, R.id.inMailbox, R.id.save_mailboxalter, c[0], c[1]);
        }
    }

    /** Saves value in the editor: refused with the message, or (message null) saved and the editor closed. */
    private void assertSaved(Class<? extends Activity> editor, int input, int save, String value, String message) {
        // Clears toasts so a toast from the previous case cannot satisfy this one.
        ShadowToast.reset();
        // Each case gets a fresh editor started with an empty "number" extra.
        Activity screen = Robolectric.buildActivity(editor, new Intent().putExtra("number", "")).setup().get();
        ((EditText) screen.findViewById(input)).setText(value);
        screen.findViewById(save).performClick();
        if (message == null) {
            TestApp.await(screen::isFinishing);
        } else {
            // The value is the assertion message, which names the failing case.
            assertEquals(value, message, ShadowToast.getTextOfLatestToast());
            assertFalse(value, screen.isFinishing());
        }
    }

    /** Taps a record row, types the value into the editor it opens, saves, and hands the editor's result back. */
    private void edit(MainActivity main, int row, Class<? extends Activity> editor, int input, int save, String value) {
        main.findViewById(row).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // The row must open the expected editor before anything is typed.
        assertEquals(editor.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(editor, started).setup().get();
        ((EditText) screen.findViewById(input)).setText(value);
        screen.findViewById(save).performClick();
        TestApp.await(screen::isFinishing);
        // Delivers the editor's result code and intent to main as onActivityResult, which is how
        // the row gets its new text.
        shadowOf(main).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks the date in AddActivity's date dialog. */
    private static void setDate(AddActivity add, Calendar date) {
        add.findViewById(R.id.tv_show_date).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Calls the dialog's date listener directly, as picking a date would; Calendar months are
        // zero-based, as the listener also expects.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(dialog.getDatePicker(),
                date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Closes the dialog, so the next call finds a new latest dialog.
        dialog.dismiss();
    }

    /** The chat with the doctor at this telephone, as the user opens it. */
    private static ChatActivity chatWith(String telephone) {
        // The telephone goes into the toChatUser preferences before ChatActivity is built, which
        // selects whose chat opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("toChatUser", Context.MODE_PRIVATE).edit()
                .putString("toChattelephone", telephone).commit();
        return Robolectric.buildActivity(ChatActivity.class).setup().get();
    }

    /** Picks this file in the gallery for AddActivity. */
    private static void pickFromGallery(AddActivity add, String file) {
        add.findViewById(R.id.btn_pick_photo).performClick();
        // The pick button must start an ACTION_PICK intent; its result is faked below.
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // TestApp.hostMedia is given this file before the result carrying the media content URI is
        // delivered.
        TestApp.hostMedia(file);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
    }

    /** Asks AddActivity for a camera picture; the camera (here the test) writes it where the intent says. */
    private static Intent takePhoto(AddActivity add) throws Exception {
        // hostMedia is reset to null, so no earlier gallery file is left in place for the camera
        // flow.
        TestApp.hostMedia(null);
        // The upload button comes before the camera button, as the user taps them.
        add.findViewById(R.id.btn_uploading).performClick();
        add.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(add).getNextStartedActivity();
        // The camera intent names the output file; it is written here, as a camera app would.
        File file = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output folder may not exist yet, and the file write would fail without it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png());
        return camera;
    }

    /** The record tab of MainActivity, as the user opens it. */
    private MainActivity recordTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to the health-record tab.
        main.findViewById(R.id.HealthRecord).performClick();
        // Runs the main-thread work the tab switch posted before the tests read its views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Stores a case of the user as API 21 does, after an upload; returns its thumbnail address. */
    private String addCase(String type, String date) throws Exception {
        // nanoTime gives each case its own file names on the shared server.
        String name = "case" + System.nanoTime();
        // The large photo and the thumbnail are stored under the same name, the large one with
        // "_big".
        server.putFile(name + "_big.png", png());
        server.putFile(name + ".png", png());
        String files = server.baseUrl() + "/files/" + name;
        post("serchUserCase/addCase.action", "{\"userID\":\"" + userId + "\",\"type\":\"" + type + "\",\"uploadTime\":\""
                + date + "\",\"photo\":\"" + files + "_big.png\",\"miniphoto\":\"" + files + ".png\"}");
        // Returns the thumbnail address, which the grid and pager list use.
        return files + ".png";
    }

    /** The date headers the grid shows, top to bottom, once it is laid out; each row of cells lies below the one before. */
    private static List<String> headers(GridView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        // Equal counts mean every cell was laid out, so no date hides off screen.
        assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // From the second row on, each cell must start at or below the bottom of the cell one
            // row up.
            if (i >= grid.getNumColumns()) {
                assertTrue("row overlaps the one above", cell.getTop() >= grid.getChildAt(i - grid.getNumColumns()).getBottom());
            }
            TextView date = cell.findViewById(R.id.grid_header_date);
            // Filler cells may hold a hidden header view, so only visible ones count as dates.
            if (date != null && cell.getVisibility() == View.VISIBLE) {
                dates.add(date.getText().toString());
            }
        }
        return dates;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 40 by 30 blank bitmap as PNG; the quality value does not matter for PNG, which is
        // lossless.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A picture the user has, as a file. */
    private static String picture(String name) throws Exception {
        // The file lives in the app's cache directory, like a real picture the gallery could hand
        // back.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), png());
        return file.getPath();
    }
}
