/*
 * Stand-in for the SDK's platform server (it can't be had here): an in-memory HTTP server on loopback
 * (127.0.0.1), built on the JDK's com.sun.net.httpserver. It checks the client's MD5 request signs and
 * keeps users, tokens, channel accounts, roles, orders, phone codes and real-name records in memory.
 * Pay verification always answers "unpaid": no money is ever taken or confirmed here.
 */
package cz.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

public final class PlatformServer {
    public static final int DEFAULT_PORT = 18762;
    public static final String DEFAULT_APP_ID = "1001";
    public static final String DEFAULT_APP_KEY = "czkey2021test";
    static final long TOKEN_SECONDS = 7200;
    static final List<String> COMMON = List.of("sdk_type", "app_id", "channel", "device_id", "model", "packageName",
        "network", "language");
    static final List<String> USER_PATHS = List.of("api/user/verification", "api/home/create-role", "api/user/logout",
        "api/third/check-order", "api/pay/preloaded", "api/callpay/googlePay", "api/callpay/paypalH5Pay",
        "api/callpay/verifySams", "api/user/certification", "api/user/getCertification");

    private static PlatformServer shared;
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();

    private final int port;
    private final String appId;
    private final String appKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    // In-memory state; only touched inside the synchronized handler.
    private final Map<String, User> users = new HashMap<>();                 // name -> user
    private final Map<String, Token> tokens = new HashMap<>();               // access token -> token
    private final Map<String, User> refreshTokens = new HashMap<>();         // refresh token -> user
    private final Map<String, String> channelAccounts = new HashMap<>();     // type + openid -> user name
    private final Map<String, Map<String, Map<String, String>>> roles = new HashMap<>(); // uid -> role_id -> fields
    private final Map<String, Map<String, String>> orders = new HashMap<>(); // order id -> fields
    private final Map<String, String> phoneCodes = new HashMap<>();          // phone -> unused code
    private int nextUid = 100001;
    private int orderCount;

    private static final class User {
        String name, uid, password;
        Map<String, Object> cert; // real-name record, null until certified

        User(String name, String password, String uid) {
            this.name = name;
            this.password = password;
            this.uid = uid;
        }
    }

    private record Token(User user, long expiresAt) { }

    // Thrown to answer {"code":code,"error":message}.
    @SuppressWarnings("serial")
    private static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    private static void need(boolean ok, String error) {
        if (!ok) {
            throw new Fail(0, error);
        }
    }

    public PlatformServer(int port, String appId, String appKey) {
        this.port = port;
        this.appId = appId;
        this.appKey = appKey;
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** Starts the shared default instance once per class loader; returns quietly if the port is taken. */
    public static synchronized void ensureStarted() {
        if (shared != null) {
            return;
        }
        PlatformServer server = new PlatformServer(DEFAULT_PORT, DEFAULT_APP_ID, DEFAULT_APP_KEY);
        // Started from a daemon thread so the server's dispatcher thread is a daemon and won't hold the JVM.
        FutureTask<Void> task = new FutureTask<>(server::start, null);
        Thread starter = new Thread(task, "platform-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            task.get();
            shared = server;
        } catch (ExecutionException | InterruptedException e) {
            if (e.getCause() == null || !(e.getCause().getCause() instanceof BindException)) {
                throw new IllegalStateException(e);
            } // else another class loader in this JVM already serves the port
        }
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String id = args.length > 1 ? args[1] : DEFAULT_APP_ID;
        String key = args.length > 2 ? args[2] : DEFAULT_APP_KEY;
        new PlatformServer(port, id, key).start();
        System.out.println("[platform] listening on http://127.0.0.1:" + port + "/ (app_id " + id + ")");
    }

    /** The paths handled so far, in order. */
    public static List<String> requests() {
        return new ArrayList<>(REQUESTS);
    }

    /** The last code issued for a phone, or null. */
    public static String lastCode(String phone) {
        return LAST_CODES.get(phone);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        // The raw request target: for "//api/x" URI.getRawPath() would take "api" as a host name.
        String target = ex.getRequestURI().toString();
        int q = target.indexOf('?');
        String path = normalise(q < 0 ? target : target.substring(0, q));
        REQUESTS.add(path);
        try {
            boolean page = path.equals("api/home/protocol") || path.equals("api/showWeb");
            if (page && ex.getRequestMethod().equals("GET")) {
                String html = path.equals("api/showWeb") ? payPage(q < 0 ? "" : target.substring(q + 1)) : PROTOCOL;
                System.out.println("[platform] " + path + " -> (html, " + html.length() + " chars)");
                send(ex, "text/html; charset=utf-8", html);
                return;
            }
            need(ex.getRequestMethod().equals("POST"), "未知接口");
            Map<String, String> f = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            need(f.containsKey("sign") && f.get("sign").equals(sign(f, appKey)), "签名错误");
            need(f.keySet().containsAll(COMMON), "缺少公共参数");
            need(appId.equals(f.get("app_id")), "应用不存在");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            User user = USER_PATHS.contains(path) ? userOf(auth) : null; // these act for a user
            reply(ex, path, "{\"code\":1,\"data\":" + json(route(path, f, user)) + "}");
        } catch (Fail e) {
            reply(ex, path, "{\"code\":" + e.code + ",\"error\":" + json(e.getMessage()) + "}");
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, path, "{\"code\":0,\"error\":\"服务器内部错误\"}");
        }
    }

