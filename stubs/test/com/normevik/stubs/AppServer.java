// Stand-in for the app's server (not part of this program): a small HTTP server on this machine that answers what
// com.normevik.httplib sends, from the accounts it keeps. Sign-in creates an account with an empty profile on first use.
package com.normevik.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;

public class AppServer {
    /** Signed in elsewhere since this token was given; session expired or unknown. */
    public static final int SIGNED_IN_ELSEWHERE = 20998, SESSION_EXPIRED = 20999;

    public static class Account {
        public final long appUserId;
        public String token;
        /** Family members; the first is the main user. Each is a map of the fields the app reads. */
        public final List<Map<String, Object>> users = new ArrayList<>();
        /** Friend requests not read yet (each a map of the fields the app reads), and feedback replies not read. */
        public final List<Map<String, Object>> friendRequests = new ArrayList<>();
        public int feedbackReplies;
        /** Friends, each a map of the fields the app reads; feedback received. */
        public final List<Map<String, Object>> friends = new ArrayList<>();
        public final List<JsonObject> feedback = new ArrayList<>();
        /** Body fat measurements, as uploaded, each with its dataId. */
        public final List<JsonObject> bodyFat = new ArrayList<>();
        /** Eight-electrode scale measurements and glucometer readings the account's devices uploaded. */
        public final List<JsonObject> eightBodyFat = new ArrayList<>(), bloodSugar = new ArrayList<>();
        /** The account's locks' logs. */
        public final List<JsonObject> lockRecord = new ArrayList<>();
        /** The members' watch sports records. */
        public final List<JsonObject> watch = new ArrayList<>();
        /** The members' baby scale measurements, by their dataId. */
        public final List<JsonObject> baby = new ArrayList<>();
        /** The members' forehead thermometer readings, by their dataId. */
        public final List<JsonObject> forehead = new ArrayList<>();
        /** Oximeter measurements, as uploaded. */
        public final List<JsonObject> bloodOxygen = new ArrayList<>();
        /** Blood-pressure records, as uploaded, each with its bpId. */
        public final List<JsonObject> sphy = new ArrayList<>();
        final Set<String> replacedTokens = new HashSet<>();

