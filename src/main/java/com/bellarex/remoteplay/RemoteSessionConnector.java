package com.bellarex.remoteplay;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bellarex.portmapper.NatDevice;
import com.bellarex.portmapper.enumeration.ProtocolType;
import com.bellarex.portmapper.protocol.Mapping;
import com.bellarex.portmapper.protocol.upnp.result.AddPortMappingResult;
import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.connection.remote.signaling.data.RemotePlaySessionStatus;
import com.bellarex.remoteplay.connection.remote.signaling.data.SessionNegotiationMessage;
import com.bellarex.remoteplay.connection.remote.signaling.data.SignalingMessage;
import com.bellarex.remoteplay.connection.remote.signaling.data.payload.EndpointPayload;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.util.AccountIdUtil;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.remoteplay.util.IpifyUtil;
import com.bellarex.remoteplay.util.JsonUtil;

import de.javawi.jstun.test.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URI;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;
import org.tinylog.Supplier;

/**
 * One instance drives one attempt: the constructor already opens the WebSocket and schedules the
 * timeout, and once execute or a close has stopped the two executors they are never restarted, so
 * a new attempt needs a new object.
 */
public final class RemoteSessionConnector extends WebSocketListener implements Task {

    /**
     * Set only by execute, on its first call; it makes the teardown block run once and tells
     * onClosed that the close was requested, so no connection error is reported for it.
     * closeSocket leaves it false.
     */
    private volatile boolean closing = false;
    /**
     * Guard so that stopTimeoutService calls shutdownNow once, whether it is reached from execute
     * or from onClosed.
     */
    private volatile boolean timeoutStopped = false;
    /**
     * Guard for stopWriteExecutor; once true, runAsync refuses new work, so messages or an open
     * that arrive during teardown are logged as dropped instead of queued.
     */
    private volatile boolean writeStopped = false;
    /**
     * True from onOpen until onClosed. sendSessionMessage, openRemotePlaySession and
     * deleteRemotePlaySession return without a request while it is false, and the timeout task
     * only acts when it is true.
     */
    private volatile boolean opened = false;
    /**
     * onOpen sets SignalingNegotiation and the message handler moves it on through
     * SignalingJoining, SignalingAccepted and SignalingStreaming to SignalingConnected. onClosed
     * and onFailure release the UDP sockets only when it is not SignalingConnected.
     */
    private volatile SignalingState state = SignalingState.SignalingIdle;
    /**
     * natTypeKnown and remoteNatType record the NAT type of the first OFFER that builds the
     * session socket; remoteNatType stays -1 until then and feeds only the hole punch error text.
     */
    private volatile boolean natTypeKnown = false;
    /**
     * Set by applyCustomData1; startRemotePlayProtocol only logs a warning when it is still false
     * and goes on anyway.
     */
    private volatile boolean customData1Received = false;
    private volatile int remoteNatType = -1;

    /**
     * Shared mutable context: this class writes sessionKey, rudpClient, streamingChannel, nonce,
     * holePunchResult and the control counters into it from the executor, hole punch and protocol
     * threads, and reads keys, network data and NAT devices from it.
     */
    private final RemoteConnectionContext session;
    private final boolean verboseLogging;
    private final Consumer<ConnectionState> stateListener;
    private final Consumer<Consumer<PSConnectionListener>> listenerManager;
    private final Consumer<RemotePlayConnection> remoteConnectionListener;
    private final Consumer<StreamConnection> streamConnectionListener;
    private final WebSocket webSocket;
    /**
     * Single worker thread: all message handling and the blocking session-open and REST calls run
     * here one task at a time in arrival order, off the WebSocket callback thread, so each handler
     * sees the state the previous one left.
     */
    private final ExecutorService writeExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds the one 5-minute timeout task scheduled in the constructor; stopTimeoutService cancels
     * it through shutdownNow.
     */
    private final ScheduledExecutorService timeoutService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Captured once at construction; it is the natType written into OFFER and ACCEPT bodies and
     * shown in the hole punch error, while the NAT type 3 branch of sendOfferMessage reads
     * session.getNatType() afresh.
     */
    private final int ownNatType;
    /**
     * Called with initToken by the timeout task, onClosed, onFailure and each queued message task;
     * a false answer makes them skip their reports or, in the message task, close the socket.
     */
    private final Function<Integer, Boolean> initTokenValidator;
    private final int initToken;

    /**
     * Stores the callbacks, then opens the WebSocket to destination and schedules a 5-minute
     * timeout. stateSupplier is read only by that timeout task; the other consumers are called
     * from the WebSocket, executor and worker threads.
     */
    public RemoteSessionConnector(final String destination,
                                  final RemoteConnectionContext session,
                                  final boolean verboseLogging,
                                  final Consumer<ConnectionState> stateListener,
                                  final Supplier<ConnectionState> stateSupplier,
                                  final Consumer<Consumer<PSConnectionListener>> listenerManager,
                                  final Consumer<RemotePlayConnection> remoteConnectionListener,
                                  final Consumer<StreamConnection> streamConnectionListener,
                                  final Function<Integer, Boolean> initTokenValidator,
                                  final int initToken) {
        // Every field the callbacks use is assigned before newWebSocket, because OkHttp starts
        // connecting right away and may call onOpen, onFailure or onMessage from its own threads.
        this.session = session;
        this.verboseLogging = verboseLogging;
        this.stateListener = stateListener;
        this.listenerManager = listenerManager;
        this.remoteConnectionListener = remoteConnectionListener;
        this.streamConnectionListener = streamConnectionListener;
        this.ownNatType = session.getNatType();
        this.initTokenValidator = initTokenValidator;
        this.initToken = initToken;

        // Only destination and the bearer token vary; destination goes into both the wss URL and
        // the Host header, and the remaining headers are constant values sent on every attempt.
        final Request request = new Request.Builder()
                .url("wss://" + destination + "/np/pushNotification")
                .addHeader("Sec-WebSocket-Protocol", "np-pushpacket")
                .addHeader("Authorization", session.accessInfo.getBearerAuthorization())
                .addHeader("Host", destination)
                .addHeader("User-Agent", "WebSocket++/0.8.2")
                .addHeader("X-PSN-APP-TYPE", "REMOTE_PLAY")
                .addHeader("X-PSN-APP-VER", "RemotePlay/1.0")
                .addHeader("X-PSN-KEEP-ALIVE-STATUS-TYPE", "3")
                .addHeader("X-PSN-OS-VER", "Windows/10.0")
                .addHeader("X-PSN-PROTOCOL-VERSION", "2.1")
                .addHeader("X-PSN-RECONNECTION", "false")
                .build();

        // A per-attempt client is derived from the shared one with a 5-minute read timeout and a
        // 5-second ping interval, which keeps the mostly idle signaling socket alive; newWebSocket
        // returns at once and reports back to this listener.
        this.webSocket = HttpUtil.getOkHttpClient().newBuilder()
                .readTimeout(5, TimeUnit.MINUTES)
                .pingInterval(5000, TimeUnit.MILLISECONDS)
                .build().newWebSocket(request, this);

        // The task fires 5 minutes after construction unless stopTimeoutService cancelled it
        // first; when the token is stale or the socket never opened it only shuts its own executor
        // down.
        this.timeoutService.schedule(() -> {
            // A stale token means this attempt is no longer current, so nothing is reported or
            // closed.
            if (!initTokenValidator.apply(initToken)) {
                timeoutService.shutdown();
                return;
            }

            final ConnectionState state = stateSupplier.get();

            // Open but not CONNECTED: listeners get onPSRemoteConnectionTimeout, and the socket
            // itself is left open here.
            if (this.opened && !Objects.equals(ConnectionState.CONNECTED, state)) {
                Logger.info("[PSN WEBSOCKET]: timeout occurred. Notifying remote connection timout listener");
                this.listenerManager.accept(PSConnectionListener::onPSRemoteConnectionTimeout);
            } else if (this.opened && Objects.equals(ConnectionState.CONNECTED, state)) {
                Logger.info("[PSN WEBSOCKET]: timeout occurred. State was connected just closing the websocket.");
                execute();
            }

            this.timeoutService.shutdown();

        }, 5, TimeUnit.MINUTES);
    }

    /**
     * Orderly teardown. The first call with a socket sets closing, deletes this client's session
     * member while still opened and sends a normal close; every call stops both executors, and
     * repeated calls do nothing more because the stop methods guard themselves. Error paths call
     * it after reporting their own error, so onClosed adds no second one.
     */
    @Override
    public void execute() {
        if (this.webSocket != null && !this.closing) {
            this.closing = true;

            // Must come before the close: onClosed clears opened, after which
            // deleteRemotePlaySession returns without sending. The HTTP call blocks the caller's
            // thread.
            if (this.opened) {
                deleteRemotePlaySession();
            }

            Logger.info("[PSN WEBSOCKET]: close websocket");

            // 1000 is the normal closure code; onClosed follows once the close handshake finishes,
            // or onFailure if it breaks.
            this.webSocket.close(1000, null);
        }

        // Runs even when the socket was already closing, so the pending timeout is cancelled and
        // runAsync refuses new tasks from here on.
        stopTimeoutService();
        stopWriteExecutor();
    }

