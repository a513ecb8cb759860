package com.zallaza.oasis.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zallaza.oasis.config.GlobalAppDefine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the shop's server, which is not served here. It answers the endpoints the app
 * calls (network.NetworkRequest, IntroActivity, BaseActivity, SettingActivity, QrCodeScannerActivity,
 * CardInfoScanActivity) on 127.0.0.1 with a free port, working on its own data file
 * (shop-data.json on the class path) and keeping tokens, push ids and terms agreements in memory.
 */
public class ShopServer {

    /** Live state: issued token to the user number it logs in. */
    public final Map<String, Integer> tokens = new ConcurrentHashMap<>();
    /** Live state: device id to the push id registered for it. */
    public final Map<String, String> pushIds = new ConcurrentHashMap<>();
    /** Live state: device id to its terms (alias to the stored entry). */
    public final Map<String, Map<String, JsonObject>> terms = new ConcurrentHashMap<>();
    /** Live state: refresh token given to an Apple account not known yet, to its social token. */
    public final Map<String, String> appleSignUps = new ConcurrentHashMap<>();

    private final JsonObject data;
    private final HttpServer http;

    private static final Pattern CARD_NUMBER = Pattern.compile("(?<!\\d)(\\d{4})[ -]?(\\d{4})[ -]?(\\d{4})[ -]?(\\d{4})(?!\\d)");
    private static final Pattern EXPIRY = Pattern.compile("(?<!\\d)(0[1-9]|1[0-2]) ?/ ?(\\d{2})(?!\\d)");

    /** Loads shop-data.json from the class path and starts listening on 127.0.0.1, port 0. */
    public static ShopServer start() throws IOException {
        ShopServer server = new ShopServer();
        server.http.start();
        return server;
    }

    private ShopServer() throws IOException {
        try (InputStream in = ShopServer.class.getClassLoader().getResourceAsStream("shop-data.json")) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The loaded data, live: edits change the next answers. */
    public JsonObject data() {
        return data;
    }

    /** Sets one value in the data by a dotted path, e.g. set("systemStatus.status", "OFF"). */
    public void set(String path, String value) {
        String[] keys = path.split("\\.");
        JsonObject node = data;
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.getAsJsonObject(keys[i]);
        }
        node.addProperty(keys[keys.length - 1], value);
    }

