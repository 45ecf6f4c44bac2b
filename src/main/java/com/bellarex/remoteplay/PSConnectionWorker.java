/*
 * Declares the outbound operations of a console session thread and supplies static helpers for
 * inbound ctrl payloads. Each handle method checks the payload length and rejects a pad byte of 4
 * or more through isPadValid. It then logs what the console said and passes a callback over
 * PSConnectionListener to the supplied dispatcher. Some handlers also report the pad to an
 * IntConsumer the caller provides. scanPayloads and toPrintable inspect raw payloads for embedded
 * ASCII text.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionListener;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import org.tinylog.Logger;

/**
 *
 * PSConnectionWorker handles the execution of the session protocol.
 *
 */
public abstract class PSConnectionWorker extends Thread {

    public abstract void sendPin(String pin);

    /**
     * Sends a ctrl message to the console, its payload encrypted.
     *
     * @param ctrlMessageType The ctrl command of the message
     * @param message The plain payload
     */
    public abstract void sendCtrlMessage(int ctrlMessageType, byte[] message);

    /**
     * Tells the console whether the microphone is on.
     *
     * @param enabled Boolean
     */
    public abstract void sendMicrophoneStatus(boolean enabled);

    /**
     * Asks the console to go to rest mode.
     */
    public abstract void sendRestMode();

    /**
     * True only for a non-null string of at least 24 characters; null and shorter strings give
     * false.
     */
    protected static boolean hasMinimumLength(String string) {
        return string != null && string.length() >= 24;
    }

    public abstract void sendMicrophoneRequest();

    /**
     * Probes indices 0 to 31 of payloadSource and returns at the first payload that holds an
     * acceptable string. Otherwise it returns a probe with no string and index -1, carrying the
     * payload that had the most printable ASCII bytes along with its index.
     */
    public static SessionIdProbe scanPayloads(IntFunction<byte[]> payloadSource) {
        byte[] bestPayload = null;
        int bestIndex = -1;
        int bestScore = -1;

        for (int idx = 0; idx < 32; idx++) {
            byte[] payload = payloadSource.apply(idx);
            String candidate = null;
            // A candidate needs byte 0 plus at least one more byte; byte 0 is a prefix and the
            // text starts at byte 1.
            if (payload != null && payload.length >= 2) {
                int end = payload.length;
                // The text ends at the first zero after byte 0, or at the end of the payload if
                // there is none.
                for (int i = 1; i < payload.length; i++) {
                    if (payload[i] == 0) { end = i; break; }
                }
                int qLen = end - 1;
                // The text must be 8 to 128 bytes, all printable ASCII (0x20 to 0x7e), followed
                // only by zero bytes.
                if (qLen >= 8 && qLen <= 128) {
                    boolean clean = true;
                    for (int i = 1; i < end; i++) {
                        int c = payload[i] & 0xff;
                        if (c < 0x20 || c > 0x7e) { clean = false; break; }
                    }
                    for (int i = end; i < payload.length; i++) {
                        if (payload[i] != 0) { clean = false; break; }
                    }
                    if (clean) {
                        // Strings under 24 bytes are accepted only when byte 0 equals their
                        // length; e.g. a payload of 10, ten letters, 0, 0 gives end 11 and qLen
                        // 10, which matches byte 0.
                        boolean trusted = qLen >= 24 || (payload[0] & 0xff) == qLen;
                        if (trusted) {
                            candidate = new String(payload, 1, qLen, StandardCharsets.US_ASCII);
                        }
                    }
                }
            }
            if (candidate != null) {
                return new SessionIdProbe(candidate, idx, payload, idx);
            }
            // A null payload scores -1, which never beats the starting bestScore of -1 because the
            // comparison is strict; on ties the earlier index is kept.
            int printable = -1;
            if (payload != null) {
                printable = 0;
                for (byte b0 : payload) {
                    int c = b0 & 0xff;
                    if (c >= 0x20 && c <= 0x7e) printable++;
                }
            }
            if (printable > bestScore) {
                bestScore = printable;
                bestPayload = payload;
                bestIndex = idx;
            }
        }
        return new SessionIdProbe(null, -1, bestPayload, bestIndex);
    }

    /**
     * Each byte becomes its ASCII character when printable and '.' otherwise, so the output is as
     * long as the input.
     */
    public static String toPrintable(byte[] data) {
        if (data == null) return "<null>";
        StringBuilder sb = new StringBuilder(data.length);
        for (byte b0 : data) {
            int c = b0 & 0xff;
            sb.append(c >= 0x20 && c <= 0x7e ? (char) c : '.');
        }
        return sb.toString();
    }

    /**
     * Accepts exactly 24 bytes whose first byte is below 4 and whose bytes 1 to 22 are printable
     * ASCII; the last byte is not checked.
     */
    public static boolean isIdentityMessage(byte[] header) {
        if (header == null) return false;
        if (header.length != 24) {
            return false;
        }
        if ((header[0] & 0xff) >= 4) {
            return false;
        }
        for (int i = 1; i < header.length - 1; i++) {
            int c = header[i] & 0xff;
            if (c < 0x20 || c > 0x7e) return false;
        }
        return true;
    }

