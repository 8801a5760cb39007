/*
 * Robolectric tests that drive a logged-in user through the user centre's friend and notice
 * screens, and that deliver JPush broadcasts to the app to see which screen each one opens. Each
 * test first sets up server state through postFields calls to the stub API, then clicks through
 * the screens, using TestApp.await to poll until asynchronous loads have landed. The token and id
 * helpers log in over the API on every call, so they can be used for any test user that has
 * PASSWORD. push idles the main looper after each broadcast, so receivers have run before anything
 * is asserted, and notificationOpened builds on it to return the activity the receiver started.
 */
package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.dalnotix.miaoyi.Activity.CustomMessageActivity;
import com.dalnotix.miaoyi.Activity.Healthknowledge;
import com.dalnotix.miaoyi.Activity.SelectBloodPressureOneWeekDataReportActivity;
import com.dalnotix.miaoyi.Activity.SelectSugarOneWeekDataReportActivity;
import com.dalnotix.miaoyi.ui.i.relative.FriendsActivity;
import com.dalnotix.miaoyi.ui.i.relative.FriendsAdd;
import com.dalnotix.miaoyi.ui.i.relative.FriendsSigns;
import com.dalnotix.miaoyi.ui.i.relative.InformActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.BloodPressureMeasureActivity;
import com.dalnotix.miaoyi.ui.i.usercenter.UserCenterActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import static com.dalnotix.miaoyi.TestApp.PASSWORD;
import static com.dalnotix.miaoyi.TestApp.logInOverApi;
import static com.dalnotix.miaoyi.TestApp.logInThroughForm;
import static com.dalnotix.miaoyi.TestApp.newUser;
import static com.dalnotix.miaoyi.TestApp.next;
import static com.dalnotix.miaoyi.TestApp.postFields;
import static com.dalnotix.miaoyi.TestApp.rows;
import static com.dalnotix.miaoyi.TestApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends and notices from a logged-in user's user centre; the JPush broadcasts, sent as the push service
 * sends them, through MyJPushReceiver to the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsPushJobsTest {
    /**
     * Robolectric's application, used to send broadcasts, read string resources and read the
     * activities the receiver starts.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void friendsListOpensAFriendsLatestReadings() {
        // Both users get PASSWORD, which token() and id() rely on when they log in as either of
        // them.
        String me = newUser(PASSWORD), friend = newUser(PASSWORD);
        // Sends the friend request from me to friend, which gives friend a type "0" message in the
        // JPush list read next.
        postFields("userfriend/addFriend.action", "token", token(me), "friendID", id(friend), "alias", "a" + me);
        String t = token(friend);
        // Reads friend's first type "0" message; its userfriendid names the request that friend
        // answers below.
        JsonObject notice = postFields("jpush/myJpushMsgList.action", "type", "0", "token", t).getAsJsonArray("msgList").get(0).getAsJsonObject();
        // Friend answers the request with issuccess and isshowdata both "0"; the rest of the test
        // relies on this answer making friend's readings visible to me.
        postFields("userfriend/updateFriend.action", "token", t, "issuccess", "0", "isshowdata", "0",
                "userfriendid", notice.get("userfriendid").getAsString());
        // A type "1" reading of "150,95,80"; the signs screen is expected to show its first value,
        // 150, as the high pressure, with the time string as given.
        TestApp.server().addReading(id(friend), "1", "150,95,80", "2024-05-01 08:00:00");
        // Logging in through the form leaves the app's session holding me, which the user-centre
        // screens use.
        logInThroughForm(me, PASSWORD);

        FriendsActivity friends = open(FriendsActivity.class, R.id.tv_friends);
        RecyclerView list = friends.findViewById(R.id.friends_recyclerView);
        // The friend list fills asynchronously, so the click waits until the single friend's row
        // exists.
        TestApp.await(() -> rows(list) == 1);
        list.getChildAt(0).performClick();

        FriendsSigns signs = next(friends, FriendsSigns.class);
        // The blood-pressure block turns visible only once the friend's data has arrived, so the
        // text checks wait for it.
        TestApp.await(() -> signs.findViewById(R.id.layout_show_xueya).getVisibility() == View.VISIBLE);
        assertEquals("150", text(signs, R.id.tv_high_pressure1));
        assertEquals("2024-05-01 08:00:00", text(signs, R.id.daytem_value1));
    }

    @Test
    public void findAUserByPhoneAndAskToBeFriends() {
        String me = newUser(PASSWORD), other = newUser(PASSWORD);
        logInThroughForm(me, PASSWORD);
        FriendsActivity friends = open(FriendsActivity.class, R.id.tv_friends);
        friends.findViewById(R.id.friends_youshangjiao).performClick();
        FriendsAdd add = next(friends, FriendsAdd.class);

        // A number that no test user registered; the search is expected to answer with the
        // not-found toast.
        search(add, "13000000000");
        TestApp.await(() -> app.getString(R.string.chawuciren).equals(ShadowToast.getTextOfLatestToast()));

        search(add, other);
        RecyclerView found = add.findViewById(R.id.add_recycler);
        TestApp.await(() -> rows(found) == 1);
        // Asking marks the row as waiting at once, before any server reply, which the next
        // assertion checks synchronously.
        found.getChildAt(0).findViewById(R.id.btn_ask).performClick();
        assertEquals(View.VISIBLE, found.getChildAt(0).findViewById(R.id.text_dengdai).getVisibility());
        // The request reaches the other user's message list asynchronously, so this polls until
        // exactly one message is there.
        TestApp.await(() -> postFields("jpush/myJpushMsgList.action", "type", "0", "token", token(other))
                .getAsJsonArray("msgList").size() == 1);
    }

    @Test
    public void noticesShowTheRequestsAndTheAnswerReloadsThem() {
        String me = newUser(PASSWORD), first = newUser(PASSWORD), second = newUser(PASSWORD);
        // Two different users ask me, so the notice list should hold two requests.
        postFields("userfriend/addFriend.action", "token", token(first), "friendID", id(me), "alias", "a" + first);
        postFields("userfriend/addFriend.action", "token", token(second), "friendID", id(me), "alias", "a" + second);
        logInThroughForm(me, PASSWORD);

        InformActivity inform = open(InformActivity.class, R.id.tv_inform);
        RecyclerView list = inform.findViewById(R.id.inform_recycler);
        TestApp.await(() -> rows(list) == 2);
        // The later request, from second, is expected as row 0.
        assertEquals(second, text(list.getChildAt(0), R.id.inform_name));
        list.getChildAt(0).findViewById(R.id.btn_agree).performClick();
        // Answering reloads the list, so the wait checks both that two rows are back and that row
        // 0 shows its answered state.
        TestApp.await(() -> rows(list) == 2 && list.getChildAt(0).findViewById(R.id.linear7).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.Added), text(list.getChildAt(0), R.id.text_compilte));
        list.getChildAt(1).findViewById(R.id.btn_fail).performClick();
        TestApp.await(() -> rows(list) == 2 && list.getChildAt(1).findViewById(R.id.linear7).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.Refused_to_add), text(list.getChildAt(1), R.id.text_compilte));

        // Only the agreed request, from second, becomes a friend; the refused one from first must
        // not appear.
        JsonArray friends = postFields("userfriend/searchFriend.action", "token", token(me)).getAsJsonArray("result");
        assertEquals(1, friends.size());
        assertEquals(id(second), friends.get(0).getAsJsonObject().get("id").getAsString());
    }

    @Test
    public void customMessageReachesTheOpenMeasuringScreen() {
        String me = newUser(PASSWORD);
        logInThroughForm(me, PASSWORD);
        // Starts the measuring screen with type "110" and a finished reading of 150/95 and pulse
        // 80, as the measuring flow would.
        Intent measured = new Intent(app, BloodPressureMeasureActivity.class).putExtra("type", "110")
                .putExtra("highValue", "150").putExtra("lowValue", "95").putExtra("heartRate", "80");
        BloodPressureMeasureActivity screen = Robolectric.buildActivity(BloodPressureMeasureActivity.class, measured).setup().get();
        // The screen uploads the reading asynchronously; code "0" from the search means a reading
        // is stored.
        TestApp.await(() -> postFields("healthdata/searchHealthData.action", "userID", id(me), "type", "1").get("code").getAsString().equals("0"));
        // The stored reading's sdl_id is what the custom push message carries back to the open
        // screen.
        String sdlId = postFields("healthdata/searchHealthData.action", "userID", id(me), "type", "1")
                .getAsJsonArray("doctorList").get(0).getAsJsonObject().get("sdl_id").getAsString();

        // A custom message whose content is just the sdl_id, sent as the SDK's message-received
        // broadcast.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, sdlId);
        // The hint is rewritten once the message arrives, quoting the reading as "150/95".
        TestApp.await(() -> text(screen, R.id.tv_show_hint).contains("150/95"));
        assertTrue(text(screen, R.id.tv_show_hint).startsWith("尊敬的 : "));
    }

    @Test
    public void healthKnowledgeShowsTheNoticeOfThePush() {
        logInThroughForm(newUser(PASSWORD), PASSWORD);
        // A type "3" notification is routed to Healthknowledge, so the returned intent is used to
        // build that screen.
        Intent opened = notificationOpened("{\"type\":\"3\",\"date_type\":\"1\",\"id\":\"9\"}");
        Healthknowledge page = Robolectric.buildActivity(Healthknowledge.class, opened).setup().get();
        WebView web = page.findViewById(R.id.webKnowledge);
        // The page loads its HTML through loadDataWithBaseURL once the notice is fetched, so this
        // waits for that call.
        TestApp.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("血压小知识") && html.contains("<h3> : </h3>"));
        // The notice id "9" from the push extras is passed on to the getHealthNotice request.
        assertEquals("9", TestApp.server().lastRequest("idata/getHealthNotice.action").get("id").getAsString());
    }

    @Test
    public void customMessageActivityUploadsAReading() {
        String me = newUser(PASSWORD);
        logInThroughForm(me, PASSWORD);
        // Only creating the activity is enough; its setup uploads a reading and shows the success
        // toast.
        Robolectric.buildActivity(CustomMessageActivity.class).setup();
        TestApp.await(() -> app.getString(R.string.chenggong).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject latest = postFields("healthdata/searchHealthData.action", "userID", id(me), "type", "1");
        // The newest type "1" reading holds the values this activity uploads.
        assertEquals("107,99,100", latest.getAsJsonArray("doctorList").get(0).getAsJsonObject().get("healthdata").getAsString());
    }

    // ---- rules ----

    @Test
    public void openedNotificationIsRoutedByItsType() {
        // Each row: push type, screen started, the extra that carries the type and the extra that
        // carries date_type; the key names differ per screen.
        Object[][] routes = {
                {"1", SelectBloodPressureOneWeekDataReportActivity.class, "jp_type", "jp_date_type"},
                {"2", SelectSugarOneWeekDataReportActivity.class, "jp_week_type", "jp_week_date_type"},
                {"3", Healthknowledge.class, "type", "date_type"},
        };
        for (Object[] r : routes) {
            // Every route uses date_type "2", so the fourth column's extra must read "2" for all
            // three screens.
            Intent opened = notificationOpened("{\"type\":\"" + r[0] + "\",\"date_type\":\"2\",\"id\":\"9\"}");
            assertEquals(((Class<?>) r[1]).getName(), opened.getComponent().getClassName());
            assertEquals(r[0], opened.getStringExtra((String) r[2]));
            assertEquals("2", opened.getStringExtra((String) r[3]));
        }
        Intent inform = notificationOpened("{\"type\":\"4\"}");
        assertEquals(InformActivity.class.getName(), inform.getComponent().getClassName());
        // Type "4" opens the notice list from a broadcast receiver, which is expected to add
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((inform.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Type "5" has no route, so no activity is started and the helper returns null.
        assertNull(notificationOpened("{\"type\":\"5\"}"));
    }

    // ---- helpers ----

    /** Sends a JPush broadcast as the push service does: the SDK's action, the app's package as category. */
    private void push(String action, String key, String value) {
        // The category and target package are the app's own package, matching what the receiver is
        // sent by the push service.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName())
                .putExtra(key, value));
        // Runs the queued broadcast delivery and anything the receiver posted before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A notification arrives with these extras and the user opens it; returns the screen started, or null. */
    private Intent notificationOpened(String extras) {
        // The received broadcast comes first, as on a device, before the opened one.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_EXTRA, extras);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_EXTRA, extras);
        // Reads, and removes, the next activity the application was asked to start.
        return shadowOf((Application) app).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> cls, int row) {
        // Each call builds a fresh user centre, so opening two screens in one test gives two
        // separate centres.
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        centre.findViewById(row).performClick();
        // The tapped row must start an activity of class cls, which next() builds and returns.
        return next(centre, cls);
    }

    private static void search(FriendsAdd add, String phone) {
        ((EditText) add.findViewById(R.id.seek_edit)).setText(phone);
        add.findViewById(R.id.btn_sousuo).performClick();
    }

    private static String token(String phone) {
        // Logs in again over the API on every call, so each call yields a fresh login's token.
        return logInOverApi(phone, PASSWORD).get("token").getAsString();
    }

    private static String id(String phone) {
        // Like token(), a fresh API login per call, here reading the user's id.
        return logInOverApi(phone, PASSWORD).get("userId").getAsString();
    }
}
