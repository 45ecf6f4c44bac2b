package com.bellarex.standin;

import com.bellarex.remoteplay.SenkushaCipher;
import com.bellarex.remoteplay.SessionPayloads;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import org.tinylog.Logger;

/**
 * The console stand-in's session part on TCP 9295 (in place of the console's): the session init
 * issues a nonce to a client with the stand-in's registration key and makes the session cipher
 * from its RP key and that nonce; the ctrl request must carry RP-Auth encrypted with that cipher.
 * Its connection then stays open as the control channel: command 51 carries the session id, a
 * keep-alive (command 254) goes out every 10 s, and the client's frames are recorded decrypted.
 */
final class SessionResponder implements AutoCloseable {

    /** The RP-Application-Reason of a refused session init: a plain choice of this stand-in. */
    static final String REFUSED_REASON = "80108bfe";

    private final ConsoleStandIn console;
    final SenkushaCipher cipher;
    final String sessionId = HexUtil.hexlify(ByteUtil.getRandomBytes(16));
    private volatile Socket control;
    /** The counter of the console's next control frame with a payload. */
    private int counter;

    SessionResponder(ConsoleStandIn console, SenkushaCipher cipher) {
        this.console = console;
        this.cipher = cipher;
    }

    static boolean init(ConsoleStandIn console, ConsoleTcpServer.Request request, Socket socket) throws IOException {
        String version = request.headers().get("RP-Version");
        String registKey = console.registKey;
        if (registKey == null || console.rpKey == null || !registKey.equalsIgnoreCase(request.headers().get("RP-Registkey"))) {
            console.record("session init refused");
            reply(socket, "403 Forbidden", "RP-Application-Reason: " + REFUSED_REASON + "\r\n");
            return false;
        }
        byte[] nonce = ByteUtil.getRandomBytes(16);
        SessionResponder previous = console.session;
        if (previous != null) {
            previous.close();
        }
        console.session = new SessionResponder(console, SessionPayloads.createCipher(version, HexUtil.unhexlify(console.rpKey), nonce));
        console.record("session init " + version);
        reply(socket, "200 OK", "RP-Nonce: " + Base64.getEncoder().encodeToString(nonce) + "\r\n");
        return false;
    }

    static boolean ctrl(ConsoleStandIn console, ConsoleTcpServer.Request request, Socket socket) throws IOException {
        SessionResponder session = console.session;
        Map<String, String> headers = request.headers();
        if (session == null || headers.get("RP-Auth") == null || !Arrays.equals(
                ByteUtil.concatenateArrays(HexUtil.unhexlify(console.registKey), new byte[8]),
                session.cipher.decryptAt(Base64.getDecoder().decode(headers.get("RP-Auth")), 0))) {
            console.record("session ctrl refused");
            reply(socket, "403 Forbidden", "");
            return false;
        }
        // The encrypted headers take counters 0, 1, 2 and, when sent, 3 and 4 in this order; the
        // client's control frames go on from there.
        int counter = 1;
        StringBuilder seen = new StringBuilder("session ctrl");
        for (String name : new String[]{"RP-Did", "RP-OSType", "RP-StartBitrate", "RP-StreamingType"}) {
            String value = headers.get(name);
            if (value != null) {
                seen.append(' ').append(name).append('=').append(HexUtil.hexlify(session.cipher.decryptAt(Base64.getDecoder().decode(value), counter++)));
            }
        }
        console.record(seen.toString());
        // Connection: close keeps the client's HTTP pool from handing the socket to another call.
        reply(socket, "200 OK", "Connection: close\r\n");
        session.control = socket;
        int clientCounter = counter;
        Thread thread = new Thread(() -> session.serve(socket, clientCounter), "standin-ctrl");
        thread.setDaemon(true);
        thread.start();
        return true;
    }

    private void serve(Socket socket, int clientCounter) {
        try {
            // The client reads the HTTP reply through a buffer; frames sent at once could end up
            // in it instead of reaching the control thread.
            Thread.sleep(300);
            byte[] id = sessionId.getBytes(StandardCharsets.US_ASCII);
            byte[] plain = new byte[48];
            plain[0] = (byte) id.length;
            System.arraycopy(id, 0, plain, 1, id.length);
            send(51, plain);
            socket.setSoTimeout(10000);
            InputStream in = socket.getInputStream();
            while (true) {
                byte[] header;
                try {
                    header = in.readNBytes(8);
                } catch (SocketTimeoutException e) {
                    send(socket, 254, new byte[0]);
                    continue;
                }
                if (header.length < 8) {
                    break;
                }
                int length = ByteUtil.intByteArrayToInt(header[0], header[1], header[2], header[3]);
                int command = ByteUtil.shortByteArrayToUnsignedShort(header[4], header[5]);
                byte[] payload = in.readNBytes(length);
                byte[] received = length > 0 ? cipher.decryptAt(payload, clientCounter++) : new byte[0];
                console.record(String.format("ctrl 0x%04x %s", command, HexUtil.hexlify(received)));
                console.controls.answer(this, command, received);
            }
        } catch (IOException | InterruptedException e) {
            if (control != null) {
                Logger.info("Console stand-in control channel ended: {}", e.toString());
            }
        } finally {
            close();
        }
    }

    /** A control frame to the client, its payload (if any) encrypted at the console's next counter. */
    synchronized void send(int command, byte[] plain) throws IOException {
        Socket socket = control;
        if (socket == null) {
            throw new IOException("The control channel is closed");
        }
        send(socket, command, plain.length == 0 ? plain : cipher.encryptAt(plain, counter++));
    }

    private static void send(Socket socket, int command, byte[] encrypted) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            out.write(ByteUtil.concatenateArrays(RpConstants.buildCtrlHeader(command, encrypted.length), encrypted));
            out.flush();
        }
    }

    private static void reply(Socket socket, String status, String headers) throws IOException {
        socket.getOutputStream().write(("HTTP/1.1 " + status + "\r\n" + headers + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        socket.getOutputStream().flush();
    }

    /**
     * Ends the control channel from the console's side: the client sees its end, and what it sent
     * before it closes its side is still read.
     */
    void end() {
        Socket socket = control;
        try {
            if (socket != null && !socket.isOutputShutdown()) {
                socket.shutdownOutput();
            }
        } catch (IOException e) {
            close();
        }
    }

    /** Ends the control channel, so the client learns the session is over. */
    @Override
    public void close() {
        Socket socket = control;
        control = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException _) {
            }
        }
    }
}
