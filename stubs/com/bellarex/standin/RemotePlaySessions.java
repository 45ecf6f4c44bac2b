package com.bellarex.standin;

import com.bellarex.remoteplay.connection.remote.signaling.data.payload.EndpointPayload;
import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.util.JsonUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tinylog.Logger;

/**
 * The account-server stand-in's remote-play part (in place of the account server's push-server lookup,
 * session manager and public-address lookup): answers {@code /np/serveraddr}, redirects the
 * {@code /np/pushNotification} upgrade to its WebSocket part, keeps the remote-play session
 * ({@code remotePlaySessions}, {@code sessionMessage}, {@code members/me}), the PS4 profile base URL
 * and the public address, and runs a STUN responder. For the console attached with {@link #attach} it
 * relays the console's side of the signaling over the push socket: after the wake command (PS5) or
 * wake-up (PS4) for the session, the PS4 member, {@code customData1} and the console's OFFER, later
 * the session messages the console sends (its stream port's OFFER and ACCEPT); a RESULT for every
 * OFFER and ACCEPT the client sends; {@code remotePlaySession:deleted} once the client leaves. With {@link #refuseSessions} set it refuses to open
 * sessions.
 */
public final class RemotePlaySessions implements AutoCloseable {

    record Reply(int status, String body, String location) {
    }

    private static final String SESSIONS = "/api/sessionManager/v1/remotePlaySessions";

    /** When set, opening a remote-play session is answered 403. */
    public volatile boolean refuseSessions;