    /**
     * Last callback of a closed WebSocket. It clears opened, cancels the timeout and, unless the
     * attempt reached SignalingConnected, closes the UDP channels held in the session and may
     * report the close as an error; the write executor is stopped in every case.
     */
    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);

        // Cleared first so that REST helpers running on other threads stop sending requests for
        // this session.
        this.opened = false;

        stopTimeoutService();

        Logger.info("[PSN WEBSOCKET]: on close. Code: {}, reason: {}, signaling state: {}", code, reason, this.state);

        // In SignalingConnected the channels already belong to the RemotePlayConnection and
        // StreamConnection handed out, so they stay open.
        if (!this.state.equals(SignalingState.SignalingConnected)) {
            //Clean up streaming sockets when web socket was not closed after a successful connection
            Logger.info("[PSN WEBSOCKET]: close streaming sockets");

            // Each close has its own try, so a failure on one channel still lets the next one be
            // closed.
            if (this.session.rudpClient != null) {
                try {
                    this.session.rudpClient.channel.close();
                } catch (final Exception e) {
                    Logger.warn(e, "the rudp socket could not be closed gracefully");
                }
            }

            if (this.session.streamingChannel != null) {
                try {
                    this.session.streamingChannel.close();
                } catch (final Exception e) {
                    Logger.warn(e, "the streaming socket could not be closed gracefully");
                }
            }

            final DatagramChannel stunChannel = this.session.getDatagramChannel();

            if (stunChannel != null) {
                try {
                    stunChannel.close();
                } catch (final Exception e) {
                    Logger.warn(e, "the stun datagram channel could not be closed gracefully");
                }
            }

            // Reported only when execute did not start the close and the token is still current; a
            // close from closeSocket, e.g. after a TERMINATE or a failed stream hole punch,
            // therefore ends in DISCONNECTED plus REMOTE_WEB_SOCKET_ERROR.
            if (!this.closing && this.initTokenValidator.apply(this.initToken)) {
                this.stateListener.accept(ConnectionState.DISCONNECTED);

                Logger.error("[PSN WEBSOCKET]: WebSocket got closed while in connecting process");

                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.REMOTE_WEB_SOCKET_ERROR, "WebSocket got closed")));
            }
        }

        // Stopped after the cleanup in every case, so queued message tasks are discarded instead
        // of running against closed channels.
        stopWriteExecutor();
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    /**
     * Called when the WebSocket cannot connect or breaks. Outside SignalingConnected it releases
     * the session's UDP channels as onClosed does, and it reports an error only if the socket
     * never opened; the write executor is always stopped, and opened keeps its value.
     */
    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);

        Logger.error(t, "[PSN WEBSOCKET]: a WebSocket IOException occurred. Response {}", response);

        if (!this.state.equals(SignalingState.SignalingConnected)) {
            // A failure is reported only when the socket never opened. Failures after opening
            // close the sockets but raise no error here.
            if (!this.opened && this.initTokenValidator.apply(this.initToken)) {
                this.stateListener.accept(ConnectionState.DISCONNECTED);

                // With no HTTP response, for example when no connection could be made, the code
                // passed on is -1; otherwise it is the status code of the handshake response.
                final int responseCode = response == null ? -1 : response.code();
                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(responseCode, ErrorType.REMOTE_WEB_SOCKET_ERROR, "WebSocket on failure")));
            }

            // onClosed does not follow a failure, so the sockets it would close are closed here.
            if (this.session.rudpClient != null) {
                try {
                    this.session.rudpClient.channel.close();
                } catch (final Exception e) {
                    Logger.warn(e, "the rudp socket could not be closed gracefully");
                }
            }

            if (this.session.streamingChannel != null) {
                try {
                    this.session.streamingChannel.close();
                } catch (final Exception e) {
                    Logger.warn(e, "the streaming socket could not be closed gracefully");
                }
            }

            final DatagramChannel stunChannel = this.session.getDatagramChannel();

            if (stunChannel != null) {
                try {
                    stunChannel.close();
                } catch (final Exception e) {
                    Logger.warn(e, "the stun datagram channel could not be closed gracefully");
                }
            }
        }

        stopWriteExecutor();
    }

    /**
     * Entry point for every text frame. It parses the frame as a SignalingMessage, drops anything
     * not meant for this session and push context, then queues the handling on writeExecutor,
     * where the branch is chosen by state and the message's data type; this callback thread never
     * blocks on HTTP.
     */
    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);

        if (this.verboseLogging) {
            Logger.info("[PSN WEBSOCKET] VERBOSE LOGGING: received message {}", text);
        }

        // A frame that cannot be parsed arrives here as null and fails the relevance check below.
        final SignalingMessage signalingMessage = JsonUtil.getObjectForJson(text, SignalingMessage.class);

        //Ensure that this client received the correct message.
        boolean isRelevantRemotePlayConnectionMessage = false;

        // A message needs a body, data and a session id to be considered at all.
        if (signalingMessage != null
                && signalingMessage.getBody() != null
                && signalingMessage.getBody().getData() != null
                && signalingMessage.getBody().getData().getSessionId() != null) {

            // sessionKey is empty until remotePlaySession:created stores it, so before that any
            // session id is accepted; afterwards only messages for that session pass.
            final boolean expectedRemotePlaySession = this.session.sessionKey.isEmpty()
                    || Objects.equals(this.session.sessionKey, signalingMessage.getBody().getData().getSessionId());

            if (expectedRemotePlaySession) {
                boolean connectionIdNotFound = false;

                // An empty context list passes; otherwise one context id must equal connectionId,
                // the push context that openRemotePlaySession registered. For contexts [a, b] and
                // connectionId b the message passes; for [a] alone it is dropped.
                final List<SignalingMessage.Context> contexts = signalingMessage.getContexts();
                if (!contexts.isEmpty()) {
                    connectionIdNotFound = true;

                    for (final SignalingMessage.Context context : contexts) {
                        if (Objects.equals(context.getContextId(), this.session.connectionId)) {
                            connectionIdNotFound = false;
                            break;
                        }
                    }
                }

                if (!connectionIdNotFound) {
                    isRelevantRemotePlayConnectionMessage = true;
                }
            }
        }

        if (!isRelevantRemotePlayConnectionMessage) {
            Logger.warn("[PSN WEBSOCKET]: invalid signaling message received");
            return;
        }

        // runAsync returns false when the executor is stopped or rejects the task, and the message
        // is then only logged.
        if (!runAsync(() -> {
            // Checked again when the task runs, which can be well after arrival; a stale token
            // closes the signaling socket instead of acting.
            if (!initTokenValidator.apply(initToken)) {
                Logger.info("[PSN WEBSOCKET]: abort connection as init token was no longer valid");
                closeSocket();
                return;
            }

            // state is read when the task runs, so a transition made by the previously queued
            // message already applies.
            switch (this.state) {
                case SignalingNegotiation -> {
                    switch (signalingMessage.getDataType()) {
                        // For each member with a non-empty device id and the platform value
                        // checked here, that id becomes psDuid and the state becomes
                        // SignalingJoining; the last match wins, and members that do not match
                        // change nothing.
                        case "psn:sessionManager:sys:rps:members:created" -> {
                            if (!signalingMessage.getBody().getData().getMembers().isEmpty()) {
                                for (final SignalingMessage.Member member : signalingMessage.getBody().getData().getMembers()) {
                                    if (!member.getDeviceUniqueId().isEmpty() && Objects.equals("PS4", member.getPlatform())) {
                                        this.session.accessInfo.setPsDuid(member.getDeviceUniqueId());
                                        this.state = SignalingState.SignalingJoining;
                                    }
                                }
                            }
                        }
                        // The session now exists: its id is kept, then the console is asked to
                        // join, by one command when registrationModel.isPS5() is true and
                        // otherwise by a profile lookup followed by a wake-up request.
                        case "psn:sessionManager:sys:remotePlaySession:created" -> {
                            Logger.info("Remote Play session created");

                            // From here the relevance filter in onMessage requires this session
                            // id, and the session message and member delete URLs are built from
                            // it.
                            this.session.sessionKey = signalingMessage.getBody().getData().getSessionId();

                            // Skipped once the socket has closed, since no further signaling could
                            // follow.
                            if (this.opened) {
                                if (this.session.registrationModel.isPS5()) {
                                    final Request request;

                                    try {
                                        // data1 and data2 are the Base64 forms of session.aesKey
                                        // and session.aesIv, the same values applyCustomData1
                                        // later passes to CipherFactory.
                                        final String data1 = Base64.getEncoder().encodeToString(this.session.aesKey);
                                        final String data2 = Base64.getEncoder().encodeToString(this.session.aesIv);

                                        // initialParams is itself a JSON string nested inside the
                                        // outer JSON, hence the escaped quotes; it carries the
                                        // formatted account id, the session id and data1 and
                                        // data2.
                                        final String body = "{\"commandDetail\":{\"commandType\":\"remotePlay\",\"duid\":\"" + this.session.accessInfo.getPsDuid() + "\",\"messageDestination\":\"SQS\",\"parameters\":{\"initialParams\":\"{\\\"accountId\\\":" + AccountIdUtil.format(this.session.registrationModel.getAccountId()) + ",\\\"roomId\\\":0,\\\"sessionId\\\":\\\"" + this.session.sessionKey + "\\\",\\\"clientType\\\":\\\"Windows\\\",\\\"data1\\\":\\\"" + data1 + "\\\",\\\"data2\\\":\\\"" + data2 + "\\\"}\"},\"platform\":\"PS5\"}}\r\n";

                                        request = new Request.Builder()
                                                .url("https://web.np.playstation.com/api/cloudAssistedNavigation/v2/users/me/commands")
                                                .addHeader("Host", "web.np.playstation.com")
                                                .addHeader("Connection", "Keep-Alive")
                                                .addHeader("Authorization", this.session.accessInfo.getBearerAuthorization())
                                                .addHeader("User-Agent", "RpNetHttpUtilImpl")
                                                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                                                .build();
                                    } catch (final IllegalArgumentException e) {
                                        // Building the request throws IllegalArgumentException,
                                        // e.g. for a header value OkHttp refuses; the failure is
                                        // reported and the state still moves on.
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during remote play session join command");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "Session join command")));

                                        // The PS5 still moves on to joining
                                        this.state = SignalingState.SignalingJoining;
                                        return;
                                    }

                                    Response response = null;

                                    try {
                                        // A blocking call on the executor thread. Neither a failed
                                        // response nor an IOException returns from the case, so
                                        // the isPS5 check after this block still moves to
                                        // SignalingJoining.
                                        response = HttpUtil.getOkHttpClient().newCall(request).execute();

                                        if (!response.isSuccessful()) {
                                            this.stateListener.accept(ConnectionState.DISCONNECTED);

                                            final int code = response.code();

                                            Logger.error("[REMOTE CONNECTION]: Session join command response was not successful. Result: {}", code);

                                            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Session join command failed")));
                                        }
                                    } catch (final IOException e) {
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while sending session join command");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Session join command")));
                                    } finally {
                                        if (response != null) {
                                            try {
                                                response.close();
                                            } catch (Exception ignored) {
                                                //exception closing the response
                                            }
                                        }
                                    }
                                } else {
                                    // Two requests in order: the first fetches the base URL of the
                                    // profile service, the second posts the wake-up with the
                                    // session keys to a path under that URL.
                                    final Request request;

                                    try {
                                        request = new Request.Builder()
                                                .url("https://asm.np.community.playstation.net/asm/v1/apps/me/baseUrls/userProfile")
                                                .addHeader("Host", "asm.np.community.playstation.net")
                                                .addHeader("Connection", "Keep-Alive")
                                                .addHeader("Authorization", this.session.accessInfo.getBearerAuthorization())
                                                .addHeader("User-Agent", "RpNetHttpUtilImpl")
                                                .build();
                                    } catch (final IllegalArgumentException e) {
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during request user profile");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "User profile request")));

                                        return;
                                    }

                                    Response response = null;
                                    // Stays empty on each failure path that does not return, so
                                    // the check after the try stops the wake-up.
                                    String profileUrl = "";

                                    try {
                                        response = HttpUtil.getOkHttpClient().newCall(request).execute();

                                        if (response.isSuccessful()) {
                                            final ResponseBody body = response.body();
                                            if (body == null) {
                                                this.stateListener.accept(ConnectionState.DISCONNECTED);

                                                Logger.error("[REMOTE CONNECTION]: request profile did not contain body data");

                                                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.UNEXPECTED_RESPONSE, "User profile request")));

                                                return;
                                            }

                                            final byte[] bytes = body.bytes();
                                            // The base URL is the url field of the JSON body; a
                                            // missing field throws JSONException, which is
                                            // reported below as UNEXPECTED_RESPONSE.
                                            profileUrl = new JSONObject(new String(bytes, StandardCharsets.UTF_8)).getString("url");
                                        } else {
                                            this.stateListener.accept(ConnectionState.DISCONNECTED);

                                            final int code = response.code();

                                            Logger.error("[REMOTE CONNECTION]: request profile info not successful. Result: {}", code);

                                            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "User profile request")));

                                            return;
                                        }
                                    } catch (final IOException e) {
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while requesting user profile");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Session join command")));
                                    } catch (final JSONException e) {
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: A JSONException exception occurred while requesting user profile");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.UNEXPECTED_RESPONSE, "Session join command")));
                                    } finally {
                                        if (response != null) {
                                            try {
                                                response.close();
                                            } catch (Exception ignored) {
                                                //exception closing the response
                                            }
                                        }
                                    }

                                    // Also reached when the lookup succeeded with an empty url;
                                    // that case is only logged, with no listener call.
                                    if (profileUrl.isEmpty()) {
                                        Logger.error("[REMOTE CONNECTION]: the user profile url was not present in response");
                                        return;
                                    }

                                    final Request wakeRequest;

                                    try {
                                        final String data1 = Base64.getEncoder().encodeToString(this.session.aesKey);
                                        final String data2 = Base64.getEncoder().encodeToString(this.session.aesIv);

                                        // Unlike the single-command branch, the keys and the
                                        // session id go straight into the data object, with
                                        // dataTypeSuffix naming the kind of request.
                                        final String body = "{\"data\":{\"clientType\":\"Windows\",\"data1\":\"" + data1 + "\",\"data2\":\"" + data2 + "\",\"roomId\":0,\"sessionId\":\"" + this.session.sessionKey + "\"},\"dataTypeSuffix\":\"remotePlay\"}";
                                        // The account segment of the path is the registration
                                        // model's onlineId when it is non-empty, and the access
                                        // info's onlineId otherwise.
                                        final String psAccountId = this.session.registrationModel.getOnlineId() != null
                                                && !this.session.registrationModel.getOnlineId().isEmpty() ? this.session.registrationModel.getOnlineId() : this.session.accessInfo.getOnlineId();
                                        String wakeUrl = profileUrl + "/userProfile/v1/users/" + psAccountId + "/remoteConsole/wakeUp?platform=PS4";
                                        // URI.create throws IllegalArgumentException for a
                                        // profileUrl with bad syntax, which the catch below
                                        // reports.
                                        final URI uri = URI.create(profileUrl);
                                        // Derives the Host header from profileUrl by removing
                                        // text: for a URL made of https, host, path /base and
                                        // query x=1 the steps leave host/base?x=1, then host?x=1,
                                        // then host?, then host.
                                        String host = profileUrl.replace("http://", "").replace("https://", "");
                                        host = host.replace(uri.getPath() == null ? "" : uri.getPath(), "");
                                        host = host.replace(uri.getQuery() == null ? "" : uri.getQuery(), "");
                                        host = host.replace("?", "");
                                        host = host.replace("#", "");

                                        wakeRequest = new Request.Builder()
                                                .url(wakeUrl)
                                                .addHeader("Host", host)
                                                .addHeader("Connection", "Keep-Alive")
                                                .addHeader("Authorization", this.session.accessInfo.getBearerAuthorization())
                                                .addHeader("User-Agent", "RpNetHttpUtilImpl")
                                                .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                                                .build();
                                    } catch (final IllegalArgumentException e) {
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during request user profile");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "User profile request")));

                                        return;
                                    }

                                    // The variable is reused for the wake-up response; the profile
                                    // response was already closed in the finally above.
                                    response = null;

                                    try {
                                        response = HttpUtil.getOkHttpClient().newCall(wakeRequest).execute();

                                        if (!response.isSuccessful()) {
                                            this.stateListener.accept(ConnectionState.DISCONNECTED);

                                            final int code = response.code();

                                            Logger.error("[REMOTE CONNECTION]: Remot wakeup command response was not successful. Result: {}", code);

                                            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Session join command failed")));
                                        }
                                    } catch (final IOException e) {
                                        this.stateListener.accept(ConnectionState.DISCONNECTED);

                                        Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while sending remote wakeup command");

                                        this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Session join command")));
                                    } finally {
                                        if (response != null) {
                                            try {
                                                response.close();
                                            } catch (Exception ignored) {
                                                //exception closing the response
                                            }
                                        }
                                    }
                                }
                            }

                            // We dont expect a member created request from the joined ps5
                            if (this.session.registrationModel.isPS5()) {
                                // For isPS5 this runs whether or not the join command succeeded,
                                // and also when the socket had already closed. The other branch
                                // stays in negotiation until members:created arrives.
                                this.state = SignalingState.SignalingJoining;
                            }
                        }

                        // An early customData1 is applied here too, but its absence does not close
                        // the session as it does in SignalingJoining.
                        case "psn:sessionManager:sys:rps:customData1:updated" -> handleCustomData1Update(signalingMessage);

                        // Either deletion before the console has connected ends the attempt;
                        // closeSocket leaves closing false, so onClosed reports it as an error
                        // while the token is current.
                        case "psn:sessionManager:sys:remotePlaySession:deleted", "psn:sessionManager:sys:rps:members:deleted" -> {
                            Logger.warn("[PSN WEBSOCKET]: Remote Play member was deleted unexpectedly. Closing signaling session");

                            closeSocket();
                        }
                        // Other data types are ignored in this state.
                        default -> {

                        }
                    }
                }
                // Waiting for the console's customData1 and its first OFFER, which carries the
                // candidates for the session hole punch.
                case SignalingJoining -> {
                    switch (signalingMessage.getDataType()) {
                        case "psn:sessionManager:sys:rps:customData1:updated" -> {
                            // Here customData1 is required: an empty value closes the signaling
                            // session.
                            if (!applyCustomData1(signalingMessage.getBody().getData().getCustomData1())) {
                                Logger.error("[PSN WEBSOCKET]: CustomData1 was not present");
                                closeSocket();
                            }
                        }

                        case "psn:sessionManager:sys:remotePlaySession:deleted", "psn:sessionManager:sys:rps:members:deleted" -> {
                            Logger.warn("[PSN WEBSOCKET]: Remote Play member was deleted unexpectedly. Closing signaling session");

                            closeSocket();
                        }

                        case "psn:sessionManager:sys:rps:sessionMessage:created" -> {
                            final SignalingMessage.SessionMessage data = signalingMessage.getBody().getData().getSessionMessage();

                            if (data == null) {
                                Logger.error("[PSN WEBSOCKET]: SessionMessage was not present");
                                closeSocket();
                            } else {
                                // Strips the same prefix the send methods put in front of their
                                // JSON bodies, leaving plain JSON for EndpointPayload.
                                final String payload = data.payload.replace("ver=1.0, type=text, body=", "");
                                final EndpointPayload body = JsonUtil.getObjectForJson(payload, EndpointPayload.class);

                                if (body == null) {
                                    Logger.error("[PSN WEBSOCKET]: SessionMessage payload could not be parsed. Payload {}", payload);

                                    closeSocket();
                                    return;
                                }

                                if (Objects.equals("OFFER", body.getAction())) {
                                    // The OFFER is acknowledged with a RESULT echoing its reqId
                                    // before anything else, even when a session socket exists
                                    // already.
                                    sendResultMessage(body.getReqId());

                                    // Only the first OFFER builds the session socket; repeated
                                    // offers get just the RESULT.
                                    if (this.session.rudpClient == null) {
                                        // An OFFER without a connection request or candidates
                                        // leaves nothing to punch to, so the attempt ends.
                                        if (body.getConnRequest() == null || body.getConnRequest().getCandidate().isEmpty()) {
                                            Logger.error("[PSN WEBSOCKET]: SessionMessage did not contain potential candidates. Payload {}", payload);

                                            closeSocket();
                                            return;
                                        }

                                        // localHashedId, sid and natType come from the console's
                                        // connection request and are passed on to the hole punch.
                                        final String localHashedId = body.getConnRequest().getLocalHashedId();
                                        final int remoteSid = body.getConnRequest().getSid();
                                        final int remoteNatType = body.getConnRequest().getNatType();
                                        // skeyValue is 20 random bytes in Base64 and goes out as
                                        // localHashedId in our OFFER and into the hole punch;
                                        // sidValue is drawn from 5000 to 24999, since nextInt
                                        // excludes its upper bound.
                                        final String skeyValue = Base64.getEncoder().encodeToString(ByteUtil.getRandomBytes(20));
                                        final int sidValue = ThreadLocalRandom.current().nextInt(5000, 25000);

                                        // Only the first offer's NAT type is recorded for the
                                        // error text.
                                        if (!this.natTypeKnown) {
                                            this.natTypeKnown = true;
                                            this.remoteNatType = remoteNatType;

                                            Logger.info("[PSN WEBSOCKET]: PlayStation send an offer request, it seems it is behind a NAT Type {}", remoteNatType);
                                        }

                                        try {
                                            //Creates a rudp socket over the already bound stun datagram channel
                                            this.session.rudpClient = new RudpClient(this.session.getDatagramChannel());
                                        } catch (final IOException e) {
                                            Logger.error(e, "[PSN WEBSOCKET]: RudpSocket could not be created");

                                            closeSocket();
                                            return;
                                        }

                                        final DatagramChannel channel = this.session.rudpClient.channel;
                                        // The port of the channel the RudpClient wraps, advertised
                                        // in every LOCAL and STATIC candidate.
                                        final int localPort = channel.socket().getLocalPort();

                                        // A port of 0 or less means the channel is not bound or is
                                        // closed, so no candidate could name it.
                                        if (localPort <= 0) {
                                            Logger.error("[PSN WEBSOCKET]: RudpSocket was not bound correctly");
                                            closeSocket();
                                            return;
                                        }

                                        // Set before the blocking port mapping and OFFER calls;
                                        // because tasks run one at a time, the next queued message
                                        // is handled as SignalingAccepted.
                                        this.state = SignalingState.SignalingAccepted;

                                        // Asks each NAT device to forward the UDP port to this
                                        // host; failures are only logged, and the OFFER is sent
                                        // regardless.
                                        addPortMappings(new Mapping(ProtocolType.UDP, 43_200, localPort, localPort, "Remote Play Connection " + localPort));

                                        // Sent with reqId 1. The STUN candidate pairs the
                                        // session's public IP with the STUN-reported public port,
                                        // and the latest symmetric mapped port is the base for
                                        // port prediction; both ports are 0 when networkInfo is
                                        // missing or in error, which leaves the STUN candidate
                                        // out.
                                        sendOfferMessage(skeyValue, sidValue, localPort, session.getPublicIpAddress(), session.networkInfo == null || session.networkInfo.isError() ? 0 : session.networkInfo.getPublicPort(),
                                                session.networkInfo == null || session.networkInfo.isError() ? 0 : session.networkInfo.getLatestSymmetricMappedPort() , "1");

                                        final List<EndpointPayload.Candidate> candidates = body.getConnRequest().getCandidate();

                                        // The hole punch blocks, so it runs on its own thread and
                                        // the executor stays free for the RESULT and later
                                        // messages; on success runSessionHolePunch sends the
                                        // ACCEPT with reqId 2.
                                        final Thread holePunchThread = Executors.defaultThreadFactory().newThread(() -> runSessionHolePunch(channel, candidates, skeyValue, sidValue, localHashedId, remoteSid, remoteNatType));

                                        holePunchThread.start();
                                    }
                                } else if (Objects.equals("RESULT", body.getAction()) && body.getError() != 0) {
                                    // A RESULT with a non-zero error means the console refused one
                                    // of our requests, which ends the attempt.
                                    Logger.warn("[PSN WEBSOCKET]: Offer with req id {} request was not accepted", body.getReqId());

                                    closeSocket();
                                } else if (Objects.equals("TERMINATE", body.getAction())) {
                                    // A TERMINATE from the console ends the attempt the same way.
                                    Logger.warn("[PSN WEBSOCKET]: Signaling session was terminated unexpectedly");

                                    closeSocket();
                                }
                            }
                        }
                        default -> {

                        }
                    }
                }
                // Our session OFFER is out; waiting for the successful RESULT to the ACCEPT with
                // reqId 2 that runSessionHolePunch sends.
                case SignalingAccepted -> {
                    switch (signalingMessage.getDataType()) {
                        case "psn:sessionManager:sys:rps:customData1:updated" -> handleCustomData1Update(signalingMessage);

                        case "psn:sessionManager:sys:remotePlaySession:deleted", "psn:sessionManager:sys:rps:members:deleted" -> {
                            Logger.warn("[PSN WEBSOCKET]: Remote Play member was deleted unexpectedly. Closing signaling session");

                            closeSocket();
                        }

                        case "psn:sessionManager:sys:rps:sessionMessage:created" -> {
                            final SignalingMessage.SessionMessage data = signalingMessage.getBody().getData().getSessionMessage();

                            if (data == null) {
                                Logger.error("[PSN WEBSOCKET]: SessionMessage was not present");
                                closeSocket();
                            } else {
                                final String payload = data.payload.replace("ver=1.0, type=text, body=", "");
                                final EndpointPayload body = JsonUtil.getObjectForJson(payload, EndpointPayload.class);

                                if (body == null) {
                                    Logger.error("[PSN WEBSOCKET]: SessionMessage payload could not be parsed. Payload {}", payload);

                                    closeSocket();
                                } else if (Objects.equals("OFFER", body.getAction()) || Objects.equals("ACCEPT", body.getAction())) {
                                    // OFFER and ACCEPT are only acknowledged in this state.
                                    sendResultMessage(body.getReqId());
                                } else if (Objects.equals("RESULT", body.getAction()) && body.getError() == 0 && body.getReqId() == 2) {
                                    // Only a RESULT with reqId 2 and error 0 starts the protocol;
                                    // RESULTs for other ids, such as the OFFER's reqId 1, fall
                                    // through unless their error is non-zero.
                                    Logger.info("[PSN WEBSOCKET]: Start remote play protocol");

                                    // Set before the protocol thread starts, so messages queued
                                    // meanwhile are handled as streaming ones.
                                    this.state = SignalingState.SignalingStreaming;

                                    this.listenerManager.accept(PSConnectionListener::onPSLinking);

                                    // startRemotePlayProtocol uses the session socket and
                                    // session.holePunchResult, which runSessionHolePunch stored
                                    // before sending the ACCEPT this RESULT answers; it blocks, so
                                    // it runs off the executor.
                                    final Thread protocolThread = Executors.defaultThreadFactory().newThread(this::startRemotePlayProtocol);

                                    protocolThread.start();
                                } else if (Objects.equals("RESULT", body.getAction()) && body.getError() != 0) {
                                    Logger.warn("[PSN WEBSOCKET]: Offer with req id {} request was not accepted", body.getReqId());

                                    closeSocket();
                                } else if (Objects.equals("TERMINATE", body.getAction())) {
                                    Logger.warn("[PSN WEBSOCKET]: Signaling session was terminated unexpectedly");

                                    closeSocket();
                                }
                            }
                        }
                        default -> {

                        }
                    }
                }
                // The protocol runs over the session socket; this state sets up the second,
                // streaming UDP path and waits for both ACCEPT and RESULT 4 before becoming
                // SignalingConnected.
                case SignalingStreaming -> {
                    switch (signalingMessage.getDataType()) {
                        case "psn:sessionManager:sys:remotePlaySession:deleted", "psn:sessionManager:sys:rps:members:deleted" -> {
                            Logger.warn("[PSN WEBSOCKET]: Remote Play member was deleted unexpectedly. Closing signaling session");

                            closeSocket();
                        }

                        case "psn:sessionManager:sys:rps:sessionMessage:created" -> {
                            final SignalingMessage.SessionMessage data = signalingMessage.getBody().getData().getSessionMessage();

                            if (data == null) {
                                Logger.error("[PSN WEBSOCKET]: SessionMessage was not present");
                                closeSocket();
                            } else {
                                final String payload = data.payload.replace("ver=1.0, type=text, body=", "");
                                final EndpointPayload body = JsonUtil.getObjectForJson(payload, EndpointPayload.class);

                                if (body == null) {
                                    Logger.error("[PSN WEBSOCKET]: SessionMessage payload could not be parsed. Payload {}", payload);

                                    closeSocket();
                                } else if (Objects.equals("OFFER", body.getAction()) || Objects.equals("ACCEPT", body.getAction())) {
                                    sendResultMessage(body.getReqId());

                                    // The streaming session counts as connected only once both the
                                    // console's ACCEPT (acceptReceived) and the successful RESULT for
                                    // reqId 4 (streamResultReceived) have arrived. Each branch checks the
                                    // other's flag, so either order leads to connected and to one
                                    // member delete.
                                    if (Objects.equals("ACCEPT", body.getAction())) {
                                        this.session.acceptReceived = true;

                                        if (this.session.streamResultReceived) {
                                            this.state = SignalingState.SignalingConnected;

                                            deleteRemotePlaySession();
                                        }
                                    } else if (Objects.equals("OFFER", body.getAction())) {
                                        //this is probably a udp connection request
                                        if (this.session.streamingChannel == null) {
                                            // Only the first OFFER creates streamingChannel; an
                                            // OFFER without candidates ends the attempt.
                                            if (body.getConnRequest() == null || body.getConnRequest().getCandidate().isEmpty()) {
                                                Logger.error("[PSN WEBSOCKET]: SessionMessage did not contain potential candidates. Payload {}", payload);

                                                closeSocket();
                                                return;
                                            }

                                            // These values come from the console's connection
                                            // request, and the skey and sid are drawn the same way
                                            // as for the session socket.
                                            final String localHashedId = body.getConnRequest().getLocalHashedId();
                                            final int remoteSid = body.getConnRequest().getSid();
                                            final int remoteNatType = body.getConnRequest().getNatType();
                                            final String skeyValue = Base64.getEncoder().encodeToString(ByteUtil.getRandomBytes(20));
                                            final int sidValue = ThreadLocalRandom.current().nextInt(5000, 25000);

                                            // The NAT-only STUN test returns its own channel;
                                            // reusing it keeps the public IP and port it found
                                            // tied to the socket that then punches and streams.
                                            final NetworkInfo stunSocket = StunNetworkProbe.performNatOnlyStunTest();

                                            DatagramChannel channel = null;

                                            // configureStreamingChannel returns null when the
                                            // options cannot be set; then, or when the test gave
                                            // nothing, a fresh channel on an ephemeral port is
                                            // used.
                                            if (stunSocket != null) {
                                                channel = configureStreamingChannel(stunSocket.getDatagramChannel());
                                            }
                                            if (channel == null) {
                                                channel = createStreamingChannel();

                                                // Both ways failed, so no stream socket exists and
                                                // the attempt ends.
                                                if (channel == null) {
                                                    closeSocket();
                                                    return;
                                                }
                                            }

                                            final int localPort = channel.socket().getLocalPort();

                                            if (localPort <= 0) {
                                                Logger.error("[PSN WEBSOCKET]: Streaming socket was not bound correctly");
                                                // Kept in the session, so that the cleanup after the close closes it.
                                                this.session.streamingChannel = channel;
                                                closeSocket();
                                                return;
                                            }

                                            // Stored so that onClosed or onFailure can close it if
                                            // the attempt ends before SignalingConnected.
                                            this.session.streamingChannel = channel;

                                            addPortMappings(new Mapping(ProtocolType.UDP, 43_200, localPort, localPort, "Remote Play Stream " + localPort));

                                            // Sent with reqId 3; without a STUN result the IP is
                                            // null and the port 0, so no STUN candidate goes out,
                                            // and symmetric port 0 makes any prediction start from
                                            // the STUN port.
                                            sendOfferMessage(skeyValue, sidValue, localPort,
                                                    stunSocket == null || stunSocket.getPublicIP() == null ? null : stunSocket.getPublicIP().getHostAddress(),
                                                    stunSocket == null ? 0 : stunSocket.getPublicPort(), 0, "3");

                                            final List<EndpointPayload.Candidate> candidates = body.getConnRequest().getCandidate();
                                            // The lambda needs an effectively final copy, since
                                            // channel is reassigned above.
                                            DatagramChannel finalChannel = channel;

                                            // On success runStreamHolePunch sends ACCEPT with
                                            // reqId 4 and hands out the StreamConnection.
                                            final Thread holePunchThread = Executors.defaultThreadFactory().newThread(() -> runStreamHolePunch(finalChannel, candidates, skeyValue, sidValue, localHashedId, remoteSid, remoteNatType));

                                            holePunchThread.start();
                                        }
                                    }
                                } else if (Objects.equals("RESULT", body.getAction()) && body.getError() == 0 && body.getReqId() == 4) {
                                    this.session.streamResultReceived = true;

                                    if (this.session.acceptReceived) {
                                        this.state = SignalingState.SignalingConnected;

                                        deleteRemotePlaySession();
                                    }
                                } else if (Objects.equals("RESULT", body.getAction()) && body.getError() != 0) {
                                    Logger.warn("[PSN WEBSOCKET]: Offer with req id {} request was not accepted", body.getReqId());

                                    closeSocket();
                                } else if (Objects.equals("TERMINATE", body.getAction())) {
                                    Logger.warn("[PSN WEBSOCKET]: Signaling session was terminated unexpectedly");

                                    closeSocket();
                                }
                            }
                        }
                        default -> {

                        }
                    }

                }
                // deleteRemotePlaySession is called right when this state is entered, so a delete
                // notification here is the expected end; closeSocket closes, and onClosed then
                // keeps the UDP channels open.
                case SignalingConnected -> {
                    switch (signalingMessage.getDataType()) {
                        case "psn:sessionManager:sys:remotePlaySession:deleted", "psn:sessionManager:sys:rps:members:deleted" -> {
                            Logger.info("[PSN WEBSOCKET]: Remote Play member was deleted. Signaling session finished. Closing signaling session gracefully");

                            closeSocket();
                        }

                        case "psn:sessionManager:sys:rps:sessionMessage:created" -> {
                            final SignalingMessage.SessionMessage data = signalingMessage.getBody().getData().getSessionMessage();

                            if (data == null) {
                                Logger.error("[PSN WEBSOCKET]: SessionMessage was not present");
                                closeSocket();
                            } else {
                                final String payload = data.payload.replace("ver=1.0, type=text, body=", "");
                                final EndpointPayload body = JsonUtil.getObjectForJson(payload, EndpointPayload.class);

                                if (body == null) {
                                    Logger.error("[PSN WEBSOCKET]: SessionMessage payload could not be parsed. Payload {}", payload);

                                    closeSocket();
                                } else if (Objects.equals("OFFER", body.getAction()) || Objects.equals("ACCEPT", body.getAction())) {
                                    // Late offers are still answered, so the console gets its
                                    // RESULT.
                                    sendResultMessage(body.getReqId());
                                } else if (Objects.equals("RESULT", body.getAction()) && body.getError() != 0) {
                                    Logger.warn("[PSN WEBSOCKET]: Offer with req id {} request was not accepted", body.getReqId());

                                    closeSocket();
                                } else if (Objects.equals("TERMINATE", body.getAction())) {
                                    Logger.warn("[PSN WEBSOCKET]: Signaling session was terminated unexpectedly");

                                    closeSocket();
                                }
                            }
                        }
                        default -> {

                        }
                    }
                }
            }
        })) {
            Logger.info("[PSN WEBSOCKET]: dropped the signaling message {} that arrived while closing", signalingMessage.getDataType());
        }
    }

    /**
     * Binary frames play no part in this signaling; only the superclass is called.
     */
    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        //unused
    }

    /**
     * Marks the socket opened and enters SignalingNegotiation on the callback thread, so messages
     * queued afterwards are handled for negotiation, then creates the remote play session on the
     * executor. A null status means an error was already reported or the socket had closed, and
     * the socket is closed.
     */
    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);

        this.opened = true;
        this.state = SignalingState.SignalingNegotiation;

        if (!runAsync(() -> {
            final RemotePlaySessionStatus status = openRemotePlaySession();

            if (status == null) {
                closeSocket();
                return;
            }

            Logger.info("[PSN WEBSOCKET]: a WebSocket connection was successfully established");
        })) {
            Logger.info("[PSN WEBSOCKET]: the WebSocket opened while already closing, no remote play session was requested");
        }
    }

    /**
     * Queues task on writeExecutor and tells whether it was accepted. writeStopped covers the
     * normal case; the RejectedExecutionException catch covers a shutdown that happens between
     * that check and execute.
     */
    private boolean runAsync(final Runnable task) {
        if (this.writeStopped) {
            return false;
        }

        try {
            this.writeExecutor.execute(task);
            return true;
        } catch (final RejectedExecutionException ignored) {
            return false;
        }
    }

    /**
     * Starts a normal close without setting closing, deleting the member or stopping the
     * executors; onClosed does the cleanup and, outside SignalingConnected, reports the close as
     * an error when the token is still current.
     */
    private void closeSocket() {
        if (this.webSocket != null) {
            this.webSocket.close(1000, null);
        }
    }

    /**
     * Stops the timeout once; shutdownNow also cancels the 5-minute task if it has not fired yet.
     */
    private void stopTimeoutService() {
        if (!this.timeoutStopped) {
            this.timeoutStopped = true;
            Logger.info("[PSN WEBSOCKET]: close timeout service");
            this.timeoutService.shutdownNow();
        }
    }

    /**
     * Stops the executor once; shutdownNow interrupts the running task and discards queued message
     * tasks.
     */
    private void stopWriteExecutor() {
        if (!this.writeStopped) {
            this.writeStopped = true;
            Logger.info("[PSN WEBSOCKET]: close write executor");
            this.writeExecutor.shutdownNow();
        }
    }

    /**
     * Turns customData1 into session.nonce and tells whether a value was present. The value is
     * Base64 of a UTF-8 string that is itself Base64, so it is decoded twice; the bytes then go
     * through encryptAt at 0 of a cipher built from the session key, IV and isPS5 flag. Empty
     * input returns false and changes nothing; input that is not valid Base64 throws
     * IllegalArgumentException from the decoder.
     */
    private boolean applyCustomData1(final String customData1) {
        if (customData1.isEmpty()) {
            return false;
        }

        final byte[] data = Base64.getDecoder().decode(new String(Base64.getDecoder().decode(customData1), StandardCharsets.UTF_8));
        final SenkushaCipher senkushaCipher = CipherFactory.create(this.session.aesKey, this.session.aesIv, this.session.registrationModel.isPS5());

        this.session.nonce = senkushaCipher.encryptAt(data, 0);
        this.customData1Received = true;

        return true;
    }

    /**
     * Used outside SignalingJoining, where a missing customData1 is tolerated; the log only says
     * whether a new value replaced session.nonce.
     */
    private void handleCustomData1Update(final SignalingMessage message) {
        if (applyCustomData1(message.getBody().getData().getCustomData1())) {
            Logger.info("[PSN WEBSOCKET]: CustomData1 arrived after the session left the joining state, applied it anyway");
        } else {
            Logger.warn("[PSN WEBSOCKET]: CustomData1 notification without payload received, keeping the current value");
        }
    }

    /**
     * Sends ACCEPT for a completed hole punch, with id as reqId: 2 for the session socket, 4 for
     * the stream socket. The single candidate names the remote endpoint that answered, with the
     * label, port and mapped address and port taken from holePunchResult.
     */
    private void sendAcceptMessage(final HolePunchResult holePunchResult, final int sidValue, final int remoteSidValue, final String id) {
        final SessionNegotiationMessage.SessionTo sessionTo = new SessionNegotiationMessage.SessionTo(AccountIdUtil.format(this.session.registrationModel.getAccountId()), this.session.accessInfo.getPsDuid(), this.session.getPlatformName());

        final long ipv4 = holePunchResult.mappedIpAddress;
        // mappedIpAddress holds an IPv4 address in its low 32 bits, most significant byte first;
        // for 0x01020304 the shifts give 1, 2, 3 and 4, printed as 1.2.3.4. Locale.ENGLISH keeps
        // the digits ASCII.
        final String mappedAddr = String.format(Locale.ENGLISH, "%d.%d.%d.%d", (ipv4 >> 24) & 0xFF, (ipv4 >> 16) & 0xFF, (ipv4 >> 8) & 0xFF, ipv4 & 0xFF);

        final String messageBody = "ver=1.0, type=text, body={\"action\":\"ACCEPT\",\"reqId\":" + id + ",\"error\":0,\"connRequest\":{\"sid\":" + sidValue + ",\"peerSid\":" + remoteSidValue + ",\"skey\":\"AAAAAAAAAAAAAAAAAAAAAA==\",\"natType\":" + this.ownNatType + ",\"candidate\":[{\"type\":\"" + holePunchResult.label + "\",\"addr\":\"" + holePunchResult.matchingRemoteIpEndpoint.getHostAddress() + "\",\"mappedAddr\":\"" + mappedAddr + "\",\"port\":" + holePunchResult.matchingRemotePort + ",\"mappedPort\":" + holePunchResult.mappedPort + "}],\"defaultRouteMacAddr\":\"\",\"localPeerAddr\":,\"localHashedId\":\"\"}}";
        final List<SessionNegotiationMessage.SessionTo> recipients = new ArrayList<>();

        recipients.add(sessionTo);

        final SessionNegotiationMessage message = new SessionNegotiationMessage("remote_play:1", messageBody, recipients);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final String json = gson.toJson(message);

        sendSessionMessage(json);

        if (this.verboseLogging) {
            Logger.info("[PSN WEBSOCKET] VERBOSE LOGGING: Sent session ACCEPTED request, message {}", json);
        }
    }

    /**
     * Builds and sends an OFFER with reqId id. The candidates name localPort on each local IPv4
     * address and on each known public address, then the STUN endpoint and, for NAT type 3,
     * predicted ports; skeyValue goes out as localHashedId and sidValue as sid, and the list is
     * written as JSON text by hand.
     */
    private void sendOfferMessage(final String skeyValue,
                                  final int sidValue,
                                  final int localPort,
                                  final String stunIp,
                                  final int stunPort,
                                  final int symmetricPort,
                                  final String id) {
        final SessionNegotiationMessage.SessionTo sessionTo = new SessionNegotiationMessage.SessionTo(AccountIdUtil.format(this.session.registrationModel.getAccountId()), this.session.accessInfo.getPsDuid(), this.session.getPlatformName());

        // Records whether an entry has already been written, so that each later group starts with
        // a comma; the LOCAL loop places its own inner commas.
        boolean addComma = false;
        final List<String> localIps = StunNetworkProbe.getLocalIpv4Addresses();
        final StringBuilder candidatesStringBuilder = new StringBuilder();

        for (int i = 0; i < localIps.size(); i++) {
            addComma = true;

            // LOCAL entries use the bound port with no mapping; two local addresses give two
            // entries separated by one comma.
            candidatesStringBuilder.append("{\"type\":\"LOCAL\",\"addr\":\"").append(localIps.get(i)).append("\",\"mappedAddr\":\"0.0.0.0\",\"port\":").append(localPort).append(",\"mappedPort\":0}");

            if (i < localIps.size() - 1) {
                candidatesStringBuilder.append(",");
            }
        }

        // Stays empty when the lookup throws, and then no STATIC entry for it is written.
        String ipifyIp = "";

        try {
            // IpifyUtil.getPublicIp(true) supplies the public address that service sees; an
            // IOException only drops this entry.
            ipifyIp = IpifyUtil.getPublicIp(true);

            if (addComma) {
                candidatesStringBuilder.append(",");
            }

            addComma = true;

            candidatesStringBuilder.append("{\"type\":\"STATIC\",\"addr\":\"").append(ipifyIp).append("\",\"mappedAddr\":\"0.0.0.0\",\"port\":").append(localPort).append(",\"mappedPort\":0}");
        } catch (final IOException e) {
            Logger.error(e, "[PSN WEBSOCKET]: Could not get public IP address from ipify");
        }

        //Additional STATIC entry for the known public ip when it differs from the ipify result
        String publicIp = this.session.getPublicIpAddress();

        // Added only when it differs from the lookup result, so the same address is not listed
        // twice.
        if (publicIp != null && !Objects.equals(ipifyIp, publicIp)) {
            if (addComma) {
                candidatesStringBuilder.append(",");
            }

            addComma = true;

            candidatesStringBuilder.append("{\"type\":\"STATIC\",\"addr\":\"").append(publicIp).append("\",\"mappedAddr\":\"0.0.0.0\",\"port\":").append(localPort).append(",\"mappedPort\":0}");
        }

        //STATIC entries for the remaining external ip's
        for (final InetAddress ip : this.session.externalIpAddresses) {
            final String valueStunIp = ip.getHostAddress();

            // External addresses equal to either earlier STATIC address are skipped. Example: two
            // local IPs, a lookup result equal to the public IP and one different external IP give
            // LOCAL, LOCAL, STATIC, STATIC, then the STUN entry.
            if (valueStunIp != null && !Objects.equals(ipifyIp, valueStunIp) && !Objects.equals(publicIp, valueStunIp)) {
                if (addComma) {
                    candidatesStringBuilder.append(",");
                }

                addComma = true;

                candidatesStringBuilder.append("{\"type\":\"STATIC\",\"addr\":\"").append(valueStunIp).append("\",\"mappedAddr\":\"0.0.0.0\",\"port\":").append(localPort).append(",\"mappedPort\":0}");
            }
        }

        // A STUN entry needs both an address and a non-zero port.
        if (stunIp != null && stunPort != 0) {
            if (addComma) {
                candidatesStringBuilder.append(",");
            }

            candidatesStringBuilder.append("{\"type\":\"STUN\",\"addr\":\"").append(stunIp).append("\",\"mappedAddr\":\"0.0.0.0\",\"port\":").append(stunPort).append(",\"mappedPort\":0}");

            // For NAT type 3, which the log below calls symmetric, extra STUN entries guess the
            // next ports the NAT will allocate.
            if (this.session.getNatType() == 3) {
                // The stride is 0 when networkInfo is missing or in error.
                int stride = this.session.networkInfo == null || this.session.networkInfo.isError() ? 0 : this.session.networkInfo.getPortAllocationStride();
                int effectiveStride = stride == 0 ? 1 : stride;
                // Stride 0 means unknown: step 1 and 3 guesses. A known stride gives 6 guesses
                // when the session has confirmed it and 4 otherwise.
                int maxOffsets = stride == 0 ? 3 : (this.session.isPortAllocationStrideConfirmed() ? 6 : 4);
                // Prediction starts from the symmetric mapped port when it is known and from the
                // STUN port otherwise.
                int basePort = symmetricPort > 0 ? symmetricPort : stunPort;
                int added = 0;

                for (int offset = 1; offset <= maxOffsets; offset++) {
                    int predictedPort = basePort + (effectiveStride * offset);

                    // Guesses outside 1 to 65535 or equal to the STUN port already listed are
                    // skipped. Example: stride 1 unconfirmed (4 guesses), base 50010, STUN port
                    // 50012 give 50011, 50013 and 50014, so added is 3.
                    if (predictedPort <= 0 || predictedPort > 65535 || predictedPort == stunPort) {
                        continue;
                    }

                    // Always preceded by a comma, since the STUN entry was just written.
                    candidatesStringBuilder.append(",{\"type\":\"STUN\",\"addr\":\"").append(stunIp).append("\",\"mappedAddr\":\"0.0.0.0\",\"port\":").append(predictedPort).append(",\"mappedPort\":0}");
                    added++;
                }

                Logger.info("[PSN WEBSOCKET]: Symmetric NAT detected, advertised {} predicted candidates (stride: {}, confirmed: {}, base port: {})", added, effectiveStride, this.session.isPortAllocationStrideConfirmed(), basePort);
            }
        } else {
            // Reached whenever stunIp is null or stunPort is 0; the OFFER then carries only LOCAL
            // and STATIC entries.
            Logger.warn("[PSN WEBSOCKET]: NAT type was 3 but stunIp was {} and stunPort was {}", stunIp == null ? "null" : stunIp, stunPort);
        }

        final String candidates = candidatesStringBuilder.toString();
        // peerSid is 0 because no peer session is known yet; localPeerAddr names our formatted
        // account id.
        final String messageBody = "ver=1.0, type=text, body={\"action\":\"OFFER\",\"reqId\":" + id + ",\"error\":0,\"connRequest\":{\"sid\":" + sidValue + ",\"peerSid\":0,\"skey\":\"AAAAAAAAAAAAAAAAAAAAAA==\",\"natType\":" + this.ownNatType + ",\"candidate\":[" + candidates + "],\"defaultRouteMacAddr\":\"\",\"localPeerAddr\":{\"accountId\":\"" + AccountIdUtil.format(this.session.registrationModel.getAccountId()) + "\",\"platform\":\"REMOTE_PLAY\"},\"localHashedId\":\"" + skeyValue + "\"}}";
        final List<SessionNegotiationMessage.SessionTo> recipients = new ArrayList<>();

        recipients.add(sessionTo);

        final SessionNegotiationMessage message = new SessionNegotiationMessage("remote_play:1", messageBody, recipients);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final String json = gson.toJson(message);

        sendSessionMessage(json);

        if (this.verboseLogging) {
            Logger.info("[PSN WEBSOCKET] VERBOSE LOGGING: Sent session OFFER request, message {}", json);
        }
    }

    /**
     * Acknowledges a console OFFER or ACCEPT with a RESULT carrying the same reqId, error 0 and an
     * empty connRequest.
     */
    private void sendResultMessage(final int reqId) {
        //success result for the given request id
        final SessionNegotiationMessage.SessionTo sessionTo = new SessionNegotiationMessage.SessionTo(AccountIdUtil.format(this.session.registrationModel.getAccountId()), this.session.accessInfo.getPsDuid(), this.session.getPlatformName());
        final String messageBody = "ver=1.0, type=text, body={\"action\":\"RESULT\",\"reqId\":" + reqId + ",\"error\":0,\"connRequest\":{}}";
        final List<SessionNegotiationMessage.SessionTo> recipients = new ArrayList<>();

        recipients.add(sessionTo);

        final SessionNegotiationMessage sessionRequestMessage = new SessionNegotiationMessage("remote_play:1", messageBody, recipients);

        final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        final String result = gson.toJson(sessionRequestMessage);

        sendSessionMessage(result);

        if (this.verboseLogging) {
            Logger.info("[PSN WEBSOCKET] VERBOSE LOGGING: Sent session RESULT request, message {}", result);
        }
    }

    /**
     * Posts a signaling body to the session's sessionMessage endpoint, blocking the caller, and
     * does nothing once the socket is no longer opened. A rejected or failed request reports
     * DISCONNECTED and an error but closes nothing, so the caller carries on.
     */
    private void sendSessionMessage(final String json) {
        if (!this.opened) {
            return;
        }

        final Request request;

        try {
            // The URL is built from sessionKey, the id stored when remotePlaySession:created was
            // handled.
            request = new Request.Builder()
                    .url("https://web.np.playstation.com/api/sessionManager/v1/remotePlaySessions/" + this.session.sessionKey + "/sessionMessage")
                    .addHeader("Host", "web.np.playstation.com")
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Authorization", this.session.accessInfo.getBearerAuthorization())
                    .post(RequestBody.create(json, MediaType.get("application/json; charset=utf-8")))
                    .build();
        } catch (final IllegalArgumentException e) {
            this.stateListener.accept(ConnectionState.DISCONNECTED);

            Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during session message");

            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "Session message failed")));

            return;
        }

        Response response = null;

        try {
            // Each call is a synchronous request; the response is closed in the finally on every
            // path.
            response = HttpUtil.getOkHttpClient().newCall(request).execute();

            if (!response.isSuccessful()) {
                this.stateListener.accept(ConnectionState.DISCONNECTED);

                final int code = response.code();

                Logger.error("[REMOTE CONNECTION]: Session message was not successful. Result: {}", code);

                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Session message failed")));
            }
        } catch (final IOException e) {
            this.stateListener.accept(ConnectionState.DISCONNECTED);

            Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while sending session message");

            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Session message failed")));
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                    //exception closing the response
                }
            }
        }
    }

    /**
     * Creates the remote play session with this client as its only member and connectionId as its
     * push context. Returns the parsed status; it returns null without a report when not opened,
     * and null after reporting DISCONNECTED and an error when the request cannot be built, fails,
     * is rejected or has no parsable body.
     */
    private RemotePlaySessionStatus openRemotePlaySession() {
        if (!this.opened) {
            return null;
        }

        RemotePlaySessionStatus status = null;
        final Request request;

        try {
            // pushContextId is connectionId, the same value onMessage requires among a
            // notification's contexts.
            final String body = "{\"remotePlaySessions\":[{\"members\":[{\"accountId\":\"me\",\"deviceUniqueId\":\"me\",\"platform\":\"me\",\"pushContexts\":[{\"pushContextId\":\"" + this.session.connectionId + "\"}]}]}]}";

            request = new Request.Builder()
                    .url("https://web.np.playstation.com/api/sessionManager/v1/remotePlaySessions")
                    .addHeader("Host", "web.np.playstation.com")
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Authorization", this.session.accessInfo.getBearerAuthorization())
                    .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8")))
                    .build();
        } catch (final IllegalArgumentException e) {
            this.stateListener.accept(ConnectionState.DISCONNECTED);

            Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during open remote play session");

            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "Open remote play session")));

            return null;
        }

        Response response = null;

        try {
            response = HttpUtil.getOkHttpClient().newCall(request).execute();

            if (response.isSuccessful()) {
                final ResponseBody body = response.body();
                if (body != null) {
                    status = JsonUtil.getObjectForJson(body.string(), RemotePlaySessionStatus.class);
                }

                // A successful response whose body is absent or does not parse counts as a
                // failure, reported with the response code.
                if (status == null) {
                    this.stateListener.accept(ConnectionState.DISCONNECTED);

                    final int code = response.code();

                    Logger.error("[REMOTE CONNECTION]: Open remote play session response did not contain any body");

                    this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Open remote play session failed")));
                }
            } else {
                this.stateListener.accept(ConnectionState.DISCONNECTED);

                final int code = response.code();

                Logger.error("[REMOTE CONNECTION]: Open remote play session response was not successful. Result: {}", response.code());

                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Open remote play session failed")));
            }
        } catch (final IOException e) {
            this.stateListener.accept(ConnectionState.DISCONNECTED);

            Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while opening remote play session");

            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Open remote play session")));
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                    //exception closing the response
                }
            }
        }

        return status;
    }

    /**
     * Removes this client from the session with a DELETE on members/me. execute calls it during
     * teardown and the streaming branch calls it once SignalingConnected is reached; failures are
     * only logged and no listener is told.
     */
    private void deleteRemotePlaySession() {
        if (!this.opened) {
            return;
        }

        // sessionKey stays empty when remotePlaySession:created never arrived, so there is no
        // member to delete.
        if (this.session.sessionKey.isEmpty()) {
            Logger.warn("[PSN WEBSOCKET]: Can't send session delete request because session id is missing");
            return;
        }

        final Request request;

        try {
            request = new Request.Builder()
                    .url("https://web.np.playstation.com/api/sessionManager/v1/remotePlaySessions/" + this.session.sessionKey + "/members/me")
                    .addHeader("Host", "web.np.playstation.com")
                    .addHeader("Connection", "Keep-Alive")
                    .addHeader("Authorization", this.session.accessInfo.getBearerAuthorization())
                    .delete()
                    .build();
        } catch (final IllegalArgumentException e) {
            // No listener call here either: a failed delete does not change the outcome of the
            // attempt.
            Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during session delete request");

            return;
        }

        Response response = null;

        try {
            response = HttpUtil.getOkHttpClient().newCall(request).execute();

            if (!response.isSuccessful()) {
                Logger.error("[REMOTE CONNECTION]: Session delete request was not successful. Result: {}", response.code());
            }
        } catch (final IOException e) {
            Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while sending session delete request");
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (Exception ignored) {
                    //exception closing the response
                }
            }
        }
    }

    /**
     * Sets address reuse, a 65535-byte receive buffer and a 100 ms receive timeout on the STUN
     * probe's channel and returns it; null in gives null out, and an IOException while setting
     * options gives null, so the caller creates a fresh channel.
     */
    private static DatagramChannel configureStreamingChannel(final DatagramChannel channel) {
        try {
            if (channel != null) {
                channel.socket().setReuseAddress(true);
                channel.socket().setReceiveBufferSize(65535);
                channel.socket().setSoTimeout(100);
            }

            return channel;
        } catch (final IOException e) {
            Logger.warn(e, "[PSN WEBSOCKET]: Could not configure streaming socket");

            return null;
        }
    }

    /**
     * Opens a blocking UDP channel bound to an ephemeral port on all interfaces, with the same
     * options. If an IOException interrupts this, the channel is returned as far as it got; an
     * unbound one has local port 0 and fails the caller's port check, and only a failing open
     * gives null.
     */
    private static DatagramChannel createStreamingChannel() {
        DatagramChannel datagramChannel = null;

        try {
            datagramChannel = DatagramChannel.open();
            datagramChannel.configureBlocking(true);
            datagramChannel.socket().bind(new InetSocketAddress(0));
            datagramChannel.socket().setReuseAddress(true);
            datagramChannel.socket().setReceiveBufferSize(65535);
            datagramChannel.socket().setSoTimeout(100);
        } catch (final IOException e) {
            Logger.warn(e, "[PSN WEBSOCKET]: Could not create streaming socket");
        }

        return datagramChannel;
    }

    /**
     * Requests the mapping from each discovered NAT device in turn, sharing a 15-second budget
     * between them. The local address comes from networkInfo, or else is resolved from the first
     * device endpoint that yields one and reused for later devices; devices before that are
     * skipped.
     */
    private void addPortMappings(final Mapping mapping) {
        InetAddress localAddress = this.session.networkInfo == null ? null : this.session.networkInfo.getLocalIP();

        // Example: 3 devices get 5000 ms each; with no devices the divisor is 1 and the loop does
        // not run.
        final long timeoutMs = 15_000L / (this.session.natDevices.size() <= 0 ? 1 : this.session.natDevices.size());

        for (final NatDevice natDevice : this.session.natDevices) {
            if (localAddress == null) {
                localAddress = StunNetworkProbe.resolveLocalAddress(natDevice.getDeviceEndpoint());
            }

            if (localAddress == null) {
                continue;
            }

            // Failures are logged and the next device is tried; the caller never learns the
            // outcome.
            final AddPortMappingResult result = natDevice.createPortMapping(mapping, localAddress, timeoutMs);

            if (!result.wasSuccessful()) {
                final String response = result.getErrorResponseMessage() == null ? "Missing error response message" : result.getErrorResponseMessage().toString();

                Logger.warn("[PSN WEBSOCKET]: UPnP port forwarding request was not successful. Timeout: {}, Error {}", timeoutMs, response);
            }
        }
    }

    /**
     * Runs on its own thread after the RESULT for reqId 2. Over the session RUDP socket it
     * performs regist, then session init with the regist key, then the control exchange with both
     * keys and the init nonce, stopping at the first failure. Success stores the control results
     * in the session, sets CONNECTED and hands out a RemotePlayConnection; a registration-only
     * attempt stops after regist.
     */
    private void startRemotePlayProtocol() {
        final RudpClient rudp = this.session.rudpClient;

        // Null when no OFFER built the session socket, so there is nothing to run over.
        if (rudp == null) {
            return;
        }

        try {
            // Bounds blocking receives through the socket adaptor to 100 ms; a failure to set it
            // is ignored.
            rudp.channel.socket().setSoTimeout(100);
        } catch (final SocketException ignored) {
            //Could not set the socket timeout
        }

        if (!this.customData1Received) {
            Logger.warn("[PSN WEBSOCKET]: Starting remote regist without having received customData1, the console will most likely not answer");
        }

        final RegistResult registResult;

        try {
            // An exception leaves no usable answer, so only the socket is closed and onClosed
            // reports the generic WebSocket error.
            registResult = rudp.register(this.session);
        } catch (final Exception e) {
            Logger.error(e, "[PSN WEBSOCKET]: Exception occurred while performing regist");
            closeSocket();
            return;
        }

        // Both keys must be present and non-empty for the attempt to continue.
        if (registResult == null || registResult.registKey == null || registResult.registKey.isEmpty() || registResult.rpKey == null || registResult.rpKey.isEmpty()) {
            Logger.warn("[PSN WEBSOCKET]: Unexpected regist response {}", registResult);

            // A null result gets the generic close; a result with a response code reports
            // REGIST_RESPONSE_WAS_NOT_SUCCESSFUL with that code and ends through execute, whose
            // closing flag keeps onClosed from adding a second error.
            if (registResult == null) {
                closeSocket();
            } else {
                final String message = Integer.toString(registResult.responseCode);
                this.stateListener.accept(ConnectionState.DISCONNECTED);
                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.REGIST_RESPONSE_WAS_NOT_SUCCESSFUL, message)));
                execute();
            }

            return;
        }

        // A registration-only attempt hands the registration data to the listener and ends
        // without starting a stream.
        if (this.session.registrationOnly) {
            final String nickname = registResult.nickname;
            final String address = registResult.mac;
            final String registKey = registResult.registKey;
            final String rpKey = registResult.rpKey;
            final PSRegistrationModel oldModel = this.session.registrationModel;
            // Takes nickname for both name arguments, plus mac, registKey and rpKey, from the
            // regist answer, and keeps onlineId, accountId and isPS5 from the current model.
            final PSRegistrationModel model = new PSRegistrationModel(nickname, nickname, address, registKey, rpKey, oldModel.getOnlineId(), oldModel.getAccountId(), oldModel.isPS5());

            // The attempt ends here, so the service is left free for the next connect.
            this.stateListener.accept(ConnectionState.DISCONNECTED);
            this.listenerManager.accept((listener) -> listener.onPSRemoteRegistration(model));
            execute();
        } else if (!this.session.registrationModel.isPS5() && registResult.nickname != null && !registResult.nickname.trim().equalsIgnoreCase(this.session.registrationModel.getNickname().trim())) {
            // Reached for a non-isPS5 console whose answer names a nickname that differs from the
            // stored one after trimming and ignoring case; the attempt ends with the
            // not-registered-locally error, and a null nickname skips this check.
            Logger.warn("[PSN WEBSOCKET]: The PS4 is not locally registered");
            this.stateListener.accept(ConnectionState.DISCONNECTED);
            this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.PLAYSTATION_4_NOT_REGISTERED_LOCALLY)));
            execute();
        } else {
            final SessionInitResult sessionInit;

            try {
                // Session init uses the regist key and must produce a non-empty rpNonce for the
                // control step.
                sessionInit = rudp.initSession(this.session, registResult.registKey);
            } catch (final Exception e) {
                Logger.error(e, "[PSN WEBSOCKET]: Exception occurred while performing session init");
                closeSocket();
                return;
            }

            if (sessionInit == null || sessionInit.rpNonce == null || sessionInit.rpNonce.isEmpty()) {
                Logger.warn("[PSN WEBSOCKET]: Unexpected session init response {}", sessionInit);

                // Only a result with a failedReason reports SESSION_RESPONSE_WAS_NOT_SUCCESSFUL
                // with its code and reason; a null result or one without a reason gets the generic
                // close.
                if (sessionInit == null || sessionInit.failedReason == null) {
                    closeSocket();
                } else {
                    final int code = sessionInit.responseCode;
                    final String message = sessionInit.failedReason;
                    this.stateListener.accept(ConnectionState.DISCONNECTED);
                    this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.SESSION_RESPONSE_WAS_NOT_SUCCESSFUL, message)));
                    execute();
                }

                return;
            }

            final CtrlResult ctrl;

            try {
                // The control step needs both keys and the nonce; its session field becomes
                // streamConfig, which the stream side also reads.
                ctrl = rudp.openControl(this.session, registResult.registKey, registResult.rpKey, sessionInit.rpNonce);
            } catch (final Exception e) {
                Logger.error(e, "[PSN WEBSOCKET]: Exception occurred while performing ctrl");
                closeSocket();
                return;
            }

            if (ctrl == null || ctrl.session == null) {
                Logger.warn("[PSN WEBSOCKET]: Unexpected ctrl response {}", ctrl);

                if (ctrl == null) {
                    closeSocket();
                } else {
                    final String message = Integer.toString(ctrl.responseCode);
                    this.stateListener.accept(ConnectionState.DISCONNECTED);
                    this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.CTRL_RESPONSE_WAS_NOT_SUCCESSFUL, message)));
                    execute();
                }

                return;
            }

            // The control result's cipher and counters are kept in the session and passed to the
            // new connection.
            this.session.streamConfig = ctrl.session;
            this.session.localCounter = ctrl.localCounter;
            this.session.remoteCounter = ctrl.remoteCounter;
            this.session.rudpLocalCounter = ctrl.rudpLocalCounter;

            // CONNECTED is signaled before the connection object is handed out; the WebSocket is
            // not closed here and keeps serving the SignalingStreaming messages.
            this.stateListener.accept(ConnectionState.CONNECTED);
            // The connection reuses the session socket and the remote endpoint from
            // session.holePunchResult, with the counters just stored and the control's rpProhibit.
            this.remoteConnectionListener.accept(new RemotePlayConnection(rudp.channel, this.session.streamConfig, this.session.localCounter, this.session.remoteCounter, this.session.rudpLocalCounter, this.session.holePunchResult.matchingRemoteIpEndpoint, this.session.holePunchResult.matchingRemotePort, ctrl.rpProhibit));
        }
    }

    /**
     * Punches through to the console's streaming candidates on the stream channel. On success it
     * sends ACCEPT with reqId 4 and hands out a StreamConnection with the remote endpoint and a
     * keep-alive packet built from the same skey, sid, hashed id and peer sid; an incomplete
     * result or any exception only closes the signaling socket, leaving the error report to
     * onClosed.
     */
    private void runStreamHolePunch(final DatagramChannel channel, final List<EndpointPayload.Candidate> candidates, final String skeyValue, final int sidValue, final String localHashedId, final int remoteSidValue, final int remoteNatType) {
        try {
            final HolePunchResult holePunchResult = StunNetworkProbe.performHolePunch(channel, candidates, skeyValue, sidValue, localHashedId, remoteSidValue, remoteNatType);

            if (!holePunchResult.isComplete()) {
                Logger.error("[PSN WEBSOCKET]: Streaming hole punch result was not successful. Result {}", holePunchResult);
                closeSocket();
            } else {
                //Reuse the left over socket and remote ip to initiate the streaming connection
                sendAcceptMessage(holePunchResult, sidValue, remoteSidValue, "4");
                // streamConfig is read at this moment, so it is whatever startRemotePlayProtocol
                // has stored in the session by now.
                this.streamConnectionListener.accept(new StreamConnection(channel, this.session.streamConfig, holePunchResult.matchingRemoteIpEndpoint, holePunchResult.matchingRemotePort, StunNetworkProbe.buildKeepAlivePacket(skeyValue, sidValue, localHashedId, remoteSidValue)));
            }
        } catch (final Exception e) {
            Logger.error(e, "[PSN WEBSOCKET]: Unexpected streaming hole punch exception occurred");
            closeSocket();
        }
    }

    /**
     * Punches through to the console's session candidates on the RUDP channel. An incomplete
     * result reports HOLE_PUNCH_NOT_SUCCESSFUL with both NAT types and tears down through execute;
     * success stores the result in the session and sends ACCEPT with reqId 2, whose RESULT later
     * starts the protocol. Exceptions only close the socket.
     */
    private void runSessionHolePunch(final DatagramChannel channel, final List<EndpointPayload.Candidate> candidates, final String skeyValue, final int sidValue, final String localHashedId, final int remoteSidValue, final int remoteNatType) {
        try {
            final HolePunchResult holePunchResult = StunNetworkProbe.performHolePunch(channel, candidates, skeyValue, sidValue, localHashedId, remoteSidValue, remoteNatType);

            if (!holePunchResult.isComplete()) {
                Logger.error("[PSN WEBSOCKET]: Session hole punch result was not successful. Result {}", holePunchResult);

                // The text has two lines; with remoteNatType still -1 and ownNatType 2 the first
                // says the console's type is unknown and the second reads Own NAT Type 2, while an
                // ownNatType of 0 or less also shows as unknown.
                final String remoteNatTypeInfo = (this.remoteNatType == -1 ? "PlayStation NAT Type unknown" : "PlayStation NAT Type " + this.remoteNatType);
                final String natTypeUnknown = (this.ownNatType > 0 ? "Own NAT Type " + this.ownNatType : "Own NAT Type unknown");
                final String natTypeInfo = remoteNatTypeInfo + "\n" + natTypeUnknown;

                this.stateListener.accept(ConnectionState.DISCONNECTED);
                this.listenerManager.accept((listener) -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.HOLE_PUNCH_NOT_SUCCESSFUL, natTypeInfo)));

                execute();
            } else {
                // Stored before the ACCEPT goes out, so it is in place when the RESULT for reqId 2
                // starts startRemotePlayProtocol, which reads its endpoint.
                this.session.holePunchResult = holePunchResult;

                //Reuse the left over socket and remote ip to initiate the streaming connection
                sendAcceptMessage(holePunchResult, sidValue, remoteSidValue, "2");
            }
        } catch (final Exception e) {
            Logger.error(e, "[PSN WEBSOCKET]: Unexpected session hole punch exception occurred");
            closeSocket();
        }
    }
}