    // "//api/x" -> "api/x"; "/api/user/logout%20" (or a raw trailing space) -> "api/user/logout".
    static String normalise(String raw) {
        String p = raw == null ? "" : raw.trim();
        while (p.endsWith("%20")) {
            p = p.substring(0, p.length() - 3).trim();
        }
        return p.replaceFirst("^/+", "").trim();
    }

    private Map<String, Object> route(String path, Map<String, String> f, User user) {
        Map<String, Object> d = new LinkedHashMap<>();
        switch (path) {
            case "api/home/init" -> { }
            case "api/user/register" -> {
                String name = f.getOrDefault("user", "");
                need(!name.isEmpty() && !f.getOrDefault("password", "").isEmpty(), "用户名和密码不能为空");
                need(!users.containsKey(name), "用户名已存在");
                newUser(name, f.get("password"));
                d.put("user", name);
            }
            case "api/oauth/token" -> d = token(f);
            case "api/user/check-auth2-user" -> d = channelAccount(f);
            case "api/user/phone-send-code" -> {
                String phone = f.getOrDefault("phone", "");
                need(phone.matches("\\+?[0-9]{5,20}"), "手机号码无效");
                // Unlike the real platform server, which sends the code to the phone by SMS, this
                // stub only prints it and keeps it for lastCode, so nothing reaches the phone.
                String code = String.format("%06d", random.nextInt(1_000_000));
                phoneCodes.put(phone, code);
                LAST_CODES.put(phone, code);
                System.out.println("[platform] SMS code for " + phone + ": " + code);
            }
            case "api/user/phone-action" -> d = phoneAction(f);
            case "api/user/verification" -> d.put("uid", user.uid);
            case "api/home/create-role" -> {
                Map<String, String> role = new LinkedHashMap<>(f);
                role.remove("sign");
                roles.computeIfAbsent(user.uid, k -> new LinkedHashMap<>()).put(f.getOrDefault("role_id", ""), role);
            }
            case "api/user/logout" -> { } // accepted for a valid token; requests() records it
            case "api/third/check-order" -> d.put("default", "true".equals(System.getProperty("cz.webpay")) ? 1 : 0);
            case "api/pay/preloaded" -> {
                String id = "CZ" + System.currentTimeMillis() + (++orderCount);
                Map<String, String> order = new LinkedHashMap<>(f);
                order.remove("sign");
                order.put("platform_uid", user.uid);
                orders.put(id, order);
                d = map("order", id, "ext", decode(f.getOrDefault("ext", ""))); // the client re-encodes ext
            }
            // Billing: a pay check never finds the order paid here.
            case "api/callpay/googlePay", "api/callpay/paypalH5Pay", "api/callpay/verifySams" -> need(false, "支付未完成");
            case "api/user/certification" -> d = certify(user, f);
            case "api/user/getCertification" -> d.putAll(user.cert != null ? user.cert : Map.of("verify_status", 0));
            default -> need(false, "未知接口");
        }
        return d;
    }

