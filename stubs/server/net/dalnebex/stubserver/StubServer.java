// Stands in for the app's backend: the API host (v2 signed JSON and the legacy /api endpoints), the
// action-log host (CaulySlideAct, /act), the ad-list host (CaulySlideImp), the ad images and landing
// pages, and the link shortener. State lives in memory; the data (ads, products, notices...) comes
// from stubserver/data.json on the class path. Start: new StubServer().start() returns the base URL.
package net.dalnebex.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class StubServer {

    public static class Account {
        public String userCd, email, password, name, joinPath, udid, referrer, gcmKey, lastCheckin;
        public String status = "normal";
        public boolean myInfoRewarded;
        public int checkins;
        public final JsonObject myInfo = new JsonObject();
        public final Ledger ledger = new Ledger();
        public final Set<String> completed = new HashSet<>();
        public final List<JsonObject> withdrawals = new ArrayList<>();
    }

    private static class Nonce {
        final String udid;
        final long issuedAt = System.currentTimeMillis();

        Nonce(String udid) { this.udid = udid; }
    }

    private static final long NONCE_LIFE = 30 * 60 * 1000L;
    private static final List<String> METHODS = Arrays.asList("impress", "click", "confirm", "complete", "skip", "cancel");

    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private String base;
    private int nextUser = 100001, nextWithdrawal = 1;

    /** Apps older than this get -9999 (update needed); a maintenance text makes every API answer -8888. */
    public String minVersion, maintenance;
    /** The version get_latest_version answers. */
    public String latestVersion;
    /** The Facebook flag friends_enable answers: "1" on, "0" off. */
    public String facebookUse;
    /** What the server received and did, for tests and the start command. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, String> gcmIds = new HashMap<>();
    public final Set<String> devices = new HashSet<>();
    public final List<JsonObject> inquiries = new ArrayList<>();
    public final List<String> mails = new ArrayList<>(), signouts = new ArrayList<>(), uploads = new ArrayList<>();
    private final Map<String, Nonce> nonces = new HashMap<>();
    private final Map<String, String> shortLinks = new LinkedHashMap<>();
    private final Map<String, Integer> completions = new HashMap<>();

    public StubServer() {
        data = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/data.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        minVersion = data.get("min_version").getAsString();
        latestVersion = data.get("version").getAsString();
        facebookUse = data.getAsJsonObject("friends").get("fb_use").getAsString();
    }

    /** Starts on a free loopback port and returns the base URL, e.g. http://127.0.0.1:40123. */
    public String start() throws java.io.IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        if (http != null) http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(new StubServer().start());
        Thread.currentThread().join();
    }

    public synchronized Account account(String emailOrUserCd) {
        return who(emailOrUserCd);
    }

    // ---------------------------------------------------------------- transport

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8", location;
        byte[] body;
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        Reply out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] raw = ex.getRequestBody().readAllBytes();
            calls.add(ex.getRequestMethod() + " " + path);
            JsonObject p = new JsonObject();
            JsonObject body = null;
            params(p, ex.getRequestURI().getRawQuery());
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (text.startsWith("{")) {
                body = JsonParser.parseString(text).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) p.add(e.getKey(), e.getValue());
            } else if (!contentType.startsWith("multipart/")) {
                params(p, text);
            }
            synchronized (this) {
                out = path.startsWith("/v2/") ? v2(path, body) : route(path, p, text);
            }
        } catch (RuntimeException e) {
            out = json(ret(-400, "Bad request: " + e));
            out.status = 400;
        }
        if (out.location != null) ex.getResponseHeaders().set("Location", out.location);
        ex.getResponseHeaders().set("Content-Type", out.type);
        ex.sendResponseHeaders(out.status, out.body.length == 0 ? -1 : out.body.length);
        ex.getResponseBody().write(out.body);
        ex.close();
    }

    /** Form or query text; the parameter json (and the shortener's dummy) carries a JSON object. */
    private static void params(JsonObject p, String text) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String k = decode(pair.substring(0, eq)), v = decode(pair.substring(eq + 1));
            if ((k.equals("json") || k.equals("dummy")) && v.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(v).getAsJsonObject().entrySet()) {
                    p.add(e.getKey(), e.getValue());
                }
            } else {
                p.addProperty(k, v);
            }
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String str(JsonObject p, String key) {
        JsonElement e = p == null ? null : p.get(key);
        if (e == null || e.isJsonNull()) return null;
        String s = e.getAsString();
        return s.equals("null") ? null : s;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static JsonObject ret(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_cd", code);
        o.addProperty("ret_msg", message);
        return o;
    }

    private static Reply json(JsonObject o) {
        Reply r = new Reply();
        r.body = new Gson().toJson(o).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply page(String title, String html) {
        Reply r = new Reply();
        r.type = "text/html; charset=utf-8";
        r.body = (html != null ? html : "<html><body><h3>" + title + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply status(int status, String message) {
        Reply r = json(ret(-400, message));
        r.status = status;
        return r;
    }

    private Reply redirect(String url) {
        Reply r = page("Moved", null);
        r.status = 302;
        r.location = url;
        return r;
    }

    private static Reply png(String path) {
        int w = path.contains("icon") ? 48 : 160, h = path.contains("icon") ? 48 : path.contains("screen") ? 240 : 100;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", bytes);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        Reply r = new Reply();
        r.type = "image/png";
        r.body = bytes.toByteArray();
        return r;
    }

    static String sha256Hex(String text) {
        return hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private boolean tooOld(String version) {
        if (empty(version) || empty(minVersion)) return false;
        String[] a = version.split("\\."), b = minVersion.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Math.max(num(a[i]), 0) : 0, y = i < b.length ? Math.max(num(b[i]), 0) : 0;
            if (x != y) return x < y;
        }
        return false;
    }

    // ---------------------------------------------------------------- v2: signed JSON

    /**
     * ApiClient signs sha256("k=v&..." over the sorted body keys + "z=" + createdTime), and createdTime
     * (0..99999) is sent only inside s and h = sha256(createdTime + t): find it, then check h with it.
     */
    private static boolean signed(JsonObject b) {
        String s = str(b, "s"), t = str(b, "t"), h = str(b, "h");
        if (s == null || s.length() != 64) return false;
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : b.entrySet()) {
            if (e.getKey().equals("s")) continue;
            if (!e.getValue().isJsonPrimitive()) return false;
            sorted.put(e.getKey(), e.getValue().getAsString());
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        byte[] wanted = new byte[32];
        try {
            for (int i = 0; i < 32; i++) wanted[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        MessageDigest md = digest();
        md.update(sb.append("z=").toString().getBytes(StandardCharsets.UTF_8));
        for (int z = 0; z < 100000; z++) {
            try {
                MessageDigest copy = (MessageDigest) md.clone();
                if (MessageDigest.isEqual(copy.digest(String.valueOf(z).getBytes(StandardCharsets.UTF_8)), wanted)) {
                    return h == null || t == null || sha256Hex(z + t).equals(h);
                }
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    private Reply v2(String path, JsonObject b) {
        if (b == null) return status(400, "JSON body expected");
        if (!signed(b)) return status(403, "Invalid signature");
        if (maintenance != null) return json(ret(-8888, maintenance));
        if (tooOld(str(b, "app_version_name"))) return json(ret(-9999, "Please update the app."));
        String id = str(b, "id"), udid = str(b, "udid");
        if (!empty(udid)) devices.add(udid);
        switch (path) {
            case "/v2/auth/nonce": {
                if (empty(udid)) return json(ret(-400, "udid is missing"));
                JsonObject o = ret(0, "ok");
                o.addProperty("nonce", issueNonce(udid));
                return json(o);
            }
            case "/v2/auth/join_path": {
                Account a = !empty(id) ? who(id) : byDevice(udid);
                if (a == null) return json(ret(-2, "No account is registered for this " + (empty(id) ? "device." : "e-mail.")));
                JsonObject o = member(ret(0, "ok"), a, udid);
                // the stored password hash goes back only to the device the account last signed in on
                if (udid == null || !udid.equals(a.udid)) o.remove("password");
                return json(o);
            }
            case "/v2/auth/login": {
                JsonObject refused = checkDevice(b);
                if (refused != null) return json(refused);
                Account a = who(id);
                if (a == null) return json(ret(-2, "No account for " + id + "."));
                if (!a.password.equals(str(b, "pw"))) return json(ret(-2, "The password is not correct."));
                nonces.remove(nonceOf(b));
                a.udid = udid;
                a.gcmKey = str(b, "gcm_key");
                return json(attendance(member(ret(0, "ok"), a, udid), a));
            }
            case "/v2/auth/signup": {
                JsonObject refused = checkDevice(b);
                if (refused != null) return json(refused);
                String joinPath = str(b, "join_path");
                if (empty(id) || !id.contains("@") || empty(str(b, "pw"))) return json(ret(-400, "E-mail and password are required."));
                if (!Arrays.asList("email", "facebook", "google+").contains(joinPath)) return json(ret(-400, "Unknown join path."));
                if (who(id) != null) return json(ret(-600, id + " is already registered."));
                Account a = signUp(id, str(b, "pw"), str(b, "name"), joinPath, udid, str(b, "referrer_path"), str(b, "recommender_cd"));
                JsonObject o = member(ret(0, "ok"), a, udid);
                o.addProperty("signup_point", "" + a.ledger.sum(Ledger.SIGNUP));
                o.addProperty("mgm_point", "" + a.ledger.sum(Ledger.RECOMMENDEE));
                return json(o);
            }
            case "/v2/pwd/reset": {
                Account a = who(id);
                if (a == null) return json(ret(-2, "No account for " + id + "."));
                if (!"email".equals(a.joinPath)) return json(ret(-400, "This account signs in with " + a.joinPath + "."));
                String temp = Long.toString(Math.abs(random.nextLong()), 36).substring(0, 8);
                a.password = sha256Hex(temp);
                mails.add(a.email + ": your new password is " + temp);
                return json(ret(0, "A new password was sent to " + a.email + "."));
            }
            default:
                return status(404, "No such API");
        }
    }

    private String issueNonce(String udid) {
        nonces.values().removeIf(n -> System.currentTimeMillis() - n.issuedAt > NONCE_LIFE);
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        String nonce = Base64.getEncoder().encodeToString(bytes);
        nonces.put(nonce, new Nonce(udid));
        return nonce;
    }

    /** The issued nonce travels as nonce (social sign-in) or as token (e-mail and automatic login). */
    private static String nonceOf(JsonObject b) {
        return !empty(str(b, "nonce")) ? str(b, "nonce") : str(b, "token");
    }

    /** A nonce this server issued, unexpired, for this device, and the attestation value made from it. */
    private JsonObject checkDevice(JsonObject b) {
        String nonce = nonceOf(b), udid = str(b, "udid");
        Nonce n = nonce == null ? null : nonces.get(nonce);
        if (n == null || System.currentTimeMillis() - n.issuedAt > NONCE_LIFE) return ret(-8888, "Your session has expired. Please try again.");
        if (n.udid != null && udid != null && !n.udid.equals(udid)) return ret(-3, "The session belongs to another device.");
        if (!Attestation.accepts(Base64.getDecoder().decode(nonce), str(b, "jws"))) return ret(-3, "The device could not be verified.");
        return null;
    }

    /** The account fields the app's join and login answers read, with a fresh token for the device. */
    private JsonObject member(JsonObject o, Account a, String udid) {
        o.addProperty("user_cd", a.userCd);
        o.addProperty("email", a.email);
        o.addProperty("name", a.name);
        o.addProperty("join_path", a.joinPath);
        o.addProperty("status", a.status);
        o.addProperty("password", a.password);
        o.addProperty("token", issueNonce(udid));
        return o;
    }

    /** The user's attendance week as the login answer carries it; per day X given, O due today, - to come. */
    private JsonObject attendance(JsonObject o, Account a) {
        JsonObject att = data.getAsJsonObject("attendance");
        int period = att.get("period").getAsInt();
        boolean today = now("yyyyMMdd").equals(a.lastCheckin);
        int index = (today ? a.checkins - 1 : a.checkins) % period;
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < period; i++) marks.append(i < index || i == index && today ? 'X' : i == index ? 'O' : '-');
        o.addProperty("attendance_period", period);
        o.addProperty("attendance_index", index);
        o.addProperty("attendance_gived_points", marks.toString());
        for (String k : new String[] {"points", "contexts", "description"}) o.add("attendance_" + k, att.get(k));
        return o;
    }

    private Account signUp(String email, String pw, String name, String joinPath, String udid, String referrer, String recommenderCd) {
        Account a = new Account();
        a.userCd = "" + nextUser++;
        a.email = email;
        a.password = pw;
        a.name = empty(name) ? email.substring(0, email.indexOf('@')) : name;
        a.joinPath = empty(joinPath) ? "email" : joinPath;
        a.udid = udid;
        a.referrer = referrer;
        JsonObject points = data.getAsJsonObject("points");
        a.ledger.add(Ledger.SIGNUP, "Sign-up bonus", "", points.get("signup").getAsInt());
        Account recommender = recommenderCd == null ? null : who(recommenderCd);
        if (recommender == null && recommenderCd != null && recommenderCd.length() > 4) recommender = who(recommenderCd.substring(4));
        if (recommender != null) {
            int mgm = points.get("mgm").getAsInt();
            recommender.ledger.add(Ledger.RECOMMENDER, "Friend joined", a.name, mgm);
            a.ledger.add(Ledger.RECOMMENDEE, "Invited by a friend", recommender.name, mgm);
        }
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    private Account who(String idOrUserCd) {
        if (empty(idOrUserCd)) return null;
        Account a = accounts.get(idOrUserCd.toLowerCase());
        if (a != null) return a;
        for (Account x : accounts.values()) if (idOrUserCd.equals(x.userCd)) return x;
        return null;
    }

    private Account byDevice(String udid) {
        Account found = null;
        if (!empty(udid)) for (Account x : accounts.values()) if (udid.equals(x.udid)) found = x;
        return found;
    }

    /** The legacy calls name the user by e-mail or user code and prove it with the stored password hash. */
    private Account user(JsonObject p) {
        Account a = who(str(p, "id"));
        return a != null && a.password.equals(str(p, "pwd")) ? a : null;
    }

    private static boolean badDevice(String udid) {
        return empty(udid) || udid.equals("-");
    }

    // ---------------------------------------------------------------- legacy and plain paths

    private Reply route(String path, JsonObject p, String text) {
        if (path.equals("/api/app/term")) return page("Terms", data.get("term").getAsString());
        if (path.equals("/api/app/privacy")) return page("Privacy", data.get("privacy").getAsString());
        if (path.startsWith("/img/") || path.startsWith("/assets/images/")) return png(path);
        if (path.startsWith("/s/") && shortLinks.containsKey(path.substring(3))) return redirect(shortLinks.get(path.substring(3)));
        if (path.startsWith("/i/r/")) return redirect(base + "/api/landing/google_play_store/?referrer=" + path.substring(5));
        if (path.startsWith("/api/landing/")) return page("Get the app, invited with code " + str(p, "referrer"), null);
        if (path.startsWith("/landing/")) {
            JsonObject ad = ad(path.substring(9));
            return ad == null ? status(404, "No such ad") : page(ad.get("title").getAsString() + ": " + ad.get("description").getAsString(), null);
        }
        if (path.startsWith("/urlshortener/")) return shorten(str(p, "longUrl"));
        if (!path.startsWith("/api/") && !path.equals("/act") && !path.endsWith("/CaulySlideAct") && !path.endsWith("/CaulySlideImp")) {
            return status(404, "Not found");
        }
        if (maintenance != null) return json(ret(-8888, maintenance));
        if (tooOld(str(p, "app_version"))) return json(ret(-9999, "Please update the app."));
        String udid = str(p, "udid");
        // a device becomes known through the calls that identify it, not through the store's checks
        if (!badDevice(udid) && !path.startsWith("/api/withdrawal/")) devices.add(udid);
        if (path.equals("/act") || path.endsWith("/CaulySlideAct")) return json(act(p));
        if (path.endsWith("/CaulySlideImp")) return json(adList(p));
        JsonObject o = ret(0, "ok");
        Account a;
        switch (path) {
            case "/api/info/request_gcm":
                if (badDevice(udid)) return json(ret(-3, "Unknown device."));
                if (empty(str(p, "gcm_reg_id"))) return json(ret(-400, "gcm_reg_id is missing."));
                gcmIds.put(udid, str(p, "gcm_reg_id"));
                return json(o);
            case "/api/etc/get_latest_version":
                o.addProperty("version", latestVersion);
                return json(o);
            case "/api/info/friends_enable":
                for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("friends").entrySet()) o.add(e.getKey(), e.getValue());
                o.addProperty("fb_use", facebookUse);
                return json(o);
            case "/api/info/get_points":
                if ((a = user(p)) == null) return json(ret(-2, "Invalid user."));
                for (Map.Entry<String, JsonElement> e : a.ledger.summary().entrySet()) o.add(e.getKey(), e.getValue());
                return json(o);
            case "/api/promotion/check_attendance": {
                if ((a = user(p)) == null) return json(ret(-2, "Invalid user."));
                String day = now("yyyyMMdd");
                if (day.equals(a.lastCheckin)) return json(ret(-600, "You already checked in today."));
                a.lastCheckin = day;
                JsonObject att = data.getAsJsonObject("attendance");
                int point = num(att.get("points").getAsString().split(",")[a.checkins++ % att.get("period").getAsInt()]);
                a.ledger.add(Ledger.CHECKIN, "Attendance " + day, "", point);
                o.addProperty("point", "" + point);
                return json(o);
            }
            case "/api/info/set_myinfo":
                return json(setMyInfo(p, o));
            case "/api/etc/get_user_target_info":
                o.add("regions", data.get("regions"));
                o.add("interests", data.get("interests"));
                return json(o);
            case "/api/etc/get_inquery_type":
                o.add("inquiry_types", data.get("inquiry_types"));
                return json(o);
            case "/api/etc/request_inquery": {
                String type = str(p, "inquiry_type_cd");
                if (empty(str(p, "email")) || !str(p, "email").contains("@")) return json(ret(-400, "A reply e-mail is required."));
                if (empty(str(p, "subject")) || empty(str(p, "content"))) return json(ret(-400, "Subject and message are required."));
                if (type != null && !codes(data.getAsJsonArray("inquiry_types")).contains(type)) return json(ret(-400, "Unknown inquiry type."));
                p.addProperty("time", now("yyyy-MM-dd HH:mm"));
                inquiries.add(p);
                return json(ret(0, "Thank you. We will reply by e-mail."));
            }
            case "/api/etc/get_notice_list": {
                JsonArray list = new JsonArray();
                for (JsonElement n : data.getAsJsonArray("notices")) {
                    if (n.getAsJsonObject().get("notice_type").getAsString().equals(str(p, "notice_type"))) list.add(n);
                }
                o.add("notices", list);
                return json(o);
            }
            case "/api/pwd/request_change":
                if ((a = who(str(p, "id"))) == null) return json(ret(-2, "Invalid user."));
                if (!a.password.equals(str(p, "old_pwd"))) return json(ret(-400, "The current password is not correct."));
                if (empty(str(p, "new_pwd")) || !str(p, "new_pwd").equals(str(p, "confirm"))) return json(ret(-400, "The new passwords do not match."));
                a.password = str(p, "new_pwd");
                return json(ret(0, "Your password was changed."));
            case "/api/auth/request_signout":
                if ((a = user(p)) == null) return json(ret(-2, "Invalid user."));
                accounts.remove(a.email.toLowerCase());
                signouts.add(a.userCd + " " + str(p, "detail"));
                return json(ret(0, "Your account was removed."));
            case "/api/auth/request_signup":
                return json(oldSignUp(p, o));
            case "/api/auth/request_login":
                if ((a = user(p)) == null) return json(ret(-2, "Invalid user."));
                a.udid = udid;
                a.gcmKey = str(p, "gcm_reg_id");
                o.addProperty("user_cd", a.userCd);
                o.addProperty("join_path", a.joinPath);
                o.addProperty("name", a.name);
                return json(o);
            case "/api/withdrawal/get_product_list":
                o.add("product_list", data.get("products"));
                return json(o);
            case "/api/withdrawal/validate/truemoney":
                if (badDevice(udid) || !devices.contains(udid)) return json(ret(-3, "Unknown device."));
                return json(ret(0, "This device can receive transfers."));
            case "/api/withdrawal/request_withdrawal":
                return json(withdraw(p));
            case "/api/withdrawal/get_withdrawal_list":
            case "/api/withdrawal/get_withdrawal_list/complete": {
                if ((a = user(p)) == null) return json(ret(-2, "Invalid user."));
                boolean completeOnly = path.endsWith("/complete");
                JsonArray list = new JsonArray();
                for (JsonObject w : a.withdrawals) {
                    JsonObject item = new JsonObject();
                    if (completeOnly) {
                        if (!"PLN".equals(w.get("provider").getAsString()) || !"complete".equals(w.get("status").getAsString())) continue;
                        item.add("cash", w.get("cash"));
                        item.add("token", w.get("token"));
                        item.add("no_meter_idpel", w.get("phone"));
                        item.add("deposit_time", w.get("complete_date"));
                    } else {
                        for (String k : new String[] {"status", "provider", "phone", "complete_date"}) item.add(k, w.get(k));
                        item.add("amount", w.get("cash"));
                    }
                    list.add(item);
                }
                o.add(completeOnly ? "withdrawal_list" : "items", list);
                return json(o);
            }
            case "/api/app/log_upload":
                uploads.add(text);
                return json(o);
            default:
                return status(404, "No such API");
        }
    }

    private static Set<String> codes(JsonArray list) {
        Set<String> s = new HashSet<>();
        for (JsonElement e : list) s.add(e.getAsJsonObject().get("code").getAsString());
        return s;
    }

    private JsonObject setMyInfo(JsonObject p, JsonObject o) {
        Account a = user(p);
        if (a == null) return ret(-2, "Invalid user.");
        String interest = str(p, "interest");
        Set<String> interests = codes(data.getAsJsonArray("interests"));
        if (!Arrays.asList("male", "female").contains(str(p, "sex")) || !Arrays.asList("single", "married").contains(str(p, "marital_status"))
                || num(str(p, "age")) < 1900 || !codes(data.getAsJsonArray("regions")).contains(str(p, "region"))
                || empty(interest) || !interests.containsAll(Arrays.asList(interest.split(",")))) {
            return ret(-400, "Please fill in every field.");
        }
        for (String k : new String[] {"sex", "age", "marital_status", "region", "interest"}) a.myInfo.addProperty(k, str(p, k));
        int point = 0;
        if (!a.myInfoRewarded) {
            a.myInfoRewarded = true;
            point = data.getAsJsonObject("points").get("myinfo").getAsInt();
            a.ledger.add(Ledger.EVENT, "My info bonus", "", point);
        }
        o.addProperty("point", "" + point);
        return o;
    }

    private JsonObject oldSignUp(JsonObject p, JsonObject o) {
        String id = str(p, "id"), pwd = str(p, "pwd");
        Account a = who(id);
        if (a == null) {
            if (empty(id) || !id.contains("@") || empty(pwd) || !pwd.equals(str(p, "confirm"))) return ret(-400, "E-mail and matching passwords are required.");
            a = signUp(id, pwd, str(p, "name"), str(p, "join_path"), str(p, "udid"), str(p, "referrer_path"), str(p, "recommender_cd"));
            o.addProperty("result", "joined");
            o.addProperty("signup_point", "" + a.ledger.sum(Ledger.SIGNUP));
            o.addProperty("mgm_point", "" + a.ledger.sum(Ledger.RECOMMENDEE));
        } else {
            o.addProperty("result", a.password.equals(pwd) ? "authenticated" : "failure");
            o.addProperty("signup_point", "0");
            o.addProperty("mgm_point", "0");
        }
        o.addProperty("join_path", a.joinPath);
        o.addProperty("id", a.email);
        return o;
    }

    private JsonObject withdraw(JsonObject p) {
        Account a = who(str(p, "id"));
        if (a == null) return ret(-2, "Invalid user.");
        if (badDevice(str(p, "udid"))) return ret(-3, "Unknown device.");
        String provider = str(p, "provider"), number = str(p, "account_number");
        int cash = num(str(p, "amount")), point = num(str(p, "point"));
        boolean listed = false;
        for (JsonElement e : data.getAsJsonArray("products")) {
            JsonObject x = e.getAsJsonObject();
            listed |= x.get("provider").getAsString().equals(provider) && x.get("cash").getAsInt() == cash && x.get("point").getAsInt() == point;
        }
        if (!listed) return ret(-400, "This product is not available.");
        if (number == null || !number.matches("[0-9]{6,20}")) return ret(-400, "The number is not valid.");
        if (a.ledger.balance() < point) return ret(-500, "You do not have enough points.");
        JsonObject w = new JsonObject();
        w.addProperty("no", nextWithdrawal++);
        w.addProperty("provider", provider);
        w.addProperty("cash", cash);
        w.addProperty("point", point);
        w.addProperty("phone", number);
        w.addProperty("request_date", now("yyyy-MM-dd HH:mm"));
        boolean pln = "PLN".equals(provider);
        w.addProperty("status", pln ? "complete" : "request");
        w.addProperty("complete_date", pln ? now("yyyy-MM-dd HH:mm") : "");
        String token = String.format("%010d%010d", random.nextInt(Integer.MAX_VALUE), random.nextInt(Integer.MAX_VALUE));
        w.addProperty("token", pln ? token : "");
        a.withdrawals.add(w);
        a.ledger.add(Ledger.USED, provider + " Rp " + cash, number, point);
        return ret(0, pln ? "Your PLN token is <b>" + token + "</b>." : "Your request for Rp " + cash + " (" + provider + ") was received.");
    }

    // ---------------------------------------------------------------- ads

    private JsonObject ad(String iserial) {
        for (String list : new String[] {"ads", "default_ads"}) {
            for (JsonElement e : data.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("iserial").getAsString().equals(iserial)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean running(JsonObject ad) {
        String t = now("yyyyMMddHHmmss");
        String start = str(ad, "start_date"), end = str(ad, "end_date");
        return (start == null || start.compareTo(t) <= 0) && (end == null || end.compareTo(t) > 0);
    }

    private boolean exhausted(JsonObject ad) {
        int limit = ad.has("_limit") ? ad.get("_limit").getAsInt() : 0;
        return limit > 0 && completions.getOrDefault(ad.get("iserial").getAsString(), 0) >= limit;
    }

    /** The key under which a completion is remembered: main once per ad, sub (unlock) once per ad a day. */
    private static String completionKey(String iserial, String direction) {
        return "sub".equals(direction) ? iserial + "/sub/" + now("yyyyMMdd") : iserial + "/main";
    }

    private JsonObject act(JsonObject p) {
        Account a = who(str(p, "user_cd"));
        if (a == null) return ret(-2, "Invalid user.");
        if (badDevice(str(p, "udid"))) return ret(-3, "Invalid device.");
        String method = str(p, "method"), direction = str(p, "direction"), iserial = str(p, "iserial");
        if (!METHODS.contains(method)) return ret(-400, "Unknown method.");
        JsonObject ad = ad(iserial);
        if (ad == null) return ret(-720, "The ad does not exist.");
        if (!running(ad)) return ret(-700, "The ad has ended.");
        calls.add("act " + a.userCd + " " + method + " " + direction + " " + iserial);
        if (!method.equals("complete") && !method.equals("click")) return ret(0, "ok");
        String key = completionKey(iserial, direction);
        if (a.completed.contains(key)) return ret(-600, "You already took part in this ad.");
        if (exhausted(ad)) return ret(-710, "The ad has run out.");
        if (method.equals("click")) return ret(0, "ok");  // the click check before taking part
        boolean sub = "sub".equals(direction);
        int cost = Math.max(num(str(ad, sub ? "sub_cost" : "main_cost")), 0);
        String type = ad.get("type").getAsString();
        String category = sub ? Ledger.DISPLAY : type.equals("cpi") ? Ledger.INSTALL : type.equals("cpe") ? Ledger.EXECUTION
                : type.equals("cpv") || type.equals("cpy") ? Ledger.VIDEO : Ledger.ACTION;
        a.completed.add(key);
        completions.merge(iserial, 1, Integer::sum);
        a.ledger.add(category, ad.get("title").getAsString(), ad.get("description").getAsString(), cost);
        JsonObject o = ret(0, "ok");
        o.addProperty("point", "" + cost);
        return o;
    }

    private JsonObject adList(JsonObject p) {
        Account a = who(str(p, "user_cd"));
        if (a == null) return ret(-2, "Invalid user.");
        if (badDevice(str(p, "udid"))) return ret(-3, "Invalid device.");
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            String iserial = ad.get("iserial").getAsString();
            if (running(ad) && !exhausted(ad) && !a.completed.contains(completionKey(iserial, "main"))
                    && !a.completed.contains(completionKey(iserial, "sub"))) {
                items.add(forApp(ad));
            }
        }
        JsonArray defaults = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("default_ads")) defaults.add(forApp(e.getAsJsonObject()));
        JsonObject o = ret(0, "ok");
        o.addProperty("server_time", now("yyyyMMddHHmmss"));
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("ad_list").entrySet()) o.add(e.getKey(), e.getValue());
        o.add("ad_items", items);
        o.add("default_ad_items", defaults);
        o.add("config", data.get("config"));
        return o;
    }

    /** An ad as the app reads it: server-only keys (leading _) dropped, its images and links on this server. */
    private JsonObject forApp(JsonObject ad) {
        JsonObject item = new JsonObject();
        for (Map.Entry<String, JsonElement> e : ad.entrySet()) {
            String v = e.getValue().getAsString();
            if (!e.getKey().startsWith("_")) item.addProperty(e.getKey(), v.startsWith("/") ? base + v : v);
        }
        String img = base + "/img/" + ad.get("iserial").getAsString();
        item.addProperty("content_url", img + "/card.png");
        item.addProperty("content_url_screen", img + "/screen.png");
        item.addProperty("content_url_icon", img + "/icon.png");
        return item;
    }

    private Reply shorten(String longUrl) {
        if (empty(longUrl) || !longUrl.startsWith("http")) return status(400, "longUrl is missing");
        String code = null;
        for (Map.Entry<String, String> e : shortLinks.entrySet()) if (e.getValue().equals(longUrl)) code = e.getKey();
        if (code == null) shortLinks.put(code = Integer.toString(shortLinks.size() + 1000, 36), longUrl);
        JsonObject o = new JsonObject();
        o.addProperty("kind", "urlshortener#url");
        // The short link this stub hands back points at its own /s/ path, and the mapping lives
        // only in the shortLinks map, so the link resolves only while this server runs and only
        // through route. The public URL Shortener service returns an id on its own short-link
        // domain instead.
        o.addProperty("id", base + "/s/" + code);
        o.addProperty("longUrl", longUrl);
        return json(o);
    }
}
