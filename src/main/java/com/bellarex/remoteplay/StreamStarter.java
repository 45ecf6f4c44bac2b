/*
 * Sets up and tears down one streaming session over UDP. connectStream and connectRemote make up
 * to three attempts through attemptConnect, which walks the TakionProtocol handshake steps. When
 * the handshake succeeds, attemptConnect starts a video and an audio Disruptor, a feedback sender,
 * an optional congestion reporter, a one-shot timer and the ControlStreamThread, which is given
 * both ring buffers. connectToken and connectTombstone let a newer connect call, or a changed
 * token, stop an older one between steps. The volatile running flag is set before any worker
 * starts and cleared first by stopAll, which then interrupts, halts and releases each worker and
 * nulls its field.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$DisconnectPayload;
import GK.takion.proto.Takion$EventCode;
import GK.takion.proto.Takion$TakionMessage;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.data.AudioVolume;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.handler.feedback.FeedbackDataBus;
import com.bellarex.remoteplay.message.feedback.FeedbackHistoryMessage;
import com.bellarex.remoteplay.message.feedback.FeedbackMessage;
import com.bellarex.remoteplay.setting.BitrateMode;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;
import com.lmax.disruptor.BlockingWaitStrategy;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.RingBuffer;
import com.lmax.disruptor.WaitStrategy;
import com.lmax.disruptor.dsl.Disruptor;
import com.lmax.disruptor.dsl.ProducerType;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.net.UnknownHostException;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLongArray;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.jetbrains.annotations.NotNull;
import org.tinylog.Logger;

/**
 * Holds the workers of one session at a time, since every successful attemptConnect overwrites the
 * worker fields. Listener callbacks fan out version, colour, sensor-reset, demo-end and error
 * events.
 */
public final class StreamStarter  {

    /**
     * Set by attemptConnect and nulled by stopAll; each caller below reads it once into a local,
     * so a concurrent stopAll cannot null it between the check and the call.
     */
    ControlStreamThread streamHandler;
    private Thread congestionThread;
    private Thread feedbackThread;
    private Timer timeoutTimer;
    /**
     * One slot per pad index 0..3. The value -1 means no request sequence is awaiting
     * acknowledgement; the initializer and clearControllerRequestSequence store it, and
     * isControllerPending tests against it.
     */
    final AtomicLongArray pendingAckSequences = new AtomicLongArray(4);

    volatile int controllerStatusValue = 1;
    volatile long idrRequestSequence = -1;

    {
        // AtomicLongArray starts at zero, so each slot is set to -1 here; otherwise every pad
        // would read as pending sequence 0 before any handshake.
        for (int i = 0; i < 4; i++) {
            pendingAckSequences.set(i, -1);
        }
    }
    final List<StreamControlChannel> listeners;
    /**
     * Written by stopAll and attemptConnect and read by worker loops on other threads, hence
     * volatile. The feedback and congestion loops test it only after each full pass.
     */
    volatile boolean running = false;
    /**
     * While true, the congestion thread sleeps in 10 ms steps without reading its stat queues;
     * every successful handshake resets it to false.
     */
    volatile boolean congestionPaused = false;
    int sequenceCounter = 0;
    volatile long lastVideoTime = 0;
    int videoFrameCount = 0;
    volatile long lastAudioTime = 0;
    volatile boolean audioProcessingDisabled = false;
    int audioFrameCount = 0;
    volatile long lastFeedbackTime = 0;
    /**
     * Set once by notifyDemoExpired and cleared on each successful handshake; while set, the
     * feedback thread drops every queued entry.
     */
    volatile boolean demoExpired = false;
    static final ControllerType defaultProfile = ControllerType.DUALSENSE;
    int retryCount;
    /**
     * Per-pad colour bookkeeping, all guarded by stateLock, indexed by pad 0..3 with three bytes
     * each. stateValues and stateSet hold the last colour reported to listeners; pendingValues and
     * pendingSet hold one stored colour that flushPendingState later hands to updateState.
     */
    final byte[][] stateValues = new byte[4][3];
    final boolean[] stateSet = new boolean[4];
    final byte[][] pendingValues = new byte[4][3];
    final boolean[] pendingSet = new boolean[4];
    final Object stateLock = new Object();
    volatile byte lastStatus = 1;
    volatile boolean hasStatus = false;
    volatile byte lastSecondaryStatus = 1;
    volatile boolean hasSecondaryStatus = false;
    /**
     * Both disruptors carry AudioBuffer events; they are created per session in attemptConnect and
     * halted and nulled in stopAll.
     */
    private Disruptor<AudioBuffer> videoDisruptor;
    private RingBuffer<AudioBuffer> videoRingBuffer;
    private VideoDataHandler videoHandler;
    private Disruptor<AudioBuffer> audioDisruptor;
    private RingBuffer<AudioBuffer> audioRingBuffer;
    AudioStreamHandler audioHandler;
    /**
     * connectToken must equal the caller's connectPath for a connect to begin or continue.
     * connectTombstone is bumped by each connect call, so an older retry loop sees a different
     * stamp and stops.
     */
    volatile int connectToken = 0;
    volatile int connectTombstone = 0;
    // Pads below this count are in play; pad 0 is the session's own controller.
    volatile int controllerCount = 1;

