/*
 * Stand-in for the SDK's account and payment server, which is outside this project: a small HTTP
 * server on 127.0.0.1 that does the work of every path the SDK's API classes name, with its state
 * in memory. The SMS gateway is outside too: verify codes go to this server's log and to
 * verifyCode(mobile). Run it alone with a port (mvn -q compile exec:java -Dexec.args=8080), or
 * in-process for tests. It compiles with the SDK and is left out of its jar.
 */
package com.lanbero.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.y.IdCardUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class StandInServer {
    public static final long CODE_INTERVAL_MS = 60_000;

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByIdentity = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final List<JSONObject> loginReports = new ArrayList<>();
    private long orderSequence;
    /** Whether the platform requires real-name before play. */
    public volatile boolean realNameRequired;
    /** The salt of the SDK's signs. */
    public volatile String signSalt = "YOUR_SIGN_SALT";

    interface Api {
        Object answer(JSONObject request) throws Refused;
    }

    static class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class User {
        final String uniqueId = UUID.randomUUID().toString();
        final String token = UUID.randomUUID().toString();
        final long timestamp = System.currentTimeMillis() / 1000;
        final String loginTp;
        final String identity;
        final String originalChannel;
        final Set<String> realNameGames = new HashSet<>();
        String name;
        String idCard;
        String birthday;
        int logins;

        User(String loginTp, String identity, String originalChannel) {
            this.loginTp = loginTp;
            this.identity = identity;
            this.originalChannel = originalChannel;
        }
    }

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/user/login", this::login);
        route("/user/token-check", this::checkToken);
        route("/user/login-report", this::reportLogin);
        route("/user/verify-code", this::sendVerifyCode);
        route("/user/wx-userinfo", this::weChatUserInfo);
        route("/user/realname-state", this::realNameState);
        route("/realname/submit", this::submitRealName);
        route("/pay/order", this::createOrder);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.realNameRequired = args.length > 1 && Boolean.parseBoolean(args[1]);
        System.out.println("server stand-in on http://127.0.0.1:" + server.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verify code sent to the number, as the SMS gateway would deliver it. */
    public synchronized String verifyCode(String mobile) {
        return codes.get(mobile);
    }

    private void route(String path, Api api) {
        server.createContext(path, exchange -> {
            JSONObject reply = new JSONObject();
            JSONObject meta = new JSONObject();
            try {
                JSONObject request = parse(read(exchange));
                synchronized (this) {
                    reply.put("data", api.answer(request));
                }
                meta.put("errCode", 0);
                meta.put("message", "ok");
            } catch (Refused e) {
                meta.put("errCode", e.code);
                meta.put("message", e.getMessage());
            } catch (RuntimeException e) {
                meta.put("errCode", 40000);
                meta.put("message", "bad request: " + e);
            }
            reply.put("meta", meta);
            byte[] bytes = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    private static String read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }

    /** JSON as sent, or the login body encoding: URL-safe Base64 over Base64 over the JSON. */
    private static JSONObject parse(String body) {
        String text = body.trim();
        if (!text.startsWith("{")) {
            byte[] inner = Base64.getUrlDecoder().decode(text);
            text = new String(Base64.getDecoder().decode(inner), StandardCharsets.UTF_8);
        }
        return JSON.parseObject(text);
    }

    private Object login(JSONObject request) throws Refused {
        String tp = request.getString("tp");
        String identity;
        if ("app-visitor".equals(tp)) {
            identity = request.getString("deviceId");
        } else if ("app-mobile".equals(tp)) {
            identity = request.getString("mobile");
            String code = codes.get(identity);
            if (code == null || !code.equals(request.getString("code"))) {
                throw new Refused(40002, "验证码错误");
            }
            codes.remove(identity);
        } else {
            identity = request.getString("openId");
        }
        if (isEmpty(tp) || isEmpty(identity)) {
            throw new Refused(40001, "缺少登录身份");
        }
        User user = usersByIdentity.get(tp + ":" + identity);
        if (user == null) {
            user = new User(tp, identity, request.getString("channel"));
            usersByIdentity.put(tp + ":" + identity, user);
            usersById.put(user.uniqueId, user);
        }
        JSONObject combUser = new JSONObject();
        combUser.put("uniqueId", user.uniqueId);
        combUser.put("token", user.token);
        combUser.put("timestamp", user.timestamp);
        JSONObject combSdkInfo = new JSONObject();
        combSdkInfo.put("uniqueId", user.uniqueId);
        combSdkInfo.put("birthday", user.birthday);
        combSdkInfo.put("realName", !user.realNameGames.isEmpty());
        combSdkInfo.put("isNewUser", user.logins++ == 0);
        combSdkInfo.put("loginTp", user.loginTp);
        combSdkInfo.put("originalChannel", user.originalChannel);
        JSONObject data = new JSONObject();
        data.put("combUser", combUser);
        data.put("combSdkInfo", combSdkInfo);
        return data;
    }

    /** True only for a known user whose token and timestamp match. */
    private Object checkToken(JSONObject request) {
        JSONObject loginInfo = request.getJSONObject("loginInfo");
        JSONObject combUser = loginInfo == null ? null : loginInfo.getJSONObject("combUser");
        User user = combUser == null ? null : usersById.get(combUser.getString("uniqueId"));
        return user != null && user.token.equals(combUser.getString("token"))
                && user.timestamp == request.getLongValue("timestamp");
    }

    private Object reportLogin(JSONObject request) throws Refused {
        user(request);
        loginReports.add(request);
        return null;
    }

    private Object sendVerifyCode(JSONObject request) throws Refused {
        String mobile = request.getString("mobile");
        if (isEmpty(mobile)) {
            throw new Refused(40001, "缺少手机号");
        }
        Long last = codeTimes.get(mobile);
        long now = System.currentTimeMillis();
        if (request.getBooleanValue("limit") && last != null && now - last < CODE_INTERVAL_MS) {
            throw new Refused(40003, "请求过于频繁,请稍后再试");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(mobile, code);
        codeTimes.put(mobile, now);
        System.out.println("verify code for " + mobile + ": " + code);
        return null;
    }

    private Object weChatUserInfo(JSONObject request) throws Refused {
        String sign = md5("gameId=" + request.getString("gameId") + "&uniqueId=" + request.getString("uniqueId")
                + "&packageName=" + request.getString("packageName") + "&code=" + request.getString("code")
                + "&timestamp=" + request.getString("timestamp") + "&salt=" + signSalt);
        if (!sign.equals(request.getString("sign"))) {
            throw new Refused(40005, "签名错误");
        }
        User user = user(request);
        JSONObject data = new JSONObject();
        data.put("userIcon", "icon-" + user.uniqueId);
        data.put("userName", user.identity);
        JSONObject userData = new JSONObject();
        userData.put("uniqueId", user.uniqueId);
        userData.put("code", request.getString("code"));
        data.put("encryptUserData", Base64.getEncoder().encodeToString(userData.toJSONString().getBytes(StandardCharsets.UTF_8)));
        return data;
    }

    /**
     * realName: the platform requires it and the user has not passed it; realNameOtherGame: the user
     * passed it for another game, which now counts for this one too.
     */
    private Object realNameState(JSONObject request) throws Refused {
        User user = user(request);
        String gameId = request.getString("gameId");
        JSONObject data = new JSONObject();
        data.put("realName", realNameRequired && user.realNameGames.isEmpty());
        data.put("realNameOtherGame", !user.realNameGames.isEmpty() && !user.realNameGames.contains(gameId));
        data.put("birthday", user.birthday);
        if (!user.realNameGames.isEmpty()) {
            user.realNameGames.add(gameId);
        }
        return data;
    }

    private Object submitRealName(JSONObject request) throws Refused {
        User user = user(request);
        String idCard = request.getString("idCard");
        if (isEmpty(request.getString("name")) || !IdCardUtils.isValid(idCard)) {
            throw new Refused(40006, "姓名或身份证号码无效");
        }
        user.name = request.getString("name");
        user.idCard = idCard;
        user.birthday = idCard.substring(6, 14);
        user.realNameGames.add(request.getString("gameId"));
        return null;
    }

    private Object createOrder(JSONObject request) throws Refused {
        user(request);
        String platType = request.getString("platType");
        String orderId = "SO" + System.currentTimeMillis() + (++orderSequence);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        JSONObject data = new JSONObject();
        data.put("orderId", orderId);
        data.put("platType", platType);
        if ("wxPay".equals(platType)) {
            JSONObject wxPayInfo = new JSONObject();
            wxPayInfo.put("app_id", "wx" + request.getString("gameId"));
            wxPayInfo.put("partnerId", "1900000109");
            wxPayInfo.put("prepayId", "wx" + orderId);
            wxPayInfo.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
            wxPayInfo.put("timestamp", timestamp);
            wxPayInfo.put("packageName", "Sign=WXPay");
            wxPayInfo.put("sign", md5("appid=" + wxPayInfo.getString("app_id") + "&noncestr=" + wxPayInfo.getString("nonce_str")
                    + "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + wxPayInfo.getString("prepayId")
                    + "&timestamp=" + timestamp + "&key=" + signSalt).toUpperCase());
            data.put("wxPayInfo", wxPayInfo);
        } else if ("aliPay".equals(platType)) {
            String info = "app_id=" + request.getString("gameId") + "&out_trade_no=" + orderId + "&timestamp=" + timestamp;
            data.put("aliPayInfo", info + "&sign=" + md5(info + signSalt));
        } else if ("paypal".equals(platType)) {
            JSONObject paypalPayInfo = new JSONObject();
            paypalPayInfo.put("paypalOrderId", "PAYPAL-" + orderId);
            data.put("paypalPayInfo", paypalPayInfo);
        } else {
            throw new Refused(40007, "不支持的支付方式: " + platType);
        }
        return data;
    }

    private User user(JSONObject request) throws Refused {
        User user = usersById.get(request.getString("uniqueId"));
        if (user == null) {
            throw new Refused(40004, "用户不存在,请先登录");
        }
        return user;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
