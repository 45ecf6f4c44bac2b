package com.bellarex.standin;

import com.bellarex.remoteplay.CipherFactory;
import com.bellarex.remoteplay.PacketType;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.RudpPacket;
import com.bellarex.remoteplay.SessionPacketBuilder;
import com.bellarex.remoteplay.StreamPacket;
import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.tinylog.Logger;

/**
 * The console stand-in's remote-play part (in place of the console's): the UDP port its remote-play OFFER
 * names. It acknowledges the client's hole-punch packets (88 bytes, type 0x06000000) that carry its sid and
 * hashed id, with a type 0x07000000 packet that encodes the address it saw, and it answers the reliable-UDP
 * exchange (init, cookie, the message that carries the request, confirmation); a regist request is answered
 * by {@link PairingResponder} with the regist cipher made from this session's nonce. Every reply goes only
 * to the source of what arrived.
 */
final class RemotePlayResponder implements AutoCloseable {

    private final ConsoleStandIn console;
    final DatagramSocket socket;
    private final int sid = ThreadLocalRandom.current().nextInt(5000, 25000);
    private final byte[] skey = ByteUtil.getRandomBytes(20);
    private final byte[] localHashedId = ByteUtil.getRandomBytes(20);
    private final byte[] cookie = ByteUtil.getRandomBytes(16);
    private final int serverSequence = ThreadLocalRandom.current().nextInt(1, 0x7FFF);
    private volatile byte[] nonce;
    private byte[] lastRequest;
    private byte[] lastReply;
    /** The remote session the last session init on this port opened; see {@link RemoteSession}. */
    volatile RemoteSession remoteSession;
    /** The console's session messages to the client, relayed by the account server (set when it wakes the console). */
    volatile Consumer<JSONObject> signaling;

