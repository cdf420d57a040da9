// Stand-in for the app's REST backend, which can't be had here: test code only, never packaged
// into the app.
package com.elraria.stubserver;

import com.elraria.stubserver.Model.Announcement;
import com.elraria.stubserver.Model.Campus;
import com.elraria.stubserver.Model.CampusCode;
import com.elraria.stubserver.Model.Comment;
import com.elraria.stubserver.Model.CommentVote;
import com.elraria.stubserver.Model.Favorite;
import com.elraria.stubserver.Model.Feed;
import com.elraria.stubserver.Model.Message;
import com.elraria.stubserver.Model.Notification;
import com.elraria.stubserver.Model.Poll;
import com.elraria.stubserver.Model.Recycle;
import com.elraria.stubserver.Model.Report;
import com.elraria.stubserver.Model.User;
import com.elraria.stubserver.Model.Vote;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.Executors;

/**
 * The backend the app calls, on 127.0.0.1: in-memory state seeded from
 * seed.json on the class path, every answer computed from that state. Signed-in paths want the
 * header "Authorization: Token KEY" (401 without a known key); missing objects give 404.
 * Placeholder images are served at /images/NAME.png.
 *
 * Tests start it in-process with start(0) and read the public state below; every request is
 * handled while holding this object's lock, so tests synchronize on the server to read it mid-run.
 */
public class StubServer {

    public static final int PAGE_SIZE = 10;
    /** A campus can be joined without an email from this close (km). */
    public static final double JOIN_RADIUS_KM = 25;
    /** A new poll's banner names the nearest campus within this distance (km). */
    public static final double BANNER_RADIUS_KM = 50;

    private static final String API_PREFIX = "/api/v3/";
    private static final String IMAGE_PREFIX = "/images/";

    public final List<Campus> campuses = new ArrayList<>();
    public final List<Feed> feeds = new ArrayList<>();
    public final List<User> users = new ArrayList<>();
    public final List<Poll> polls = new ArrayList<>();
    public final List<Vote> votes = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<CommentVote> commentVotes = new ArrayList<>();
    public final List<Favorite> favorites = new ArrayList<>();
    public final List<Recycle> recycles = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Announcement> announcements = new ArrayList<>();
    public final List<CampusCode> campusCodes = new ArrayList<>();
    /** Placeholder image name -> colour "#RRGGBB". */
    public final Map<String, String> images = new LinkedHashMap<>();
    /** Requests received and requests answered, so a caller can wait until the server is idle. */
    public final AtomicInteger received = new AtomicInteger(), answered = new AtomicInteger();

    int nextUserId = 1;
    int nextPollId = 1;
    int nextCommentId = 1;
    int nextFavoriteId = 1;
    int nextNotificationId = 1;

    private final SecureRandom random = new SecureRandom();
    private final Views views = new Views(this);
    private HttpServer http;
    private ExecutorService executor;
    private boolean logRequests;

    /** Starts a server seeded from seed.json; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IOException("com/elraria/stubserver/seed.json is not on the class path");
            }
            Seed.load(server, new JSONObject(new String(readAll(in), StandardCharsets.UTF_8)));
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The versioned base the app appends resources to, e.g. "http://127.0.0.1:PORT/api/v3/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + API_PREFIX;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server until killed: port from args[0], default 8080. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        server.logRequests = true;
        System.out.println(server.getBaseUrl());
        System.out.flush();
    }

    // ---------------------------------------------------------------------------------------
    //   Lookups (callers hold the lock)
    // ---------------------------------------------------------------------------------------

    public synchronized User userByUsername(String username) {
        for (User u : users) {
            if (!u.deleted && u.username.equals(username)) return u;
        }
        return null;
    }

    public synchronized Poll pollById(int id) {
        for (Poll p : polls) {
            if (p.id == id) return p;
        }
        return null;
    }

    User userById(int id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        return null;
    }

    Campus campusById(int id) {
        for (Campus c : campuses) {
            if (c.id == id) return c;
        }
        return null;
    }

    Feed feedById(int id) {
        for (Feed f : feeds) {
            if (f.id == id) return f;
        }
        return null;
    }

    String imageUrl(String name) {
        return "http://127.0.0.1:" + getPort() + IMAGE_PREFIX + name + ".png";
    }

    // ---------------------------------------------------------------------------------------
    //   HTTP plumbing
    // ---------------------------------------------------------------------------------------

    /** An answer other than 200 OK. */
    static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A successful answer with its status. */
    private static class Answer {
        final int status;
        final Object body;

