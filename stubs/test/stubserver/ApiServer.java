// Stands in for the app's own server (api-host.example/web/interfaces/, plus its upload and image hosts), which
// cannot be had. It answers the rows of shared/API.md in memory for runs and tests: accounts, SMS codes (logged
// to System.out as the SMS gateway's stand-in), sessions, readings and advice, cases, doctors, friends, points,
// banners and the app version; uploaded files and generated placeholder images are served under /files/.
// The glucometer vendor's authorisation (/SDK/v1/) is mounted from SdkAuthServer. Seed data: seed.json beside it.
// For the tests it keeps the last body posted to each action (lastRequest).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Every request passes through serve, which is synchronized like the public methods that tests
 * call, so the maps and lists below change one request at a time. A GET under /files/ is answered
 * from the in-memory files map. A POST under /web/interfaces/ is either parsed as multipart, for
 * the upload action, or parsed as JSON and handed to the handler registered in routes(). Any other
 * request gets a 404. Accounts, codes, tokens, readings, cases and uploaded files live only in
 * this object's fields. One counter, seq, numbers users, readings, friend requests, notices,
 * bindings and uploads alike.
 */
public class ApiServer {
    private static final String API = "/web/interfaces/";
    private static final String UPLOAD = "serchUserCase/uploadFile.action";
    private static final Gson GSON = new Gson();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};
    private static final long CODE_INTERVAL_MS = 60_000, CODE_VALID_MS = 600_000;
    private static final int CODES_PER_DAY = 5;

    // seed.json
    static class Seed {
        int registerPoints;
        Hospital hospital;
        List<Dept> departments;
        List<Doctor> doctors;
        Map<String, Map<String, String>> advice; // type "1" BP / "2" sugar -> level -> text
        Map<String, String> knowledge;           // date_type -> HTML
        Version version;
    }
    static class Hospital { String name, grade; List<String> banners; }
    static class Dept { String id, name, banner; }
    static class Doctor { String id, name, sex, phone, title, level, deptid, field, summary, type, status, color; Map<String, String> plan; }
    static class Version { String code, name, time, file; }

    static class User {
        String id, phone, password, name = "", sex = "", birth = "", address = "", idcard = "", alias = "";
        String photo = "", photoMini = "", height = "", weight = "", allergy = "", history = "";
        int points;
        final List<JsonObject> pointLog = new ArrayList<>();
        final Map<String, String> friends = new LinkedHashMap<>(); // friend id -> isshowdata
        final Set<String> followed = new HashSet<>(), depts = new HashSet<>();
    }
    static class Sms { String code, type; long sentAt; LocalDate day; int count; boolean used; }
    static class Reading { String id, userId, type, data; LocalDateTime time; }
    static class Case { String userId, type, date, photo, mini; }
    static class Binding { String id, userId, doctorId; }
    static class FriendRequest { String id, from, to, status = ""; }
    static class Notice { String id, to, requestId; }

    private final Seed seed;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();      // session token -> user id
    private final Map<String, String> resetTokens = new HashMap<>(); // token from forgetPassword -> phone
    private final Map<String, Sms> sms = new HashMap<>();                // "type:phone" -> last code
    private final Set<String> verifiedPhones = new HashSet<>();
    private final List<Reading> readings = new ArrayList<>();
    private final List<Case> cases = new ArrayList<>();
    private final List<Binding> bindings = new ArrayList<>();
    private final List<FriendRequest> requests = new ArrayList<>();
    private final List<Notice> notices = new ArrayList<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>(); // action -> the last body it was sent
    private int seq = 10000;
    private HttpServer server;
    private String base;

    public ApiServer() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/test/stubserver/seed.json"));
        }
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(r, Seed.class);
        }
        for (Doctor d : seed.doctors) {
            files.put("doctor_" + d.id + ".png", png(200, 200, d.color));
        }
        for (int i = 0; i < seed.hospital.banners.size(); i++) {
            files.put("banner_" + i + ".png", png(720, 300, seed.hospital.banners.get(i)));
        }
        for (Dept d : seed.departments) {
            files.put("dept_" + d.id + ".png", png(720, 300, d.banner));
        }
        routes();
    }

    /** Starts on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.createContext(SdkAuthServer.PATH, new SdkAuthServer());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** http://127.0.0.1:port, the value for the app's host settings. */
    public String baseUrl() {
        return base;
    }

    /** The last SMS code "sent" to this phone, or null. */
    public synchronized String lastCode(String phone) {
        Sms a = sms.get("1:" + phone), b = sms.get("0:" + phone);
        Sms s = a == null || (b != null && b.sentAt >= a.sentAt) ? b : a;
        return s == null ? null : s.code;
    }

    /** The last body posted to this action (e.g. "idata/getHealthNotice.action"), or null. */
    public synchronized JsonObject lastRequest(String action) {
        return lastRequests.get(action);
    }

    /** Serves data at /files/name, e.g. the release package named in seed.json's version record. */
    public synchronized void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    /** Stores a reading as API 19 does, at the given time ("yyyy-MM-dd HH:mm:ss"); returns its sdl_id. */
    public synchronized String addReading(String userId, String type, String healthdata, String createTime) {
        return addReading(userId, type, healthdata, LocalDateTime.parse(createTime, TIME));
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = new ApiServer();
        if (args.length > 1) {
            api.putFile(api.seed.version.file, Files.readAllBytes(Paths.get(args[1])));
        }
        api.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("app server stand-in at " + api.baseUrl() + API);
    }

    // ---- HTTP ----

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                String name = path.substring("/files/".length());
                byte[] data = files.get(name);
                if (data == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, contentType(name), data);
                }
                return;
            }
            if (!"POST".equals(ex.getRequestMethod()) || !path.startsWith(API)) {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            // rows 24 and 36 carry trailing spaces in their paths
            String action = path.substring(API.length()).trim();
            JsonObject answer;
            if (action.equals(UPLOAD)) {
                answer = upload(body, ex.getRequestHeaders().getFirst("Content-Type"));
            } else {
                Function<JsonObject, JsonObject> route = routes.get(action);
                if (route == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                String text = new String(body, StandardCharsets.UTF_8);
                JsonElement in = text.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(text);
                JsonObject request = in.isJsonObject() ? in.getAsJsonObject() : new JsonObject();
                lastRequests.put(action, request);
                answer = route.apply(request);
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    // ---- routes, by row of API.md ----

    private void routes() {
        routes.put("userinfo/login.action", this::login);                            // 1
        routes.put("userinfo/sendCode.action", this::sendCode);                      // 2
        routes.put("userinfo/checkCode.action", this::checkCode);                    // 3
        routes.put("userinfo/register.action", this::register);                      // 4
        routes.put("userinfo/forgetPassword.action", this::forgetPassword);          // 5
        routes.put("userinfo/resetPassword.action", this::resetPassword);            // 6
        routes.put("userinfo/getUserInfo.action", this::getUserInfo);                // 7
        routes.put("userinfo/updateUserInfo.action", this::updateUserInfo);          // 8
        routes.put("userinfo/addPhoto.action", this::addPhoto);                      // 9
        routes.put("integraluser/searchUserIntegral.action", this::points);          // 10
        routes.put("integraluser/bindUserIntegral.action", this::tip);               // 11
        routes.put("userinfo/searchUserInfo.action", this::searchUser);              // 12
        routes.put("userfriend/searchFriend.action", this::friends);                 // 13
        routes.put("userfriend/addFriend.action", this::addFriend);                  // 14
        routes.put("userfriend/updateFriend.action", this::answerFriend);            // 15
        routes.put("jpush/myJpushMsgList.action", this::notices);                    // 16
        routes.put("healthdata/searchHealthData.action", this::latest);              // 17
        routes.put("healthdata/historyHealthData.action", this::history);            // 18
        routes.put("healthdata/addHealthDate.action", this::addHealthData);          // 19
        routes.put("serchUserCase/searchCase.action", this::searchCase);             // 20
        routes.put("serchUserCase/addCase.action", this::addCase);                   // 21
        routes.put("serchUserCase/searchAllCase.action", this::searchAllCase);       // 22
        routes.put("userinfo/getUserHealth.action", this::getUserHealth);            // 23
        routes.put("userinfo/updateUserHealth.action", this::updateUserHealth);      // 24
        routes.put("doctor/searchDoctor.action", this::searchDoctor);                // 25
        routes.put("doctor/bindDoctor.action", this::bindDoctor);                    // 26
        routes.put("doctor/unBindDoctor.action", this::unbindDoctor);                // 27
        routes.put("doctor/searchDoctorInfo.action", this::doctorInfo);              // 28
        routes.put("doctor/getDepartment.action", this::departments);                // 29
        routes.put("doctor/getDoctorByDepartment.action", this::doctorsOfDept);      // 30
        routes.put("doctor/getDoctorByHospital.action", this::doctorsOfHospital);    // 31
        routes.put("doctor/doctorDepartment.action", this::signedDoctors);           // 32
        routes.put("doctor/doctorParticulars.action", this::doctorParticulars);      // 33
        routes.put("doctor/bindDeptDoctor.action", this::bindDeptDoctor);            // 34
        routes.put("userinfo/getDeptImage.action", this::banners);                   // 35
        routes.put("getVersion/getVersion.action", this::version);                   // 36
        routes.put("idata/getHealthWeekly.action", this::weekly);                    // 37
        routes.put("idata/getHealthNotice.action", this::notice);                    // 38
    }

    // 1
    private JsonObject login(JsonObject in) {
        User u = byPhone(s(in, "telePhone"));
        if (u == null || !u.password.equals(s(in, "password"))) {
            return o("code", 1, "message", "账号或密码错误");
        }
        u.alias = nz(s(in, "alias"));
        String token = newToken();
        tokens.put(token, u.id);
        JsonArray doctors = new JsonArray();
        Binding b = bindingOf(u.id);
        if (b != null) {
            doctors.add(o("doctorid", b.doctorId, "doctor_user_id", b.id));
        }
        return o("code", 0, "token", token, "userId", u.id, "name", u.name, "photo", u.photo, "phone", u.phone,
                "integral", String.valueOf(u.points), "sex", u.sex, "doctorId", doctors);
    }

    // 2: type "1" register, "0" forgotten password; the limits hold per phone and type
    private JsonObject sendCode(JsonObject in) {
        String phone = nz(s(in, "telePhone"));
        boolean register = "1".equals(s(in, "type"));
        String r;
        Sms last = sms.get((register ? "1:" : "0:") + phone);
        long now = System.currentTimeMillis();
        int today = last != null && last.day.equals(LocalDate.now()) ? last.count : 0;
        if (!phone.matches("1\\d{10}")) {
            r = "160042";
        } else if (register && byPhone(phone) != null) {
            r = "11111";
        } else if (!register && byPhone(phone) == null) {
            r = "22222";
        } else if (last != null && now - last.sentAt < CODE_INTERVAL_MS) {
            r = "900009";
        } else if (today >= CODES_PER_DAY) {
            r = "160040";
        } else {
            Sms s = new Sms();
            s.code = String.format("%06d", random.nextInt(1_000_000));
            s.type = register ? "1" : "0";
            s.sentAt = now;
            s.day = LocalDate.now();
            s.count = today + 1;
            sms.put(s.type + ":" + phone, s);
            System.out.println("[SMS] to " + phone + ": verification code " + s.code);
            r = "000000";
        }
        return o("code", r, "message", r, "telePhone", phone);
    }

    private boolean takeCode(String phone, String type, String code) {
        Sms s = sms.get(type + ":" + phone);
        if (s == null || s.used || !s.code.equals(code)
                || System.currentTimeMillis() - s.sentAt > CODE_VALID_MS) {
            return false;
        }
        s.used = true;
        return true;
    }

    // 3
    private JsonObject checkCode(JsonObject in) {
        String phone = nz(s(in, "telePhone"));
        if (!takeCode(phone, "1", s(in, "code"))) {
            return o("code", "99999", "token", "");
        }
        verifiedPhones.add(phone);
        return o("code", "0", "token", newToken());
    }

    // 4: only for a phone whose code was checked (3)
    private JsonObject register(JsonObject in) {
        String phone = nz(s(in, "telePhone")), password = nz(s(in, "password"));
        if (byPhone(phone) != null) {
            return o("code", "9999", "telePhone", phone);
        }
        if (password.isEmpty() || !verifiedPhones.remove(phone)) {
            return o("code", "99999", "telePhone", phone);
        }
        User u = new User();
        u.id = String.valueOf(++seq);
        u.phone = phone;
        u.password = password;
        users.add(u);
        addPoints(u, "0", "注册赠送积分", seed.registerPoints);
        return o("code", "001002", "telePhone", phone);
    }

    // 5
    private JsonObject forgetPassword(JsonObject in) {
        String phone = nz(s(in, "telePhone"));
        if (byPhone(phone) == null || !takeCode(phone, "0", s(in, "checkCode"))) {
            return o("code", "99999", "token", "", "messgae", "验证码错误");
        }
        String token = newToken();
        resetTokens.put(token, phone);
        return o("code", "0", "token", token, "messgae", "验证成功", "telePhone", phone);
    }

    // 6
    private JsonObject resetPassword(JsonObject in) {
        String phone = nz(s(in, "telePhone")), password = nz(s(in, "newPassword"));
        String token = nz(s(in, "token"));
        User u = byPhone(phone);
        if (u == null || password.isEmpty() || !phone.equals(resetTokens.get(token))) {
            return o("code", "99999");
        }
        resetTokens.remove(token);
        u.password = password;
        return o("code", "0");
    }

    // 7
    private JsonObject getUserInfo(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999", "messgae", "登录已失效，请重新登录");
        }
        return o("code", "0", "messgae", "", "mobilephone", u.phone, "sex", u.sex, "username", u.name,
                "birth", u.birth, "address", u.address, "idcard", u.idcard);
    }

    // 8
    private JsonObject updateUserInfo(JsonObject in) {
        User u = byToken(in);
        if (u == null || !u.id.equals(s(in, "id"))) {
            return o("code", "99999", "message", "登录已失效，请重新登录");
        }
        u.sex = or(s(in, "sex"), u.sex);
        u.birth = or(s(in, "birth"), u.birth);
        u.address = or(s(in, "address"), u.address);
        u.idcard = or(s(in, "idcard"), u.idcard);
        u.name = or(s(in, "name"), u.name);
        return o("code", "001003", "message", "修改成功");
    }

    // 9
    private JsonObject addPhoto(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999");
        }
        u.photo = or(s(in, "photo"), u.photo);
        u.photoMini = or(s(in, "photomini"), u.photoMini);
        return o("code", "001003", "photo", u.photo, "photomini", u.photoMini);
    }

    // 10
    private JsonObject points(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999");
        }
        JsonArray log = new JsonArray();
        for (int i = u.pointLog.size() - 1; i >= 0; i--) {
            log.add(u.pointLog.get(i));
        }
        return o("code", "0", "userIntegral", String.valueOf(u.points), "caseUser", log);
    }

    private void addPoints(User u, String type, String content, int amount) {
        u.points += "0".equals(type) ? amount : -amount;
        u.pointLog.add(o("type", type, "content", content, "integral", String.valueOf(amount),
                "create_time", LocalDateTime.now().format(TIME)));
    }

    // 11: tip a doctor from the user's points
    private JsonObject tip(JsonObject in) {
        User u = byToken(in);
        Doctor d = doctor(s(in, "doctorid"));
        int amount;
        try {
            amount = Integer.parseInt(nz(s(in, "integral")).trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (u == null) {
            return o("code", "99999", "messgae", "登录已失效");
        }
        if (d == null || amount <= 0) {
            return o("code", "99999", "messgae", "打赏失败");
        }
        if (amount > u.points) {
            return o("code", "99999", "messgae", "积分不足");
        }
        addPoints(u, "1", "打赏" + d.name + "医生", amount);
        return o("code", "001003", "messgae", "打赏成功");
    }

    // 12: result[0].code "99999" = nobody found
    private JsonObject searchUser(JsonObject in) {
        User u = byToken(in);
        User f = byPhone(s(in, "phone"));
        JsonArray result = new JsonArray();
        if (u == null || f == null) {
            result.add(o("code", "99999"));
        } else {
            result.add(o("code", "0", "alias", f.alias, "ID", f.id, "username", displayName(f), "phone", f.phone,
                    "photoMini", f.photoMini, "issuccess", u.friends.containsKey(f.id) ? "0" : "1"));
        }
        return o("result", result);
    }

    // 13
    private JsonObject friends(JsonObject in) {
        User u = byToken(in);
        JsonArray result = new JsonArray();
        if (u != null) {
            for (Map.Entry<String, String> e : u.friends.entrySet()) {
                User f = userById(e.getKey());
                result.add(o("id", f.id, "name", displayName(f), "photo", f.photoMini, "health_score", healthScore(f),
                        "isshowdata", e.getValue()));
            }
        }
        return o("code", result.size() == 0 ? "99999" : "0", "result", result);
    }

    // share of the user's readings in the normal range, in percent; "" with no readings
    private String healthScore(User u) {
        int all = 0, normal = 0;
        for (Reading r : readings) {
            if (r.userId.equals(u.id)) {
                all++;
                if (level(r).equals("normal")) normal++;
            }
        }
        return all == 0 ? "" : String.valueOf(Math.round(100.0 * normal / all));
    }

    // 14: a request to friendID and a notice for them
    private JsonObject addFriend(JsonObject in) {
        User u = byToken(in);
        User f = userById(s(in, "friendID"));
        if (u == null || f == null || f == u || u.friends.containsKey(f.id) || pending(u.id, f.id) != null) {
            return o("code", "99999");
        }
        FriendRequest r = new FriendRequest();
        r.id = String.valueOf(++seq);
        r.from = u.id;
        r.to = f.id;
        requests.add(r);
        Notice n = new Notice();
        n.id = String.valueOf(++seq);
        n.to = f.id;
        n.requestId = r.id;
        notices.add(n);
        return o("code", "001002");
    }

    private FriendRequest pending(String from, String to) {
        for (FriendRequest r : requests) {
            if (r.from.equals(from) && r.to.equals(to) && r.status.isEmpty()) return r;
        }
        return null;
    }

    // 15: issuccess "0" agree / "1" refuse
    private JsonObject answerFriend(JsonObject in) {
        User u = byToken(in);
        String answer = nz(s(in, "issuccess"));
        FriendRequest r = null;
        for (FriendRequest x : requests) {
            if (x.id.equals(s(in, "userfriendid"))) r = x;
        }
        if (u == null || r == null || !r.to.equals(u.id) || !r.status.isEmpty()
                || !(answer.equals("0") || answer.equals("1"))) {
            return o("code", "99999");
        }
        r.status = answer;
        if (answer.equals("0")) {
            String show = or(s(in, "isshowdata"), "0");
            u.friends.put(r.from, show);
            userById(r.from).friends.put(u.id, show);
        }
        return o("code", "001003");
    }

    // 16
    private JsonObject notices(JsonObject in) {
        User u = byToken(in);
        JsonArray list = new JsonArray();
        for (int i = notices.size() - 1; u != null && i >= 0; i--) {
            Notice n = notices.get(i);
            if (!n.to.equals(u.id)) continue;
            FriendRequest r = null;
            for (FriendRequest x : requests) {
                if (x.id.equals(n.requestId)) r = x;
            }
            User from = userById(r.from);
            list.add(o("name", displayName(from), "message", "请求添加您为好友", "photoMini", from.photoMini,
                    "isread", r.status.isEmpty() ? "1" : "0", "issuccess", r.status, "alias", from.alias,
                    "jpushid", n.id, "userfriendid", r.id));
        }
        return o("code", list.size() == 0 ? "99999" : "0", "msgList", list);
    }

    // 17: all readings of the type, oldest first (callers show the last)
    private JsonObject latest(JsonObject in) {
        String userId = nz(s(in, "userID")), type = nz(s(in, "type"));
        JsonArray list = new JsonArray();
        for (Reading r : since(userId, type, LocalDateTime.MIN)) {
            list.add(o("healthdata", r.data, "createdate", r.time.format(TIME), "sdl_id", r.id));
        }
        return o("code", list.size() == 0 ? "99999" : "0", "doctorList", list);
    }

    // 18: readings of the last day/week/month, newest first, `rows` a page, grouped by day within the page
    private JsonObject history(JsonObject in) {
        User u = byToken(in);
        int rows = Math.max(1, intOr(s(in, "rows"), 10));
        int page = Math.max(1, intOr(s(in, "pages"), 1));
        List<Reading> found = u == null ? new ArrayList<>() : since(u.id, nz(s(in, "healthType")), dateType(s(in, "dateType")));
        Collections.reverse(found);
        JsonArray datalist = new JsonArray();
        JsonArray day = null;
        String dayKey = "";
        for (int i = (page - 1) * rows; i < found.size() && i < page * rows; i++) {
            Reading r = found.get(i);
            String key = r.time.toLocalDate().toString();
            if (day == null || !key.equals(dayKey)) {
                day = new JsonArray();
                dayKey = key;
                datalist.add(o("value", day));
            }
            day.add(o("healthdata", r.data, "create_time", r.time.format(TIME), "sdl_id", r.id));
        }
        int allPages = (found.size() + rows - 1) / rows;
        return o("code", u == null ? "99999" : "0", "allPages", String.valueOf(allPages), "pages", String.valueOf(page),
                "rows", String.valueOf(rows), "datalist", datalist);
    }

    private static LocalDateTime dateType(String dateType) {
        if ("day".equals(dateType)) return LocalDate.now().atStartOfDay();
        if ("week".equals(dateType)) return LocalDateTime.now().minusWeeks(1);
        if ("month".equals(dateType)) return LocalDateTime.now().minusMonths(1);
        if ("year".equals(dateType)) return LocalDateTime.now().minusYears(1);
        return LocalDateTime.MIN;
    }

    // the user's readings of a type since a time, oldest first
    private List<Reading> since(String userId, String type, LocalDateTime from) {
        List<Reading> list = new ArrayList<>();
        for (Reading r : readings) {
            if (r.userId.equals(userId) && r.type.equals(type) && !r.time.isBefore(from)) list.add(r);
        }
        list.sort((a, b) -> a.time.compareTo(b.time));
        return list;
    }

    // 19: "sys,dia,pulse" (type 1) or "value[,meal]" (type 2, meal 1 before / 2 after, 0 not given)
    private JsonObject addHealthData(JsonObject in) {
        String id = addReading(s(in, "userID"), s(in, "type"), s(in, "healthdata"), LocalDateTime.now());
        return id == null ? o("code", "99999") : o("code", "0", "sdl_id", id);
    }

    private String addReading(String userId, String type, String data, LocalDateTime time) {
        if (userById(userId) == null || data == null) {
            return null;
        }
        String[] p = data.split(",");
        try {
            if ("1".equals(type) && p.length == 3) {
                data = Integer.parseInt(p[0].trim()) + "," + Integer.parseInt(p[1].trim()) + "," + Integer.parseInt(p[2].trim());
            } else if ("2".equals(type) && p.length <= 2) {
                String meal = p.length == 2 ? p[1].trim() : "0";
                if (!meal.matches("[012]")) return null;
                data = Double.parseDouble(p[0].trim()) + "," + meal;
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        Reading r = new Reading();
        r.id = String.valueOf(++seq);
        r.userId = userId;
        r.type = type;
        r.data = data;
        r.time = time;
        readings.add(r);
        return r.id;
    }

    // 20
    private JsonObject searchCase(JsonObject in) {
        JsonArray groups = caseGroups(nz(s(in, "userID")), nz(s(in, "type")), false);
        return o("code", groups.size() == 0 ? "99999" : "0", "userCaseData", groups);
    }

    // cases grouped by upload date, newest first
    private JsonArray caseGroups(String userId, String type, boolean withPhoto) {
        Map<String, JsonArray> byDate = new LinkedHashMap<>();
        for (int i = cases.size() - 1; i >= 0; i--) {
            Case c = cases.get(i);
            if (!c.userId.equals(userId) || (type != null && !c.type.equals(type))) continue;
            JsonObject v = withPhoto ? o("miniphoto", c.mini, "photo", c.photo) : o("miniphoto", c.mini);
            byDate.computeIfAbsent(c.date, k -> new JsonArray()).add(v);
        }
        List<String> dates = new ArrayList<>(byDate.keySet());
        dates.sort(Collections.reverseOrder());
        JsonArray groups = new JsonArray();
        for (String d : dates) {
            groups.add(o("date", d, "value", byDate.get(d)));
        }
        return groups;
    }

    // 21: type "1" case, "2" image, "3" check-up
    private JsonObject addCase(JsonObject in) {
        Case c = new Case();
        c.userId = nz(s(in, "userID"));
        c.type = nz(s(in, "type"));
        c.photo = nz(s(in, "photo"));
        c.mini = nz(s(in, "miniphoto"));
        String date = nz(s(in, "uploadTime"));
        c.date = date.length() >= 10 ? date.substring(0, 10) : LocalDate.now().toString();
        if (userById(c.userId) == null || !c.type.matches("[123]") || c.photo.isEmpty() || c.mini.isEmpty()) {
            return o("code", "99999");
        }
        cases.add(c);
        return o("code", "001002");
    }

    // 22
    private JsonObject searchAllCase(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "901999", "messgae", "登录已失效，请重新登录", "allCase", new JsonArray());
        }
        JsonArray groups = caseGroups(u.id, null, true);
        return groups.size() == 0 ? o("code", "901999", "messgae", "暂无记录", "allCase", groups)
                : o("code", "0", "messgae", "", "allCase", groups);
    }

    // 23: xueya / xuetang are the latest readings
    private JsonObject getUserHealth(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999", "messgae", "登录已失效，请重新登录");
        }
        return o("code", "0", "messgae", "", "height", u.height, "weight", u.weight, "allergy", u.allergy,
                "previous_history", u.history, "sex", u.sex, "birth", u.birth,
                "xueya", lastData(u.id, "1"), "xuetang", lastData(u.id, "2"));
    }

    private String lastData(String userId, String type) {
        List<Reading> list = since(userId, type, LocalDateTime.MIN);
        return list.isEmpty() ? "" : list.get(list.size() - 1).data;
    }

    // 24: the editors send one field, the rest ""
    private JsonObject updateUserHealth(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999");
        }
        u.height = orNonEmpty(s(in, "height"), u.height);
        u.weight = orNonEmpty(s(in, "weight"), u.weight);
        u.allergy = orNonEmpty(s(in, "allergy"), u.allergy);
        u.history = orNonEmpty(s(in, "previous_history"), u.history);
        return o("code", "001003");
    }

    // 25: doctors of a kind ("1" community); Bang = bound (status "2"), Guan = followed (status "3"), Wu = the rest;
    // a request without a token (WumingFragment's open list) gets them all in Bang, the list that caller shows
    private JsonObject searchDoctor(JsonObject in) {
        User u = byToken(in);
        JsonArray bang = new JsonArray(), guan = new JsonArray(), wu = new JsonArray();
        if (s(in, "token") != null && u == null) {
            return o("code", "99999", "message", "登录已失效，请重新登录", "resultListBang", bang, "resultListGuan", guan, "resultListWu", wu);
        }
        Binding b = u == null ? null : bindingOf(u.id);
        for (Doctor d : seed.doctors) {
            if (!d.type.equals(s(in, "community"))) continue;
            if (u == null) {
                bang.add(doctorCard(d, d.status, "0"));
            } else if (b != null && b.doctorId.equals(d.id)) {
                bang.add(doctorCard(d, "2", "0"));
            } else if (u != null && u.followed.contains(d.id)) {
                guan.add(doctorCard(d, "3", "1"));
            } else {
                wu.add(doctorCard(d, d.status, "0"));
            }
        }
        return o("code", "0", "message", "", "resultListBang", bang, "resultListGuan", guan, "resultListWu", wu);
    }

    private JsonObject doctorCard(Doctor d, String status, String follow) {
        return o("id", d.id, "name", d.name, "sex", d.sex.equals("1") ? "女" : "男", "photo", photo(d), "phone", d.phone,
                "duty", d.title, "department", dept(d.deptid).name, "status", status, "professionalField", d.field,
                "workingUnit", seed.hospital.name, "workingUnitGrade", seed.hospital.grade, "isfollow", follow,
                "doctor_type", d.type);
    }

    // 26: one bound doctor at a time
    private JsonObject bindDoctor(JsonObject in) {
        User u = byToken(in);
        Doctor d = doctor(s(in, "doctorID"));
        if (u == null || d == null || bindingOf(u.id) != null) {
            return o("code", "99999");
        }
        Binding b = new Binding();
        b.id = String.valueOf(++seq);
        b.userId = u.id;
        b.doctorId = d.id;
        bindings.add(b);
        return o("code", "0", "bindDoctorMessage", o("id", b.id));
    }

    // 27: ID = the binding id from 26 (login's doctor_user_id)
    private JsonObject unbindDoctor(JsonObject in) {
        for (Binding b : bindings) {
            if (b.id.equals(s(in, "ID"))) {
                bindings.remove(b);
                return o("code", "001004");
            }
        }
        return o("code", "99999");
    }

    // 28: param = the doctor's telephone
    private JsonObject doctorInfo(JsonObject in) {
        Doctor d = null;
        for (Doctor x : seed.doctors) {
            if (x.phone.equals(s(in, "param"))) d = x;
        }
        return byToken(in) == null || d == null ? o("code", "99999") : doctorDetail(d);
    }

    private JsonObject doctorDetail(Doctor d) {
        JsonObject plan = new JsonObject();
        for (String day : DAYS) {
            plan.addProperty(day + "_plan", d.plan.get(day));
        }
        JsonArray plans = new JsonArray();
        plans.add(plan);
        return o("code", "0", "name", d.name, "title", d.title, "dept", dept(d.deptid).name, "workingUnit", seed.hospital.name,
                "summary", d.summary, "miniphoto", photo(d), "workPlan", plans);
    }

    // 29
    private JsonObject departments(JsonObject in) {
        if (byToken(in) == null) {
            return o("code", "99999");
        }
        JsonArray list = new JsonArray();
        for (Dept d : seed.departments) {
            list.add(o("deptid", d.id, "deptname", d.name, "hospitalname", seed.hospital.name));
        }
        return o("code", "0", "resultMap", list);
    }

    // 30
    private JsonObject doctorsOfDept(JsonObject in) {
        String deptid = s(in, "deptid");
        if (byToken(in) == null || dept(deptid).id == null) {
            return o("code", "99999");
        }
        JsonArray list = new JsonArray();
        for (Doctor d : seed.doctors) {
            if (d.deptid.equals(deptid)) list.add(doctorRow(d));
        }
        return o("code", "0", "resultMap", list);
    }

    // 31
    private JsonObject doctorsOfHospital(JsonObject in) {
        if (byToken(in) == null) {
            return o("code", "99999");
        }
        JsonArray list = new JsonArray();
        for (Doctor d : seed.doctors) {
            list.add(doctorRow(d));
        }
        return o("code", "0", "resultMap", list);
    }

    // rotaDoctor "Y" when today's clinic plan has a session
    private JsonObject doctorRow(Doctor d) {
        String today = d.plan.get(DAYS[LocalDate.now().getDayOfWeek().getValue() - 1]);
        boolean onDuty = !Arrays.asList(today.split(",")).stream().allMatch("休息"::equals);
        return o("doctorid", d.id, "doctorname", d.name, "telephone", d.phone, "sex", d.sex, "miniphoto", photo(d),
                "title", d.title, "doctor_level", d.level, "rotaDoctor", onDuty ? "Y" : "N");
    }

    // 32: doctors the user signed through a QR code (34): followed doctors and those of joined departments
    private JsonObject signedDoctors(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999");
        }
        JsonArray list = new JsonArray();
        for (Doctor d : seed.doctors) {
            if (u.followed.contains(d.id) || u.depts.contains(d.deptid)) {
                list.add(o("doctorid", d.id, "doctorname", d.name, "miniphoto", photo(d), "telephone", d.phone));
            }
        }
        return o("code", "0", "resultMap", list);
    }

    // 33 (no caller): a doctor's particulars by id
    private JsonObject doctorParticulars(JsonObject in) {
        Doctor d = doctor(or(s(in, "doctorid"), s(in, "id")));
        return d == null ? o("code", "99999") : doctorDetail(d);
    }

    // 34: from a scanned QR: follow the doctor and/or join the department
    private JsonObject bindDeptDoctor(JsonObject in) {
        User u = userById(s(in, "patientid"));
        String doctorid = nz(s(in, "doctorid")), deptid = nz(s(in, "deptid"));
        boolean withDept = !deptid.isEmpty() && !deptid.equals("0");
        if (u == null || (doctorid.isEmpty() && !withDept)) {
            return o("code", "99999", "message", "二维码无效");
        }
        if ((!doctorid.isEmpty() && doctor(doctorid) == null) || (withDept && dept(deptid).id == null)) {
            return o("code", "99999", "message", "没有找到该医生或科室");
        }
        if ((doctorid.isEmpty() || u.followed.contains(doctorid)) && (!withDept || u.depts.contains(deptid))) {
            return o("code", "99999", "message", "您已绑定过");
        }
        if (!doctorid.isEmpty()) u.followed.add(doctorid);
        if (withDept) u.depts.add(deptid);
        return o("code", "001002", "message", "绑定成功");
    }

    // 35: the joined department's picture first, else the hospital's
    private JsonObject banners(JsonObject in) {
        User u = byToken(in);
        if (u == null) {
            return o("code", "99999", "message", "登录已失效，请重新登录");
        }
        String first = base + "/files/banner_0.png";
        for (Dept d : seed.departments) {
            if (u.depts.contains(d.id)) first = base + "/files/dept_" + d.id + ".png";
        }
        return o("code", "001000", "base_image", first, "js_image1", base + "/files/banner_1.png",
                "js_image2", base + "/files/banner_2.png", "message", "");
    }

    // 36
    private JsonObject version(JsonObject in) {
        if (!"android".equals(s(in, "type"))) {
            return o("code", "99999");
        }
        Version v = seed.version;
        return o("code", "0", "version_code", v.code, "version_name", v.name, "download_path", base + "/files/" + v.file,
                "upload_time", v.time);
    }

    // 37: date_type "0" the latest reading, "1" the last week, "2" the last month; type "1" BP / "2" sugar
    private JsonObject weekly(JsonObject in) {
        User u = byToken(in);
        String type = nz(s(in, "type")), dateType = nz(s(in, "date_type"));
        String text = "";
        if (u != null && dateType.equals("0")) {
            String last = lastId(u.id, type);
            text = last == null ? "" : readingAdvice(reading(last));
        } else if (u != null) {
            text = report(since(u.id, type, dateType.equals("2") ? LocalDateTime.now().minusMonths(1)
                    : LocalDateTime.now().minusWeeks(1)), type, dateType.equals("2") ? "近一月" : "近一周");
        }
        return o("code", u == null ? "99999" : "0", "resultMap", o("presentation", encode(text)));
    }

    private String lastId(String userId, String type) {
        List<Reading> list = since(userId, type, LocalDateTime.MIN);
        return list.isEmpty() ? null : list.get(list.size() - 1).id;
    }

    // 38: {token, id = sdl_id} the advice for one reading; {token, type, date_type, id} a knowledge text
    private JsonObject notice(JsonObject in) {
        User u = byToken(in);
        String text = "";
        if (u != null && !nz(s(in, "type")).isEmpty()) {
            String html = seed.knowledge.get(nz(s(in, "date_type")));
            text = html != null ? html : seed.knowledge.values().iterator().next();
        } else if (u != null) {
            Reading r = reading(s(in, "id"));
            text = r != null && r.userId.equals(u.id) ? readingAdvice(r) : "没有找到这次测量的记录。";
        }
        return o("code", u == null ? "99999" : "0", "presentation", encode(text));
    }

    // ---- advice from readings ----

    // "normal" / "high" / "low"
    private static String level(Reading r) {
        String[] p = r.data.split(",");
        if (r.type.equals("1")) {
            int sys = Integer.parseInt(p[0]), dia = Integer.parseInt(p[1]);
            return sys >= 140 || dia >= 90 ? "high" : sys < 90 || dia < 60 ? "low" : "normal";
        }
        double v = Double.parseDouble(p[0]);
        return v < 3.9 ? "low" : v > (p[1].equals("2") ? 7.8 : 6.1) ? "high" : "normal";
    }

    private static String levelWord(String level) {
        return level.equals("high") ? "偏高" : level.equals("low") ? "偏低" : "正常";
    }

    private static String describe(Reading r) {
        String[] p = r.data.split(",");
        if (r.type.equals("1")) {
            return "血压 " + p[0] + "/" + p[1] + " mmHg，心率 " + p[2] + " 次/分";
        }
        return (p[1].equals("1") ? "餐前" : p[1].equals("2") ? "餐后" : "") + "血糖 " + p[0] + " mmol/L";
    }

    private String readingAdvice(Reading r) {
        String level = level(r);
        return "{NAME}{GENDER}，您于 " + r.time.format(TIME) + " 测得" + describe(r) + "，结果" + levelWord(level) + "。"
                + seed.advice.get(r.type).get(level);
    }

    private String report(List<Reading> list, String type, String period) {
        if (list.isEmpty()) {
            return "";
        }
        Map<String, Integer> count = new HashMap<>();
        StringBuilder rows = new StringBuilder();
        double[] sum = new double[3];
        for (Reading r : list) {
            String level = level(r);
            count.merge(level, 1, Integer::sum);
            String[] p = r.data.split(",");
            for (int i = 0; i < (type.equals("1") ? 3 : 1); i++) sum[i] += Double.parseDouble(p[i]);
            rows.append("<tr><td>").append(r.time.format(TIME)).append("</td><td>").append(describe(r))
                    .append("</td><td>").append(levelWord(level)).append("</td></tr>");
        }
        int n = list.size();
        String avg = type.equals("1")
                ? String.format("平均血压 %.0f/%.0f mmHg，平均心率 %.0f 次/分", sum[0] / n, sum[1] / n, sum[2] / n)
                : String.format("平均血糖 %.1f mmol/L", sum[0] / n);
        int high = count.getOrDefault("high", 0), low = count.getOrDefault("low", 0);
        String worst = high == 0 && low == 0 ? "normal" : high >= low ? "high" : "low";
        return "<html><body><h3>{NAME}{GENDER}</h3><p>" + period + (type.equals("1") ? "血压" : "血糖") + "报告："
                + "共测量 " + n + " 次，正常 " + count.getOrDefault("normal", 0) + " 次，偏高 " + high + " 次，偏低 " + low
                + " 次；" + avg + "。</p><table border=\"1\" cellspacing=\"0\"><tr><th>时间</th><th>测量值</th><th>结果</th></tr>"
                + rows + "</table><p>" + seed.advice.get(type).get(worst) + "</p></body></html>";
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- F: multipart upload, parts "file" and "token" ----

    private JsonObject upload(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> names = new HashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(nz(contentType));
        if (bm.find()) {
            byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            for (int at = indexOf(body, delim, 0); at >= 0; ) {
                int start = at + delim.length + 2;
                int next = indexOf(body, delim, start);
                int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (next < 0 || head < 0 || head > next) break;
                String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
                Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(headers);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                if (name.find()) {
                    parts.put(name.group(1), Arrays.copyOfRange(body, head + 4, next - 2));
                    names.put(name.group(1), file.find() ? file.group(1) : "");
                }
                at = next;
            }
        }
        byte[] token = parts.get("token");
        if (token != null && !tokens.containsKey(new String(token, StandardCharsets.UTF_8).trim())) {
            return o("code", "99999", "message", "登录已失效，请重新登录");
        }
        BufferedImage image = null;
        try {
            image = parts.containsKey("file") ? ImageIO.read(new ByteArrayInputStream(parts.get("file"))) : null;
        } catch (IOException e) {
            // not an image
        }
        if (image == null) {
            return o("code", "99999", "message", "请上传图片文件");
        }
        Matcher ext = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(names.get("file"));
        String id = "upload_" + (++seq);
        String big = id + "." + (ext.find() ? ext.group(1).toLowerCase() : "jpg"), mini = id + "_mini.png";
        files.put(big, parts.get("file"));
        files.put(mini, thumbnail(image, 200));
        return o("code", "0", "message", "/files/" + big, "minimage", "/files/" + mini);
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- images ----

    private static byte[] png(int w, int h, String color) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(color));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return pngBytes(img);
    }

    private static byte[] thumbnail(BufferedImage src, int max) {
        double scale = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale)), h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return pngBytes(img);
    }

    private static byte[] pngBytes(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private String photo(Doctor d) {
        return base + "/files/doctor_" + d.id + ".png";
    }

    // ---- lookups and JSON helpers ----

    private User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    private User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) return u;
        }
        return null;
    }

    private User byToken(JsonObject in) {
        String token = s(in, "token");
        return token == null ? null : userById(tokens.get(token));
    }

    private String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    private static String displayName(User u) {
        return u.name.isEmpty() ? u.phone : u.name;
    }

    private Binding bindingOf(String userId) {
        for (Binding b : bindings) {
            if (b.userId.equals(userId)) return b;
        }
        return null;
    }

    private Doctor doctor(String id) {
        for (Doctor d : seed.doctors) {
            if (d.id.equals(id)) return d;
        }
        return null;
    }

    private Dept dept(String id) {
        for (Dept d : seed.departments) {
            if (d.id.equals(id)) return d;
        }
        return new Dept();
    }

    private Reading reading(String id) {
        for (Reading r : readings) {
            if (r.id.equals(id)) return r;
        }
        return null;
    }

    private static String s(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static String or(String v, String fallback) {
        return v == null ? fallback : v;
    }

    private static String orNonEmpty(String v, String fallback) {
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    private static int intOr(String v, int fallback) {
        try {
            return Integer.parseInt(nz(v).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return j;
    }
}