    StreamStarter() {
        this.listeners = new ArrayList<>();
    }

    /**
     * Resolves the host once, then makes up to three attempts, each on a fresh blocking channel
     * connected to RpConstants.RP_TAKION_PORT with a 1 s socket timeout. lastRetry is passed as
     * true every time, so each failed attempt closes its own channel. Returns true only when
     * attemptConnect started the stream. A resolve or I/O failure goes to listeners through
     * reportError and returns false; an interrupt during a back-off sleep returns the current
     * result silently.
     */
    public final boolean connectStream(String sessionId, String host, SenkushaCipher config, StreamSettings settings, int connectPath) {

        // Checked before a stamp is taken, so a call with a stale path leaves connectTombstone
        // untouched and cannot cancel a connect already running.
        if (connectToken != connectPath) {
            Logger.info("Abort standard connection because init token is different, path {}", 0);
            return false;
        }

        // Taking a new stamp makes any older connect loop that is still retrying see a different
        // connectTombstone and give up at its next check.
        int myStamp = ++connectTombstone;

        boolean success = false;
        try {

            InetSocketAddress serverAddress = new InetSocketAddress(InetAddress.getByName(host), RpConstants.RP_TAKION_PORT);

            for (int i = 0; i < 3; i++) {

                DatagramChannel channel = null;
                try {
                    channel = DatagramChannel.open();
                    channel.connect(serverAddress);
                    channel.configureBlocking(true);
                    channel.socket().setReuseAddress(true);
                    channel.socket().setSoTimeout(1000);
                    // Requests 512 * 1024 = 524288 bytes; SO_RCVBUF is a hint, so the platform may
                    // grant a different size.
                    channel.setOption(StandardSocketOptions.SO_RCVBUF, 512 * 1024);
                } catch (IOException e) {
                    // A channel that fails during setup is closed before the 500 ms back-off, and
                    // that attempt still counts toward the three.
                    if (channel != null) {
                        channel.close();
                    }
                    Thread.sleep(500);
                    continue;
                }

                success = attemptConnect(channel, serverAddress, sessionId, config, settings, i, true, myStamp, connectPath);
                // Stops early when connected, or when a newer connect call or a token change has
                // superseded this one; otherwise the next attempt starts.
                if (success || connectTombstone != myStamp || connectToken != connectPath) {
                    break;
                }
            }
        } catch (UnknownHostException e) {
            Logger.error(e, "An UnknownHostException occurred while staring the stream connection");
            this.notifyConnectionError(new PSConnectionErrorInfo(ErrorType.UNKNOWN_HOST_EXCEPTION, "Stream connection"));
        } catch (IOException e) {
            Logger.error(e, "An IOException occurred while staring the stream connection");
            this.notifyConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Stream connection"));
        } catch (InterruptedException ignored) {
        }
        return success;
    }

    /**
     * Same retry loop as connectStream, but on a channel the caller already opened and connected,
     * with no host lookup. That one channel is reused for all three attempts.
     */
    public final boolean connectRemote(DatagramChannel channel, InetSocketAddress serverAddress, String sessionId, SenkushaCipher streamConfig, StreamSettings streamSettings, int connectPath) {

        if (connectToken != connectPath) {
            Logger.info("Abort remote connection because init token is different, path {}", 0);
            return false;
        }

        int myStamp = ++connectTombstone;

        boolean success = false;
        try {
            for (int i = 0; i < 3; i++) {

                // i + 1 == 3 holds only for i == 2, so the channel stays open between attempts and
                // is closed only after the third one fails.
                success = attemptConnect(channel, serverAddress, sessionId, streamConfig, streamSettings, i, i + 1 == 3, myStamp, connectPath);
                if (success || connectTombstone != myStamp || connectToken != connectPath) {
                    break;
                }
            }
        } catch (UnknownHostException e) {
            Logger.error(e, "An UnknownHostException occurred while staring the stream connection");
            this.notifyConnectionError(new PSConnectionErrorInfo(ErrorType.UNKNOWN_HOST_EXCEPTION, "Stream connection"));
        } catch (IOException e) {
            Logger.error(e, "An IOException occurred while staring the stream connection");
            this.notifyConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Stream connection"));
        } catch (InterruptedException ignored) {}
        return success;
    }

