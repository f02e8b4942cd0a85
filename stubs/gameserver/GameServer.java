/*
 * Stand-in for the SDK's game server, which is a game's server and not rebuilt here: a plain HTTP
 * server on 127.0.0.1, at the port that assets/ICC_SDK.conf names. See README, "Stand-ins".
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the SDK's form posts and answers each module with {"code":0,"data":{...}}, or a non-zero
 * code and data.message when a field is missing or wrong. Login gives each vivo access_token its
 * own acct_game_user_id (in sdk_token, followed by "&") and a new sdk_bridge_context; Pay finds
 * the player by that context.
 */
public class GameServer {
    public static final int PORT = 18563;
    public static final String VIVO_APP_ID = "10000001";
    public static final int CODE_BAD_FIELD = 1001;
    public static final int CODE_NO_SESSION = 1003;
    public static final int CODE_UNKNOWN_MODULE = 1404;

    private static final String SIGN_KEY = "stand-in-sign-key";
    private static GameServer instance;

    /** Modules in the order they came, for a run to read. */
    public final List<String> modules = Collections.synchronizedList(new ArrayList<String>());

    private final Map<String, Integer> userIds = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<Integer, String> openids = new HashMap<>();
    private final Map<String, String> roles = new HashMap<>();
    private String lastOpenid;
    private int nextUserId = 10001;
    private int nextTradeNo = 1;

    /** Starts the server once; a port already served on this machine is left to that server. */
    public static synchronized GameServer start() throws IOException {
        if (instance == null) {
            instance = new GameServer();
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
                server.createContext("/", instance::handle);
                server.start();
            } catch (BindException e) {
                System.out.println("GameServer: port " + PORT + " is served already");
            }
        }
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject reply = new JSONObject();
        try {
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            String module = params.get("module");
            modules.add(String.valueOf(module));
            JSONObject data = new JSONObject();
            int code = answer(module, params, data);
            reply.put("code", code);
            reply.put("data", data);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private synchronized int answer(String module, Map<String, String> p, JSONObject data) throws JSONException {
        if (isEmpty(p.get("game_id")) || isEmpty(p.get("package_name"))) {
            return fail(data, CODE_BAD_FIELD, "game_id and package_name required");
        }
        if ("GAME.Devices.Create".equals(module)) {
            if (isEmpty(p.get("dev_system")) || isEmpty(p.get("channelName"))) {
                return fail(data, CODE_BAD_FIELD, "dev_system and channelName required");
            }
            return ok(data, "device recorded");
        }
        if ("BRIDGE.SDK_VIVO.Auth".equals(module)) {
            if (isEmpty(p.get("openid")) || !isNumber(p.get("age"))) {
                return fail(data, CODE_BAD_FIELD, "openid and age required");
            }
            lastOpenid = p.get("openid");
            data.put("adult", Integer.parseInt(p.get("age")) >= 18);
            return ok(data, "real name recorded");
        }
        if ("BRIDGE.SDK_VIVO.Login".equals(module)) {
            String accessToken = p.get("access_token");
            if (isEmpty(accessToken)) {
                return fail(data, CODE_BAD_FIELD, "access_token required");
            }
            Integer userId = userIds.get(accessToken);
            if (userId == null) {
                userId = nextUserId++;
                userIds.put(accessToken, userId);
            }
            if (lastOpenid != null) {
                openids.put(userId, lastOpenid);
            }
            String context = UUID.randomUUID().toString();
            sessions.put(context, userId);
            data.put("sdk_token", "acct_game_user_id=" + userId + "&access_token=" + accessToken);
            data.put("sdk_bridge_context", context);
            return ok(data, "login ok");
        }
        if ("BRIDGE.SDK_VIVO.Pay".equals(module)) {
            return pay(p, data);
        }
        if ("BRIDGE.SDK_VIVO.Logout".equals(module)) {
            Integer userId = sessions.get(p.get("sdk_bridge_context"));
            if (userId == null || !String.valueOf(userId).equals(p.get("acct_game_user_id"))) {
                return fail(data, CODE_NO_SESSION, "no such session");
            }
            sessions.values().removeIf(userId::equals);
            return ok(data, "logout ok");
        }
        if ("BRIDGE.SDK_VIVO.Exit".equals(module)) {
            if (!p.containsKey("acct_game_user_id")) {
                return fail(data, CODE_BAD_FIELD, "acct_game_user_id required");
            }
            return ok(data, "exit ok");
        }
        if ("BRIDGE.SDK_VIVO.Put".equals(module)) {
            JSONObject content;
            try {
                content = new JSONObject(p.get("content"));
            } catch (Exception e) {
                return fail(data, CODE_BAD_FIELD, "content must be a JSON object");
            }
            if (!isNumber(p.get("trigger")) || Integer.parseInt(p.get("trigger")) < 1 || Integer.parseInt(p.get("trigger")) > 6) {
                return fail(data, CODE_BAD_FIELD, "trigger must be 1 to 6");
            }
            roles.put(p.get("acct_game_user_id"), content.toString());
            return ok(data, "role recorded");
        }
        return fail(data, CODE_UNKNOWN_MODULE, "unknown module " + module);
    }

    /** trade_info: {"out_trade_no", "product_name", "amount" (in fen), "product_desc" optional}. */
    private int pay(Map<String, String> p, JSONObject data) throws JSONException {
        JSONObject trade;
        try {
            trade = new JSONObject(p.get("trade_info"));
        } catch (Exception e) {
            return fail(data, CODE_BAD_FIELD, "trade_info must be a JSON object");
        }
        String amount = trade.optString("amount");
        if (isEmpty(trade.optString("out_trade_no")) || isEmpty(trade.optString("product_name"))
                || !isNumber(amount) || Long.parseLong(amount) <= 0) {
            return fail(data, CODE_BAD_FIELD, "trade_info needs out_trade_no, product_name and a positive amount");
        }
        Integer userId = sessions.get(p.get("sdk_bridge_context"));
        if (userId == null) {
            return fail(data, CODE_NO_SESSION, "no such session");
        }
        String tradeNo = String.format("T%08d", nextTradeNo++);
        JSONObject sdkParams = new JSONObject();
        sdkParams.put("trade_no", tradeNo);
        sdkParams.put("out_trade_no", trade.getString("out_trade_no"));
        JSONObject vivo = new JSONObject();
        vivo.put("appId", VIVO_APP_ID);
        vivo.put("cpOrderNumber", tradeNo);
        vivo.put("productName", trade.getString("product_name"));
        vivo.put("productDes", trade.optString("product_desc", trade.getString("product_name")));
        vivo.put("price", amount);
        vivo.put("signature", md5(VIVO_APP_ID + "&" + tradeNo + "&" + amount + "&" + SIGN_KEY));
        vivo.put("notifyUrl", "http://127.0.0.1:" + PORT + "/vivo/notify");
        vivo.put("extInfo", trade.getString("out_trade_no"));
        vivo.put("openid", openids.get(userId));
        data.put("sdk_params", sdkParams);
        data.put("sdk_vivo_params", vivo);
        return ok(data, "order created");
    }

    private static int ok(JSONObject data, String message) throws JSONException {
        data.put("message", message);
        return 0;
    }

    private static int fail(JSONObject data, int code, String message) throws JSONException {
        data.put("message", message);
        return code;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean isNumber(String value) {
        return value != null && value.matches("-?\\d{1,9}");
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String md5(String text) {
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
