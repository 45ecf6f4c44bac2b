/*
 * Opens a Remote Play control session with a console in two HTTP steps and passes the result on as
 * a StreamSession. connectPs4 and connectPs5 each send a session request carrying the registration
 * key. They then build a SenkushaCipher from the stored RP key and the returned RP-Nonce, encrypt
 * the auth, device, OS and branch-specific headers with rising counter values, and send a ctrl
 * request through a dedicated socket. Failures go out through stateSink and listenerDispatcher.
 * Some failures re-enter the same method through retryPs4 or retryPs5 after a 2 second pause, as
 * long as connectionAllowed still returns true. The counters and retryCount are instance fields,
 * so overlapping calls on one connector would share them.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.remoteplay.util.HttpUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Base64;
import java.util.Locale;
import java.util.function.Consumer;

import okhttp3.Request;
import okhttp3.Response;

import org.tinylog.Logger;
import org.tinylog.Supplier;

public final class PsSessionConnector {

    /**
     * Receives DISCONNECTED on every failure path and CONNECTED just before the StreamSession
     * callback; no other state is sent from this class.
     */
    private final Consumer<ConnectionState> stateSink;
    /**
     * Takes an action to run against PS connection listeners. Every error here is delivered as
     * such an action calling onPSConnectionError, so which listeners run it, and on which thread,
     * is up to the caller.
     */
    private final Consumer<Consumer<PSConnectionListener>> listenerDispatcher;
    /**
     * Consulted only in retryPs4 and retryPs5 before an automatic retry, never on a first attempt.
     * Returning false ends the retry chain with DISCONNECTED and no error callback.
     */
    private final Supplier<Boolean> connectionAllowed;

    // Counter for outgoing encryption
    private int cryptoCounter = 0;
    // Counter for incoming decryption
    private int responseCounter = 0;

    // Retries after the console answered with reason 80108b10
    private volatile int retryCount = 0;

    /**
     * Only stores the three callbacks; no network work starts until connectPs4 or connectPs5 is
     * called.
     */
    public PsSessionConnector(
            Consumer<ConnectionState> stateSink,
            Consumer<Consumer<PSConnectionListener>> listenerDispatcher,
            Supplier<Boolean> connectionAllowed) {
        this.stateSink = stateSink;
        this.listenerDispatcher = listenerDispatcher;
        this.connectionAllowed = connectionAllowed;
    }

    /**
     * Runs the PS4 handshake synchronously, blocking the caller during HTTP calls and 2 second
     * sleeps. connectAttempt counts session-request IO retries and versionAttempt counts protocol
     * downgrades. Retries run as nested calls with updated counts, so the stack grows with each
     * one. A chain ends in the callback, in an error sent through listenerDispatcher, or in a bare
     * DISCONNECTED when a retry is refused.
     */
    public final void connectPs4(String psAddress, PSRegistrationModel psRegistration, StreamSettings streamSettings, String version, Consumer<StreamSession> callback, int connectAttempt, int versionAttempt) {
        // Both counters restart at 0 because every attempt, retries included, gets a new nonce and
        // therefore a new cipher. The values reached by the end of the handshake are passed to
        // StreamSession.
        this.cryptoCounter = 0;
        this.responseCounter = 0;

        // Step I: Request Session
        String reqSessionUrl = String.format(Locale.UK, SessionPayloads.getSessionInitUrl(version), psAddress, RpConstants.RP_CONTROL_PORT);

        Request sessionReq;
        try {
            // url() rejects a URL that does not parse with IllegalArgumentException. Any other
            // failure while building is caught by the generic branch and reported with the same
            // error type.
            sessionReq = new Request.Builder()
                    .url(reqSessionUrl)
                    .addHeader("Host", psAddress + ":9295")
                    .addHeader("User-Agent", "remoteplay Windows")
                    .addHeader("Connection", "close")
                    .addHeader("Content-Length", "0")
                    .addHeader("RP-Registkey", psRegistration.getRegistrationKey())
                    .addHeader("RP-Version", version)
                    .build();
        } catch (IllegalArgumentException e) {
            this.stateSink.accept(ConnectionState.DISCONNECTED);
            Logger.error(e, "[STANDARD CONNECTION]: An IllegalArgumentException occurred during building the session request. URL: {}", reqSessionUrl);
            listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "GET Session")));
            return;
        } catch (Exception e) {
            this.stateSink.accept(ConnectionState.DISCONNECTED);
            Logger.error(e, "[STANDARD CONNECTION]: An unknown exception occurred during building the session request. URL: {}", reqSessionUrl);
            listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "GET Session")));
            return;
        }

        try {
            // Blocking call. An IOException here, such as a refused connection or a timeout, skips
            // to the outer catch, which retries with connectAttempt + 1.
            Response sessionResponse = HttpUtil.getConsoleOkHttpClient().newCall(sessionReq).execute();

            if (!sessionResponse.isSuccessful()) {
                // header(name, default) returns the default when the header is absent. An absent
                // reason becomes the empty string, which matches neither reason code below.
                String header_RP_Application_Reason = sessionResponse.header("RP-Application-Reason", "");
                String header_RP_Version = sessionResponse.header("RP-Version", "");
                if (header_RP_Version == null) {
                    header_RP_Version = "";
                }

                Logger.info("[STANDARD CONNECTION]: Session request was not successful. Reason: {}", header_RP_Application_Reason);

                // Downgrade requires versionAttempt below 2 and version 10.0 or 9.0. It also needs
                // either reason 80108b11, or a reason other than 80108b10 with
                // isVersionLessThan(version, console RP-Version) true. Example from versionAttempt
                // 0: 10.0 fails with 80108b11, so 9.0 is tried at attempt 1; that fails too, so
                // 8.0 is tried at attempt 2. A further failure at 8.0 falls through to the
                // same-version or error branches.
                if (header_RP_Application_Reason != null
                        && (header_RP_Application_Reason.equals("80108b11")
                        || !header_RP_Application_Reason.equals("80108b10") && SessionPayloads.isVersionLessThan(version, header_RP_Version))
                        && versionAttempt < 2 && (version.equals("10.0") || version.equals("9.0"))) {
                    // Retry with the next lower protocol version
                    try {
                        // Closed before the pause so the response is not held open while sleeping;
                        // close errors are ignored.
                        sessionResponse.close();
                    } catch (Exception ignored) {
                    }

                    try {
                        // An interrupt only cuts the pause short and is swallowed, so the
                        // downgraded attempt still follows.
                        Thread.sleep(2000L);
                    } catch (Exception ignored) {
                    }

                    // Only two steps exist, 10.0 to 9.0 and 9.0 to 8.0, because the condition
                    // above admits no other version.
                    String newVersion;
                    if ("10.0".equals(version)) {
                        newVersion = "9.0";
                    } else {
                        newVersion = "8.0";
                    }

                    // versionAttempt grows while connectAttempt and retryCount carry over
                    // unchanged.
                    retryPs4(psAddress, psRegistration, streamSettings, newVersion, callback, connectAttempt, versionAttempt + 1);
                    return;
                }

                // Allows at most two extra tries at the same version. retryCount is a field, not a
                // parameter, so it is shared across calls. It returns to 0 when the session request
                // succeeds or a failure is finally reported.
                if (header_RP_Application_Reason != null && header_RP_Application_Reason.equals("80108b10") && retryCount < 2) {
                    // Retry with the same version
                    retryCount++;
                    // Unlike the downgrade branch, close and sleep share one try here, so an
                    // exception from close skips the pause.
                    try {
                        sessionResponse.close();
                        Thread.sleep(2000L);
                    } catch (Exception ignored) {
                    }

                    // Same version and the same attempt counts, so only retryCount bounds this
                    // loop. With retryCount at 0, three 80108b10 answers in a row give two retries
                    // and then the error report.
                    retryPs4(psAddress, psRegistration, streamSettings, version, callback, connectAttempt, versionAttempt);
                    return;
                }

                // If error persist
                this.stateSink.accept(ConnectionState.DISCONNECTED);
                // Cleared so a later connect call on this connector again has both same-version
                // retries available.
                retryCount = 0;
                sessionResponse.close();
                // The error carries the HTTP status and the raw reason string, which is empty when
                // the console sent none.
                listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(sessionResponse.code(), ErrorType.SESSION_RESPONSE_WAS_NOT_SUCCESSFUL, header_RP_Application_Reason)));
                return;
            }

            String header_RP_Nonce = sessionResponse.header("RP-Nonce");
            sessionResponse.close();
            // Reset on any successful session response, even when the nonce turns out to be
            // missing just below.
            retryCount = 0;
            // Without a nonce no cipher can be built, so this is reported at once and not retried.
            if (header_RP_Nonce == null) {
                Logger.info("[STANDARD CONNECTION]: Session request was successful but RP-Nonce was missing. URL: {}", reqSessionUrl);
                this.stateSink.accept(ConnectionState.DISCONNECTED);
                listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.RP_NONCE_MISSING)));
                return;
            }

            // Malformed Base64 in the nonce makes the decoder throw IllegalArgumentException,
            // which none of this method's catch blocks handle.
            SenkushaCipher cipher = SessionPayloads.createCipher(
                    version,
                    HexUtil.unhexlify(psRegistration.getRpKey()),
                    Base64.getDecoder().decode(header_RP_Nonce));

            // Step II: RP-Auth + RP-Did + RP-OSType
            // RP-Auth
            byte[] rp_Auth_concat = ByteUtil.concatenateArrays(
                    HexUtil.unhexlify(psRegistration.getRegistrationKey()), new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            // The registration key bytes plus eight zero bytes are encrypted with counter 0. Each
            // post-increment hands the next value to the next header in source order, so
            // reordering these steps changes which counter each header is encrypted with.
            byte[] rp_Auth_bytes = cipher.encryptAt(rp_Auth_concat, this.cryptoCounter++);
            String rp_Auth_encoded = Base64.getEncoder().encodeToString(rp_Auth_bytes);

            // RP-Did
            String rp_Did_encoded = SessionPayloads.buildInitPayload(cipher, version, this.cryptoCounter++);
            // Device payload uses counter 1 and OS payload counter 2, both formatted by
            // SessionPayloads for the given version.
            String rp_OsType_encoded = SessionPayloads.buildHostNamePayload(cipher, version, this.cryptoCounter++);

            // Step III: Request Ctrl
            String ctrlUrl = String.format(Locale.UK, SessionPayloads.getSessionCtrlUrl(version), psAddress, RpConstants.RP_CONTROL_PORT);
            // Unlike the session request this one asks for keep-alive; its socket is the one later
            // passed to StreamSession. RP-ControllerType is 0 for 10.0 and 3 for the other
            // versions.
            Request.Builder ctrlReqBuilder = new Request.Builder()
                    .url(ctrlUrl)
                    .addHeader("Host", psAddress + ":9295")
                    .addHeader("User-Agent", "remoteplay Windows")
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Content-Length", "0")
                    .addHeader("RP-Auth", rp_Auth_encoded)
                    .addHeader("RP-Version", version)
                    .addHeader("RP-Did", rp_Did_encoded)
                    .addHeader("RP-ControllerType", version.equals("10.0") ? "0" : "3")
                    .addHeader("RP-ClientType", "11")
                    .addHeader("RP-OSType", rp_OsType_encoded)
                    .addHeader("RP-ConPath", "1");

            // Only 10.0 sends an encrypted start bitrate of 0, using counter 3. StreamSession
            // therefore receives cryptoCounter 4 for 10.0 and 3 for 9.0 or 8.0.
            if (version.equals("10.0")) {
                // Add StartBitRate Header for 10.0
                byte[] startBitrateBytes = cipher.encryptAt(ByteUtil.toIntByteArray(0L), this.cryptoCounter++);
                ctrlReqBuilder.addHeader("RP-StartBitrate", Base64.getEncoder().encodeToString(startBitrateBytes));
            }

            // Declared outside the try so the IOException handler can reach it; that handler wraps
            // closeSocket, so a null or broken socket does not stop the error report.
            NonClosingSocket ctrlSocket = null;
            try {
                ctrlSocket = new NonClosingSocket();
                ctrlSocket.setReuseAddress(true);
                ctrlSocket.setKeepAlive(true);

                // A one-off client derived from the shared console client, whose socket factory is
                // built from ctrlSocket, the same object handed to StreamSession on success.
                Response ctrlResponse = HttpUtil.getConsoleOkHttpClient()
                        .newBuilder()
                        .socketFactory(new SingleSocketFactory(ctrlSocket))
                        .build()
                        .newCall(ctrlReqBuilder.build())
                        .execute();

                // A failed ctrl response is reported once with its status code and is not retried.
                // The socket is closed through closeSocket, and failures there are ignored.
                if (!ctrlResponse.isSuccessful()) {
                    this.stateSink.accept(ConnectionState.DISCONNECTED);
                    Logger.info("[STANDARD CONNECTION]: Session ctrl request was not successful. Response-Code: {}", ctrlResponse.code());
                    listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.CTRL_RESPONSE_WAS_NOT_SUCCESSFUL, Integer.toString(ctrlResponse.code()))));
                    ctrlResponse.close();
                    try {
                        ctrlSocket.closeSocket();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // An absent header yields the empty string, which skips the server-type check and
                // leaves the stream settings untouched.
                String serverType = ctrlResponse.header("RP-Server-Type", "");

                // Check if connecting to PS4 Pro
                if (serverType != null && !serverType.isEmpty()) {
                    try {
                        byte[] encryptedServerTypeVersion = Base64.getDecoder().decode(serverType);
                        // responseCounter goes from 0 to 1 once decryptAt is reached, even if
                        // decryption then throws. A bad Base64 value throws before that and leaves
                        // the counter at 0.
                        byte[] decryptedServerTypeVersion = cipher.decryptAt(encryptedServerTypeVersion, this.responseCounter++);

                        ByteBuffer bb = ByteBuffer.wrap(decryptedServerTypeVersion);
                        bb.order(ByteOrder.LITTLE_ENDIAN);
                        // The first two decrypted bytes are read as a little-endian short. Bytes
                        // 01 00 give 1 and mark a Pro, and any other value does not. Fewer than
                        // two bytes throw BufferUnderflowException, which the catch below logs.
                        boolean isPS4Pro = bb.getShort() == 1;

                        // Full HD stays enabled only for the Pro
                        if (!isPS4Pro) {
                            // Settings change in place, so the object passed to StreamSession
                            // already lacks Full HD for a non-Pro console. After a decode failure
                            // it keeps whatever it had.
                            streamSettings.disableFullHdCapability();
                        }
                    } catch (Exception e) {
                        Logger.error(e, "[STANDARD CONNECTION]: An unknown exception occurred while determine PS4 version. Server version: {}", serverType);
                    }
                }

                // Connected; the ctrl socket is handed over to the stream session
                this.stateSink.accept(ConnectionState.CONNECTED);
                String header_RP_Prohibit = ctrlResponse.header("RP-Prohibit", "0");
                // A missing header defaults to 0 and the value is trimmed before comparing. " 0 "
                // means not prohibited, while any other text, such as 1, sets rpProhibit.
                boolean rpProhibit = header_RP_Prohibit != null && !header_RP_Prohibit.trim().equals("0");
                // Callback - StreamSession
                callback.accept(new StreamSession(ctrlSocket, psAddress, cipher, streamSettings, this.cryptoCounter, this.responseCounter, rpProhibit));

            } catch (IOException e) {
                // Reset state
                this.stateSink.accept(ConnectionState.DISCONNECTED);

                Logger.error(e, "[STANDARD CONNECTION]: An IOException exception occurred while requesting session ctrl. URL: {}", ctrlUrl);

                try {
                    ctrlSocket.closeSocket();
                } catch (Exception ignored) {
                }

                // IOExceptions from the ctrl step end here without a retry, unlike session-request
                // IOExceptions, which reach the outer catch.
                listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "GET Ctrl", e)));
            }

        } catch (IOException e) {
            // IOExceptions from the session step land here. Starting from connectAttempt 0,
            // attempts 0 to 4 each retry after 2 seconds, so up to six session requests go out
            // before attempt 5 reports the error. version and versionAttempt stay unchanged.
            if (connectAttempt < 5) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ignored) {
                }

                retryPs4(psAddress, psRegistration, streamSettings, version, callback, connectAttempt + 1, versionAttempt);
                return;
            }

            // Reset state
            this.stateSink.accept(ConnectionState.DISCONNECTED);
            Logger.error(e, "[STANDARD CONNECTION]: An IOException exception occurred while requesting session. URL: {}", reqSessionUrl);
            listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "0xGET_SESSION_IO_EXCEPTION", e)));
        }
    }

    private void retryPs4(String psAddress, PSRegistrationModel psRegistration, StreamSettings streamSettings, String version, Consumer<StreamSession> callback, int connectAttempt, int versionAttempt) {
        // Checked just before re-entering, so a caller can stop the chain during a 2 second pause.
        // When refused, only DISCONNECTED is sent.
        if (this.connectionAllowed.get()) {
            connectPs4(psAddress, psRegistration, streamSettings, version, callback, connectAttempt, versionAttempt);
        } else {
            this.stateSink.accept(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Same handshake as connectPs4, with differences: no protocol downgrade, so versionAttempt is
     * only passed along. The start bitrate and a codec payload are always sent, and the
     * server-type reply never changes the stream settings.
     */
    public final void connectPs5(String psAddress, PSRegistrationModel psRegistration, StreamSettings streamSettings, String version, Consumer<StreamSession> callback, int connectAttempt, int versionAttempt) {
        // Reset for the same reason as in connectPs4. Here the handshake spends counters 0 to 4,
        // so StreamSession receives cryptoCounter 5.
        this.cryptoCounter = 0;
        this.responseCounter = 0;

        // Step I: Request Session
        String reqSessionUrl = String.format(Locale.UK, SessionPayloads.getSessionInitUrl(version), psAddress, RpConstants.RP_CONTROL_PORT);

        Request sessionReq;
        try {
            sessionReq = new Request.Builder()
                    .url(reqSessionUrl)
                    .addHeader("Host", psAddress + ":9295")
                    .addHeader("User-Agent", "remoteplay Windows")
                    .addHeader("Connection", "close")
                    .addHeader("Content-Length", "0")
                    .addHeader("RP-Registkey", psRegistration.getRegistrationKey())
                    .addHeader("RP-Version", version)
                    .build();
        } catch (IllegalArgumentException e) {
            this.stateSink.accept(ConnectionState.DISCONNECTED);
            Logger.error(e, "[STANDARD CONNECTION]: An IllegalArgumentException occurred during building the session request. URL: {}", reqSessionUrl);
            listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "GET Session")));
            return;
        } catch (Exception e) {
            this.stateSink.accept(ConnectionState.DISCONNECTED);
            Logger.error(e, "[STANDARD CONNECTION]: An unknown exception occurred during building the session request. URL: {}", reqSessionUrl);
            listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "GET Session")));
            return;
        }

        try {
            Response sessionResponse = HttpUtil.getConsoleOkHttpClient().newCall(sessionReq).execute();

            if (!sessionResponse.isSuccessful()) {
                String header_RP_Application_Reason = sessionResponse.header("RP-Application-Reason", "");
                Logger.info("[STANDARD CONNECTION]: Session request was not successful. Reason: {}", header_RP_Application_Reason);

                // Reason 80108b11, any other code and an empty reason all fall through to the
                // error report; only 80108b10 retries. retryCount is the same field connectPs4
                // uses, so both methods draw on one budget.
                if (header_RP_Application_Reason != null) {
                    if (header_RP_Application_Reason.equals("80108b11")) {
                        // Reported as error without retry

                    } else if (header_RP_Application_Reason.equals("80108b10")) {
                        // Error by retrying
                        if (retryCount < 2) {
                            // Same two-retry limit as for PS4: three 80108b10 answers in a row
                            // give two retries, then the error.
                            retryCount++;

                            try {
                                sessionResponse.close();
                                Thread.sleep(2000L);
                            } catch (Exception ignored) {
                            }

                            retryPs5(psAddress, psRegistration, streamSettings, version, callback, connectAttempt, versionAttempt);
                            return;
                        }
                    }
                }

                // If error persist
                this.stateSink.accept(ConnectionState.DISCONNECTED);
                retryCount = 0;
                sessionResponse.close();
                listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(sessionResponse.code(), ErrorType.SESSION_RESPONSE_WAS_NOT_SUCCESSFUL, header_RP_Application_Reason)));
                return;
            }

            String header_RP_Nonce = sessionResponse.header("RP-Nonce");
            sessionResponse.close();
            // Nonce handling and the retryCount reset match connectPs4.
            retryCount = 0;
            if (header_RP_Nonce == null) {
                Logger.info("[STANDARD CONNECTION]: Session request was successful but RP-Nonce was missing. URL: {}", reqSessionUrl);
                this.stateSink.accept(ConnectionState.DISCONNECTED);
                listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.RP_NONCE_MISSING)));
                return;
            }

            SenkushaCipher cipher = SessionPayloads.createCipher(
                    version,
                    HexUtil.unhexlify(psRegistration.getRpKey()),
                    Base64.getDecoder().decode(header_RP_Nonce));

            // Step II: RP-Auth + RP-Did + RP-OSType + RP-StreamingType
            // RP-Auth
            byte[] rp_Auth_concat = ByteUtil.concatenateArrays(
                    HexUtil.unhexlify(psRegistration.getRegistrationKey()), new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
            byte[] rp_Auth_bytes = cipher.encryptAt(rp_Auth_concat, this.cryptoCounter++);
            String rp_Auth_encoded = Base64.getEncoder().encodeToString(rp_Auth_bytes);

            // RP-Did
            String rp_Did_encoded = SessionPayloads.buildInitPayload(cipher, version, this.cryptoCounter++);
            String rp_OsType_encoded = SessionPayloads.buildHostNamePayload(cipher, version, this.cryptoCounter++);
            // Start bitrate 0 is encrypted with counter 3 and sent for every version.
            byte[] startBitrateBytes = cipher.encryptAt(ByteUtil.toIntByteArray(0L), this.cryptoCounter++);
            String startBitrateEncoded = Base64.getEncoder().encodeToString(startBitrateBytes);

            // RP-STREAMING-TYPE
            String rp_StreamingType = SessionPayloads.buildCodecPayload(cipher, streamSettings, this.cryptoCounter++);

            // Step III: Request Ctrl
            String ctrlUrl = String.format(Locale.UK, SessionPayloads.getSessionCtrlUrl(version), psAddress, RpConstants.RP_CONTROL_PORT);
            // RP-ControllerType is always 0 here. The codec payload was built from streamSettings
            // with counter 4 as a finished string, so later changes to streamSettings do not alter
            // the RP-StreamingType header.
            Request.Builder ctrlReqBuilder = new Request.Builder()
                    .url(ctrlUrl)
                    .addHeader("Host", psAddress + ":9295")
                    .addHeader("User-Agent", "remoteplay Windows")
                    .addHeader("Connection", "keep-alive")
                    .addHeader("Content-Length", "0")
                    .addHeader("RP-Auth", rp_Auth_encoded)
                    .addHeader("RP-Version", version)
                    .addHeader("RP-Did", rp_Did_encoded)
                    .addHeader("RP-ControllerType", "0")
                    .addHeader("RP-ClientType", "11")
                    .addHeader("RP-OSType", rp_OsType_encoded)
                    .addHeader("RP-ConPath", "1")
                    .addHeader("RP-StartBitrate", startBitrateEncoded)
                    .addHeader("RP-StreamingType", rp_StreamingType);

            NonClosingSocket ctrlSocket = null;
            try {
                ctrlSocket = new NonClosingSocket();
                ctrlSocket.setReuseAddress(true);
                ctrlSocket.setKeepAlive(true);

                Response ctrlResponse = HttpUtil.getConsoleOkHttpClient()
                        .newBuilder()
                        .socketFactory(new SingleSocketFactory(ctrlSocket))
                        .build()
                        .newCall(ctrlReqBuilder.build())
                        .execute();

                if (!ctrlResponse.isSuccessful()) {
                    this.stateSink.accept(ConnectionState.DISCONNECTED);
                    Logger.info("[STANDARD CONNECTION]: Session ctrl request was not successful. Response-Code: {}", ctrlResponse.code());
                    listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.CTRL_RESPONSE_WAS_NOT_SUCCESSFUL, Integer.toString(ctrlResponse.code()))));
                    ctrlResponse.close();
                    try {
                        ctrlSocket.closeSocket();
                    } catch (Exception ignored) {
                    }
                    return;
                }

                // The server type is decrypted but its value is not evaluated
                String serverType = ctrlResponse.header("RP-Server-Type", "");

                if (serverType != null && !serverType.isEmpty()) {
                    try {
                        byte[] encryptedServerTypeVersion = Base64.getDecoder().decode(serverType);
                        // Even though the result is dropped, reaching decryptAt moves
                        // responseCounter from 0 to 1, and that value is what StreamSession
                        // receives.
                        byte[] decryptedServerTypeVersion = cipher.decryptAt(encryptedServerTypeVersion, this.responseCounter++);

                        ByteBuffer bb = ByteBuffer.wrap(decryptedServerTypeVersion);
                        bb.order(ByteOrder.LITTLE_ENDIAN);
                    } catch (Exception e) {
                        Logger.error(e, "[STANDARD CONNECTION]: An unknown exception occurred while determine PS5 version. Server version: {}", serverType);
                    }
                }

                // Connected; the ctrl socket is handed over to the stream session
                this.stateSink.accept(ConnectionState.CONNECTED);
                String header_RP_Prohibit = ctrlResponse.header("RP-Prohibit", "0");
                // Same RP-Prohibit rule as for PS4: missing, or 0 after trimming, means false.
                boolean rpProhibit = header_RP_Prohibit != null && !header_RP_Prohibit.trim().equals("0");
                // Callback - StreamSession
                callback.accept(new StreamSession(ctrlSocket, psAddress, cipher, streamSettings, this.cryptoCounter, this.responseCounter, rpProhibit));

            } catch (IOException e) {
                // Reset state
                this.stateSink.accept(ConnectionState.DISCONNECTED);

                Logger.error(e, "[STANDARD CONNECTION]: An IOException exception occurred while requesting session ctrl. URL: {}", ctrlUrl);

                try {
                    ctrlSocket.closeSocket();
                } catch (Exception ignored) {
                }

                listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "GET Ctrl", e)));
            }

        } catch (IOException e) {
            // Same IO retry rule as in connectPs4: from connectAttempt 0, up to five retries 2
            // seconds apart, then the error.
            if (connectAttempt < 5) {
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException ignored) {
                }

                retryPs5(psAddress, psRegistration, streamSettings, version, callback, connectAttempt + 1, versionAttempt);
                return;
            }

            // Reset state
            this.stateSink.accept(ConnectionState.DISCONNECTED);
            Logger.error(e, "[STANDARD CONNECTION]: An IOException exception occurred while requesting session. URL: {}", reqSessionUrl);
            listenerDispatcher.accept(l -> l.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "0xGET_SESSION_IO_EXCEPTION", e)));
        }
    }

    private void retryPs5(String psAddress, PSRegistrationModel psRegistration, StreamSettings streamSettings, String version, Consumer<StreamSession> callback, int connectAttempt, int versionAttempt) {
        // Same gate as retryPs4, re-entering connectPs5 with the counts it was given.
        if (this.connectionAllowed.get()) {
            connectPs5(psAddress, psRegistration, streamSettings, version, callback, connectAttempt, versionAttempt);
        } else {
            this.stateSink.accept(ConnectionState.DISCONNECTED);
        }
    }
}
