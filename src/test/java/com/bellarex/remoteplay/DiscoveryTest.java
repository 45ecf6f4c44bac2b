/*
 * Runs discovery and wake-up end to end through the handler that DiscoverServiceBuilder builds.
 * run starts one job, registers an Outcome, and waits up to 60 s for the first callback as text.
 * Broadcast and direct searches run in child JVMs inside the namespaces that scripts/netns.sh sets
 * up; a ConsoleStandIn is started once for the class in the console namespace. The child prints
 * its result after "OUTCOME ", and client picks that line out. Wake-up tests run in this JVM
 * against a ConsoleStandIn on a random loopback address. The PSN tests also start an
 * AccountServerStandIn.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.PsnWakeUpInfo;
import com.bellarex.remoteplay.discovery.PSDiscoveryErrorInfo;
import com.bellarex.remoteplay.discovery.PSDiscoveryHandler;
import com.bellarex.remoteplay.discovery.PSDiscoveryListener;
import com.bellarex.remoteplay.discovery.PSDiscoveryModel;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.standin.AccountServerStandIn;
import com.bellarex.standin.ConsoleStandIn;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * D1–D4 through DiscoverServiceBuilder. D1/D2 run in the namespace pair of scripts/netns.sh (the search
 * skips loopback answers): the console stand-in and the client (this class's main) are child JVMs
 * there. D3/D4 run on a loopback address of their own.
 */
class DiscoveryTest {

    /** Decodes to the text "1a2b", so the wake-up credential is 6699. */
    static final String KEY = "31613262";
    /**
     * The pid makes the namespace names unique to this JVM, and the value reaches netns.sh through
     * RP_NETNS.
     */
    static final String NETNS = "rpt" + ProcessHandle.current().pid();
    /**
     * The console JVM is started in namespaces() and destroyed in down().
     */
    static Process console;

    /** The first callback of a job, as text. */
    static final class Outcome extends CompletableFuture<String> implements PSDiscoveryListener {
        public void onPSFound(List<PSDiscoveryModel> models) {
            complete("found " + models.stream().map(m -> m.getHostName() + " " + m.getDeviceType() + " " + m.getStatus() + " " + m.getIp()).collect(Collectors.joining(", ")));
        }

        public void onPSNotFound() {
            complete("not found");
        }

        public void onPSDiscoveryError(PSDiscoveryErrorInfo info) {
            complete("error " + info.getErrorType());
        }

        public void onPSWakeupSent(String to, boolean successful) {
            complete("wakeup sent " + to + " " + successful);
        }
    }

    /**
     * Runs one job and returns its first callback: {@code discover TYPE NAME MS}, {@code direct IP TYPE
     * NAME MS}, {@code wake IP KEY TYPE}, {@code psn-wake IP KEY TYPE NICKNAME PROFILE_URL} (TYPE "-" is
     * none; wakes poll the status).
     */
    static String run(String... args) throws Exception {
        // A new handler for each run means listeners from earlier runs get none of this job's
        // callbacks.
        PSDiscoveryHandler handler = DiscoverServiceBuilder.buildDiscoverService();
        Outcome outcome = new Outcome();
        handler.registerListener(outcome);
        switch (args[0]) {
            case "discover" -> handler.discoverPS(type(args[1]), args[2], Integer.parseInt(args[3]));
            case "direct" -> handler.directDiscoverPS(args[1], type(args[2]), args[3], Integer.parseInt(args[4]));
            case "wake" -> handler.wakeUpPS(args[1], args[2], type(args[3]), true, true);
            // The nickname and profile URL come from args[4] and args[5]; the other PsnWakeUpInfo
            // fields are fixed.
            case "psn-wake" -> handler.wakeUpPS(args[1], args[2], new PsnWakeUpInfo("me", 1L, args[4], args[5], "token"), type(args[3]), true, true);
            default -> throw new IllegalArgumentException(args[0]);
        }
        // A job that never calls back throws TimeoutException after 60 s and fails the test.
        return outcome.get(60, TimeUnit.SECONDS);
    }

    static DeviceType type(String name) {
        // "-" maps to a null device type.
        return name.equals("-") ? null : DeviceType.valueOf(name);
    }

