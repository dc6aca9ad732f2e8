// Stand-in server (no part of the app): a small working replacement for the app's server
// (http://cloud.service.example:7777), which can't be had here. It answers every call of
// com.elrotro.appstore.api.ApiInterface and the story list of com.elrotro.media from its own state
// and catalog.json, and serves the media/ placeholders and uploaded files. The app is pointed at it
// with the setting -Dmbk.server=<baseUrl()>. By hand:
//   java -cp target/classes:<gson jar> standin.server.StandInServer [port]
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every answer is {result, description, systemTime, ...}: result 1 is success, 0 a refused
 * request, -1 a missing or wrong token on a call that needs one. Calls are form posts; the
 * first value of a field counts (the app adds uid and token again after its own fields).
 * State lives in memory for the life of the server.
 */
public class StandInServer {

    interface Call {
        JsonObject handle(Form form) throws Exception;
    }

    static final class User {
        String uid, token, phone, password, petName = "", imgUrl = "", openId, thirdPath;
        int gender, age, couponNum, pointNum;
    }

    static final class History {
        int historyId;
        String uid, type, itemId;
    }

    static final class Share {
        String code, uid, id;
        int type, targetPlatform;
        boolean done;
    }

    private final Catalog catalog;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Call> calls = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    // state, guarded by this
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<History> histories = new ArrayList<>();
    private final Map<String, Set<String>> readers = new HashMap<>();
    private final Set<String> itemVotes = new HashSet<>();
    private final Set<String> titleVotes = new HashSet<>();
    private final Map<String, Share> shares = new HashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> errorLogs = new ArrayList<>();
    private JsonObject updateOffer;
    private int nextUid = 10001;
    private int nextHistoryId = 1;
    private int nextOrder = 1;

    private final CountDownLatch stopped = new CountDownLatch(1);

    private StandInServer(int port) throws IOException {
        catalog = new Catalog(Catalog.findDir());
        // The server listens on the loopback address only, so only clients on the same machine can
        // reach it, unlike the app's own server, which the app reaches over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        route();
    }

