/*
 * Serves every /v2/ path through handle on a loopback HTTP server, logging each path and body,
 * parsing a non-empty body as a JSON object and answering JSON. register_anonymous adds a guest
 * numbered by the map's size and issues a token; login_anonymous issues one only for a known
 * openId, else 404; get_open_id and logout need a bearer token from issue, else 401, and logout
 * drops it; app-init, device_activate and event echo the action with code 0; other paths give 404.
 * Port 0 picks a free port.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's account and API server, which can't be had here: a small HTTP server on
 * the loopback for the /v2/ endpoints that the SDK posts to. It registers guests, issues tokens,
 * checks the bearer token of get_open_id and logout, records the tracking events, and prints each
 * request it takes. Point the SDK at it with the system property sdk.api.host=getUrl().
 */
public class AccountServer {
    /** Lifetime, in seconds, of the tokens it issues. */
    public static final long EXPIRE_IN = 7200;

    private final HttpServer server;
    private final Map<String, String[]> guests = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String[]> requests = new CopyOnWriteArrayList<>();

    public AccountServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Each request taken: its path and body, in order. */
    public List<String[]> getRequests() {
        return requests;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(new String[]{path, body});
        System.out.println("[account server] " + exchange.getRequestMethod() + " " + path + " " + body);
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth == null ? null : auth.replaceFirst("^Bearer", "").trim();
        JsonObject answer = new JsonObject();
        int status = 200;
        switch (path) {
            case "/v2/register_anonymous": {
                String openId = UUID.randomUUID().toString();
                String number = String.valueOf(guests.size() + 1);
                guests.put(openId, new String[]{"guest" + number, "Guest " + number});
                answer.addProperty("openId", openId);
                answer.addProperty("userName", "guest" + number);
                issue(answer, openId);
                break;
            }
            case "/v2/login_anonymous": {
                String openId = request.has("openId") ? request.get("openId").getAsString() : "";
                if (guests.containsKey(openId)) {
                    answer.addProperty("openId", openId);
                    issue(answer, openId);
                } else {
                    status = 404;
                    answer.addProperty("message", "unknown guest");
                }
                break;
            }
            case "/v2/get_open_id":
            case "/v2/logout": {
                String openId = token == null ? null : tokens.get(token);
                if (openId == null) {
                    status = 401;
                    answer.addProperty("message", "invalid token");
                } else if (path.equals("/v2/logout")) {
                    tokens.remove(token);
                    answer.addProperty("code", 0);
                } else {
                    answer.addProperty("openId", openId);
                    answer.addProperty("nickName", guests.get(openId)[1]);
                }
                break;
            }
            case "/v2/app-init":
            case "/v2/device_activate":
            case "/v2/event":
                answer.addProperty("code", 0);
                answer.add("action", request.get("action"));
                break;
            default:
                status = 404;
                answer.addProperty("message", "no such endpoint");
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private void issue(JsonObject answer, String openId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, openId);
        answer.addProperty("accessToken", token);
        answer.addProperty("expireIn", EXPIRE_IN);
        answer.addProperty("nickName", guests.get(openId)[1]);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("account server on " + server.getUrl() + " (run the app with -Dsdk.api.host=" + server.getUrl() + ")");
    }
}
