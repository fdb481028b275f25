/*
 * Requests enter through serve, which records a Call before reading its body and then branches on
 * the Authorization header. Without the header, files under /pages/ are served from the data
 * folder, and other paths go straight to a route, whose errors become HTTP 500. With the header,
 * the signature is checked and the body is decrypted unless it starts with '{'. Any failure then
 * becomes a code inside an HTTP 200 envelope. Routes share the device-keyed user and channel maps,
 * each used under a lock on that map. A device must call login before query, update or bindWx,
 * which otherwise fail with 404. Use start() for a running instance, baseUrl() for its port,
 * calls() to inspect traffic and stop() at the end.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.obraren.sceneadsdk.base.ServerSettings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Back-end stub for both servers the code calls: the app's account API and the SDK's services.
 * A JDK HttpServer on 127.0.0.1 at a port chosen at start. SDK calls carry a signed Authorization
 * header, which is checked, and a body wrapped as {"data": ...}, plain, gzipped or AES-encrypted;
 * the answer is the envelope {code, msg, data}, encrypted when the request was. Every call is
 * recorded, so a run can read what the stub received. The routes compute their answers from what
 * they are sent and from the small data files in stubs/server/data.
 */
public class StubServer {

    /** One call the stub received */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public JSONObject header;
        /** The device id of a signed call (opened from signatureD when sealed) */
        public String deviceId;
        /** The request's data: a JSONObject or JSONArray for envelope calls, the events for /sa, the raw text otherwise */
        public Object data;
        public int code;

        Call(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public JSONObject json() {
            if (data instanceof String) {
                try {
                    return new JSONObject((String) data);
                } catch (Exception e) {
                    return new JSONObject();
                }
            }
            return data instanceof JSONObject ? (JSONObject) data : new JSONObject();
        }

        @Override
        public String toString() {
            return method + " " + path + (query.isEmpty() ? "" : " " + query) + (data == null ? "" : " " + data)
                    + (code != 0 ? " -> code " + code : "");
        }
    }

    /** A route answers the data of a success envelope, or throws a Failure */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final HttpServer mServer;
    private final String mAesKey = ServerSettings.aesKey;
    private final String mAesIv = ServerSettings.aesIv;
    private final String mSignSecret = ServerSettings.signSecret;
    private final Map<String, Route> mRoutes = new HashMap<>();
    private final List<Call> mCalls = Collections.synchronizedList(new ArrayList<>());
    /** The first channel each device reported to the app's server */
    private final Map<String, String> mDeviceChannels = new HashMap<>();
    /** SDK users by device id */
    private final Map<String, JSONObject> mUsers = new HashMap<>();
    /** Sensor events received, one per item of each uploaded sensorList */
    public final List<JSONObject> sensorEvents = Collections.synchronizedList(new ArrayList<>());
    /** Ad errors reported by the SDK */
    public final List<JSONObject> adErrors = Collections.synchronizedList(new ArrayList<>());

