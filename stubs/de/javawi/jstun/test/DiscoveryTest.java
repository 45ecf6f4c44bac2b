package de.javawi.jstun.test;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the STUN discovery test the code imports (de.javawi.jstun.test; the served jstun 0.7.4 has
 * neither this constructor nor these methods, and closes its socket). A small STUN client (RFC 5389 Binding
 * requests, XOR-MAPPED-ADDRESS) on a DatagramChannel that is left open for the caller, who reuses it.
 * <p>
 * The host and port given to the constructor are never resolved or contacted: every test goes to the
 * server named by the system property {@code remoteplay.stunServer} ({@code HOST:PORT}, a server on this
 * machine, e.g. {@code 127.0.0.1:3478}). Without the property the result is an error and nothing is sent.
 * <p>
 * The NAT-only test asks for the mapped address once. The full test also classifies the mapping: when the
 * server names an OTHER-ADDRESS (RFC 5780) it asks that address, then the first address on the other port,
 * and a mapping that changes with the destination is a symmetric NAT (type 3) with the port step as stride.
 * The meaning of the tests' boolean is not in the code (the callers pass true); here it keeps the channel open.
 */
public final class DiscoveryTest {
    public static final String SERVER_PROPERTY = "remoteplay.stunServer";

    private static final int MAGIC_COOKIE = 0x2112A442;
    private static final int ATTEMPTS = 3;
    private static final int TIMEOUT_MS = 500;

    private final String host;
    private final int port;

    public DiscoveryTest(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public NetworkInfo performFullStunNetworkTest(boolean keepChannelOpen) throws IOException {
        return test(true, keepChannelOpen);
    }

    public NetworkInfo performNatOnlyStunNetworkTest(boolean keepChannelOpen) throws IOException {
        return test(false, keepChannelOpen);
    }

    private NetworkInfo test(boolean full, boolean keepChannelOpen) throws IOException {
        NetworkInfo info = new NetworkInfo();
        String setting = System.getProperty(SERVER_PROPERTY);
        int colon = setting == null ? -1 : setting.lastIndexOf(':');
        if (colon <= 0) {
            info.error = true;
            info.errorReason = "no STUN server set in " + SERVER_PROPERTY + ", " + host + ":" + port + " is not contacted";
            return info;
        }
        InetSocketAddress server = new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));

        DatagramChannel channel = DatagramChannel.open();
        try {
            channel.bind(new InetSocketAddress(0));
            channel.socket().setSoTimeout(TIMEOUT_MS);
            info.datagramChannel = channel;
            try (DatagramSocket probe = new DatagramSocket()) {
                // Connecting a UDP socket sends nothing; it only picks the local address towards the server.
                probe.connect(server);
                info.localIP = probe.getLocalAddress();
            }

            InetSocketAddress[] first = bind(channel, server, info);
            if (info.error) {
                // an error response, already described
            } else if (first == null) {
                info.blockedUDP = true;
            } else {
                info.publicIP = first[0].getAddress();
                info.publicPort = first[0].getPort();
                boolean noNat = info.publicIP.equals(info.localIP) && info.publicPort == channel.socket().getLocalPort();
                info.natType = noNat ? 1 : 2;
                if (full && !noNat && first[1] != null) {
                    InetSocketAddress[] second = bind(channel, first[1], info);
                    if (second == null) {
                        info.inconclusiveReason = "the server's other address " + first[1] + " did not answer";
                    } else if (!second[0].equals(first[0])) {
                        info.natType = 3;
                        info.portAllocationStride = second[0].getPort() - first[0].getPort();
                        info.latestSymmetricMappedPort = second[0].getPort();
                        InetSocketAddress[] third = bind(channel, new InetSocketAddress(server.getAddress(), first[1].getPort()), info);
                        if (third != null) {
                            info.portAllocationStrideConfirmed = third[0].getPort() - second[0].getPort() == info.portAllocationStride;
                            info.latestSymmetricMappedPort = third[0].getPort();
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            channel.close();
            throw e;
        }
        if (!keepChannelOpen) {
            channel.close();
        }
        return info;
    }

    /**
     * Sends a Binding request (retried on silence) and returns {mapped address, other address or null}, or
     * null when no answer came. An error response sets the info's error.
     */
    private static InetSocketAddress[] bind(DatagramChannel channel, InetSocketAddress destination, NetworkInfo info) throws IOException {
        byte[] transactionId = new byte[12];
        ThreadLocalRandom.current().nextBytes(transactionId);
        ByteBuffer request = ByteBuffer.allocate(20).putShort((short) 0x0001).putShort((short) 0).putInt(MAGIC_COOKIE).put(transactionId);
        byte[] answer = new byte[1500];
        for (int attempt = 0; attempt < ATTEMPTS; attempt++) {
            channel.send(request.flip(), destination);
            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline) {
                DatagramPacket packet = new DatagramPacket(answer, answer.length);
                try {
                    channel.socket().receive(packet);
                } catch (SocketTimeoutException _) {
                    break;
                }
                ByteBuffer response = ByteBuffer.wrap(answer, 0, packet.getLength());
                if (response.remaining() < 20 || response.getInt(4) != MAGIC_COOKIE
                        || !Arrays.equals(answer, 8, 20, transactionId, 0, 12)) {
                    continue;
                }
                int type = response.getShort(0) & 0xFFFF;
                if (type == 0x0111) {
                    info.error = true;
                    info.errorReason = "error response from " + destination;
                    return null;
                }
                if (type == 0x0101) {
                    return attributes(response);
                }
            }
        }
        return null;
    }

    private static InetSocketAddress[] attributes(ByteBuffer response) throws IOException {
        InetSocketAddress[] addresses = new InetSocketAddress[2];
        int end = Math.min(response.limit(), 20 + (response.getShort(2) & 0xFFFF));
        int offset = 20;
        while (offset + 4 <= end) {
            int type = response.getShort(offset) & 0xFFFF;
            int length = response.getShort(offset + 2) & 0xFFFF;
            int value = offset + 4;
            // IPv4 address attributes: reserved byte, family 1, port, address.
            if (length >= 8 && value + 8 <= end && response.get(value + 1) == 1) {
                int mappedPort = response.getShort(value + 2) & 0xFFFF;
                int address = response.getInt(value + 4);
                if (type == 0x0020) {
                    addresses[0] = endpoint(address ^ MAGIC_COOKIE, mappedPort ^ (MAGIC_COOKIE >>> 16));
                } else if (type == 0x802C) {
                    addresses[1] = endpoint(address, mappedPort);
                }
            }
            offset = value + ((length + 3) & ~3);
        }
        if (addresses[0] == null) {
            throw new IOException("Binding response without XOR-MAPPED-ADDRESS");
        }
        return addresses;
    }

    private static InetSocketAddress endpoint(int address, int port) throws IOException {
        return new InetSocketAddress(InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(address).array()), port);
    }
}
