package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.handler.feedback.FeedbackDataBus;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.standin.ConsoleStandIn;

import java.lang.ref.Reference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import static com.bellarex.remoteplay.LanConnectTest.REGIST_KEY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * C3–C10 through the public handler during LAN sessions with the console stand-in: one session for
 * the events and controls, ended by disconnectRemotePlay; one ended by rest mode, one by the
 * console's DISCONNECT; dispose in a JVM of its own, since it ends the library's service for good.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LanSessionControlsTest {

    private final String ip = DiscoveryTest.loopbackAddress();
    /**
     * Filled by the recorder for every test; open() clears it, so after a reconnect only the new
     * session's callbacks remain.
     */
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private final PSConnectionListener listener = LanConnectTest.recorder(calls);
    private ConsoleStandIn standIn;
    private PSConnectionHandler handler;

    /**
     * The PER_CLASS lifecycle lets this non-static method set the fields that every ordered test
     * then reuses.
     */
    @BeforeAll
    void connect() throws Exception {
        standIn = LanConnectTest.standIn(ip);
        ConnectionServiceBuilder.initializeLib();
        handler = ConnectionServiceBuilder.buildConnectionService();
        open(handler, listener, calls, ip);
    }

    /**
     * Runs even if a test failed; normally the session has already ended in test 9 by then.
     */
    @AfterAll
    void close() throws Exception {
        LanConnectTest.disconnect(handler);
        handler.unregisterListener(listener);
        standIn.close();
    }

    /** Connects (again) and waits for onPSConnect; what the listener got before is dropped. */
    static void open(PSConnectionHandler handler, PSConnectionListener listener, BlockingQueue<String> calls, String ip) throws InterruptedException {
        // Removes the listener before connect is handed it again, so a reconnect starts from the
        // same registration state as the first connect.
        handler.unregisterListener(listener);
        LanConnectTest.connect(handler, listener, ip, REGIST_KEY, new StreamSettings(true, false));
        await(calls, "onPSConnect");
        // Drops onPSConnect and anything earlier, so later waits cannot match leftovers of this or
        // a previous session.
        calls.clear();
    }

    /** Waits until every one of the callbacks has come, in any order and among others. */
    static void await(BlockingQueue<String> calls, String... expected) throws InterruptedException {
        // Each arriving callback removes one matching entry; List.remove(Object) takes only the
        // first, so a name listed twice must arrive twice, and unmatched calls are kept in seen
        // only for the failure message.
        List<String> missing = new ArrayList<>(Arrays.asList(expected));
        List<String> seen = new ArrayList<>();
        // One 10 s deadline covers all expected callbacks, not 10 s each; once it passes, poll
        // with a non-positive timeout returns null at once on an empty queue.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!missing.isEmpty()) {
            String call = calls.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS);
            if (call == null) {
                fail("missing " + missing + ", got " + seen);
            }
            seen.add(call);
            missing.remove(call);
        }
    }

    /** The number of lines the stand-in recorded that start so. */
    private long recorded(String start) {
        return standIn.requests.stream().filter(line -> line.startsWith(start)).count();
    }

    /** Waits for the stand-in to record a line starting so, and returns it. */
    static String awaitRecord(ConsoleStandIn standIn, String start) throws InterruptedException {
        // Scans the whole log up to 100 times, 50 ms apart (about 5 s), returning the first match
        // or null so callers can assertNotNull it.
        for (int i = 0; i < 100; i++) {
            for (String line : standIn.requests) {
                if (line.startsWith(start)) {
                    return line;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Waits for the end of the session: onPSDisconnect within 3 s, the session inactive, then past the
     * teardown's own stop 150 ms after the call (see {@link LanConnectTest#disconnect}).
     */
    private void ended() throws InterruptedException {
        long start = System.nanoTime();
        await(calls, "onPSDisconnect");
        // The 3 s limit counts from entry here, which directly follows the call that ends the
        // session.
        assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
        assertFalse(handler.isRemotePlaySessionActive());
        // 500 ms leaves margin past the 150 ms stop, so the next open() does not overlap it.
        Thread.sleep(500);
    }

    @Test
    @Order(1)
    void theConsolesEventsReachTheListenerWithItsValues() throws Exception {
        byte[] left = HexUtil.unhexlify("0102030405060708090a");
        byte[] right = HexUtil.unhexlify("1112131415161718191a");
        byte[] haptic = new byte[120];
        Arrays.fill(haptic, (byte) 0x5a);
        standIn.controls.rumble(0, 40, 90);
        standIn.controls.padInfo(0, 10, 20, 30, 5, 6);
        standIn.controls.triggerEffects(0, 0x21, 0x26, left, right);
        standIn.controls.sendDisplayStatus(1);
        standIn.controls.sendContentStatus(0, 0);
        // padInfo(0, 10, 20, 30, 5, 6) surfaces as three callbacks (LED 10 20 30, haptic 5,
        // trigger 6), and the trigger modes 0x21 and 0x26 come back in decimal as 33 and 38 with
        // the byte arrays in hex.
        await(calls, "onPSRumbleEvent 0 40 90", "onPSControllerLedColor 0 10 20 30", "onPSHapticIntensityChanged 5",
                "onPSAdaptiveTriggerIntensityChanged 6", "onPSAdaptiveTriggerFeedbackEvent 0 33 38 " + HexUtil.hexlify(left) + " " + HexUtil.hexlify(right),
                "onPSStreamCannotBeDisplayed");
        // Reverses both statuses set above; only after both does the test expect
        // onPSStreamCanBeDisplayed.
        standIn.controls.sendContentStatus(1, 0xFF);
        standIn.controls.sendDisplayStatus(0);
        await(calls, "onPSStreamCanBeDisplayed");
        // The client's audio ring drops a packet that comes while it is full, so the unit goes out until one is taken.
        String hapticCall = "onPSHapticFeedbackEvent 0 " + HexUtil.hexlify(haptic);
        // Resends the same 120-byte unit every 100 ms, at most 20 times, until the queue holds the
        // call; contains does not remove it, so await below then consumes it.
        for (int i = 0; i < 20 && !calls.contains(hapticCall); i++) {
            standIn.controls.hapticAudio(haptic);
            Thread.sleep(100);
        }
        await(calls, hapticCall);
    }

    @Test
    @Order(2)
    void wrongPinsGivePinInvalidThenLoginNotPossible() throws Exception {
        // Three wrong PINs in a row: the first two must give onPSPinInvalid, the third
        // onPSLoginNotPossible.
        standIn.controls.requestPin();
        await(calls, "onPSPinRequest");
        // Each answer is read with the next inbound counter: the second only decrypts if the first took one.
        handler.sendPin("0000");
        await(calls, "onPSPinInvalid");
        handler.sendPin("0001");
        await(calls, "onPSPinInvalid");
        handler.sendPin("0002");
        await(calls, "onPSLoginNotPossible");
    }

    @Test
    @Order(3)
    void aControlFrameLongerThanTheClientsBufferIsPassedOverAndTheNextOneRead() throws Exception {
        // 600 payload bytes do not fit the 512-byte buffer; the display status after it decrypts only with the counter it took.
        standIn.controls.sendControl(0x0200, new byte[600]);
        standIn.controls.sendDisplayStatus(0);
        await(calls, "onPSStreamCanBeDisplayed");
    }

    @Test
    @Order(4)
    void padsJoinAndLeaveAndOfferedFeedbackReachesTheConsole() throws Exception {
        handler.sendControllerConnection();
        // awaitRecord returns null after about 5 s, so a missing record fails here.
        assertNotNull(awaitRecord(standIn, "UDP 9296 controller connection pad 0 connected true"));
        // Pad 1 is not in play yet: its LED colour waits until the pad joins.
        standIn.controls.padInfo(1, 1, 2, 3, 5, 6);
        // The pause lets pad 1's LED event arrive before the join, so its callback after the join
        // shows it was held.
        Thread.sleep(200);
        handler.sendControllerJoin(1);
        await(calls, "onPSPadJoinResult 1 0", "onPSControllerLedColor 1 1 2 3");
        // The four values are expected in the record as the run 0102030405060708, each as two
        // big-endian bytes, after a record that reads mac ok.
        FeedbackDataBus.getInstance(0).offerFeedbackState(0x0102, 0x0304, 0x0506, 0x0708);
        String feedback = awaitRecord(standIn, "UDP 9296 feedback state");
        assertTrue(feedback.startsWith("UDP 9296 feedback state mac ok ") && feedback.contains("0102030405060708"), feedback);
        handler.sendControllerLeave(1);
        await(calls, "onPSPadLeaveResult 1 0");
        assertNotNull(awaitRecord(standIn, "UDP 9296 controller connection pad 1 connected false"));
    }

    @Test
    @Order(5)
    void aUserJoinNeedingAPasscodeIsAskedForItAndItsAnswerReachesTheConsole() throws Exception {
        standIn.controls.accounts.put(1001L, "5678");
        handler.joinUser(1001L, 2);
        await(calls, "onPSUserJoinResult 2 3", "onPSUserJoinPasscodeRequired 2");
        handler.answerUserPasscode(2, "5678");
        await(calls, "onPSUserJoinResult 2 0");
        // The answer is expected as control 0x8064 with payload 02, then 35 36 37 38 (the ASCII of
        // 5678), then three zero bytes.
        assertNotNull(awaitRecord(standIn, "ctrl 0x8064 0235363738000000"));
        handler.joinUser(3003L, 3);
        await(calls, "onPSUserJoinAccountUnknown 3");
        handler.cancelUserPasscode(3);
        await(calls, "onPSPadLeaveResult 3 0");
    }

    @Test
    @Order(6)
    void microphoneRequestsAndAFrameReachTheConsole() throws Exception {
        handler.sendMicrophoneRequest();
        handler.sendMicrophoneStatus(true);
        byte[] opus = new byte[40];
        Arrays.fill(opus, (byte) 0x3c);
        AudioMessage frame = new AudioMessage(false);
        // opus.length << 8 | 1 puts 40 above the low byte and 1 in it: 40 × 256 + 1 = 10241.
        frame.setUp(0, 0, 0, 1, opus.length << 8 | 1, (byte) 0, opus.clone(), true);
        handler.sendAudioFrame(frame);
        assertNotNull(awaitRecord(standIn, "ctrl 0x0030 0000"));
        assertNotNull(awaitRecord(standIn, "ctrl 0x0036 00010059"));
        assertEquals("UDP 9296 mic audio mac ok " + HexUtil.hexlify(opus), awaitRecord(standIn, "UDP 9296 mic audio"));
    }

    @Test
    @Order(7)
    void anIdrRequestReachesTheConsoleAndAnotherOnResume() throws Exception {
        // The log is cumulative, so each wait asks for one more than the count before its step;
        // the resume therefore has to send a request of its own.
        long before = recorded("UDP 9296 idr request");
        handler.requestIdrFrame();
        assertTrue(awaitCount("UDP 9296 idr request", before + 1));
        long requested = recorded("UDP 9296 idr request");
        handler.pauseRemotePlayConnection();
        Thread.sleep(200);
        handler.resumeRemotePlayConnection();
        assertTrue(awaitCount("UDP 9296 idr request", requested + 1));
    }

    /** Waits up to 2 s for the stand-in to have recorded at least that many lines starting so. */
    private boolean awaitCount(String start, long count) throws InterruptedException {
        for (int i = 0; i < 40 && recorded(start) < count; i++) {
            Thread.sleep(50);
        }
        return recorded(start) >= count;
    }

    @Test
    @Order(8)
    void disconnectAndRestModeEndTheSessionPromptly() throws Exception {
        // A listener registered and then removed must get nothing from the disconnect below, which
        // otherCalls confirms after ended().
        BlockingQueue<String> otherCalls = new LinkedBlockingQueue<>();
        PSConnectionListener other = LanConnectTest.recorder(otherCalls);
        handler.registerListener(other);
        handler.unregisterListener(other);
        assertTrue(handler.isRemotePlaySessionActive());
        handler.disconnectRemotePlay();
        ended();
        assertTrue(otherCalls.isEmpty(), otherCalls.toString());

        // Reconnects the same handler; open() clears calls, so ended() waits for this session's
        // onPSDisconnect.
        open(handler, listener, calls, ip);
        handler.sendRestModeAndDisconnectFromConsole();
        ended();
        assertNotNull(awaitRecord(standIn, "ctrl 0x0050"));
    }

    @Test
    @Order(9)
    void aDisconnectFromTheConsoleEndsTheSession() throws Exception {
        open(handler, listener, calls, ip);
        standIn.controls.disconnect("Console shutting down");
        ended();
    }

    @Test
    @Order(10)
    void disposeEndsALiveSession() throws Exception {
        // Starts this class's main() with the same java binary and class path; output and errors
        // go to a temp file so a non-zero exit fails with the child's log as its message, and the
        // file stays behind when an assertion fails since delete comes last.
        Path log = Files.createTempFile("dispose", ".log");
        Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), LanSessionControlsTest.class.getName())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, child.exitValue(), Files.readString(log));
        Files.delete(log);
    }

    /** dispose() in a JVM of its own: exits 0 once it has ended a live session with the stand-in. */
    public static void main(String[] args) throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        try (ConsoleStandIn standIn = LanConnectTest.standIn(ip)) {
            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler handler = ConnectionServiceBuilder.buildConnectionService();
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            PSConnectionListener listener = LanConnectTest.recorder(calls);
            open(handler, listener, calls, ip);
            boolean disposed = handler.dispose();
            String disconnect = awaitRecord(standIn, "UDP 9296 disconnect");
            for (int i = 0; i < 50 && handler.isRemotePlaySessionActive(); i++) {
                Thread.sleep(100);
            }
            System.out.println("disposed " + disposed + ", console saw " + disconnect + ", active " + handler.isRemotePlaySessionActive());
            // Keeps the listener strongly reachable up to here, so it cannot be collected while
            // the session it records is disposed.
            Reference.reachabilityFence(listener);
            System.exit(disposed && disconnect != null && !handler.isRemotePlaySessionActive() ? 0 : 1);
        }
    }
}