    final void sendDisconnect() {
        ControlStreamThread streamHandlerInst;
        if ((streamHandlerInst = this.streamHandler) != null) {
            streamHandlerInst.sendDisconnects();
        }
    }

    /**
     * Same single read of streamHandler as sendDisconnect; a no-op before the stream starts and
     * after stopAll.
     */
    final void requestIdr() {
        ControlStreamThread streamHandlerInst;
        if ((streamHandlerInst = this.streamHandler) != null) {
            streamHandlerInst.requestIdr();
        }
    }

    /**
     * idx must be 0..3, or AtomicLongArray throws IndexOutOfBoundsException. -1 is reserved to
     * mean not pending, so storing -1 is the same as clearing the slot.
     */
    final void setControllerRequestSequence(int idx, long sequence) {
        pendingAckSequences.set(idx, sequence);
    }

    final void clearControllerRequestSequence(int idx) {
        pendingAckSequences.set(idx, -1);
    }

    final boolean isControllerPending(int idx) {
        return pendingAckSequences.get(idx) != -1;
    }

    static ControllerType getDefaultProfile() {
        return defaultProfile;
    }

    /**
     * Makes one handshake attempt, bailing out first if it has been superseded. Each protocol step
     * returns the session to pass on, or null on failure. Each null leg logs, sleeps 150 ms and
     * returns false, closing the channel only when lastRetry. Only the full success path sets
     * started, which keeps the finally block from closing the channel.
     */
    private boolean attemptConnect(DatagramChannel channel, InetSocketAddress serverAddress, String sessionId, SenkushaCipher streamConfig, StreamSettings streamSettings, int retryCount, boolean lastRetry, int myStamp, int connectPath) throws IOException, InterruptedException {
        // Superseded before any traffic is sent. The channel is closed only on the last retry, so
        // connectRemote can reuse it on the next attempt.
        if (connectTombstone != myStamp) {
            Logger.warn("Tombstone was different, abort connection");
            if (lastRetry) {
                channel.close();
            }
            return false;
        }
        if (connectToken != connectPath) {
            Logger.info("Abort connection because init token is different, path {}", 1);
            if (lastRetry) {
                channel.close();
            }
            return false;
        }

        // Resets the controller status and clears all four ack sequences to -1 (unset) before a new
        // handshake.
        controllerStatusValue = 1;
        for (int i = 0; i < 4; i++) {
            this.clearControllerRequestSequence(i);
        }

        boolean started = false;
        try {
            TakionSession connectionController;
            if ((connectionController = TakionProtocol.initControl(channel.socket(), serverAddress)) == null) {
                if (lastRetry) {
                    channel.disconnect();
                    channel.close();
                }
                Logger.warn("Takion send init control message not successful. Retry count: {}", retryCount);
                Thread.sleep(150);
                return false;
            }

            // Only on this settings branch is the extra protocol request made. Its resulting stage
            // goes to every listener through onTakionVersion, and the feedback thread later uses
            // the same stage to pick its payload length.
            if (streamSettings.isPS5()) {
                if ((connectionController = TakionProtocol.requestProtocol(channel.socket(), serverAddress, connectionController, streamSettings.isRequestTakionV20())) == null) {
                    if (lastRetry) {
                        channel.disconnect();
                        channel.close();
                    }
                    Logger.warn("Takion send takion protocol request message not successful. Retry count: {}", retryCount);
                    Thread.sleep(150);
                    return false;
                }

                int stage = connectionController.stage;
                for (StreamControlChannel psStreamController : this.listeners) {
                    psStreamController.onTakionVersion(stage);
                }
            }

            // Each step's returned session replaces connectionController, so later steps and all
            // workers use the state from the last step.
            if ((connectionController = TakionProtocol.sendBigPayload(channel.socket(), serverAddress, streamConfig, sessionId, connectionController, streamSettings)) == null) {
                if (lastRetry) {
                    channel.disconnect();
                    channel.close();
                }
                Logger.warn("Takion send big bang control message not successful. Retry count: {}", retryCount);
                Thread.sleep(150);
                return false;
            }

            if ((connectionController = TakionProtocol.exchangeStreamInfo(channel.socket(), serverAddress, connectionController)) == null) {
                if (lastRetry) {
                    channel.disconnect();
                    channel.close();
                }
                Logger.warn("Takion send stream info message not successful. Retry count: {}", retryCount);
                Thread.sleep(150);
                return false;
            }

            Logger.info("Takion finished successfully");
            // Checked again because the handshake takes several blocking round trips, during which
            // a newer connect or a token change may happen. Returning here starts no worker, and
            // finally closes the channel only on the last retry.
            if (connectTombstone != myStamp) {
                Logger.warn("Tombstone was different, abort connection");
                return false;
            }

            if (connectToken != connectPath) {
                Logger.info("Abort connection because init token is different, path {}", 2);
                return false;
            }

            boolean ps5Mode = streamSettings.isPS5();
            int bitrate = streamSettings.getBitrate();
            BitrateMode bitrateMode = streamSettings.getBitrateMode();
            int frameSize = streamSettings.getAudioOutputBufferSize();
            int videoFrameSize = streamSettings.getVideoFrameBufferSize();
            boolean forceFallbackSink = streamSettings.useForceFallbackAudioEngine();
            boolean turboMode = streamSettings.isTurboModeEnabled();
            AudioVolume audioVolume = streamSettings.getAudioVolume();
            boolean swapChannels = streamSettings.isSwapStereoChannels();
            boolean disableAudioProcessing = streamSettings.isAudioProcessingDisabled();
            audioProcessingDisabled = disableAudioProcessing;
            // Cleared per session, so a demo end from an earlier session cannot keep the new
            // feedback thread silent.
            demoExpired = false;

            // Created now but started only after both disruptors and the optional congestion
            // thread, just before the control thread.
            this.feedbackThread = this.createFeedbackThread(channel, connectionController);
            this.timeoutTimer = new Timer();
            // One-shot task after 300000 ms, i.e. 5 minutes from the handshake; stopAll cancels
            // the timer so the task cannot fire after teardown.
            this.timeoutTimer.schedule(new TimerTick(this), 300000L);

            // Congestion handling is on when the bitrate is -1 or the mode is AUTO or START;
            // Objects.equals accepts a null mode, which matches neither. For example, bitrate
            // 10000 with any other mode picks the basic video assembler, the plain audio handler
            // and no congestion thread.
            boolean useCongestion = bitrate == -1 || Objects.equals(bitrateMode, BitrateMode.AUTO) || Objects.equals(bitrateMode, BitrateMode.START);
            Logger.info("Start stream with congestion {}", useCongestion ? "yes" : "no");
            // Set before any worker starts, because the feedback and congestion loops exit once
            // they see it false after a pass.
            running = true;
            this.congestionPaused = false;

            // Ring size is 1024 for video and 16 for audio; Disruptor requires a power of two,
            // which both are.
            Disruptor<AudioBuffer> videoQueue = createDisruptor("VideoHandlerThread", 1024, new BlockingWaitStrategy());
            VideoFrameHandler videoHandler;
            List resolutionList = connectionController.streamInfo.getResolutionList();
            if (useCongestion) {
                videoHandler = new VideoFrameAssembler(resolutionList, videoFrameSize, turboMode);
            } else {
                videoHandler = new BasicVideoFrameAssembler(resolutionList, videoFrameSize, turboMode);
            }
            this.videoHandler = new VideoDataHandler(this, videoQueue, channel, connectionController, videoHandler);
            // Each ring gets exactly one consumer, the handler registered here, and
            // handleEventsWith must precede start.
            videoQueue.handleEventsWith(new EventHandler[]{this.videoHandler});
            this.videoRingBuffer = videoQueue.getRingBuffer();
            videoQueue.start();
            this.videoDisruptor = videoQueue;

            Disruptor<AudioBuffer> audioQueue = createDisruptor("AudioHandlerThread", 16, new BlockingWaitStrategy());
            AudioOutput audioHandler;
            byte[] header = connectionController.streamInfo.getAudioHeader().toByteArray();
            if (useCongestion) {
                audioHandler = new CongestionAudioFrameHandler(header, frameSize, forceFallbackSink, audioVolume, swapChannels, disableAudioProcessing);
            } else {
                audioHandler = new AudioFrameHandler(header, frameSize, forceFallbackSink, audioVolume, swapChannels, disableAudioProcessing);
            }
            this.audioHandler = new AudioStreamHandler(this, audioQueue, connectionController, audioHandler, ps5Mode);
            audioQueue.handleEventsWith(new EventHandler[]{this.audioHandler});
            this.audioRingBuffer = audioQueue.getRingBuffer();
            audioQueue.start();
            this.audioDisruptor = audioQueue;

            if (useCongestion) {
                // The casts hold because useCongestion also chose VideoFrameAssembler and
                // CongestionAudioFrameHandler above; this thread reads their stat queues.
                this.congestionThread = this.createCongestionThread(channel, connectionController, (VideoFrameAssembler) videoHandler, (CongestionAudioFrameHandler) audioHandler);
                this.congestionThread.start();
            }

            this.feedbackThread.start();
            RingBuffer<AudioBuffer> videoRingBuffer = this.videoRingBuffer;
            RingBuffer<AudioBuffer> audioRingBuffer = this.audioRingBuffer;

            // Started last, so the disruptor consumers and the feedback thread are already running
            // when this thread receives the two ring buffers and myStamp.
            this.streamHandler = new ControlStreamThread(this, channel, videoRingBuffer, audioRingBuffer, connectionController, myStamp);
            this.streamHandler.setDaemon(true);
            this.streamHandler.setName("StreamHandlerThread");
            this.streamHandler.start();
            started = true;
            return true;
        } finally {
            // Any attempt that did not start the stream releases the channel on the last retry
            if (!started && channel != null && lastRetry) {
                channel.disconnect();
                channel.close();
            }
        }
    }

