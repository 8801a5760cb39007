/*
 * Robolectric tests for the doctor and chat jobs: logging in a new user, opening the butler tab's
 * pager, following doctor lists to doctor pages and ChatActivity, binding and unbinding doctors,
 * and tipping points. State is checked in three places: bindings and points on the test server,
 * the SharedPreferences files the screens write ("toChatUser", "USERDATE", "DoctorDates"), and the
 * chat SDK's local message list, fetched by the doctor's phone number. Helpers reach views by
 * their visible text: find walks the view tree depth-first, tapRow waits for a RecyclerView row
 * with a given name and clicks it, and butlerPage, community, doctorPage and boundChat chain these
 * to arrive at a screen. Every click that starts an activity is followed by awaitNext, which
 * yields the activity of the expected class started from the given one.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotix.miaoyi.Activity.CommunityDoctorAcyivity;
import com.dalnotix.miaoyi.Activity.DepartmentDoctorAcyivity;
import com.dalnotix.miaoyi.Activity.DoctorPersonShow;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.chat.ChatActivity;
import com.dalnotix.miaoyi.ui.i.chat.DoctorsActivity;
import com.dalnotix.miaoyi.ui.i.chat.PlayTourActivity;
import com.dalnotix.miaoyi.ui.i.health.HealthDates;
import com.dalnotix.miaoyi.ui.i.home.DoctorListFragment;
import com.dalnotix.miaoyi.ui.i.home.DoctorMessage;
import com.dalnotix.miaoyi.ui.i.personal.AddActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static com.dalnotix.miaoyi.TestApp.awaitNext;
import static com.dalnotix.miaoyi.TestApp.decodeQrCode;
import static com.dalnotix.miaoyi.TestApp.dialogMessage;
import static com.dalnotix.miaoyi.TestApp.loggedIn;
import static com.dalnotix.miaoyi.TestApp.newUserWithSex;
import static com.dalnotix.miaoyi.TestApp.post;
import static com.dalnotix.miaoyi.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doctors and chat, reached from the butler tab, then the binding and tip rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DoctorChatJobsTest {

    @Test
    public void departmentAndHospitalDoctorsLeadToTheChat() throws Exception {
        MainActivity main = loggedIn(newUserWithSex("0"));
        // Page 1 of the butler pager lists departments; each department row opens that
        // department's doctors.
        DoctorListFragment departments = (DoctorListFragment) butlerPage(main, 1);
        tapRow(departments.getView().findViewById(R.id.doctor_recyclerView), "心血管内科");
        Activity dept = awaitNext(main, DepartmentDoctorAcyivity.class);
        assertEquals("心血管内科", text(dept, R.id.textView_department));
        tapRow(dept.findViewById(R.id.department_recyclerView), "陈静");
        Activity chat = awaitNext(dept, ChatActivity.class);
        // The chat screen stores the doctor it talks to in the "toChatUser" preferences, here the
        // phone number under toChattelephone.
        assertEquals("13900000202", chatPrefs(chat).getString("toChattelephone", ""));
        assertTrue(find(chat.findViewById(R.id.container), "陈静") instanceof TextView);

        // The other-doctor button opens the same list activity, filled with a hospital's doctors
        // instead.
        departments.getView().findViewById(R.id.otherDoctor).performClick();
        Activity hospital = awaitNext(main, DepartmentDoctorAcyivity.class);
        tapRow(hospital.findViewById(R.id.department_recyclerView), "王建国");
        assertEquals("13900000101", chatPrefs(awaitNext(hospital, ChatActivity.class)).getString("toChattelephone", ""));
    }

    @Test
    public void communityDoctorsOpenTheirPageOrTheChatByStatus() throws Exception {
        JsonObject user = newUserWithSex("0");
        // The binding is made on the server before login, so the community list reflects it from
        // its first load.
        post("doctor/bindDoctor.action", "{\"doctorID\":\"102\",\"token\":\"" + user.get("token").getAsString() + "\"}");
        Activity community = community(loggedIn(user));
        RecyclerView list = (RecyclerView) community.findViewById(R.id.community_recyclerView);
        tapRow(list, "李秀英");
        // A bound doctor's row goes straight to the chat with tag_status "2"; an unbound one opens
        // the doctor page with "0" and saves its name under DoctorDates.
        assertEquals("2", awaitNext(community, ChatActivity.class).getIntent().getStringExtra("tag_status"));
        tapRow(list, "孙丽");
        Activity doctor = awaitNext(community, DoctorsActivity.class);
        assertEquals("0", doctor.getIntent().getStringExtra("tag_status"));
        assertEquals("孙丽", doctor.getSharedPreferences("DoctorDates", Context.MODE_PRIVATE).getString("names", ""));
    }

    @Test
    public void doctorMessagesTabListsTheSignedDoctorsAndOpensTheChat() throws Exception {
        JsonObject user = newUserWithSex("0");
        // A department doctor signed through the API appears as the single entry in the
        // doctor-messages tab.
        post("doctor/bindDeptDoctor.action", "{\"doctorid\":\"201\",\"deptid\":\"0\",\"patientid\":\""
                + user.get("userId").getAsString() + "\",\"doctor_type\":\"2\"}");
        MainActivity main = loggedIn(user);
        DoctorMessage messages = (DoctorMessage) butlerPage(main, 0);
        ListView list = (ListView) messages.getView().findViewById(R.id.doctor_message_list);
        TestApp.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals("张明", list.getAdapter().getItem(0));
        // A null view is passed because the item listener only uses the position.
        list.performItemClick(null, 0, 0);
        Activity chat = awaitNext(main, ChatActivity.class);
        assertEquals("13900000201", chatPrefs(chat).getString("toChattelephone", ""));
    }

    @Test
    public void doctorProfileShowsTheWeeklyClinicTable() throws Exception {
        ChatActivity chat = boundChat("102");
        tap(chat, "医生资料");
        Activity profile = awaitNext(chat, DoctorPersonShow.class);
        TestApp.await(() -> "李秀英".equals(text(profile, R.id.tv_name)));
        assertEquals("示范社区卫生服务中心", text(profile, R.id.tv_hospital));
        ListView table = (ListView) profile.findViewById(R.id.lv_clinic_info);
        // The table has three rows, read here as a morning row and two more, each with a label
        // followed by one cell per weekday.
        assertEquals(3, table.getAdapter().getCount());
        // Lets the ListView lay out its children so that getChildAt returns rows.
        ShadowLooper.idleMainLooper();
        ViewGroup morning = (ViewGroup) table.getChildAt(0);
        assertEquals("上午", ((TextView) morning.getChildAt(0)).getText().toString());
        assertEquals("休息", ((TextView) morning.getChildAt(1)).getText().toString());   // Monday
        assertEquals("门诊", ((TextView) morning.getChildAt(2)).getText().toString());   // Tuesday
    }

    @Test
    public void bindThenUnbindAndBindAnotherDoctorWhoseQrShows() throws Exception {
        MainActivity main = loggedIn(newUserWithSex("0"));
        DoctorsActivity first = doctorPage(main, "李秀英");
        String qr = decodeQrCode(((BitmapDrawable) ((ImageView) first.findViewById(R.id.img_QR)).getDrawable()).getBitmap());
        assertTrue(qr.startsWith("http://doctor-qr.example?"));
        // The part after the '?' is Base64 of a JSON text that must carry the doctor's id.
        assertTrue(new String(Base64.getDecoder().decode(qr.split("[?]")[1]), StandardCharsets.UTF_8).contains("\"doctorId\":\"102\""));
        first.findViewById(R.id.btn_binding).performClick();
        awaitNext(first, ChatActivity.class);
        // A successful binding opens the chat and writes the doctor's id into USERDATE.
        assertEquals("102", first.getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("doctorid", ""));

        DoctorsActivity second = doctorPage(main, "孙丽");
        second.findViewById(R.id.btn_binding).performClick();
        // While a binding is held, binding another doctor first asks for confirmation; the
        // positive button replaces the binding.
        AlertDialog unbind = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(second.getString(R.string.blindingMessage), dialogMessage(unbind));
        unbind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNext(second, ChatActivity.class);
        assertEquals("103", second.getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("doctorid", ""));
        JsonObject doctors = post("doctor/searchDoctor.action", "{\"community\":\"1\",\"token\":\""
                + second.getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("token", "") + "\"}");
        // The server keeps only the new doctor bound, so the replacement also removed the old
        // binding.
        assertEquals(1, doctors.getAsJsonArray("resultListBang").size());
        assertEquals("103", doctors.getAsJsonArray("resultListBang").get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void chatSendsTextReachesEachScreenAndRemovesTheBinding() throws Exception {
        ChatActivity chat = boundChat("102");
        View container = chat.findViewById(R.id.container);
        // The first EditText under the chat fragment is the message input.
        EditText input = (EditText) find(container, EditText.class);
        input.setText("医生您好，我最近血压偏高");
        tap(chat, "发送");
        // The sent text becomes the last message in the local conversation for the doctor's phone
        // number.
        assertEquals("医生您好，我最近血压偏高", last(EMClient.getInstance().chatManager().getMessages("13900000102")).getText());
        ListView conversation = (ListView) find(container, ListView.class);
        assertTrue(conversation.getAdapter().getItem(conversation.getAdapter().getCount() - 1).toString().endsWith("医生您好，我最近血压偏高"));

        // Buttons and the screens they open are paired by index; each is checked from the same
        // chat activity.
        String[] buttons = {"病历库", "上传病历", "打赏", "医生资料", "医生主页"};
        Class<?>[] screens = {HealthDates.class, AddActivity.class, PlayTourActivity.class, DoctorPersonShow.class, DoctorsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            tap(chat, buttons[i]);
            awaitNext(chat, screens[i].asSubclass(Activity.class));
        }

        // Confirming the unbind returns to MainActivity, finishes the chat and sets doctorid to
        // "". The null default in the read at 617 would show if the key had been removed instead.
        tap(chat, "解除绑定");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitNext(chat, MainActivity.class);
        assertTrue(chat.isFinishing());
        assertEquals("", chat.getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("doctorid", null));
    }

    @Test
    public void tipPointsAndTheChatMessageThatFollows() throws Exception {
        ChatActivity chat = boundChat("102");
        tap(chat, "打赏");
        PlayTourActivity tour = awaitNext(chat, PlayTourActivity.class);
        // A fixed 20-point tip is sent only after the confirmation dialog's positive button.
        tour.findViewById(R.id.twenty).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(tour::isFinishing);
        assertEquals("我打赏了您20积分", last(EMClient.getInstance().chatManager().getMessages("13900000102")).getText());

        tap(chat, "打赏");
        PlayTourActivity typed = awaitNext(chat, PlayTourActivity.class);
        // The surrounding spaces are accepted, and 30 is what is sent and deducted.
        customTip(typed, " 30 ");
        TestApp.await(typed::isFinishing);
        assertEquals("我打赏了您30积分", last(EMClient.getInstance().chatManager().getMessages("13900000102")).getText());
        // A new user's 100 points, less 20 and then 30, leave 50 on the server.
        assertEquals("50", post("integraluser/searchUserIntegral.action", "{\"token\":\""
                + chat.getSharedPreferences("USERDATE", Context.MODE_PRIVATE).getString("token", "") + "\"}").get("userIntegral").getAsString());
    }

    // ---- rules ----

    @Test
    public void bindingStatesDecideWhatTheDoctorScreensOffer() throws Exception {
        JsonObject user = newUserWithSex("0");
        MainActivity main = loggedIn(user);
        DoctorsActivity pending = doctorPage(main, "王建国");   // applied, awaiting the doctor
        // A pending application hides the bind button and shows the cancel text.
        assertEquals(View.GONE, pending.findViewById(R.id.btn_binding).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.quxiao_text).getVisibility());

        // bound elsewhere: the app holds no binding, so it binds at once and the server refuses
        post("doctor/bindDoctor.action", "{\"doctorID\":\"102\",\"token\":\"" + user.get("token").getAsString() + "\"}");
        DoctorsActivity other = doctorPage(main, "孙丽");
        other.findViewById(R.id.btn_binding).performClick();
        // The server's refusal surfaces as the bangFail toast, and no chat is opened.
        TestApp.await(() -> other.getString(R.string.bangFail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(other).getNextStartedActivity());

        // only the binding the app holds can be removed from the chat
        Activity community = community(main);
        tapRow(community.findViewById(R.id.community_recyclerView), "李秀英");
        ChatActivity chat = awaitNext(community, ChatActivity.class);
        tap(chat, "解除绑定");
        // Unbinding from a chat the app holds no binding for shows the alternative message,
        // Confirm_to_remove_the_binding2.
        assertEquals(chat.getString(R.string.Confirm_to_remove_the_binding2), dialogMessage(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void customTipMustBeAWholeNumberFrom1To200AndCoveredByThePoints() throws Exception {
        ChatActivity chat = boundChat("102");
        tap(chat, "打赏");
        PlayTourActivity tour = awaitNext(chat, PlayTourActivity.class);
        // Zero, values above 200, negatives, decimals and non-numbers all get the same jifenbudui
        // toast.
        for (String refused : new String[]{"0", "201", "-5", "2.5", "abc"}) {
            customTip(tour, refused);
            assertEquals(tour.getString(R.string.jifenbudui), ShadowToast.getTextOfLatestToast());
        }
        // An empty entry gets its own toast, wujifen.
        customTip(tour, "");
        assertEquals(tour.getString(R.string.wujifen), ShadowToast.getTextOfLatestToast());
        customTip(tour, "150");   // more than the 100 points a new user has
        // The shortage toast uses a custom view, so the test waits until it has one and reads its
        // text view.
        TestApp.await(() -> ShadowToast.getLatestToast().getView() != null);
        assertEquals("积分不足", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_toast1)).getText().toString());
        // A refused tip leaves the tour screen open.
        assertTrue(!tour.isFinishing());
    }

    // ---- helpers ----

    /** Opens the butler tab and returns its pager's page (0 doctor messages, 1 departments). */
    private static Fragment butlerPage(MainActivity main, int page) {
        // The butler tab is opened first, then the header for the page, with idles so the pager
        // and fragments are attached before they are read.
        main.findViewById(R.id.Butler).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = (ViewPager) main.findViewById(R.id.Doctor_viewPager);
        main.findViewById(page == 0 ? R.id.doctor_message : R.id.doctor_list).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment is read through the adapter's instantiateItem for that position.
        return (Fragment) pager.getAdapter().instantiateItem(pager, page);
    }

    private static Activity community(MainActivity main) {
        // The community-doctor button sits on the departments page.
        butlerPage(main, 1).getView().findViewById(R.id.CommunityDoctor).performClick();
        return awaitNext(main, CommunityDoctorAcyivity.class);
    }

    private static DoctorsActivity doctorPage(MainActivity main, String name) {
        Activity community = community(main);
        tapRow(community.findViewById(R.id.community_recyclerView), name);
        return awaitNext(community, DoctorsActivity.class);
    }

    /** A new user bound to the community doctor (API 26), logged in, in the chat that the community list opens for it. */
    private static ChatActivity boundChat(String doctorId) throws Exception {
        JsonObject user = newUserWithSex("0");
        post("doctor/bindDoctor.action", "{\"doctorID\":\"" + doctorId + "\",\"token\":\"" + user.get("token").getAsString() + "\"}");
        Activity community = community(loggedIn(user));
        RecyclerView list = (RecyclerView) community.findViewById(R.id.community_recyclerView);
        // Waits for the list to load, since the first child is clicked without checking its name.
        TestApp.await(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();   // the bound doctor comes first
        ChatActivity chat = awaitNext(community, ChatActivity.class);
        // Confirms the chat is for the doctor just bound before handing it to the test.
        assertEquals(doctorId, chatPrefs(chat).getString("toChatUserID", ""));
        return chat;
    }

    private static void customTip(PlayTourActivity tour, String points) {
        // Opens the custom-points dialog, types the value, confirms, then idles so the resulting
        // toast or finish is in place for the caller.
        tour.findViewById(R.id.text_zidingyi).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(points);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(View list, String name) {
        RecyclerView rows = (RecyclerView) list;
        // Only attached children are searched, so the row must be laid out on screen; the wait
        // covers the list's asynchronous load.
        TestApp.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (find(rows.getChildAt(i), name) != null) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (find(rows.getChildAt(i), name) != null) {
                // Clicks the row itself, not the text view that matched, so the row's listener
                // fires.
                rows.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Taps the chat fragment's button with this text. */
    private static void tap(ChatActivity chat, String label) {
        // The chat's buttons sit under the container; a missing label makes find return null.
        find(chat.findViewById(R.id.container), label).performClick();
    }

    /** The first view under root that is a TextView with this text (a String) or an instance of this class. */
    private static View find(View root, Object what) {
        // A Class argument matches by instance, anything else by the exact text of a TextView; the
        // search is depth-first and returns the first match in child order.
        if (what instanceof Class ? ((Class<?>) what).isInstance(root)
                : root instanceof TextView && what.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // AdapterView children are skipped, so rows inside lists are never matched; list contents
        // are read through their adapters instead.
        for (int i = 0; root instanceof ViewGroup && !(root instanceof AdapterView) && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), what);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static android.content.SharedPreferences chatPrefs(Activity activity) {
        // The same file the chat screen writes its partner into (toChattelephone, toChatUserID).
        return activity.getSharedPreferences("toChatUser", Context.MODE_PRIVATE);
    }

    private static EMMessage last(List<EMMessage> messages) {
        // Expects at least one message; the tests call it only after sending one.
        return messages.get(messages.size() - 1);
    }
}
