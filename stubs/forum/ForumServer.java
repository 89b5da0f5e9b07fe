// Stand-in for the forum server, which can't be had here: it answers the app's requests
// (config, signin, user, statistics, signout) from its data file and its live sessions.
// Run: java stubs/forum/ForumServer.java [port] [data file]   (defaults: 8080, stubs/forum/forum.txt)
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ForumServer {
    static final String[] FLAGS = {"registrationEnabled", "guestMemberListEnabled", "guestSearchEnabled",
            "restricted", "messagesEnabled", "conversationsEnabled"};
    static final long GUEST_WINDOW_MILLIS = 15 * 60 * 1000;

    public final Map<String, String> flags = new ConcurrentHashMap<>();
    /** Session token to member (id, name, password, avatar URL). */
    public final Map<String, String[]> sessions = new ConcurrentHashMap<>();
    final List<String[]> members = new ArrayList<>();
    final List<List<String>> threadAuthors = new ArrayList<>();
    /** Address of each client that asked without a session, and when it last did. */
    final Map<String, Long> guests = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ForumServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] field = line.trim().split("\\s+");
            switch (field[0]) {
                case "flag" -> flags.put(field[1], field[2]);
                case "member" -> members.add(Arrays.copyOfRange(field, 1, 5));
                case "thread" -> threadAuthors.add(Arrays.asList(field).subList(2, field.length));
                default -> { }
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        ForumServer forum = new ForumServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/forum/forum.txt"));
        System.out.println("Forum stand-in at http://localhost:" + forum.port() + "/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String token = sessionCookie(exchange);
        String[] member = token == null ? null : sessions.get(token);
        long now = System.currentTimeMillis();
        if (member == null) {
            guests.put(exchange.getRemoteAddress().getAddress().getHostAddress(), now);
        }
        switch (exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()) {
            case "GET /config" -> {
                Map<String, Object> config = new HashMap<>();
                for (String flag : FLAGS) {
                    config.put(flag, flags.get(flag));
                }
                send(exchange, 200, config);
            }
            case "POST /signin" -> {
                Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String[] found = members.stream().filter(m -> m[1].equals(form.get("userName"))
                        && m[2].equals(form.get("password"))).findFirst().orElse(null);
                if (found == null) {
                    send(exchange, 401, Map.of("message", "Wrong user name or password"));
                } else {
                    String session = UUID.randomUUID().toString();
                    sessions.put(session, found);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + session + "; Path=/");
                    send(exchange, 200, Map.of("session", session));
                }
            }
            case "GET /user" -> {
                if (member == null) {
                    send(exchange, 401, Map.of("message", "Not signed in"));
                } else {
                    send(exchange, 200, Map.of("userId", Long.parseLong(member[0]), "userName", member[1], "avatarUrl", member[3]));
                }
            }
            case "GET /statistics" -> {
                if (member == null && "1".equals(flags.get("restricted"))) {
                    send(exchange, 403, Map.of("message", "Sign in to see the statistics"));
                } else {
                    guests.values().removeIf(time -> now - time > GUEST_WINDOW_MILLIS);
                    send(exchange, 200, Map.of(
                            "totalThreads", threadAuthors.size(),
                            "totalPosts", threadAuthors.stream().mapToInt(List::size).sum(),
                            "totalMembers", members.size(),
                            "activeMembers", members.stream().filter(m -> threadAuthors.stream()
                                    .anyMatch(authors -> authors.contains(m[1]))).count(),
                            "totalOnline", sessions.size() + guests.size(),
                            "guestOnline", guests.size()));
                }
            }
            case "POST /signout" -> {
                if (token != null) {
                    sessions.remove(token);
                }
                send(exchange, 200, Map.of());
            }
            default -> send(exchange, 404, Map.of("message", "Not found"));
        }
    }

    private static String sessionCookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        for (String cookie : header == null ? new String[0] : header.split(";")) {
            if (cookie.trim().startsWith("session=")) {
                return cookie.trim().substring("session=".length());
            }
        }
        return null;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                form.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8), URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, Map<String, ?> body) throws IOException {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, ?> entry : body.entrySet()) {
            Object value = entry.getValue();
            json.append(json.length() > 1 ? "," : "").append(quote(entry.getKey())).append(':')
                    .append(value == null || value instanceof Number ? value : quote(value.toString()));
        }
        byte[] bytes = json.append('}').toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
