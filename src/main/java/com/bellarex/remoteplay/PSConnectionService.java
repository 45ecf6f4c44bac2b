/*
 * Runs one shared controller for Remote Play sessions with a console. It takes connect,
 * remote-registration and disconnect requests and moves the connection state from DISCONNECTED
 * through CONNECTING to CONNECTED and back. While a session is up, it forwards commands such as
 * pin, microphone, controller join and leave, and user passcodes to the current worker thread or
 * stream handler. Each request runs on its own daemon thread. A connect path claims the state
 * under stateLock and bumps the attempt counter, then starts an initializer thread and a control
 * worker that share a latch and a StringBox. stopStream is the single teardown path back to
 * DISCONNECTED, and callback events are passed on to listeners that are held weakly.
 */
package com.bellarex.remoteplay;

import com.bellarex.jerasure.CauchyReedSolomonCodec;
import com.bellarex.opuscodec.OpusCodec;
import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.PsIpAddress;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.handler.feedback.FeedbackDataBus;
import com.bellarex.remoteplay.handler.feedback.PadIdentity;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.tinylog.Logger;

/**
 * Process-wide singleton. It adds itself to the shared stream session's listener list, and its
 * overridden on… callbacks pass events on to the registered PSConnectionListeners.
 */
public final class PSConnectionService implements PSConnectionHandler, StreamControlChannel {
    /**
     * Listeners are held through WeakReference, so a listener nobody else keeps alive drops out by
     * itself. Cleared entries are pruned when hasListeners, notifyListeners, notifyListenersAsync
     * or unregisterListener walk the list.
     */
    private final List<WeakReference<PSConnectionListener>> listeners = new ArrayList<>();
    /**
     * Guards every pass over the listeners list and the whole of dispose. Callbacks in
     * notifyListeners run while this lock is held.
     */
    private static final Object listenerLock = new Object();
    private static PSConnectionService instance;
    /**
     * Volatile because many methods read it without a lock. The move from DISCONNECTED to
     * CONNECTING happens only inside stateLock, so two concurrent connect requests cannot both
     * claim it.
     */
    private volatile ConnectionState connectionStatus = ConnectionState.DISCONNECTED;
    /**
     * Serializes claiming a new connection against stopStream. A connect that arrives while
     * teardown is running waits until the state is back to DISCONNECTED.
     */
    private final Object stateLock = new Object();
    private final ExecutorService listenerExecutor;
    /**
     * Bumped by every connect, remote registration and disconnect. The remote session gets a
     * predicate that compares its own attempt id with this value, so it can tell when a later
     * request has replaced its attempt.
     */
    private volatile int connectionAttempt = 0;
    /**
     * Stored by the local connect path so stopStream can close the socket. It is cleared only when
     * the close succeeds.
     */
    private NonClosingSocket controlSocket;
    /**
     * Channel of the remote worker; set in the remote connect callback and closed by stopStream.
     */
    private DatagramChannel primaryChannel;
    /**
     * Channel handed to the remote initializer thread; closed by stopStream like the others.
     */
    private DatagramChannel secondaryChannel;
    /**
     * Current control worker. It is replaced on each connection and read once into a local by the
     * send methods, so a concurrent reset cannot null it between the check and the call.
     */
    private PSConnectionWorker streamService;
    /**
     * Current initializer thread, interrupted and replaced on each new connection.
     */
    private Thread initializerThread;
    /**
     * Set only by the two remote paths. stopStream disconnects it and then sets it to null.
     */
    private RemoteConnectionSession remoteConnector;
    /**
     * Built once in the constructor and reused by every connection. stopStream resets its per-pad
     * and status fields instead of creating a new one.
     */
    private final StreamStarter streamSession;
    /**
     * Handed to every initializer thread, local and remote.
     */
    private final SenkushaNetworkTest controlState;

