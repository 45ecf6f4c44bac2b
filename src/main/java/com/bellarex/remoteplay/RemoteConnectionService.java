package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.ByteUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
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
 * exchange. A console message carries its sequence in the first two payload bytes and one frame
 * after them, and is confirmed as the exchange confirms a reply. Frames to the console go out in
 * messages numbered on from the exchange's local sequence.
 */
public final class RemoteConnectionService extends PSConnectionWorker {
    private final DatagramChannel channel;
    private final InetSocketAddress remoteAddress;
    /**
     * Counted down once the session id is in and the network test has finished; the initializer
     * starts the stream after it.
     */
    private final CountDownLatch establishedLatch;
    /**
     * Counted down by the initializer when its network test has finished.
     */
    private final CountDownLatch testedLatch;
    private final StringBox sessionContext;
    private final SenkushaCipher controlCipher;
    /**
     * The next outgoing cipher counter, carried on from the ctrl request.
     */
    private int sendCounter;
    /**
     * The console's next cipher counter: 1 when it used one for RP-Server-Type, else 0.
     */
    private int recvCounter;
    /**
     * The reliable-UDP local sequence; every packet sent takes the next one.
     */
    private int rudpSequence;
    private final boolean verbose;
    private final boolean isPs5;
    private final boolean initiallyBlocked;
    private final Action closeAction;
    private final Consumer<Consumer<PSConnectionListener>> stateListener;
    private final IntConsumer padDropped;
    private final IntConsumer feedbackGate;
    private final Supplier<Boolean> running;
    private final Object writeLock = new Object();
    private boolean canDisplay = false;
    private boolean cannotDisplay = false;
    private boolean waitingForPin = false;
    private volatile boolean sessionIdReceived;

    public RemoteConnectionService(DatagramChannel channel, InetAddress remoteHost, int port, CountDownLatch establishedLatch, CountDownLatch testedLatch, StringBox sessionContext, SenkushaCipher controlCipher, int sendCounter, int recvCounter, int rudpSequence, boolean verbose, boolean isPs5, boolean initiallyBlocked, Action closeAction, Consumer<Consumer<PSConnectionListener>> stateListener, IntConsumer padDropped, IntConsumer feedbackGate, Supplier<Boolean> running) {
        this.channel = channel;
        this.remoteAddress = new InetSocketAddress(remoteHost, port);
        this.establishedLatch = establishedLatch;
        this.testedLatch = testedLatch;
        this.sessionContext = sessionContext;
        this.controlCipher = controlCipher;
        this.sendCounter = sendCounter;
        this.recvCounter = recvCounter;
        this.rudpSequence = rudpSequence;
        this.verbose = verbose;
        this.isPs5 = isPs5;
        this.initiallyBlocked = initiallyBlocked;
        this.closeAction = closeAction;
        this.stateListener = stateListener;
        this.padDropped = padDropped;
        this.feedbackGate = feedbackGate;
        this.running = running;
    }

    @Override
    public final void run() {
        try {
            try {
                this.setPriority(4);
            } catch (SecurityException ignored) {
            }

            Logger.info("*** Start RemoteConnectionServiceThread (PS5: {}) ***", this.isPs5);
            if (this.initiallyBlocked) {
                this.stateListener.accept(PSConnectionListener::onPSStreamCannotBeDisplayed);
            }

            byte[] buffer = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
            long lastReceived = System.currentTimeMillis();
            do {
                if (this.sessionIdReceived && this.testedLatch.getCount() == 0L) {
                    this.establishedLatch.countDown();
                }

                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    // The channel keeps the exchange's 100 ms timeout, so the latches are looked
                    // at while the console is silent; 35 s of silence ends the session as on the
                    // LAN.
                    this.channel.socket().receive(packet);
                } catch (SocketTimeoutException ex) {
                    if (System.currentTimeMillis() - lastReceived >= RpConstants.CONNECTION_SERVICE_TIMEOUT) {
                        throw ex;
                    }
                    continue;
                }

                if (packet.getLength() < 8 || !this.remoteAddress.equals(packet.getSocketAddress())) {
                    continue;
                }

                // Only a message holding one whole frame is read; anything else on the channel (a
                // late reply of the exchange, a finish) is passed over.
                RudpPacket message = SessionPacketBuilder.parsePacket(Arrays.copyOf(buffer, packet.getLength()));
                if (message.sequence != PacketType.Message.code || message.payload.length < 2 + RpConstants.CTRL_PACKET_HEADER_SIZE
                        || ByteUtil.intByteArrayToInt(message.payload[2], message.payload[3], message.payload[4], message.payload[5]) != message.payload.length - 2 - RpConstants.CTRL_PACKET_HEADER_SIZE) {
                    continue;
                }

                lastReceived = System.currentTimeMillis();
                int consoleSequence = ByteUtil.shortByteArrayToUnsignedShort(message.payload[0], message.payload[1]);
                synchronized (this.writeLock) {
                    this.sendPacket(SessionPacketBuilder.buildConfirmation(++this.rudpSequence, consoleSequence + 1));
                }
                this.handleFrame(message.payload);
            } while (this.running.get());
        } catch (SocketTimeoutException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: The connection to the PS timed out");
        } catch (Exception ex) {
            if (this.running.get() && !this.isInterrupted()) {
                Logger.error(ex, "[RemoteConnectionServiceThread]: An unexpected exception occurred in RemoteConnectionServiceThread");
            }
        } finally {
            // Waiters are never left blocked if the loop ends before a session id arrives.
            this.establishedLatch.countDown();
        }

