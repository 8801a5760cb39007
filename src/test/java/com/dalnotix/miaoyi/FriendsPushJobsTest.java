package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotix.miaoyi.Activity.CustomMessageActivity;
import com.dalnotix.miaoyi.Activity.Healthknowledge;
import com.dalnotix.miaoyi.Activity.SelectBloodPressureOneWeekDataReportActivity;
import com.dalnotix.miaoyi.Activity.SelectSugarOneWeekDataReportActivity;
import com.dalnotix.miaoyi.ui.i.personal.LoginActivity;
import com.dalnotix.miaoyi.ui.i.relative.FriendsActivity;
import com.dalnotix.miaoyi.ui.i.relative.FriendsAdd;
import com.dalnotix.miaoyi.ui.i.relative.FriendsSigns;
import com.dalnotix.miaoyi.ui.i.relative.InformActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureMeasureActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.UserCenterActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Random;

import cn.jpush.android.api.JPushInterface;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J36-J41: friends and notices from a logged-in user's user centre; the JPush broadcasts, sent as the push service
 * sends them, through MyJPushReceiver to the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsPushJobsTest {
    private static final String PASSWORD = "secret1";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void friendsListOpensAFriendsLatestReadings() {
        String me = newUser(), friend = newUser();
        api("userfriend/addFriend.action", "token", token(me), "friendID", id(friend), "alias", "a" + me);
        String t = token(friend);
        JsonObject notice = api("jpush/myJpushMsgList.action", "type", "0", "token", t).getAsJsonArray("msgList").get(0).getAsJsonObject();
        api("userfriend/updateFriend.action", "token", t, "issuccess", "0", "isshowdata", "0",
                "userfriendid", notice.get("userfriendid").getAsString());
        TestApp.server().addReading(id(friend), "1", "150,95,80", "2024-05-01 08:00:00");
        logIn(me);

        FriendsActivity friends = open(FriendsActivity.class, R.id.tv_friends);
        RecyclerView list = friends.findViewById(R.id.friends_recyclerView);
        TestApp.await(() -> rows(list) == 1);
        list.getChildAt(0).performClick();

        FriendsSigns signs = follow(friends, FriendsSigns.class);
        TestApp.await(() -> signs.findViewById(R.id.layout_show_xueya).getVisibility() == View.VISIBLE);
        assertEquals("150", text(signs, R.id.tv_high_pressure1));
        assertEquals("2024-05-01 08:00:00", text(signs, R.id.daytem_value1));
    }

    @Test
    public void findAUserByPhoneAndAskToBeFriends() {
        String me = newUser(), other = newUser();
        logIn(me);
        FriendsActivity friends = open(FriendsActivity.class, R.id.tv_friends);
        friends.findViewById(R.id.friends_youshangjiao).performClick();
        FriendsAdd add = follow(friends, FriendsAdd.class);

        search(add, "13000000000");
        TestApp.await(() -> app.getString(R.string.chawuciren).equals(ShadowToast.getTextOfLatestToast()));

        search(add, other);
        RecyclerView found = add.findViewById(R.id.add_recycler);
        TestApp.await(() -> rows(found) == 1);
        found.getChildAt(0).findViewById(R.id.btn_ask).performClick();
        assertEquals(View.VISIBLE, found.getChildAt(0).findViewById(R.id.text_dengdai).getVisibility());
        TestApp.await(() -> api("jpush/myJpushMsgList.action", "type", "0", "token", token(other))
                .getAsJsonArray("msgList").size() == 1);
    }

    @Test
    public void noticesShowTheRequestsAndTheAnswerReloadsThem() {
        String me = newUser(), first = newUser(), second = newUser();
        api("userfriend/addFriend.action", "token", token(first), "friendID", id(me), "alias", "a" + first);
        api("userfriend/addFriend.action", "token", token(second), "friendID", id(me), "alias", "a" + second);
        logIn(me);

        InformActivity inform = open(InformActivity.class, R.id.tv_inform);
        RecyclerView list = inform.findViewById(R.id.inform_recycler);
        TestApp.await(() -> rows(list) == 2);
        assertEquals(second, text(list.getChildAt(0), R.id.inform_name));
        list.getChildAt(0).findViewById(R.id.btn_agree).performClick();
        TestApp.await(() -> rows(list) == 2 && list.getChildAt(0).findViewById(R.id.linear7).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.Added), text(list.getChildAt(0), R.id.text_compilte));
        list.getChildAt(1).findViewById(R.id.btn_fail).performClick();
        TestApp.await(() -> rows(list) == 2 && list.getChildAt(1).findViewById(R.id.linear7).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.Refused_to_add), text(list.getChildAt(1), R.id.text_compilte));

        JsonArray friends = api("userfriend/searchFriend.action", "token", token(me)).getAsJsonArray("result");
        assertEquals(1, friends.size());
        assertEquals(id(second), friends.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void customMessageReachesTheOpenMeasuringScreen() {
        String me = newUser();
        logIn(me);
        Intent measured = new Intent(app, BloodPressureMeasureActivity.class).putExtra("type", "110")
                .putExtra("highValue", "150").putExtra("lowValue", "95").putExtra("heartRate", "80");
        BloodPressureMeasureActivity screen = Robolectric.buildActivity(BloodPressureMeasureActivity.class, measured).setup().get();
        TestApp.await(() -> api("healthdata/searchHealthData.action", "userID", id(me), "type", "1").get("code").getAsString().equals("0"));
        String sdlId = api("healthdata/searchHealthData.action", "userID", id(me), "type", "1")
                .getAsJsonArray("doctorList").get(0).getAsJsonObject().get("sdl_id").getAsString();

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, sdlId);
        TestApp.await(() -> text(screen, R.id.tv_show_hint).contains("150/95"));
        assertTrue(text(screen, R.id.tv_show_hint).startsWith("尊敬的 : "));
    }

    @Test
    public void healthKnowledgeShowsTheNoticeOfThePush() {
        logIn(newUser());
        Intent opened = notificationOpened("{\"type\":\"3\",\"date_type\":\"1\",\"id\":\"9\"}");
        Healthknowledge page = Robolectric.buildActivity(Healthknowledge.class, opened).setup().get();
        WebView web = page.findViewById(R.id.webKnowledge);
        TestApp.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("血压小知识") && html.contains("<h3> : </h3>"));
    }

    @Test
    public void customMessageActivityUploadsAReading() {
        String me = newUser();
        logIn(me);
        Robolectric.buildActivity(CustomMessageActivity.class).setup();
        TestApp.await(() -> app.getString(R.string.chenggong).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject latest = api("healthdata/searchHealthData.action", "userID", id(me), "type", "1");
        assertEquals("107,99,100", latest.getAsJsonArray("doctorList").get(0).getAsJsonObject().get("healthdata").getAsString());
    }

    // ---- rules ----

    @Test
    public void openedNotificationIsRoutedByTheTypeOfTheLastOneReceived() {
        Object[][] routes = {
                {"1", SelectBloodPressureOneWeekDataReportActivity.class, "jp_type", "jp_date_type"},
                {"2", SelectSugarOneWeekDataReportActivity.class, "jp_week_type", "jp_week_date_type"},
                {"3", Healthknowledge.class, "type", "date_type"},
        };
        for (Object[] r : routes) {
            Intent opened = notificationOpened("{\"type\":\"" + r[0] + "\",\"date_type\":\"2\",\"id\":\"9\"}");
            assertEquals(((Class<?>) r[1]).getName(), opened.getComponent().getClassName());
            assertEquals(r[0], opened.getStringExtra((String) r[2]));
            assertEquals("2", opened.getStringExtra((String) r[3]));
        }
        Intent inform = notificationOpened("{\"type\":\"4\"}");
        assertEquals(InformActivity.class.getName(), inform.getComponent().getClassName());
        assertTrue((inform.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(notificationOpened("{\"type\":\"5\"}"));
    }

    // ---- helpers ----

    /** Sends a JPush broadcast as the push service does: the SDK's action, the app's package as category. */
    private void push(String action, String key, String value) {
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(key, value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A notification arrives with these extras and the user opens it; returns the screen started, or null. */
    private Intent notificationOpened(String extras) {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, extras);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, extras);
        return shadowOf((Application) app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> cls, int row) {
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        centre.findViewById(row).performClick();
        return follow(centre, cls);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    private static int rows(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getAdapter() == null ? -1 : list.getChildCount();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void search(FriendsAdd add, String phone) {
        ((EditText) add.findViewById(R.id.seek_edit)).setText(phone);
        add.findViewById(R.id.btn_sousuo).performClick();
    }

    /** Logs in through the login form, as J2 does. */
    private void logIn(String phone) {
        SharedPreferences session = app.getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(phone);
        ((EditText) login.findViewById(R.id.userPassword)).setText(PASSWORD);
        login.Btn_Login(null);
        TestApp.await(() -> phone.equals(session.getString("teltPhone", "")));
    }

    /** Registers a new phone through the server (API 2-4); returns the phone. */
    private static String newUser() {
        String phone = "13" + (100000000 + new Random().nextInt(899999999));
        api("userinfo/sendCode.action", "telePhone", phone, "type", "1");
        api("userinfo/checkCode.action", "telePhone", phone, "code", TestApp.server().lastCode(phone));
        api("userinfo/register.action", "telePhone", phone, "password", PASSWORD);
        return phone;
    }

    private static JsonObject login(String phone) {
        return api("userinfo/login.action", "telePhone", phone, "password", PASSWORD, "platform", "1", "alias", "a" + phone);
    }

    private static String token(String phone) {
        return login(phone).get("token").getAsString();
    }

    private static String id(String phone) {
        return login(phone).get("userId").getAsString();
    }

    /** One POST to the server stand-in, as the app sends them (a JSON body). */
    private static JsonObject api(String path, String... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url(TestApp.server().baseUrl() + "/web/interfaces/" + path)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
