package com.bellarex.standin;

import GK.takion.proto.Takion$ControllerConnectionPayload;
import GK.takion.proto.Takion$DisconnectPayload;
import GK.takion.proto.Takion$TakionMessage;

import com.bellarex.remoteplay.CipherFactory;
import com.bellarex.remoteplay.MessageType;
import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.SessionKeys;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;

/**
 * The console stand-in's session controls (in place of the console's): the events a run asks it to
 * send during a session, and its answers to the client's control commands.
 * <p>
 * Control channel (TCP 9295): display status (1, 22), a PIN request (4) or any frame when asked; a
 * PIN (0x8004) is answered with 5 [1] when it is not {@link #LOGIN_PIN} ([2] at the third wrong one
 * in a row); a pad join (8) with 0x8008 [pad, 0] (1 for a pad already in), a leave (9) with 0x8009
 * [pad, 0]; a user join (104) with 0x8068 [pad, 0] for an account of {@link #accounts} without a
 * passcode, [pad, 3] for one with, and identity message 97 for an unknown one; a passcode (0x8064)
 * with 0x8068 [pad, 0] when it is the one that pad's join waits for, or 100 [pad] to ask again. Rest mode (0x50)
 * ends the session.
 * <p>
 * Stream (UDP 9296), on the endpoint of the running stream: rumble (payload type 7), pad info with
 * LED colour and intensities (9), trigger effects (11), a 120-byte haptic audio unit, DISCONNECT.
 * What the client sends there is recorded: IDR requests, controller connections, feedback and mic
 * audio, decrypted with the stream keys and with their MAC checked.
 */
public final class ConsoleControls {

    /** The profile PIN the console asks for with command 4: a plain choice of this stand-in. */
    private static final String LOGIN_PIN = "1234";
    /** The accounts the console knows, by online id, with the 4-digit passcode each needs ("" for none). */
    public final Map<Long, String> accounts = new ConcurrentHashMap<>();

    private final ConsoleStandIn console;
    /** The pads in play, the passcode a user join waits for (by pad) and the wrong PINs, of the session they belong to. */
    private final Set<Integer> pads = ConcurrentHashMap.newKeySet();
    private final Map<Integer, String> passcodes = new ConcurrentHashMap<>();
    private SessionResponder padSession;
    private int wrongPins;
    private long hapticKeyPos;
    private int hapticFrameId;

    ConsoleControls(ConsoleStandIn console) {
        this.console = console;
    }

    /** Display status (command 1): 1 marks the stream displayable, 0 tells the client it can be shown. */
    public void sendDisplayStatus(int status) throws IOException {
        session().send(1, new byte[]{(byte) status});
    }

    /** Content status (command 22): (1, 0xFF) means nothing on screen keeps the stream from being shown. */
    public void sendContentStatus(int a, int b) throws IOException {
        session().send(22, new byte[]{(byte) a, (byte) b});
    }

    /** Asks for the profile PIN (command 4). */
    public void requestPin() throws IOException {
        session().send(4, new byte[0]);
    }

    /** A control frame of any command with the payload given, encrypted as the others are. */
    public void sendControl(int command, byte[] payload) throws IOException {
        session().send(command, payload);
    }

    /** Rumble of the pad's two motors (payload type 7). */
    public void rumble(int pad, int left, int right) throws IOException {
        endpoint().sendMessage((byte) 7, new byte[]{(byte) pad, (byte) left, (byte) right});
    }

    /**
     * Pad info (payload type 9, 25 bytes): a status word, the pad's LED colour at 8 with its
     * active flag at 15, the haptic intensity at 20 and the trigger intensity at 21.
     */
    public void padInfo(int pad, int red, int green, int blue, int hapticIntensity, int triggerIntensity) throws IOException {
        byte[] info = new byte[25];
        info[3] = 1;
        info[8] = (byte) pad;
        info[9] = (byte) red;
        info[10] = (byte) green;
        info[11] = (byte) blue;
        info[15] = 1;
        info[20] = (byte) hapticIntensity;
        info[21] = (byte) triggerIntensity;
        endpoint().sendMessage((byte) 9, info);
    }

    /** Trigger effects (payload type 11, 25 bytes): pad, the two modes, then two 10-byte effects at 5 and 15. */
    public void triggerEffects(int pad, int leftMode, int rightMode, byte[] left, byte[] right) throws IOException {
        byte[] effects = new byte[25];
        effects[0] = (byte) pad;
        effects[1] = (byte) leftMode;
        effects[2] = (byte) rightMode;
        System.arraycopy(left, 0, effects, 5, 10);
        System.arraycopy(right, 0, effects, 15, 10);
        endpoint().sendMessage((byte) 11, effects);
    }

    /** One 120-byte haptic unit as an audio packet of that unit size, encrypted with the audio keys. */
    public void hapticAudio(byte[] unit) throws IOException {
        TakionResponder endpoint = endpoint();
        long keyPos = hapticKeyPos;
        hapticKeyPos += unit.length;
        int frameId = hapticFrameId++ & 0xFFFF;
        endpoint.send(StreamSender.audioPacket(endpoint.audioKeys, endpoint.version >= 20, frameId, frameId, keyPos, unit.clone()));
    }

    /** A Takion DISCONNECT with the reason; the media stream stops, the control channel is left to the client. */
    public void disconnect(String reason) throws IOException {
        TakionResponder endpoint = endpoint();
        console.stopStream();
        endpoint.sendMessage(TakionEndpoint.message(MessageType.DISCONNECT, Takion$TakionMessage.DISCONNECTPAYLOAD_FIELD_NUMBER,
                TakionEndpoint.proto(out -> out.writeString(Takion$DisconnectPayload.REASON_FIELD_NUMBER, reason))));
    }

