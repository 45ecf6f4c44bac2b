package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import org.tinylog.Logger;

/**
 * Reads the control channel of a remote session, the counterpart of ControlServiceThread: the same
 * frames (an 8-byte header with the payload length in bytes 0 to 3 and the command in bytes 4 and
 * 5, then the encrypted payload) travel in reliable-UDP messages on the channel of the ctrl
 * exchange, and ControlServiceThread's code handles and sends them; only the reading loop and
 * writeBytes are this channel's. A console message carries its sequence in the first two payload
 * bytes and one frame after them, and is confirmed as the exchange confirms a reply. Frames to the
 * console go out in messages numbered on from the exchange's local sequence.
 */
public final class RemoteConnectionService extends ControlServiceThread {
    private final DatagramChannel channel;
    private final InetSocketAddress remoteAddress;
    /**
     * Counted down once the session id is in and the network test has finished; the initializer
     * starts the stream after it.
     */
    private final CountDownLatch establishedLatch;
    /**
     * The initializer's completion latch, counted down when its network test has finished; this
     * class is the waiter it signals.
     */
    private final CountDownLatch testedLatch;
    /**
     * Counted down by the shared frame handling when command 51 has set the session id.
     */
    private final CountDownLatch sessionIdLatch;
    /**
     * The reliable-UDP local sequence; every packet sent takes the next one.
     */
    private int rudpSequence;
    private final boolean verbose;
    private final boolean isPs5;
    private final Object sequenceLock = new Object();

    public RemoteConnectionService(DatagramChannel channel, InetAddress remoteHost, int port, CountDownLatch establishedLatch, CountDownLatch testedLatch, StringBox sessionContext, SenkushaCipher controlCipher, int sendCounter, int recvCounter, int rudpSequence, boolean verbose, boolean isPs5, boolean initiallyBlocked, Action closeAction, Consumer<Consumer<PSConnectionListener>> stateListener, IntConsumer padDropped, IntConsumer feedbackGate, Supplier<Boolean> running) {
        // The latch is made before the super call so that the shared frame handling and
        // this.sessionIdLatch hold the same latch.
        CountDownLatch sessionIdLatch = new CountDownLatch(1);
        // No control socket: this class reads the channel and overrides writeBytes.
        super(null, sessionIdLatch, sessionContext, controlCipher, sendCounter, recvCounter, initiallyBlocked, closeAction, stateListener, padDropped, feedbackGate, running);
        this.channel = channel;
        this.remoteAddress = new InetSocketAddress(remoteHost, port);
        this.establishedLatch = establishedLatch;
        this.testedLatch = testedLatch;
        this.sessionIdLatch = sessionIdLatch;
        this.rudpSequence = rudpSequence;
        this.verbose = verbose;
        this.isPs5 = isPs5;
    }