    private final AccountServerStandIn server;
    private final PushNotificationServer push = new PushNotificationServer();
    private final StunResponder stun;
    /** Pushes leave in the order they were decided, after the reply that caused them. */
    private final ExecutorService pusher = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-play-pusher");
        thread.setDaemon(true);
        return thread;
    });
    private volatile ConsoleStandIn console;
    private volatile String consoleDuid;
    private volatile String sessionId = "";
    private volatile String pushContextId = "";

    /** The STUN responder takes the UDP port of the same number as the server's TCP port (0: any). */
    RemotePlaySessions(AccountServerStandIn server, int port) throws IOException {
        this.server = server;
        this.stun = new StunResponder(port);
    }

    /**
     * With {@code --account-server PORT [--duid DUID]} among a console stand-in's options, starts the
     * account-server stand-in on that port with this console attached (duid default {@code duid-NAME}).
     */
    static void startAccountServer(ConsoleStandIn console, String... args) throws IOException {
        String port = null;
        String duid = "duid-" + console.name;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--account-server")) {
                port = args[i + 1];
            } else if (args[i].equals("--duid")) {
                duid = args[i + 1];
            }
        }
        if (port != null) {
            AccountServerStandIn accountServer = new AccountServerStandIn(Integer.parseInt(port));
            accountServer.remotePlay.attach(console, duid);
            accountServer.start();
            Logger.info("Remote play: HttpUtil setting {}, STUN setting {}, console duid {}", accountServer.baseAddress(), accountServer.remotePlay.stunServer(), duid);
            Runtime.getRuntime().addShutdownHook(new Thread(accountServer::close));
        }
    }

    /** The console the account's remote-play sessions reach, known to the account by this duid. */
    public void attach(ConsoleStandIn console, String duid) {
        this.console = console;
        this.consoleDuid = duid;
        server.clients.put(console.name, duid);
    }

    /** The value for the jstun replacement's {@code remoteplay.stunServer} setting. */
    public String stunServer() {
        return "127.0.0.1:" + stun.port();
    }

    /** The reply to a request of this part, or null when the path is not one of its paths. */
    Reply answer(AccountServerStandIn.Request request) {
        String path = request.path();
        if (path.equals("/np/serveraddr")) {
            // The name is rewritten to this server by HttpUtil's setting; it is never resolved.
            return new Reply(200, new JSONObject().put("fqdn", "push.np.standin")
                    .put("keepAliveStatus", new JSONObject().put("clientKeepAliveInterval", 60).put("clientKeepAliveTimeout", 30)
                            .put("serverKeepAliveTimeout", 90).put("serverPresenceTimeout", 120))
                    .put("retryIntervalMax", 60).put("retryIntervalMin", 5).toString(), null);
        } else if (path.equals("/np/pushNotification")) {
            return new Reply(307, "{}", "http://127.0.0.1:" + push.port() + path);
        } else if (path.equals("/") && request.headers().getOrDefault("Host", List.of("")).getFirst().contains("ipify")) {
            // The public address as this server sees the client: it only listens on loopback.
            return new Reply(200, InetAddress.getLoopbackAddress().getHostAddress(), null);
        } else if (path.equals("/asm/v1/apps/me/baseUrls/userProfile")) {
            return new Reply(200, new JSONObject().put("url", server.baseAddress()).toString(), null);
        } else if (path.equals(SESSIONS) && request.method().equals("POST")) {
            if (refuseSessions) {
                return new Reply(403, new JSONObject().put("error", new JSONObject().put("message", "remote play session refused")).toString(), null);
            }
            sessionId = UUID.randomUUID().toString();
            pushContextId = new JSONObject(request.body()).getJSONArray("remotePlaySessions").getJSONObject(0).getJSONArray("members").getJSONObject(0)
                    .getJSONArray("pushContexts").getJSONObject(0).getString("pushContextId");
            push("psn:sessionManager:sys:remotePlaySession:created", new JSONObject());
            return new Reply(200, new JSONObject().put("remotePlaySessions", new JSONArray().put(new JSONObject().put("sessionId", sessionId)
                    .put("members", new JSONArray()))).toString(), null);
        } else if (path.equals(SESSIONS + "/" + sessionId + "/sessionMessage")) {
            String payload = new JSONObject(request.body()).getString("payload");
            EndpointPayload message = JsonUtil.getObjectForJson(payload.replace("ver=1.0, type=text, body=", ""), EndpointPayload.class);
            if (message == null) {
                return new Reply(400, "{}", null);
            }
            if (message.getAction().equals("OFFER") || message.getAction().equals("ACCEPT")) {
                pushSessionMessage(new JSONObject().put("action", "RESULT").put("reqId", message.getReqId()).put("error", 0).put("connRequest", new JSONObject()));
            }
            return new Reply(200, "{}", null);
        } else if (path.equals(SESSIONS + "/" + sessionId + "/members/me") && request.method().equals("DELETE")) {
            // The client was the last member: the session ends.
            push("psn:sessionManager:sys:remotePlaySession:deleted", new JSONObject());
            return new Reply(200, "{}", null);
        }
        return null;
    }

    /**
     * The wake command (PS5, {@code initialParams}) or wake-up (PS4, {@code data}) reached the console: for
     * the current session the console takes the session's key and IV, and its side of the signaling goes out.
     */
    void wake(String requestBody) {
        JSONObject params = new JSONObject(requestBody);
        if (params.has("commandDetail")) {
            Object initialParams = params.getJSONObject("commandDetail").getJSONObject("parameters").get("initialParams");
            params = initialParams instanceof JSONObject object ? object : new JSONObject(initialParams.toString());
        } else {
            params = params.getJSONObject("data");
        }
        ConsoleStandIn target = console;
        // A wake without this session's id (a plain wake-up) starts no remote-play session.
        if (target == null || sessionId.isEmpty() || !sessionId.equals(params.optString("sessionId"))) {
            return;
        }
        target.remotePlay.signaling = this::pushSessionMessage;
        byte[] customData1 = target.remotePlay.startSession(Base64.getDecoder().decode(params.getString("data1")), Base64.getDecoder().decode(params.getString("data2")));
        if (target.type == DeviceType.PS4) {
            push("psn:sessionManager:sys:rps:members:created", new JSONObject().put("members",
                    new JSONArray().put(new JSONObject().put("deviceUniqueId", consoleDuid).put("platform", "PS4"))));
        }
        String doubleBase64 = Base64.getEncoder().encodeToString(Base64.getEncoder().encode(customData1));
        push("psn:sessionManager:sys:rps:customData1:updated", new JSONObject().put("customData1", doubleBase64));
        pushSessionMessage(new JSONObject().put("action", "OFFER").put("reqId", 1).put("error", 0).put("connRequest", target.remotePlay.connRequest()));
    }

    private void pushSessionMessage(JSONObject endpointPayload) {
        push("psn:sessionManager:sys:rps:sessionMessage:created", new JSONObject().put("sessionMessage",
                new JSONObject().put("channel", "remote_play:1").put("payload", "ver=1.0, type=text, body=" + endpointPayload)));
    }

    private void push(String dataType, JSONObject data) {
        String message = new JSONObject().put("dataType", dataType).put("body", new JSONObject().put("data", data.put("sessionId", sessionId)))
                .put("contexts", new JSONArray().put(new JSONObject().put("contextId", pushContextId))).toString();
        pusher.execute(() -> {
            Logger.info("Account server stand-in pushes: {}", message);
            push.push(message);
        });
    }

    @Override
    public void close() {
        pusher.shutdownNow();
        push.close();
        stun.close();
    }
}
