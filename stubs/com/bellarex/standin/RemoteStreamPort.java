package com.bellarex.standin;

import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.tinylog.Logger;

/**
 * The console stand-in's remote stream port (in place of the console's): the UDP port of its second
 * OFFER. Hole-punch packets get the answer of the remote-play port ({@link RemotePlayResponder}),
 * and at the first one the console accepts through the account server. Then the LAN's network test
 * ({@link SenkushaResponder}) and stream service ({@link TakionResponder}) serve the client on this
 * one port, replying only to its source address: the test first, the stream once a keep-alive (a
 * hole-punch packet after the test began) shows the test is over.
 */
final class RemoteStreamPort implements AutoCloseable {

    private final ConsoleStandIn console;
    private final DatagramSocket socket;
    private final Consumer<JSONObject> signaling;
    private final int sid = ThreadLocalRandom.current().nextInt(5000, 25000);
    private final byte[] skey = ByteUtil.getRandomBytes(20);
    private final byte[] localHashedId = ByteUtil.getRandomBytes(20);
    private final SenkushaResponder test;
    private final TakionResponder stream;
    /** Null while the client punches, then the service its datagrams go to. */
    private TakionEndpoint current;
    private boolean accepted;
    private boolean streaming;

    RemoteStreamPort(ConsoleStandIn console, Consumer<JSONObject> signaling) throws IOException {
        this.console = console;
        this.signaling = signaling;
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(console.bindAddress), 0));
        test = new SenkushaResponder(console, socket);
        stream = new TakionResponder(console, socket);
        Thread thread = new Thread(this::run, "standin-remote-stream");
        thread.setDaemon(true);
        thread.start();
    }

    JSONObject connRequest() {
        return RemotePlayResponder.connRequest(socket, sid, skey, localHashedId);
    }

    private void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                byte[] data = Arrays.copyOf(buffer, packet.getLength());
                // Once the stream has begun, a datagram of this form is the client's feedback (type 6), not a keep-alive.
                if (!streaming && data.length >= 88 && new PayloadReader(data, 0, 4).readUnsignedInt() == 0x06000000L) {
                    if (current == null) {
                        RemotePlayResponder.answerHolePunch(console, socket, sid, skey, localHashedId, data, packet.getAddress(), packet.getPort());
                        accept();
                    } else {
                        console.record("remote stream keep-alive");
                        current = stream;
                    }
                } else if (current != null || (data.length > 0 && data[0] == 0)) {
                    if (current == null) {
                        current = test;
                    }
                    streaming = current == stream;
                    current.receive(data, packet.getSocketAddress());
                }
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    Logger.warn(e, "Console stand-in could not answer on its remote stream port");
                }
            }
        }
    }

    private void accept() {
        if (!accepted && signaling != null) {
            accepted = true;
            signaling.accept(new JSONObject().put("action", "ACCEPT").put("reqId", 3).put("error", 0).put("connRequest", new JSONObject()));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