    /** The client for the README and for the namespace runs: prints the outcome of {@link #run}. */
    public static void main(String[] args) throws Exception {
        System.out.println("OUTCOME " + run(args));
        // exit(0) ends the child JVM even if threads are still running, so the parent's waitFor
        // can return.
        System.exit(0);
    }

    static ProcessBuilder inNamespace(String side, String... command) {
        // The child uses this JVM's java binary and class path, so it sees the same compiled
        // classes.
        List<String> line = new ArrayList<>(List.of("scripts/netns.sh", "exec", side, System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
        line.addAll(List.of(command));
        // Merging stderr into stdout leaves a single stream to read, so a child's stack trace ends
        // up in the output.
        ProcessBuilder builder = new ProcessBuilder(line).redirectErrorStream(true);
        builder.environment().put("RP_NETNS", NETNS);
        return builder;
    }

    /** The outcome of a client run in the client namespace. */
    static String client(String... args) throws Exception {
        Process process = inNamespace("client", Stream.concat(Stream.of(DiscoveryTest.class.getName()), Stream.of(args)).toArray(String[]::new)).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        // When no OUTCOME line appears, for example because the child crashed, the whole output is
        // returned so the failed assertion shows it.
        return output.lines().filter(line -> line.startsWith("OUTCOME ")).map(line -> line.substring(8)).findFirst().orElse(output);
    }

    @BeforeAll
    static void namespaces() throws Exception {
        ProcessBuilder up = new ProcessBuilder("scripts/netns.sh", "up").inheritIO();
        up.environment().put("RP_NETNS", NETNS);
        // The namespaces must exist before anything starts in them, and a nonzero exit fails the
        // whole class.
        assertEquals(0, up.start().waitFor());
        console = inNamespace("console", "com.bellarex.standin.ConsoleStandIn", "--name", "Den", "--type", "PS5", "--regist-key", KEY, "--bind", "0.0.0.0").start();
        BufferedReader output = new BufferedReader(new InputStreamReader(console.getInputStream()));
        // Reads lines until the console JVM prints its startup line. If the stream ends first, the
        // loop simply stops.
        for (String line = output.readLine(); line != null && !line.contains("Console stand-in Den"); line = output.readLine()) {
            // wait until it listens
        }
        // The rest of the console's output is drained on a daemon thread, so a full pipe cannot
        // block the child.
        Thread.ofPlatform().daemon().start(() -> output.lines().forEach(line -> { }));
    }

    @AfterAll
    static void down() throws Exception {
        if (console != null) {
            // The console is stopped before its namespace is torn down.
            console.destroy();
            console.waitFor();
        }
        ProcessBuilder down = new ProcessBuilder("scripts/netns.sh", "down");
        down.environment().put("RP_NETNS", NETNS);
        down.start().waitFor();
    }

    static String loopbackAddress() {
        ThreadLocalRandom random = ThreadLocalRandom.current();
        // Picks 127.a.b.c with a and c in 1 to 254 and b in 0 to 255. Each test thus binds its own
        // loopback address, and collisions between tests are unlikely.
        return "127." + random.nextInt(1, 255) + "." + random.nextInt(256) + "." + random.nextInt(1, 255);
    }

    /** The first request to a path ending so; the account-server calls run beside the LAN wake-up. */
    static AccountServerStandIn.Request request(AccountServerStandIn accountServer, String pathEnd) throws InterruptedException {
        // Polls every 100 ms for up to 50 rounds, about 5 s, because the account-server requests
        // arrive asynchronously.
        for (int i = 0; i < 50; i++) {
            for (AccountServerStandIn.Request request : accountServer.requests) {
                if (request.path().endsWith(pathEnd)) {
                    return request;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no request to " + pathEnd + " in " + accountServer.requests);
    }

    @Test
    void broadcastSearchFindsTheConsoleInTheNamespacePair() throws Exception {
        // The expected text holds the name, type, status and the console's address in its
        // namespace.
        assertEquals("found Den PS5 503 10.77.0.2", client("discover", "PS5", "Den", "3000"));
    }

    @Test
    void directSearchFindsTheConsoleAtItsAddressOnly() throws Exception {
        assertEquals("found Den PS5 503 10.77.0.2", client("direct", "10.77.0.2", "PS5", "Den", "3000"));
        assertEquals("not found", client("direct", "10.77.0.9", "PS5", "Den", "1000"));
    }

    @Test
    void wakeUpWithTheKeyWakesTheConsoleAndAMalformedKeyIsReported() throws Exception {
        String ip = loopbackAddress();
        try (ConsoleStandIn standIn = new ConsoleStandIn("--name", "Den", "--type", "PS5", "--regist-key", KEY, "--bind", ip)) {
            standIn.start();
            // The key "7a7a" gives MALFORMED_REGISTRATION_KEY, and the console's awake flag stays
            // false.
            assertEquals("error MALFORMED_REGISTRATION_KEY", run("wake", ip, "7a7a", "PS5"));
            assertFalse(standIn.awake);
            assertEquals("wakeup sent " + ip + " true", run("wake", ip, KEY, "PS5"));
            assertTrue(standIn.awake);
        }
    }

    @Test
    void aListenerRegisteredWhileAWakeUpNotifiesCostsTheOthersNoCallback() throws Exception {
        PSDiscoveryHandler handler = DiscoverServiceBuilder.buildDiscoverService();
        Outcome first = new Outcome();
        Outcome second = new Outcome();
        CountDownLatch notifying = new CountDownLatch(1);
        CountDownLatch registered = new CountDownLatch(1);
        // The first listener's callback holds the notification until the registration below is done (at most 1 s).
        first.thenRun(() -> {
            notifying.countDown();
            try {
                registered.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException _) {
            }
        });
        handler.registerListener(first);
        handler.registerListener(second);
        // The malformed key makes the handler notify its listeners with an error.
        handler.wakeUpPS(loopbackAddress(), "7a7a", DeviceType.PS5, true, true);
        assertTrue(notifying.await(10, TimeUnit.SECONDS));
        // This registration happens while first's callback is still blocked; second must still get
        // its callback.
        handler.registerListener(new Outcome());
        // Releases first's callback, which would otherwise wait out its full 1 s.
        registered.countDown();
        assertEquals("error MALFORMED_REGISTRATION_KEY", second.get(10, TimeUnit.SECONDS));
    }

    @Test
    void psnWakeUpCommandsTheClientNamedLikeTheConsole() throws Exception {
        String ip = loopbackAddress();
        try (ConsoleStandIn standIn = new ConsoleStandIn("--name", "Attic", "--type", "PS5", "--regist-key", KEY, "--bind", ip);
             AccountServerStandIn accountServer = new AccountServerStandIn(0)) {
            standIn.start();
            // Two clients are registered, and the wake command is expected only for the one named
            // like the console, "Attic".
            accountServer.clients.put("Den", "duid-den");
            accountServer.clients.put("Attic", "duid-attic");
            accountServer.start();
            // Sends every non-loopback request of the shared client to the AccountServerStandIn.
            // It is cleared in finally so later tests are not redirected.
            System.setProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY, accountServer.baseAddress());
            assertEquals("wakeup sent " + ip + " true", run("psn-wake", ip, KEY, "PS5", "Attic", "http://unused"));
            // The test parses the body of the first /commands request as JSON and checks
            // commandDetail.duid.
            assertEquals("duid-attic", new JSONObject(request(accountServer, "/commands").body()).getJSONObject("commandDetail").getString("duid"));
        } finally {
            System.clearProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY);
        }
    }

    @Test
    void psnWakeUpWithoutATypeGoesThroughTheProfileAndWakesAsPs4() throws Exception {
        String ip = loopbackAddress();
        try (ConsoleStandIn standIn = new ConsoleStandIn("--name", "Den", "--type", "PS4", "--regist-key", KEY, "--bind", ip);
             AccountServerStandIn accountServer = new AccountServerStandIn(0)) {
            standIn.start();
            accountServer.start();
            // With type "-" the handler gets no type. The profile URL points straight at the
            // AccountServerStandIn, so the system property is not set here.
            assertEquals("wakeup sent " + ip + " true", run("psn-wake", ip, KEY, "-", "Den", accountServer.baseAddress() + "/"));
            // The query platform=PS4 shows that the wake-up was sent as PS4.
            assertEquals("platform=PS4", request(accountServer, "/userProfile/v1/users/me/remoteConsole/wakeUp").query());
        }
    }
}
