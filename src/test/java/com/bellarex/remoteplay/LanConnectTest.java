/*
 * Connects through the handler that ConnectionServiceBuilder builds to a ConsoleStandIn on a
 * random loopback address. The tests check the order of listener callbacks, the network-test
 * values written into StreamSettings, the acks the ConsoleStandIn records, and the error for a
 * wrong registration key. A dynamic proxy turns each callback into a string on a queue. next polls
 * that queue for up to 15 s, so a missing callback shows up as null in the assertion. disconnect
 * waits for the session to end so it cannot reach into the next test.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.PsIpAddress;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.standin.ConsoleStandIn;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * C1 through ConnectionServiceBuilder against the console stand-in, each on a loopback address of
 * its own.
 */
class LanConnectTest {

    /**
     * The ConsoleStandIn is started with this registration key; connect is given either it or a
     * different key.
     */
    static final String REGIST_KEY = "3132333461626364";
    static final String RP_KEY = "00112233445566778899aabbccddeeff";

    /** A listener that queues each callback's name, with the error type or the values it carries (byte arrays in hex). */
    static PSConnectionListener recorder(BlockingQueue<String> calls) {
        return (PSConnectionListener) Proxy.newProxyInstance(LanConnectTest.class.getClassLoader(), new Class<?>[]{PSConnectionListener.class}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered directly, so the proxy can be stored and removed by
                // unregisterListener. equals compares identity, and hashCode uses the identity
                // hash.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "recorder";
            }
            String call = method.getName();
            // For methods with no parameters the proxy receives null args, hence the empty array.
            for (Object arg : args == null ? new Object[0] : args) {
                // An error callback records its type, e.g. "onPSConnectionError
                // SESSION_RESPONSE_WAS_NOT_SUCCESSFUL". Other values are printed as they are, e.g.
                // "onPSTakionVersionUsed 14".
                call += " " + (arg instanceof PSConnectionErrorInfo info ? info.getErrorType() : arg instanceof byte[] bytes ? HexUtil.hexlify(bytes) : arg);
            }
            calls.add(call);
            return null;
        });
    }

    /** Connects to the PS5 stand-in with the given registration key. */
    static void connect(PSConnectionHandler handler, PSConnectionListener listener, String ip, String registKey, StreamSettings settings) {
        handler.registerListener(listener);
        // Only the registration key changes between tests; the other model fields are fixed, with
        // RP_KEY among them.
        handler.connectRemotePlay(new PsIpAddress(ip), new PSRegistrationModel("Den", "Den", "", registKey, RP_KEY, "", 0L, true), settings);
    }

    static String next(BlockingQueue<String> calls) throws InterruptedException {
        // Returns null if no callback arrives within 15 s, so assertEquals fails with the expected
        // name shown.
        return calls.poll(15, TimeUnit.SECONDS);
    }

    /** A started PS5 stand-in on the address that holds REGIST_KEY and RP_KEY, with the further options. */
    static ConsoleStandIn standIn(String ip, String... options) throws Exception {
        // The four fixed arguments are copied into an array sized for the options, and the options
        // follow them from index 4.
        String[] args = Arrays.copyOf(new String[]{"--bind", ip, "--regist-key", REGIST_KEY}, 4 + options.length);
        System.arraycopy(options, 0, args, 4, options.length);
        ConsoleStandIn standIn = new ConsoleStandIn(args);
        // rpKey is set before start().
        standIn.rpKey = RP_KEY;
        standIn.start();
        return standIn;
    }

    /**
     * Disconnects and waits for the session's end, then past disconnectRemotePlay's own stop: it
     * comes 150 ms after the call, and the session may end before it (the console closes its side
     * on the client's DISCONNECT), so it would tear down a session the next test starts.
     */
    static void disconnect(PSConnectionHandler handler) throws InterruptedException {
        handler.disconnectRemotePlay();
        // Waits at most about 5 s for the session to end.
        for (int i = 0; i < 50 && handler.isRemotePlaySessionActive(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
    }

    @Test
    void aConnectReachesOnPSConnectWithTheNetworkTestsMeasuresOfTheStandIn() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        // The options give the ConsoleStandIn an inbound MTU of 1200, an outbound MTU of 1100 and
        // a 5 ms echo delay. The assertions below read these back from settings.
        try (ConsoleStandIn _ = standIn(ip, "--mtu-in", "1200", "--mtu-out", "1100", "--echo-delay", "5")) {
            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler handler = ConnectionServiceBuilder.buildConnectionService();
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            PSConnectionListener listener = recorder(calls);
            StreamSettings settings = new StreamSettings(true, false);
            try {
                connect(handler, listener, ip, REGIST_KEY, settings);
                // The four callbacks must arrive in exactly this order.
                assertEquals("onPSTestingConnection", next(calls));
                assertEquals("onPSConnecting", next(calls));
                assertEquals("onPSTakionVersionUsed 14", next(calls));
                assertEquals("onPSConnect", next(calls));
                assertTrue(handler.isRemotePlaySessionActive());
                assertEquals(1200, settings.getMtuIn());
                assertEquals(1100, settings.getMtuOut());
                // The round-trip time must be at least the 5 ms echo delay and below 100 ms. The
                // message shows the value if the check fails.
                assertTrue(settings.getRtt() >= 5 && settings.getRtt() < 100, "rtt " + settings.getRtt());
            } finally {
                disconnect(handler);
                handler.unregisterListener(listener);
            }
            // After disconnect and its waits, no session may remain active.
            assertFalse(handler.isRemotePlaySessionActive());
        }
    }

    @Test
    void theConsolesProtocolAckIsAckedByItsSequenceNumber() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        try (ConsoleStandIn standIn = standIn(ip)) {
            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler handler = ConnectionServiceBuilder.buildConnectionService();
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            PSConnectionListener listener = recorder(calls);
            try {
                connect(handler, listener, ip, REGIST_KEY, new StreamSettings(true, false));
                // Waits for onPSConnect, which comes after the ConsoleStandIn has logged both
                // acks.
                LanSessionControlsTest.await(calls, "onPSConnect");
                // On both ports the protocol ack is the stand-in's first DATA after INIT: sequence 1.
                assertTrue(standIn.requests.containsAll(List.of("UDP 9297 ack 1", "UDP 9296 ack 1")), standIn.requests.toString());
            } finally {
                disconnect(handler);
                handler.unregisterListener(listener);
            }
        }
    }

    @Test
    void aStandInThatRefusesTheSessionInitGivesSessionResponseWasNotSuccessful() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        try (ConsoleStandIn _ = standIn(ip)) {
            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler handler = ConnectionServiceBuilder.buildConnectionService();
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            PSConnectionListener listener = recorder(calls);
            // This key differs from REGIST_KEY only in its last hex digit, and the ConsoleStandIn
            // refuses the session for it.
            connect(handler, listener, ip, "3132333461626365", new StreamSettings(true, false));
            // The error must be the first callback here; onPSTestingConnection does not come
            // before it.
            assertEquals("onPSConnectionError SESSION_RESPONSE_WAS_NOT_SUCCESSFUL", next(calls));
            assertFalse(handler.isRemotePlaySessionActive());
            // Only the listener is removed, since no session was started.
            handler.unregisterListener(listener);
        }
    }
}
