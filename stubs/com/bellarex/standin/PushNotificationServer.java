package com.bellarex.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tinylog.Logger;

/**
 * The account-server stand-in's push-notification part (in place of the account server's push server):
 * a WebSocket endpoint (RFC 6455) on 127.0.0.1 for {@code GET /np/pushNotification}. It answers pings
 * with pongs and a close with a close, and {@link #push} sends a text frame to every open socket. The
 * JDK's HTTP server cannot switch protocols, so the account-server stand-in redirects the upgrade here.
 */
final class PushNotificationServer implements AutoCloseable {

    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final ServerSocket serverSocket;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();

    PushNotificationServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread reader = new Thread(() -> serve(socket), "push-notification-socket");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "push-notification-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    int port() {
        return serverSocket.getLocalPort();
    }

    /** Sends one text frame (server frames are not masked) to every open socket. */
    void push(String text) {
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        for (Socket socket : sockets) {
            try {
                writeFrame(socket, 0x1, payload);
            } catch (IOException e) {
                Logger.warn(e, "Push-notification stand-in could not push to {}", socket);
            }
        }
    }

    private void serve(Socket socket) {
        try (socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String[] head = readHead(in).split("\r\n");
            String key = null;
            String protocol = null;
            for (String line : head) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = line.substring(colon + 1).trim();
                } else if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Protocol")) {
                    protocol = line.substring(colon + 1).trim();
                }
            }
            OutputStream out = socket.getOutputStream();
            // The upgrade is granted without checking the Upgrade, Connection or
            // Sec-WebSocket-Version headers, which RFC 6455 has a server check before it switches
            // protocols.
            if (!head[0].startsWith("GET /np/pushNotification") || key == null) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            // Listed before the upgrade is answered, so a push caused by the client's next request finds it.
            sockets.add(socket);
            String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII)));
            // The client's Sec-WebSocket-Protocol value is sent back whole, whereas RFC 6455 has a
            // server answer with a single protocol chosen from the client's list.
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: " + accept + "\r\n"
                    + (protocol == null ? "" : "Sec-WebSocket-Protocol: " + protocol + "\r\n") + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            while (true) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                long length = second & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = new byte[4];
                // Client frames are taken whether or not their mask bit is set, whereas RFC 6455
                // has a server close the connection when a client frame arrives unmasked.
                if ((second & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i & 3];
                }
                // The FIN and reserved bits are not looked at, whereas RFC 6455 has a server fail
                // the connection when a reserved bit is set without a negotiated extension. Frames
                // other than ping and close are read and dropped.
                int opcode = first & 0x0F;
                if (opcode == 0x9) {
                    writeFrame(socket, 0xA, payload);
                } else if (opcode == 0x8) {
                    writeFrame(socket, 0x8, payload);
                    return;
                }
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.debug(e, "Push-notification socket ended");
        } finally {
            sockets.remove(socket);
        }
    }

    private static String readHead(DataInputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        while (head.length() < 4 || !head.substring(head.length() - 4).equals("\r\n\r\n")) {
            head.append((char) in.readUnsignedByte());
        }
        return head.toString();
    }

    private static void writeFrame(Socket socket, int opcode, byte[] payload) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x80 | opcode);
        if (payload.length < 126) {
            frame.write(payload.length);
        } else {
            frame.write(126);
            frame.write(payload.length >> 8);
            frame.write(payload.length);
        }
        frame.write(payload);
        synchronized (socket) {
            socket.getOutputStream().write(frame.toByteArray());
            socket.getOutputStream().flush();
        }
    }

    @Override
    public void close() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