    private StubServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        addRoutes();
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.mServer.start();
        return stub;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The calls received so far whose path starts with the prefix */
    public List<Call> calls(String pathPrefix) {
        List<Call> result = new ArrayList<>();
        synchronized (mCalls) {
            for (Call call : mCalls) {
                if (call.path.startsWith(pathPrefix)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    // ---------------------------------------------------------------- routes

    private void addRoutes() {
        // the GDT server-side bid: priced from the floor of the ad slot (tagid), in fen
        mRoutes.put("/commerce_xmustang_service/api/adx/bid/gdtPrice", call -> {
            JSONObject request = call.json();
            String tagId = request.getJSONArray("imp").getJSONObject(0).optString("tagid");
            JSONObject floors = readData("bid-floors.json");
            JSONObject answer = new JSONObject().put("token", "s2s-" + UUID.randomUUID());
            if (!floors.has(tagId) || request.optJSONObject("app") == null
                    || request.optJSONObject("app").optString("id").isEmpty()) {
                return answer.put("nbr", "2");
            }
            String notice = baseUrl() + "/notice/%s?tagid=" + tagId + "&buyer="
                    + request.optJSONObject("ext").optString("buyer_id") + "&price=${AUCTION_PRICE}";
            JSONObject bid = new JSONObject()
                    .put("price", String.valueOf(floors.getInt(tagId)))
                    .put("nurl", String.format(notice, "win"))
                    .put("lurl", String.format(notice, "loss") + "&seat=${AUCTION_SEAT_ID}&reason=${AUCTION_LOSS}");
            return answer.put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid))));
        });
        mRoutes.put("/api/sensor/event", call -> {
            JSONArray list = call.json().getJSONArray("sensorList");
            for (int i = 0; i < list.length(); i++) {
                sensorEvents.add(list.getJSONObject(i));
            }
            return new JSONObject().put("received", list.length());
        });
        // SensorsData's upload: a form whose data_list is the events' JSON array, base64 of its gzip
        // when gzip=1; the call keeps each event's name and properties
        mRoutes.put("/sa", call -> {
            Map<String, String> form = new HashMap<>();
            readForm((String) call.data, form);
            String list = form.get("data_list");
            if ("1".equals(form.get("gzip"))) {
                list = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(
                        Base64.getMimeDecoder().decode(list)))), StandardCharsets.UTF_8);
            }
            JSONArray sent = new JSONArray(list);
            JSONArray events = new JSONArray();
            for (int i = 0; i < sent.length(); i++) {
                JSONObject event = sent.getJSONObject(i);
                events.put(new JSONObject().put("event", event.optString("event"))
                        .put("properties", event.optJSONObject("properties")));
            }
            call.data = events;
            return "ok";
        });
        mRoutes.put("/commerce_common_service/api/error/adError", call -> {
            adErrors.add(call.json());
            return new JSONObject();
        });
        // the SDK's ad configs: global, and per ad position
        mRoutes.put("/scenead_core_service/api/ad/config/global", call -> readData("global-config.json"));
        mRoutes.put("/scenead_core_service/api/ad/config/position", call -> {
            String position = call.json().optString("adPositionId");
            JSONObject config = readData("positions.json").optJSONObject(position);
            if (config == null) {
                throw new Failure(404, "no such ad position: " + position);
            }
            return config;
        });
        // the SDK's user accounts, one per device
        mRoutes.put("/scenead_account_service/api/user/login", call -> {
            synchronized (mUsers) {
                JSONObject user = mUsers.get(call.deviceId);
                if (user == null) {
                    user = new JSONObject().put("userId", mUsers.size() + 1).put("ctime", System.currentTimeMillis())
                            .put("bindWeixinFlag", false).put("bindAliFlag", false);
                    mUsers.put(call.deviceId, user);
                }
                return new JSONObject(user.toString()).put("currentTimeStamp", System.currentTimeMillis());
            }
        });
        mRoutes.put("/scenead_account_service/api/user/query", call -> user(call));
        mRoutes.put("/scenead_account_service/api/user/update", call -> {
            JSONObject user = user(call);
            for (String field : new String[]{"digital_union_id", "antiy_id"}) {
                if (call.json().has(field)) {
                    user.put(field, call.json().getString(field));
                }
            }
            return user;
        });
        mRoutes.put("/scenead_account_service/api/user/bindWx", call -> user(call).put("bindWeixinFlag", true)
                .put("nickName", call.json().optString("nickName")).put("iconUrl", call.json().optString("iconUrl"))
                .put("openId", call.json().optString("openId")));
        mRoutes.put("/scenead_account_service/api/user/logoutState", call -> {
            JSONArray devices = new JSONArray(dataText("logout-devices.json"));
            for (int i = 0; i < devices.length(); i++) {
                if (devices.getString(i).equals(call.deviceId)) {
                    return new JSONObject().put("logout", true);
                }
            }
            return new JSONObject().put("logout", false);
        });
        // the app's account API: plain JSON, answered as {code, message, data}
        mRoutes.put("/callshow-account/api/user/setDeviceInfo", call -> {
            JSONObject device = call.json();
            String deviceId = device.optString("deviceId", device.optString("uuid"));
            String channel;
            synchronized (mDeviceChannels) {
                if (!mDeviceChannels.containsKey(deviceId)) {
                    mDeviceChannels.put(deviceId, device.optString("channel"));
                }
                channel = mDeviceChannels.get(deviceId);
            }
            return appResult(new JSONObject().put("originalChannel", channel));
        });
        mRoutes.put("/callshow-account/api/common_filter", call -> {
            JSONObject request = call.json();
            JSONArray underReview = new JSONArray(dataText("store-review.json"));
            boolean filter = false;
            for (int i = 0; i < underReview.length(); i++) {
                JSONObject entry = underReview.getJSONObject(i);
                filter |= entry.getString("channel").equals(request.optString("channel"))
                        && entry.getString("versionName").equals(request.optString("versionName"));
            }
            return appResult(new JSONObject().put("isFilter", filter));
        });
        mRoutes.put("/notice/win", call -> "ok");
        mRoutes.put("/notice/loss", call -> "ok");
    }

    private static JSONObject appResult(JSONObject data) throws Exception {
        return new JSONObject().put("code", 0).put("message", "").put("data", data);
    }

    private JSONObject user(Call call) throws Failure {
        synchronized (mUsers) {
            JSONObject user = mUsers.get(call.deviceId);
            if (user == null) {
                throw new Failure(404, "no user for this device");
            }
            return user;
        }
    }

    private JSONObject readData(String name) throws Exception {
        return new JSONObject(dataText(name));
    }

    private static String dataText(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", path)), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        readForm(exchange.getRequestURI().getRawQuery(), call.query);
        mCalls.add(call);
        byte[] body = readAll(exchange.getRequestBody());
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Route route = mRoutes.get(call.path);
        if (authorization == null) {
            // a plain call: a page, a notice URL or the app's account API
            call.data = text.isEmpty() ? null : text;
            // the app's and the SDK's web pages
            if (call.path.startsWith("/pages/") && Files.isRegularFile(Paths.get("stubs/server/data", call.path))) {
                respond(exchange, 200, "text/html;charset=utf-8",
                        dataText(call.path));
                return;
            }
            if (route == null) {
                respond(exchange, 404, "text/plain", "not found");
                return;
            }
            try {
                Object result = route.handle(call);
                respond(exchange, 200, result instanceof String ? "text/plain" : "application/json", String.valueOf(result));
            } catch (Exception e) {
                respond(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
            }
            return;
        }
        boolean encrypted = !text.isEmpty() && !text.startsWith("{");
        JSONObject envelope = new JSONObject();
        try {
            call.header = new JSONObject(authorization);
            call.deviceId = checkSignature(call.header);
            JSONObject param;
            try {
                param = new JSONObject(encrypted ? decrypt(text) : (text.isEmpty() ? "{}" : text));
            } catch (Exception e) {
                throw new Failure(400, "cannot read the request body");
            }
            call.data = param.opt("data");
            if (route == null) {
                throw new Failure(404, "no such service: " + call.path);
            }
            envelope.put("code", 0).put("msg", "").put("data", route.handle(call));
        } catch (Exception e) {
            call.code = e instanceof Failure ? ((Failure) e).code : 500;
            try {
                envelope.put("code", call.code).put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        String answer = envelope.toString();
        respond(exchange, 200, "application/json", encrypted ? encrypt(answer) : answer);
    }

    /** Reads a query or form body (name=value&...) into the map */
    private static void readForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    /** The header's signature is the MD5 of its other fields sorted by name, with the secret; answers the device id */
    private String checkSignature(JSONObject header) throws Exception {
        JSONObject signed = new JSONObject(header.toString());
        String signature = (String) signed.remove("signature");
        Object deviceIdSealed = signed.remove("signatureD");
        if (deviceIdSealed != null && !signed.has("deviceId")) {
            try {
                signed.put("deviceId", decrypt(deviceIdSealed.toString()));
            } catch (Exception e) {
                throw new Failure(401, "invalid signature");
            }
        }
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = signed.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(key).append('=').append(signed.opt(key)).append('&');
        }
        sb.append("key=").append(mSignSecret);
        if (signature == null || !signature.equals(md5(sb.toString()))) {
            throw new Failure(401, "invalid signature");
        }
        return signed.optString("deviceId");
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(mAesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(mAesIv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    private String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private String encrypt(String text) {
        try {
            return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