        Answer(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    /** One parsed request. */
    private static class Req {
        String method;
        String[] seg;
        Map<String, String> query = new HashMap<>();
        JSONObject body = new JSONObject();
        String tokenHeader;
        User user;
    }

    private void handle(HttpExchange exchange) throws IOException {
        received.incrementAndGet();
        try {
            String path = exchange.getRequestURI().getRawPath();
            byte[] requestBody = readAll(exchange.getRequestBody());
            if (path.startsWith(IMAGE_PREFIX) && path.endsWith(".png")) {
                String name = path.substring(IMAGE_PREFIX.length(), path.length() - 4);
                String color;
                synchronized (this) {
                    color = images.get(name);
                }
                if (color == null) {
                    sendJson(exchange, 404, error("No such image."));
                } else {
                    send(exchange, 200, "image/png", Png.solid(64, 64, color));
                }
                return;
            }
            Answer answer;
            synchronized (this) {
                answer = answer(exchange, path, requestBody);
            }
            if (logRequests) {
                System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + answer.status);
            }
            sendJson(exchange, answer.status, answer.body);
        } catch (RuntimeException | JSONException e) {
            e.printStackTrace();
            sendJson(exchange, 500, error(String.valueOf(e)));
        } finally {
            exchange.close();
            answered.incrementAndGet();
        }
    }

