package com.bellarex.standin;

import com.bellarex.remoteplay.SecureRandomStrings;
import com.bellarex.remoteplay.SenkushaCipher;
import com.bellarex.remoteplay.SessionPacketBuilder;
import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.remoteplay.util.HttpUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.tinylog.Logger;

/**
 * The console stand-in's remote session (in place of the console's) on the remote-play port of
 * {@link RemotePlayResponder}: the session init and ctrl that come in reliable-UDP messages, then
 * the control channel on that port. The init issues a nonce to a client with the stand-in's
 * registration key and makes the session cipher from its RP key and that nonce as the client's
 * reliable-UDP path does; the ctrl must carry RP-Auth encrypted with it. After the ctrl, command 51
 * with the session id and a keep-alive (command 254) every 10 s go to the ctrl's source address,
 * one frame in each reliable-UDP message, and the client's frames are recorded decrypted; the
 * console offers its stream port ({@link RemoteStreamPort}) through the account server.
 */
final class RemoteSession implements AutoCloseable {

    /** The client's ctrl request takes cipher counters 0 to 5 (the codec's even without RP-StreamingType). */
    private static final int CLIENT_FIRST_COUNTER = 6;

    private final ConsoleStandIn console;
    private final RemotePlayResponder port;
    /** The session cipher and id, which the stream service reads as on the LAN. */
    final SessionResponder session;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "standin-remote-ctrl");
        thread.setDaemon(true);
        return thread;
    });
    private volatile SocketAddress client;
    private volatile RemoteStreamPort streamPort;
    private int sequence = ThreadLocalRandom.current().nextInt(1, 0x7FFF);
    private int counter;
    private int clientCounter = CLIENT_FIRST_COUNTER;

    private RemoteSession(ConsoleStandIn console, RemotePlayResponder port, SenkushaCipher cipher) {
        this.console = console;
        this.port = port;
        this.session = new SessionResponder(console, cipher);
    }

    /** The reply to a session init or ctrl that came in a reliable-UDP message, or null for other requests. */
    static byte[] answer(ConsoleStandIn console, RemotePlayResponder port, String requestLine, byte[] request, SocketAddress source) {
        Map<String, String> headers = HttpUtil.getHttpHeaders(new String(request, StandardCharsets.ISO_8859_1));
        if (requestLine.contains("/rp/sess/init")) {
            return init(console, port, headers);
        }
        if (requestLine.contains("/rp/sess/ctrl")) {
            RemoteSession current = port.remoteSession;
            return current == null ? reply("403 Forbidden", "") : current.ctrl(headers, source);
        }
        return null;
    }

    private static byte[] init(ConsoleStandIn console, RemotePlayResponder port, Map<String, String> headers) {
        String registKey = console.registKey;
        if (registKey == null || console.rpKey == null || !registKey.equalsIgnoreCase(headers.get("RP-Registkey"))) {
            console.record("remote session init refused");
            return reply("403 Forbidden", "RP-Application-Reason: " + SessionResponder.REFUSED_REASON + "\r\n");
        }
        byte[] nonce = ByteUtil.getRandomBytes(16);
        byte[] rpKey = HexUtil.unhexlify(console.rpKey);
        int firstOffset = 112 * ((nonce[0] & 255) >> 3);
        int secondOffset = 112 * ((nonce[7] & 255) >> 3);
        SenkushaCipher cipher = console.type == DeviceType.PS5
                ? SecureRandomStrings.createSessionCipherPs5(rpKey, nonce, firstOffset, secondOffset)
                : SecureRandomStrings.createSessionCipherPs4(rpKey, nonce, firstOffset, secondOffset);
        RemoteSession previous = port.remoteSession;
        if (previous != null) {
            previous.close();
        }
        RemoteSession remote = new RemoteSession(console, port, cipher);
        port.remoteSession = remote;
        SessionResponder lan = console.session;
        if (lan != null) {
            lan.close();
        }
        console.session = remote.session;
        console.record("remote session init");
        return reply("200 OK", "RP-Nonce: " + Base64.getEncoder().encodeToString(nonce) + "\r\n");
    }

    private byte[] ctrl(Map<String, String> headers, SocketAddress source) {
        String auth = headers.get("RP-Auth");
        if (auth == null || !Arrays.equals(ByteUtil.concatenateArrays(HexUtil.unhexlify(console.registKey), new byte[8]),
                session.cipher.decryptAt(Base64.getDecoder().decode(auth), 0))) {
            console.record("remote session ctrl refused");
            return reply("403 Forbidden", "");
        }
        try {
            streamPort = new RemoteStreamPort(console, port.signaling);
        } catch (IOException e) {
            Logger.warn(e, "Console stand-in could not open a stream port");
            return reply("500 Internal Server Error", "");
        }
        client = source;
        console.record("remote session ctrl");
        // The frames leave after the reply, which goes out once this returns.
        timer.schedule(this::open, 300, TimeUnit.MILLISECONDS);
        timer.scheduleWithFixedDelay(() -> send(254, new byte[0]), 10, 10, TimeUnit.SECONDS);
        return reply("200 OK", "");
    }

    /** The session id, then the stream port's OFFER through the account server. */
    private void open() {
        byte[] id = session.sessionId.getBytes(StandardCharsets.US_ASCII);
        byte[] plain = new byte[48];
        plain[0] = (byte) id.length;
        System.arraycopy(id, 0, plain, 1, id.length);
        send(51, plain);
        Consumer<JSONObject> signaling = port.signaling;
        if (signaling != null) {
            signaling.accept(new JSONObject().put("action", "OFFER").put("reqId", 2).put("error", 0).put("connRequest", streamPort.connRequest()));
        }
    }

    private synchronized void send(int command, byte[] plain) {
        byte[] encrypted = plain.length == 0 ? plain : session.cipher.encryptAt(plain, counter++);
        byte[] frame = ByteUtil.concatenateArrays(RpConstants.buildCtrlHeader(command, encrypted.length), encrypted);
        byte[] message = SessionPacketBuilder.buildDataMessage(sequence++ & 0xFFFF, frame);
        try {
            port.socket.send(new DatagramPacket(message, message.length, client));
        } catch (IOException e) {
            Logger.info("Console stand-in remote control channel ended: {}", e.toString());
            timer.shutdownNow();
        }
    }

    /** A reliable-UDP message of the client: its sequence, then one control frame. */
    void receive(byte[] message) {
        if (message.length < 2 + RpConstants.CTRL_PACKET_HEADER_SIZE) {
            return;
        }
        int command = ByteUtil.shortByteArrayToUnsignedShort(message[6], message[7]);
        byte[] encrypted = Arrays.copyOfRange(message, 10, message.length);
        console.record(String.format("remote ctrl 0x%04x %s", command, encrypted.length > 0 ? HexUtil.hexlify(session.cipher.decryptAt(encrypted, clientCounter++)) : ""));
    }

    private static byte[] reply(String status, String headers) {
        return ("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void close() {
        timer.shutdownNow();
        RemoteStreamPort current = streamPort;
        if (current != null) {
            current.close();
        }
    }
}
