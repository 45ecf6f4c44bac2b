package com.bellarex.standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.tinylog.Logger;

/**
 * The console stand-in's discovery part (in place of the console's): UDP 987 and 9302. Answers
 * {@code SRCH} with a status line and {@code host-id}, {@code host-type}, {@code host-name} (bare
 * {@code \n}): 200 when awake, 503 (a plain choice) while asleep. A {@code WAKEUP} whose
 * {@code user-credential} matches the registration key wakes it.
 */
final class DiscoveryResponder implements AutoCloseable {

    private final ConsoleStandIn console;
    private final List<DatagramSocket> sockets = new ArrayList<>();

    DiscoveryResponder(ConsoleStandIn console) throws Exception {
        this.console = console;
        for (int port : new int[]{987, 9302}) {
            DatagramSocket socket = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(console.bindAddress), port));
            sockets.add(socket);
            Thread thread = new Thread(() -> receive(socket, port), "standin-discovery-" + port);
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void receive(DatagramSocket socket, int port) {
        byte[] buffer = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                String text = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
                String[] lines = text.split("\r?\n");
                console.record(lines[0].split(" ")[0] + " on " + port + " from " + packet.getAddress().getHostAddress() + ": " + String.join(" | ", lines));
                if (text.startsWith("SRCH ")) {
                    String answer = (console.awake ? "HTTP/1.1 200 Ok\n" : "HTTP/1.1 503 Standby\n") +
                            "host-id:" + console.hostId + "\n" +
                            "host-type:" + console.type + "\n" +
                            "host-name:" + console.name + "\n";
                    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                    socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
                } else if (text.startsWith("WAKEUP ")) {
                    String credential = console.wakeCredential();
                    for (String line : lines) {
                        if (credential != null && line.equals("user-credential:" + credential)) {
                            console.awake = true;
                        }
                    }
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    Logger.warn(e, "Discovery stand-in on port {}", port);
                }
            }
        }
    }

    @Override
    public void close() {
        sockets.forEach(DatagramSocket::close);
    }
}
