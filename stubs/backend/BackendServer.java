/*
 * Answers HTTP calls from one static, in-memory state that reset() fills and every route reads and
 * changes. handle() turns each exchange into a Req through parse(), then runs route() while
 * holding the class lock, so requests on the cached thread pool never touch the maps at the same
 * time. It sends back the Reply's status, content type and bytes. route() first serves paths that
 * need no log-in, then files, admin and IoT paths, and only then the calls that need the account
 * found by the bearer token during parsing. Calling start() again stops the old server and clears
 * the state, so tests begin from the seed data each time.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend: the HTTP API that network.ApiConfig / network.ApiService reach (OAuth2
 * token and token check, accounts and SMS codes, country codes, organizations and members, bookmarks,
 * task points, uploads, pop-up notices, update check, banner, error reports, the IoT platform's machines,
 * payments and vouchers, QR log-in, and WeChat's OAuth server: code exchange and token refresh). Everything lives in memory: each answer is
 * computed from what it stores and what it is sent. Tokens are HMAC-signed with a per-run key and expire.
 * Start: {@code java -cp target/classes:<gson jar> backend.BackendServer [port]} (default 8080), or
 * {@code BackendServer.start(0)} in a test (free loopback port, returned). {@code /admin/<table>} (GET
 * lists, POST adds a JSON record) and the static helpers seed data and read SMS codes it issued.
 */
public class BackendServer {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID", CLIENT_SECRET = "YOUR_CLIENT_SECRET";
    static final Gson GSON = new GsonBuilder().create();
    static final SecureRandom RANDOM = new SecureRandom();
    public static long accessTtlSeconds = 3600, refreshTtlSeconds = 30L * 24 * 3600, codeTtlSeconds = 300;
    /** Added to the clock: tests move time on to expire tokens and codes. */
    public static long clockOffsetSeconds = 0;

