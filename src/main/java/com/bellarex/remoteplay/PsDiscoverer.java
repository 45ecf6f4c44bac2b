/*
 * Finds consoles on the local network by sending UDP search packets and collecting their replies,
 * and wakes a console either with a UDP wake packet or through the PSN web API. Each search runs
 * on two daemon threads that share one socket: a receiver, started first, that gathers and
 * de-duplicates replies, and a sender that repeats the search packets. The receiver decides when
 * the search is over, reports the result, then interrupts the sender and closes the socket.
 * Wake-ups run on their own daemon threads and can poll the console with search packets before
 * reporting. Every result reaches the caller only through the weakly held listeners.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.PsnWakeUpInfo;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.discovery.ErrorType;
import com.bellarex.remoteplay.discovery.PSDiscoveryErrorInfo;
import com.bellarex.remoteplay.discovery.PSDiscoveryHandler;
import com.bellarex.remoteplay.discovery.PSDiscoveryListener;
import com.bellarex.remoteplay.discovery.PSDiscoveryModel;
import com.bellarex.remoteplay.util.AccountIdUtil;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tinylog.Logger;

public final class PsDiscoverer implements PSDiscoveryHandler {

    /**
     * Built once in the constructor and reused for broadcast search, direct search and status
     * polling. The V2 packet always goes to the PS4 discovery port and the V3 packet to the PS5
     * port.
     */
    private final byte[] searchPacketV2;
    private final byte[] searchPacketV3;
    /**
     * Weak references, so registering does not keep a listener reachable; entries whose referent
     * was collected are pruned on unregister and on notify. The list is only read or changed
     * inside methods synchronized on this object.
     */
    private final List<WeakReference<PSDiscoveryListener>> listeners = new ArrayList<>();

    public PsDiscoverer() {
        String searchPayloadV2 = "SRCH * HTTP/1.1\r\n" +
                "device-discovery-protocol-version:00020020\r\n";
        // The extra CRLF ends the header block with an empty line. The two payloads differ only in
        // the protocol version header.
        searchPacketV2 = (searchPayloadV2 + "\r\n").getBytes(StandardCharsets.US_ASCII);
        String searchPayloadV3 = "SRCH * HTTP/1.1\r\n" +
                "device-discovery-protocol-version:00030010\r\n";
        searchPacketV3 = (searchPayloadV3 + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public final synchronized void registerListener(PSDiscoveryListener listener) {
        // Duplicates are not checked, so a listener registered twice is called twice per event
        // until it is unregistered.
        listeners.add(new WeakReference<>(listener));
    }

    @Override
    public final synchronized void unregisterListener(PSDiscoveryListener listener) {
        Iterator<WeakReference<PSDiscoveryListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            PSDiscoveryListener storedListener = iterator.next().get();
            // Besides every entry equal to the given listener, cleared references are dropped on
            // the same pass.
            if (storedListener == null || Objects.equals(listener, storedListener)) {
                iterator.remove();
            }
        }
    }

    @Override
    public final void discoverPS() {
        discoverPS(null, null);
    }

    @Override
    public final void discoverPS(DeviceType deviceType, String hostName) {
        discoverPS(deviceType, hostName, DEFAULT_DISCOVERY_TIMEOUT_IN_MS);
    }

    @Override
    public final void discoverPS(DeviceType deviceType, String hostName, int timeoutMs) {
        // Values below 250 ms are raised to 250, so a zero or negative timeout still yields a
        // short search.
        int effectiveTimeout = Math.max(250, timeoutMs);
        // Sender thread: the receiver started below holds a reference to it and interrupts it when
        // the search ends, which ends the sleeps below through InterruptedException.
        Thread t = new Thread(() -> {
            try {
                Logger.info("Start discover console. Timeout: {} ms", effectiveTimeout);

                DatagramSocket socket;
                try {
                    // Create a broadcast socket for sending the search and receiving the answers.
                    socket = new DatagramSocket();
                    socket.setReuseAddress(true);
                    socket.setBroadcast(true);
                } catch (SocketException e) {
                    Logger.error(e, "A SocketException occurred while discovering PS4/ PS5");
                    notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.SOCKET_EXCEPTION_OCCURRED, e.toString())));
                    return;
                }

                // The receiver must be running before the first packet leaves, or early replies on
                // this socket would be missed; from here on the receiver owns closing the socket.
                collectSearchResponses(socket, Thread.currentThread(), deviceType, hostName, effectiveTimeout);

                // Scaled from the requested timeout; at the default timeout this is 15000 ms, and
                // never less than 250 ms.
                int sendTimeout = calculateTimeout(effectiveTimeout, 15000);
                InetAddress globalBroadcastAddress = InetAddress.getByName("255.255.255.255");
                try (BroadcastSender broadcastSender = new BroadcastSender("discovery packet")) {
                    // Uses a third of the send time in 250 ms steps: 15000 / 3 / 250 gives 20
                    // rounds, about 5000 ms of global broadcast.
                    int maxRetries = Math.max(1, sendTimeout / 3 / 250);
                    int sentTime = 0;
                    // Repeat the global broadcast until sending fails or a third of the time has passed
                    for (int i = 0; i < maxRetries; i++) {
                        // Check if thread has been interrupted
                        if (Thread.currentThread().isInterrupted())
                            return;
                        // A rise in the sender's failure count after a send means this address
                        // cannot be reached, so the global phase stops early instead of retrying
                        // it.
                        int failedCount = broadcastSender.failedCount;
                        if (!sendDiscoveryPackets(socket, broadcastSender, globalBroadcastAddress, BroadcastMode.GLOBAL_BROADCAST))
                            return;
                        if (broadcastSender.failedCount > failedCount)
                            break;
                        Thread.sleep(250);
                        sentTime += 250;
                    }
                    // Contains the broadcast address of each usable interface plus the global
                    // address, unless looking up the interfaces failed.
                    List<InetAddress> broadcastAddresses = getBroadcastAddresses(globalBroadcastAddress);
                    // Splits the unused send time over the addresses and five sends each; e.g.
                    // 15000 ms with 5000 ms used and two addresses gives 10000 / 2 / 5 = 1000 ms
                    // between sends. The empty check avoids division by zero.
                    int broadcastTimeout = Math.max(0, (sendTimeout - sentTime) / (broadcastAddresses.isEmpty() ? 1 : broadcastAddresses.size())) / 5;
                    // Each pass sends five rounds to every address; another pass is made only
                    // while nothing has been sent yet, there are addresses and sentTime is below
                    // the send time.
                    while (true) {
                        for (InetAddress broadcastAddress : broadcastAddresses) {
                            if (Thread.currentThread().isInterrupted())
                                return;
                            // The global address is kept in the list, so it is sent again here but
                            // flagged with the global mode rather than the interface mode.
                            BroadcastMode broadcastMode = globalBroadcastAddress.equals(broadcastAddress) ? BroadcastMode.GLOBAL_BROADCAST : BroadcastMode.INTERFACE_BROADCAST;
                            for (int i = 0; i < 5; i++) {
                                int failedCount = broadcastSender.failedCount;
                                if (!sendDiscoveryPackets(socket, broadcastSender, broadcastAddress, broadcastMode))
                                    return;
                                if (broadcastSender.failedCount > failedCount)
                                    break;
                                Thread.sleep(broadcastTimeout);
                            }
                        }
                        // Go through the addresses again while nothing could be sent and time is left
                        if (broadcastSender.sentCount != 0 || broadcastAddresses.isEmpty() || sentTime >= sendTimeout)
                            break;
                        Thread.sleep(250);
                        sentTime += 250;
                    }

                } catch (InterruptedException ignore) {
                    // Do nothing. An InterruptedException will be thrown if the thread is interrupted
                }
            } catch (Exception ignore) {
                // Do nothing
            }
        });
        // Daemon, so a running search does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    @Override
    public final void directDiscoverPS(String consoleIp) {
        directDiscoverPS(consoleIp, null, null);
    }

    @Override
    public final void directDiscoverPS(String consoleIp, DeviceType deviceType, String hostName) {
        directDiscoverPS(consoleIp, deviceType, hostName, DEFAULT_DISCOVERY_TIMEOUT_IN_MS);
    }

    @Override
    public final void directDiscoverPS(String consoleIp, DeviceType deviceType, String hostName, int timeoutMs) {
        // Same lower bound as the broadcast search; the timeout here only affects how long the
        // receiver waits.
        int effectiveTimeout = Math.max(250, timeoutMs);
        Thread t = new Thread(() -> {
            Logger.info("Start direct discover console. IP-Address: {}", consoleIp);

            DatagramSocket socket;
            try {
                // Create a broadcast socket for sending the search and receiving the answers.
                socket = new DatagramSocket();
                socket.setReuseAddress(true);
                socket.setBroadcast(true);
            } catch (SocketException e) {
                Logger.error(e, "A SocketException occurred while direct discovering PS4/ PS5. IP-Address: {}", consoleIp);
                notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.SOCKET_EXCEPTION_OCCURRED, e.toString())));
                return;
            }

            // As in the broadcast search, the receiver is started before sending and later
            // interrupts this thread and closes the socket.
            collectSearchResponses(socket, Thread.currentThread(), deviceType, hostName, effectiveTimeout);

            try (BroadcastSender broadcastSender = new BroadcastSender("discovery packet")) {
                InetAddress consoleAddress = InetAddress.getByName(consoleIp);
                // Ten unicast rounds with growing pauses of 50, 100, … 500 ms, about 2750 ms in
                // total unless the receiver interrupts sooner.
                for (int i = 0; i < 10; i++) {
                    if (!sendDiscoveryPackets(socket, broadcastSender, consoleAddress, BroadcastMode.UNICAST))
                        return;
                    Thread.sleep(50 * (i + 1));
                }

            } catch (UnknownHostException e) {
                Logger.warn(e, "Could not send a discovery packet to {}", consoleIp);
            } catch (InterruptedException ignore) {
                //Do nothing. An InterruptedException will be thrown if the thread is interrupted
            }
        });
        t.setDaemon(true);
        t.start();
    }

    @Override
    public final void wakeUpPS(String consoleIp, String consoleRegistrationKey, DeviceType deviceType, boolean ignoreVersion) {
        wakeUpPS(consoleIp, consoleRegistrationKey, deviceType, ignoreVersion, true);
    }

    @Override
    public final void wakeUpPS(String consoleIp, String consoleRegistrationKey, DeviceType deviceType, boolean ignoreVersion, boolean pollStatus) {
        // Any device type other than DeviceType.PS5, null included, is woken with the PS4 protocol
        // version and port.
        if (DeviceType.PS5.equals(deviceType)) {
            sendWakeUp(consoleIp, consoleRegistrationKey, "00030010", RpConstants.PS5_WAKE_UP_PORT, ignoreVersion, DeviceType.PS5, pollStatus);
        } else {
            sendWakeUp(consoleIp, consoleRegistrationKey, "00020020", RpConstants.PS4_WAKE_UP_PORT, ignoreVersion, DeviceType.PS4, pollStatus);
        }
    }

    @Override
    public final void wakeUpPS(String consoleIp, String consoleRegistrationKey, PsnWakeUpInfo psnInfo, DeviceType deviceType, boolean ignoreVersion) {
        wakeUpPS(consoleIp, consoleRegistrationKey, psnInfo, deviceType, ignoreVersion, true);
    }

    @Override
    public final void wakeUpPS(String consoleIp, String consoleRegistrationKey, PsnWakeUpInfo psnInfo, DeviceType deviceType, boolean ignoreVersion, boolean pollStatus) {
        // PSN and LAN wake-ups run at the same time on separate threads; only the LAN path reports
        // to listeners, the PSN thread only logs.
        if (DeviceType.PS5.equals(deviceType)) {
            // Start a thread to wake up over PSN
            Thread psnThread = new Thread(() -> {
                // Without PSN info the thread ends at once and only the LAN wake-up below has any
                // effect.
                if (psnInfo != null) {
                    Logger.info("Start waking up PS5 console via PSN. Profile url: {}", psnInfo.getProfileUrl());
                    try {
                        OkHttpClient customOkHttpClient = HttpUtil.getOkHttpClient();

                        String duid = null;
                        // Lists at most five registered clients of the account in order to find
                        // the duid needed for the wake command.
                        try (Response response = customOkHttpClient.newCall(new Request.Builder()
                                .url("https://web.np.playstation.com/api/cloudAssistedNavigation/v2/users/me/clients?platform=PROSPERO&includeFields=device&limit=5&offset=0")
                                .addHeader("Accept-Language", "ja-JP")
                                .addHeader("User-Agent", "RpNetHttpUtilImpl")
                                .addHeader("Authorization", "Bearer ".concat(psnInfo.getAccessToken()))
                                .addHeader("Host", "web.np.playstation.com")
                                .get()
                                .build()).execute()) {

                            // On an unsuccessful response or missing body, duid stays null and no
                            // wake command is sent.
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    byte[] responseBody = body.bytes();
                                    String responseAsString = new String(responseBody, StandardCharsets.UTF_8);
                                    try {
                                        JSONObject cloudAssistedResponse = new JSONObject(responseAsString);
                                        JSONArray clients = cloudAssistedResponse.getJSONArray("clients");
                                        int clientsLength = clients.length();
                                        // With several clients the one whose device name equals
                                        // the nickname is chosen; with no nickname, no match, or
                                        // no clients at all, duid remains null.
                                        if (clientsLength > 1) {
                                            String consoleName = psnInfo.getNickname();
                                            if (consoleName != null && !consoleName.isEmpty()) {
                                                for (int i = 0; i < clientsLength; i++) {
                                                    JSONObject clientObject = clients.getJSONObject(i);
                                                    JSONObject deviceInfo = clientObject.getJSONObject("device");
                                                    if (Objects.equals(consoleName, deviceInfo.getString("name"))) {
                                                        duid = clientObject.getString("duid");
                                                        break;
                                                    }
                                                }
                                            }
                                        } else if (clientsLength == 1) {
                                            // A single client is taken without comparing its name.
                                            duid = clients.getJSONObject(0).getString("duid");
                                        }

                                    } catch (JSONException e) {
                                        Logger.error(e, "Could not parse assisted navigation response from PSN. Profile Response body: {}", responseAsString);
                                    }
                                }
                            }
                        }

                        // The command is only posted once a duid was found.
                        if (duid != null) {
                            long psnRoomId = (long) (new Random().nextDouble() * 2.81E14);
                            // data1 and data2 are two independent 16-character random strings sent
                            // Base64 encoded; the same generation is used in the PS4 path.
                            byte[] psnData1 = SecureRandomStrings.generate(16).getBytes(StandardCharsets.UTF_8);
                            String encodedData1 = Base64.getEncoder().encodeToString(psnData1);
                            byte[] psnData2 = SecureRandomStrings.generate(16).getBytes(StandardCharsets.UTF_8);
                            String encodedData2 = Base64.getEncoder().encodeToString(psnData2);
                            // The duid from the lookup, the formatted account id, the random room
                            // id and both encoded strings are placed into a fixed JSON template
                            // with String.format.
                            byte[] psnPayload = String.format("{\"commandDetail\":{\"platform\":\"PROSPERO\",\"duid\":\"%s\",\"commandType\":\"remotePlay\",\"parameters\":{\"initialParams\": {\"accountId\":%s, \"roomId\":%s, \"sessionId\":\"\", \"clientType\":\"Windows\", \"data1\":\"%s\", \"data2\":\"%s\"}},\"messageDestination\":\"SQS\"}}", duid, AccountIdUtil.format(psnInfo.getAccountId()), psnRoomId, encodedData1, encodedData2).getBytes(StandardCharsets.UTF_8);
                            try (Response psnResponse = customOkHttpClient.newCall(new Request.Builder()
                                    .url("https://web.np.playstation.com/api/cloudAssistedNavigation/v2/users/me/commands")
                                    .addHeader("User-Agent", "RpNetHttpUtilImpl")
                                    .addHeader("Content-Length", Integer.toString(psnPayload.length))
                                    .addHeader("Authorization", "Bearer ".concat(psnInfo.getAccessToken()))
                                    .addHeader("Host", "web.np.playstation.com")
                                    .post(RequestBody.create(psnPayload, MediaType.parse("application/json; charset=utf-8")))
                                    .build()).execute()) {
                                // A failed command is only logged with its status code and body,
                                // never passed to the listeners.
                                if (!psnResponse.isSuccessful()) {
                                    Logger.warn("PSN wakeup was not successful.");
                                    ResponseBody body = psnResponse.body();
                                    if (body != null) {
                                        byte[] responseBody = body.bytes();
                                        Logger.warn("Result code: {}, body: {}", psnResponse.code(), new String(responseBody, StandardCharsets.UTF_8));
                                    } else {
                                        Logger.warn("Result code: {}", psnResponse.code());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e, "An unexpected exception occurred while waking up PS5 via PSN. Profile url: {}", psnInfo.getProfileUrl());
                    }
                }
            });
            psnThread.setDaemon(true);
            psnThread.start();
            // Called right after starting the PSN thread, so the LAN packets do not wait for the
            // PSN calls to finish.
            sendWakeUp(consoleIp, consoleRegistrationKey, "00030010", RpConstants.PS5_WAKE_UP_PORT, ignoreVersion, deviceType, pollStatus);
        } else {
            Thread psnThread = new Thread(() -> {
                if (psnInfo != null) {
                    Logger.info("Start waking up console via PSN. Profile url: {}", psnInfo.getProfileUrl());
                    try {
                        long psnRoomId = (long) (new Random().nextDouble() * 2.81E14);
                        byte[] psnData1 = SecureRandomStrings.generate(16).getBytes(StandardCharsets.UTF_8);
                        String encodedData1 = Base64.getEncoder().encodeToString(psnData1);
                        byte[] psnData2 = SecureRandomStrings.generate(16).getBytes(StandardCharsets.UTF_8);
                        String encodedData2 = Base64.getEncoder().encodeToString(psnData2);

                        String url = psnInfo.getProfileUrl();
                        // One trailing slash is removed so the appended path does not produce a
                        // double slash.
                        if (url.endsWith("/")) {
                            url = url.substring(0, url.length() - 1);
                        }
                        // The online id is inserted into the path as is, without URL encoding.
                        url += String.format("/userProfile/v1/users/%s/remoteConsole/wakeUp?platform=PS4", psnInfo.getOnlineId());
                        byte[] psnPayload = String.format("{\"dataTypeSuffix\":\"remotePlay\",\"data\":{\"roomId\": %s,\"clientType\": \"Windows\",\"data1\":\"%s\",\"data2\":\"%s\"}}", psnRoomId, encodedData1, encodedData2).getBytes(StandardCharsets.UTF_8);
                        OkHttpClient customOkHttpClient = HttpUtil.getOkHttpClient();
                        try (Response psnResponse = customOkHttpClient.newCall(new Request.Builder()
                                .url(url)
                                .addHeader("User-Agent", "RpNetHttpUtilImpl")
                                .addHeader("Content-Length", Integer.toString(psnPayload.length))
                                .addHeader("Authorization", "Bearer ".concat(psnInfo.getAccessToken()))
                                .post(RequestBody.create(psnPayload, MediaType.parse("application/json; charset=utf-8")))
                                .build()).execute()) {
                            if (!psnResponse.isSuccessful()) {
                                Logger.warn("PSN wakeup was not successful.");
                                ResponseBody body = psnResponse.body();
                                if (body != null) {
                                    byte[] responseBody = body.bytes();
                                    Logger.warn("Result code: {}, body: {}", psnResponse.code(), new String(responseBody, StandardCharsets.UTF_8));
                                } else {
                                    Logger.warn("Result code: {}", psnResponse.code());
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e, "An unexpected exception occurred while waking up PS4 via PSN. Profile url: {}", psnInfo.getProfileUrl());
                    }
                }
            });
            psnThread.setDaemon(true);
            psnThread.start();
            // DeviceType.PS4 is passed even when the caller gave another value or null, which
            // keeps the non-null deviceType that sendWakeUp relies on.
            sendWakeUp(consoleIp, consoleRegistrationKey, "00020020", RpConstants.PS4_WAKE_UP_PORT, ignoreVersion, DeviceType.PS4, pollStatus);
        }
    }

    /**
     * Sends the LAN wake packet on a daemon thread. The outcomeReported flag makes sure each run
     * reports exactly one outcome to the listeners: either the wake up notification or a single
     * error.
     */
    private void sendWakeUp(String consoleIp, String consoleRegistrationKey, String protocolVersion, int port, boolean ignoreVersion, DeviceType deviceType, boolean pollStatus) {
        Thread t = new Thread(() -> {
            Logger.info("Start waking up console. IP-Address: {}", consoleIp);

            // Set just before each listener call so the catch and finally blocks do not report a
            // second outcome.
            boolean outcomeReported = false;
            DatagramSocket socket = null;
            try {
                try {
                    socket = new DatagramSocket();
                    socket.setReuseAddress(true);
                } catch (SocketException e) {
                    Logger.error(e, "A SocketException occurred while waking up PS4/ PS5. IP-Address: {}, Port: {}", consoleIp, port);
                    outcomeReported = true;
                    notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.SOCKET_EXCEPTION_OCCURRED, e.toString())));
                    return;
                }

                long registrationKey;
                try {
                    // The key is read as hex text, turned into bytes, those bytes read as UTF-8
                    // text and that text parsed as a base-16 number; e.g. "61626364" becomes
                    // "abcd", which parses to 43981.
                    registrationKey = Long.parseLong(new String(HexUtil.unhexlify(consoleRegistrationKey), StandardCharsets.UTF_8), 16);
                } catch (NumberFormatException e) {
                    Logger.error(e, "Could not parse registration key to long value while waking up PS4/ PS5. IP-Address: {}, Port: {}", consoleIp, port);
                    outcomeReported = true;
                    notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.MALFORMED_REGISTRATION_KEY, e.toString())));
                    return;
                }

                // Uses bare newline line endings, unlike the CRLF search packets; the parsed key
                // is written in decimal as the user credential.
                String payload = "WAKEUP * HTTP/1.1\n" +
                        "client-type:vr\n" +
                        "auth-type:R\n" +
                        "model:w\n" +
                        "app-type:r\n" +
                        "user-credential:" + registrationKey + "\n" +
                        "device-discovery-protocol-version:" + protocolVersion + "\n";
                byte[] packet = payload.getBytes(StandardCharsets.US_ASCII);
                try (BroadcastSender broadcastSender = new BroadcastSender("wake up packet")) {
                    InetAddress consoleAddress = InetAddress.getByName(consoleIp);
                    // Ten sends, 250 ms apart, about 2500 ms; a failed send ends the loop and the
                    // code still goes on to polling and reporting.
                    for (int i = 0; i < 10; i++) {
                        if (!broadcastSender.send(socket, new DatagramPacket(packet, packet.length, consoleAddress, port), BroadcastMode.UNICAST))
                            break;
                        Thread.sleep(250);
                    }
                } catch (UnknownHostException e) {
                    // An unresolvable address is only logged; the wake-up is still reported as
                    // sent below.
                    Logger.warn(e, "Could not send a wake up packet to {}", consoleIp);
                }

                if (pollStatus) {
                    // deviceType is never null here, since both callers pass either DeviceType.PS4
                    // or a value already found equal to DeviceType.PS5.
                    int maxMs = deviceType.equals(DeviceType.PS5) ? 25000 : 40000;
                    long startTimeMs = System.currentTimeMillis();
                    boolean statusReceived = pollConsoleStatus(consoleIp, deviceType, maxMs);
                    if (!statusReceived) {
                        long nowMs = System.currentTimeMillis();
                        long durationMs = nowMs - startTimeMs;
                        // Without a matching reply the thread sleeps out the rest of the window,
                        // so listeners hear about the wake-up only after roughly maxMs; e.g.
                        // polling that gave up after 22000 of 25000 ms sleeps 3000 ms more.
                        long pauseMs = maxMs - durationMs;
                        if (pauseMs > 0) {
                            Thread.sleep(pauseMs);
                        }
                    }
                }
                // Reached on success and after an unresolvable address alike, so onPSWakeupSent
                // means the packets were attempted, not that the console answered.
                outcomeReported = true;
                notifyListeners(listener -> listener.onPSWakeupSent(consoleIp, ignoreVersion));
            } catch (Exception e) {
                Logger.error(e, "An unexpected exception occurred while waking up PS4/ PS5. IP-Address: {}, Port: {}", consoleIp, port);
                if (!outcomeReported) {
                    outcomeReported = true;
                    notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.UNKNOWN_EXCEPTION_OCCURRED, e.toString())));
                }
            } finally {
                // Closed on every path, including the early returns above.
                if (socket != null)
                    socket.close();
                // Covers any way of leaving the try that did not record an outcome, sending a
                // generic error with an empty message.
                if (!outcomeReported)
                    notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.UNKNOWN_EXCEPTION_OCCURRED, "")));
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Returns true as soon as the console answers a search with a matching host type and an OK
     * status, false after maxMs or on any exception.
     */
    private boolean pollConsoleStatus(String consoleIp, DeviceType deviceType, int maxMs) {
        Logger.info("Start polling console status. IP-Address: {}", consoleIp);

        boolean statusReceived = false;
        // Uses its own socket with a 1 s receive timeout, separate from the one used for the wake
        // packets.
        try (BroadcastSender broadcastSender = new BroadcastSender("status poll packet"); DatagramSocket socket = new DatagramSocket()) {
            InetAddress consoleAddress = InetAddress.getByName(consoleIp);
            socket.setReuseAddress(true);
            socket.setSoTimeout(1000);

            int counter = 0;
            long startTime = System.currentTimeMillis();
            // One round takes at least 300 ms of sleeps, so the elapsed-time check normally ends
            // the loop well before this counter limit; e.g. 25000 ms gives a limit of 250 rounds.
            int maxCounter = maxMs / 100;
            while (counter < maxCounter && (System.currentTimeMillis() - startTime) < maxMs) {
                // Three search packets 100 ms apart per round; a failed send only ends this burst,
                // the receive below still runs.
                for (int i = 0; i < 3; i++) {
                    DatagramPacket packet;
                    if (Objects.equals(deviceType, DeviceType.PS5)) {
                        packet = new DatagramPacket(searchPacketV3, searchPacketV3.length, consoleAddress, RpConstants.PS5_DISCOVERY_PORT);
                    } else {
                        packet = new DatagramPacket(searchPacketV2, searchPacketV2.length, consoleAddress, RpConstants.PS4_DISCOVERY_PORT);
                    }
                    if (!broadcastSender.send(socket, packet, BroadcastMode.UNICAST))
                        break;
                    Thread.sleep(100);
                }
                // Only one reply is read per round, waiting up to the 1 s socket timeout; null
                // means timeout or an unparseable reply.
                SearchResponse response = receiveStatusResponse(socket);
                if (response != null) {
                    DeviceType responseDeviceType = DeviceType.getDeviceType(response.headers.get("host-type"));
                    // A reply from the console that reports another host type or a non-OK status
                    // does not count and polling goes on.
                    if (Objects.equals(deviceType, responseDeviceType) && response.statusCode == HttpStatusCode.OK.code) {
                        statusReceived = true;
                        break;
                    }
                }
                counter++;
            }
        } catch (Exception e) {
            Logger.error(e, "An unexpected exception occurred while polling status of PS4/ PS5.", consoleIp);
        }

        return statusReceived;
    }

    /**
     * Blocks for one datagram up to the socket timeout and returns null on timeout, I/O error or a
     * reply parseStatusResponse rejects.
     */
    private static SearchResponse receiveStatusResponse(DatagramSocket socket) {
        SearchResponse response = null;
        try {
            byte[] receiveBuf = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
            DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);
            socket.receive(receivePacket);
            response = parseStatusResponse(new String(receivePacket.getData(), 0, receivePacket.getLength(), StandardCharsets.UTF_8));
        } catch (Exception ignore) {
            // Do nothing
        }
        return response;
    }

    /**
     * Starts the receiver thread for a search and returns at once; the thread owns socket until it
     * closes it and interrupts senderThread when done.
     */
    private void collectSearchResponses(DatagramSocket socket, Thread senderThread, DeviceType deviceType, String hostName, int timeoutMs) {
        Thread receiverThread = new Thread(() -> {
            List<PSDiscoveryModel> foundPSList = new ArrayList<>();
            try {
                // Two windows scaled from the timeout: the long one for the first reply, the short
                // one for later replies; at the default timeout they are 15000 and 3000 ms.
                int maxReceiveTimeout = calculateTimeout(timeoutMs ,15000);
                int receiveTimeout = calculateTimeout(timeoutMs, 3000);

                // Receive the response
                socket.setSoTimeout(maxReceiveTimeout);

                // Kept beside foundPSList only to compare host ids when checking for duplicates.
                List<SearchResponse> consoleResponses = new ArrayList<>();
                int receiveTries = 0;
                int exitTries = 0;
                long lastResponseTime = 0;
                boolean waitForResponses = true;
                // Times are taken from nanoTime, so they are only compared as differences, not as
                // wall-clock times.
                long startTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
                while (waitForResponses) {
                    try {
                        byte[] receiveBuf = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
                        DatagramPacket receivePacket = new DatagramPacket(receiveBuf, receiveBuf.length);

                        socket.receive(receivePacket);

                        InetAddress address = receivePacket.getAddress();
                        // Packets from wildcard, loopback or multicast source addresses are
                        // skipped; continue also skips the timeout update at the end of the loop.
                        if (address == null || address.isAnyLocalAddress() || address.isLoopbackAddress() || address.isMulticastAddress())
                            continue;
                        String addressAsString = address.getHostAddress();
                        SearchResponse response = parseStatusResponse(new String(receivePacket.getData(), 0, receivePacket.getLength(), StandardCharsets.UTF_8));
                        // Unparseable replies count toward exitTries: the first also switches to
                        // the short timeout, and the fifth one ends the wait (exitTries 0, 1, 2, 3
                        // continue, 4 breaks).
                        if (response == null) {
                            if (exitTries > 3)
                                break;
                            if (exitTries == 0) {
                                receiveTries += 1;
                                socket.setSoTimeout(receiveTimeout);
                            }
                            exitTries += 1;
                            continue;
                        }

                        // Answers without a host id or from an already known console are not added again
                        boolean isNewConsole = true;
                        // The first reply is always accepted, even without a host id; later
                        // replies need a non-null host id not seen before.
                        if (!consoleResponses.isEmpty()) {
                            String hostId = response.headers.get("host-id");
                            isNewConsole = hostId != null && consoleResponses.stream().noneMatch(knownResponse -> Objects.equals(hostId, knownResponse.headers.get("host-id")));
                        }

                        if (isNewConsole) {
                            lastResponseTime = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS);
                            DeviceType responseDeviceType = DeviceType.getDeviceType(response.headers.get("host-type"));
                            String hostId = response.headers.get("host-id");
                            String responseHostName = response.headers.get("host-name");
                            consoleResponses.add(response);
                            foundPSList.add(new PSDiscoveryModel(responseDeviceType, hostId, responseHostName, response.statusCode, addressAsString));

                            // Stops early only when both filters were given and a new reply
                            // matches both; other consoles found meanwhile are still reported.
                            if (deviceType != null && hostName != null) {
                                if (Objects.equals(responseDeviceType, deviceType) && Objects.equals(responseHostName, hostName)) {
                                    long responseDuration = TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - startTime;
                                    // An early match never ends the search sooner than 500 ms
                                    // after it started; e.g. a match at 120 ms waits 380 ms more.
                                    if (responseDuration < 500) {
                                        ThreadingUtil.waitForMs(500 - responseDuration);
                                    }
                                    waitForResponses = false;
                                }
                            }
                        }
                    } catch (InterruptedIOException e) {
                        // Receive timed out
                    }
                    // After the first pass, whether it got a reply or timed out, the socket
                    // switches to the short timeout; later passes end the search once more than
                    // receiveTimeout has passed since the last new console was recorded.
                    if (receiveTries == 0) {
                        socket.setSoTimeout(receiveTimeout);
                    } else if (TimeUnit.MILLISECONDS.convert(System.nanoTime(), TimeUnit.NANOSECONDS) - lastResponseTime > receiveTimeout) {
                        waitForResponses = false;
                    }
                    receiveTries += 1;
                }
                // Listeners get exactly one of onPSNotFound, onPSFound or onPSDiscoveryError per
                // search.
                if (foundPSList.isEmpty()) {
                    Logger.info("No console answered the search");
                    notifyListeners(PSDiscoveryListener::onPSNotFound);
                } else {
                    Logger.info("Search answered by: {}", foundPSList.stream().map(model -> model.getHostName() + " (" + model.getDeviceType() + ", status " + model.getStatus() + ")").collect(Collectors.joining(", ")));
                    notifyListeners(listener -> listener.onPSFound(foundPSList));
                }
            } catch (Exception e) {
                Logger.error(e, "An unexpected exception occurred while waiting for discovery response");
                notifyListeners(listener -> listener.onPSDiscoveryError(new PSDiscoveryErrorInfo(ErrorType.UNKNOWN_EXCEPTION_OCCURRED, e.toString())));
            } finally {
                try {
                    // Stops the sender; the join waits at most 100 ms so the receiver never blocks
                    // long on it.
                    senderThread.interrupt();
                    senderThread.join(100);
                } catch (Exception ignore) {
                    // Do nothing
                }
                try {
                    // Closed after the sender was interrupted, and on every path out of the
                    // receiver, since the sender never closes it.
                    socket.close();
                } catch (Exception ignore) {
                    // Do nothing
                }
            }
        });
        receiverThread.setDaemon(true);
        receiverThread.start();
    }

    /**
     * Sends the V2 search to the PS4 port, then the V3 search to the PS5 port; returns false as
     * soon as a send returns false, so V3 is skipped if V2 was refused.
     */
    private boolean sendDiscoveryPackets(DatagramSocket socket, BroadcastSender broadcastSender, InetAddress address, BroadcastMode broadcastMode) {
        if (!broadcastSender.send(socket, new DatagramPacket(searchPacketV2, searchPacketV2.length, address, RpConstants.PS4_DISCOVERY_PORT), broadcastMode))
            return false;
        return broadcastSender.send(socket, new DatagramPacket(searchPacketV3, searchPacketV3.length, address, RpConstants.PS5_DISCOVERY_PORT), broadcastMode);
    }

    /**
     * Never returns null; on an exception it returns whatever was gathered up to that point, which
     * may be empty.
     */
    private static List<InetAddress> getBroadcastAddresses(InetAddress globalAddress) {

        List<InetAddress> broadcastAddresses = new ArrayList<>();
        try {
            List<NetworkInterface> networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaces) {
                // Loopback and down interfaces are skipped; addresses without a broadcast address,
                // such as IPv6 ones, return null from getBroadcast and are skipped too.
                if (!networkInterface.isLoopback() && networkInterface.isUp()) {
                    List<InterfaceAddress> addressList = networkInterface.getInterfaceAddresses();
                    for (InterfaceAddress interfaceAddress : addressList) {
                        InetAddress broadcastAddress = interfaceAddress.getBroadcast();
                        if (broadcastAddress != null) {
                            broadcastAddresses.add(broadcastAddress);
                        }
                    }
                }
            }
            // Keeps the global address in the list exactly once, whether or not an interface
            // already reported it.
            if (!broadcastAddresses.contains(globalAddress)) {
                broadcastAddresses.add(globalAddress);
            }
        } catch (Exception e) {
            Logger.error(e, "Could not get broadcast addresses");
        }
        return broadcastAddresses;
    }

    /**
     * Scales max by timeoutMs relative to the default timeout and clamps to 250..max; e.g. half
     * the default with max 3000 gives 1500. The long product avoids int overflow for large
     * timeouts.
     */
    private static int calculateTimeout(int timeoutMs, int max) {
        return (int) Math.max(250, Math.min(max, ((long) timeoutMs * max) / DEFAULT_DISCOVERY_TIMEOUT_IN_MS));
    }

    private static SearchResponse parseStatusResponse(String response) {
        try {
            if (response.isBlank()) {
                return null;
            }
            // Lines are split on bare newlines only; the first is the status line, the rest header
            // lines.
            String[] parts = response.split("\n");
            // A status line such as "HTTP/1.1 200 Ok" splits on whitespace into tokens, and the
            // second token, 200, becomes the status code.
            String[] statusLine = parts[0].split("\\s+");
            if (statusLine.length < 2) {
                return null;
            }
            String statusCode = statusLine[1];

            Map<String, String> headers = new HashMap<>();
            // Lines without a colon are ignored; for a repeated header name the last value wins.
            for (int i = 1; i < parts.length; i++) {
                String[] headerParts = parts[i].split(":");
                if (headerParts.length >= 2) {
                    headers.put(headerParts[0], headerParts[1]);
                }
            }
            // A non-numeric status token throws NumberFormatException, which is turned into null
            // below like any other parse failure.
            return new SearchResponse(Integer.parseInt(statusCode), headers);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Calls every live listener in registration order and drops the ones that have already been
     * garbage collected. Searches and wake-ups notify from their own threads, so the list is only
     * touched while holding this object's lock.
     */
    private synchronized void notifyListeners(Consumer<PSDiscoveryListener> consumer) {
        // Unsubscribe listeners which were instantiated somewhere and not correctly unsubscribed
        ListIterator<WeakReference<PSDiscoveryListener>> listenerIterator = listeners.listIterator();
        while (listenerIterator.hasNext()) {
            PSDiscoveryListener listener = listenerIterator.next().get();
            if (listener == null) {
                listenerIterator.remove();
                continue;
            }
            // Callbacks run on the caller's thread while this object's lock is held, so a slow
            // listener delays other searches and wake-ups trying to notify or register.
            consumer.accept(listener);
        }
    }
}
