package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.handler.video.VideoFrameDataBus;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.standin.AccountServerStandIn;
import com.bellarex.standin.ConsoleStandIn;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * C11 through ConnectionServiceBuilder against the account-server and console stand-ins: remote
 * connect up to a video frame on the bus, then disconnect.
 */
class RemoteConnectTest {

    /** The callback names up to onPSConnect or the first error (the recorder of {@link RemotePairingTest}). */
    static List<String> connectRemotely(PSConnectionHandler service, BlockingQueue<RemotePairingTest.Event> events, String duid, boolean isPS5) throws InterruptedException {
        service.connectRemotePlay(new PsRemoteAccessInformation("den-owner", "Bearer stand-in", duid),
                new PSRegistrationModel("Den", "Den", "", "", "", "den-owner", 7L, isPS5), new StreamSettings(isPS5, false));
        List<String> seen = new ArrayList<>();
        RemotePairingTest.Event event;
        do {
            event = events.poll(30, TimeUnit.SECONDS);
            // A 30 s gap is recorded as nothing and ends the loop, so the list always ends in
            // onPSConnect, onPSConnectionError or nothing.
            seen.add(event == null ? "nothing" : event.name());
        } while (event != null && !event.name().equals("onPSConnect") && !event.name().equals("onPSConnectionError"));
        return seen;
    }