    /** table name -> id -> record (accounts, orgs, members, bookmarks, tasks, notices, files, ...) */
    static final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    static final Map<String, String[]> smsCodes = new HashMap<>(); // phone -> {code, expiry}
    static final Map<String, Boolean> revoked = new HashMap<>();
    static final Map<String, byte[]> fileBytes = new HashMap<>();
    static byte[] key = new byte[32];
    /** The endpoints that need a good bearer token; without one they answer HTTP 200 with code 401 in the envelope. */
    static final java.util.Set<String> AUTHED = new java.util.HashSet<>(java.util.Arrays.asList(
            "/odms/api/account/checkpassword", "/odms/api/account/updatephoneNew", "/usercenter/api/authenticate/modifypwdNew",
            "/usercenter/api/authenticate/sendVerifyCode", "/usercenter/api/authenticate/updatePassword", "/usercenter/api/qrlogin/confirm",
            "/tasklist/api/b/bookmarkBusiness/add", "/tasklist/api/b/bookmarkBusiness/delete", "/tasklist/api/b/bookmarkBusiness/list",
            "/taskmanagement/api/systemtasklog/charge", "/taskmanagement/api/systemtask/receiveAward", "/file/api/upload/image",
            "/file/api/upload/file", "/message/api/pop/list", "/message/api/pop/read", "/open/platform/version",
            "/odms/api/bannerConfig/mobile/resource", "/log/api/error/report"));
    static HttpServer server;
    static int seq = 1000;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : null);
        System.out.println("backend stand-in on port " + port + "; demo account 13800138000 / demo1234 (area 86), org org-1");
    }

    /** Starts on the loopback interface; port 0 picks a free one. Returns the port. */
    public static int start(int port) throws IOException {
        return start(port, null);
    }

    public static synchronized int start(int port, String host) throws IOException {
        stop();
        reset();
        server = HttpServer.create(host == null ? new InetSocketAddress(InetAddress.getLoopbackAddress(), port)
                : new InetSocketAddress(host, port), 0);
        server.createContext("/", BackendServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Forgets everything and stores the seed data again (a new signing key too). */
    public static synchronized void reset() {
        tables.clear();
        smsCodes.clear();
        revoked.clear();
        fileBytes.clear();
        clockOffsetSeconds = 0;
        RANDOM.nextBytes(key);
        String[][] countries = {{"China", "86", "11"}, {"Malaysia", "60", "10"}, {"Singapore", "65", "8"}, {"United States", "1", "10"}};
        for (String[] c : countries)
            add("countries", obj("countryName", c[0], "countryCode", c[1], "phoneLength", Integer.parseInt(c[2]),
                    "createTime", "2024-01-01 00:00:00", "lastModTime", "2024-01-01 00:00:00"));
        add("orgs", obj("id", "org-1", "organizationName", "Demo Organization", "organizationTypeValue", "group_1"));
        JsonObject demo = addAccount("13800138000", "86", "demo1234", "Demo User");
        addMember("org-1", str(demo, "id"));
        add("tasks", obj("id", "task-1", "name", "Read the news", "points", 10, "target", 1));
    }

    // ---------------------------------------------------------------- helpers for tests and seeding

    public static synchronized JsonObject addAccount(String phone, String areaCode, String password, String name) {
        JsonObject a = add("accounts", obj("phone", phone, "areaCode", areaCode, "name", name, "loginType", "local"));
        setPassword(a, password);
        return a;
    }

    public static synchronized JsonObject addMember(String orgId, String userId) {
        JsonObject u = table("accounts").get(userId);
        return add("members", obj("orgId", orgId, "userId", userId, "memberName", u == null ? "" : str(u, "name"), "memberNo", "M" + (seq + 1)));
    }

    /**
     * Records a WeChat user (openid, nickname, userId of the account it is bound to, if any) with its
     * tokens, and gives the authorization code the WeChat app hands the app after the user agrees.
     */
    public static synchronized JsonObject addWeChatUser(JsonObject rec) {
        rec.addProperty("access_token", "wx-" + Long.toHexString(RANDOM.nextLong()));
        rec.addProperty("refresh_token", "wxr-" + Long.toHexString(RANDOM.nextLong()));
        rec.addProperty("expires_at", now() + 7200);
        rec.addProperty("code", "wxc-" + Long.toHexString(RANDOM.nextLong()));
        if (!rec.has("openid")) rec.addProperty("openid", "openid-" + (seq + 1));
        return add("wechat", rec);
    }

    /** The last SMS code issued to a phone number (null if none). */
    public static synchronized String lastCode(String phone) {
        String[] c = smsCodes.get(phone);
        return c == null ? null : c[0];
    }

    public static synchronized JsonObject add(String tableName, JsonObject record) {
        if (!record.has("id")) record.addProperty("id", tableName.replaceAll("ies$", "y").replaceAll("s$", "") + "-" + (++seq));
        table(tableName).put(str(record, "id"), record);
        return record;
    }

    public static synchronized Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    static long now() {
        return System.currentTimeMillis() / 1000 + clockOffsetSeconds;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject find(String tableName, String k1, String v1, String k2, String v2) {
        for (JsonObject o : table(tableName).values())
            if (str(o, k1).equals(v1) && (k2 == null || str(o, k2).equals(v2))) return o;
        return null;
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void setPassword(JsonObject account, String password) {
        String salt = Long.toHexString(RANDOM.nextLong());
        account.addProperty("salt", salt);
        account.addProperty("passwordHash", hash(salt, password == null ? "" : password));
    }

    static boolean passwordMatches(JsonObject account, String password) {
        return account != null && !str(account, "salt").isEmpty() && hash(str(account, "salt"), password).equals(str(account, "passwordHash"));
    }

    static String issueCode(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(phone, new String[]{code, String.valueOf(now() + codeTtlSeconds)});
        return code;
    }

    /** A code is good once: it must be the last one issued to the phone and not expired. */
    static boolean useCode(String phone, String code) {
        String[] c = smsCodes.get(phone);
        if (c == null || !c[0].equals(code) || Long.parseLong(c[1]) < now()) return false;
        smsCodes.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- tokens

    static String sign(String kind, String userId, long exp) {
        String payload = kind + "|" + userId + "|" + exp + "|" + Long.toHexString(RANDOM.nextLong());
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + b64.encodeToString(mac(payload));
    }

    static byte[] mac(String payload) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key, "HmacSHA256"));
            return m.doFinal(payload.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns {userId, exp} of a good token of that kind, else an error description. */
    static Object verify(String kind, String token) {
        if (token == null) return "Token was not recognised";
        token = token.replaceFirst("^(?i)bearer\\s+", "").trim();
        String[] parts = token.split("\\.");
        try {
            String payload = new String(Base64.getUrlDecoder().decode(parts[0]), StandardCharsets.UTF_8);
            if (parts.length != 2 || !MessageDigest.isEqual(mac(payload), Base64.getUrlDecoder().decode(parts[1])))
                return "Token was not recognised";
            String[] f = payload.split("\\|");
            if (!f[0].equals(kind) || revoked.containsKey(token) || !table("accounts").containsKey(f[1])) return "Token was not recognised";
            if (Long.parseLong(f[2]) < now()) return "Token has expired";
            return new String[]{f[1], f[2]};
        } catch (RuntimeException e) {
            return "Token was not recognised";
        }
    }

    static JsonObject tokenReply(JsonObject account) {
        String id = str(account, "id");
        JsonObject t = obj("access_token", sign("a", id, now() + accessTtlSeconds), "token_type", "bearer",
                "refresh_token", sign("r", id, now() + refreshTtlSeconds), "expires_in", accessTtlSeconds, "scope", "basic",
                "user_id", id, "name", str(account, "name"), "login_type", str(account, "loginType"),
                "company_code", str(account, "companyCode"), "belong_to", str(account, "companyCode"));
        String loginName = "enterprise".equals(str(account, "loginType")) ? str(account, "companyCode") + ":" + str(account, "userName")
                : str(account, "phone") + ":" + str(account, "areaCode");
        t.addProperty("login_name", loginName);
        t.addProperty("user_name", loginName);
        return t;
    }

    // ---------------------------------------------------------------- HTTP

    static class Req {
        String method, path, lang, orgId, auth, host;
        Map<String, String> p = new HashMap<>(); // query, form and JSON fields
        JsonObject json = new JsonObject();
        String fileName, fileType;
        byte[] file;
        JsonObject user; // the account of a good bearer token
        String authError;
    }

    static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;

        static Reply json(int status, Object o) {
            Reply r = new Reply();
            r.status = status;
            r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply text(String s) {
            Reply r = json(200, s);
            r.type = "text/plain; charset=utf-8";
            return r;
        }
    }

    static Reply env(int code, String message, Object object) {
        JsonObject o = obj("code", code, "message", message);
        o.add("object", GSON.toJsonTree(object));
        return Reply.json(200, o);
    }

    static Reply ok(Object object) {
        return env(200, "success", object);
    }

    static Reply oauthError(int status, String error, String description) {
        return Reply.json(status, obj("error", error, "error_description", description));
    }

    static void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Req q = parse(ex);
            synchronized (BackendServer.class) {
                r = route(q);
            }
        } catch (RuntimeException e) {
            r = Reply.json(500, obj("error", "server_error", "error_description", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body);
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        q.path = ex.getRequestURI().getPath();
        q.lang = ex.getRequestHeaders().getFirst("lang");
        q.orgId = ex.getRequestHeaders().getFirst("orgId");
        q.auth = ex.getRequestHeaders().getFirst("Authorization");
        q.host = ex.getRequestHeaders().getFirst("Host");
        form(q.p, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            body = b.toByteArray();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/x-www-form-urlencoded")) form(q.p, new String(body, StandardCharsets.UTF_8));
        else if (type.startsWith("multipart/")) multipart(q, body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (body.length > 0 && type.contains("json")) {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) q.json = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> f : q.json.entrySet()) q.p.put(f.getKey(), str(q.json, f.getKey()));
        }
        String bearer = q.auth != null && q.auth.toLowerCase().startsWith("basic") ? q.p.get("authorization") : q.auth;
        if (bearer == null) bearer = q.p.get("authorization");
        Object v = verify("a", bearer);
        if (v instanceof String[]) q.user = table("accounts").get(((String[]) v)[0]);
        else q.authError = (String) v;
        return q;
    }

    static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
                // a malformed pair is left out
            }
        }
    }

    static void multipart(Req q, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), content = part.substring(h + 4).replaceAll("\r\n$", "");
            String name = head.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) {
                q.fileName = new String(head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                q.fileType = head.contains("Content-Type:") ? head.replaceAll("(?s).*Content-Type:\\s*([^\r\n]+).*", "$1") : "application/octet-stream";
                q.file = content.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                q.p.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static boolean basicClientOk(String header) {
        String want = Base64.getEncoder().encodeToString((CLIENT_ID + ":" + CLIENT_SECRET).getBytes(StandardCharsets.UTF_8));
        return header != null && header.trim().equalsIgnoreCase("Basic " + want);
    }

    // ---------------------------------------------------------------- routes

    static Reply route(Req q) {
        String path = q.path.replaceAll("/+$", "");
        String[] seg = path.split("/");
        // --- no log-in needed ---
        switch (path) {
            case "/oauth/token": return token(q);
            case "/oauth/check_token": {
                if (!basicClientOk(q.auth)) return oauthError(401, "unauthorized", "Bad client credentials");
                Object v = verify("a", q.p.get("token"));
                if (!(v instanceof String[])) return oauthError(400, "invalid_token", (String) v);
                JsonObject t = tokenReply(table("accounts").get(((String[]) v)[0]));
                JsonObject c = obj("exp", Long.parseLong(((String[]) v)[1]), "client_id", CLIENT_ID, "scope", new String[]{"basic"});
                for (String k : new String[]{"user_id", "login_name", "name", "login_type", "user_name", "belong_to"}) c.add(k, t.get(k));
                return Reply.json(200, c);
            }
            // WeChat's own sns/oauth2/access_token and refresh_token endpoints also check appid,
            // secret and grant_type. This stub reads only code or refresh_token and ignores the
            // other parameters, so a call with any appid, or none, is accepted when the code is
            // known.
            case "/sns/oauth2/access_token": // WeChat's code exchange: a code addWeChatUser gave, good once
            case "/sns/oauth2/refresh_token": {
                boolean byCode = path.endsWith("access_token");
                String given = q.p.getOrDefault(byCode ? "code" : "refresh_token", "");
                JsonObject w = given.isEmpty() ? null : find("wechat", byCode ? "code" : "refresh_token", given, null, null);
                if (w == null) return Reply.json(200, byCode ? obj("errcode", 40029, "errmsg", "invalid code")
                        : obj("errcode", 40030, "errmsg", "invalid refresh_token"));
                w.remove("code");
                w.addProperty("access_token", "wx-" + Long.toHexString(RANDOM.nextLong()));
                w.addProperty("expires_at", now() + 7200);
                // Scope is always snsapi_userinfo here, whatever the authorization asked for.
                // WeChat returns the scope the user granted, which can be snsapi_base.
                return Reply.json(200, obj("access_token", str(w, "access_token"), "expires_in", 7200, "refresh_token", str(w, "refresh_token"),
                        "openid", str(w, "openid"), "scope", "snsapi_userinfo", "unionid", str(w, "unionid")));
            }
            case "/api/fetch_all_configs": // the app-config server's maintenance switch: code 1000 while no notice is stored
                return Reply.json(200, obj("code", table("maintenance").isEmpty() ? "1000" : "2000"));
            case "/api/fetch_all_app_address": { // the stored maintenance notice (start and end), if any
                JsonObject m = table("maintenance").values().stream().findFirst().orElse(null);
                if (m == null) return Reply.json(200, obj("isupdate", "no", "times", "", "date", "", "entimes", "", "endate", ""));
                return Reply.json(200, obj("isupdate", "yes", "times", str(m, "times"), "date", str(m, "date"), "entimes", str(m, "entimes"), "endate", str(m, "endate")));
            }
            case "/mpm-open-sub/oauth/autoLogin": return wechatLogin(q, false);
            case "/mpm-open-sub/oauth/oauthLoginBindPhone": return wechatLogin(q, true);
            case "/odms/common/countrycode/list": {
                JsonArray list = new JsonArray();
                table("countries").values().forEach(list::add);
                return Reply.json(200, obj("code", 200, "message", "success", "resultData", obj("list", list)));
            }
            case "/odms/common/member/activate/verify": {
                String err = phoneError(q.p.get("areaCode"), q.p.get("mobile"));
                if (err != null) return env(4000, err, null);
                return find("accounts", "phone", q.p.get("mobile"), "areaCode", q.p.get("areaCode")) != null
                        ? env(6007, "This phone number is already registered", null) : ok(null);
            }
            case "/odms/common/member/phonecodeNew":
            case "/odms/common/updatephone/phonecodeNew": {
                String err = phoneError(q.p.get("areaCode"), q.p.get("mobile"));
                if (err != null) return env(4000, err, null);
                if (find("accounts", "phone", q.p.get("mobile"), "areaCode", q.p.get("areaCode")) != null)
                    return env(6007, "This phone number is already registered", null);
                issueCode(q.p.get("mobile"));
                return env(200, "The code was sent", null);
            }
            case "/odms/common/member/activate/saveNew": {
                String phone = q.p.getOrDefault("phone", ""), area = q.p.getOrDefault("areaCode", "");
                if (find("accounts", "phone", phone, "areaCode", area) != null) return env(6007, "This phone number is already registered", null);
                if (q.p.getOrDefault("pwd", "").length() < 6) return env(4000, "The password needs at least 6 characters", null);
                if (!useCode(phone, q.p.get("code"))) return env(4001, "The verification code is wrong or expired", null);
                JsonObject a = addAccount(phone, area, q.p.get("pwd"), phone);
                return ok(obj("userId", str(a, "id"), "phone", phone, "areaCode", area));
            }
            case "/usercenter/authenticate/phonecodeNew": {
                String err = phoneError(q.p.get("areaCode"), q.p.get("phone"));
                if (err != null) return env(4000, err, null);
                issueCode(q.p.get("phone"));
                return env(200, "The code was sent", null);
            }
            case "/usercenter/authenticate/forgotPasswordNew": {
                JsonObject a = find("accounts", "phone", q.p.getOrDefault("phone", ""), "areaCode", q.p.getOrDefault("areaCode", ""));
                if (a == null) return env(2004, "This phone number is not registered", null);
                if (!useCode(q.p.get("phone"), q.p.get("phoneCode"))) return env(4001, "The verification code is wrong or expired", null);
                setPassword(a, q.p.get("newPwd"));
                return env(200, "The password was reset", null);
            }
            case "/usercenter/qrlogin/new": { // the web page that shows a log-in QR code
                JsonObject s = add("qrlogins", obj("status", "waiting", "expires", now() + 120));
                return ok(obj("uuid", str(s, "id"), "qrCode", "mpm://qrlogin?loginType=web&uuid=" + str(s, "id")));
            }
            case "/maps/api/place/nearbysearch/json": return nearby(q);
            case "/usercenter/qrlogin/status": {
                JsonObject s = table("qrlogins").get(q.p.getOrDefault("uuid", ""));
                return s == null ? env(4004, "No such QR code", null) : ok(s);
            }
        }
        if (seg.length > 2 && seg[1].equals("files")) {
            JsonObject f = table("files").get(seg[2]);
            if (f == null) return Reply.json(404, obj("error", "not_found"));
            Reply r = Reply.json(200, "");
            r.body = fileBytes.get(seg[2]);
            r.type = str(f, "type");
            return r;
        }
        if (seg.length > 2 && seg[1].equals("admin")) {
            if (seg[2].equals("sms")) return ok(obj("phone", q.p.get("phone"), "code", lastCode(q.p.getOrDefault("phone", ""))));
            if (q.method.equals("POST")) {
                JsonObject rec = q.json.deepCopy();
                if (seg[2].equals("accounts")) {
                    JsonObject a = addAccount(str(rec, "phone"), str(rec, "areaCode"), str(rec, "password"), str(rec, "name"));
                    rec.remove("password");
                    rec.remove("id");
                    for (Map.Entry<String, JsonElement> e : rec.entrySet()) a.add(e.getKey(), e.getValue());
                    return ok(a);
                } else if (seg[2].equals("wechat")) return ok(addWeChatUser(rec));
                return ok(add(seg[2], rec));
            }
            return ok(table(seg[2]).values());
        }
        if (seg.length > 2 && seg[1].equals("iot")) return iot(q, seg);
        // --- a good bearer token needed from here on ---
        if (q.user == null) return AUTHED.contains(path) ? env(401, "invalid_token: " + q.authError, null)
                : Reply.json(404, obj("error", "not_found", "error_description", "No endpoint " + q.method + " " + q.path));
        String uid = str(q.user, "id");
        switch (path) {
            case "/odms/api/account/checkpassword":
                return passwordMatches(q.user, q.p.getOrDefault("password", "")) ? env(200, "success", null)
                        : env(4001, "The password is wrong", null);
            case "/odms/api/account/updatephoneNew": {
                if (!uid.equals(q.p.get("userId"))) return env(4003, "You can only change your own phone number", null);
                if (find("accounts", "phone", q.p.getOrDefault("phone", ""), "areaCode", q.p.getOrDefault("areaCode", "")) != null)
                    return env(6007, "This phone number is already registered", null);
                if (!useCode(q.p.get("phone"), q.p.get("code"))) return env(4001, "The verification code is wrong or expired", null);
                q.user.addProperty("phone", q.p.get("phone"));
                q.user.addProperty("areaCode", q.p.get("areaCode"));
                return env(200, "The phone number was changed", null);
            }
            case "/usercenter/api/authenticate/modifypwdNew":
                if (!uid.equals(q.p.get("userId"))) return env(4003, "You can only change your own password", null);
                if (q.p.getOrDefault("newPwd", "").length() < 6) return env(4000, "The password needs at least 6 characters", null);
                setPassword(q.user, q.p.get("newPwd"));
                return env(200, "The password was changed", null);
            case "/usercenter/api/authenticate/sendVerifyCode":
                if (!str(q.user, "phone").equals(q.p.get("phone"))) return env(4003, "This is not your phone number", null);
                issueCode(q.p.get("phone"));
                return env(200, "The code was sent", null);
            case "/usercenter/api/authenticate/updatePassword":
                if (!str(q.user, "phone").equals(q.p.get("phone"))) return env(4003, "This is not your phone number", null);
                if (!useCode(q.p.get("phone"), q.p.get("phoneCode"))) return env(4001, "The verification code is wrong or expired", null);
                setPassword(q.user, q.p.get("newPwd"));
                return env(200, "The password was changed", null);
            case "/usercenter/api/qrlogin/confirm": {
                String uuid = q.p.getOrDefault("qrCode", "").replaceAll(".*[?&]uuid=([^&]+).*", "$1");
                JsonObject s = table("qrlogins").get(uuid);
                if (s == null || !"waiting".equals(str(s, "status")) || s.get("expires").getAsLong() < now())
                    return env(4004, "This QR code has expired", null);
                s.addProperty("status", "confirmed");
                s.addProperty("userId", uid);
                return ok(null);
            }
            case "/tasklist/api/b/bookmarkBusiness/add": case "/tasklist/api/b/bookmarkBusiness/delete":
            case "/tasklist/api/b/bookmarkBusiness/list":
                return bookmarks(q, seg[seg.length - 1]);
            case "/taskmanagement/api/systemtasklog/charge": case "/taskmanagement/api/systemtask/receiveAward":
                return tasks(q, seg[seg.length - 1]);
            case "/file/api/upload/image": case "/file/api/upload/file": {
                if (q.file == null || q.file.length == 0) return env(4000, "No file was sent", null);
                JsonObject f = add("files", obj("name", q.fileName, "type", q.fileType, "size", q.file.length, "userId", uid,
                        "orgId", q.p.getOrDefault("orgId", ""), "appCode", q.p.getOrDefault("appCode", ""), "memberId", q.p.getOrDefault("memberId", "")));
                fileBytes.put(str(f, "id"), q.file);
                return ok(obj("id", str(f, "id"), "ossKey", str(f, "orgId") + "/" + str(f, "id") + "/" + q.fileName,
                        "ossUrl", "http://" + q.host + "/files/" + str(f, "id")));
            }
            case "/message/api/pop/list": {
                JsonArray list = new JsonArray();
                for (JsonObject n : table("notices").values())
                    if (str(n, "orgId").equals(q.p.get("orgId")) && (str(n, "userId").isEmpty() || str(n, "userId").equals(uid))
                            && !(n.has("readBy") && n.getAsJsonObject("readBy").has(uid))) {
                        JsonObject m = n.deepCopy();
                        m.remove("readBy");
                        list.add(m);
                    }
                JsonObject o = obj("code", 200, "message", "success");
                o.add("resultData", obj("list", list, "size", list.size(), "pageNum", 1, "pageSize", list.size()));
                return Reply.json(200, o);
            }
            case "/message/api/pop/read": {
                JsonObject n = table("notices").get(q.p.getOrDefault("id", ""));
                if (n == null || !str(n, "orgId").equals(q.p.get("orgId"))) return env(4004, "No such notice", null);
                if (!n.has("readBy")) n.add("readBy", new JsonObject());
                n.getAsJsonObject("readBy").addProperty(uid, now());
                return ok(null);
            }
            case "/open/platform/version": {
                JsonObject latest = null;
                for (JsonObject v : table("releases").values())
                    if (str(v, "releasePlatformType").equals(q.p.getOrDefault("releasePlatformType", ""))
                            && (latest == null || compareVersions(str(v, "versionNumber"), str(latest, "versionNumber")) > 0)) latest = v;
                return ok(latest);
            }
            case "/odms/api/bannerConfig/mobile/resource": {
                JsonObject b = find("banners", "orgId", q.p.getOrDefault("orgId", ""), "code", q.p.getOrDefault("code", ""));
                return ok(b);
            }
            case "/log/api/error/report": {
                if (str(q.json, "info").isEmpty()) return env(4000, "Empty report", null);
                JsonObject e = add("errors", q.json.deepCopy());
                e.addProperty("reportedBy", uid);
                return ok(obj("id", str(e, "id")));
            }
        }
        return Reply.json(404, obj("error", "not_found", "error_description", "No endpoint " + q.method + " " + q.path));
    }

    static String phoneError(String areaCode, String phone) {
        JsonObject c = find("countries", "countryCode", areaCode == null ? "" : areaCode, null, null);
        if (c == null) return "Unknown dialling code";
        if (phone == null || !phone.matches("\\d+") || phone.length() != c.get("phoneLength").getAsInt()) return "Invalid phone number";
        return null;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
            if (d != 0) return d;
        }
        return 0;
    }

    static Reply token(Req q) {
        if (!basicClientOk(q.auth)) return oauthError(401, "unauthorized", "Bad client credentials");
        String grant = q.p.getOrDefault("grant_type", "");
        if (grant.equals("refresh_token")) {
            String rt = q.p.getOrDefault("refresh_token", "");
            Object v = verify("r", rt);
            if (!(v instanceof String[])) return oauthError(400, "invalid_grant", "Invalid refresh token: " + v);
            revoked.put(rt, true); // a refresh token is used once
            return Reply.json(200, tokenReply(table("accounts").get(((String[]) v)[0])));
        }
        if (!grant.equals("password")) return oauthError(400, "unsupported_grant_type", "Unsupported grant type: " + grant);
        String[] u = q.p.getOrDefault("username", "").split(":");
        JsonObject a;
        if (u[0].equals("enterprise") && u.length >= 3) {
            JsonObject company = find("companies", "code", u[1], null, null);
            if (company == null) return oauthError(400, "company_not_found", "No such company");
            if ("disabled".equals(str(company, "status"))) return oauthError(400, "company_unavailable", "The company is disabled");
            if (company.has("expires") && company.get("expires").getAsLong() < now()) return oauthError(400, "company_expired", "The company expired");
            a = find("accounts", "companyCode", u[1], "userName", u[2]);
        } else if (u[0].equals("local") && u.length >= 2) {
            a = find("accounts", "phone", u[1], "areaCode", u.length > 2 ? u[2] : "86");
        } else return oauthError(400, "invalid_request", "Bad username");
        if (a == null) return oauthError(400, "user_not_found", "No such user");
        if (!passwordMatches(a, q.p.getOrDefault("password", ""))) return oauthError(400, "invalid_grant", "Bad credentials");
        return Reply.json(200, tokenReply(a));
    }

    /** WeChat log-in: autoLogin for a bound openid, or bind a phone (verified by SMS code) and log in. */
    static Reply wechatLogin(Req q, boolean bind) {
        if (!basicClientOk(q.p.get("authorization")) || !CLIENT_ID.equals(q.p.get("clientId"))) return env(4010, "Bad client credentials", null);
        JsonObject w = find("wechat", "openid", q.p.getOrDefault("openId", ""), null, null);
        if (w == null || !str(w, "access_token").equals(q.p.get("token")) || w.get("expires_at").getAsLong() < now())
            return env(4011, "The WeChat authorization is invalid or expired", null);
        JsonObject a = table("accounts").get(str(w, "userId"));
        if (bind) {
            String phone = q.p.getOrDefault("phone", ""), area = q.p.getOrDefault("areaCode", "");
            JsonObject byPhone = find("accounts", "phone", phone, "areaCode", area);
            if (byPhone == null && !"true".equals(q.p.get("isRegister"))) return env(2004, "This phone number is not registered", null);
            if (!useCode(phone, q.p.get("code"))) return env(4001, "The verification code is wrong or expired", null);
            a = byPhone != null ? byPhone : addAccount(phone, area, null, str(w, "nickname").isEmpty() ? phone : str(w, "nickname"));
            w.addProperty("userId", str(a, "id"));
        } else if (a == null) return env(2004, "This WeChat account is not bound to a phone number", null);
        JsonObject t = tokenReply(a);
        JsonObject token = new JsonObject();
        for (Map.Entry<String, JsonElement> e : t.entrySet()) token.addProperty(e.getKey(), e.getValue().getAsString()); // all strings
        return ok(obj("token", token));
    }

    static JsonObject member(Req q) {
        JsonObject m = table("members").get(q.p.getOrDefault("memberId", ""));
        return m != null && str(m, "orgId").equals(q.p.get("orgId")) && str(m, "userId").equals(str(q.user, "id")) ? m : null;
    }

    static Reply bookmarks(Req q, String op) {
        JsonObject m = member(q);
        if (m == null) return env(4003, "You are not a member of this organization", null);
        String mid = str(m, "id");
        if (op.equals("list")) {
            JsonArray page = new JsonArray();
            for (JsonObject b : table("bookmarks").values()) if (str(b, "memberId").equals(mid)) page.add(b);
            JsonObject o = obj("curpage", 1, "isNext", false, "originalIsNext", false, "pagesize", page.size());
            o.add("pageContent", page);
            o.add("data", null);
            return Reply.json(200, obj("code", 200, "message", "success", "object", o));
        }
        String listId = q.p.getOrDefault("listId", "");
        JsonObject existing = find("bookmarks", "memberId", mid, "listId", listId);
        if (op.equals("delete")) {
            if (existing == null) return env(4004, "No such bookmark", null);
            table("bookmarks").remove(str(existing, "id"));
            return ok(null);
        }
        if (listId.isEmpty() || q.p.getOrDefault("name", "").isEmpty()) return env(4000, "A bookmark needs a listId and a name", null);
        if (existing != null) return env(4009, "This page is already bookmarked", null);
        JsonObject b = obj("memberId", mid, "orgId", q.p.get("orgId"), "listId", listId, "listTypeBId", q.p.getOrDefault("listTypeBId", ""),
                "listTypeBName", q.p.getOrDefault("listTypeBName", ""), "name", q.p.get("name"), "iconUrl", q.p.getOrDefault("iconUrl", ""),
                "appCode", q.p.getOrDefault("appCode", ""), "jumpUrl", q.p.getOrDefault("jumpUrl", ""), "callBackJS", "", "bookMarkFlag", true, "status", 1);
        add("bookmarks", b);
        return ok(obj("listId", listId));
    }

    static Reply tasks(Req q, String op) {
        JsonObject m = member(q);
        if (m == null) return env(4003, "You are not a member of this organization", null);
        String taskId = op.equals("charge") ? q.p.getOrDefault("businessId", "") : q.p.getOrDefault("systemTaskId", "");
        JsonObject task = table("tasks").get(taskId);
        if (task == null) return env(4004, "No such task", null);
        String key = str(m, "id") + "/" + taskId;
        JsonObject progress = table("taskProgress").get(key);
        if (progress == null) progress = add("taskProgress", obj("id", key, "done", 0, "awarded", false));
        if (op.equals("charge")) {
            int add = 1;
            try {
                add = Integer.parseInt(q.p.getOrDefault("completeValue", "1"));
            } catch (NumberFormatException ignored) {
                // counted as one
            }
            progress.addProperty("done", progress.get("done").getAsInt() + add);
            return ok(obj("completeValue", progress.get("done").getAsInt(), "target", task.get("target").getAsInt()));
        }
        if (progress.get("done").getAsInt() < task.get("target").getAsInt()) return env(4001, "The task is not complete yet", null);
        if (progress.get("awarded").getAsBoolean()) return env(4002, "The award was already received", null);
        progress.addProperty("awarded", true);
        int points = (m.has("points") ? m.get("points").getAsInt() : 0) + task.get("points").getAsInt();
        m.addProperty("points", points);
        return ok(obj("points", task.get("points").getAsInt(), "total", points));
    }

    /**
     * Google Places' nearby search over the stored "places" ({name, vicinity, lat, lng}): those within
     * radius metres of location whose name or vicinity contains keyword, nearest first, in the
     * nearbysearch JSON shape (status OK / ZERO_RESULTS / INVALID_REQUEST / REQUEST_DENIED).
     */
    static Reply nearby(Req q) {
        // The Places API checks the key and answers REQUEST_DENIED when it is invalid. This stub
        // accepts any non-empty key.
        if (q.p.getOrDefault("key", "").isEmpty()) return Reply.json(200, obj("status", "REQUEST_DENIED", "results", new JsonArray()));
        String[] at = q.p.getOrDefault("location", "").split(",");
        double lat, lng, radius;
        try {
            lat = Double.parseDouble(at[0]);
            lng = Double.parseDouble(at[1]);
            // A missing radius defaults to 50000 metres here. The Places API instead answers
            // INVALID_REQUEST when neither radius nor rankby=distance is given. This stub also
            // ignores rankby, type, language and pagetoken.
            radius = Double.parseDouble(q.p.getOrDefault("radius", "50000"));
        } catch (RuntimeException e) {
            return Reply.json(200, obj("status", "INVALID_REQUEST", "results", new JsonArray()));
        }
        String keyword = q.p.getOrDefault("keyword", "").toLowerCase();
        java.util.List<Object[]> hits = new java.util.ArrayList<>();
        for (JsonObject pl : table("places").values()) {
            double plat = pl.get("lat").getAsDouble(), plng = pl.get("lng").getAsDouble();
            double dLat = Math.toRadians(plat - lat), dLng = Math.toRadians(plng - lng);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.pow(Math.sin(dLng / 2), 2);
            double metres = 2 * 6371000 * Math.asin(Math.sqrt(h));
            if (metres <= radius && (str(pl, "name") + " " + str(pl, "vicinity")).toLowerCase().contains(keyword)) hits.add(new Object[]{metres, pl});
        }
        // Results always come nearest first. The Places API ranks by prominence unless
        // rankby=distance is asked for.
        hits.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        JsonArray results = new JsonArray();
        for (Object[] hit : hits) {
            JsonObject pl = (JsonObject) hit[1];
            results.add(obj("place_id", str(pl, "id"), "name", str(pl, "name"), "vicinity", str(pl, "vicinity"),
                    "geometry", obj("location", obj("lat", pl.get("lat").getAsDouble(), "lng", pl.get("lng").getAsDouble()))));
        }
        // Every hit comes back in one reply with no next_page_token. The Places API gives at most
        // 20 results per page and a next_page_token when there are more.
        return Reply.json(200, obj("status", results.size() == 0 ? "ZERO_RESULTS" : "OK", "results", results));
    }

    /** The IoT platform: scanned machine URLs sell (a pending payment), tickets/vouchers are used once, payments settle. */
    static Reply iot(Req q, String[] seg) {
        String org = q.orgId == null ? "" : q.orgId;
        switch (seg[2]) {
            case "machine": {
                JsonObject mc = seg.length > 3 ? table("machines").get(seg[3]) : null;
                if (mc == null) return Reply.text("mpmsell#404#Unknown machine");
                if (!str(mc, "orgId").equals(org)) return Reply.text("mpmsell#403#This machine belongs to another organization");
                if (!mc.has("price")) return Reply.text("mpmsell#200#" + str(mc, "name")); // a ticket machine: the page sells
                JsonObject pay = add("payments", obj("machineId", str(mc, "id"), "orgId", org, "amount", str(mc, "price"), "status", "pending"));
                // "?#code#message#payId", the pay-code format PayStatusActivity reads
                return Reply.text("mpmsell#200#" + str(mc, "name") + " " + str(mc, "price") + "#" + str(pay, "id"));
            }
            case "page": // a plain IoT page: the app opens the URL it is given back
                return Reply.text(q.path.replaceFirst("^/iot/page", "/mpm"));
            case "ticket": {
                JsonObject v = table("vouchers").get(q.p.getOrDefault("code", ""));
                if (v == null) return Reply.text("mpmsell#404#Unknown voucher");
                if (!str(v, "orgId").equals(org)) return Reply.text("mpmsell#403#This voucher belongs to another organization");
                if (v.has("usedAt")) return Reply.text("mpmsell#409#This voucher was already used");
                v.addProperty("usedAt", now());
                return Reply.text("mpmsell#200#" + str(v, "id") + "#" + str(v, "name"));
            }
            case "pay": case "cancelPay": {
                JsonObject p = seg.length > 3 ? table("payments").get(seg[3]) : null;
                if (p == null || !str(p, "orgId").equals(org)) return env(4004, "No such payment", null);
                String status = str(p, "status"), want = seg[2].equals("pay") ? "paid" : "cancelled";
                if (!status.equals("pending") && !status.equals(want)) return env(4009, "The payment is already " + status, null);
                p.addProperty("status", want);
                return ok(p);
            }
        }
        return Reply.text("mpmsell#404#Unknown code");
    }
}