        Account(long appUserId) {
            this.appUserId = appUserId;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, BiFunction<Account, JsonObject, Object>> calls = new HashMap<>();
    private final List<Map.Entry<String, JsonObject>> requests = new ArrayList<>();
    /** Devices known to the server (with their chipId; appUserId and roomId once bound), and products' looks by "cid/vid/pid". */
    public final List<Map<String, Object>> devices = new ArrayList<>();
    public final Map<String, Map<String, Object>> customize = new HashMap<>();
    /** What was uploaded to the object storage, by bucket/key. */
    public final Map<String, byte[]> objects = new HashMap<>();
    /** The weather now by city: the temperature (°C), the condition's code and its text. */
    public final Map<String, Map<String, String>> weather = new HashMap<>();
    private String storageKeyId;
    private long nextId = 1000;

    public AppServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        calls.put("user/refreshToken", (a, req) -> {
            a.token = UUID.randomUUID().toString();
            return answer(200, "token", a.token);
        });
        calls.put("friend/messageNoRead", (a, req) -> answer(200, "data", Map.of("total", a.friendRequests.size(),
                "list", a.friendRequests.subList(0, Math.min(req.get("size").getAsInt(), a.friendRequests.size())))));
        calls.put("friend/queryUser", (a, req) -> {
            for (Account other : accounts.values()) {
                if (String.valueOf(other.appUserId).equals(req.get("userId").getAsString())) {
                    return answer(200, "data", other.users.get(0));
                }
            }
            return answer(200, null, null);
        });
        calls.put("friend/list", (a, req) -> {
            int size = req.get("size").getAsInt(), from = Math.min((req.get("page").getAsInt() - 1) * size, a.friends.size());
            return answer(200, "data", Map.of("list", a.friends.subList(from, Math.min(from + size, a.friends.size()))));
        });
        calls.put("feedback/post", (a, req) -> {
            a.feedback.add(req);
            return answer(200, null, null);
        });
        calls.put("device/byChipId", (a, req) -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> device : devices) {
                if (device.get("chipId").equals(req.get("chipId").getAsString())) found.add(device);
            }
            return answer(200, "data", found);
        });
        calls.put("baby/delete", (a, req) -> {
            List<String> ids = List.of(req.get("dataIds").getAsString().split(","));
            a.baby.removeIf(record -> ids.contains(record.get("dataId").getAsString()));
            return answer(200, null, null);
        });
        calls.put("forehead/delete", (a, req) -> {
            List<String> ids = List.of(req.get("dataIds").getAsString().split(","));
            a.forehead.removeIf(record -> ids.contains(record.get("dataId").getAsString()));
            return answer(200, null, null);
        });
        calls.put("device/update", (a, req) -> {
            Map<String, Object> device = device(a, req);
            if (device == null) return answer(404, null, null);
            device.put("deviceName", req.get("deviceName").getAsString());
            return answer(200, null, null);
        });
        calls.put("device/delete", (a, req) -> {
            Map<String, Object> device = device(a, req);
            if (device == null) return answer(404, null, null);
            devices.remove(device);
            return answer(200, null, null);
        });
        calls.put("customize/info", (a, req) -> {
            Map<String, Object> info = customize.get(req.get("cid").getAsInt() + "/" + req.get("vid").getAsInt() + "/" + req.get("pid").getAsInt());
            return info == null ? answer(404, null, null) : answer(200, "data", info);
        });
        calls.put("feedback/count", (a, req) -> answer(200, "data", a.feedbackReplies));
        calls.put("subUser/add", (a, req) -> {
            Map<String, Object> user = gson.fromJson(req, Map.class);
            user.remove("token");
            user.put("appUserId", a.appUserId);
            user.put("subUserId", nextId++);
            user.put("userFlag", 0);
            a.users.add(user);
            return answer(200, "data", user);
        });
        calls.put("subUser/update", (a, req) -> {
            Map<String, Object> user = user(a, req);
            if (user == null) return answer(404, null, null);
            Map<String, Object> fields = gson.fromJson(req, Map.class);
            fields.keySet().removeAll(List.of("appUserId", "token", "subUserId"));
            user.putAll(fields);
            return answer(200, null, null);
        });
        calls.put("subUser/delete", (a, req) -> {
            Map<String, Object> user = user(a, req);
            if (user == null || user == a.users.get(0)) return answer(404, null, null);
            a.users.remove(user);
            return answer(200, null, null);
        });
        calls.put("sphy/add", (a, req) -> {
            JsonObject record = req.deepCopy();
            record.remove("token");
            for (JsonObject old : a.sphy) {
                if (old.get("subUserId").equals(req.get("subUserId")) && old.get("createTime").equals(req.get("createTime"))) {
                    record.add("bpId", old.get("bpId"));
                    a.sphy.remove(old);
                    break;
                }
            }
            if (!record.has("bpId")) record.addProperty("bpId", nextId++);
            a.sphy.add(record);
            return answer(200, "data", record);
        });
        calls.put("sphy/list", (a, req) -> {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject record : a.sphy) {
                if ((!req.has("maxId") || record.get("bpId").getAsLong() > req.get("maxId").getAsLong())
                        && (!req.has("subUserId") || record.get("subUserId").equals(req.get("subUserId")))
                        && (!req.has("deviceId") || record.get("deviceId").equals(req.get("deviceId")))) found.add(record);
            }
            return answer(200, "data", found);
        });
        calls.put("sphy/delete", (a, req) -> {
            List<String> ids = List.of(req.get("bpIds").getAsString().split(","));
            a.sphy.removeIf(record -> ids.contains(record.get("bpId").getAsString()));
            return answer(200, null, null);
        });
        calls.put("sphy/deleteAll", (a, req) -> {
            a.sphy.removeIf(record -> record.get("subUserId").equals(req.get("subUserId")) && record.get("deviceId").equals(req.get("deviceId")));
            return answer(200, null, null);
        });
        calls.put("bodyfat/add", (a, req) -> {
            JsonObject record = req.getAsJsonObject("record").deepCopy();
            record.addProperty("dataId", nextId++);
            a.bodyFat.add(record);
            return answer(200, "data", record);
        });
        calls.put("data/bloodOxygen/add", (a, req) -> {
            a.bloodOxygen.add(req.getAsJsonObject("data"));
            return answer(200, null, null);
        });
        calls.put("data/userAll", (a, req) -> {
            Account of = a;
            if (req.has("friendAppUserId")) {
                of = accounts.values().stream().filter(o -> o.appUserId == req.get("friendAppUserId").getAsLong()).findFirst().orElse(null);
                if (of == null) return answer(404, null, null);
            }
            long sub = req.has("friendSubUserId") ? req.get("friendSubUserId").getAsLong() : req.get("subUserId").getAsLong();
            int size = req.get("size").getAsInt(), from = (req.get("page").getAsInt() - 1) * size;
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("bloodPressure", page(of.sphy, "createTime", sub, from, size));
            data.put("bloodOxygen", page(of.bloodOxygen, "stamp", sub, from, size));
            data.put("bodyFat", page(of.bodyFat, "createTime", sub, from, size));
            data.put("eightBodyFat", page(of.eightBodyFat, "createTime", sub, from, size));
            data.put("bloodSugar", page(of.bloodSugar, "uploadTime", sub, from, size));
            data.put("lockRecord", page(of.lockRecord, "createTime", 0, from, size));
            data.put("watch", page(of.watch, "id", sub, from, size));
            data.put("baby", page(of.baby, "createTime", sub, from, size));
            data.put("forehead", page(of.forehead, "createTime", sub, from, size));
            return answer(200, "data", data);
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    /** The member's records (sub 0: all members'), newest first, the page from..from+size. */
    private static List<JsonObject> page(List<JsonObject> records, String time, long sub, int from, int size) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : records) if (sub == 0 || r.get("subUserId").getAsLong() == sub) found.add(r);
        found.sort((x, y) -> Long.compare(y.get(time).getAsLong(), x.get(time).getAsLong()));
        return found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()));
    }

    private static Map<String, Object> user(Account a, JsonObject req) {
        for (Map<String, Object> user : a.users) {
            if (((Number) user.get("subUserId")).longValue() == req.get("subUserId").getAsLong()) return user;
        }
        return null;
    }

    /** The account's device with the request's deviceId, null if it has none such. */
    private Map<String, Object> device(Account a, JsonObject req) {
        for (Map<String, Object> device : devices) {
            if (Long.valueOf(a.appUserId).equals(device.get("appUserId"))
                    && ((Number) device.get("deviceId")).longValue() == req.get("deviceId").getAsLong()) return device;
        }
        return null;
    }

    /** Whether the app has asked this path. */
    public synchronized boolean asked(String path) {
        return lastRequest(path) != null;
    }

    /** What the app sent in its last request to this path, null if none. */
    public synchronized JsonObject lastRequest(String path) {
        JsonObject last = null;
        for (Map.Entry<String, JsonObject> r : requests) {
            if (r.getKey().equals(path)) last = r.getValue();
        }
        return last;
    }

    public void stop() {
        server.stop(0);
    }

    /** An account, made on first use with an empty profile; a nickname given fills the main user's profile. */
    public synchronized Account account(String name, String nickname) {
        Account a = accounts.get(name);
        if (a == null) {
            a = new Account(nextId++);
            Map<String, Object> main = new LinkedHashMap<>();
            main.put("appUserId", a.appUserId);
            main.put("subUserId", nextId++);
            main.put("userFlag", 1);
            main.put("nickname", "");
            main.put("photo", "");
            main.put("sex", 2);
            main.put("birthday", "1900-01-01");
            main.put("height", "0");
            main.put("heightUnit", "0");
            main.put("weight", "0");
            main.put("weightUnit", "0");
            a.users.add(main);
            accounts.put(name, a);
        }
        if (nickname != null) {
            a.users.get(0).put("nickname", nickname);
        }
        return a;
    }

    /** Signs in as a device would: any earlier session of the account is replaced. */
    public synchronized Account signIn(String name) {
        Account a = account(name, null);
        if (a.token != null) {
            a.replacedTokens.add(a.token);
        }
        a.token = UUID.randomUUID().toString();
        return a;
    }

    private static Map<String, Object> answer(int code, String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        if (key != null) {
            map.put(key, value);
        }
        return map;
    }

    private synchronized Object answer(String path, JsonObject req) {
        if (path.equals("oss/sts")) {
            storageKeyId = UUID.randomUUID().toString();
            Map<String, Object> map = answer(200, "accessKeyId", storageKeyId);
            map.put("accessKeySecret", UUID.randomUUID().toString());
            map.put("securityToken", UUID.randomUUID().toString());
            map.put("expiration", System.currentTimeMillis() / 1000 + 3600);
            return map;
        }
        if (path.equals("weather/now")) {
            Map<String, String> now = weather.get(req.get("city").getAsString());
            return now == null ? answer(404, null, null) : answer(200, "data", Map.of("weatherData", gson.toJson(now)));
        }
        if (path.equals("user/login")) {
            Account a = signIn(req.get("account").getAsString());
            Map<String, Object> map = answer(200, "appUserId", a.appUserId);
            map.put("token", a.token);
            map.put("user", a.users.get(0));
            return map;
        }
        BiFunction<Account, JsonObject, Object> call = calls.get(path);
        if (call == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (req.has("appUserId") && req.get("appUserId").getAsLong() == a.appUserId) {
                String token = req.get("token").getAsString();
                if (token.equals(a.token)) {
                    return call.apply(a, req);
                }
                return answer(a.replacedTokens.contains(token) ? SIGNED_IN_ELSEWHERE : SESSION_EXPIRED, null, null);
            }
        }
        return answer(SESSION_EXPIRED, null, null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (exchange.getRequestMethod().equals("PUT")) {
            store(exchange, path);
            return;
        }
        if (exchange.getRequestMethod().equals("GET")) {
            byte[] object;
            synchronized (this) {
                object = objects.get(path);
            }
            exchange.sendResponseHeaders(object == null ? 404 : 200, object == null ? -1 : object.length);
            if (object != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(object);
                }
            }
            exchange.close();
            return;
        }
        JsonObject req = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        synchronized (this) {
            requests.add(Map.entry(path, req == null ? new JsonObject() : req));
        }
        Object answer = answer(path, req == null ? new JsonObject() : req);
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        if (answer != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The object storage: a GET reads an object back; a PUT signed with the keys last given by oss/sts stores the body under bucket/key. */
    private void store(HttpExchange exchange, String path) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean signed;
        synchronized (this) {
            // Only the key id before the colon is compared. The signature after it is never
            // checked, unlike the real object storage service, which rejects a request whose
            // signature does not match.
            signed = auth != null && storageKeyId != null && auth.startsWith("OSS " + storageKeyId + ":");
            if (signed) objects.put(path, body);
        }
        exchange.getResponseHeaders().add("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(body)) + "\"");
        exchange.sendResponseHeaders(signed ? 200 : 403, -1);
        exchange.close();
    }
}