    /** Whether the UDP port can be bound again, its socket closed, within 5 s. */
    static boolean portFreed(int port) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            // Binding succeeds only once no socket holds the port, and try-with-resources closes
            // the probe at once so it does not hold the port itself.
            try (DatagramSocket _ = new DatagramSocket(port)) {
                return true;
            } catch (SocketException _) {
                Thread.sleep(100);
            }
        }
        return false;
    }

    /** The client for the README: {@code PS5|PS4 DUID [SECONDS]} connects remotely, counts video frames, disconnects. */
    public static void main(String[] args) throws Exception {
        BlockingQueue<RemotePairingTest.Event> events = new LinkedBlockingQueue<>();
        PSConnectionListener listener = RemotePairingTest.recorder(events);
        ConnectionServiceBuilder.initializeLib();
        PSConnectionHandler service = ConnectionServiceBuilder.buildConnectionService();
        service.registerListener(listener);
        List<String> calls = connectRemotely(service, events, args[1], args[0].equals("PS5"));
        System.out.println("CALLBACKS " + calls);
        // The list always has at least one entry, so getLast cannot fail; on nothing or an error
        // no frames are counted.
        if (calls.getLast().equals("onPSConnect")) {
            int frames = 0;
            // Counts for args[2] seconds, 3 by default; each poll waits at most 100 ms so the
            // deadline is checked often.
            long end = System.currentTimeMillis() + 1000L * (args.length > 2 ? Integer.parseInt(args[2]) : 3);
            while (System.currentTimeMillis() < end) {
                frames += VideoFrameDataBus.getInstance().getVideoDataQueue().poll(100, TimeUnit.MILLISECONDS) == null ? 0 : 1;
            }
            System.out.println("VIDEO FRAMES " + frames);
            service.disconnectRemotePlay();
            System.out.println("AFTER DISCONNECT " + events.poll(10, TimeUnit.SECONDS));
        }
        System.exit(0);
    }

    @Test
    void remoteConnectStreamsVideoAndDisconnectLeavesTheSession() throws Exception {
        try (ConsoleStandIn console = new ConsoleStandIn("--name", "Den", "--type", "PS5", "--bind", DiscoveryTest.loopbackAddress());
             AccountServerStandIn accountServer = new AccountServerStandIn(0)) {
            BlockingQueue<RemotePairingTest.Event> events = new LinkedBlockingQueue<>();
            PSConnectionListener listener = RemotePairingTest.recorder(events);
            PSConnectionHandler service = RemotePairingTest.startService(console, accountServer, listener);
            // The bus's queue is a singleton shared across tests; clearing it keeps an earlier
            // test's frame from passing the check below.
            VideoFrameDataBus.getInstance().getVideoDataQueue().clear();
            try {
                // The seven callbacks must come in exactly this order, so a missing, extra or
                // reordered step fails.
                assertEquals(List.of("onPSNatTesting", "onPSRemoteConnecting", "onPSLinking", "onPSTestingConnection", "onPSConnecting", "onPSTakionVersionUsed", "onPSConnect"),
                        connectRemotely(service, events, "duid-den", true));
                assertNotNull(VideoFrameDataBus.getInstance().getVideoDataQueue().poll(10, TimeUnit.SECONDS));

                // The client left the session once connected; the stream and the control channel end now.
                assertNotNull(DiscoveryTest.request(accountServer, "/members/me"));
                service.disconnectRemotePlay();
                RemotePairingTest.Event event;
                do {
                    event = events.poll(10, TimeUnit.SECONDS);
                } while (event != null && !event.name().equals("onPSDisconnect"));
                assertNotNull(event);
                assertFalse(service.isRemotePlaySessionActive());
            } finally {
                RemotePairingTest.stopService(service, listener);
            }
        }
    }

    @Test
    void aFailedPushServerLookupClosesTheStunTestsChannel() throws Exception {
        // Port 0 lets the system pick a free port for each server, and both are then written into
        // the properties the client reads.
        HttpServer accountServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        try (DatagramSocket stun = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The account server answers 404 to everything, the push server lookup too; the STUN server answers once.
            accountServer.start();
            CompletableFuture<Integer> stunClientPort = new CompletableFuture<>();
            // Answers only the first request; when stun is closed at the end, a receive still
            // waiting throws and the empty catch swallows it.
            Thread.ofPlatform().daemon().start(() -> {
                try {
                    byte[] request = new byte[548];
                    DatagramPacket packet = new DatagramPacket(request, request.length);
                    stun.receive(packet);
                    // The client's source port is kept so the test can later check that it was
                    // released.
                    stunClientPort.complete(packet.getPort());
                    // The 32-byte reply: type 0x0101 and body length 12, the 16 bytes after the
                    // request's type and length copied back, then one 0x0020 attribute of length 8
                    // holding family 1, port 40000 XORed with 0x2112 and an address XORed with
                    // 0x2112A442 (20 header bytes plus 12).
                    stun.send(new DatagramPacket(ByteBuffer.allocate(32).putShort((short) 0x0101).putShort((short) 12).put(request, 4, 16).putShort((short) 0x0020)
                            .putShort((short) 8).putShort((short) 1).putShort((short) (40000 ^ 0x2112)).putInt(0xC000020A ^ 0x2112A442).array(), 32, packet.getSocketAddress()));
                } catch (Exception _) {
                }
            });
            System.setProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY, "http://127.0.0.1:" + accountServer.getAddress().getPort());
            System.setProperty(de.javawi.jstun.test.DiscoveryTest.SERVER_PROPERTY, "127.0.0.1:" + stun.getLocalPort());
            BlockingQueue<RemotePairingTest.Event> events = new LinkedBlockingQueue<>();
            PSConnectionListener listener = RemotePairingTest.recorder(events);
            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler service = ConnectionServiceBuilder.buildConnectionService();
            service.registerListener(listener);
            try {
                // With every account-server request answered 404, only onPSNatTesting may come
                // before the error.
                assertEquals(List.of("onPSNatTesting", "onPSConnectionError"), connectRemotely(service, events, "duid-den", true));
                // get throws if no STUN request had arrived within 1 s, failing the test.
                assertTrue(portFreed(stunClientPort.get(1, TimeUnit.SECONDS)));
            } finally {
                RemotePairingTest.stopService(service, listener);
            }
        } finally {
            accountServer.stop(0);
        }
    }

    @Test
    void aPushConnectionDroppedBeforeTheSessionIsUpClosesTheReliableUdpChannel() throws Exception {
        try (ConsoleStandIn console = new ConsoleStandIn("--name", "Den", "--type", "PS5", "--bind", DiscoveryTest.loopbackAddress());
             AccountServerStandIn accountServer = new AccountServerStandIn(0)) {
            BlockingQueue<RemotePairingTest.Event> events = new LinkedBlockingQueue<>();
            PSConnectionListener recorder = RemotePairingTest.recorder(events);
            // Once the console is reached the push connection drops without a close (a failure), before the session is up.
            PSConnectionListener listener = (PSConnectionListener) Proxy.newProxyInstance(PSConnectionListener.class.getClassLoader(), new Class<?>[]{PSConnectionListener.class},
                    (proxy, method, args) -> {
                        if (method.getName().equals("onPSLinking")) {
                            accountServer.remotePlay.close();
                        }
                        return method.getName().equals("equals") ? proxy == args[0] : method.invoke(recorder, args);
                    });
            PSConnectionHandler service = RemotePairingTest.startService(console, accountServer, listener);
            // Without a STUN server the reliable-UDP channel is one of its own, not the STUN test's.
            System.clearProperty(de.javawi.jstun.test.DiscoveryTest.SERVER_PROPERTY);
            try {
                service.connectRemotePlay(new PsRemoteAccessInformation("den-owner", "Bearer stand-in", "duid-den"),
                        new PSRegistrationModel("Den", "Den", "", "", "", "den-owner", 7L, true), new StreamSettings(true, false));
                RemotePairingTest.Event event;
                do {
                    event = events.poll(30, TimeUnit.SECONDS);
                } while (event != null && !event.name().equals("onPSLinking"));
                assertNotNull(event);
                String holePunch = console.requests.stream().filter(request -> request.startsWith("remote hole punch from ")).findFirst().orElseThrow();
                assertTrue(portFreed(Integer.parseInt(holePunch.substring(holePunch.lastIndexOf(':') + 1))));
            } finally {
                LanConnectTest.disconnect(service);
                RemotePairingTest.stopService(service, listener);
            }
        }
    }
}