    RemotePlayResponder(ConsoleStandIn console) throws IOException {
        this.console = console;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(console.bindAddress), 0));
        Thread thread = new Thread(this::run, "console-remote-play");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * A remote-play session with the client's key and IV (the wake's data1 and data2) starts: returns the
     * bytes the console publishes as customData1 and keeps the regist nonce that both sides make from them.
     */
    byte[] startSession(byte[] aesKey, byte[] aesIv) {
        byte[] customData1 = ByteUtil.getRandomBytes(16);
        nonce = CipherFactory.create(aesKey, aesIv, console.type == DeviceType.PS5).encryptAt(customData1, 0);
        console.record("remote play session started");
        return customData1;
    }

    /** The connRequest of the console's OFFER: one LOCAL candidate, this port on the console's address. */
    JSONObject connRequest() {
        return connRequest(socket, sid, skey, localHashedId);
    }

    /** The connRequest of an OFFER for a port of the console: one LOCAL candidate, the socket's address and port. */
    static JSONObject connRequest(DatagramSocket socket, int sid, byte[] skey, byte[] localHashedId) {
        return new JSONObject().put("sid", sid).put("peerSid", 0).put("skey", Base64.getEncoder().encodeToString(skey)).put("natType", 2)
                .put("candidate", new JSONArray().put(new JSONObject().put("type", "LOCAL").put("addr", socket.getLocalAddress().getHostAddress())
                        .put("mappedAddr", "0.0.0.0").put("port", socket.getLocalPort()).put("mappedPort", 0)))
                .put("defaultRouteMacAddr", "").put("localHashedId", Base64.getEncoder().encodeToString(localHashedId));
    }

    private void run() {
        byte[] buffer = new byte[8192];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                if (data.length >= 88 && new PayloadReader(data, 0, 4).readUnsignedInt() == 0x06000000L) {
                    answerHolePunch(console, socket, sid, skey, localHashedId, data, packet.getAddress(), packet.getPort());
                } else if (data.length >= 8 && new PayloadReader(data, 2, 4).readUnsignedInt() == 0x244F244FL) {
                    answerReliable(data, packet.getSocketAddress());
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    Logger.warn(e, "Console stand-in remote-play port failed");
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "Console stand-in could not read a remote-play packet");
            }
        }
    }

    /** The answer to a hole-punch packet for the port of this socket, whose OFFER named sid, skey and localHashedId. */
    static void answerHolePunch(ConsoleStandIn console, DatagramSocket socket, int sid, byte[] skey, byte[] localHashedId, byte[] data, InetAddress source, int sourcePort) throws IOException {
        PayloadReader reader = new PayloadReader(data, 0, data.length);
        reader.readUnsignedInt();
        byte[] clientKey = reader.readBytes(20);
        reader.readBytes(12);
        byte[] authKey = reader.readBytes(20);
        reader.readBytes(12);
        int clientSid = reader.readUnsignedShort();
        int peerSid = reader.readUnsignedShort();
        long timestamp = ByteUtil.longByteArrayToLong(reader.readBytes(8));
        if (peerSid != sid || !Arrays.equals(authKey, localHashedId)) {
            return;
        }
        console.record("remote hole punch from " + source.getHostAddress() + ":" + sourcePort);
        // extra hides the address seen behind both sids, extraLength the port behind this side's sid.
        long sidPair = ((long) sid << 16) | clientSid;
        long address = ByteUtil.intByteArrayToUnsignedInt(source.getAddress());
        StreamPacket ack = new StreamPacket(skey, clientKey, sid, clientSid, timestamp, ByteUtil.toIntByteArray(sidPair ^ address), sid ^ sourcePort);
        PacketWriter writer = new PacketWriter();
        ack.write(writer);
        byte[] reply = writer.buffer.toByteArray();
        socket.send(new DatagramPacket(reply, reply.length, source, sourcePort));
    }

    private void answerReliable(byte[] data, SocketAddress source) throws IOException {
        RudpPacket packet = SessionPacketBuilder.parsePacket(data);
        RudpPacket reply = null;
        if (packet.typeCode == PacketType.InitRequest.code) {
            reply = new RudpPacket(PacketType.InitResponse, ByteUtil.concatenateArrays(Arrays.copyOf(packet.payload, 8), cookie));
        } else if (packet.typeCode == PacketType.CookieRequest.code && packet.payload.length > cookie.length
                && Arrays.equals(packet.payload, packet.payload.length - cookie.length, packet.payload.length, cookie, 0, cookie.length)) {
            reply = new RudpPacket(PacketType.CookieResponse, ByteUtil.toIntByteArray((long) serverSequence << 16));
        } else if (packet.typeCode == PacketType.SessionMessage.code && packet.next != null && packet.next.payload.length > 2) {
            byte[] request = Arrays.copyOfRange(packet.next.payload, 2, packet.next.payload.length);
            // A request sent again (its answer was late) gets the same answer, not a second registration.
            if (!Arrays.equals(request, lastRequest)) {
                lastRequest = request;
                lastReply = answerRequest(request, source);
            }
            reply = new RudpPacket(PacketType.Message, ByteUtil.concatenateArrays(ByteUtil.toShortByteArray(serverSequence + 1), lastReply));
        } else if (packet.typeCode == PacketType.Confirmation.code) {
            reply = new RudpPacket(PacketType.Finish, new byte[4]);
        } else if (packet.typeCode == PacketType.Message.code && remoteSession != null) {
            remoteSession.receive(packet.payload);
        }
        if (reply != null) {
            byte[] bytes = SessionPacketBuilder.serialize(reply);
            socket.send(new DatagramPacket(bytes, bytes.length, source));
        }
    }

    /** The HTTP answer to a request that came in a reliable-UDP message. */
    private byte[] answerRequest(byte[] request, SocketAddress source) {
        int headEnd = 0;
        while (headEnd + 4 <= request.length && !new String(request, headEnd, 4, StandardCharsets.ISO_8859_1).equals("\r\n\r\n")) {
            headEnd++;
        }
        String requestLine = new String(request, 0, Math.min(headEnd, request.length), StandardCharsets.ISO_8859_1).split("\r\n", 2)[0];
        byte[] body = Arrays.copyOfRange(request, Math.min(headEnd + 4, request.length), request.length);
        console.record("remote " + requestLine);
        if (requestLine.contains("/rp/sess/rgst") && nonce != null) {
            return PairingResponder.answer(console, body, nonce);
        }
        byte[] remote = RemoteSession.answer(console, this, requestLine, request, source);
        if (remote != null) {
            return remote;
        }
        return "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public void close() {
        socket.close();
        RemoteSession current = remoteSession;
        if (current != null) {
            current.close();
        }
    }
}
