/*
 * Runs the account screens end to end under Robolectric against the ApiServer from TestApp. Each
 * test makes its own user or phone number, fills EditTexts and clicks, then waits with
 * TestApp.await or awaitStarted for replies that arrive asynchronously. Session state is read from
 * the SharedPreferences given by session(). Server state is read through server.lastCode for SMS
 * codes, or by posting to the API directly. logIn fills the login form and presses its button;
 * newUser registers over the API and can set the sex, which decides whether a login lands on
 * MainActivity or UserActivityFirst.
 */
package com.dalnotix.miaoyi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalnotix.miaoyi.Activity.UserActivityFirst;
import com.dalnotix.miaoyi.DB.FenjixiezuoSqliteOpenHelper;
import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.ForgetActivity;
import com.dalnotix.miaoyi.ui.i.personal.LoginActivity;
import com.dalnotix.miaoyi.ui.i.personal.RegisterActivity;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

import static com.dalnotix.miaoyi.TestApp.awaitStarted;
import static com.dalnotix.miaoyi.TestApp.newPhone;
import static com.dalnotix.miaoyi.TestApp.post;
import static com.dalnotix.miaoyi.TestApp.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, register, forgotten password, first-run profile and the main tabs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * One server object is shared with TestApp; app supplies resource strings for the toast checks
     * and the context for the local database.
     */
    private final ApiServer server = TestApp.server();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherShowsTheFormThenLogsInByItselfWithTheStoredSession() {
        String phone = newUser("secret1", "0");
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Before any login nothing is started, so a launch without a session stays on the form.
        assertNull(shadowOf(first).getNextStartedActivity());
        logIn(first, phone, "secret1");
        awaitStarted(first, MainActivity.class);

        // A fresh LoginActivity reaches MainActivity with no input, using only the session saved
        // by the login above.
        LoginActivity restarted = Robolectric.buildActivity(LoginActivity.class).setup().get();
        awaitStarted(restarted, MainActivity.class);
    }

    @Test
    public void logInSavesTheSessionAndRefusesEmptyFieldsAndAWrongPassword() {
        String phone = newUser("secret2", "1");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty-field checks answer at once, so the latest toast is read without waiting. An
        // empty phone number and password give the account message; an empty phone number alone
        // gives the phone message; an empty password alone gives the password message.
        logIn(a, "", "");
        assertEquals(app.getString(R.string.Account_cannot_be_empty), ShadowToast.getTextOfLatestToast());
        logIn(a, "", "secret2");
        assertEquals(app.getString(R.string.Phone_cannot_beempty), ShadowToast.getTextOfLatestToast());
        logIn(a, phone, "");
        assertEquals(app.getString(R.string.Password_cannot_beempty), ShadowToast.getTextOfLatestToast());
        logIn(a, phone, "wrong22");
        // A wrong password needs the server's answer, so this waits for the toast rather than
        // reading it at once.
        TestApp.await(() -> app.getString(R.string.Log_back_in).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());

        logIn(a, phone, "secret2");
        awaitStarted(a, MainActivity.class);
        SharedPreferences p = session();
        assertEquals(phone, p.getString("teltPhone", ""));
        assertFalse(p.getString("token", "").isEmpty());
        assertFalse(p.getString("UserId", "").isEmpty());
        assertFalse(p.getString("alias", "").isEmpty());
        // The chat client signs in with the phone number as its user, and this also completes
        // after the login screen has moved on.
        TestApp.await(() -> phone.equals(EMClient.getInstance().getCurrentUser()));
    }

    @Test
    public void registerChecksPhoneCodeAndPasswordsThenLogsIn() {
        String phone = newPhone();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText name = r.findViewById(R.id.userName_register), code = r.findViewById(R.id.userPassword_register);
        r.findViewById(R.id.Next).performClick();
        // An empty phone number is reported as an error on the field, not as a toast.
        assertEquals(app.getString(R.string.Mobile_phone_number_cant_be_empty), String.valueOf(name.getError()));

        name.setText(phone);
        TextView send = r.findViewById(R.id.verificationNUM);
        send.performClick();
        // Waits until the server has recorded a code for this number and the send button has been
        // disabled.
        TestApp.await(() -> server.lastCode(phone) != null && !send.isEnabled());
        // Picks a code that cannot match the real one: 111111 when the real one is 000000,
        // otherwise 000000.
        code.setText(server.lastCode(phone).equals("000000") ? "111111" : "000000");
        r.findViewById(R.id.Next).performClick();
        TestApp.await(() -> app.getString(R.string.yzmfail).equals(ShadowToast.getTextOfLatestToast()));
        code.setText(server.lastCode(phone));
        r.findViewById(R.id.Next).performClick();
        View last = r.findViewById(R.id.Last);
        // The Last button is shown only once the right code has been accepted.
        TestApp.await(() -> last.getVisibility() == View.VISIBLE);

        ((EditText) r.findViewById(R.id.password1)).setText("secret3");
        ((EditText) r.findViewById(R.id.password2)).setText("secret4");
        last.performClick();
        // The password mismatch is caught on the device, so the toast is there right after the
        // click.
        assertEquals(app.getString(R.string.Two_passwords_donot_match), ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.password2)).setText("secret3");
        last.performClick();
        // A finished registration opens the first-run profile screen and stores the phone number
        // as userName.
        awaitStarted(r, UserActivityFirst.class);
        assertEquals(phone, session().getString("userName", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        String phone = newUser("oldpass", "0");
        ForgetActivity f = Robolectric.buildActivity(ForgetActivity.class).setup().get();
        ((EditText) f.findViewById(R.id.userName_forget)).setText(phone);
        // The code sent during registration is kept, so the wait below ends only once the
        // forgotten-password request has produced a different code.
        String registerCode = server.lastCode(phone);
        f.findViewById(R.id.verificationNUM_forget).performClick();
        TestApp.await(() -> !server.lastCode(phone).equals(registerCode));
        EditText code = f.findViewById(R.id.userPassword_forget);
        // Uses the same pick as in registration, so the first try is always wrong.
        code.setText(server.lastCode(phone).equals("000000") ? "111111" : "000000");
        f.findViewById(R.id.Next_forget).performClick();
        TestApp.await(() -> app.getString(R.string.Validation_message_failure).equals(ShadowToast.getTextOfLatestToast()));
        code.setText(server.lastCode(phone));
        f.findViewById(R.id.Next_forget).performClick();
        View last = f.findViewById(R.id.Last_forget);
        TestApp.await(() -> last.getVisibility() == View.VISIBLE);

        ((EditText) f.findViewById(R.id.password3)).setText("new");
        ((EditText) f.findViewById(R.id.password4)).setText("new");
        last.performClick();
        // The matching but three-letter "new" is refused, while the seven-letter "newpass" below
        // is accepted.
        assertEquals(app.getString(R.string.Two_passwords_tooalone), ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.password3)).setText("newpass");
        ((EditText) f.findViewById(R.id.password4)).setText("newpass");
        last.performClick();
        // A successful reset closes the screen.
        TestApp.await(f::isFinishing);
        assertEquals(app.getString(R.string.Password_reset_successfully), ShadowToast.getTextOfLatestToast());

        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After the reset the old password fails and the new one logs in.
        logIn(a, phone, "oldpass");
        TestApp.await(() -> app.getString(R.string.Log_back_in).equals(ShadowToast.getTextOfLatestToast()));
        logIn(a, phone, "newpass");
        awaitStarted(a, MainActivity.class);
    }

    @Test
    public void firstRunPicksTheSexAndOpensTheMainScreen() {
        String phone = newUser("secret5", null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(a, phone, "secret5");
        // With no sex set, the login leads to the first-run screen. The Intent returned here
        // builds that activity, so it gets the same extras.
        Intent first = awaitStarted(a, UserActivityFirst.class);
        UserActivityFirst u = Robolectric.buildActivity(UserActivityFirst.class, first).setup().get();
        // The back key is consumed on the first-run screen.
        assertTrue(u.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Choosing this image stores sex "1" on the server, which the post at the end reads back.
        u.findViewById(R.id.women_img).performClick();
        awaitStarted(u, MainActivity.class);
        assertTrue(u.isFinishing());
        JsonObject in = new JsonObject();
        in.addProperty("token", session().getString("token", ""));
        assertEquals("1", post("userinfo/getUserInfo.action", in.toString()).get("sex").getAsString());
    }

    @Test
    public void mainActivityOpensWithItsThreeTabsCachesDoctorsAndLeavesOnTheSecondBack() {
        String phone = newUser("secret6", "0");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(a, phone, "secret6");
        Intent main = awaitStarted(a, MainActivity.class);
        JsonObject follow = new JsonObject(); // seed.json's doctor 201, then listed by API 32
        follow.addProperty("patientid", session().getString("UserId", ""));
        follow.addProperty("doctorid", "201");
        post("doctor/bindDeptDoctor.action", follow.toString());

        // Built from the Intent that the login started.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        FragmentManager fm = m.getSupportFragmentManager();
        // The homepager tab shows first. After each tab click the looper is idled so the fragment
        // change takes effect before visibility is checked.
        assertTrue(fm.findFragmentByTag("homepager").isVisible());
        m.findViewById(R.id.Butler).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("butler").isVisible());
        assertFalse(fm.findFragmentByTag("homepager").isVisible());
        m.findViewById(R.id.HealthRecord).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("healthRecord").isVisible());
        assertFalse(fm.findFragmentByTag("butler").isVisible());
        m.findViewById(R.id.HomePage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentByTag("homepager").isVisible());

        // The followed doctor ends up cached in the local table under the doctor's telephone
        // number.
        TestApp.await(() -> cachedDoctors("13900000201") > 0);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // Takes any activity started so far, so the null check below sees only what the first back
        // press starts.
        shadowOf(m).getNextStartedActivity();
        m.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // The first back press only shows a toast.
        assertEquals(app.getString(R.string.Again_according_to_exit_the_program), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());
        m.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        // The second back press starts an Intent with the home category.
        assertTrue(shadowOf(m).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Counts the rows of the local SQLite table for one telephone number. The try-with-resources
     * closes the cursor once the count is read.
     */
    private int cachedDoctors(String telephone) {
        try (Cursor c = new FenjixiezuoSqliteOpenHelper(app).getReadableDatabase()
                .rawQuery("select count(*) from update_user_head_portrait where telephone=?", new String[]{telephone})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * The login button is taken as child 2 of the username field's parent, so a change in that
     * layout's child order breaks every login here.
     */
    private static void logIn(LoginActivity a, String phone, String password) {
        EditText name = a.findViewById(R.id.userName);
        name.setText(phone);
        ((EditText) a.findViewById(R.id.userPassword)).setText(password);
        ((ViewGroup) name.getParent()).getChildAt(2).performClick(); // the Btn_Login button
    }

    /** Registers a new account over the server's API (send code, check it, register); sex null leaves it unset. */
    private String newUser(String password, String sex) {
        // TestApp.newUser does the registration. Setting the sex needs the login reply from
        // logInOverApi, so that login happens only when a sex is given.
        String phone = TestApp.newUser(password);
        if (sex != null) {
            TestApp.setSex(TestApp.logInOverApi(phone, password), sex);
        }
        return phone;
    }
}
