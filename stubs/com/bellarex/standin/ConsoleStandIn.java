package com.bellarex.standin;

import com.bellarex.remoteplay.data.DeviceType;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

import org.tinylog.Logger;

/**
 * Stand-in for the games console, which cannot be had here: answers on this machine what the library
 * sends. Holds the console's state (name, type, PIN, registration key, awake flag, what it was asked);
 * each protocol part is its own class next to this one, started by {@link #start()}.
 * <p>
 * Run: {@code java -cp target/classes:$(cat cp.txt) com.bellarex.standin.ConsoleStandIn --name NAME
 * --type PS5|PS4 --pin 12345678 --regist-key HEX --bind ADDR}; tests pass the same options to the
 * constructor. {@code --account-server PORT --duid DUID} also starts the account-server stand-in with this
 * console attached for remote play.
 */
public final class ConsoleStandIn implements AutoCloseable {

    public final String name;
    public final DeviceType type;
    public final String pin;
    public final String bindAddress;
    public final String hostId = HexFormat.of().withUpperCase().toHexDigits(ThreadLocalRandom.current().nextLong());
    /** Hex whose decoded text is hex; the wake-up credential is that text read as a number. */
    public volatile String registKey;
    /** Hex; the session cipher's key, issued with the registration key at pairing. */
    public volatile String rpKey;
    public volatile boolean awake;
    /** One line per message that arrived, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final List<AutoCloseable> parts = new ArrayList<>();
    /** The UDP port of remote play (hole punch, reliable UDP); see {@link RemotePlayResponder}. */
    RemotePlayResponder remotePlay;
    /** The session the last session init opened; see {@link SessionResponder}. */
    volatile SessionResponder session;
    /** The media stream of the last Takion session, and what its client sent back; see {@link StreamSender}. */
    public volatile StreamSender stream;
    /** The events a run asks the console to send, and its answers to the client's commands; see {@link ConsoleControls}. */
    public final ConsoleControls controls = new ConsoleControls(this);
    /** The network test's limits: the largest datagrams (IP size) it lets in and out, and its echo delay in ms. */
    public final int mtuIn;
    public final int mtuOut;
    public final int echoDelay;

    /** Takes the options of {@link #main}: {@code --name --type --pin --regist-key --bind}, and {@code --mtu-in --mtu-out --echo-delay}. */
    public ConsoleStandIn(String... args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        name = options.getOrDefault("--name", "StandIn");
        type = DeviceType.valueOf(options.getOrDefault("--type", "PS5"));
        pin = options.getOrDefault("--pin", "12345678");
        registKey = options.get("--regist-key");
        bindAddress = options.getOrDefault("--bind", "127.0.0.1");
        mtuIn = Integer.parseInt(options.getOrDefault("--mtu-in", "1454"));
        mtuOut = Integer.parseInt(options.getOrDefault("--mtu-out", "1454"));
        echoDelay = Integer.parseInt(options.getOrDefault("--echo-delay", "0"));
    }

    public void start() throws Exception {
        parts.add(new DiscoveryResponder(this));
        parts.add(remotePlay = new RemotePlayResponder(this));
        parts.add(new ConsoleTcpServer(this));
        parts.add(new SenkushaResponder(this));
        parts.add(new TakionResponder(this));
        Logger.info("Console stand-in {} ({}) on {}", name, type, bindAddress);
    }

    void record(String request) {
        requests.add(request);
        Logger.info("Console stand-in got: {}", request);
    }

    /** The {@code user-credential} a wake-up must carry, or null without a registration key. */
    String wakeCredential() {
        String key = registKey;
        try {
            return key == null ? null : Long.toString(Long.parseLong(new String(HexFormat.of().parseHex(key), StandardCharsets.UTF_8), 16));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void close() {
        for (AutoCloseable part : parts) {
            try {
                part.close();
            } catch (Exception e) {
                Logger.warn(e, "Could not close {}", part);
            }
        }
        parts.clear();
        stopStream();
        SessionResponder current = session;
        if (current != null) {
            current.close();
        }
    }

    void stopStream() {
        StreamSender current = stream;
        stream = null;
        if (current != null) {
            current.close();
        }
    }

    public static void main(String[] args) throws Exception {
        ConsoleStandIn console = new ConsoleStandIn(args);
        console.start();
        Runtime.getRuntime().addShutdownHook(new Thread(console::close));
        RemotePlaySessions.startAccountServer(console, args);
        Thread.currentThread().join();
    }
}