    private Map<String, Object> token(Map<String, String> f) {
        User user;
        if ("password".equals(f.get("grant_type"))) {
            user = users.get(f.getOrDefault("username", ""));
            need(user != null && user.password.equals(f.getOrDefault("password", "")), "用户名或密码错误");
        } else {
            need("refresh_token".equals(f.get("grant_type")) && f.containsKey("refresh_token"), "不支持的授权方式");
            user = refreshTokens.remove(f.get("refresh_token"));
            need(user != null, "刷新令牌无效");
            User old = user;
            tokens.values().removeIf(t -> t.user() == old); // the old access token goes too
        }
        String access = randomHex(20);
        String refresh = randomHex(20);
        tokens.put(access, new Token(user, System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        refreshTokens.put(refresh, user);
        return map("access_token", access, "token_type", "Bearer", "expires_in", TOKEN_SECONDS, "refresh_token", refresh);
    }

    private Map<String, Object> channelAccount(Map<String, String> f) {
        String openid = f.getOrDefault("openid", "");
        String type = f.getOrDefault("type", "");
        need(!openid.isEmpty(), "缺少openid");
        String name = channelAccounts.get(type + "\n" + openid);
        if (name == null) {
            String base = (type.matches("[A-Za-z0-9]+") ? type : "mi") + "_" + openid;
            name = base;
            for (int n = 2; users.containsKey(name); n++) {
                name = base + "_" + n;
            }
            newUser(name, randomHex(8));
            channelAccounts.put(type + "\n" + openid, name);
        }
        return map("user", name, "password", users.get(name).password);
    }

    private Map<String, Object> phoneAction(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "");
        String password = f.getOrDefault("password", "");
        String code = phoneCodes.get(phone);
        need(code != null && code.equals(f.get("code")), "验证码错误");
        need(!password.isEmpty(), "密码不能为空");
        switch (f.getOrDefault("action_type", "")) {
            case "register" -> {
                need(!users.containsKey(phone), "用户名已存在");
                newUser(phone, password);
            }
            case "reset" -> {
                need(users.containsKey(phone), "用户不存在");
                users.get(phone).password = password;
            }
            default -> need(false, "未知操作类型");
        }
        phoneCodes.remove(phone); // used up
        return map("user", phone);
    }

    private Map<String, Object> certify(User user, Map<String, String> f) {
        need(!f.getOrDefault("name", "").trim().isEmpty(), "请填写真实姓名");
        String id = f.getOrDefault("id_no", "");
        LocalDate birth = birthOf(id);
        need(birth != null, "身份证号码无效");
        int age = Period.between(birth, LocalDate.now()).getYears();
        // limit_time: ms of play left for a minor
        user.cert = map("verify_status", 1, "age", String.valueOf(age), "sex", (id.charAt(16) - '0') % 2 == 1 ? "M" : "F",
            "limit_time", age < 18 ? 3_600_000L : 0L);
        return new LinkedHashMap<>(user.cert);
    }

    // Birth date of a valid 18-char ID number (check digit and date checked), else null.
    static LocalDate birthOf(String id) {
        if (!id.matches("[0-9]{17}[0-9X]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE); // strict
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void newUser(String name, String password) {
        users.put(name, new User(name, password, String.valueOf(nextUid++)));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    // The user behind "Authorization: Bearer <token>", else a 1002 failure.
    private User userOf(String auth) {
        String a = auth == null ? "" : auth.trim();
        Token t = a.indexOf(' ') < 0 ? null : tokens.get(a.substring(a.indexOf(' ') + 1).trim());
        if (t == null || t.expiresAt() < System.currentTimeMillis()) {
            throw new Fail(1002, "登录已失效，请重新登录");
        }
        return t.user();
    }

    // Form "k=v&k=v": split on '&', then at the first '=', each side URL-decoded.
    static Map<String, String> parse(String body) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String part : body.split("&")) {
            int eq = part.indexOf('=');
            if (!part.isEmpty()) {
                f.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
            }
        }
        return f;
    }

    /** Lowercase hex md5 of "k=v&" over all fields but sign in sorted order, then "key=" + appKey. */
    public static String sign(Map<String, String> fields, String appKey) {
        StringBuilder sb = new StringBuilder();
        new TreeMap<>(fields).forEach((k, v) -> sb.append(k.equals("sign") ? "" : k + "=" + v + "&"));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + "key=" + appKey).getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(md5);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static void reply(HttpExchange ex, String path, String body) throws IOException {
        System.out.println("[platform] " + path + " -> " + body);
        send(ex, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    // Minimal JSON for maps, strings and numbers.
    static String json(Object v) {
        if (v instanceof Map<?, ?> m) {
            StringBuilder sb = new StringBuilder("{");
            m.forEach((k, x) -> sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(k))).append(':').append(json(x)));
            return sb.append('}').toString();
        }
        if (v instanceof Number || v instanceof Boolean || v == null) {
            return String.valueOf(v);
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : v.toString().toCharArray()) {
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return sb.append('"').toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static final String PROTOCOL = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head>"
        + "<body><h1>用户协议</h1><p>欢迎使用本游戏平台。注册或登录即表示您同意遵守本协议及相关法律法规，"
        + "妥善保管账号与密码，并知悉未成年人的游戏时间与充值将按国家规定受到限制。</p></body></html>";

    // The web pay page: lists the order fields from its query string; no payment is taken here.
    private static String payPage(String rawQuery) {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>网页支付</title>"
            + "</head><body><h1>网页支付</h1><table>");
        parse(rawQuery).forEach((k, v) ->
            sb.append("<tr><th>").append(html(k)).append("</th><td>").append(html(v)).append("</td></tr>"));
        return sb.append("</table><p>测试环境：不会实际扣款。</p></body></html>").toString();
    }
}