    /**
     * Private so that getInstance is the only way to build one. The single-thread executor makes
     * async callbacks run one at a time, in the order they were submitted.
     */
    private PSConnectionService() {
        this.controlState = new SenkushaNetworkTest();
        this.streamSession = new StreamStarter();
        this.streamSession.listeners.add(this);
        this.listenerExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Sets up the native erasure-code and Opus codecs that these classes wrap, using a temporary
     * folder as the method names state.
     */
    public static void setupNativeCodecs() {
        CauchyReedSolomonCodec.setupWithTemporaryFolder();
        OpusCodec.setupWithTemporaryFolder();
    }

    /**
     * Builds the instance on the first call; later calls return that same object.
     */
    public static PSConnectionService getInstance() {
        if (instance == null) {
            instance = new PSConnectionService();
        }
        return instance;
    }

    /**
     * Clears the listeners, then starts a disconnect. That disconnect runs on its own thread, so
     * teardown may still be going on after this returns. It then stops the listener executor and
     * shuts down the dispatcher and connection pool of the shared OkHttp client. The result is
     * what FeedbackDataBus.dispose returns, or false if any earlier step throws.
     */
    @Override
    public final boolean dispose() {
        boolean result = false;
        synchronized (listenerLock) {
            try {
                this.listeners.clear();
                disconnectRemotePlay();
                // Once the executor is shut down, later notifyListenersAsync calls fail to submit,
                // and that failure is swallowed there.
                this.listenerExecutor.shutdownNow();
                OkHttpClient client = HttpUtil.getOkHttpClient();
                client.dispatcher().executorService().shutdown();
                client.connectionPool().evictAll();
                result = FeedbackDataBus.getInstance().dispose();
            } catch (Exception e) {
                Logger.error("Could not dispose PSConnectionService", new Object[]{e});
            }
        }
        return result;
    }

    @Override
    public final void registerListener(PSConnectionListener listener) {
        synchronized (listenerLock) {
            this.listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public final void unregisterListener(PSConnectionListener listener) {
        synchronized (listenerLock) {
            Iterator<WeakReference<PSConnectionListener>> iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                PSConnectionListener current = iterator.next().get();
                if (current == null || Objects.equals(listener, current)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public final void connectRemotePlay(PsIpAddress address, PSRegistrationModel consoleModel, StreamSettings streamSettings) {
        Thread connectThread = new Thread(() -> {
            boolean canConnect = false;
            int attempt = 0;
            // The check and the claim sit in one stateLock block. With two concurrent calls, the
            // second sees CONNECTING and is refused with STILL_CONNECTED_EXCEPTION.
            synchronized (this.stateLock) {
                ConnectionState state = this.getConnectionStatus();
                if (state.equals(ConnectionState.DISCONNECTED)) {
                    canConnect = true;
                    attempt = this.nextConnectionAttempt();
                    this.setConnectionStatus(ConnectionState.CONNECTING);
                }
            }
            if (!canConnect) {
                Logger.info("Could not establish a connection because the connection status was not in disconnected state");
                this.notifyListeners(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.STILL_CONNECTED_EXCEPTION, "0xSTILL_CONNECTED")));
                return;
            }
            // The lambda below needs an effectively final copy of the attempt id.
            int localAttempt = attempt;
            Logger.info("Start connecting to console. IP-Address: {}, PS-Registration-Model: {}, Stream-Settings: {}", new Object[]{address, consoleModel, streamSettings});
            // The connector gets the state setter, the listener fan-out and the listener check, so
            // it can update state and report progress or errors itself.
            PsSessionConnector connector = new PsSessionConnector(this::setConnectionStatus, this::notifyListeners, this::hasListeners);
            String ipAddress = address.getIpAddress();
            // The connector calls this once it has a session. The consumer stores the control
            // socket and starts the two threads that drive the stream.
            Consumer<StreamSession> setupConsumer = session -> {
                // The socket is kept in a field so stopStream can close it later.
                controlSocket = session.controlSocket;
                final NonClosingSocket controlSocketLocal = controlSocket;
                final String targetHost = session.targetHost;
                final SenkushaCipher controlCipherLocal = session.controlCipher;
                final StreamSettings streamSettingsLocal = session.streamSettings;
                final int localCounterLocal = session.localCounter;
                final int remoteCounterLocal = session.remoteCounter;
                final boolean rpProhibitLocal = session.rpProhibit;
                final int attemptLocal = localAttempt;
                // Stops any leftover initializer and worker before the fields are overwritten.
                // Otherwise an older thread could keep running with no reference left to stop it.
                this.interruptWorkerThreads();
                // One latch with count 1, passed to both threads, so a single countDown from one
                // of them releases the other.
                CountDownLatch negotiationLatch = new CountDownLatch(1);
                // The two threads share this StringBox and exchange session context through it.
                StringBox sessionContext = new StringBox();
                // The initializer gets stopStream as its stop callback, the listener fan-out, a
                // check that the state is CONNECTED, and the attempt id for this connection.
                this.initializerThread = new LocalConnectionInitThread(negotiationLatch, this.controlState, this.streamSession, sessionContext, controlCipherLocal, targetHost, streamSettingsLocal, () -> {
                        this.stopStream();
                    }, val -> this.notifyListeners(val), () -> this.getConnectionStatus().equals(ConnectionState.CONNECTED), attemptLocal);
                // Daemon threads, so an open session does not keep the JVM alive.
                this.initializerThread.setDaemon(true);
                this.initializerThread.setName("ConnectionInitializer");
                this.initializerThread.start();
                // The worker reads the socket with the counters and rpProhibit value from the
                // session. Pad drops it reports go to onPadDropped, and pad raises go to
                // raiseFeedbackGate.
                this.streamService = new ControlServiceThread(controlSocketLocal, negotiationLatch, sessionContext, controlCipherLocal, localCounterLocal, remoteCounterLocal, rpProhibitLocal, () -> {
                        this.stopStream();
                    }, val -> this.notifyListeners(val), drop -> this.onPadDropped(drop), pad -> this.raiseFeedbackGate(pad), () -> this.getConnectionStatus().equals(ConnectionState.CONNECTED));
                this.streamService.setDaemon(true);
                this.streamService.setName("ConnectionService");
                this.streamService.start();
            };
            // The console type picks connectPs5 or connectPs4. Each gets its own version string
            // and two zero arguments.
            if (consoleModel.isPS5()) {
                connector.connectPs5(ipAddress, consoleModel, streamSettings, "1.0", setupConsumer, 0, 0);
            } else {
                connector.connectPs4(ipAddress, consoleModel, streamSettings, "10.0", setupConsumer, 0, 0);
            }
        });
        connectThread.setDaemon(true);
        connectThread.start();
    }

    @Override
    public final void connectRemotePlay(PsRemoteAccessInformation remoteInfo, PSRegistrationModel consoleModel, StreamSettings streamSettings) {
        Thread connectThread = new Thread(() -> {
            boolean isConnecting = false;
            int attempt = 0;
            synchronized (this.stateLock) {
                ConnectionState state = this.getConnectionStatus();
                if (state.equals(ConnectionState.DISCONNECTED)) {
                    isConnecting = true;
                    attempt = this.nextConnectionAttempt();
                    this.setConnectionStatus(ConnectionState.CONNECTING);
                }
            }
            if (!isConnecting) {
                Logger.info("Could not establish a remote connection because the connection status was not in disconnected state");
                this.notifyListeners(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.STILL_CONNECTED_EXCEPTION, "0xSTILL_CONNECTED")));
                return;
            }
            final int localAttempt = attempt;
            Logger.info("Start remote connecting to console. PS-Registration-Model: {}, Stream-Settings: {}", new Object[]{consoleModel, streamSettings});
            // The two latches and the StringBox are created before either callback fires. The
            // worker and the initializer built later therefore share the same objects even though
            // they start at different times.
            CountDownLatch establishedLatch = new CountDownLatch(1);
            CountDownLatch localLatch = new CountDownLatch(1);
            StringBox sessionContext = new StringBox();
            // The arguments, in order: state setter and getter, listener fan-out, the worker
            // callback, the initializer callback, and a staleness predicate with this attempt's
            // id.
            this.remoteConnector = new RemoteConnectionSession(
                    this::setConnectionStatus,
                    this::getConnectionStatus,
                    this::notifyListeners,
                    remoteInitResult -> {
                        this.primaryChannel = remoteInitResult.channel;
                        final DatagramChannel primaryChannelLocal = this.primaryChannel;
                        final InetAddress remoteHostLocal = remoteInitResult.remoteHost;
                        final int portLocal = remoteInitResult.port;
                        final SenkushaCipher controlCipherLocal = remoteInitResult.controlCipher;
                        final int localCounterLocal = remoteInitResult.localCounter;
                        final int remoteCounterLocal = remoteInitResult.remoteCounter;
                        final int rudpLocalCounterLocal = remoteInitResult.rudpLocalCounter;
                        final boolean verboseLocal = streamSettings.isVerboseLoggingEnabled();
                        final boolean isPs5Local = consoleModel.isPS5();
                        final boolean rpProhibitLocal = remoteInitResult.rpProhibit;
                        // Each callback replaces only its own thread. So this stops just the
                        // previous worker, waiting at most 100 ms, rather than calling
                        // interruptWorkerThreads. Any failure is ignored, and the field then keeps
                        // the old thread until it is overwritten.
                        if (this.streamService != null) {
                            try {
                                this.streamService.interrupt();
                                this.streamService.join(100L);
                                this.streamService = null;
                            } catch (SecurityException | InterruptedException e) {
                            }
                        }
                        this.streamService = new RemoteConnectionService(
                                primaryChannelLocal, remoteHostLocal, portLocal,
                                establishedLatch, localLatch,
                                sessionContext, controlCipherLocal,
                                localCounterLocal, remoteCounterLocal, rudpLocalCounterLocal,
                                verboseLocal, isPs5Local,
                                rpProhibitLocal,
                                () -> this.stopStream(),
                                val -> this.notifyListeners(val),
                                drop -> this.onPadDropped(drop),
                                pad -> this.raiseFeedbackGate(pad),
                                () -> this.getConnectionStatus().equals(ConnectionState.CONNECTED));
                        this.streamService.setDaemon(true);
                        this.streamService.setName("RemoteConnectionService");
                        this.streamService.start();
                    },
                    initInfo -> {
                        this.secondaryChannel = initInfo.channel;
                        final DatagramChannel secondaryChannelLocal = this.secondaryChannel;
                        final InetAddress hostLocal = initInfo.host;
                        final int portLocal = initInfo.port;
                        final SenkushaCipher configLocal = initInfo.config;
                        final byte[] keepAlivePacketLocal = initInfo.keepAlivePacket;
                        final int attemptLocal = localAttempt;
                        final StreamSettings settingsLocal = streamSettings;
                        // Same pattern for the initializer. The worker started by the other
                        // callback is left running.
                        if (this.initializerThread != null) {
                            try {
                                this.initializerThread.interrupt();
                                this.initializerThread.join(100L);
                                this.initializerThread = null;
                            } catch (SecurityException | InterruptedException e) {
                            }
                        }
                        // The host is passed as a textual address from getHostAddress, and the
                        // keep-alive packet comes straight from the session's init info.
                        this.initializerThread = new RemoteConnectionInitializer(
                                establishedLatch, localLatch,
                                this.controlState, this.streamSession,
                                sessionContext, configLocal,
                                secondaryChannelLocal, hostLocal.getHostAddress(), portLocal,
                                settingsLocal,
                                () -> this.stopStream(),
                                val -> this.notifyListeners(val),
                                () -> this.getConnectionStatus().equals(ConnectionState.CONNECTED),
                                attemptLocal, keepAlivePacketLocal);
                        this.initializerThread.setDaemon(true);
                        this.initializerThread.setName("RemoteConnectionInitializer");
                        this.initializerThread.start();
                    },
                    id -> id == this.connectionAttempt, localAttempt);
            // The last argument is false here and true in remoteRegisterRemotePlay.
            this.remoteConnector.connect(remoteInfo, consoleModel, streamSettings, false);
        });
        connectThread.setDaemon(true);
        connectThread.start();
    }

    @Override
    public final void remoteRegisterRemotePlay(PsRemoteAccessInformation remoteInfo, long targetOnlineId, boolean streamOneFlag, boolean streamTwoFlag) {
        Thread registerThread = new Thread(() -> {
            boolean canConnect = false;
            int attempt = 0;
            synchronized (this.stateLock) {
                ConnectionState state = this.getConnectionStatus();
                if (state.equals(ConnectionState.DISCONNECTED)) {
                    canConnect = true;
                    attempt = this.nextConnectionAttempt();
                    this.setConnectionStatus(ConnectionState.CONNECTING);
                }
            }
            if (!canConnect) {
                Logger.info("Could not establish a remote registration because the connection status was not in disconnected state");
                this.notifyListeners(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.STILL_CONNECTED_EXCEPTION, "0xSTILL_CONNECTED")));
                return;
            }
            int localAttempt = attempt;
            Logger.info("Start remote registration with console");
            this.remoteConnector = new RemoteConnectionSession(
                    this::setConnectionStatus,
                    this::getConnectionStatus,
                    this::notifyListeners,
                    ignored -> {
                    },
                    ignored -> {
                    },
                    id -> id == this.connectionAttempt,
                    localAttempt);
            // The registration model has empty strings for its first five fields. It carries only
            // the two online ids and streamOneFlag.
            PSRegistrationModel consoleModel = new PSRegistrationModel("", "", "", "", "", remoteInfo.getOnlineId(), targetOnlineId, streamOneFlag);
            this.remoteConnector.connect(remoteInfo, consoleModel, new StreamSettings(streamOneFlag, streamTwoFlag), true);
        });
        registerThread.setDaemon(true);
        registerThread.start();
    }

