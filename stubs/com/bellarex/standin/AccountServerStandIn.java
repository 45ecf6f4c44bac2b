package com.bellarex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tinylog.Logger;

/**
 * Stand-in for the account server, which cannot be had here: an HTTP server on 127.0.0.1 that the
 * library reaches through {@code HttpUtil}'s base-address setting (and the PS4 profile URL). It records
 * every request and answers the PS5 clients list and command, and the PS4 profile wake-up.
 * <p>
 * Run: {@code java -cp target/classes:$(cat cp.txt) com.bellarex.standin.AccountServerStandIn --port 8765
 * --client NAME=DUID ...}
 */
public final class AccountServerStandIn implements AutoCloseable {

    public record Request(String method, String path, String query, Map<String, List<String>> headers, String body) {
    }

    /** The account's registered consoles, device name to duid, as the clients list reports them. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();
    /** Every request, added once it has been answered. */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    /** The remote-play part: push server, session manager, STUN; see {@link RemotePlaySessions}. */
    public final RemotePlaySessions remotePlay;

    public AccountServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        remotePlay = new RemotePlaySessions(this, port);
    }

    public void start() {
        server.start();
        Logger.info("Account server stand-in on {}", baseAddress());
    }

    /** The value for {@code HttpUtil}'s base-address setting, e.g. {@code http://127.0.0.1:8765}. */
    public String baseAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Request request = new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getQuery(), Map.copyOf(exchange.getRequestHeaders()), body);
        Logger.info("Account server stand-in got: {} {} {}", request.method(), exchange.getRequestURI(), body);

        int status = 404;
        String answer = "{}";
        try {
            RemotePlaySessions.Reply reply = remotePlay.answer(request);
            if (reply != null) {
                status = reply.status();
                answer = reply.body();
                if (reply.location() != null) {
                    exchange.getResponseHeaders().set("Location", reply.location());
                }
            } else if (path.equals("/api/cloudAssistedNavigation/v2/users/me/clients")) {
                JSONArray list = new JSONArray();
                clients.forEach((name, duid) -> list.put(new JSONObject().put("duid", duid).put("device", new JSONObject().put("name", name))));
                status = 200;
                answer = new JSONObject().put("clients", list).toString();
            } else if (path.equals("/api/cloudAssistedNavigation/v2/users/me/commands")) {
                String duid = new JSONObject(body).getJSONObject("commandDetail").getString("duid");
                status = clients.containsValue(duid) ? 200 : 404;
                if (status == 200) {
                    remotePlay.wake(body);
                }
            } else if (path.matches("/userProfile/v1/users/[^/]+/remoteConsole/wakeUp")) {
                status = 200;
                remotePlay.wake(body);
            }
        } catch (RuntimeException e) {
            Logger.warn(e, "Account server stand-in could not read {}", exchange.getRequestURI());
            status = 400;
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (exchange) {
            exchange.getResponseBody().write(bytes);
        }
        requests.add(request);
    }

    @Override
    public void close() {
        server.stop(0);
        remotePlay.close();
    }

    public static void main(String[] args) throws Exception {
        int port = 8765;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[i + 1]);
            }
        }
        AccountServerStandIn accountServer = new AccountServerStandIn(port);
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--client")) {
                String[] client = args[i + 1].split("=", 2);
                accountServer.clients.put(client[0], client[1]);
            }
        }
        accountServer.start();
        Thread.currentThread().join();
    }
}
