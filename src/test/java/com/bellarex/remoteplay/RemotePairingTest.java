/*
 * Runs remote pairing end to end through ConnectionServiceBuilder. startService starts a
 * ConsoleStandIn and an AccountServerStandIn, attaches the console under the id duid-den, and
 * points the library at the account server and its STUN server through system properties before
 * building the service. A dynamic-proxy listener turns every callback into a queued Event, and
 * registerRemotely starts one attempt and drains that queue until a pairing result or an error
 * appears. The test pairs once and checks the issued keys and nickname, then makes the account
 * server refuse sessions and checks that a second attempt on the same service runs and reports a
 * 403 remote-connection error.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.standin.AccountServerStandIn;
import com.bellarex.standin.ConsoleStandIn;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * C12 through ConnectionServiceBuilder: remote pairing through the account-server stand-in with the
 * console stand-in attached to it.
 */
class RemotePairingTest {

    /** One callback: its name and its argument (a model or an error), if any. */
    record Event(String name, Object argument) {
    }

    /** A listener that queues every callback (the service holds listeners weakly: keep it referenced). */
    static PSConnectionListener recorder(BlockingQueue<Event> events) {
        // The proxy implements every listener method; equals and hashCode answer by identity, so
        // the proxy acts as one distinct object wherever it is compared or hashed.
        return (PSConnectionListener) Proxy.newProxyInstance(PSConnectionListener.class.getClassLoader(), new Class<?>[]{PSConnectionListener.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "toString" -> "recorder";
                    default -> {
                        // args is null for callbacks without parameters; only the first argument
                        // is kept, so a callback with several arguments records just its first.
                        events.add(new Event(method.getName(), args == null ? null : args[0]));
                        // Returning null fits callbacks with a void return.
                        yield null;
                    }
                });
    }

    /** The callbacks up to the first pairing result or error. */
    static List<Event> registerRemotely(PSConnectionHandler service, BlockingQueue<Event> events, String duid, boolean isPS5) throws InterruptedException {
        // The outcome is read from the listener queue below, not from this call.
        service.remoteRegisterRemotePlay(new PsRemoteAccessInformation("online-id", "Bearer stand-in", duid), 4711L, isPS5, false);
        List<Event> seen = new ArrayList<>();
        Event event;
        do {
            // Each poll waits up to 30 s; a timeout yields null, which is still added and ends the
            // loop, so a stalled attempt shows up as a trailing null and fails the list
            // comparison.
            event = events.poll(30, TimeUnit.SECONDS);
            seen.add(event);
        } while (event != null && !event.name().equals("onPSRemoteRegistration") && !event.name().equals("onPSConnectionError"));
        return seen;
    }

    /** Starts both stand-ins (the console known as duid-den), points the library at them and returns the service with the listener. */
    static PSConnectionHandler startService(ConsoleStandIn console, AccountServerStandIn accountServer, PSConnectionListener listener) throws Exception {
        console.start();
        // duid-den is the id the test later passes to registerRemotely.
        accountServer.remotePlay.attach(console, "duid-den");
        accountServer.start();
        // Both addresses are set before the library is initialised and the service is built.
        System.setProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY, accountServer.baseAddress());
        System.setProperty(de.javawi.jstun.test.DiscoveryTest.SERVER_PROPERTY, accountServer.remotePlay.stunServer());
        ConnectionServiceBuilder.initializeLib();
        PSConnectionHandler service = ConnectionServiceBuilder.buildConnectionService();
        // The listener is registered before any attempt starts, so the first callback of an
        // attempt is not missed.
        service.registerListener(listener);
        return service;
    }

    static void stopService(PSConnectionHandler service, PSConnectionListener listener) {
        // Clearing the properties keeps later tests in the same JVM from inheriting these
        // addresses.
        service.unregisterListener(listener);
        System.clearProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY);
        System.clearProperty(de.javawi.jstun.test.DiscoveryTest.SERVER_PROPERTY);
    }

    /** The client for the README: {@code PS5|PS4 DUID} pairs remotely once and prints the callbacks. */
    public static void main(String[] args) throws Exception {
        BlockingQueue<Event> events = new LinkedBlockingQueue<>();
        PSConnectionListener listener = recorder(events);
        ConnectionServiceBuilder.initializeLib();
        PSConnectionHandler service = ConnectionServiceBuilder.buildConnectionService();
        service.registerListener(listener);
        // args[0] selects the console type flag and args[1] is the id to pair with; no server
        // properties are set here, so the library's own defaults apply.
        for (Event event : registerRemotely(service, events, args[1], args[0].equals("PS5"))) {
            System.out.println("CALLBACK " + event.name() + (event.argument() instanceof PSRegistrationModel model
                    ? " " + model.getNickname() + " registKey=" + model.getRegistrationKey() + " rpKey=" + model.getRpKey()
                    : event.argument() instanceof PSConnectionErrorInfo error ? " " + error.getErrorType() + " " + error.getErrorCode() : ""));
        }
        // Ends the process once the callbacks are printed, whatever threads the service has left
        // running.
        System.exit(0);
    }

    @Test
    void remotePairingGetsTheIssuedKeyAndLeavesTheServiceFreeForARefusedNextAttempt() throws Exception {
        try (ConsoleStandIn console = new ConsoleStandIn("--name", "Den", "--type", "PS5", "--bind", DiscoveryTest.loopbackAddress());
             AccountServerStandIn accountServer = new AccountServerStandIn(0)) {
            BlockingQueue<Event> events = new LinkedBlockingQueue<>();
            PSConnectionListener listener = recorder(events);
            PSConnectionHandler service = startService(console, accountServer, listener);
            try {
                List<Event> pairing = registerRemotely(service, events, "duid-den", true);
                // The full success sequence: NAT test, remote connect, linking, then the pairing
                // result, with nothing else in between.
                assertEquals(List.of("onPSNatTesting", "onPSRemoteConnecting", "onPSLinking", "onPSRemoteRegistration"), pairing.stream().map(Event::name).toList());
                // The last recorded event carries the registration model.
                PSRegistrationModel model = (PSRegistrationModel) pairing.getLast().argument();
                assertEquals(console.registKey, model.getRegistrationKey());
                assertEquals(console.rpKey, model.getRpKey());
                assertEquals("Den", model.getNickname());

                // Not STILL_CONNECTED: the next attempt runs, and the account server's refusal reaches the listener.
                accountServer.remotePlay.refuseSessions = true;
                // Same service, same id: a service still marked busy would fail this attempt
                // differently.
                List<Event> refused = registerRemotely(service, events, "duid-den", true);
                assertEquals(List.of("onPSNatTesting", "onPSRemoteConnecting", "onPSConnectionError"), refused.stream().map(Event::name).toList());
                PSConnectionErrorInfo error = (PSConnectionErrorInfo) refused.getLast().argument();
                assertEquals(ErrorType.REMOTE_CONNECTION_ERROR, error.getErrorType());
                // The account server's HTTP status is passed through as the error code.
                assertEquals(403, error.getErrorCode());
            } finally {
                // In finally, so the listener is removed and the properties are cleared even when
                // an assertion fails.
                stopService(service, listener);
            }
        }
    }
}
