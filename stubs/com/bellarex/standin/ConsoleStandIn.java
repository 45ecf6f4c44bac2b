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
 * constructor.
 */
public final class ConsoleStandIn implements AutoCloseable {

    public final String name;
    public final DeviceType type;
    public final String pin;
    public final String bindAddress;
    public final String hostId = HexFormat.of().withUpperCase().toHexDigits(ThreadLocalRandom.current().nextLong());
    /** Hex whose decoded text is hex; the wake-up credential is that text read as a number. */
    public volatile String registKey;
    public volatile boolean awake;
    /** One line per message that arrived, in arrival order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final List<AutoCloseable> parts = new ArrayList<>();

    /** Takes the options of {@link #main}: {@code --name --type --pin --regist-key --bind}. */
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
    }

    public void start() throws Exception {
        parts.add(new DiscoveryResponder(this));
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
    }

    public static void main(String[] args) throws Exception {
        ConsoleStandIn console = new ConsoleStandIn(args);
        console.start();
        Runtime.getRuntime().addShutdownHook(new Thread(console::close));
        Thread.currentThread().join();
    }
}
