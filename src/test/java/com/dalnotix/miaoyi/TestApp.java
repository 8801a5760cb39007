package com.dalnotix.miaoyi;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnotix.miaoyi.ui.i.MainActivity;
import com.dalnotix.miaoyi.ui.i.personal.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubdevice.ClassicMeter;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in, started once for the test JVM on the address that the app's
 * server settings name (pom.xml, stub.server), and a wait that runs the main looper while the app's requests are
 * answered on other threads; then new users, posts to the server's API, and what the tests read off the screens.
 */
public final class TestApp {
    /** The password of the users that the tests make (AccountJobsTest gives its own). */
    public static final String PASSWORD = "secret1";
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() % 10_000_000));
    private static ApiServer server;

    private TestApp() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            try {
                server = new ApiServer();
                server.start(URI.create(System.getProperty("miaoyi.server")).getPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The meter goes out of range: the screen says so at once, its main thread not held, and searches again 4 s later. */
    public static void goesOutOfRange(ClassicMeter meter, Activity screen) throws Exception {
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        meter.hangUp();
        long lost = System.currentTimeMillis();
        await(() -> "已断开".equals(text(screen, R.id.device_state_txt)));
        assertTrue(System.currentTimeMillis() - lost < 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    // ---- users and the server's API ----

    /** A phone number that no user has yet: 13 and nine digits, counted up in this JVM. */
    public static String newPhone() {
        return String.format("13%09d", PHONES.incrementAndGet());
    }

    /** Registers a new user with the password, as the register screen does (API 2-4); returns its phone. */
    public static String newUser(String password) {
        String phone = newPhone();
        postFields("userinfo/sendCode.action", "telePhone", phone, "type", "1");
        postFields("userinfo/checkCode.action", "telePhone", phone, "code", server().lastCode(phone));
        postFields("userinfo/register.action", "telePhone", phone, "password", password);
        return phone;
    }

    /** Logs the user in over the server's API (API 1), with a JPush alias of its own; returns the answer. */
    public static JsonObject logInOverApi(String phone, String password) {
        return postFields("userinfo/login.action", "telePhone", phone, "password", password, "platform", "1",
                "alias", "a" + phone);
    }

    /** Sets the sex of the user that logged in with this answer (API 8), as the first-run screen does. */
    public static void setSex(JsonObject login, String sex) {
        postFields("userinfo/updateUserInfo.action", "token", login.get("token").getAsString(),
                "id", login.get("userId").getAsString(), "sex", sex);
    }

    /** A new user (PASSWORD) with its sex set, whom logging in takes to MainActivity; returns its login answer. */
    public static JsonObject newUserWithSex(String sex) {
        JsonObject login = logInOverApi(newUser(PASSWORD), PASSWORD);
        setSex(login, sex);
        return login;
    }

    /** Logs in through the login form, as a user does, and waits until the app has stored the session; returns the form. */
    public static LoginActivity logInThroughForm(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.userName)).setText(phone);
        ((EditText) login.findViewById(R.id.userPassword)).setText(password);
        login.Btn_Login(null);
        await(() -> phone.equals(session().getString("teltPhone", "")));
        return login;
    }

    /** Logs a user of newUserWithSex in through the login form and opens the MainActivity that the app starts then. */
    public static MainActivity loggedIn(JsonObject user) {
        return awaitNext(logInThroughForm(user.get("phone").getAsString(), PASSWORD), MainActivity.class);
    }

    /** The app's session: SharedPreferences "USERDATE" (token, UserId, teltPhone, ...). */
    public static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("USERDATE", Context.MODE_PRIVATE);
    }

    /** Posts the JSON body to the server stand-in's API action, as the app sends it; returns the answer. */
    public static JsonObject post(String action, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/web/interfaces/" + action).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.next()).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a JSON object of the key/value pairs to the server stand-in's API action; returns the answer. */
    public static JsonObject postFields(String action, String... keyValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return post(action, body.toString());
    }

    // ---- screens ----

    /** The intent of the next screen that the activity has started (already), checked to be of this class. */
    public static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the next screen that the activity has started (already), checked to be of this class. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** Waits for the next screen that the activity starts; returns its intent, checked to be of this class. */
    public static Intent awaitStarted(Activity from, Class<?> cls) {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return started(from, cls);
    }

    /** Waits for the next screen that the activity starts, checks its class and builds it. */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, awaitStarted(from, cls)).setup().get();
    }

    /** The text of the TextView with this id in the activity. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the TextView with this id under the view (a list row, say). */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The drawable resource that the ImageView with this id in the activity shows. */
    public static int imageResource(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The message that the dialog shows. */
    public static String dialogMessage(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the QR code in the bitmap. */
    public static String decodeQrCode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The rows of a list (pull-to-refresh or not), without its header and footer views. */
    public static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The rows that a RecyclerView has laid out (-1 before it has an adapter), after a tick of the clock. */
    public static int rows(RecyclerView list) {
        tick();
        return list.getAdapter() == null ? -1 : list.getChildCount();
    }

    /** Lets the host's clock run on a little, for what the app does after a delay (layout, image batches). */
    public static boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return true;
    }

    /**
     * Plays the host's media provider: a picked image is the given picture file, and a file that the camera is to
     * write is scanned to its own address (for an app that targets SDK 22, Android passes such files through it).
     */
    public static void hostMedia(String picture) {
        Media.picture = picture;
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture});
            return cursor;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
