/*
 * Stand-in for the forum module's server, which can't be had here: a small HTTP server (JDK only)
 * that does the forum's work on its own small data, answering ForumRepository's requests with
 * JSON, a refusal as {"error": ...} with a 4xx status. Avatars are the PNGs in avatars/ beside it.
 */
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {

    /** name, password, id, avatar file or "" */
    private final Map<String, String[]> users = new LinkedHashMap<>();
    /** session cookie to user id */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** title, author */
    private final List<String[]> topics = new ArrayList<>();
    /** from, to, text */
    private final List<String[]> messages = new ArrayList<>();
    /** title, members joined by "," */
    private final List<String[]> conversations = new ArrayList<>();
    /** the forum's flags, "1" when on */
    public final Map<String, String> config = new LinkedHashMap<>();
    private final HttpServer server;

    private ForumServer(int port) throws IOException {
        addUser("alice", "wonderland", "alice.png");
        addUser("bob", "builder", "");
        topics.add(new String[] {"Welcome to the forum", "alice"});
        topics.add(new String[] {"Garden tools for spring", "bob"});
        topics.add(new String[] {"Spring meetup", "alice"});
        messages.add(new String[] {"bob", "alice", "Are you coming on Saturday?"});
        messages.add(new String[] {"alice", "bob", "Yes, see you there."});
        conversations.add(new String[] {"Meetup planning", "alice,bob"});
        for (String flag : new String[] {"signUpEnabled", "peopleEnabled", "guestSearchEnabled", "messagesEnabled", "conversationsEnabled"}) {
            config.put(flag, "1");
        }
        config.put("restricted", "0");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the port. */
    public static ForumServer start(int port) throws IOException {
        ForumServer forum = new ForumServer(port);
        forum.server.start();
        return forum;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void addUser(String name, String password, String avatar) {
        users.put(name, new String[] {name, password, String.valueOf(users.size() + 1), avatar});
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Map<String, String> cookies = params(exchange.getRequestHeaders().getFirst("Cookie"));
        String session = cookies.get("session");
        String[] me = session != null && sessions.containsKey(session) && sessions.get(session).equals(cookies.get("user")) ? byId(sessions.get(session)) : null;
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/avatars/") && Files.exists(Paths.get("stubs/forum-server", path))) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/forum-server", path)));
            return;
        }
        int status = 200;
        String body;
        String name = params.getOrDefault("name", "");
        if (path.equals("/config")) {
            body = json(config);
        } else if (path.equals("/login")) {
            String[] user = users.get(name);
            if (user == null || !user[1].equals(params.get("password"))) {
                status = 403;
                body = error("Wrong user name or password");
            } else {
                String newSession = UUID.randomUUID().toString();
                sessions.put(newSession, user[2]);
                body = json(Map.of("userCookie", user[2], "sessionCookie", newSession));
            }
        } else if (path.equals("/register")) {
            if (!"1".equals(config.get("signUpEnabled"))) {
                status = 403;
                body = error("Sign-up is closed");
            } else if (name.isEmpty() || params.getOrDefault("password", "").isEmpty()) {
                status = 400;
                body = error("A user name and a password are needed");
            } else if (users.containsKey(name)) {
                status = 409;
                body = error("The name " + name + " is taken");
            } else {
                addUser(name, params.get("password"), "");
                body = json(Map.of("userId", users.get(name)[2]));
            }
        } else if (path.equals("/members")) {
            body = items(new ArrayList<>(users.keySet()));
        } else if (path.equals("/statistics")) {
            Map<String, Object> figures = new LinkedHashMap<>();
            figures.put("members", users.size());
            figures.put("topics", topics.size());
            figures.put("messages", messages.size());
            figures.put("conversations", conversations.size());
            body = json(figures);
        } else if (path.equals("/search")) {
            List<String> found = new ArrayList<>();
            for (String[] topic : topics) {
                if (topic[0].toLowerCase().contains(params.getOrDefault("q", "").toLowerCase())) {
                    found.add(topic[0]);
                }
            }
            body = items(found);
        } else if (path.equals("/profile")) {
            String[] user = byId(params.get("id"));
            if (user == null) {
                status = 404;
                body = error("No such user");
            } else {
                Map<String, Object> profile = new LinkedHashMap<>();
                profile.put("userName", user[0]);
                profile.put("topics", topics.stream().filter(t -> t[1].equals(user[0])).count());
                body = json(profile);
            }
        } else if (me == null) {
            status = 401;
            body = error("Not signed in");
        } else if (path.equals("/user")) {
            String host = exchange.getRequestHeaders().getFirst("Host");
            body = json(Map.of("userId", me[2], "userName", me[0], "avatarUrl", me[3].isEmpty() ? "" : "http://" + host + "/avatars/" + me[3]));
        } else if (path.equals("/logout")) {
            sessions.remove(session);
            body = json(Map.of("signedOut", me[0]));
        } else if (path.equals("/messages")) {
            List<String> mine = new ArrayList<>();
            for (String[] message : messages) {
                if (message[1].equals(me[0])) {
                    mine.add(message[0] + ": " + message[2]);
                }
            }
            body = items(mine);
        } else if (path.equals("/conversations")) {
            List<String> mine = new ArrayList<>();
            for (String[] conversation : conversations) {
                if (List.of(conversation[1].split(",")).contains(me[0])) {
                    mine.add(conversation[0]);
                }
            }
            body = items(mine);
        } else {
            status = 404;
            body = error("No such page");
        }
        send(exchange, status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private String[] byId(String id) {
        for (String[] user : users.values()) {
            if (user[2].equals(id)) {
                return user;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads "a=1&b=2" as well as a Cookie header's "a=1; b=2". */
    private static Map<String, String> params(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        if (text != null) {
            for (String pair : text.split("[&;]")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq).trim(), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String error(String message) {
        return json(Map.of("error", message));
    }

    private static String items(List<String> titles) {
        List<String> items = new ArrayList<>();
        for (String title : titles) {
            items.add(json(Map.of("title", title)));
        }
        return "{\"items\":[" + String.join(",", items) + "]}";
    }

    private static String json(Map<String, ?> fields) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, ?> field : fields.entrySet()) {
            Object value = field.getValue();
            pairs.add(quote(field.getKey()) + ":" + (value instanceof Number ? value : quote(String.valueOf(value))));
        }
        return "{" + String.join(",", pairs) + "}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