    private Answer answer(HttpExchange exchange, String path, byte[] requestBody) throws JSONException {
        try {
            if (!path.startsWith(API_PREFIX)) {
                throw new HttpError(404, "Not found.");
            }
            Req r = new Req();
            r.method = exchange.getRequestMethod().toUpperCase();
            String rest = path.substring(API_PREFIX.length());
            while (rest.endsWith("/")) rest = rest.substring(0, rest.length() - 1);
            r.seg = rest.isEmpty() ? new String[0] : rest.split("/");
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    r.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            String text = new String(requestBody, StandardCharsets.UTF_8).trim();
            if (!r.method.equals("GET") && !text.isEmpty()) {
                try {
                    r.body = new JSONObject(text);
                } catch (JSONException e) {
                    throw new HttpError(400, "Body is not a JSON object.");
                }
            }
            r.tokenHeader = exchange.getRequestHeaders().getFirst("Authorization");
            r.user = userForHeader(r.tokenHeader);
            return route(r);
        } catch (HttpError e) {
            return new Answer(e.status, error(e.getMessage()));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accepts exactly "Token KEY" for a user that is not deleted. */
    private User userForHeader(String header) {
        if (header == null || !header.startsWith("Token ")) return null;
        String key = header.substring("Token ".length());
        for (User u : users) {
            if (!u.deleted && key.equals(u.token)) return u;
        }
        return null;
    }

    private static JSONObject error(String detail) {
        JSONObject o = new JSONObject();
        try {
            o.put("detail", detail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    private static void sendJson(HttpExchange exchange, int status, Object body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------
    //   Routing
    // ---------------------------------------------------------------------------------------

    /** True when the path segments match the pattern; "*" matches any one segment. */
    private static boolean is(Req r, String... pattern) {
        if (r.seg.length != pattern.length) return false;
        for (int i = 0; i < pattern.length; i++) {
            if (!pattern[i].equals("*") && !pattern[i].equals(r.seg[i])) return false;
        }
        return true;
    }

    private static void method(Req r, String... allowed) {
        if (!Arrays.asList(allowed).contains(r.method)) {
            throw new HttpError(405, "Method \"" + r.method + "\" not allowed.");
        }
    }

    private static User me(Req r) {
        if (r.user == null) {
            throw new HttpError(401, r.tokenHeader == null
                    ? "Authentication credentials were not provided." : "Invalid token.");
        }
        return r.user;
    }

    private static int idSegment(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new HttpError(404, "Not found.");
        }
    }

    private Answer route(Req r) throws JSONException {
        // Paths open without a token.
        if (is(r, "users", "new")) {
            method(r, "POST");
            return new Answer(201, signUp(r));
        }
        if (is(r, "users", "auth", "digits")) {
            method(r, "PATCH");
            return ok(phoneLogin(r));
        }
        if (is(r, "gender_ratio")) {
            method(r, "GET");
            return ok(genderRatio(r));
        }
        if (is(r, "contact")) {
            method(r, "POST");
            return new Answer(201, contact(r));
        }

        User me = me(r);
        if (is(r, "users", "info")) {
            method(r, "GET");
            return ok(views.userInfo(me));
        }
        if (is(r, "users", "update")) {
            method(r, "PATCH");
            return ok(updateUser(me, r.body));
        }
        if (is(r, "users", "update", "campus")) {
            method(r, "PATCH");
            return ok(updateCampus(me, r.body));
        }
        if (is(r, "users", "delete")) {
            method(r, "POST");
            me.deleted = true;
            me.token = null;
            return ok(new JSONObject());
        }
        if (is(r, "users", "profile")) {
            method(r, "GET");
            return ok(profile(me));
        }
        if (is(r, "users", "notifications")) {
            method(r, "GET");
            return ok(notificationsOf(me));
        }
        if (is(r, "users", "polls") || is(r, "users", "commented") || is(r, "users", "favorites")) {
            method(r, "GET");
            List<Poll> list = r.seg[1].equals("polls") ? pollsBy(me)
                    : r.seg[1].equals("commented") ? pollsCommentedBy(me) : favoritesOf(me);
            return ok(views.polls(page(list, r), me));
        }
        if (is(r, "campuses")) {
            method(r, "GET");
            return ok(campusesNear(r));
        }
        if (is(r, "peek")) {
            method(r, "GET");
            JSONArray result = new JSONArray();
            for (Campus c : campuses) result.put(views.campus(c));
            return ok(result);
        }
        if (is(r, "peek", "*", "polls")) {
            method(r, "GET");
            Campus campus = campusById(idSegment(r.seg[1]));
            if (campus == null) throw new HttpError(404, "No such campus.");
            return ok(views.polls(page(order(campusPolls(campus.id, me), r), r), me));
        }
        if (is(r, "feeds")) {
            method(r, "GET");
            JSONArray result = new JSONArray();
            for (Feed f : feeds) result.put(views.feedItem(f, me));
            return ok(result);
        }
        if (is(r, "feeds", "*", "prefs")) {
            method(r, "PATCH");
            return ok(subscribe(me, feed(r.seg[1]), r.body));
        }
        if (is(r, "feeds", "*", "polls")) {
            method(r, "GET");
            return ok(views.polls(page(order(feedPolls(feed(r.seg[1]), me), r), r), me));
        }
        if (is(r, "announcements")) {
            method(r, "GET");
            JSONArray result = new JSONArray();
            for (Announcement a : announcements) result.put(views.announcement(a));
            return ok(result);
        }
        if (is(r, "polls", "best")) {
            method(r, "GET");
            return ok(views.polls(bestPolls(me), me));
        }
        if (is(r, "polls", "feed", "*", "new")) {
            method(r, "POST");
            return new Answer(201, views.poll(createPoll(me, feed(r.seg[2]), r.body), me));
        }
        if (r.seg.length >= 2 && r.seg[0].equals("polls")) {
            return pollRoute(r, me, poll(r.seg[1]));
        }
        if (r.seg.length == 3 && r.seg[0].equals("comments")) {
            return commentRoute(r, me, comment(r.seg[1]));
        }
        throw new HttpError(404, "Not found.");
    }

    private Answer pollRoute(Req r, User me, Poll poll) throws JSONException {
        if (is(r, "polls", "*")) {
            method(r, "GET");
            return ok(views.poll(poll, me));
        }
        if (is(r, "polls", "*", "response", "new")) {
            method(r, "POST");
            return new Answer(201, vote(me, poll, r.body));
        }
        if (is(r, "polls", "*", "favorite")) {
            method(r, "POST", "DELETE");
            return r.method.equals("POST") ? favorite(me, poll) : ok(unfavorite(me, poll));
        }
        if (is(r, "polls", "*", "recycle")) {
            method(r, "POST");
            return new Answer(201, views.poll(recycle(me, poll, r.body), me));
        }
        if (is(r, "polls", "*", "remove")) {
            method(r, "POST");
            me.hiddenPolls.add(poll.id);
            return ok(new JSONObject().put("poll", poll.id).put("removed", true));
        }
        if (is(r, "polls", "*", "delete")) {
            method(r, "POST");
            if (poll.authorId != me.id) throw new HttpError(403, "Only the author can delete this poll.");
            poll.deleted = true;
            return ok(new JSONObject().put("poll", poll.id).put("deleted", true));
        }
        if (is(r, "polls", "*", "report")) {
            method(r, "POST");
            Report report = report(me, r.body);
            report.pollId = poll.id;
            return new Answer(201, new JSONObject().put("poll", poll.id).put("report_type", report.reportType));
        }
        if (is(r, "polls", "*", "comments")) {
            method(r, "GET");
            JSONArray result = new JSONArray();
            for (Comment c : commentsOf(poll)) result.put(views.comment(c, me));
            return ok(result);
        }
        if (is(r, "polls", "*", "comments", "new")) {
            method(r, "POST");
            return new Answer(201, views.comment(addComment(me, poll, r.body), me));
        }
        throw new HttpError(404, "Not found.");
    }

    private Answer commentRoute(Req r, User me, Comment comment) throws JSONException {
        method(r, "POST");
        switch (r.seg[2]) {
            case "vote":
                return ok(voteComment(me, comment, r.body));
            case "delete":
                if (comment.authorId != me.id) throw new HttpError(403, "Only the author can delete this comment.");
                comment.deleted = true;
                return ok(new JSONObject().put("comment", comment.id).put("deleted", true));
            case "report":
                Report report = report(me, r.body);
                report.commentId = comment.id;
                return new Answer(201, new JSONObject().put("comment", comment.id).put("report_type", report.reportType));
            default:
                throw new HttpError(404, "Not found.");
        }
    }

    private static Answer ok(Object body) {
        return new Answer(200, body);
    }

    private Feed feed(String idText) {
        Feed feed = feedById(idSegment(idText));
        if (feed == null) throw new HttpError(404, "No such feed.");
        return feed;
    }

    /** A poll that exists and is not deleted. */
    private Poll poll(String idText) {
        Poll poll = pollById(idSegment(idText));
        if (poll == null || poll.deleted) throw new HttpError(404, "No such poll.");
        return poll;
    }

    private Comment comment(String idText) {
        int id = idSegment(idText);
        for (Comment c : comments) {
            if (c.id == id && !c.deleted) {
                Poll poll = pollById(c.pollId);
                if (poll != null && !poll.deleted) return c;
            }
        }
        throw new HttpError(404, "No such comment.");
    }

    // ---------------------------------------------------------------------------------------
    //   Users
    // ---------------------------------------------------------------------------------------

    private JSONObject signUp(Req r) throws JSONException {
        int gender = intOf(r.body, "gender");
        if (gender != 0 && gender != 1) throw new HttpError(400, "gender must be \"0\" or \"1\".");
        User u = new User();
        u.id = nextUserId++;
        u.username = "user" + u.id;
        u.token = newToken();
        u.gender = gender;
        users.add(u);
        return views.auth(u);
    }

    private JSONObject phoneLogin(Req r) throws JSONException {
        String phone = r.body.optString("phone_number", "");
        JSONObject authHeaders = r.body.optJSONObject("auth_headers");
        if (phone.isEmpty() && authHeaders != null) phone = authHeaders.optString("phone_number", "");
        if (digits(phone).isEmpty()) throw new HttpError(400, "phone_number is required.");
        if (r.user != null) {
            attachPhone(r.user, phone);
            return views.auth(r.user);
        }
        for (User u : users) {
            if (!u.deleted && samePhone(u.phoneNumber, phone)) return views.auth(u);
        }
        throw new HttpError(404, "This phone number is not registered.");
    }

    /** A number belongs to one user: attaching it takes it from anyone else. */
    private void attachPhone(User user, String phone) {
        for (User u : users) {
            if (u != user && samePhone(u.phoneNumber, phone)) u.phoneNumber = null;
        }
        user.phoneNumber = phone;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    /** Same digits, or one number is the other with its country code ("15555550101" ~ "5555550101"). */
    private static boolean samePhone(String a, String b) {
        String x = digits(a);
        String y = digits(b);
        if (x.isEmpty() || y.isEmpty()) return false;
        if (x.equals(y)) return true;
        String longer = x.length() > y.length() ? x : y;
        String shorter = longer == x ? y : x;
        return shorter.length() >= 10 && longer.endsWith(shorter);
    }

    private JSONObject updateUser(User me, JSONObject body) throws JSONException {
        if (body.has("phone_number")) {
            String phone = body.optString("phone_number", "");
            if (digits(phone).isEmpty()) throw new HttpError(400, "phone_number is not a number.");
            attachPhone(me, phone);
        }
        if (body.has("gcm_token")) {
            me.gcmToken = body.isNull("gcm_token") ? null : body.getString("gcm_token");
        }
        if (body.has("denied_push_notifications")) {
            me.deniedPushNotifications = body.getBoolean("denied_push_notifications");
        }
        return views.user(me);
    }

    /** The three steps of joining a campus: from nearby, or by school email and then its code. */
    private JSONObject updateCampus(User me, JSONObject body) throws JSONException {
        int campusId = intOf(body, "university");
        Campus campus = campusById(campusId);
        if (campus == null) throw new HttpError(404, "No such campus.");
        if (body.has("verification_token")) {
            String code = body.optString("verification_token", "").trim();
            for (CampusCode c : campusCodes) {
                if (!c.used && c.userId == me.id && c.campusId == campus.id && c.code.equals(code)) {
                    c.used = true;
                    joinCampus(me, campus);
                    return new JSONObject().put("university", campus.id);
                }
            }
            throw new HttpError(400, "Incorrect verification token.");
        }
        if (body.has("email")) {
            String email = body.optString("email", "").trim().toLowerCase();
            String domain = campus.emailDomain.toLowerCase();
            int at = email.indexOf('@');
            String host = at < 0 ? "" : email.substring(at + 1);
            if (at <= 0 || !(host.equals(domain) || host.endsWith("." + domain))) {
                throw new HttpError(400, "Not an email address at " + campus.emailDomain + ".");
            }
            CampusCode code = new CampusCode();
            code.userId = me.id;
            code.campusId = campus.id;
            code.email = email;
            code.code = String.format("%06d", random.nextInt(1000000));
            campusCodes.add(code);
            if (logRequests) {
                // Stands in for the mail to the school address.
                System.out.println("campus code for " + email + ": " + code.code);
            }
            return new JSONObject().put("university", campus.id).put("email", email);
        }
        if (body.has("latitude") && body.has("longitude")) {
            double km = distanceKm(body.getDouble("latitude"), body.getDouble("longitude"), campus.lat, campus.lon);
            if (km > JOIN_RADIUS_KM) {
                throw new HttpError(403, "Too far from " + campus.name + " to join without a school email.");
            }
            joinCampus(me, campus);
            return new JSONObject().put("university", campus.id);
        }
        throw new HttpError(400, "Give latitude and longitude, email, or verification_token.");
    }

    private static void joinCampus(User me, Campus campus) {
        me.campusId = campus.id;
        me.verifiedCampus = true;
    }

    private JSONObject profile(User me) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("username", me.username);
        info.put("karma", me.karma);
        info.put("gender", me.gender);
        info.put("verified_university", me.verifiedCampus);
        Campus campus = campusById(me.campusId);
        info.put("university", campus == null ? JSONObject.NULL : views.campus(campus));

        List<Poll> own = pollsBy(me);
        List<Poll> commented = pollsCommentedBy(me);
        JSONObject result = new JSONObject();
        result.put("user_info", info);
        result.put("user_polls_count", own.size());
        result.put("user_comment_polls_count", commented.size());
        result.put("user_polls", views.polls(firstPage(own), me));
        result.put("user_comment_polls", views.polls(firstPage(commented), me));
        return result;
    }

    private JSONObject notificationsOf(User me) throws JSONException {
        List<Notification> mine = new ArrayList<>();
        for (Notification n : notifications) {
            if (n.userId == me.id) mine.add(n);
        }
        mine.sort(Comparator.comparingLong((Notification n) -> n.created).thenComparingInt(n -> n.id).reversed());
        JSONArray list = new JSONArray();
        for (Notification n : mine) list.put(views.notification(n));
        return new JSONObject().put("user_notifications", list);
    }

    private void notify(Poll poll, User actor, String title, String body, String emoji) {
        if (poll.authorId == 0 || poll.authorId == actor.id) return;
        User author = userById(poll.authorId);
        if (author == null || author.deleted) return;
        Notification n = new Notification();
        n.id = nextNotificationId++;
        n.userId = author.id;
        n.title = title;
        n.body = body;
        n.emoji = emoji;
        n.created = System.currentTimeMillis();
        n.pollId = poll.id;
        n.feedId = poll.feedId;
        notifications.add(n);
    }

    private JSONObject contact(Req r) throws JSONException {
        String text = r.body.optString("message", "").trim();
        if (text.isEmpty()) throw new HttpError(400, "message is required.");
        Message m = new Message();
        m.userId = r.user == null ? 0 : r.user.id;
        m.name = r.body.optString("name", "");
        m.email = r.body.optString("email", "");
        m.message = r.body.optString("message", "");
        m.created = System.currentTimeMillis();
        messages.add(m);
        return new JSONObject().put("name", m.name).put("email", m.email).put("message", m.message);
    }

    private String newToken() {
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 40; i++) key.append(Character.forDigit(random.nextInt(16), 16));
        return key.toString();
    }

    // ---------------------------------------------------------------------------------------
    //   Campuses
    // ---------------------------------------------------------------------------------------

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Query coordinates, or null when missing or not numbers (the app may send "null"). */
    private static double[] place(Req r) {
        try {
            return new double[] {Double.parseDouble(r.query.get("latitude")), Double.parseDouble(r.query.get("longitude"))};
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private List<Campus> campusesByDistance(double[] place) {
        List<Campus> sorted = new ArrayList<>(campuses);
        if (place != null) {
            sorted.sort(Comparator.comparingDouble(c -> distanceKm(place[0], place[1], c.lat, c.lon)));
        }
        return sorted;
    }

    private JSONArray campusesNear(Req r) throws JSONException {
        JSONArray result = new JSONArray();
        for (Campus c : campusesByDistance(place(r))) result.put(views.campus(c));
        return result;
    }

    /** Users of the nearest campus, by gender. */
    private JSONObject genderRatio(Req r) throws JSONException {
        List<Campus> sorted = campusesByDistance(place(r));
        if (sorted.isEmpty()) throw new HttpError(404, "No campus.");
        Campus campus = sorted.get(0);
        int male = 0;
        int female = 0;
        for (User u : users) {
            if (u.deleted || u.campusId != campus.id) continue;
            if (u.gender == 0) male++;
            if (u.gender == 1) female++;
        }
        return new JSONObject().put("male", male).put("female", female)
                .put("name_short", campus.nameShort).put("university", campus.id);
    }

    // ---------------------------------------------------------------------------------------
    //   Feeds and poll lists
    // ---------------------------------------------------------------------------------------

    private JSONObject subscribe(User me, Feed feed, JSONObject body) throws JSONException {
        if (!body.has("subscribed")) throw new HttpError(400, "subscribed is required.");
        boolean subscribed;
        try {
            subscribed = body.getBoolean("subscribed");
        } catch (JSONException e) {
            throw new HttpError(400, "subscribed must be true or false.");
        }
        if (subscribed) {
            me.subscribedFeeds.add(feed.id);
        } else {
            me.subscribedFeeds.remove(feed.id);
        }
        return new JSONObject().put("feed", feed.id).put("subscribed", subscribed);
    }

    private boolean listed(Poll p, User me) {
        return !p.deleted && !me.hiddenPolls.contains(p.id);
    }

    /**
     * A feed's polls: the campus feed holds the polls of the user's own campus (none without
     * one), the "all" feed every poll outside private feeds, any other feed its own polls.
     */
    private List<Poll> feedPolls(Feed feed, User me) {
        List<Poll> result = new ArrayList<>();
        for (Poll p : polls) {
            if (!listed(p, me)) continue;
            Feed pollFeed = feedById(p.feedId);
            boolean in;
            if (feed.category == 7) {
                in = pollFeed != null && pollFeed.category != 3;
            } else if (feed.category == 5) {
                in = p.feedId == feed.id && me.campusId != 0 && p.campusId == me.campusId;
            } else {
                in = p.feedId == feed.id;
            }
            if (in) result.add(p);
        }
        return result;
    }

    /** The campus-feed polls of one campus, for peek/. */
    private List<Poll> campusPolls(int campusId, User me) {
        List<Poll> result = new ArrayList<>();
        for (Poll p : polls) {
            Feed pollFeed = feedById(p.feedId);
            if (listed(p, me) && pollFeed != null && pollFeed.category == 5 && p.campusId == campusId) result.add(p);
        }
        return result;
    }

    /** The most answered poll of each topic feed (global and explore), most answered first. */
    private List<Poll> bestPolls(User me) {
        List<Poll> result = new ArrayList<>();
        for (Feed f : feeds) {
            if (f.category == 0 || f.category == 3 || f.category == 5 || f.category == 7) continue;
            List<Poll> candidates = feedPolls(f, me);
            if (candidates.isEmpty()) continue;
            candidates.sort(topFirst());
            result.add(candidates.get(0));
        }
        result.sort(topFirst());
        return result;
    }

    private List<Poll> pollsBy(User me) {
        List<Poll> result = new ArrayList<>();
        for (Poll p : polls) {
            if (!p.deleted && p.authorId == me.id) result.add(p);
        }
        result.sort(newestFirst());
        return result;
    }

    /** Polls the user commented on, latest comment first. */
    private List<Poll> pollsCommentedBy(User me) {
        Map<Integer, Long> latest = new HashMap<>();
        for (Comment c : comments) {
            if (c.deleted || c.authorId != me.id) continue;
            latest.merge(c.pollId, c.created, Math::max);
        }
        List<Poll> result = new ArrayList<>();
        for (Poll p : polls) {
            if (!p.deleted && latest.containsKey(p.id)) result.add(p);
        }
        result.sort(Comparator.comparingLong((Poll p) -> latest.get(p.id)).thenComparingInt(p -> p.id).reversed());
        return result;
    }

    /** Favourite polls, latest favourite first. */
    private List<Poll> favoritesOf(User me) {
        List<Favorite> mine = new ArrayList<>();
        for (Favorite f : favorites) {
            if (f.userId == me.id) mine.add(f);
        }
        mine.sort(Comparator.comparingLong((Favorite f) -> f.created).thenComparingInt(f -> f.id).reversed());
        List<Poll> result = new ArrayList<>();
        for (Favorite f : mine) {
            Poll p = pollById(f.pollId);
            if (p != null && !p.deleted) result.add(p);
        }
        return result;
    }

    private Comparator<Poll> newestFirst() {
        return Comparator.comparingLong((Poll p) -> p.created).thenComparingInt(p -> p.id).reversed();
    }

    private Comparator<Poll> topFirst() {
        return Comparator.comparingInt((Poll p) -> totalVotes(p)).reversed().thenComparing(newestFirst());
    }

    /** order=top: most votes first; anything else: newest first. */
    private List<Poll> order(List<Poll> list, Req r) {
        list.sort("top".equalsIgnoreCase(r.query.get("order")) ? topFirst() : newestFirst());
        return list;
    }

    /** Page N (from 1, default 1) of PAGE_SIZE; empty past the end. */
    private static List<Poll> page(List<Poll> list, Req r) {
        int page = 1;
        String text = r.query.get("page");
        if (text != null) {
            try {
                page = Integer.parseInt(text);
            } catch (NumberFormatException e) {
                throw new HttpError(400, "page must be a number.");
            }
        }
        if (page < 1) throw new HttpError(400, "page starts at 1.");
        int from = (page - 1) * PAGE_SIZE;
        if (from >= list.size()) return Collections.emptyList();
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static List<Poll> firstPage(List<Poll> list) {
        return list.subList(0, Math.min(list.size(), PAGE_SIZE));
    }

    int totalVotes(Poll p) {
        int total = 0;
        for (Vote v : votes) {
            if (v.pollId == p.id) total++;
        }
        return total;
    }

    List<Comment> commentsOf(Poll poll) {
        List<Comment> result = new ArrayList<>();
        for (Comment c : comments) {
            if (c.pollId == poll.id && !c.deleted) result.add(c);
        }
        result.sort(Comparator.comparingLong((Comment c) -> c.created).thenComparingInt(c -> c.id));
        return result;
    }

    // ---------------------------------------------------------------------------------------
    //   Poll actions
    // ---------------------------------------------------------------------------------------

    private Poll createPoll(User me, Feed feed, JSONObject body) throws JSONException {
        if (feed.category == 7) throw new HttpError(403, "Polls can't be posted to " + feed.name + ".");
        if (feed.category == 5 && me.campusId == 0) throw new HttpError(403, "Join a campus first.");
        String question = body.optString("question", "").trim();
        if (question.isEmpty()) throw new HttpError(400, "question can't be blank.");
        JSONArray options = body.optJSONArray("options");
        List<String> texts = new ArrayList<>();
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                String option = options.optString(i, "").trim();
                if (!option.isEmpty()) texts.add(option);
            }
        }
        if (texts.size() < 2) throw new HttpError(400, "A poll needs at least two options.");
        int gender = body.has("gender") ? intOf(body, "gender") : 2;
        if (gender < 0 || gender > 2) throw new HttpError(400, "gender must be 0, 1 or 2.");

        Poll p = new Poll();
        p.id = nextPollId++;
        p.feedId = feed.id;
        p.authorId = me.id;
        p.question = question;
        p.options.addAll(texts);
        p.gender = gender;
        p.created = System.currentTimeMillis();
        p.lat = body.optDouble("latitude", 0);
        p.lon = body.optDouble("longitude", 0);
        if (feed.category == 5) {
            p.campusId = me.campusId;
            p.banner = campusById(me.campusId).nameShort;
        } else {
            p.banner = bannerFor(p.lat, p.lon);
        }
        polls.add(p);
        return p;
    }

    /** The short name of the nearest campus within BANNER_RADIUS_KM, else null. */
    private String bannerFor(double lat, double lon) {
        if (lat == 0 && lon == 0) return null;
        Campus best = null;
        double bestKm = BANNER_RADIUS_KM;
        for (Campus c : campuses) {
            double km = distanceKm(lat, lon, c.lat, c.lon);
            if (km <= bestKm) {
                best = c;
                bestKm = km;
            }
        }
        return best == null ? null : best.nameShort;
    }

    private JSONObject vote(User me, Poll poll, JSONObject body) throws JSONException {
        int option = intOf(body, "response");
        if (option < 0 || option >= poll.options.size()) throw new HttpError(400, "No such option.");
        if (poll.gender != 2 && poll.gender != me.gender) throw new HttpError(403, "This poll is for the other gender.");
        for (Vote v : votes) {
            if (v.pollId == poll.id && v.userId == me.id) throw new HttpError(409, "Already answered.");
        }
        Vote v = new Vote();
        v.pollId = poll.id;
        v.userId = me.id;
        v.gender = me.gender;
        v.option = option;
        v.created = System.currentTimeMillis();
        votes.add(v);
        me.karma += 1;
        notify(poll, me, "Someone voted on your poll", poll.question, "\uD83D\uDC4D");
        return new JSONObject().put("poll", poll.id).put("response", option).put("karma", me.karma);
    }

    private Answer favorite(User me, Poll poll) throws JSONException {
        for (Favorite f : favorites) {
            if (f.pollId == poll.id && f.userId == me.id) return ok(views.favorite(f));
        }
        Favorite f = new Favorite();
        f.id = nextFavoriteId++;
        f.pollId = poll.id;
        f.userId = me.id;
        f.created = System.currentTimeMillis();
        favorites.add(f);
        return new Answer(201, views.favorite(f));
    }

    private JSONObject unfavorite(User me, Poll poll) {
        for (Favorite f : favorites) {
            if (f.pollId == poll.id && f.userId == me.id) {
                favorites.remove(f);
                return new JSONObject();
            }
        }
        throw new HttpError(404, "Not a favourite.");
    }

    /** Asks the poll again in the local feed; once per original poll and place. */
    private Poll recycle(User me, Poll poll, JSONObject body) {
        int rootId = poll.recycledFrom != 0 ? poll.recycledFrom : poll.id;
        String place = body.has("latitude") && body.has("longitude")
                ? String.format(java.util.Locale.US, "%.3f,%.3f", body.optDouble("latitude", 0), body.optDouble("longitude", 0))
                : "unknown";
        for (Recycle r : recycles) {
            if (r.rootId == rootId && r.place.equals(place)) {
                throw new HttpError(409, "Someone already asked this poll here.");
            }
        }
        Feed local = null;
        for (Feed f : feeds) {
            if (f.category == 0) {
                local = f;
                break;
            }
        }
        if (local == null) throw new HttpError(404, "No local feed.");

        Poll copy = new Poll();
        copy.id = nextPollId++;
        copy.feedId = local.id;
        copy.authorId = me.id;
        copy.question = poll.question;
        copy.options.addAll(poll.options);
        copy.gender = poll.gender;
        copy.created = System.currentTimeMillis();
        copy.picture = poll.picture;
        copy.lat = body.optDouble("latitude", 0);
        copy.lon = body.optDouble("longitude", 0);
        String banner = body.optString("banner", "");
        copy.banner = banner.isEmpty() || banner.equals("null") ? bannerFor(copy.lat, copy.lon) : banner;
        copy.recycledFrom = rootId;
        polls.add(copy);

        Recycle r = new Recycle();
        r.pollId = poll.id;
        r.rootId = rootId;
        r.userId = me.id;
        r.newPollId = copy.id;
        r.place = place;
        r.created = copy.created;
        recycles.add(r);
        return copy;
    }

    private Report report(User me, JSONObject body) {
        Report report = new Report();
        report.userId = me.id;
        report.reportType = body.optInt("report_type", -1);
        if (report.reportType < 0) throw new HttpError(400, "report_type is required.");
        report.created = System.currentTimeMillis();
        reports.add(report);
        return report;
    }

    private Comment addComment(User me, Poll poll, JSONObject body) {
        String text = body.optString("text", "");
        if (text.trim().isEmpty()) throw new HttpError(400, "Comment can't be blank.");
        Comment c = new Comment();
        c.id = nextCommentId++;
        c.pollId = poll.id;
        c.authorId = me.id;
        c.text = text;
        c.created = System.currentTimeMillis();
        comments.add(c);
        notify(poll, me, "New comment on your poll:", text, "\uD83D\uDCAC");
        return c;
    }

    private JSONObject voteComment(User me, Comment comment, JSONObject body) throws JSONException {
        int vote = intOf(body, "vote");
        if (vote != 0 && vote != 1) throw new HttpError(400, "vote must be 0 or 1.");
        commentVotes.removeIf(v -> v.commentId == comment.id && v.userId == me.id);
        CommentVote v = new CommentVote();
        v.commentId = comment.id;
        v.userId = me.id;
        v.vote = vote;
        commentVotes.add(v);
        return new JSONObject().put("comment", comment.id).put("vote", vote).put("count", commentCount(comment));
    }

    int commentCount(Comment c) {
        int count = c.baseCount;
        for (CommentVote v : commentVotes) {
            if (v.commentId == c.id) count += v.vote == 1 ? 1 : -1;
        }
        return count;
    }

    /** An int sent as a number or as a numeric string; 400 otherwise. */
    private static int intOf(JSONObject body, String key) {
        try {
            return body.getInt(key);
        } catch (JSONException e) {
            throw new HttpError(400, key + " must be a number.");
        }
    }
}