    /**
     * Points the app's settings at this server: the four addresses in GlobalAppDefine and every
     * URL field built from them at class load (those starting with an old address).
     */
    public void pointAppAt() {
        String[] old = {GlobalAppDefine.API_ADDRESS, GlobalAppDefine.NEW_API_ADDRESS,
                GlobalAppDefine.ROUTE_API_SERVER, GlobalAppDefine.WEB_ADDRESS};
        try {
            for (Field field : GlobalAppDefine.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || field.getType() != String.class) continue;
                String value = (String) field.get(null);
                for (String address : old) {
                    if (value != null && value.startsWith(address)) {
                        field.set(null, baseUrl() + value.substring(address.length()));
                        break;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/images/")) {
                serveImage(ex, path.substring("/images/".length()));
                return;
            }
            if (path.equals("/app/system_status.json")) {
                send(ex, 200, systemStatus());
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, null);
                return;
            }
            Map<String, String> p = params(ex);
            String token = ex.getRequestHeaders().getFirst("token");
            JsonObject answer;
            switch (path) {
                case "/gw/etc/version.do": answer = version(p); break;
                case "/gw/auth/login.do": answer = login(p, token); break;
                case "/gw/auth/socialLogin.do": answer = socialLogin(p); break;
                case "/gw/auth/logout.do": answer = logout(token); break;
                case "/gw/setting/registPush.do": answer = registPush(p, true); break;
                case "/gw/setting/unregistPush.do": answer = registPush(p, false); break;
                case "/gw/setting/terms.do": answer = terms(p); break;
                case "/gw/setting/registTerms.do": answer = registTerms(p); break;
                case "/counter/open": answer = openCounter(p); break;
                case "/recognize/card": answer = recognizeCard(p); break;
                default: send(ex, 404, null); return;
            }
            send(ex, 200, answer);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, null);
        }
    }

    private JsonObject systemStatus() {
        JsonObject status = data.getAsJsonObject("systemStatus");
        JsonObject out = new JsonObject();
        out.addProperty("status", str(status, "status"));
        out.addProperty("imgUrl", imageUrl(str(status, "image")));
        return out;
    }

    private JsonObject version(Map<String, String> p) {
        JsonObject app = data.getAsJsonObject("app");
        JsonObject platform = app.getAsJsonObject(String.valueOf(p.get("type")));
        String version = p.get("version");
        if (platform == null || version == null || version.isEmpty()) {
            return res(400, "앱 정보가 올바르지 않습니다.");
        }
        String latest = str(platform, "latestVersion");
        JsonObject out = res(200, null);
        out.addProperty("version", latest);
        out.addProperty("priority", compare(version, str(platform, "lowestVersion")) < 0 ? "major"
                : compare(version, latest) < 0 ? "minor" : "none");
        out.addProperty("introImagePath", imageUrl(str(app, "splashImage")));
        out.add("codes", app.get("codes"));
        return out;
    }

    private JsonObject login(Map<String, String> p, String token) {
        Integer userNo;
        if (p.containsKey("id")) {
            JsonObject member = find("members", "id", p.get("id"));
            if (member == null || !str(member, "password").equals(p.get("passwd"))) {
                return res(401, "아이디 또는 비밀번호가 일치하지 않습니다.");
            }
            userNo = member.get("userNo").getAsInt();
        } else {
            userNo = token == null ? null : tokens.get(token);
            if (userNo == null) {
                return res(401, "로그인 정보가 만료되었습니다. 다시 로그인해 주세요.");
            }
        }
        return loggedIn(userNo);
    }

    private JsonObject socialLogin(Map<String, String> p) {
        String name = p.get("socialName");
        String socialToken = p.get("socialToken");
        for (JsonElement e : data.getAsJsonArray("socialMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "socialName").equalsIgnoreCase(name) && str(m, "socialToken").equals(socialToken)) {
                return loggedIn(m.get("userNo").getAsInt());
            }
        }
        if ("APPLE".equalsIgnoreCase(name) && socialToken != null && !socialToken.isEmpty()) {
            String refreshToken = newToken();
            appleSignUps.put(refreshToken, socialToken);
            JsonObject out = res(407, "가입되지 않은 Apple 계정입니다.");
            out.addProperty("refresh_token", refreshToken);
            return out;
        }
        if (name == null || socialToken == null || socialToken.isEmpty()) {
            return res(401, "가입되지 않은 SNS 계정입니다.");
        }
        // An account of the other services joins on its first login, as a new social member.
        JsonArray members = data.getAsJsonArray("socialMembers");
        JsonObject member = new JsonObject();
        member.addProperty("socialName", name);
        member.addProperty("socialToken", socialToken);
        member.addProperty("userNo", 3000 + members.size());
        members.add(member);
        return loggedIn(member.get("userNo").getAsInt());
    }

    private JsonObject loggedIn(int userNo) {
        String token = newToken();
        tokens.put(token, userNo);
        JsonObject out = res(200, null);
        out.addProperty("token", token);
        out.addProperty("userNo", userNo);
        return out;
    }

    private JsonObject logout(String token) {
        if (token == null || tokens.remove(token) == null) {
            return res(401, "로그인 상태가 아닙니다.");
        }
        return res(200, null);
    }

    private JsonObject registPush(Map<String, String> p, boolean regist) {
        String deviceId = p.get("deviceId");
        String registId = p.get("registId");
        if (deviceId == null || deviceId.isEmpty() || (regist && (registId == null || registId.isEmpty()))) {
            return res(400, "기기 정보가 올바르지 않습니다.");
        }
        if (regist) {
            pushIds.put(deviceId, registId);
        } else {
            pushIds.remove(deviceId);
        }
        return res(200, null);
    }

    private JsonObject terms(Map<String, String> p) {
        String deviceId = p.get("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            return res(400, "기기 정보가 올바르지 않습니다.");
        }
        Map<String, JsonObject> stored = terms.getOrDefault(deviceId, new HashMap<>());
        JsonArray list = new JsonArray();
        stored.values().forEach(list::add);
        if (!stored.containsKey(GlobalAppDefine.PUSH_TERMS_ALIAS_MARKETING)) {
            // never agreed on this device
            list.add(term(deviceId, "ANDROID", GlobalAppDefine.PUSH_TERMS_ALIAS_MARKETING, "N", null));
        }
        JsonObject out = res(200, null);
        out.add("terms", list);
        return out;
    }

    private JsonObject registTerms(Map<String, String> p) {
        String deviceId = p.get("deviceId");
        String alias = p.get("termsAlias");
        String agreeYn = p.get("agreeYn");
        if (deviceId == null || deviceId.isEmpty() || alias == null || !("Y".equals(agreeYn) || "N".equals(agreeYn))) {
            return res(400, "약관 정보가 올바르지 않습니다.");
        }
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        terms.computeIfAbsent(deviceId, k -> new ConcurrentHashMap<>())
                .put(alias, term(deviceId, p.get("deviceType"), alias, agreeYn, now));
        return res(200, null);
    }

    private JsonObject openCounter(Map<String, String> p) {
        JsonObject out = new JsonObject();
        JsonObject store = find("stores", "storeId", p.get("storeId"));
        if (store == null) {
            out.addProperty("result_code", "1001");
            out.addProperty("message", "등록되지 않은 매장입니다.");
            return out;
        }
        String counterNo = p.get("counterNo");
        if (counterNo == null || !store.getAsJsonArray("counters").contains(new JsonPrimitive(counterNo))) {
            out.addProperty("result_code", "1002");
            out.addProperty("message", "등록되지 않은 계산대입니다.");
            return out;
        }
        Integer userNo = null;
        try {
            userNo = Integer.valueOf(p.get("userNo"));
        } catch (NumberFormatException e) {
            // not logged in: the counter opens without a member
        }
        JsonObject member = userNo == null ? null : find("members", "userNo", String.valueOf(userNo));
        JsonObject info = new JsonObject();
        info.addProperty("storeId", str(store, "storeId"));
        info.addProperty("counterNo", counterNo);
        info.addProperty("autoPaymentYn", p.get("autoPaymentYn"));
        info.addProperty("checkAutoPaymentKeyYn", member == null ? "N" : str(member, "autoPaymentKeyYn"));
        info.addProperty("userNo", userNo);
        out.addProperty("result_code", "0000");
        out.addProperty("message", "OK");
        out.add("pollingInfo", info);
        return out;
    }

    private JsonObject recognizeCard(Map<String, String> p) {
        String number = null;
        String expiry = null;
        JsonArray lines = p.containsKey("cardDataList") ? JsonParser.parseString(p.get("cardDataList")).getAsJsonArray() : null;
        for (int i = 0; lines != null && i < lines.size(); i++) {
            String line = lines.get(i).getAsString();
            Matcher m = CARD_NUMBER.matcher(line);
            if (number == null && m.find()) number = m.group(1) + m.group(2) + m.group(3) + m.group(4);
            m = EXPIRY.matcher(line);
            if (expiry == null && m.find()) expiry = m.group(1) + "/" + m.group(2);
        }
        JsonObject out = new JsonObject();
        if (number == null || expiry == null) {
            out.addProperty("result_code", "8888");
            out.addProperty("message", "카드 정보를 인식하지 못했습니다.");
            return out;
        }
        JsonObject card = new JsonObject();
        card.addProperty("cardNumber", number);
        card.addProperty("expireDate", expiry);
        out.addProperty("result_code", "0000");
        out.addProperty("message", "OK");
        out.add("data", card);
        return out;
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        try (InputStream in = name.contains("..") ? null : ShopServer.class.getClassLoader().getResourceAsStream("images/" + name)) {
            if (in == null) {
                send(ex, 404, null);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, bytes.size());
            try (OutputStream out = ex.getResponseBody()) {
                bytes.writeTo(out);
            }
        }
    }

    // Form params (or a JSON object's top-level values) of the body, plus the query string.
    private Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String body = new String(readBody(ex), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            }
            body = "";
        }
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int status, JsonObject json) throws IOException {
        byte[] body = json == null ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (e.getAsJsonObject().has(key) && e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String imageUrl(String name) {
        return name == null || name.isEmpty() ? null : baseUrl() + "/images/" + name;
    }

    private static JsonObject term(String deviceId, String deviceType, String alias, String agreeYn, String regDt) {
        JsonObject t = new JsonObject();
        t.addProperty("agreeYn", agreeYn);
        t.addProperty("deviceId", deviceId);
        t.addProperty("deviceType", deviceType);
        t.addProperty("regDt", regDt);
        t.addProperty("termsAlias", alias);
        return t;
    }

    private static JsonObject res(int code, String msg) {
        JsonObject out = new JsonObject();
        out.addProperty("resCode", code);
        out.addProperty("resMsg", msg == null ? "OK" : msg);
        return out;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    // Compares dotted versions number by number: "1.5.10" is newer than "1.5.9".
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    private static int num(String s) {
        String digits = s.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