    @NotNull
    private static Disruptor<AudioBuffer> createDisruptor(String threadName, int bufferSize, WaitStrategy waitStrategy) {
        ThreadFactory threadFactory = (runnable) -> {
            Thread thread = new Thread(runnable);

            try {
                thread.setPriority(ThreadingUtil.THREAD_PRIORITY_HIGH);
            } catch (SecurityException ignored) {}

            thread.setDaemon(true);
            thread.setName(threadName);
            return thread;
        };

        return new Disruptor<>(new AudioBufferFactory(), bufferSize, threadFactory, ProducerType.SINGLE, waitStrategy);
    }

    @SuppressWarnings("CatchMayIgnoreException")
    private Thread createCongestionThread(DatagramChannel channel, TakionSession connectionController, VideoFrameAssembler videoHandler, CongestionAudioFrameHandler audioHandler) {
        // Each pass pairs one video sample with one audio sample, both taken by blocking take,
        // sums them and sends a 15-byte packet carrying a 4-byte GMAC tag. The loss count sent is
        // currentReceived times the current loss rate.
        Thread thread = new Thread(() -> {

            // Only bytes 3 to 14 are rewritten per pass; the leading bytes keep the values set
            // here.
            byte[] congestionPackage = new byte[]{5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

            int receivedFrames = 0;
            int lostFrames = 0;
            int counter = 0;
            double rate = 0.0D;

            Logger.info("Starting congestion thread");

            try {
                GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
                GMac mac = new GMac(cipher, 32);
                byte[] iv = new byte[16];
                CongestionSample congestionStats;
                CongestionReport audioStats;

                do {
                    // While paused no queue is read, and counter = 0 makes the first pass after
                    // resuming send with the old rate.
                    if (congestionPaused) {
                        counter = 0;
                        Thread.sleep(10L);
                    } else {
                        // take blocks until the video side produces a sample, so the thread waits
                        // here for data or for an interrupt from stopAll; running is tested only
                        // after a full pass.
                        congestionStats = videoHandler.congestionQueue.take();
                        audioStats = audioHandler.statsQueue.take();
                        int currentReceived = congestionStats.unitsReceived + audioStats.receivedFrames;
                        int currentLost = congestionStats.framesMissed + audioStats.lostFrames;
                        receivedFrames += currentReceived;
                        lostFrames += currentLost;
                        // Pass 1 has counter 0, so rate stays 0.0 and 0 lost is sent. Pass 2 sets
                        // rate from both samples, e.g. (3+1)/(100+60) = 0.025. From then on
                        // counter is 1 at each check, so every pass uses only its own sample.
                        if (counter > 0) {
                            counter = 0;
                            rate = (double) lostFrames / (double) receivedFrames;
                            receivedFrames = 0;
                            lostFrames = 0;
                        }

                        // Example: currentReceived 120 at rate 0.025 gives 3. A pass that received
                        // nothing yields 0 times NaN or Infinity, which is NaN, and (int) NaN is
                        // 0, so no loss is reported for it.
                        int adjustedLost = (int) ((double) currentReceived * rate);
                        byte[] recBytes = ByteUtil.toShortByteArray(currentReceived);
                        byte[] lostBytes = ByteUtil.toShortByteArray(adjustedLost);
                        congestionPackage[3] = recBytes[0];
                        congestionPackage[4] = recBytes[1];
                        congestionPackage[5] = lostBytes[0];
                        congestionPackage[6] = lostBytes[1];
                        congestionPackage[7] = 0;
                        congestionPackage[8] = 0;
                        congestionPackage[9] = 0;
                        congestionPackage[10] = 0;
                        congestionPackage[11] = 0;
                        congestionPackage[12] = 0;
                        congestionPackage[13] = 0;
                        congestionPackage[14] = 0;
                        TakionProtocol.sendWithMac(mac, congestionPackage, channel.socket(), connectionController, iv);
                        ++counter;
                    }
                } while (this.running);
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                Logger.error(e, "The congestion handle throw an exception");
            }
        });

        try {
            thread.setPriority(ThreadingUtil.THREAD_PRIORITY_MEDIUM);
        } catch (SecurityException ignored) {}

        thread.setDaemon(true);
        thread.setName("CongestionHandlerThread");
        return thread;
    }

    @SuppressWarnings({"BusyWait", "CatchMayIgnoreException", "Java8ArrayEquals"})
    private Thread createFeedbackThread(DatagramChannel channel, TakionSession connectionController) {
        // Drains FeedbackDataBus entries. First byte 6 selects a fixed-length feedback message and
        // 1 a variable-length history message; the remaining bytes are the payload, and each
        // message is sent with a 4-byte GMAC tag. Other first bytes are dropped. The bus is reset
        // at start and on exit, so entries never carry over between sessions.
        Thread thread = new Thread(() -> {

            int historyCounter = 0;
            // counter starts at 256, so the first message goes out with sequenceNumber 1537 and
            // the number then steps to 1538. After that, each number is used for 256 messages
            // before it advances, and after 65534 it wraps to 0.
            int counter = 256;
            int sequenceNumber = 1537;
            FeedbackMessage feedbackMessage = new FeedbackMessage(connectionController.isReady());
            FeedbackHistoryMessage feedbackHistoryMessage = new FeedbackHistoryMessage(connectionController.isReady());
            byte[] feedbackHistoryData;
            byte[] feedbackData;
            byte[] iv;

            FeedbackDataBus feedbackDataBus = FeedbackDataBus.getInstance();
            feedbackDataBus.resetFeedbackDataBus();

            int length = feedbackDataBus.getFeedbackLengthViaTakionVersion(connectionController.stage);
            BlockingQueue<byte[]> bus = feedbackDataBus.getFeedbackDataQueue();
            feedbackData = new byte[length];
            feedbackHistoryData = null;

            byte[] data;
            try {
                GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
                GMac mac = new GMac(cipher, 32);
                iv = new byte[16];

                do {
                    // The 200 ms poll limit lets the loop see running go false within about 200 ms
                    // when the bus is idle. Entries under 3 bytes, or arriving after the demo end,
                    // are dropped.
                    if ((data = bus.poll(200L, TimeUnit.MILLISECONDS)) != null && !this.demoExpired && data.length >= 3) {
                        byte header = data[0];
                        if (header == 6) {
                            // Copies exactly feedbackData.length bytes after the first byte. An
                            // entry shorter than length + 1 bytes makes arraycopy throw, which
                            // ends the thread through the generic catch and reports a fatal error.
                            System.arraycopy(data, 1, feedbackData, 0, feedbackData.length);
                            feedbackMessage.setFeedbackMessageValues(sequenceNumber, feedbackData);
                            TakionProtocol.sendFeedback(mac, feedbackMessage, channel.socket(), connectionController, iv);
                            ++counter;
                            if (counter >= 256) {
                                ++sequenceNumber;
                                if (sequenceNumber > 65534) {
                                    sequenceNumber = 0;
                                }

                                counter = 0;
                            }
                        } else if (header == 1) {
                            length = data.length - 1;
                            // Reallocated only when the payload length changes, so consecutive
                            // equal-length history entries reuse one buffer.
                            if (feedbackHistoryData == null || feedbackHistoryData.length != length) {
                                feedbackHistoryData = new byte[length];
                            }

                            System.arraycopy(data, 1, feedbackHistoryData, 0, feedbackHistoryData.length);
                            feedbackHistoryMessage.setFeedbackMessageValues(historyCounter, feedbackHistoryData);
                            TakionProtocol.sendFeedbackHistory(mac, feedbackHistoryMessage, channel.socket(), connectionController, iv);
                            ++historyCounter;
                            // historyCounter runs 0..65534 and wraps to 0 after 65534.
                            if (historyCounter > 65534) {
                                historyCounter = 0;
                            }
                        }
                    }
                } while (this.running);
            } catch (InterruptedException ignored) {
            } catch (Exception e) {
                Logger.error(e, "The feedback handle throw an exception");
                // Unlike the congestion thread, a failure here reaches listeners as fatal through
                // reportFatalError.
                this.reportStreamError(new PSConnectionErrorInfo(ErrorType.FEEDBACK_HANDLER_EXCEPTION, e.toString()));
            } finally {
                feedbackDataBus.resetFeedbackDataBus();
            }
        });

        try {
            thread.setPriority(ThreadingUtil.THREAD_PRIORITY_HIGH);
        } catch (SecurityException ignored) {}

        thread.setDaemon(true);
        thread.setName("FeedbackHandlerThread");
        return thread;
    }

    @SuppressWarnings("CatchMayIgnoreException")
    synchronized final void stopAll() {
        running = false;
        Thread streamHandlerInst;
        if ((streamHandlerInst = this.streamHandler) != null) {
            try {
                streamHandlerInst.interrupt();
                this.streamHandler = null;
            } catch (Exception e) {}
        }

        Disruptor<AudioBuffer> videoDisruptorInst;
        if ((videoDisruptorInst = this.videoDisruptor) != null) {
            try {
                // halt stops the consumer without draining the ring, so events not yet handled are
                // dropped.
                videoDisruptorInst.halt();
                this.videoDisruptor = null;
            } catch (Exception e) {}
        }

        VideoDataHandler videoHandlerInst;
        if ((videoHandlerInst = this.videoHandler) != null) {
            try {
                videoHandlerInst.stopped = true;
                videoHandlerInst.frameTracker.cleanup();
                this.videoHandler = null;
            } catch (Exception e) {}
        }

        Disruptor<AudioBuffer> audioDisruptorInst;
        if ((audioDisruptorInst = this.audioDisruptor) != null) {
            try {
                audioDisruptorInst.halt();
                this.audioDisruptor = null;
            } catch (Exception e) {}
        }

        AudioStreamHandler audioHandlerInst;
        if ((audioHandlerInst = this.audioHandler) != null) {
            try {
                audioHandlerInst.halted = true;
                audioHandlerInst.sink.release();
                this.audioHandler = null;
            } catch (Exception e) {}
        }

        Thread congestionThreadInst;
        if ((congestionThreadInst = this.congestionThread) != null) {
            try {
                congestionThreadInst.interrupt();
                this.congestionThread = null;
            } catch (Exception e) {}
        }

        Thread feedbackThreadInst;
        if ((feedbackThreadInst = this.feedbackThread) != null) {
            try {
                feedbackThreadInst.interrupt();
                this.feedbackThread = null;
            } catch (Exception e) {}
        }

        Timer timeoutTimerInst;
        if ((timeoutTimerInst = this.timeoutTimer) != null) {
            try {
                timeoutTimerInst.cancel();
                this.timeoutTimer = null;
            } catch (Exception e) {}
        }

       // Nulled unconditionally, unlike the fields above, so no caller can reach the old rings
       // after teardown.
       this.videoRingBuffer = null;
       this.audioRingBuffer = null;
    }

    /**
     * The flag makes a second call return at once, and attemptConnect clears it, so listeners get
     * onDemoTimeOver at most once per session; synchronized makes the check-and-set atomic across
     * threads.
     */
    synchronized final void notifyDemoExpired() {
        if (demoExpired) {
            return;
        }
        demoExpired = true;
        Logger.info("Demo time is over for this session");

        for (StreamControlChannel psStreamController : this.listeners) {
            psStreamController.onDemoTimeOver();
        }
    }

    /**
     * Uses reportError for failures during connect; reportStreamError below uses reportFatalError
     * instead.
     */
    final void notifyConnectionError(PSConnectionErrorInfo errorInfo) {
        for (StreamControlChannel psStreamController : this.listeners) {
            psStreamController.reportError(errorInfo);
        }
    }

    final void reportStreamError(PSConnectionErrorInfo errorInfo) {
        for (StreamControlChannel psStreamController : this.listeners) {
            psStreamController.reportFatalError(errorInfo);
        }
    }

    /**
     * Any code other than 5 passes through unchanged. For 5, a 10-bit mask is built; a zero mask
     * also keeps 5. Otherwise 37 is returned when exactly two bits are set, the lower in 2..7 and
     * the higher at most 8, and 33 for every other mask. profile must hold at least two bytes when
     * the code is 5.
     */
    static byte selectEffectByte(byte effectCode, byte[] profile) {
        if (effectCode != 5) {
            return effectCode;
        }

        // profile[0] gives bits 0 to 7 and the low two bits of profile[1] give bits 8 and 9.
        // Example: {0x0C, 0x00} gives mask 0b1100, bits 2 and 3, so 37; {0x01, 0x02} gives 0x201,
        // bits 0 and 9, so 33.
        int flags = (profile[0] & 0xFF) | ((profile[1] & 0x03) << 8);
        if (flags == 0) {
            return effectCode;
        }

        int first = -1;
        int count = 0;
        int second = -1;

        for (int i = 0; i < 10; i++) {
            if ((flags & (1 << i)) != 0) {
                if (count == 0) {
                    first = i;
                } else if (count == 1) {
                    second = i;
                }
                ++count;
            }
        }

        // The two bits need not be adjacent: bits 2 and 8 also qualify, while any mask with three
        // or more set bits gives 33.
        boolean isLeadingRun = count == 2 && first >= 2 && first <= 7 && second <= 8;
        if (isLeadingRun) {
            return (byte)37;
        } else {
            return (byte)33;
        }
    }

    final void notifyResetSensorHandling(boolean enabled) {
        for (StreamControlChannel psStreamController : this.listeners) {
            psStreamController.onResetSensorHandling(enabled);
        }
    }

    private void notifyLedColor(int pad, byte red, byte green, byte blue) {
        for (StreamControlChannel psStreamController : this.listeners) {
            psStreamController.onLedColor(pad, red, green, blue);
        }
    }

    /**
     * Delegates to the control thread; a no-op when none is running.
     */
    final void resendControllerStates(boolean onlyMissing) {
        ControlStreamThread streamHandlerInst;
        if ((streamHandlerInst = this.streamHandler) != null) {
            streamHandlerInst.requestControllerStates(onlyMissing);
        }
    }

    /**
     * A joined pad gets the state the console sent for it before it was in play.
     */
    final void openFeedbackGate(int pad) {
        // Does nothing unless a pending colour is stored for the pad; pads outside 0..3 are
        // ignored there.
        flushPendingState(pad);
    }

    /**
     * A pad that leaves forgets its state, so a later join reports the console's state anew.
     */
    final void closeFeedbackGate(int pad) {
        // Also drops any pending colour, so a later openFeedbackGate flushes nothing until a new
        // one is stored. pad must be 0..3, as nothing checks it here.
        synchronized (stateLock) {
            stateSet[pad] = false;
            pendingSet[pad] = false;
        }
    }

    /**
     * Moves a stored pending colour to updateState and clears the pending flag under stateLock.
     * The values are copied to locals, so updateState, and through it the listeners, runs after
     * the lock is released. Out-of-range pads and pads with nothing pending return without effect.
     */
    final void flushPendingState(int activeOwner) {
        byte b1;
        byte b2;
        byte b3;
        synchronized (stateLock) {
            if (activeOwner < 0 || activeOwner >= 4) {
                return;
            }

            if (!pendingSet[activeOwner]) {
                return;
            }

            pendingSet[activeOwner] = false;
            b1 = pendingValues[activeOwner][0];
            b2 = pendingValues[activeOwner][1];
            b3 = pendingValues[activeOwner][2];
        }

        updateState(activeOwner, b1, b2, b3);
    }

    /**
     * Skips notifying when the pad already reported the same three bytes: (10, 20, 30) twice in a
     * row notifies once, while (10, 20, 31) notifies again. State is stored under stateLock and
     * listeners are called after it is released, so no callback runs while the lock is held. pad
     * is not range-checked here.
     */
    final void updateState(int pad, byte red, byte green, byte blue) {
        synchronized (stateLock) {
            if (stateSet[pad] && stateValues[pad][0] == red && stateValues[pad][1] == green && stateValues[pad][2] == blue) {
                return;
            }
            stateValues[pad][0] = red;
            stateValues[pad][1] = green;
            stateValues[pad][2] = blue;
            stateSet[pad] = true;
        }

        notifyLedColor(pad, red, green, blue);
    }

    /**
     * Builds a readable summary such as reason "x", name "y" from the disconnect payload's
     * optional fields, in the order reason, code, name, description. Returns "nothing" when there
     * is no payload or every field is absent or empty, and "nothing that could be read" if reading
     * the message throws.
     */
    static String describeDisconnect(Takion$TakionMessage msg) {
        try {
            if (!msg.hasDisconnectPayload()) return "nothing";
            Takion$DisconnectPayload d = msg.getDisconnectPayload();
            StringBuilder sb = new StringBuilder();
            if (d.hasReason()) appendField(sb, "reason", d.getReason());
            if (d.hasExtendedInfo()) {
                Takion$EventCode ei = d.getExtendedInfo();
                if (ei.hasEventCode()) appendField(sb, "code", ei.getEventCode());
                if (ei.hasName()) appendField(sb, "name", ei.getName());
                if (ei.hasDescription()) appendField(sb, "description", ei.getDescription());
            }
            return sb.length() == 0 ? "nothing" : sb.toString();
        } catch (Exception ignored) {
            return "nothing that could be read";
        }
    }

    /**
     * Skips null or empty values and separates entries with a comma. It copies at most 200
     * characters and turns characters below 0x20, and 0x7f, into dots, so newlines and tabs cannot
     * break the text. A 250-character value keeps its first 200 characters and gains a (truncated)
     * suffix.
     */
    private static void appendField(StringBuilder sb, String key, String value) {
        if (value == null || value.isEmpty()) return;
        if (sb.length() > 0) sb.append(", ");
        sb.append(key).append(" \"");
        int max = Math.min(value.length(), 200);
        for (int i = 0; i < max; i++) {
            char c = value.charAt(i);
            sb.append(c >= 0x20 && c != 0x7f ? c : '.');
        }
        sb.append('"');
        if (value.length() > max) sb.append(" (truncated)");
    }
}
