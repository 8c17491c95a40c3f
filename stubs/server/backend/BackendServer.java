/*
 * Stand-in for the app's backend server, which can't be had: a small in-memory HTTP server that
 * answers the calls of core.Kaboom. Users are made on first sight from the X-User-Id header;
 * uploads, posts with their timers, view limits, readers and comments, inboxes, friends, names,
 * avatars and push tokens live in memory until the process ends.
 * Run alone: java backend.BackendServer [port]; tests start it in-process with start(port).
 */
package backend;

import com.google.gson.Gson;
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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int DEFAULT_PORT = 8765;
    private static final String PLACEHOLDER_AVATAR = "/placeholder_avatar";

    private static BackendServer running;

    private final HttpServer http;
    private final String base;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new HashMap<>();
    private final Map<Long, byte[]> uploads = new HashMap<>();
    private final Map<String, Post> posts = new LinkedHashMap<>();
    private final Map<Integer, String> pushTokens = new HashMap<>();
    private long nextUploadId = 1;
    private boolean refusing;

    static class User {
        int id;
        String name;
        String avatar;
        final Map<Integer, Long> friends = new LinkedHashMap<>();
    }

    static class Post {
        String shortlink;
        String text;
        int author;
        long ttl;
        int viewLimit;
        List<Long> photos = new ArrayList<>();
        long createTime;
        long openTime;
        long expireTime;
        int viewCount;
        boolean deleted;
        final Set<Integer> readers = new LinkedHashSet<>();
        final Set<Integer> inbox = new LinkedHashSet<>();
        final List<Object[]> comments = new ArrayList<>();
    }

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        base = "http://localhost:" + port;
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /**
     * Starts the server once per process; later calls return the running one.
     */
    public static synchronized BackendServer start(int port) throws IOException {
        if (running == null) {
            running = new BackendServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Backend stand-in listening on http://localhost:" + port);
    }

    /**
     * While set, every call is answered 503, as when the server is down.
     */
    public synchronized void refuse(boolean refusing) {
        this.refusing = refusing;
    }

    /**
     * The push token that the user registered, for a run to look at.
     */
    public synchronized String pushToken(int userId) {
        return pushTokens.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (refusing) {
                    send(exchange, 503, result("UNAVAILABLE"));
                    return;
                }
                if (path[0].equals("uploads") && path.length == 2) {
                    handleUploadBytes(exchange, method, Long.parseLong(path[1]), body);
                    return;
                }
                String header = exchange.getRequestHeaders().getFirst("X-User-Id");
                if (header == null) {
                    send(exchange, 401, result("NO_USER"));
                    return;
                }
                User me = user(Integer.parseInt(header));
                Object answer = route(method, path, exchange.getRequestURI().getRawQuery(), body, me);
                if (answer instanceof Integer) {
                    send(exchange, (Integer) answer, result("ERROR"));
                } else {
                    send(exchange, 200, (JsonObject) answer);
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 400, result(String.valueOf(e)));
        }
    }

    private Object route(String method, String[] path, String query, byte[] body, User me) {
        String route = method + " " + path[0] + (path.length > 1 ? "/" + (path.length > 2 ? "*/" + path[2] : "*") : "");
        switch (route) {
            case "POST uploads": {
                long id = nextUploadId++;
                uploads.put(id, null);
                JsonObject answer = new JsonObject();
                answer.addProperty("id", id);
                answer.addProperty("url", base + "/uploads/" + id);
                return answer;
            }
            case "POST posts":
                return createPost(me, json(body));
            case "POST posts/*":
                if (!path[1].equals("send")) {
                    return 404;
                }
                return sendPost(me, json(body));
            case "GET posts":
                return listPosts(me, form(query));
            case "GET posts/*":
                return openPost(me, path[1]);
            case "DELETE posts/*": {
                Post post = posts.get(path[1]);
                if (post == null || post.author != me.id) {
                    return 403;
                }
                post.deleted = true;
                return ok();
            }
            case "GET posts/*/comments": {
                Post post = posts.get(path[1]);
                JsonObject answer = post == null ? result(BasicResult.NOT_FOUND) : ok();
                answer.add("comments", post == null ? new JsonArray() : comments(post));
                return answer;
            }
            case "POST posts/*/comments": {
                Post post = posts.get(path[1]);
                if (post == null || post.deleted) {
                    return result(BasicResult.NOT_FOUND);
                }
                post.comments.add(new Object[]{me.id, json(body).get("text").getAsString()});
                return ok();
            }
            case "GET friends": {
                JsonArray friends = new JsonArray();
                for (Map.Entry<Integer, Long> entry : me.friends.entrySet()) {
                    JsonObject friend = new JsonObject();
                    friend.add("user", userJson(users.get(entry.getKey())));
                    friend.addProperty("updateTime", entry.getValue());
                    friends.add(friend);
                }
                JsonObject answer = ok();
                answer.add("friends", friends);
                return answer;
            }
            case "POST profile/*": {
                Map<String, String> form = form(new String(body, StandardCharsets.UTF_8));
                if (path[1].equals("name")) {
                    me.name = form.get("name");
                } else if ("-1".equals(form.get("avatar"))) {
                    me.avatar = base + PLACEHOLDER_AVATAR;
                } else {
                    long id = Long.parseLong(form.get("avatar"));
                    if (uploads.get(id) == null) {
                        return 404;
                    }
                    me.avatar = base + "/uploads/" + id;
                }
                return ok();
            }
            case "POST push":
                pushTokens.put(me.id, form(new String(body, StandardCharsets.UTF_8)).get("token"));
                return ok();
            default:
                return 404;
        }
    }

    private Object createPost(User me, JsonObject request) {
        Post post = new Post();
        post.author = me.id;
        post.text = request.has("text") ? request.get("text").getAsString() : null;
        post.ttl = request.has("ttl") ? request.get("ttl").getAsLong() : 0;
        post.viewLimit = request.has("view_limit") ? request.get("view_limit").getAsInt() : 0;
        for (JsonElement photo : request.getAsJsonArray("photos")) {
            if (uploads.get(photo.getAsLong()) == null) {
                return 400;
            }
            post.photos.add(photo.getAsLong());
        }
        post.createTime = System.currentTimeMillis();
        post.shortlink = newShortlink();
        posts.put(post.shortlink, post);
        JsonObject answer = ok();
        answer.addProperty("shortlink", post.shortlink);
        return answer;
    }

    private Object sendPost(User me, JsonObject request) {
        Post post = posts.get(request.get("shortlink").getAsString());
        if (post == null || post.deleted) {
            return result(BasicResult.NOT_FOUND);
        }
        for (String id : request.get("users").getAsString().split(",")) {
            post.inbox.add(user(Integer.parseInt(id.trim())).id);
        }
        return ok();
    }

    private JsonObject listPosts(User me, Map<String, String> query) {
        boolean inboxOnly = "inbox".equals(query.get("type"));
        boolean unreadOnly = "true".equals(query.get("unread"));
        JsonArray list = new JsonArray();
        for (Post post : posts.values()) {
            boolean received = post.inbox.contains(me.id) || post.readers.contains(me.id);
            boolean listed = inboxOnly ? post.inbox.contains(me.id) : post.author == me.id || received;
            if (!post.deleted && listed && !(unreadOnly && isRead(post, me))) {
                list.add(postJson(post, me));
            }
        }
        JsonObject answer = ok();
        answer.add("posts", list);
        return answer;
    }

    /**
     * An open by anyone but the author counts a view, records the reader, starts the timer of a
     * timed post and makes the two friends.
     */
    private JsonObject openPost(User me, String shortlink) {
        Post post = posts.get(shortlink);
        long now = System.currentTimeMillis();
        if (post == null) {
            return result(BasicResult.NOT_FOUND);
        } else if (post.deleted) {
            return result(BasicResult.DELETED);
        } else if (post.expireTime > 0 && now >= post.expireTime) {
            return result(BasicResult.TIME_EXCEED);
        }
        if (post.author != me.id) {
            if (post.viewLimit > 0 && post.viewCount >= post.viewLimit) {
                return result(BasicResult.VIEW_EXCEED);
            }
            post.viewCount++;
            post.readers.add(me.id);
            if (post.ttl > 0 && post.openTime == 0) {
                post.openTime = now;
                post.expireTime = now + post.ttl;
            }
            users.get(post.author).friends.put(me.id, now);
            me.friends.put(post.author, now);
        }
        JsonObject answer = ok();
        answer.add("post", postJson(post, me));
        return answer;
    }

    private boolean isRead(Post post, User me) {
        return post.author == me.id || post.readers.contains(me.id);
    }

    private JsonObject postJson(Post post, User me) {
        JsonObject json = new JsonObject();
        json.addProperty("shortlink", post.shortlink);
        json.addProperty("text", post.text);
        json.add("author", userJson(users.get(post.author)));
        JsonArray readers = new JsonArray();
        for (Integer reader : post.readers) {
            readers.add(userJson(users.get(reader)));
        }
        json.add("readers", readers);
        JsonArray photos = new JsonArray();
        for (Long photo : post.photos) {
            JsonObject item = new JsonObject();
            item.addProperty("path", base + "/uploads/" + photo);
            photos.add(item);
        }
        json.add("photos", photos);
        json.add("comments", comments(post));
        json.addProperty("createTime", post.createTime);
        json.addProperty("openTime", post.openTime);
        json.addProperty("expireTime", post.expireTime);
        json.addProperty("viewCount", post.viewCount);
        json.addProperty("viewLimit", post.viewLimit);
        json.addProperty("viewRemaining", Math.max(0, post.viewLimit - post.viewCount));
        json.addProperty("read", isRead(post, me));
        return json;
    }

    private JsonArray comments(Post post) {
        JsonArray comments = new JsonArray();
        for (Object[] comment : post.comments) {
            JsonObject item = new JsonObject();
            item.add("author", userJson(users.get((Integer) comment[0])));
            item.addProperty("text", (String) comment[1]);
            comments.add(item);
        }
        return comments;
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("avatar", user.avatar);
        return json;
    }

    private User user(int id) {
        User user = users.get(id);
        if (user == null) {
            user = new User();
            user.id = id;
            user.name = "User " + id;
            user.avatar = base + PLACEHOLDER_AVATAR;
            users.put(id, user);
        }
        return user;
    }

    private void handleUploadBytes(HttpExchange exchange, String method, long id, byte[] body) throws IOException {
        if (!uploads.containsKey(id)) {
            send(exchange, 404, new byte[0], "text/plain");
        } else if (method.equals("PUT")) {
            uploads.put(id, body);
            send(exchange, 200, new byte[0], "text/plain");
        } else if (uploads.get(id) == null) {
            send(exchange, 404, new byte[0], "text/plain");
        } else {
            send(exchange, 200, uploads.get(id), "image/*");
        }
    }

    private String newShortlink() {
        String alphabet = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder shortlink = new StringBuilder();
        while (shortlink.length() < 8 || posts.containsKey(shortlink.toString())) {
            shortlink.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return shortlink.toString();
    }

    private static class BasicResult {
        static final String TIME_EXCEED = "TIME_EXCEED";
        static final String VIEW_EXCEED = "VIEW_EXCEED";
        static final String NOT_FOUND = "NOT_FOUND";
        static final String DELETED = "DELETED";
    }

    private static JsonObject ok() {
        return result("OK");
    }

    private static JsonObject result(String result) {
        JsonObject json = new JsonObject();
        json.addProperty("result", result);
        return json;
    }

    private JsonObject json(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] parts = pair.split("=", 2);
                try {
                    values.put(URLDecoder.decode(parts[0], "UTF-8"),
                            parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
                } catch (IOException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[32768];
        int count;
        while ((count = input.read(buffer)) > 0) {
            output.write(buffer, 0, count);
        }
        return output.toByteArray();
    }

    private void send(HttpExchange exchange, int status, JsonObject json) throws IOException {
        send(exchange, status, gson.toJson(json).getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(bytes);
            }
        }
        exchange.close();
    }
}
