package com.rendavel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's back-end server: a small HTTP server on 127.0.0.1 at a free port that
 * answers every path the app calls from what it keeps in memory. The signed-in member comes as the
 * header X-User-Id. The server's settings start from the data file backend/settings.json, the orders
 * of lessons, the labels lessons can be rated with and the translations it knows from
 * backend/lessons.json; a rating sent is kept and answered back. Tests and
 * the start command start it in the app's process and point the setting server_host at it.
 */
public final class BackendServer {
    private static final int PAGE = 20;
    private static BackendServer instance;

    private final HttpServer server;
    private final List<JSONObject> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<Long, JSONObject> groups = new HashMap<>();
    private final List<JSONObject> officialAccounts = new ArrayList<>();
    private final List<JSONObject> users = new ArrayList<>();
    private final JSONArray log = new JSONArray();
    private final List<String> tracked = new ArrayList<>();
    private final List<JSONObject> deviceChecks = new ArrayList<>();
    private final List<Long> couponReads = new ArrayList<>();
    private JSONObject deviceCheck;
    private JSONObject ads;
    private JSONObject students;
    private JSONObject settings;
    private JSONObject lessons;
    private final Map<Long, JSONObject> ratings = new HashMap<>();
    private final List<String> follows = new ArrayList<>();
    private long lastMsgId;

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        reset();
    }

    public static synchronized BackendServer start() throws IOException {
        if (instance == null) {
            instance = new BackendServer();
        }
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Forgets every message and file, and takes the settings from the data file again. */
    public synchronized void reset() throws IOException {
        messages.clear();
        files.clear();
        groups.clear();
        officialAccounts.clear();
        users.clear();
        tracked.clear();
        deviceChecks.clear();
        couponReads.clear();
        ratings.clear();
        follows.clear();
        lastMsgId = 1000;
        settings = data("settings");
        ads = data("ads");
        students = data("students");
        lessons = data("lessons");
        deviceCheck = settings.optJSONObject("device_check");
        files.put("/files/splash.png", splashImage());
    }

    /** A data file of backend/, its {server} standing for this server's address. */
    private JSONObject data(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name + ".json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", url()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Places an ad at the ad engine's position. */
    public synchronized void putAd(long position, JSONObject ad) throws JSONException {
        place(ads.getJSONObject("ads"), String.valueOf(position), ad);
    }

    /** Places a poster at the poster server's position. */
    public synchronized void putPoster(int position, JSONObject poster) throws JSONException {
        place(ads.getJSONObject("posters"), String.valueOf(position), poster);
    }

    private static void place(JSONObject byPosition, String position, JSONObject item) throws JSONException {
        if (!byPosition.has(position)) {
            byPosition.put(position, new JSONArray());
        }
        byPosition.getJSONArray(position).put(item);
    }

    /**
     * Keeps what the home page shows a student: `ss_level`, a `recent_appointment`, a `curriculum`,
     * a `trial_card` with its `trial_route`, and an `order_card` (`card_type`, `title`, `route`).
     */
    public synchronized void putStudent(long uid, JSONObject student) throws JSONException {
        students.put(String.valueOf(uid), student);
    }

    /** The queries of the ad tracker requests received, in order. */
    public synchronized List<String> trackerRequests() {
        return new ArrayList<>(tracked);
    }

    /** The device checks received, in order: each `os`, `device`, `ram`, and the member's `uid`. */
    public synchronized List<JSONObject> deviceChecks() {
        return new ArrayList<>(deviceChecks);
    }

    /** Answers the device checks from now on: whether the device will do, and the tip when not. */
    public synchronized void setDeviceCheck(boolean ok, String tips) throws JSONException {
        deviceCheck = new JSONObject().put("ok", ok).put("tips", tips);
    }

    /** The members who had their coupon messages marked read, once a request. */
    public synchronized List<Long> couponReads() {
        return new ArrayList<>(couponReads);
    }

    /** Gives the app other settings: its online config and its gray switches. */
    public synchronized void setSettings(JSONObject config, JSONObject gray) throws JSONException {
        settings = new JSONObject().put("config", config).put("gray", gray);
    }

    /**
     * Keeps a group: `id`, `name`, `owner`, `members` (each `id`, `name`), and an `announcement`
     * (`id`, `content`, `user`) or none.
     */
    public synchronized void putGroup(JSONObject group) throws JSONException {
        groups.put(group.getLong("id"), new JSONObject(group.toString()).put("read_by", new JSONArray()));
    }

    /** Keeps a member others can find by name: `id`, `name`. */
    public synchronized void putUser(JSONObject user) {
        users.add(user);
    }

    /** Keeps an official account's profile, as the profile path gives it. */
    public synchronized void putOfficialAccount(JSONObject profile) {
        officialAccounts.add(profile);
    }

    /** Takes a message from the member [from] as /im/send/msg does; its answer. */
    public synchronized JSONObject send(long from, JSONObject request) throws JSONException {
        JSONObject message = new JSONObject(request.toString())
                .put("msgid", ++lastMsgId).put("uid", from).put("ct", System.currentTimeMillis() / 1000)
                .put("to", request.has("dialogid") ? request.optLong("dialogid") : request.optLong("touid"));
        messages.add(message);
        return ok().put("msgid", lastMsgId).put("omsgid", 0).put("ct", message.getLong("ct"));
    }

    private synchronized byte[] answer(String path, String query, long uid, byte[] body) throws JSONException {
        if (path.startsWith("/files/")) {
            return files.get(path);
        }
        if (path.equals("/ad/track")) {
            tracked.add(query);
            return json(ok());
        }
        if (path.equals("/upload/file")) {
            String name = "/files/" + (files.size() + 1) + "/" + query.substring(query.indexOf('=') + 1);
            files.put(name, body);
            return json(ok().put("url", url() + name));
        }
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        switch (path) {
            case "/base/config/get":
                return json(ok().put("ent", settings));
            case "/im/send/msg":
                return json(send(uid, request));
            case "/im/history/msgs":
                return json(history(uid, request));
            case "/im/new/msgs":
                return json(newMessages(uid, request.optLong("from")));
            case "/im/del/msg":
                return json(delete(uid, request.optLong("msgid")));
            case "/im/group/info":
                return json(group(request.optLong("dialogid")));
            case "/im/group/announcement/get":
                return json(announcement(uid, request.optLong("dialogid")));
            case "/im/group/announcement/read":
                return json(readAnnouncement(uid, request.optLong("dialogid"), request.optLong("id")));
            case "/kidapi/kidstudentother/official/account/profile/get":
                return json(ok().put("ent", new JSONArray(officialAccounts)));
            case "/im/official/account/check":
                return json(ok().put("official", isOfficialAccount(request.optLong("uid"))));
            case "/im/chat/open":
                return json(ok());
            case "/im/chat/list":
                return json(chatList(uid));
            case "/im/group/list":
                return json(groupList(uid));
            case "/im/user/search":
                return json(searchUsers(request.optString("keyword")));
            case "/adfish/adengineapi/ad/list/v2":
                return json(ok().put("ent", adsAt(request)));
            case "/adfish/adengineapi/ad/list/v3":
                return json(adsMap(request.optJSONArray("requests")));
            case "/market/poster/list":
                return json(posters(request.optJSONArray("positions")));
            case "/market/marketapi/audition/jumpweb/strategy/get":
                String redirect = ads.getJSONObject("trial_redirects").optString(request.optString("action"));
                return json(ok().put("ent", new JSONObject().put("isjump", !redirect.isEmpty()).put("redirect", redirect)));
            case "/market/introduction/user/checknewlog":
                return json(ok().put("ent", new JSONObject().put("ok", ads.optBoolean("new_log"))));
            case "/kidapi/student/level/get":
                return json(ok().put("ent", new JSONObject().put("ss_level", student(uid).optBoolean("ss_level"))));
            case "/kidapi/appointment/recent/get":
                return json(ok().putOpt("ent", student(uid).optJSONObject("recent_appointment")));
            case "/kidapi/curriculum/info/get":
                return json(ok().putOpt("ent", student(uid).optJSONObject("curriculum")));
            case "/kidapi/trial/card/get":
                return json(ok().put("ent", new JSONObject().putOpt("card", student(uid).optJSONObject("trial_card"))
                        .put("route", student(uid).optString("trial_route"))));
            case "/kidapi/order/card/get":
                JSONObject card = student(uid).optJSONObject("order_card");
                return json(ok().putOpt("ent", card == null ? null
                        : new JSONObject(card.toString()).put("trial_route", student(uid).optString("trial_route"))));
            case "/base/splash/image/get":
                return json(ok().put("ent", new JSONObject().put("url", settings.optString("splash_image_url"))));
            case "/rtc/status/device/check":
                deviceChecks.add(new JSONObject(request.toString()).put("uid", uid));
                return json(ok().put("ent", new JSONObject(deviceCheck.toString())));
            case "/pay/coupon/message/read":
                couponReads.add(uid);
                return json(ok());
            case "/rating/lesson/get":
                JSONObject rating = ratings.get(request.optLong("lessonId"));
                return json(rating == null ? failure("Not rated yet") : ok().put("ent", rating));
            case "/rating/lesson/commit/time/get":
                JSONObject rated = ratings.get(request.optLong("lessonId"));
                return json(rated == null ? failure("Not rated yet") : ok().put("ent", new JSONObject()
                        .put("commitTime", rated.getLong("commitTime")).put("timezone", lessons.getString("timezone"))));
            case "/rating/lesson/commit":
                return json(commitRating(request));
            case "/rating/star/labels/get":
                return json(ok().put("ent", new JSONObject().put("labels", lessons.getJSONArray("labels"))));
            case "/profile/follow":
                follows.add(uid + ":" + request.optLong("teacherId"));
                return json(ok());
            case "/base/translate":
                JSONObject translations = lessons.getJSONObject("translations").optJSONObject(request.optString("lan"));
                String translation = translations == null ? "" : translations.optString(request.optString("text"));
                return json(translation.isEmpty() ? failure("No translation") : ok().put("rs", translation));
            case "/order/list/get":
                return json(uid == 0 ? failure("Not signed in") : ok().put("ent", new JSONObject()
                        .put("items", orders(uid, request.optLong("orderId")))));
            case "/order/share/messages/get":
                JSONArray order = orders(uid, request.optLong("orderId"));
                return json(ok().put("ent", new JSONObject().put("messages", order.length() == 0 ? new JSONArray()
                        : order.getJSONObject(0).getJSONArray("share_messages"))));
            case "/log/report":
                log.put(request);
                return json(ok());
            default:
                return null;
        }
    }

    /** Keeps the rating of the request's lesson, with its labels and the time it came. */
    private JSONObject commitRating(JSONObject request) throws JSONException {
        JSONArray labels = new JSONArray();
        JSONArray tagIds = request.optJSONArray("tagIds");
        JSONArray all = lessons.getJSONArray("labels");
        for (int i = 0; i < all.length(); i++) {
            for (int j = 0; tagIds != null && j < tagIds.length(); j++) {
                if (all.getJSONObject(i).getLong("tagId") == tagIds.getLong(j)) {
                    labels.put(all.getJSONObject(i));
                }
            }
        }
        ratings.put(request.optLong("lessonId"), new JSONObject().put("star1", request.optInt("star1"))
                .put("star2", request.optInt("star2")).put("star3", request.optInt("star3"))
                .put("message", request.optString("message")).put("labels", labels)
                .put("commitTime", System.currentTimeMillis() / 1000));
        return ok();
    }

    /** The orders of the user, or only the one with [orderId] when it is not 0. */
    private JSONArray orders(long uid, long orderId) throws JSONException {
        JSONArray found = new JSONArray();
        JSONArray all = lessons.getJSONArray("orders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject order = all.getJSONObject(i);
            if (order.getLong("uid") == uid && (orderId == 0 || order.getLong("orderId") == orderId)) {
                found.put(order);
            }
        }
        return found;
    }

    /** The teachers followed, each as "member:teacher", in order. */
    public synchronized List<String> follows() {
        return new ArrayList<>(follows);
    }

    /** One page of a conversation, newest first, older than the request's offset unless it is 0. */
    private JSONObject history(long uid, JSONObject request) throws JSONException {
        long peer = request.has("dialogid") ? request.optLong("dialogid") : request.optLong("touid");
        long offset = request.optLong("offset");
        List<JSONObject> found = new ArrayList<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject message = messages.get(i);
            if (message.optInt("ctype") == request.optInt("ctype") && peer == chatOf(message, uid)
                    && (offset == 0 || message.optLong("msgid") < offset)) {
                found.add(message);
            }
        }
        JSONArray items = new JSONArray();
        for (JSONObject message : found.subList(0, Math.min(PAGE, found.size()))) {
            items.put(item(message, uid));
        }
        return ok().put("ent", new JSONObject().put("items", items).put("more", found.size() > PAGE))
                .put("ext", new JSONObject().put("users", new JSONArray()));
    }

    /** The messages other members sent to the user after the message [from], oldest first. */
    private JSONObject newMessages(long uid, long from) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject message : messages) {
            if (message.optLong("msgid") > from && message.optLong("uid") != uid && chatOf(message, uid) != 0) {
                items.put(item(message, uid));
            }
        }
        return ok().put("ent", new JSONObject().put("items", items));
    }

    private JSONObject delete(long uid, long msgId) throws JSONException {
        for (JSONObject message : messages) {
            if (message.optLong("msgid") == msgId && chatOf(message, uid) != 0) {
                messages.remove(message);
                return ok();
            }
        }
        return failure("No such message");
    }

    /** What the home page shows the student, or the data file's "default" student. */
    private JSONObject student(long uid) throws JSONException {
        JSONObject student = students.optJSONObject(String.valueOf(uid));
        return student != null ? student : students.getJSONObject("default");
    }

    /** Up to the request's number of the ads at its position. */
    private JSONArray adsAt(JSONObject request) throws JSONException {
        JSONArray all = ads.getJSONObject("ads").optJSONArray(String.valueOf(request.optLong("position_id")));
        JSONArray found = new JSONArray();
        for (int i = 0; all != null && i < all.length() && i < request.optInt("num", 1); i++) {
            found.put(all.get(i));
        }
        return found;
    }

    private JSONObject adsMap(JSONArray requests) throws JSONException {
        JSONObject found = new JSONObject();
        for (int i = 0; requests != null && i < requests.length(); i++) {
            found.put(String.valueOf(requests.getJSONObject(i).optLong("position_id")), adsAt(requests.getJSONObject(i)));
        }
        return ok().put("ent", found);
    }

    private JSONObject posters(JSONArray positions) throws JSONException {
        JSONObject found = new JSONObject();
        for (int i = 0; positions != null && i < positions.length(); i++) {
            String position = positions.getString(i);
            found.put(position, ads.getJSONObject("posters").optJSONArray(position) == null ? new JSONArray()
                    : ads.getJSONObject("posters").getJSONArray(position));
        }
        return ok().put("ent", found);
    }

    /** The newest message of each conversation of the user. */
    private JSONObject chatList(long uid) throws JSONException {
        Map<Long, JSONObject> newest = new HashMap<>();
        for (JSONObject message : messages) {
            long chat = chatOf(message, uid);
            if (chat != 0) {
                newest.put(chat, item(message, uid));
            }
        }
        return ok().put("ent", new JSONObject().put("items", new JSONArray(newest.values())));
    }

    private JSONObject groupList(long uid) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject group : groups.values()) {
            JSONArray members = group.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).optLong("id") == uid) {
                    found.put(group);
                }
            }
        }
        return ok().put("ent", found);
    }

    private JSONObject searchUsers(String keyword) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject user : users) {
            if (!keyword.isEmpty() && user.optString("name").contains(keyword)) {
                found.put(user);
            }
        }
        return ok().put("ent", found);
    }

    private JSONObject group(long id) throws JSONException {
        JSONObject group = groups.get(id);
        return group == null ? failure("No such group") : ok().put("ent", group);
    }

    /** The group's announcement, and whether the user read it; none when it has none. */
    private JSONObject announcement(long uid, long groupId) throws JSONException {
        JSONObject group = groups.get(groupId);
        JSONObject announcement = group == null ? null : group.optJSONObject("announcement");
        if (announcement == null) {
            return ok();
        }
        JSONArray readBy = group.getJSONArray("read_by");
        boolean read = false;
        for (int i = 0; i < readBy.length(); i++) {
            read |= readBy.getLong(i) == uid;
        }
        return ok().put("ent", new JSONObject(announcement.toString()).put("read", read));
    }

    private JSONObject readAnnouncement(long uid, long groupId, long id) throws JSONException {
        JSONObject group = groups.get(groupId);
        JSONObject announcement = group == null ? null : group.optJSONObject("announcement");
        if (announcement == null || announcement.optLong("id") != id) {
            return failure("No such announcement");
        }
        group.getJSONArray("read_by").put(uid);
        return ok();
    }

    private boolean isOfficialAccount(long uid) {
        for (JSONObject profile : officialAccounts) {
            if (profile.optLong("official_id") == uid) {
                return true;
            }
        }
        return false;
    }

    /**
     * The conversation the message is in, for the user: the group, the other member of a single
     * chat, or 0 when the user is not in it.
     */
    private static long chatOf(JSONObject message, long uid) {
        long to = message.optLong("to");
        if (message.has("dialogid")) {
            return to;
        }
        long from = message.optLong("uid");
        return from == uid ? to : to == uid ? from : 0;
    }

    private static JSONObject item(JSONObject message, long uid) throws JSONException {
        return new JSONObject(message.toString()).put("chat_id", chatOf(message, uid));
    }

    /** The splash picture: one white pixel. */
    private static byte[] splashImage() throws IOException {
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, 0xFFFFFF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("ret", false).put("msg", message);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("ret", true);
    }

    private static byte[] json(JSONObject answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            String uid = exchange.getRequestHeaders().getFirst("X-User-Id");
            byte[] answer = answer(exchange.getRequestURI().getPath(), String.valueOf(exchange.getRequestURI().getRawQuery()),
                    uid == null ? 0 : Long.parseLong(uid), body.toByteArray());
            exchange.sendResponseHeaders(answer == null ? HttpURLConnection.HTTP_NOT_FOUND : HttpURLConnection.HTTP_OK, answer == null ? -1 : answer.length);
            if (answer != null) {
                out.write(answer);
            }
        } catch (JSONException | RuntimeException e) {
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_REQUEST, -1);
        } finally {
            exchange.close();
        }
    }
}