    /** Starts a server on the loopback port given (0: a free one). */
    public static StandInServer start(int port) {
        try {
            StandInServer server = new StandInServer(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL the app takes as its mbk.server setting, e.g. http://127.0.0.1:1234/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The last verification code made for a phone (there is no SMS here), or null. */
    public synchronized String codeFor(String phone) {
        return lastCodes.get(phone);
    }

    /** A test's own call: from now on the server offers this update (fullUrl relative to the server). */
    public synchronized void offerUpdate(int versionCode, int forceUpdate, String content, String fullUrl) {
        updateOffer = new JsonObject();
        updateOffer.addProperty("versionCode", versionCode);
        updateOffer.addProperty("forceUpdate", forceUpdate);
        updateOffer.addProperty("content", content);
        updateOffer.addProperty("fullUrl", fullUrl);
    }

    /** Back to the update in the data file. */
    public synchronized void withdrawUpdate() {
        updateOffer = null;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        stopped.countDown();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server at " + server.baseUrl() + " (point the app at it with -Dmbk.server="
                + server.baseUrl() + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        server.stopped.await();
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
                return;
            }
            Call call = calls.get(path);
            if (call == null) {
                send(ex, 404, "application/json;charset=utf-8", gson.toJson(reply(0, "没有这个接口")).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Form form = Form.read(ex);
            JsonObject out;
            synchronized (this) {
                out = call.handle(form);
            }
            System.out.println("[stand-in server] " + path + " -> " + out.get("result") + " " + out.get("description"));
            send(ex, 200, "application/json;charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] body = null;
        String name = path.substring(path.indexOf('/') + 1);
        if (path.startsWith("media/")) {
            File f = catalog.media(name);
            if (f != null) body = Files.readAllBytes(f.toPath());
        } else if (path.startsWith("upload/")) {
            synchronized (this) {
                body = uploads.get(name);
            }
        }
        if (body == null) {
            send(ex, 404, "text/plain;charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, contentType(name), "HEAD".equals(ex.getRequestMethod()) ? null : body);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".lrc")) return "text/plain;charset=GB2312";
        if (name.endsWith(".html")) return "text/html;charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The fields of a form post (first value per name) or of a multipart post (its parts). */
    static final class Form {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, byte[]> parts = new LinkedHashMap<>();

        String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        static Form read(HttpExchange ex) throws IOException {
            Form form = new Form();
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                form.readParts(body, type);
            } else {
                form.readFields(new String(body, StandardCharsets.UTF_8));
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) form.readFields(query);
            return form;
        }

        private void readFields(String text) throws UnsupportedEncodingException {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!fields.containsKey(name)) fields.put(name, value);
            }
        }

        private void readParts(byte[] body, String type) {
            int at = type.indexOf("boundary=");
            if (at < 0) return;
            String boundary = type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                if (headersEnd < 0 || next < 0) break;
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                String name = "part" + parts.size();
                int n = headers.indexOf("name=\"");
                if (n >= 0) name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
                pos = next;
            }
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    private static JsonObject reply(int result, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("description", description);
        o.addProperty("systemTime", System.currentTimeMillis());
        return o;
    }

    private static JsonObject ok(String description, JsonElement info) {
        JsonObject o = reply(1, description);
        if (info != null) o.add("info", info);
        return o;
    }

    private static JsonObject invalidToken() {
        return reply(-1, "登录已失效，请重新登录");
    }

    /** The user a call's uid and token name, or null when the token is not that user's. */
    private User auth(Form form) {
        User user = users.get(form.get("uid"));
        return user != null && !form.get("token").isEmpty() && form.get("token").equals(user.token) ? user : null;
    }

    private String abs(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : baseUrl() + url;
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : "";
    }

    private static int num(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsInt() : 0;
    }

    private static boolean flag(JsonObject o, String name) {
        return o.has(name) && o.get(name).getAsBoolean();
    }

    /** Percent-encodes as the app's Uri.decode expects (a space is %20). */
    private static String uriEncode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newToken() {
        return String.format("%032x", new java.math.BigInteger(128, random));
    }

    private String newCode(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    /** Takes a verification code once: true when it is the one last sent to the phone. */
    private boolean takeCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) return false;
        codes.remove(phone);
        return true;
    }

    private JsonObject session(User user) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", user.uid);
        info.addProperty("token", user.token);
        info.addProperty("phone", user.phone == null ? "" : user.phone);
        return info;
    }

    private boolean voted(User user, String itemId) {
        return user != null && itemVotes.contains(user.uid + "#" + itemId);
    }

    private int praise(JsonObject item) {
        int n = num(item, "pointPraise");
        for (String vote : itemVotes) {
            if (vote.endsWith("#" + str(item, "id"))) n++;
        }
        return n;
    }

    private int joined(JsonObject item) {
        Set<String> r = readers.get(str(item, "id"));
        return num(item, "numJoin") + (r == null ? 0 : r.size());
    }

    /** An item as ContentItem (id as text) or Book (id as number), with the user's state. */
    private JsonObject item(JsonObject item, User user, boolean asBook) {
        JsonObject o = new JsonObject();
        int sortNo = num(item, "sortNo");
        List<JsonObject> siblings = catalog.itemsOf(sortNo);
        if (asBook) {
            o.addProperty("id", Integer.parseInt(str(item, "id")));
        } else {
            o.addProperty("id", str(item, "id"));
        }
        o.addProperty("title", str(item, "title"));
        o.addProperty("description", str(item, "description"));
        o.addProperty("imgUrl", abs(str(item, "imgUrl")));
        o.addProperty("url", abs(str(item, "url")));
        o.addProperty("screen", abs(str(item, "screen")));
        o.addProperty("userId", user == null ? "" : user.uid);
        o.addProperty("bannerType", bannerType(sortNo));
        o.addProperty("number", siblings.indexOf(item) + 1);
        o.addProperty("count", siblings.size());
        o.addProperty("numJoin", joined(item));
        o.addProperty("pointPraise", praise(item));
        o.addProperty("star", num(item, "star"));
        o.addProperty("status", 1);
        o.addProperty("lengthTime", catalog.secondsOf(str(item, "url")));
        o.addProperty("size", catalog.sizeOf(str(item, "url")));
        o.addProperty("createTime", item.get("createTime").getAsLong());
        o.addProperty("voted", voted(user, str(item, "id")));
        o.addProperty("free", flag(item, "free"));
        return o;
    }

    /** The banner type the app knows for a category: its sortNo, but 8 for every audio album after 7. */
    private static int bannerType(int sortNo) {
        return sortNo > 7 ? 8 : sortNo;
    }

    private JsonObject category(JsonObject c) {
        JsonObject o = new JsonObject();
        int sortNo = num(c, "sortNo");
        o.addProperty("sortNo", sortNo);
        o.addProperty("title", str(c, "title"));
        o.addProperty("description", str(c, "description"));
        o.addProperty("imgUrl", abs(str(c, "imgUrl")));
        o.addProperty("bannerType", bannerType(sortNo));
        o.addProperty("categoryType", sortNo);
        return o;
    }

    /** A catalog entry with its relative URLs made absolute. */
    private JsonObject linked(JsonObject entry) {
        JsonObject o = entry.deepCopy();
        for (String name : new String[]{"imgUrl", "url", "displayUrl"}) {
            if (o.has(name)) o.addProperty(name, abs(str(o, name)));
        }
        return o;
    }

    private JsonArray page(List<JsonObject> all, int page, int size) {
        JsonArray list = new JsonArray();
        int from = Math.max(page - 1, 0) * Math.max(size, 0);
        for (int i = from; i < Math.min(from + size, all.size()); i++) list.add(all.get(i));
        return list;
    }

    // ---------------------------------------------------------------- calls

    private void route() {
        String app = "myt_market/";

        // account
        calls.put(app + "userAction_getVerificationCode.do", f -> {
            String phone = f.get("phone").trim();
            if (!phone.matches("\\d{5,15}")) return reply(0, "请输入正确的手机号");
            String code = newCode(6);
            codes.put(phone, code);
            lastCodes.put(phone, code);
            // The code goes only to standard output and to lastCodes, where codeFor can read it,
            // while a real verification-code call would send it to the phone by SMS.
            System.out.println("[stand-in server] verification code for " + phone + ": " + code);
            return reply(1, "验证码已发送");
        });
        calls.put(app + "userAction_regisetr.do", f -> {
            String phone = f.get("phone").trim();
            if (!takeCode(phone, f.get("code").trim())) return reply(0, "验证码错误");
            User user = userByPhone(phone);
            if (user == null) {
                user = new User();
                user.uid = String.valueOf(nextUid++);
                user.phone = phone;
                users.put(user.uid, user);
            }
            user.token = newToken();
            JsonObject info = session(user);
            info.addProperty("needComplementInfo", user.password == null || user.petName.isEmpty() ? 1 : 0);
            return ok("注册成功", info);
        });
        calls.put(app + "userAction_login.do", f -> {
            User user = userByPhone(f.get("phone").trim());
            if (user == null || user.password == null || !user.password.equals(f.get("password"))) {
                return reply(0, "手机号或密码错误");
            }
            user.token = newToken();
            JsonObject info = session(user);
            info.addProperty("needComplementInfo", user.petName.isEmpty() ? 1 : 0);
            return ok("登录成功", info);
        });
        calls.put(app + "userAction_updateUserPasswrod.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            if (f.get("password").length() < 6) return reply(0, "密码太短");
            user.password = f.get("password");
            return reply(1, "密码已保存");
        });
        calls.put(app + "userAction_forgetUserPassword.do", f -> {
            String phone = f.get("phone").trim();
            User user = userByPhone(phone);
            if (user == null) return reply(0, "该手机号未注册");
            if (f.get("password").length() < 6) return reply(0, "密码太短");
            if (!takeCode(phone, f.get("code").trim())) return reply(0, "验证码错误");
            user.password = f.get("password");
            return reply(1, "密码已重置");
        });
        calls.put(app + "userAction_thirdPathLogin.do", f -> {
            String openId = f.get("openId"), thirdPath = f.get("thirdPath");
            if (openId.isEmpty() || thirdPath.isEmpty()) return reply(0, "登录失败");
            User user = null;
            for (User u : users.values()) {
                if (openId.equals(u.openId) && thirdPath.equals(u.thirdPath)) user = u;
            }
            if (user == null) {
                user = new User();
                user.uid = String.valueOf(nextUid++);
                user.openId = openId;
                user.thirdPath = thirdPath;
                user.imgUrl = f.get("photo");
                users.put(user.uid, user);
            }
            user.token = newToken();
            JsonObject info = session(user);
            info.addProperty("needBindPhone", user.phone == null ? 1 : 0);
            return ok("登录成功", info);
        });
        calls.put(app + "userAction_bindPhone.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            String phone = f.get("phone").trim();
            if (!f.get("openId").equals(user.openId) || !f.get("thirdPath").equals(user.thirdPath)) {
                return reply(0, "账号不匹配");
            }
            if (f.get("password").length() < 6) return reply(0, "密码太短");
            if (!takeCode(phone, f.get("code").trim())) return reply(0, "验证码错误");
            User owner = userByPhone(phone);
            if (owner != null && owner != user) {
                // the phone's account takes over the third-party sign-in
                owner.openId = user.openId;
                owner.thirdPath = user.thirdPath;
                if (owner.imgUrl.isEmpty()) owner.imgUrl = user.imgUrl;
                users.remove(user.uid);
                user = owner;
            }
            user.phone = phone;
            user.password = f.get("password");
            user.token = newToken();
            JsonObject info = session(user);
            info.addProperty("needBindPhone", 0);
            return ok("绑定成功", info);
        });

        // profile
        calls.put(app + "userAction_findUserByUserId.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            JsonObject info = new JsonObject();
            info.addProperty("petName", uriEncode(user.petName));
            info.addProperty("gender", user.gender);
            info.addProperty("age", user.age);
            info.addProperty("imgUrl", uriEncode(user.imgUrl));
            info.addProperty("phone", user.phone == null ? "" : user.phone);
            info.addProperty("couponNum", user.couponNum);
            info.addProperty("pointNum", user.pointNum);
            return ok("成功", info);
        });
        calls.put(app + "userAction_saveUserInfo.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            if (f.fields.containsKey("petName")) {
                if (f.get("petName").trim().isEmpty()) return reply(0, "请输入昵称");
                user.petName = f.get("petName").trim();
            }
            if (f.fields.containsKey("gender")) user.gender = f.getInt("gender", user.gender);
            if (f.fields.containsKey("age")) user.age = f.getInt("age", user.age);
            return reply(1, "保存成功");
        });
        calls.put(app + "userAction_updateUserInfo2Nikename.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            if (f.get("petName").trim().isEmpty()) return reply(0, "请输入昵称");
            user.petName = f.get("petName");
            return reply(1, "修改成功");
        });
        calls.put(app + "userAction_updateUserInfo2Sex.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            int gender = f.getInt("gender", -1);
            if (gender != 0 && gender != 1) return reply(0, "性别错误");
            user.gender = gender;
            return reply(1, "修改成功");
        });
        calls.put(app + "userAction_updateUserInfo2Age.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            int age = f.getInt("age", -1);
            if (age < 1 || age > 5) return reply(0, "年龄错误");
            user.age = age;
            return reply(1, "修改成功");
        });
        calls.put(app + "userAction_updateUserInfo2HeadPortrait.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            if (f.get("imgUrl").isEmpty()) return reply(0, "头像地址为空");
            user.imgUrl = f.get("imgUrl");
            return reply(1, "头像已保存");
        });
        calls.put(app + "fileAction_fileUpload.do", f -> {
            // a multipart body: no form fields, so no uid or token either
            if (f.parts.isEmpty()) return reply(0, "没有文件");
            byte[] file = f.parts.containsKey("file") ? f.parts.get("file") : f.parts.values().iterator().next();
            if (file.length == 0) return reply(0, "文件为空");
            boolean png = file.length > 4 && (file[0] & 0xff) == 0x89 && file[1] == 'P';
            String name = newToken().substring(0, 16) + (png ? ".png" : ".jpg");
            uploads.put(name, file);
            JsonObject o = reply(1, "上传成功");
            o.addProperty("url", baseUrl() + "upload/" + name);
            return o;
        });

        // catalog
        calls.put(app + "homeAction_homePage.do", f -> {
            User user = auth(f);
            JsonObject info = new JsonObject();
            JsonArray categories = new JsonArray();
            for (JsonObject c : catalog.categoryBySortNo.values()) categories.add(category(c));
            info.add("categoryList", categories);
            JsonObject roll = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement b : catalog.array("banners")) banners.add(linked(b.getAsJsonObject()));
            roll.add("rollPageList", banners);
            info.add("rollTimeConfig", roll);
            List<JsonObject> recommended = new ArrayList<>();
            for (JsonObject item : catalog.itemById.values()) {
                if (flag(item, "recommend")) recommended.add(item(item, user, true));
            }
            info.add("recommendList", page(recommended, f.getInt("page", 1), f.getInt("size", 18)));
            List<JsonObject> topics = new ArrayList<>();
            for (JsonElement t : catalog.array("topics")) topics.add(linked(t.getAsJsonObject()));
            info.add("topicList", page(topics, 1, 4));
            JsonArray skus = new JsonArray();
            for (JsonElement s : catalog.array("skus")) skus.add(linked(s.getAsJsonObject()));
            info.add("skuList", skus);
            JsonArray ads = new JsonArray();
            for (JsonElement a : catalog.array("ads")) ads.add(linked(a.getAsJsonObject()));
            info.add("adList", ads);
            return ok("成功", info);
        });
        calls.put(app + "bannerAction_findAllBanner.do", f -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject c : catalog.categoryBySortNo.values()) all.add(category(c));
            JsonObject info = new JsonObject();
            info.add("list", page(all, f.getInt("page", 1), f.getInt("size", 20)));
            return ok("成功", info);
        });
        calls.put(app + "bannerAction_findCategoryDetail.do", f -> {
            User user = auth(f);
            int sortNo = f.getInt("sortNo", 0);
            JsonObject c = catalog.categoryBySortNo.get(sortNo);
            if (c == null) return reply(0, "分类不存在");
            JsonObject album = c.getAsJsonObject("album");
            List<JsonObject> items = catalog.itemsOf(sortNo);
            JsonObject title = new JsonObject();
            title.addProperty("imgUrl", abs(str(album, "imgUrl")));
            title.addProperty("description", str(album, "description"));
            title.addProperty("bannerType", bannerType(sortNo));
            title.addProperty("bookCount", items.size());
            int votes = 0;
            for (String v : titleVotes) if (v.endsWith("#" + sortNo)) votes++;
            title.addProperty("pointPraise", num(album, "pointPraise") + votes);
            title.addProperty("voted", user != null && titleVotes.contains(user.uid + "#" + sortNo));
            JsonObject info = new JsonObject();
            info.add("title", title);
            JsonArray content = new JsonArray();
            for (JsonObject item : items) {
                content.add(item(item, user, false));
                if (!info.has("freeBook") && flag(item, "free")) info.add("freeBook", item(item, user, false));
            }
            info.add("pageContent", content);
            JsonObject purchase = new JsonObject();
            purchase.addProperty("confId", sortNo);
            purchase.addProperty("isPurchased", false); // nothing is ever paid here
            info.add("purchase", purchase);
            return ok("成功", info);
        });
        calls.put(app + "topicAction_findTopicListByPop.do", f -> {
            List<JsonObject> all = new ArrayList<>();
            for (JsonElement t : catalog.array("topics")) all.add(linked(t.getAsJsonObject()));
            int page = Math.max(f.getInt("page", 1), 1), size = Math.max(f.getInt("size", 20), 1);
            JsonObject info = new JsonObject();
            info.add("list", page(all, page, size));
            info.addProperty("isLastPage", page * size >= all.size());
            return ok("成功", info);
        });
        calls.put(app + "popAction_getPopupWindow.do", f -> {
            for (JsonElement p : catalog.array("popups")) {
                if (num(p.getAsJsonObject(), "popId") == f.getInt("popId", -1)) {
                    JsonObject ad = linked(p.getAsJsonObject());
                    ad.remove("popId");
                    return ok("成功", ad);
                }
            }
            return reply(0, "没有弹窗");
        });
        calls.put(app + "popAction_findCoverByPop.do", f -> {
            long now = System.currentTimeMillis();
            for (JsonElement e : catalog.array("covers")) {
                JsonObject cover = e.getAsJsonObject();
                if (num(cover, "status") == 1 && cover.get("endTime").getAsLong() >= now) {
                    JsonObject o = linked(cover);
                    o.addProperty("createTime", cover.get("startTime").getAsLong());
                    o.addProperty("updateTime", cover.get("startTime").getAsLong());
                    o.addProperty("userId", "");
                    return ok("成功", o);
                }
            }
            return reply(0, "没有封面");
        });
        calls.put(app + "appAction_checkAppUpdate.do", f -> {
            JsonObject update = updateOffer != null ? updateOffer : catalog.data.getAsJsonObject("update");
            boolean newer = num(update, "versionCode") > f.getInt("versionCode", 0);
            JsonObject info = new JsonObject();
            info.addProperty("needUpdate", newer);
            info.addProperty("forceUpdate", newer ? num(update, "forceUpdate") : 0);
            info.addProperty("content", newer ? str(update, "content") : "");
            info.addProperty("fullUrl", newer ? abs(str(update, "fullUrl")) : "");
            return ok(newer ? "发现新版本" : "已是最新版本", info);
        });

        // per user
        calls.put(app + "historyAction_addReadHistory.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            String type = f.get("type"), id = f.get("id");
            if (!"1".equals(type) && !"2".equals(type)) return reply(0, "类型错误");
            if (!catalog.itemById.containsKey(id)) return reply(0, "内容不存在");
            // one entry per item: reading it again moves it to the top
            for (Iterator<History> it = histories.iterator(); it.hasNext(); ) {
                History h = it.next();
                if (h.uid.equals(user.uid) && h.type.equals(type) && h.itemId.equals(id)) it.remove();
            }
            History h = new History();
            h.historyId = nextHistoryId++;
            h.uid = user.uid;
            h.type = type;
            h.itemId = id;
            histories.add(h);
            if (!readers.containsKey(id)) readers.put(id, new HashSet<String>());
            readers.get(id).add(user.uid);
            return reply(1, "成功");
        });
        calls.put(app + "historyAction_findCateGoryDetailLog.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            String type = String.valueOf(f.getInt("type", 0));
            List<JsonObject> mine = new ArrayList<>();
            for (int i = histories.size() - 1; i >= 0; i--) {
                History h = histories.get(i);
                if (h.uid.equals(user.uid) && h.type.equals(type)) {
                    JsonObject o = item(catalog.itemById.get(h.itemId), user, false);
                    o.addProperty("historyId", String.valueOf(h.historyId));
                    mine.add(o);
                }
            }
            JsonObject info = new JsonObject();
            info.add("list", page(mine, f.getInt("page", 1), f.getInt("size", 20)));
            return ok("成功", info);
        });
        calls.put(app + "historyAction_deleteReadHistory.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            Set<String> ids = new HashSet<>(Arrays.asList(f.get("ids").split(",")));
            int removed = 0;
            for (Iterator<History> it = histories.iterator(); it.hasNext(); ) {
                History h = it.next();
                if (h.uid.equals(user.uid) && ids.contains(String.valueOf(h.historyId))) {
                    it.remove();
                    removed++;
                }
            }
            return removed > 0 ? reply(1, "已删除" + removed + "条") : reply(0, "记录不存在");
        });
        calls.put(app + "voteAction_voteBannerDetail.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            JsonObject item = catalog.itemById.get(f.get("articleId"));
            if (item == null || bannerType(num(item, "sortNo")) != f.getInt("voteId", -1)) return reply(0, "内容不存在");
            // counted once per user; a repeated vote is accepted without counting
            boolean added = itemVotes.add(user.uid + "#" + str(item, "id"));
            return reply(1, added ? "点赞成功" : "已点赞");
        });
        calls.put(app + "voteAction_voteBannerTitle.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            int sortNo = f.getInt("voteId", -1);
            if (!catalog.categoryBySortNo.containsKey(sortNo)) return reply(0, "分类不存在");
            boolean added = titleVotes.add(user.uid + "#" + sortNo);
            return reply(1, added ? "点赞成功" : "已点赞");
        });
        calls.put(app + "shareAction_createShareOrder.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            Share share = new Share();
            share.code = newToken().substring(0, 12);
            share.uid = user.uid;
            share.id = f.get("id");
            share.type = f.getInt("type", 0);
            share.targetPlatform = f.getInt("targetPlatform", 0);
            shares.put(share.code, share);
            JsonObject o = reply(1, "成功");
            o.addProperty("info", share.code);
            return o;
        });
        calls.put(app + "shareAction_updateShareInfo.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            Share share = shares.get(f.get("shareCode"));
            if (share == null || !share.uid.equals(user.uid)) return reply(0, "分享不存在");
            if (!share.done) {
                share.done = true;
                user.pointNum += catalog.data.has("shareReward") ? catalog.data.get("shareReward").getAsInt() : 0;
            }
            return reply(1, "分享成功");
        });
        calls.put(app + "orderAction_createOrder.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            String channel = f.get("channel");
            if (!Arrays.asList("0", "1", "2", "3").contains(channel)) return reply(0, "支付方式错误");
            JsonObject goods = null;
            for (JsonElement g : catalog.array("goods")) {
                if (str(g.getAsJsonObject(), "id").equals(f.get("kernelId"))) goods = g.getAsJsonObject();
            }
            int price = goods != null ? num(goods, "price") : f.getInt("price", 0);
            String name = goods != null ? str(goods, "name") : f.get("title");
            if (price <= 0) return reply(0, "商品不存在");
            String orderId = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", nextOrder++);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", orderId);
            order.addProperty("uid", user.uid);
            order.addProperty("channel", channel);
            order.addProperty("kernelId", f.get("kernelId"));
            order.addProperty("couponId", f.get("couponId"));
            order.addProperty("amount", price);
            order.addProperty("status", "WAIT_PAY"); // no payment service answers here
            orders.add(order);
            JsonObject info = new JsonObject();
            info.addProperty("orderInfo", orderInfo(channel, orderId, name, price));
            return ok("下单成功", info);
        });

        // crash logs (ApiClient sends this path to the report server when the default host is used)
        calls.put("das/breakInfoAction_insertBreakInfo.do", f -> {
            if (f.get("content").isEmpty()) return reply(0, "日志为空");
            JsonObject log = new JsonObject();
            log.addProperty("uid", f.get("uid"));
            log.addProperty("time", System.currentTimeMillis());
            log.addProperty("content", f.get("content"));
            errorLogs.add(log);
            return reply(1, "成功");
        });

        // the story screen of com.elrotro.media (posted by StoryListFragment2, read with fastjson)
        calls.put(app + "clazzAction_getStoryClassListByType.do", f -> {
            User user = auth(f);
            if (user == null) return invalidToken();
            int phase = f.getInt("phase", 1);
            JsonArray list = new JsonArray();
            for (JsonObject item : catalog.itemById.values()) {
                if (num(item, "phase") != phase) continue;
                JsonObject c = item(item, user, false);
                JsonObject lesson = new JsonObject();
                lesson.addProperty("id", str(item, "id"));
                lesson.addProperty("class_id", str(item, "id"));
                lesson.addProperty("class_name", str(item, "title"));
                lesson.addProperty("name", str(item, "title"));
                lesson.addProperty("title", str(item, "title"));
                lesson.addProperty("class_cover", c.get("imgUrl").getAsString());
                lesson.addProperty("imgUrl", c.get("imgUrl").getAsString());
                lesson.addProperty("url", c.get("url").getAsString());
                lesson.addProperty("screen", c.get("screen").getAsString());
                lesson.addProperty("description", str(item, "description"));
                // 1: may be played; free lessons only, as nothing is ever paid here
                lesson.addProperty("is_pay", flag(item, "free") ? 1 : 0);
                lesson.addProperty("free", flag(item, "free"));
                for (String n : new String[]{"bannerType", "number", "count", "numJoin", "pointPraise", "star", "status", "lengthTime", "size", "createTime", "voted"}) {
                    lesson.add(n, c.get(n));
                }
                lesson.addProperty("pkg_name", f.get("app_pkg_name"));
                lesson.addProperty("play_type", 1);
                lesson.addProperty("lessions", c.get("count").getAsInt());
                list.add(lesson);
            }
            JsonObject o = reply(1, "成功");
            JsonObject page = new JsonObject();
            page.addProperty("currentPage", Math.max(f.getInt("currentPage", 1), 1));
            page.addProperty("pageSize", 30);
            page.addProperty("totalCount", list.size());
            page.addProperty("totalPage", 1);
            o.add("page", page);
            o.addProperty("count", list.size());
            o.add("list", list);
            return o;
        });
    }

    /** The payload a payment SDK would take for the order (nothing is ever paid here). */
    private String orderInfo(String channel, String orderId, String name, int price) {
        String amount = String.format("%d.%02d", price / 100, price % 100);
        JsonObject o = new JsonObject();
        switch (channel) {
            case "0": // Alipay order string
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", orderId);
                biz.addProperty("total_amount", amount);
                biz.addProperty("subject", name);
                biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
                // Alipay's app-pay order string carries an RSA2 signature of its parameters, made
                // with the merchant's key. Here app_id and sign are fixed text and the string is
                // never signed, so Alipay would not accept it as a payment.
                return "app_id=standin&biz_content=" + uriEncode(gson.toJson(biz)) + "&charset=utf-8"
                        + "&method=alipay.trade.app.pay&out_trade_no=" + orderId + "&sign_type=RSA2&version=1.0&sign=unsigned";
            case "1": // WeChat PayReq fields
                // WeChat Pay takes its prepayid from WeChat's own order call, and its sign is a
                // hash of the other fields made with the merchant's key. Here prepayid is just
                // this server's order number and sign is fixed text.
                o.addProperty("appid", "standin");
                o.addProperty("partnerid", "standin");
                o.addProperty("prepayid", orderId);
                o.addProperty("noncestr", newToken().substring(0, 16));
                o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                o.addProperty("package", "Sign=WXPay");
                o.addProperty("sign", "unsigned");
                break;
            case "2": // Huawei PayReq fields
                // Huawei's PayReq is signed over its fields by the merchant. Here sign, merchantId
                // and applicationID are fixed text, so the payload has the right shape but is not
                // a signed request.
                o.addProperty("productName", name);
                o.addProperty("productDesc", name);
                o.addProperty("merchantId", "standin");
                o.addProperty("applicationID", "standin");
                o.addProperty("amount", amount);
                o.addProperty("requestId", orderId);
                o.addProperty("country", "CN");
                o.addProperty("currency", "CNY");
                o.addProperty("validTime", 0);
                o.addProperty("urlver", "2");
                o.addProperty("sdkChannel", 1);
                o.addProperty("url", "");
                o.addProperty("sign", "unsigned");
                o.addProperty("merchantName", "standin");
                o.addProperty("serviceCatalog", "X6");
                o.addProperty("extReserved", orderId);
                break;
            default: // third-party pay SDK fields
                o.addProperty("order", orderId);
                o.addProperty("amount", price);
                o.addProperty("productName", name);
                o.addProperty("productDesc", name);
                break;
        }
        return gson.toJson(o);
    }
}