    /**
     * Pads 0 to 3 pass. A null or empty payload is refused silently, and any larger first byte is
     * refused with a warning naming subject.
     */
    private static boolean isPadValid(String subject, byte[] data) {
        if (data == null || data.length <= 0) return false;
        int pad = data[0] & 0xff;
        if (pad < 4) return true;
        Logger.warn("[PSConnectionServiceThread]: {} names pad {}, which cannot exist, so the ctrl payload was " +
                "decrypted with the wrong counter and this session's inbound ctrl channel is out of step", subject, pad);
        return false;
    }

    public static void handlePadJoinLeaveResult(boolean joining, byte[] data, Consumer<Consumer<PSConnectionListener>> dispatcher) {
        String op = joining ? "join" : "leave";
        // Both the pad byte and the result byte are needed; any further bytes are ignored.
        if (data == null || data.length < 2) {
            Logger.warn("[PSConnectionServiceThread]: Pad {} result carried {} byte(s), expected 2",
                    op, data == null ? 0 : data.length);
            return;
        }
        if (!isPadValid("the pad " + op + " result", data)) return;

        int pad = data[0] & 0xff;
        int result = data[1] & 0xff;
        Logger.info("[PSConnectionServiceThread]: Console answered the {} of pad {} with {} ({})",
                op, pad, result, ResponseMessages.describeRegisterResult(result));
        // Only one of the two listener callbacks is built; each captures pad and result.
        dispatcher.accept(joining ? listener -> listener.onPSPadJoinResult(pad, result)
                                  : listener -> listener.onPSPadLeaveResult(pad, result));
    }

    public static void handlePs5JoinResult(byte[] data, IntConsumer onJoined, Consumer<Consumer<PSConnectionListener>> dispatcher) {
        if (data == null || data.length < 2) {
            Logger.warn("[PSConnectionServiceThread]: PS5 join result carried {} byte(s), expected 2",
                    data == null ? 0 : data.length);
            return;
        }
        if (!isPadValid("the PS5 join result", data)) return;

        int pad = data[0] & 0xff;
        int result = data[1] & 0xff;
        Logger.info("[PSConnectionServiceThread]: Console answered the PS5 join of pad {} with {} ({})",
                pad, result, ResponseMessages.describeSeatStatus(result));

        // A result of 0 reports the pad to onJoined before any listener hears of the join.
        if (result == 0) {
            onJoined.accept(pad);
        }

        dispatcher.accept(listener -> listener.onPSUserJoinResult(pad, result));

        // Result 3 also raises the passcode request, after listeners have had the join result
        // itself.
        if (result == 3) {
            dispatcher.accept(listener -> listener.onPSUserJoinPasscodeRequired(pad));
        }
    }

    public static void handlePasscodeRequest(byte[] data, Consumer<Consumer<PSConnectionListener>> dispatcher) {
        if (data == null || data.length <= 0) {
            Logger.warn("[PSConnectionServiceThread]: PS5 passcode request carried no pad byte");
            return;
        }
        if (!isPadValid("the PS5 passcode request", data)) return;

        int pad = data[0] & 0xff;
        Logger.info("[PSConnectionServiceThread]: Console is asking for pad {}'s four digit passcode; " +
                "answer it with answerUserPasscode or the join stays parked", pad);
        dispatcher.accept(listener -> listener.onPSUserJoinPasscodeRequired(pad));
    }

    public static void handleIdentityMessage(byte[] data, Consumer<Consumer<PSConnectionListener>> dispatcher) {
        if (data == null || data.length <= 0) {
            Logger.warn("[PSConnectionServiceThread]: PS5 identity message carried no pad byte");
            return;
        }
        if (!isPadValid("the PS5 identity message", data)) return;

        int pad = data[0] & 0xff;
        StringBuilder requested = new StringBuilder(data.length);
        // Only printable ASCII from byte 1 on is kept, so control and high bytes are dropped from
        // the logged text.
        for (int i = 1; i < data.length; i++) {
            int c = data[i] & 0xff;
            if (c >= 0x20 && c < 0x7f) requested.append((char) c);
        }
        Logger.info("[PSConnectionServiceThread]: Console will not resolve pad {}'s account to one of its own users, " +
                "so the join is refused; it asked for '{}'", pad, requested.toString());
        dispatcher.accept(listener -> listener.onPSUserJoinAccountUnknown(pad));
    }

    public static void handlePadDrop(byte[] data, IntConsumer onPadDropped, Consumer<Consumer<PSConnectionListener>> dispatcher) {
        if (data == null || data.length == 0) {
            Logger.warn("[PSConnectionServiceThread]: Console dropped a pad but named none");
            return;
        }
        if (!isPadValid("the pad drop", data)) return;

        int pad = data[0] & 0xff;
        Logger.info("[PSConnectionServiceThread]: Console dropped pad {}", pad);
        // Listeners are told of the drop before onPadDropped runs.
        dispatcher.accept(listener -> listener.onPSPadDropped(pad));
        onPadDropped.accept(pad);
    }

}
