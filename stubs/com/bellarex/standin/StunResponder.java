package com.bellarex.standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * The account-server stand-in's STUN part (in place of the public STUN servers the code names): answers
 * RFC 5389 Binding requests on 127.0.0.1 with a success response that carries the sender's address as
 * XOR-MAPPED-ADDRESS. The jstun replacement reaches it through its {@code remoteplay.stunServer} setting.
 */
final class StunResponder implements AutoCloseable {

    private static final int MAGIC_COOKIE = 0x2112A442;

    private final DatagramSocket socket;

    /** Port 0 takes any free port. */
    StunResponder(int port) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread thread = new Thread(this::run, "stun-responder");
        thread.setDaemon(true);
        thread.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    private void run() {
        byte[] buffer = new byte[1500];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                ByteBuffer request = ByteBuffer.wrap(buffer, 0, packet.getLength());
                // Request attributes go unread here, so an unknown comprehension-required
                // attribute still gets a success, where RFC 5389 servers answer 420.
                if (packet.getLength() < 20 || request.getShort(0) != 0x0001 || request.getInt(4) != MAGIC_COOKIE) {
                    continue;
                }
                // Binding success: header with the request's transaction id, then XOR-MAPPED-ADDRESS (IPv4).
                ByteBuffer response = ByteBuffer.allocate(32).putShort((short) 0x0101).putShort((short) 12).putInt(MAGIC_COOKIE).put(buffer, 8, 12)
                        .putShort((short) 0x0020).putShort((short) 8).put((byte) 0).put((byte) 1)
                        .putShort((short) (packet.getPort() ^ (MAGIC_COOKIE >>> 16)))
                        .putInt(ByteBuffer.wrap(packet.getAddress().getAddress()).getInt() ^ MAGIC_COOKIE);
                socket.send(new DatagramPacket(response.array(), response.capacity(), packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