    @Override
    public void run() {
        try {
            try {
                // Priority is only a hint; on a SecurityException the thread keeps its default
                // priority.
                this.setPriority(ThreadingUtil.THREAD_PRIORITY_LESS_FAVORABLE);
            } catch (SecurityException ignored) {
            }

            Logger.info("*** Start RemoteConnectionServiceThread (PS5: {}) ***", this.isPs5);
            // A session that starts blocked reports this once, before any message is read.
            if (this.initiallyBlocked) {
                this.stateListener.accept(PSConnectionListener::onPSStreamCannotBeDisplayed);
            }

            // One buffer serves every receive, so each accepted message is copied out before the
            // next receive overwrites it.
            byte[] buffer = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
            long lastReceived = System.currentTimeMillis();
            do {
                // This is checked at the top of each pass, so the established latch opens within
                // about one receive timeout after both conditions hold.
                if (this.sessionIdLatch.getCount() == 0L && this.testedLatch.getCount() == 0L) {
                    this.establishedLatch.countDown();
                }

                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    // The channel keeps the exchange's 100 ms timeout, so the latches are looked
                    // at while the console is silent; 35 s of silence ends the session as on the
                    // LAN.
                    this.channel.socket().receive(packet);
                } catch (SocketTimeoutException ex) {
                    // The rethrown timeout goes to the outer handler, which logs it and falls
                    // through to close the session.
                    if (System.currentTimeMillis() - lastReceived >= RpConstants.CONNECTION_SERVICE_TIMEOUT) {
                        throw ex;
                    }
                    // In a do-while, continue still evaluates running, so a stop is noticed on
                    // every timeout.
                    continue;
                }

                // Packets shorter than 8 bytes, or from any address and port other than the
                // console's, are dropped without being parsed.
                if (packet.getLength() < 8 || !this.remoteAddress.equals(packet.getSocketAddress())) {
                    continue;
                }

                // Only a message holding one whole frame is read; anything else on the channel (a
                // late reply of the exchange, a finish) is passed over.
                RudpPacket message = SessionPacketBuilder.parsePacket(Arrays.copyOf(buffer, packet.getLength()));
                // The frame's length field (payload bytes 2 to 5) must equal the bytes after the
                // 2-byte sequence and the 8-byte header; e.g. a 30-byte payload must declare 20.
                if (message.typeCode != PacketType.Message.code || message.payload.length < 2 + RpConstants.CTRL_PACKET_HEADER_SIZE
                        || ByteUtil.intByteArrayToInt(message.payload[2], message.payload[3], message.payload[4], message.payload[5]) != message.payload.length - 2 - RpConstants.CTRL_PACKET_HEADER_SIZE) {
                    continue;
                }

                // Only a well-formed frame from the console counts as traffic, so stray or
                // malformed packets do not hold off the 35 s timeout.
                lastReceived = System.currentTimeMillis();
                // Read as unsigned, so the value runs from 0 to 65535; the confirmation names the
                // next one, e.g. 7 gives 8.
                int consoleSequence = ByteUtil.shortByteArrayToUnsignedShort(message.payload[0], message.payload[1]);
                // The shared lock stops confirmations and writeBytes from taking the same sequence
                // number or sending out of number order.
                synchronized (this.sequenceLock) {
                    // The confirmation goes out before the frame is handled, so a failure in
                    // handleMessage leaves the message already confirmed.
                    this.sendPacket(SessionPacketBuilder.buildConfirmation(++this.rudpSequence, consoleSequence + 1));
                }
                // Dropping the 2 sequence bytes puts the frame header at index 0, with the command
                // at bytes 4 and 5.
                byte[] frame = Arrays.copyOfRange(message.payload, 2, message.payload.length);
                if (this.verbose) {
                    Logger.debug("[RemoteConnectionServiceThread]: ctrl message 0x{} with {} payload bytes", Integer.toHexString(ByteUtil.shortByteArrayToUnsignedShort(frame[4], frame[5])), frame.length - RpConstants.CTRL_PACKET_HEADER_SIZE);
                }
                // The payload length and the whole frame length are passed; the check above makes
                // the first match the header's length field.
                this.handleMessage(frame, frame.length - RpConstants.CTRL_PACKET_HEADER_SIZE, frame.length);
            } while (this.running.get());
        } catch (SocketTimeoutException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: The connection to the PS timed out");
        } catch (Exception ex) {
            // An exception while stopping or after an interrupt is expected, so it is not logged
            // as an error.
            if (this.running.get() && !this.isInterrupted()) {
                Logger.error(ex, "[RemoteConnectionServiceThread]: An unexpected exception occurred in RemoteConnectionServiceThread");
            }
        } finally {
            // Waiters are never left blocked if the loop ends before a session id arrives.
            this.establishedLatch.countDown();
        }

        // This runs after a normal end, a timeout or any caught exception, so the session is
        // closed and its end reported.
        this.closeAction.run();
        this.stateListener.accept(PSConnectionListener::onPSDisconnect);
    }

    /**
     * One frame in a reliable-UDP message.
     */
    @Override
    void writeBytes(byte[] frame) throws IOException {
        synchronized (this.sequenceLock) {
            // Each frame takes the next number under the same lock as the confirmations, so no
            // number is used twice.
            this.sendPacket(SessionPacketBuilder.buildDataMessage(++this.rudpSequence, frame));
        }
    }

    private void sendPacket(byte[] packet) throws IOException {
        // Every packet goes to the console address and port fixed at construction.
        this.channel.send(ByteBuffer.wrap(packet), this.remoteAddress);
    }
}