    @Override
    public final void disconnectRemotePlay() {
        Thread disconnectThread = new Thread(() -> {
            this.nextConnectionAttempt();
            ConnectionState state = this.getConnectionStatus();
            if (state.equals(ConnectionState.CONNECTED) || state.equals(ConnectionState.CONNECTING)) {
                Logger.info("Request disconnect from PS while in {} state", new Object[]{state});
                // The console is told first, and there is a 150 ms wait before the sockets close.
                // This gives in-flight work time to stop before teardown.
                this.streamSession.sendDisconnect();
                ThreadingUtil.wait(150);
                this.stopStream();
            }
        });
        disconnectThread.setDaemon(true);
        disconnectThread.start();
    }

    @Override
    public final void pauseRemotePlayConnection() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread pauseThread = new Thread(() -> {
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
                    Logger.info("Request pause remote play connection");
                    this.streamSession.congestionPaused = true;
                }
            });
            pauseThread.setDaemon(true);
            pauseThread.start();
        }
    }

    @Override
    public final void resumeRemotePlayConnection() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread resumeThread = new Thread(() -> {
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
                    Logger.info("Resume remote play connection");
                    this.streamSession.requestIdr();
                    this.streamSession.congestionPaused = false;
                }
            });
            resumeThread.setDaemon(true);
            resumeThread.start();
        }
    }

    @Override
    public final void requestIdrFrame() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread idrThread = new Thread(() -> {
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
                    Logger.info("Request IDR frame");
                    this.streamSession.requestIdr();
                }
            });
            idrThread.setDaemon(true);
            idrThread.start();
        }
    }

    @Override
    public final void sendAudioFrame(AudioMessage audioMessage) {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            ControlStreamThread handler = this.streamSession.streamHandler;
            if (handler != null) {
                try {
                    TakionProtocol.sendAudio(handler.mac, handler.channel.socket(), handler.context, audioMessage);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public final void sendPin(String pin) {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread pinThread = new Thread(() -> {
                PSConnectionWorker worker;
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && (worker = this.streamService) != null) {
                    worker.sendPin(pin);
                }
            });
            pinThread.setDaemon(true);
            pinThread.start();
        }
    }

    @Override
    public final void sendMicrophoneRequest() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread micThread = new Thread(() -> {
                PSConnectionWorker worker;
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && (worker = this.streamService) != null) {
                    worker.sendMicrophoneRequest();
                }
            });
            micThread.setDaemon(true);
            micThread.start();
        }
    }

    @Override
    public final void sendMicrophoneStatus(boolean enabled) {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread statusThread = new Thread(() -> {
                PSConnectionWorker worker;
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && (worker = this.streamService) != null) {
                    worker.sendMicrophoneStatus(enabled);
                }
            });
            statusThread.setDaemon(true);
            statusThread.start();
        }
    }

    @Override
    public final void sendRestModeAndDisconnectFromConsole() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) || this.getConnectionStatus().equals(ConnectionState.CONNECTING)) {
            Thread restThread = new Thread(() -> {
                PSConnectionWorker worker;
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && (worker = this.streamService) != null) {
                    worker.sendRestMode();
                    this.streamSession.sendDisconnect();
                    // As on disconnect, there is a 150 ms pause between telling the console and
                    // tearing down the stream.
                    ThreadingUtil.wait(150);
                    this.stopStream();
                }
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTING)) {
                    this.stopStream();
                }
            });
            restThread.setDaemon(true);
            restThread.start();
        }
    }

    @Override
    public final void sendControllerConnection() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread controllerThread = new Thread(() -> {
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && this.streamService != null) {
                    ControlStreamThread handler = this.streamSession.streamHandler;
                    if (handler != null) {
                        synchronized (handler.controllerLock) {
                            try {
                                if (!handler.streamState.running || !handler.running) {
                                    return;
                                }
                                if (handler.controllerConnectTask != null) {
                                    handler.controllerConnectTask.cancel();
                                }
                                handler.controllerConnectAttempts = -1;
                                handler.controllerConnectTask = new ControllerConnectTask(handler);
                                handler.controllerTimer.schedule(handler.controllerConnectTask, 66L, 150L);
                                handler.requestControllerStates(false);
                            } catch (Exception e) {
                                handler.requestControllerStates(false);
                            }
                        }
                    }
                }
            });
            controllerThread.setDaemon(true);
            controllerThread.start();
        }
    }

    @Override
    public final void sendControllerJoin(int pad) {
        if (!isPadInRange(pad, "join")) {
            return;
        }
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread joinThread = new Thread(() -> {
                PSConnectionWorker worker;
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && (worker = this.streamService) != null) {
                    StreamStarter session = this.streamSession;
                    if (pad >= 0 && pad < 4) {
                        ControlStreamThread handler = session.streamHandler;
                        if (handler != null) {
                            // controllerCount only grows, to the highest joined index plus one. Joining
                            // pad 2 makes it at least 3.
                            session.controllerCount = Math.max(session.controllerCount, pad + 1);
                            session.openFeedbackGate(pad);
                            handler.requestControllerState(pad);
                            // Tells the pad's feedback bus that the pad is now present.
                            FeedbackDataBus.getInstance(pad)
                                    .offerFeedbackHistoryState(PadIdentity.presenceEvent(pad, true));
                        }
                    } else {
                        Logger.warn("Ignoring join for pad {}, outside the supported range of 0 to {}",
                                new Object[]{pad, 3});
                    }
                    if (pad != 0) {
                        worker.sendCtrlMessage(8, new byte[]{(byte) pad, ResponseMessages.toWireId(StreamStarter.getDefaultProfile())});
                    }
                }
            });
            joinThread.setDaemon(true);
            joinThread.start();
        }
    }

    @Override
    public final void sendControllerLeave(int pad) {
        if (!isPadInRange(pad, "leave")) {
            return;
        }
        if (pad == 0) {
            // Pad 0 is the session's own controller; it is never withdrawn.
            Logger.warn("[PSConnectionService]: Refusing to withdraw pad 0. It is the "
                    + "session's own controller, and the console removes player one "
                    + "without ending the session, which cannot be undone from here. "
                    + "Disconnect instead.");
            return;
        }
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread leaveThread = new Thread(() -> {
                PSConnectionWorker worker;
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && (worker = this.streamService) != null) {
                    StreamStarter session = this.streamSession;
                    if (pad > 0 && pad < 4) {
                        ControlStreamThread handler = session.streamHandler;
                        if (handler != null) {
                            session.closeFeedbackGate(pad);
                            // A fresh AES-GCM GMac with a 32-bit tag is built here, instead of the
                            // handler's mac that sendAudioFrame uses.
                            GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
                            TakionProtocol.sendControllerConnection(new GMac(cipher, 32), handler.channel.socket(), handler.context, pad, false, ControllerType.NOTSET);
                            FeedbackDataBus.getInstance(pad)
                                    .offerFeedbackHistoryState(PadIdentity.presenceEvent(pad, false));
                        }
                    } else {
                        Logger.warn("Ignoring leave for pad {}, which must be 1 to {}",
                                new Object[]{pad, 3});
                    }
                    worker.sendCtrlMessage(9, new byte[]{(byte) pad});
                }
            });
            leaveThread.setDaemon(true);
            leaveThread.start();
        }
    }

    /**
     * Asks the console to add the account with the given online id on a pad
     * other than pad 0.
     */
    @Override
    public final void joinUser(long onlineId, int pad) {
        if (!isPadInRange(pad, "join")) {
            return;
        }
        if (pad == 0) {
            Logger.warn("[PSConnectionService]: Refusing to join pad 0 as an added "
                    + "user. Pad 0 is the host's own controller, not a seat an "
                    + "account joins.");
            return;
        }
        // The profile is read before the validation calls. The payload is sent only if the state
        // is CONNECTED and a worker exists; otherwise sendToConsole drops it.
        byte profile = ResponseMessages.toWireId(StreamStarter.getDefaultProfile());
        Validators.requireUserId(pad);
        // Online id in the first 8 bytes, low byte first, then pad and profile.
        byte[] payload = new byte[16];
        // Writes the id low byte first, shifting by 0, 8, up to 56. For example, 0x0102 gives
        // payload[0]=0x02 and payload[1]=0x01. Bytes 10 to 15 stay zero.
        for (int index = 0; index < 8; index++) {
            payload[index] = (byte) (onlineId >>> (index << 3));
        }
        payload[8] = (byte) pad;
        payload[9] = profile;
        this.sendToConsole(104, payload);
    }

    /**
     * Sends the passcode of an added user on the given pad.
     */
    @Override
    public final void answerUserPasscode(int pad, String passcode) {
        if (!isPadInRange(pad, "passcode")) {
            return;
        }
        Validators.requireUserId(pad);
        Validators.requirePasscode(passcode);
        // Characters that US-ASCII cannot map become '?'. The passcode occupies bytes 1 to 7, so
        // one longer than 7 bytes makes arraycopy throw IndexOutOfBoundsException. For example,
        // "1234" gives [pad,'1','2','3','4',0,0,0], sent with id 32868.
        byte[] bytes = passcode.getBytes(StandardCharsets.US_ASCII);
        byte[] payload = new byte[8];
        payload[0] = (byte) pad;
        System.arraycopy(bytes, 0, payload, 1, bytes.length);
        this.sendToConsole(32868, payload);
    }

    /**
     * Cancels an open passcode exchange for the given pad.
     */
    @Override
    public final void cancelUserPasscode(int pad) {
        // The state and worker checks happen in sendToConsole. The one-byte id 9 message is the
        // same one that sendControllerLeave ends with.
        if (!isPadInRange(pad, "passcode cancel")) {
            return;
        }
        this.sendToConsole(9, new byte[]{(byte) pad});
    }

    /**
     * Called by the control worker when the console raises a pad. Indexes outside 0 to 3 are
     * logged and ignored.
     */
    private void raiseFeedbackGate(int pad) {
        StreamStarter session = this.streamSession;
        if (session != null) {
            if (pad < 0 || pad >= 4) {
                Logger.warn("Ignoring feedback-gate raise for pad {}, outside the supported range of 0 to {}",
                        new Object[]{pad, 3});
                return;
            }
            // This grows controllerCount the same way a join does, so a pad the console raises on its own
            // is counted.
            session.controllerCount = Math.max(session.controllerCount, pad + 1);
            session.openFeedbackGate(pad);
        }
    }

    /**
     * The console removed a pad; withdraw it so the id can be joined again.
     */
    private void onPadDropped(int pad) {
        Logger.info("[PSConnectionService]: Console dropped pad {}, withdrawing it "
                + "so the id can be joined again", pad);
        this.sendControllerLeave(pad);
    }

    /**
     * Runs on the caller's thread. When not CONNECTED, or when no worker is set, the message is
     * dropped with no error and no log.
     */
    private void sendToConsole(int packetId, byte[] message) {
        if (!ConnectionState.CONNECTED.equals(this.getConnectionStatus())) return;
        PSConnectionWorker worker = this.streamService;
        if (worker == null) return;
        worker.sendCtrlMessage(packetId, message);
    }

    /**
     * Checks that the pad index lies in the range 0 to 3.
     */
    private static boolean isPadInRange(int pad, String operation) {
        // For example, pad 4 or -1 returns false and logs a warning naming the operation.
        if (pad >= 0 && pad < 4) {
            return true;
        }
        Logger.warn("[PSConnectionService]: Ignoring {} for pad {}, outside the "
                + "supported range of 0 to {}. The console reads a pad index from "
                + "two bits, so a larger id would address pad 0.",
                new Object[]{operation, pad, 3});
        return false;
    }

    @Override
    public final void resetAudioQueue() {
        if (this.getConnectionStatus().equals(ConnectionState.CONNECTED)) {
            Thread resetThread = new Thread(() -> {
                if (this.getConnectionStatus().equals(ConnectionState.CONNECTED) && this.streamService != null) {
                    AudioStreamHandler handler = this.streamSession.audioHandler;
                    if (handler != null) {
                        handler.stopping = true;
                        try {
                            Thread.sleep(1500L);
                        } catch (InterruptedException e) {
                        }
                        handler.stopping = false;
                    }
                }
            });
            resetThread.setDaemon(true);
            resetThread.start();
        }
    }

    @Override
    public final boolean isRemotePlaySessionActive() {
        ConnectionState state = this.getConnectionStatus();
        if (!ConnectionState.CONNECTING.equals(state)) {
            if (!ConnectionState.CONNECTED.equals(state)) return false;
            return true;
        }
        return true;
    }

    @Override
    public final void onConsoleDisconnect() {
        this.stopStream();
    }

    @Override
    public final void reportError(PSConnectionErrorInfo error) {
        this.notifyListeners(listener -> listener.onPSConnectionError(error));
    }

    @Override
    public final void reportFatalError(PSConnectionErrorInfo error) {
        this.notifyListenersAsync(listener -> listener.onPSRuntimeStreamError(error));
    }

    @Override
    public final void onRumble(int pad, byte left, byte right) {
        this.notifyListenersAsync(listener -> listener.onPSRumbleEvent(pad, left, right));
    }

    @Override
    public final void onTriggerEffects(int pad, byte restart, byte adaptiveTriggerByte, byte[] rightTrigger, byte[] leftTrigger) {
        this.notifyListenersAsync(listener -> listener.onPSAdaptiveTriggerFeedbackEvent(pad, restart, adaptiveTriggerByte, rightTrigger, leftTrigger));
    }

    @Override
    public final void onResetSensorHandling(boolean enabled) {
        this.notifyListenersAsync(listener -> listener.onResetSensorHandling(enabled));
    }

    @Override
    public final void onLedColor(int pad, byte red, byte green, byte blue) {
        this.notifyListenersAsync(listener -> listener.onPSControllerLedColor(pad, red, green, blue));
    }

    @Override
    public final void onHapticIntensity(byte intensity) {
        this.notifyListenersAsync(listener -> listener.onPSHapticIntensityChanged(intensity));
    }

    @Override
    public final void onTriggerIntensity(byte intensity) {
        this.notifyListenersAsync(listener -> listener.onPSAdaptiveTriggerIntensityChanged(intensity));
    }

    @Override
    public final void onHapticAudio(byte[] data) {
        this.notifyListenersAsync(listener -> listener.onPSHapticFeedbackEvent(0, data));
    }

    @Override
    public final void onTakionVersion(int version) {
        this.notifyListenersAsync(listener -> listener.onPSTakionVersionUsed(version));
    }

    @Override
    public final void onDemoTimeOver() {
        this.notifyListenersAsync(PSConnectionListener::onPSDemoTimeOver);
    }

    /**
     * Also copies the new value into the stream session's connectToken. For example, a counter of
     * 3 becomes 4 in both places, and 4 is returned.
     */
    private int nextConnectionAttempt() {
        int next = this.connectionAttempt + 1;
        this.connectionAttempt = next;
        this.streamSession.connectToken = next;
        return next;
    }

    /**
     * Holds stateLock for the whole teardown, so a connect cannot claim the state halfway through.
     * Threads are stopped before their sockets close. DISCONNECTED is set last, so a new connect
     * starts only after the reset is complete.
     */
    private void stopStream() {
        synchronized (this.stateLock) {
            this.interruptWorkerThreads();
            if (this.controlSocket != null) {
                // The field is cleared only if close succeeds. After an IOException it still holds
                // the socket.
                try {
                    this.controlSocket.closeSocket();
                    this.controlSocket = null;
                } catch (IOException e) {
                }
            }
            if (this.primaryChannel != null) {
                try {
                    this.primaryChannel.close();
                    this.primaryChannel = null;
                } catch (Exception e) {
                }
            }
            if (this.secondaryChannel != null) {
                try {
                    this.secondaryChannel.close();
                    this.secondaryChannel = null;
                } catch (Exception e) {
                }
            }
            StreamStarter session = this.streamSession;
            Logger.info("Called stop stream connection");
            // After the stream parts are stopped, the per-pad values are reset so the next
            // connection starts without state left over from this one.
            session.stopAll();
            synchronized (session.stateLock) {
                // All four pad slots are cleared under stateLock, so readers never see a half-reset
                // pad.
                for (int index = 0; index < 4; index++) {
                    session.stateValues[index][0] = 0;
                    session.stateValues[index][1] = 0;
                    session.stateValues[index][2] = 0;
                    session.stateSet[index] = false;
                    session.pendingSet[index] = false;
                }
            }
            // Both status bytes are forgotten for the next stream.
            session.lastStatus = 1;
            session.hasStatus = false;
            session.lastSecondaryStatus = 1;
            session.hasSecondaryStatus = false;
            // Only the remote paths set remoteConnector, so after a local connect this step is
            // skipped.
            if (this.remoteConnector != null) {
                this.remoteConnector.disconnect();
            }
            this.remoteConnector = null;
            this.setConnectionStatus(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Each thread is interrupted and then joined for at most 100 ms. A thread still running after
     * that is no longer referenced. If the join itself is interrupted, the field keeps its thread.
     */
    private void interruptWorkerThreads() {
        if (this.initializerThread != null) {
            try {
                this.initializerThread.interrupt();
                this.initializerThread.join(100L);
                this.initializerThread = null;
            } catch (SecurityException | InterruptedException e) {
            }
        }
        if (this.streamService != null) {
            try {
                this.streamService.interrupt();
                this.streamService.join(100L);
                this.streamService = null;
            } catch (SecurityException | InterruptedException e) {
            }
        }
    }

    private ConnectionState getConnectionStatus() {
        return this.connectionStatus;
    }

    private void setConnectionStatus(ConnectionState newStatus) {
        this.connectionStatus = newStatus;
    }

    /**
     * Walks the whole list, removing cleared references as it goes. It reports true if any live
     * listener remains.
     */
    private boolean hasListeners() {
        boolean hasListener = false;
        synchronized (listenerLock) {
            ListIterator<WeakReference<PSConnectionListener>> iterator = this.listeners.listIterator();
            while (iterator.hasNext()) {
                WeakReference<PSConnectionListener> ref = iterator.next();
                if (ref.get() == null) {
                    iterator.remove();
                    continue;
                }
                hasListener = true;
            }
        }
        return hasListener;
    }

    /**
     * Calls the action on each live listener in registration order, on the caller's thread, while
     * holding listenerLock. A slow listener therefore holds up every other notification and
     * listener change.
     */
    private void notifyListeners(Consumer<PSConnectionListener> action) {
        synchronized (listenerLock) {
            ListIterator<WeakReference<PSConnectionListener>> iterator = this.listeners.listIterator();
            while (iterator.hasNext()) {
                WeakReference<PSConnectionListener> ref = iterator.next();
                PSConnectionListener listener = ref.get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                action.accept(listener);
            }
        }
    }

    /**
     * Submits one task per live listener while the lock is held; the callbacks themselves run
     * later on the executor. A failed submit, as after dispose, is swallowed and that listener
     * misses the event.
     */
    private void notifyListenersAsync(Consumer<PSConnectionListener> action) {
        synchronized (listenerLock) {
            ListIterator<WeakReference<PSConnectionListener>> iterator = this.listeners.listIterator();
            while (iterator.hasNext()) {
                WeakReference<PSConnectionListener> ref = iterator.next();
                PSConnectionListener listener = ref.get();
                if (listener == null) {
                    iterator.remove();
                    continue;
                }
                try {
                    this.listenerExecutor.submit(() -> action.accept(listener));
                } catch (Throwable e) {
                }
            }
        }
    }

}
