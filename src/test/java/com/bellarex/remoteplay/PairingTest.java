package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.PsIpAddress;
import com.bellarex.remoteplay.registration.PSRegistrationHandler;
import com.bellarex.remoteplay.registration.PSRegistrationListener;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.standin.ConsoleStandIn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * R1 through RegistrationServiceBuilder against the console stand-in, each on a loopback address
 * of its own.
 */
class PairingTest {

    /** The first pairing callback; a model is kept, the others become text. */
    static final class Outcome extends CompletableFuture<Object> implements PSRegistrationListener {
        /**
         * CompletableFuture.complete has no effect once the future is done, so only the first
         * callback of any kind sets the outcome.
         */
        public void onPSRegistration(PSRegistrationModel settings) {
            complete(settings);
        }

        public void onPSRegistrationError(int errorCode, String error) {
            complete("error " + errorCode + " " + error);
        }

        public void onPSNotAnswering(String host, long psnAccountId) {
            complete("not answering " + host + " " + psnAccountId);
        }
    }

    static Object pair(Consumer<PSRegistrationHandler> call) throws Exception {
        PSRegistrationHandler handler = RegistrationServiceBuilder.buildRegistrationService();
        Outcome outcome = new Outcome();
        handler.registerListener(outcome);
        call.accept(handler);
        // Throws TimeoutException after 10 s without any callback, failing the caller instead of
        // waiting on.
        return outcome.get(10, TimeUnit.SECONDS);
    }

    /** The client for the README: {@code IP PIN [TYPE ACCOUNT]} pairs and prints the outcome. */
    public static void main(String[] args) throws Exception {
        Object outcome = pair(handler -> {
            // With fewer than four arguments only IP, PIN and 3000 are passed; otherwise args[2]
            // must name a DeviceType constant and args[3] parse as a long, or the call throws
            // before pairing.
            if (args.length < 4) {
                handler.pairConsole(args[0], args[1], 3000);
            } else {
                handler.pairConsole(args[0], args[1], Long.parseLong(args[3]), 3000, DeviceType.valueOf(args[2]), null);
            }
        });
        System.out.println("OUTCOME " + (outcome instanceof PSRegistrationModel model ? "paired " + model + " registKey=" + model.getRegistrationKey() + " rpKey=" + model.getRpKey() : outcome));
        System.exit(0);
    }

    @Test
    void theRightPinGivesAModelThatWakesTheConsoleAndOpensASession() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        try (ConsoleStandIn standIn = new ConsoleStandIn("--name", "Den", "--type", "PS5", "--pin", "12345678", "--bind", ip)) {
            standIn.start();
            PSRegistrationModel model = (PSRegistrationModel) pair(handler -> handler.pairConsole(ip, "12345678", 7L, 3000, DeviceType.PS5, null));
            assertEquals("Den", model.getNickname());
            assertEquals(standIn.registKey, model.getRegistrationKey());
            assertEquals(standIn.rpKey, model.getRpKey());
            assertEquals(7L, model.getAccountId());
            assertTrue(model.isPS5());

            assertEquals("wakeup sent " + ip + " true", DiscoveryTest.run("wake", ip, model.getRegistrationKey(), "PS5"));
            assertTrue(standIn.awake);

            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler connection = ConnectionServiceBuilder.buildConnectionService();
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            PSConnectionListener listener = LanConnectTest.recorder(calls);
            connection.registerListener(listener);
            try {
                connection.connectRemotePlay(new PsIpAddress(ip), model, new StreamSettings(true, false));
                String call;
                do {
                    call = LanConnectTest.next(calls);
                } while (call != null && !call.equals("onPSConnect") && !call.startsWith("onPSConnectionError"));
                assertEquals("onPSConnect", call);
            } finally {
                LanConnectTest.disconnect(connection);
                connection.unregisterListener(listener);
            }
        }
    }

    @Test
    void withoutATypeItPairsAsPs4WithAccountZeroAndAWrongPinIsRefused() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        try (ConsoleStandIn standIn = new ConsoleStandIn("--name", "Attic", "--type", "PS4", "--pin", "87654321", "--bind", ip)) {
            standIn.start();
            assertEquals("error 403 80108bff", pair(handler -> handler.pairConsole(ip, "12345678", 3000)));
            PSRegistrationModel model = (PSRegistrationModel) pair(handler -> handler.pairConsole(ip, "87654321", 3000));
            assertFalse(model.isPS5());
            assertEquals(0L, model.getAccountId());
            assertEquals(standIn.registKey, model.getRegistrationKey());
        }
    }

    @Test
    void nothingAtTheAddressIsReportedAsNotAnswering() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        long start = System.nanoTime();
        // No ConsoleStandIn is bound to this fresh address, so the outcome is not answering with
        // host and account 7, and with 2000 passed the whole call must end within 2.5 s.
        assertEquals("not answering " + ip + " 7", pair(handler -> handler.pairConsole(ip, "12345678", 7L, 2000, DeviceType.PS5, null)));
        assertTrue(System.nanoTime() - start < TimeUnit.MILLISECONDS.toNanos(2500));
    }
}