        this.closeAction.run();
        this.stateListener.accept(PSConnectionListener::onPSDisconnect);
    }

    /**
     * One frame after the two sequence bytes; every frame with a payload uses one inbound counter.
     */
    private void handleFrame(byte[] message) throws IOException {
        int commandType = ByteUtil.shortByteArrayToUnsignedShort(message[6], message[7]);
        byte[] encrypted = Arrays.copyOfRange(message, 2 + RpConstants.CTRL_PACKET_HEADER_SIZE, message.length);
        byte[] decrypted = encrypted.length == 0 ? null : this.controlCipher.decryptAt(encrypted, this.recvCounter);
        if (this.verbose) {
            Logger.debug("[RemoteConnectionServiceThread]: ctrl message 0x{} with {} payload bytes", Integer.toHexString(commandType), encrypted.length);
        }

        switch (commandType) {
            case 1 -> {
                if (decrypted != null && decrypted[0] == 1) {
                    this.canDisplay = true;
                } else if (decrypted != null && decrypted[0] == 0 && !this.cannotDisplay) {
                    this.canDisplay = false;
                    Logger.info("Received Ctrl message that stream can be displayed");
                    this.stateListener.accept(PSConnectionListener::onPSStreamCanBeDisplayed);
                }
            }
            case 4 -> {
                this.waitingForPin = true;
                this.stateListener.accept(PSConnectionListener::onPSPinRequest);
            }
            case 5 -> {
                if (decrypted != null && this.waitingForPin) {
                    if (decrypted[0] == 1) {
                        this.stateListener.accept(PSConnectionListener::onPSPinInvalid);
                    }
                    if (decrypted[0] == 2) {
                        this.stateListener.accept(PSConnectionListener::onPSLoginNotPossible);
                    }
                }
            }
            case 10 -> handlePadDrop(decrypted, this.padDropped, this.stateListener);
            case 32776 -> handlePadJoinLeaveResult(true, decrypted, this.stateListener);
            case 32777 -> handlePadJoinLeaveResult(false, decrypted, this.stateListener);
            case 100 -> handlePasscodeRequest(decrypted, this.stateListener);
            case 97 -> {
                // As on the LAN, an inbound counter that drifted is looked for near the current one.
                if (decrypted != null && !isValidHeader(decrypted)) {
                    for (int counter = Math.max(this.recvCounter - 32, 0); counter <= this.recvCounter + 32; counter++) {
                        byte[] candidate = this.controlCipher.decryptAt(encrypted, counter);
                        if (isValidHeader(candidate)) {
                            Logger.warn("[RemoteConnectionServiceThread]: inbound ctrl counter was {} but the identity message decrypts at {}, re-anchoring the channel", this.recvCounter, counter);
                            this.recvCounter = counter;
                            decrypted = candidate;
                            break;
                        }
                    }
                }
                handleIdentityMessage(decrypted, this.stateListener);
            }
            case 22 -> {
                if (decrypted != null && decrypted.length >= 2) {
                    boolean displayable = decrypted[0] == 1 && (decrypted[1] & 255) == 255;
                    if (this.canDisplay && !displayable && !this.cannotDisplay) {
                        this.stateListener.accept(PSConnectionListener::onPSStreamCannotBeDisplayed);
                        Logger.info("Received Ctrl message that the stream can't be displayed because of some content that can't be streamed");
                        this.cannotDisplay = true;
                    }
                    if (this.cannotDisplay && displayable) {
                        this.cannotDisplay = false;
                    }
                }
            }
            case 32872 -> handlePs5JoinResult(decrypted, this.feedbackGate, this.stateListener);
            case 51 -> {
                if (!this.sessionIdReceived) {
                    this.waitingForPin = false;
                    String sessionId = "";
                    if (decrypted != null) {
                        SessionIdProbe probe = PSConnectionWorker.scanPayloads(candidate -> this.controlCipher.decryptAt(encrypted, candidate));
                        if (probe.isAnchored()) {
                            this.recvCounter = probe.counter;
                        }
                        if (probe.sessionId() != null) {
                            sessionId = probe.sessionId();
                        } else {
                            Logger.info("[RemoteConnectionServiceThread]: no counter produced a recognisable session id; the most readable candidate was counter {}: '{}'", probe.bestCounter, PSConnectionWorker.toPrintable(probe.bestPayload));
                        }
                    }
                    boolean readableSessionId = !sessionId.isEmpty();
                    if (!readableSessionId) {
                        sessionId = Long.toString(System.currentTimeMillis() / 1000L) + SecureRandomStrings.generate(64);
                    }
                    this.sessionContext.value = sessionId;
                    // The id is in place before the loop looks at the latches again.
                    this.sessionIdReceived = true;
                    Logger.info("[RemoteConnectionServiceThread]: Received session id, using {} one", readableSessionId ? "the console's" : "a generated");
                }
            }
            case 254 -> this.writeBytes(RpConstants.KEEP_ALIVE_PACKET);
            default -> {
            }
        }

        if (encrypted.length > 0) {
            ++this.recvCounter;
        }
    }

    @Override
    public final void log(String identity) {
        try {
            synchronized (this.writeLock) {
                byte[] encryptedIdentity = this.controlCipher.encryptAt(identity.getBytes(StandardCharsets.UTF_8), this.sendCounter++);
                this.writeBytes(ByteUtil.concatenateArrays(RpConstants.PIN_RESPONSE_PACKET, encryptedIdentity));
            }
        } catch (IOException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: An IOException exception occurred while sending profile Pin");
        }
    }

    @Override
    public final void connect() {
        try {
            synchronized (this.writeLock) {
                byte[] encrypted = this.controlCipher.encryptAt(new byte[2], this.sendCounter++);
                this.writeBytes(ByteUtil.concatenateArrays(RpConstants.MICROPHONE_REQUEST, encrypted));
            }
        } catch (IOException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: An IOException exception occurred while sending microphone request");
        }
    }

    @Override
    public final void setReady(boolean ready) {
        try {
            byte[] status = ready ? new byte[]{(byte) 0, (byte) 1, (byte) 0, (byte) 89} : new byte[]{(byte) 0, (byte) 1, (byte) 1, (byte) 89};
            synchronized (this.writeLock) {
                byte[] encrypted = this.controlCipher.encryptAt(status, this.sendCounter++);
                this.writeBytes(ByteUtil.concatenateArrays(RpConstants.MICROPHONE_STATUS, encrypted));
            }
        } catch (IOException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: An IOException exception occurred while sending microphone status");
        }
    }

    @Override
    public final void disconnect() {
        try {
            this.writeBytes(RpConstants.REST_MODE_PACKAGE);
        } catch (IOException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: An IOException exception occurred while sending rest mode");
        }
    }

    @Override
    public final void handlePacket(int ctrlMessageType, byte[] message) {
        try {
            synchronized (this.writeLock) {
                byte[] encrypted = this.controlCipher.encryptAt(message == null ? new byte[0] : message, this.sendCounter++);
                this.writeBytes(ByteUtil.concatenateArrays(RpConstants.buildCtrlHeader(ctrlMessageType, encrypted.length), encrypted));
            }
        } catch (IOException ex) {
            Logger.error(ex, "[RemoteConnectionServiceThread]: An IOException exception occurred while sending ctrl message type 0x{}", Integer.toHexString(ctrlMessageType));
        }
    }

    /**
     * One frame in a reliable-UDP message.
     */
    private void writeBytes(byte[] frame) throws IOException {
        synchronized (this.writeLock) {
            this.sendPacket(SessionPacketBuilder.buildDataMessage(++this.rudpSequence, frame));
        }
    }

    private void sendPacket(byte[] packet) throws IOException {
        this.channel.send(ByteBuffer.wrap(packet), this.remoteAddress);
    }
}