    /** Answers one control frame of the client, given with its payload decrypted. */
    void answer(SessionResponder session, int command, byte[] payload) throws IOException {
        if (session != padSession) {
            padSession = session;
            pads.clear();
            passcodes.clear();
            wrongPins = 0;
        }
        switch (command) {
            case 0x8004 -> {
                if (new String(payload, StandardCharsets.UTF_8).equals(LOGIN_PIN)) {
                    wrongPins = 0;
                } else {
                    session.send(5, new byte[]{(byte) (++wrongPins >= 3 ? 2 : 1)});
                }
            }
            case 8 -> session.send(0x8008, new byte[]{payload[0], (byte) (pads.add(payload[0] & 3) ? 0 : 1)});
            case 9 -> {
                pads.remove(payload[0] & 3);
                passcodes.remove(payload[0] & 3);
                session.send(0x8009, new byte[]{payload[0], 0});
            }
            case 104 -> {
                long onlineId = 0;
                for (int i = 7; i >= 0; i--) {
                    onlineId = onlineId << 8 | payload[i] & 0xFF;
                }
                String passcode = accounts.get(onlineId);
                if (passcode == null) {
                    // The identity the console asked for: the pad, then 22 printable characters and a 0.
                    byte[] identity = Arrays.copyOf(new byte[]{payload[8]}, 24);
                    System.arraycopy(String.format("%-22s", onlineId).getBytes(StandardCharsets.US_ASCII), 0, identity, 1, 22);
                    session.send(97, identity);
                } else {
                    if (!passcode.isEmpty()) {
                        passcodes.put(payload[8] & 3, passcode);
                    }
                    session.send(0x8068, new byte[]{payload[8], (byte) (passcode.isEmpty() ? 0 : 3)});
                }
            }
            case 0x8064 -> {
                String given = new String(payload, 1, 4, StandardCharsets.US_ASCII);
                if (given.equals(passcodes.get(payload[0] & 3))) {
                    passcodes.remove(payload[0] & 3);
                    session.send(0x8068, new byte[]{payload[0], 0});
                } else {
                    session.send(100, new byte[]{payload[0]});
                }
            }
            case 0x50 -> {
                console.stopStream();
                session.end();
            }
            default -> {
            }
        }
    }

    /** A message of the client on the stream. */
    void onStreamMessage(Takion$TakionMessage message) {
        if (MessageType.IDRREQUEST.equals(message.getType())) {
            console.record("UDP 9296 idr request");
        } else if (MessageType.CONTROLLERCONNECTION.equals(message.getType())) {
            Takion$ControllerConnectionPayload connection = message.getControllerConnectionPayload();
            console.record("UDP 9296 controller connection pad " + connection.getControllerId() + " connected " + connection.getConnected() + " " + connection.getControllerType());
        }
    }

    /**
     * A datagram of the client that is not a control packet: feedback state (6) and history (1),
     * counter at 4 and MAC at 8 (12 and 16 with Takion 2.0), payload from 12 (20); mic audio (3).
     */
    void onStreamMedia(TakionResponder endpoint, byte[] datagram) {
        boolean takion20 = endpoint.version >= 20;
        int type = datagram[0] & 15;
        if ((type == 6 || type == 1) && datagram.length > (takion20 ? 20 : 12)) {
            int at = takion20 ? 12 : 4;
            long counter = ByteUtil.intByteArrayToUnsignedInt(datagram[at], datagram[at + 1], datagram[at + 2], datagram[at + 3]);
            byte[] payload = Arrays.copyOfRange(datagram, at + 8, datagram.length);
            CipherFactory.encryptInPlace(endpoint.audioKeys, counter + 16, payload);
            console.record("UDP 9296 feedback " + (type == 6 ? "state " : "history ") + macCheck(endpoint.audioKeys, datagram, at + 4, counter) + " " + HexUtil.hexlify(payload));
        } else if (type == 3) {
            AudioMessage message = new AudioMessage(takion20);
            message.deserialize(new PayloadReader(datagram, 0, datagram.length));
            byte[] payload = message.getAudioPayload();
            CipherFactory.encryptInPlace(endpoint.audioKeys, message.getKeyPos() + 16, payload);
            console.record("UDP 9296 mic audio " + macCheck(endpoint.audioKeys, datagram, takion20 ? 18 : 10, message.getKeyPos()) + " " + HexUtil.hexlify(payload));
        }
    }

    /** "mac ok" when the 4-byte MAC at the offset is the one the counter and the audio keys give. */
    static String macCheck(SessionKeys keys, byte[] datagram, int at, long counter) {
        byte[] check = datagram.clone();
        CipherFactory.applyMac(new GMac(GCMBlockCipher.newInstance(AESEngine.newInstance()), 32), keys, counter, check, at, new byte[16]);
        return Arrays.equals(check, at, at + 4, datagram, at, at + 4) ? "mac ok" : "mac bad";
    }

    private SessionResponder session() throws IOException {
        SessionResponder session = console.session;
        if (session == null) {
            throw new IOException("No session");
        }
        return session;
    }

    private TakionResponder endpoint() throws IOException {
        StreamSender stream = console.stream;
        if (stream == null) {
            throw new IOException("No stream");
        }
        return stream.endpoint;
    }
}
