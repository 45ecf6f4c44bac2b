package com.bellarex.remoteplay;

import GK.takion.proto.Takion$BigPayload;
import GK.takion.proto.Takion$DisconnectPayload;
import GK.takion.proto.Takion$TakionMessage;
import GK.takion.proto.Takion$TakionProtocolRequestPayload;
import GK.takion.proto.senkusha.Senkusha$ClientMtuCommand;
import GK.takion.proto.senkusha.Senkusha$EchoCommand;
import GK.takion.proto.senkusha.Senkusha$MtuCommand;
import GK.takion.proto.senkusha.Senkusha$SenkushaPayload;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.message.audio.SenkushaAudioMessage;
import com.bellarex.remoteplay.message.control.ControlMessage;
import com.bellarex.remoteplay.message.video.VideoMessage;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.tinylog.Logger;

/**
 * Static helpers for the Senkusha connection handshake phase.
 *
 * <p>Methods return {@code null} on critical failure; the caller is responsible for
 * checking the return value and tearing down the connection when needed.
 *
 * <p>For all send-with-reply exchanges the receiving thread is started before the
 * UDP packet is sent, so a fast reply is not missed. Up to four attempts are made;
 * a send or receive error stops the retries.
 */
public final class SenkushaHandshake {

    // ── Takion control-plane setup ────────────────────────────────────────────

    /**
     * Exchanges the two-packet Takion initialisation sequence.
     *
     * <p>Sends the INIT control message and waits for a matching INIT_ACK, then
     * sends a cookie frame built from the INIT_ACK payload and waits for a COOKIE_ACK.
     *
     * @return a {@link SenkushaResult} carrying the Takion tag and the remote
     *         sequence number on success, or {@code null} if either step failed.
     */
    public static SenkushaResult connect(DatagramSocket socket, InetSocketAddress remotePeer) {

        // INIT control message
        byte[] magicArray = new byte[]{0, 100};
        // The INIT payload is these two 2-byte fields followed by the 4-byte tag, 8 bytes in
        // total. That makes the declared size below 12 + 8 = 20.
        byte[] bufferArray = new byte[]{0, 100};
        byte[] initTakionTagArray = new byte[]{0, 0, 72, 35};
        // The same tag is sent in INIT and returned in SenkushaResult as the local tag.
        long initTakionTag = ByteUtil.intByteArrayToUnsignedInt(initTakionTagArray);
        byte[] initControlMessagePayloadArray = ByteUtil.concatenateArrays(
                magicArray,
                bufferArray,
                initTakionTagArray
        );

        ControlMessage initControlMessage = new ControlMessage(
                (byte) 0,
                0L,
                (byte) 1,
                (byte) 0,
                (short) (12 + initControlMessagePayloadArray.length),
                initTakionTag,
                102400L
        );
        initControlMessage.setUnParsedPayload(initControlMessagePayloadArray);


        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedResponses = ControlMessageFilters.toFunctionList(SenkushaHandshake::isInitAck);
        ControlMessageQueue initControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(initControlMessage),
                acceptedResponses
        );

        // Evaluate the final result of the control messages - kill the whole connection if not present
        if (!initControlMessageResult.hasMessages()) {
            Logger.warn("Senkusha initControlMessageResult was not successful");
            return null;
        }

        // Build the initial cookie control message
        ControlMessage initControlMessageResultMessage = initControlMessageResult.first();
        byte[] initControlMessageResultPayload = initControlMessageResultMessage.getUnParsedPayload();
        PayloadReader initControlMessageResultReader = new PayloadReader(initControlMessageResultPayload, 0, initControlMessageResultPayload.length);

        // The INIT_ACK payload is read at fixed offsets: a 4-byte value at offset 8 becomes the
        // cookie frame's tag field, and everything from offset 28 on is echoed back. isInitAck
        // only accepts payloads of 40 to 60 bytes, so both offsets lie inside the payload.
        initControlMessageResultReader.setPosition(8);
        long cookieMagicValue = initControlMessageResultReader.readUnsignedInt();
        initControlMessageResultReader.setPosition(28);
        byte[] cookieUnknownInitPayloadArray = initControlMessageResultReader.readRemainingBytes();

        byte[] cookieSequenceNumberArray = ByteUtil.toIntByteArray(initControlMessageResultMessage.getSequenceNumber());
        byte[] cookieTagArray = ByteUtil.toIntByteArray(initControlMessageResultMessage.getClassValue());
        // The cookie payload is the ACK's sequence number, its class value, the sequence number
        // again, then the echoed tail. For a 48-byte INIT_ACK that is 4 + 4 + 4 + 20 = 32 bytes.
        byte[] cookiePayloadArray = ByteUtil.concatenateArrays(
                cookieSequenceNumberArray,
                cookieTagArray,
                cookieSequenceNumberArray,
                cookieUnknownInitPayloadArray
        );

        ControlMessage cookieControlMessage = new ControlMessage(
                (byte) 0,
                initControlMessageResultMessage.getSequenceNumber(),
                (byte) 10,
                (byte) 0,
                (short) (12 + cookiePayloadArray.length),
                cookieMagicValue,
                initControlMessageResultMessage.getTag()
        );

        cookieControlMessage.setUnParsedPayload(cookiePayloadArray);

        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedCookieResponses = ControlMessageFilters.toFunctionList(SenkushaHandshake::isCookieAck);
        ControlMessageQueue cookieControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(cookieControlMessage),
                acceptedCookieResponses
        );

        // Evaluate the final result of the cookie control message - kill the whole connection if not present
        if (!cookieControlMessageResult.hasMessages()) {
            Logger.warn("Senkusha cookieControlMessageResult was not successful");
            return null;
        }

        // The remote sequence number from INIT_ACK is kept as the remote tag. Every later frame
        // addresses the server with it.
        return new SenkushaResult(initTakionTag, initControlMessageResultMessage.getSequenceNumber());
    }

    // ── Takion protocol version negotiation ───────────────────────────────────

    /**
     * Sends the Takion protocol request (version 9) and waits for the server's
     * protocol request acknowledgement.
     *
     * <p>On success, writes the server's {@code TakionProtocolVersion} into
     * {@link SenkushaResult#takionVersion}, acknowledges the reply and returns the
     * result; on failure returns {@code null}.
     */
    public static SenkushaResult requestTakionProtocol(DatagramSocket socket, InetSocketAddress remotePeer, SenkushaResult result) {
        // Only version 9 is offered. The server's chosen version is read from its acknowledgement.
        TakionProtocolRequestPayloadBuilder takionProtocolRequestPayloadBuilt = Takion$TakionProtocolRequestPayload.newBuilder()
                .addSupportedTakionVersion(9);

        Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setTakionProtocolRequest(takionProtocolRequestPayloadBuilt)
                .setType(MessageType.TAKIONPROTOCOLREQUEST)
                .build();
        // One zero byte goes in front of the serialized protobuf in every Takion data payload
        // built in this class.
        byte[] takionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], takionMessage.toByteArray());

        ControlMessage takionProtocolControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionMessagePayloadArray.length),
                result.nextSequenceNumber(),
                1376256L
        );
        // Every declared size in this class is the payload length plus 12, so it has to be
        // recomputed whenever a payload changes.
        takionProtocolControlMessage.setUnParsedPayload(takionMessagePayloadArray);

        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedResponses = ControlMessageFilters.toFunctionList(SenkushaHandshake::isProtocolAckChunk);
        ControlMessageQueue takionProtocolControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(takionProtocolControlMessage),
                acceptedResponses
        );

        // Evaluate the final result of the control messages - kill the whole connection if not present
        if (!takionProtocolControlMessageResult.hasMessages()) {
            return null;
        }

        ControlMessage takionProtocolControlMessageResultMessage = null;
        // The filter accepted sizes 18 to 25 inclusive. Only strictly between 18 and 24, that is
        // 19 to 23, are used here, so an accepted reply can still be rejected.
        for (ControlMessage message : takionProtocolControlMessageResult.messages) {
            if (message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code
                    && message.getChunkFlags() == 1
                    && message.getPayloadSize() > 18
                    && message.getPayloadSize() < 24
            ) {
                takionProtocolControlMessageResultMessage = message;
                break;
            }
        }

        if (takionProtocolControlMessageResultMessage == null) {
            return null;
        }

        Takion$TakionMessage takionProtocolControlMessageTakionMessage = parseTakionMessage(takionProtocolControlMessageResultMessage.getUnParsedPayload());

        if (takionProtocolControlMessageTakionMessage == null) {
            return null;
        }

        if (!takionProtocolControlMessageTakionMessage.hasTakionProtocolRequestAck()
                || !MessageType.TAKIONPROTOCOLREQUESTACK.equals(takionProtocolControlMessageTakionMessage.getType())
                || !takionProtocolControlMessageTakionMessage.getTakionProtocolRequestAck().hasTakionProtocolVersion()) {
            return null;
        }

        // The server's protocol version is stored in takionVersion. exchangeBang later sends it as
        // the client version.
        result.takionVersion = takionProtocolControlMessageTakionMessage.getTakionProtocolRequestAck().getTakionProtocolVersion();

        ControlMessage senkushaControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                takionProtocolControlMessageResultMessage.getSequenceNumber(),
                102400L
        );

        senkushaControlMessage.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);

        // No listening needed for this
        sendPacket(socket, remotePeer, serializeControlMessage(senkushaControlMessage));

        // Only if some control message follows the ack, further padding acks are exchanged. There
        // are at most three rounds, and the first round that gets no reply stops them. None of
        // this affects the return value.
        if (awaitControlMessage(socket).hasMessages()) { // Wait for any control message
            int i = 0;
            do {
                senkushaControlMessage = new ControlMessage(
                        (byte) 0,
                        result.remoteTag,
                        (byte) 3,
                        (byte) 0,
                        (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                        result.remoteTag,
                        102400L
                );

                senkushaControlMessage.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
                // Any reply counts, because these rounds only drain what the server is still
                // sending.
                List<Function<ControlMessage, Boolean>> acceptedProtocolAckResponses = ControlMessageFilters.toFunctionList((m) -> true);
                ControlMessageQueue senkushaControlMessageResult = sendAndAwaitControl(
                        socket,
                        remotePeer,
                        serializeControlMessage(senkushaControlMessage),
                        acceptedProtocolAckResponses
                );
                i++;
                if (!senkushaControlMessageResult.hasMessages()) {
                    break;
                }
            } while (i < 3); // At most 3 rounds while control messages keep arriving
        }

        // Assuming successful
        return result;
    }

    // ── BANG exchange ─────────────────────────────────────────────────────────

    /**
     * Sends a BIG payload carrying our client version, an empty session key,
     * empty launch spec and an empty encrypted key. Validates the server's BANG
     * reply and sends a padding control frame to acknowledge it.
     *
     * <p>Returns {@code null} if the server's BANG reply is missing or
     * invalid, or if any send/receive step fails.
     *
     * @param result connection state from {@link #requestTakionProtocol},
     *               with {@code takionVersion} set to the server version
     */
    public static SenkushaResult exchangeBang(DatagramSocket socket, InetSocketAddress remotePeer, SenkushaResult result) {
        byte[] encryptedKey = new byte[0];

        // takionVersion must already hold the server version from requestTakionProtocol, otherwise
        // whatever default it has is sent.
        BigPayloadBuilder bigPayloadBuilt = Takion$BigPayload.newBuilder()
                .setClientVersion(result.takionVersion)
                .setSessionKey("")
                .setLaunchSpecBytes(ByteString.copyFrom("", StandardCharsets.UTF_8))
                .setEncryptedKey(ByteString.copyFrom(encryptedKey));

        Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setBigPayload(bigPayloadBuilt)
                .setType(MessageType.BIG)
                .build();
        byte[] takionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], takionMessage.toByteArray());

        ControlMessage bangControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionMessagePayloadArray.length),
                result.nextSequenceNumber(),
                65536L
        );
        bangControlMessage.setUnParsedPayload(takionMessagePayloadArray);

        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedBangResponses = ControlMessageFilters.toFunctionList(SenkushaHandshake::isBangChunk);
        ControlMessageQueue bangControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(bangControlMessage),
                acceptedBangResponses
        );

        if (!bangControlMessageResult.hasMessages()) {
            return null;
        }

        ControlMessage bangControlMessageResultMessage = null;
        for (ControlMessage message : bangControlMessageResult.messages) {
            // This size check is stricter than isBangChunk (10 to 50 inclusive): only 11 to 49
            // bytes are taken here.
            if (message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code
                    && message.getChunkFlags() == 1
                    && message.getPayloadSize() > 10
                    && message.getPayloadSize() < 50
            ) {
                bangControlMessageResultMessage = message;
                break;
            }
        }

        if (bangControlMessageResultMessage == null) {
            return null;
        }

        // Validate the bang control message
        if (!isBangChunk(bangControlMessageResultMessage)) {
            return null;
        }

        Takion$TakionMessage bangPayloadControlMessageMessage = parseTakionMessage(bangControlMessageResultMessage.getUnParsedPayload());

        if (bangPayloadControlMessageMessage == null) {
            return null;
        }

        // The reply is valid only if it is a BANG with a server version and an
        // encrypted-key-accepted flag, and it carries no ECDH public key or signature. Both of
        // those must be absent and empty.
        boolean bangPayloadControlMessageValid =
                bangPayloadControlMessageMessage.hasBangPayload()
                && MessageType.BANG.equals(bangPayloadControlMessageMessage.getType())
                && bangPayloadControlMessageMessage.getBangPayload().hasServerVersion()
                && bangPayloadControlMessageMessage.getBangPayload().hasEncryptedKeyAccepted()
                && (
                    !bangPayloadControlMessageMessage.getBangPayload().hasEcdhPubKey()
                    && bangPayloadControlMessageMessage.getBangPayload().getEcdhPubKey().isEmpty()
                )
                && (
                    !bangPayloadControlMessageMessage.getBangPayload().hasEcdhSig()
                    && bangPayloadControlMessageMessage.getBangPayload().getEcdhSig().isEmpty()
                )
        ;

        if (!bangPayloadControlMessageValid) {
            return null;
        }

        ControlMessage senkushaControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                bangControlMessageResultMessage.getSequenceNumber(),
                102400L
        );

        senkushaControlMessage.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);

        // No listening needed for this
        sendPacket(socket, remotePeer, serializeControlMessage(senkushaControlMessage));

        // Assume we have this all good
        return result;
    }

    // ── RTT measurement ───────────────────────────────────────────────────────

    /**
     * Measures round-trip time using audio echo packets.
     *
     * <ol>
     *   <li>Send an Echo command enabling echo mode and wait for a reply with
     *       the same sequence number.</li>
     *   <li>Send 10 audio packets of 548 bytes each and record the round-trip
     *       time of every echoed packet.</li>
     *   <li>Discard samples further than {@code 2×variance} from the mean, sort
     *       the rest and, if more than two remain, drop the smallest and largest.</li>
     *   <li>Average the remaining samples, convert nanoseconds to milliseconds
     *       and store the value in {@link SenkushaResult#rtt}.</li>
     *   <li>Send an Echo command disabling echo mode, up to 3 times until a
     *       reply arrives.</li>
     * </ol>
     *
     * @return the populated {@link SenkushaResult}, or {@code null} if any
     *         required step fails
     */
    public static SenkushaResult measureRtt(DatagramSocket socket, InetSocketAddress remotePeer, SenkushaResult result) {
        // Echo enable
        EchoCommandBuilder enableEchoCommand = Senkusha$EchoCommand.newBuilder()
                .setState(true);

        SenkushaPayloadBuilder enableSenkushaPayload = Senkusha$SenkushaPayload.newBuilder()
                .setEchoCommand(enableEchoCommand)
                .setCommand(SenkushaCommandType.ECHO_COMMAND);

        Takion$TakionMessage enableTakionMessage = Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(enableSenkushaPayload)
                .setType(MessageType.SENKUSHA)
                .build();
        byte[] enableTakionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], enableTakionMessage.toByteArray());

        ControlMessage enableEchoControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + enableTakionMessagePayloadArray.length),
                result.nextSequenceNumber(),
                524288L
        );
        enableEchoControlMessage.setUnParsedPayload(enableTakionMessagePayloadArray);

        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedEchoControlResponses = ControlMessageFilters.toFunctionList((m) ->  m.getSequenceNumber() == enableEchoControlMessage.getSequenceNumber());
        ControlMessageQueue echoControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(enableEchoControlMessage),
                acceptedEchoControlResponses
        );

        // Evaluate the final result of the echo control message - kill the whole connection if not present
        if (!echoControlMessageResult.hasMessages()) {
            return null;
        }

        // Send 10 audio echo packets and record their round-trip times
        List<Long> audioEchoRoundTripTimes = new ArrayList<>();

        int echoIndex = 0;
        do {
            SenkushaAudioMessage audioMessage = new SenkushaAudioMessage(
                    0,
                    echoIndex,
                    2048,
                    (byte) -1
            );

            byte[] audioMessageArray = serializeAudioMessage(audioMessage);
            // Each echo datagram is padded to exactly 548 bytes. The padding is zero except for a
            // random int at padding offset 4, so echoes of otherwise identical packets differ.
            byte[] audioMessageBytes = new byte[548 - audioMessageArray.length];
            byte[] audioMessageRandomSequenceArray = ByteUtil.toIntByteArray(
                    new Random().nextInt()
            );
            System.arraycopy(audioMessageRandomSequenceArray, 0, audioMessageBytes, 4, audioMessageRandomSequenceArray.length);

            byte[] audioSenkushaMessageArray = ByteUtil.concatenateArrays(
                        audioMessageArray,
                        audioMessageBytes
                );

            AudioFrame audioEchoResult = sendAndAwaitAudioEcho(socket, remotePeer, audioSenkushaMessageArray);

            // Packets that were not answered are left out. RTT is averaged only over the echoes
            // that came back.
            if (audioEchoResult.hasMessage()) { // Capture the round-trip time
                audioEchoRoundTripTimes.add(audioEchoResult.roundTripNanos);
            }

            echoIndex++;
        } while (echoIndex < 10);

        // Calculate the average RTT and change it to millis
        if (audioEchoRoundTripTimes.isEmpty()) {
            return null;
        }

        List<Long> optimalTimes = audioEchoRoundTripTimes;
        if (!audioEchoRoundTripTimes.isEmpty()) {
            List<Long> optimalResults = new ArrayList<>();

            long totalTime = 0;
            for (Long d : optimalTimes) {
                totalTime += d;
            }
            long avgTime = totalTime / optimalTimes.size();

            long variance = 0;
            for (Long d : optimalTimes) {
                // Samples are in nanoseconds, so the variance is in nanoseconds squared and can be
                // very large.
                variance += (long) Math.pow(d - avgTime, 2);
            }
            variance = variance / optimalTimes.size();

            for (Long d : optimalTimes) {
                long diff = Math.abs(d - avgTime);
                // A sample is kept if its distance from the mean is at most twice the variance.
                // When all samples are equal, the variance is 0 and every sample is kept, because
                // its distance is also 0.
                if (diff <= (2 * variance)) { // Add back OK optimal results
                    optimalResults.add(d);
                }
            }

            optimalTimes = optimalResults;
        }

        // Sort and discard first/last results
        Collections.sort(optimalTimes);

        // The minimum and maximum are only dropped when at least three samples remain. For
        // example, five samples leave the middle three to average.
        if (optimalTimes.size() > 2) {
            optimalTimes.removeFirst();
            optimalTimes.removeLast();
        }

        long averageTime = 0;
        for (Long d : optimalTimes) {
            averageTime += d;
        }
        averageTime = averageTime / optimalTimes.size();

        // The integer division happens before Math.round, so the milliseconds are truncated.
        // 12,700,000 ns gives 12, not 13.
        result.rtt = Math.round(averageTime / 1000000);

        Logger.info("Senkusha RTT, {} packets were received successfully", audioEchoRoundTripTimes.size());

        // Echo disable
        EchoCommandBuilder echoCommand = Senkusha$EchoCommand.newBuilder()
                .setState(false);

        SenkushaPayloadBuilder senkushaPayload = Senkusha$SenkushaPayload.newBuilder()
                .setEchoCommand(echoCommand)
                .setCommand(SenkushaCommandType.ECHO_COMMAND);

        Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(senkushaPayload)
                .setType(MessageType.SENKUSHA)
                .build();
        byte[] takionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], takionMessage.toByteArray());

        boolean echoControlMessageSuccessful = false;

        int i = 0;
        // Each disable attempt draws a new sequence number and does its own four sends. That makes
        // at most 12 sends, and without any reply the whole measurement fails.
        do {
            ControlMessage echoControlMessage = new ControlMessage(
                    (byte) 0,
                    result.remoteTag,
                    (byte) 0,
                    (byte) 1,
                    (short) (12 + takionMessagePayloadArray.length),
                    result.nextSequenceNumber(),
                    524288L
            );
            echoControlMessage.setUnParsedPayload(takionMessagePayloadArray);

            // Retry until success, send/receive error, or 4 attempts
            List<Function<ControlMessage, Boolean>> acceptedDisableEchoResponses = ControlMessageFilters.toFunctionList((m) ->  m.getSequenceNumber() == echoControlMessage.getSequenceNumber());
            ControlMessageQueue disableEchoControlMessageResult = sendAndAwaitControl(
                    socket,
                    remotePeer,
                    serializeControlMessage(echoControlMessage),
                    acceptedDisableEchoResponses
            );

            // Evaluate the final result of the echo disable control message
            if (disableEchoControlMessageResult.hasMessages()) {
                echoControlMessageSuccessful = true;
                break;
            }

            i++;
        } while (i < 3);

        if (!echoControlMessageSuccessful) {
            return null;
        }

        // Otherwise assume it was successful
        return result;
    }

    // ── Disconnect ────────────────────────────────────────────────────────────

    /**
     * Sends a {@code DisconnectPayload} Takion message to the server and waits
     * for a reply with the same sequence number.
     *
     * @param socket     datagram socket bound to the connected stream
     * @param remotePeer server address and port
     * @param result     connection state from a completed handshake
     */
    public static void sendDisconnect(DatagramSocket socket, InetSocketAddress remotePeer, SenkushaResult result) {
        DisconnectPayloadBuilder disconnectPayload = Takion$DisconnectPayload.newBuilder()
                .withReason("Client Disconnecting");

        Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setDisconnectPayload(disconnectPayload)
                .setType(MessageType.DISCONNECT)
                .build();
        byte[] takionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], takionMessage.toByteArray());

        ControlMessage disconnectControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionMessagePayloadArray.length),
                result.nextSequenceNumber(),
                65536L
        );
        disconnectControlMessage.setUnParsedPayload(takionMessagePayloadArray);

        List<Function<ControlMessage, Boolean>> acceptedDisconnectControlResponses = ControlMessageFilters.toFunctionList((m) ->  m.getSequenceNumber() == disconnectControlMessage.getSequenceNumber());
        sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(disconnectControlMessage),
                acceptedDisconnectControlResponses
        );
    }

    // ── Inbound MTU measurement ───────────────────────────────────────────────

    /**
     * Measures the inbound (server → client) MTU.
     *
     * <p>Binary search on the size requested by an MTU command: each size is
     * tried up to 3 times; a video packet arriving in reply means the size got
     * through. The search starts at 1454. Afterwards, incoming MTU command
     * control messages are acknowledged until none arrive or more than 20
     * have been acknowledged.
     *
     * @param socket         socket bound or connected to the remote peer
     * @param remotePeer     server address used for the Senkusha subflow
     * @param result         connection state from a prior phase
     * @param lowserver      lowest size to test
     * @param highserver     highest size to test
     * @param responseMs     socket timeout in milliseconds while waiting for
     *                       each reply; zero or less leaves the timeout unchanged
     * @return the result with {@code inboundMtu} set, or {@code null} on failure
     */
    public static SenkushaResult measureInboundMtu(DatagramSocket socket, InetSocketAddress remotePeer, SenkushaResult result, int lowserver, int highserver, int responseMs) {
        // The search starts at 1454, not at the midpoint. With a range of 576 to 1454, a first
        // success sets low to 1455 and the loop ends after a single probe.
        int probeMtu = 1454;
        int inboundMtu = 1454;
        int mtuCommandId = 0;
        while (highserver >= lowserver) {
            boolean videoReceived = false;
            for (int attempt = 0; attempt < 3; attempt++) {
                Senkusha$MtuCommand mtuCommand = Senkusha$MtuCommand.newBuilder()
                        .setMtuId(++mtuCommandId)
                        .setMtuRequested(probeMtu)
                        .applyDefaults()
                        .build();

                SenkushaPayloadBuilder mtuSenkushaPayload = Senkusha$SenkushaPayload.newBuilder()
                        .setMtuCommand(mtuCommand)
                        .setCommand(SenkushaCommandType.MTU_COMMAND);

                Takion$TakionMessage mtuTakionMessage = Takion$TakionMessage.newBuilder()
                        .setSenkushaPayload(mtuSenkushaPayload)
                        .setType(MessageType.SENKUSHA)
                        .build();
                byte[] mtuTakionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], mtuTakionMessage.toByteArray());

                ControlMessage mtuControlMessage = new ControlMessage(
                        (byte) 0,
                        result.remoteTag,
                        (byte) 0,
                        (byte) 1,
                        (short) (12 + mtuTakionMessagePayloadArray.length),
                        result.nextSequenceNumber(),
                        524288L
                );
                mtuControlMessage.setUnParsedPayload(mtuTakionMessagePayloadArray);

                // Retry until success, send/receive error, or 4 attempts
                List<Function<ControlMessage, Boolean>> acceptedMtuControlResponses = ControlMessageFilters.toFunctionList((m) -> m.getSequenceNumber() == mtuControlMessage.getSequenceNumber());
                ControlMessageQueue mtuControlMessageResult = sendAndAwaitControl(
                        socket,
                        remotePeer,
                        serializeControlMessage(mtuControlMessage),
                        acceptedMtuControlResponses
                );

                // A missing command acknowledgement aborts the whole measurement, unlike a missing
                // video packet, which only counts as a failed size.
                if (!mtuControlMessageResult.hasMessages()) {
                    return null;
                }

                // Wait for video packet
                Future<VideoFrame> videoFuture = receiveVideoAsync(socket, responseMs);
                VideoFrame videoResult;
                try {
                    // get() has no limit of its own, so when responseMs is zero or less, the wait
                    // depends on whatever timeout the socket already has.
                    videoResult = videoFuture.get();
                } catch (ExecutionException | InterruptedException _) {
                    return null;
                }

                if (videoResult.message != null) {
                    videoReceived = true;
                    break;
                }
            }

            if (videoReceived) {
                inboundMtu = probeMtu;
                // The bounds always move past the probe, so the range shrinks on every pass and
                // the loop ends. inboundMtu keeps the largest size that got through, and 1454 if
                // none did.
                lowserver = probeMtu + 1;
            } else {
                highserver = probeMtu - 1;
            }
            probeMtu = lowserver + (highserver - lowserver) / 2;
        }
        result.inboundMtu = inboundMtu;

        int e = 1;
        int acknowledged = 0;
        do {
            // Wait for an MTU command control message
            Future<ControlFrame> future = receiveMtuReplyAsync(socket, responseMs);
            ControlFrame mtuControlTakionMessageResult;
            try {
                mtuControlTakionMessageResult = future.get();
            } catch (ExecutionException | InterruptedException ex) {
                return null;
            }

            if (mtuControlTakionMessageResult.message != null) {
                ControlMessage takionMessageResultMessage = mtuControlTakionMessageResult.message;
                ControlMessage finalMtuControlTakionMessage = new ControlMessage(
                        (byte) 0,
                        result.remoteTag,
                        (byte) 3,
                        (byte) 0,
                        (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                        takionMessageResultMessage.getSequenceNumber(),
                        102400L
                );
                finalMtuControlTakionMessage.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);

                sendPacket(socket, remotePeer, serializeControlMessage(finalMtuControlTakionMessage));

                acknowledged++;
                // The counter goes up after each ack, so at most 21 MTU commands are acknowledged
                // before the loop stops.
                if (acknowledged > 20) {
                    // Maximum cap to stop infinite loop
                    e = 0;
                }
            } else {
                // The first wait that ends without an MTU command, for example through a timeout,
                // stops the acknowledgements. It is not an error.
                e = 0;
            }
        } while (e != 0);

        return result;
    }

    // ── Outbound MTU measurement ──────────────────────────────────────────────

    /**
     * Measures the outbound (client → server) MTU.
     *
     * <p>Requires an inbound MTU between 576 and 1454. Sends an initial
     * ClientMtuCommand, acknowledges the server's reply, then binary searches
     * the outbound size with audio echo packets (up to 3 tries per size) and
     * finally sends a ClientMtuCommand with both MTUs.
     *
     * @return the result with {@code outboundMtu} set, or {@code null} on failure
     */
    public static SenkushaResult measureOutboundMtu(DatagramSocket socket, InetSocketAddress remotePeer, SenkushaResult result,
                                             int lowClient, int highClient, int responseMs) {
        int probeMtu = result.inboundMtu;
        // The outbound search starts at the inbound MTU, so an unmeasured or out-of-range inbound
        // value stops the whole step.
        if (probeMtu == 0
                || probeMtu < 576
                || probeMtu > 1454) {
            return null;
        }

        // ── Send ClientMtuCommand(initial) ───────────────────────────────────
        Senkusha$ClientMtuCommand clientMtuCommandBuilt = Senkusha$ClientMtuCommand.newBuilder()
                .applyClientDefaults()
                .setOutboundMtu(probeMtu)
                .setInboundMtu(probeMtu)
                .setInitial(true)
                .build();

        SenkushaPayloadBuilder senkushaPayload = Senkusha$SenkushaPayload.newBuilder()
                .setClientMtuCommand(clientMtuCommandBuilt)
                .setCommand(SenkushaCommandType.CLIENT_MTU_COMMAND);

        Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(senkushaPayload)
                .setType(MessageType.SENKUSHA)
                .build();
        byte[] takionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], takionMessage.toByteArray());

        ControlMessage clientMtuControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionMessagePayloadArray.length),
                result.nextSequenceNumber(),
                524288L
        );
        clientMtuControlMessage.setUnParsedPayload(takionMessagePayloadArray);

        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedClientMtuControlResponses = ControlMessageFilters.toFunctionList((m) -> {
            // A reply qualifies by its content (a ClientMtuCommand) rather than by its sequence
            // number.
            Takion$TakionMessage responseTakionMsg = parseTakionMessage(m.getUnParsedPayload());
            return responseTakionMsg != null
                    && responseTakionMsg.hasSenkushaPayload()
                    && responseTakionMsg.getSenkushaPayload() != null
                    && responseTakionMsg.getSenkushaPayload().hasClientMtuCommand()
                    && responseTakionMsg.getSenkushaPayload().getClientMtuCommand() != null;
        });
        ControlMessageQueue clientMtuControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(clientMtuControlMessage),
                acceptedClientMtuControlResponses
        );

        if (!clientMtuControlMessageResult.hasMessages()) {
            return null;
        }

        // Acknowledge the server's reply
        ControlMessage clientMtuControlMessageResultMessage = clientMtuControlMessageResult.first();
        if (clientMtuControlMessageResultMessage == null) {
            return null;
        }

        ControlMessage finalMtuControlTakionMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                clientMtuControlMessageResultMessage.getSequenceNumber(),
                102400L
        );
        finalMtuControlTakionMessage.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
        sendPacket(socket, remotePeer, serializeControlMessage(finalMtuControlTakionMessage));


        // ── Binary search (client → server) with audio echo packets ─────────
        int outboundMtu = probeMtu;
        while (highClient >= lowClient) {
            boolean echoReceived = false;
            for (int attempt = 0; attempt < 3; attempt++) {
                byte[] audioMessageArray = serializeAudioMessage(new SenkushaAudioMessage(0, attempt, 2048, (byte) -1));
                // 28 bytes for the IP and UDP headers
                byte[] audioMessageBytes = new byte[probeMtu - 28 - audioMessageArray.length];
                byte[] audioMessageRandomSequenceArray = ByteUtil.toIntByteArray(new Random().nextInt());
                System.arraycopy(audioMessageRandomSequenceArray, 0, audioMessageBytes, 4, audioMessageRandomSequenceArray.length);

                // This overload applies responseMs as the socket timeout for each of the up to
                // four sends, and this search repeats it up to three times per size.
                if (sendAndAwaitAudioEcho(socket, remotePeer, ByteUtil.concatenateArrays(audioMessageArray, audioMessageBytes), responseMs).hasMessage()) {
                    echoReceived = true;
                    break;
                }
            }

            if (echoReceived) {
                outboundMtu = probeMtu;
                lowClient = probeMtu + 1;
            } else {
                highClient = probeMtu - 1;
            }
            probeMtu = lowClient + (highClient - lowClient) / 2;
        }
        result.outboundMtu = outboundMtu;

        // ── Send ClientMtuCommand with both MTUs ─────────────────────────────
        Senkusha$ClientMtuCommand finalClientMtuCommandBuilt = Senkusha$ClientMtuCommand.newBuilder()
                .applyClientDefaults()
                .setOutboundMtu(result.outboundMtu)
                .setInboundMtu(result.inboundMtu)
                .setInitial(false)
                .build();

        SenkushaPayloadBuilder finalSenkushaPayload = Senkusha$SenkushaPayload.newBuilder()
                .setClientMtuCommand(finalClientMtuCommandBuilt)
                .setCommand(SenkushaCommandType.CLIENT_MTU_COMMAND);

        Takion$TakionMessage finalTakionMessage = Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(finalSenkushaPayload)
                .setType(MessageType.SENKUSHA)
                .build();
        byte[] finalTakionMessagePayloadArray = ByteUtil.concatenateArrays(new byte[1], finalTakionMessage.toByteArray());

        ControlMessage finalClientMtuControlMessage = new ControlMessage(
                (byte) 0,
                result.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + finalTakionMessagePayloadArray.length),
                result.nextSequenceNumber(),
                524288L
        );
        finalClientMtuControlMessage.setUnParsedPayload(finalTakionMessagePayloadArray);

        // Retry until success, send/receive error, or 4 attempts
        List<Function<ControlMessage, Boolean>> acceptedFinalClientMtuControlResponses = ControlMessageFilters.toFunctionList((m) -> m.getSequenceNumber() == finalClientMtuControlMessage.getSequenceNumber());
        ControlMessageQueue finalClientMtuControlMessageResult = sendAndAwaitControl(
                socket,
                remotePeer,
                serializeControlMessage(finalClientMtuControlMessage),
                acceptedFinalClientMtuControlResponses
        );

        // If the final report gets no acknowledgement, this is only logged. The measured MTUs are
        // still returned.
        if (!finalClientMtuControlMessageResult.hasMessages()) {
            Logger.warn("Final clientMtuPayload was not successful");
        }

        return result;
    }

    // ── Shared internal helpers ───────────────────────────────────────────────

    private static Takion$TakionMessage parseTakionMessage(byte[] serializedTakionMessage) {
        Takion$TakionMessage result = null;
        try {
            // An empty payload and a payload that does not parse both give null, so every caller
            // checks for null.
            if (serializedTakionMessage.length > 0) {
                result = Takion$TakionMessage.parseFrom(serializedTakionMessage);
            }
        } catch (InvalidProtocolBufferException _) {
            // Do nothing
        }

        return result;
    }

    private static ControlMessageQueue sendAndAwaitControl(
            DatagramSocket socket,
            InetSocketAddress remotePeer,
            byte[] payload,
            List<Function<ControlMessage, Boolean>> acceptedResponses
    ) {
        ControlMessageQueue result = null;

        int i = 0;
        do {
            // The listener starts before the send, so a reply that arrives quickly is not lost.
            Future<ControlMessageQueue> future = receiveControlAsync(socket, acceptedResponses);
            try {
                // Each attempt re-sends the same bytes, including the same sequence number.
                socket.send(new DatagramPacket(payload, 0, payload.length, remotePeer));
            } catch (IOException _) {
                break;
            }
            try {
                result = future.get();
            } catch (ExecutionException | InterruptedException _) {
                break;
            }

            if (result.hasMessages()) {
                break;
            }

            i++;
        } while (i <= 3);

        // Callers always get a queue, never null. An empty queue is the failure signal.
        return result != null ? result : new ControlMessageQueue();
    }

    private static AudioFrame sendAndAwaitAudioEcho(DatagramSocket socket, InetSocketAddress remotePeer, byte[] payload) {
        AudioFrame result = null;

        int i = 0;
        do {
            // A timeout of -1 leaves the socket timeout as it is. Any value set earlier through
            // setSoTimeout stays in force here.
            Future<AudioFrame> future = receiveAudioAsync(socket, -1);
            long sentAt;
            try {
                // The send time is taken again on every attempt, so the RTT is measured from the
                // attempt that was actually answered.
                sentAt = System.nanoTime(); // Returns nano seconds
                socket.send(new DatagramPacket(payload, 0, payload.length, remotePeer));
            } catch (IOException _) {
                break;
            }
            try {
                result = future.get();
            } catch (ExecutionException | InterruptedException _) {
                break;
            }

            if (result.hasMessage()) {
                // The frame's timestamp is System.nanoTime() at receipt, so this difference is the
                // round trip in nanoseconds. For example, sending at t and receiving at
                // t+12,000,000 gives a 12 ms sample.
                result.roundTripNanos = result.receivedAtNanos - sentAt; // Round-trip time in nano seconds
                break;
            }

            i++;
        } while (i <= 3);

        return result != null ? result : new AudioFrame();
    }

    private static AudioFrame sendAndAwaitAudioEcho(DatagramSocket socket, InetSocketAddress remotePeer, byte[] payload, int timeout) {
        AudioFrame result = null;

        int i = 0;
        do {
            // timeout is only applied when it is above 0. setSoTimeout stays on the socket, so
            // later receives with no timeout of their own inherit it.
            Future<AudioFrame> future = receiveAudioAsync(socket, timeout);
            long sentAt;
            try {
                sentAt = System.nanoTime(); // Returns nano seconds
                socket.send(new DatagramPacket(payload, 0, payload.length, remotePeer));
            } catch (IOException _) {
                break;
            }
            try {
                result = future.get();
            } catch (ExecutionException | InterruptedException _) {
                break;
            }

            if (result.hasMessage()) {
                result.roundTripNanos = result.receivedAtNanos - sentAt; // Round-trip time in nano seconds
                break;
            }

            i++;
        } while (i <= 3);

        return result != null ? result : new AudioFrame();
    }

    /** Sends a packet and does not listen for a response — for truly fire-and-forget messages only. */
    private static void sendPacket(DatagramSocket socket, InetSocketAddress remotePeer, byte[] payload) {
        try {
            socket.send(new DatagramPacket(payload, 0, payload.length, remotePeer));
        } catch (IOException _) {
            // swallow
        }
    }

    /**
     * The filter accepts anything, so this simply waits for the next control packet, tolerating up
     * to three non-control packets first. future.get() has no time limit, so the wait ends only
     * when a receive returns or fails.
     */
    private static ControlMessageQueue awaitControlMessage(DatagramSocket socket) {
        ControlMessageQueue result = null;
        try {
            // Accepting all as we just want to flush whatever is being sent
            List<Function<ControlMessage, Boolean>> acceptedResponses = Collections.singletonList((m) ->
                    true
            );
            Future<ControlMessageQueue> future = receiveControlAsync(socket, acceptedResponses);
            result = future.get();
        } catch (ExecutionException | InterruptedException _) {
            // swallow
        }
        return result != null ? result : new ControlMessageQueue();
    }

    /**
     * Spawns a daemon thread that reads UDP packets until a
     * {@link TakionPacketType#TAKION_PACKET_TYPE_CONTROL} packet accepted by one
     * of the filters arrives, skipping at most 3 other packets, and collects the
     * accepted messages. An {@link IOException} (including a socket timeout)
     * yields an empty queue.
     */
    private static Future<ControlMessageQueue> receiveControlAsync(DatagramSocket socket, List<Function<ControlMessage, Boolean>> acceptedResponses) {
        try {
            // The task reads at most four datagrams. Each packet that is not a control packet, or
            // that no filter accepts, undoes the z++ so the loop runs again. Once three packets
            // have been skipped, i stops growing and the fourth read ends the loop whatever it
            // held. The queue can therefore come back empty without any timeout.
            FutureTask<ControlMessageQueue> builtFuture = new FutureTask<>(() -> {
                try {
                    int i = 0;
                    List<ControlMessage> result = new ArrayList<>();
                    int z = 0;
                    do {
                        byte[] receiveData = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, 0, receiveData.length);
                        socket.receive(receivePacket);

                        if (receiveData.length > 0 && receiveData[0] == TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
                            ControlMessage builtMessage = new ControlMessage();
                            PayloadReader builtReader = new PayloadReader(receivePacket.getData(), 0, receivePacket.getLength());
                            builtMessage.deserialize(builtReader);

                            boolean found = false;
                            for (Function<ControlMessage, Boolean> acceptedResponse : acceptedResponses) {
                                // Every filter is tried, so a message accepted by two filters is
                                // added twice.
                                if (acceptedResponse.apply(builtMessage)) {
                                    found = true;
                                    result.add(builtMessage);
                                }
                            }

                            if (!found) {
                                if (i < 3) { // 3 MISSES IS ONLY ALLOWED
                                    z--; // If we didn't find it forget the index item and loop again
                                    i++;
                                }
                            }
                        } else {
                            if (i < 3) { // 3 MISSES IS ONLY ALLOWED
                                z--; // If we didn't find it forget the index item and loop again
                                i++;
                            }
                        }
                        z++;
                    } while (z < 1);

                    return new ControlMessageQueue(result);
                } catch (IOException _) {
                    return new ControlMessageQueue();
                }
            });

            // If the thread cannot be started, the catch below hands back an already-completed
            // empty result, so callers never get a null future.
            ThreadingUtil.newSingleDaemonThread(builtFuture).start();
            return builtFuture;
        } catch(Exception _) {
            return ThreadingUtil.createFutureTaskResult(new ControlMessageQueue());
        }
    }

    /**
     * Spawns a daemon thread that reads UDP packets until one with a
     * {@link TakionPacketType#TAKION_PACKET_TYPE_AUDIO} type byte is received,
     * skipping at most 3 other packets.
     * When {@code timeout > 0} it is set as the socket timeout; an
     * {@link IOException} (including a timeout) yields an empty frame.
     */
    private static Future<AudioFrame> receiveAudioAsync(DatagramSocket socket, int timeout) {
        try {
            FutureTask<AudioFrame> builtFuture = new FutureTask<>(() -> {
                try {
                    int i = 0;
                    AudioFrame result = null;
                    int z = 0;
                    do {
                        byte[] receiveData = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, 0, receiveData.length);
                        // The timeout is set before every read, so each of the up to four reads
                        // gets the full timeout.
                        if (timeout > 0)
                            socket.setSoTimeout(timeout);
                        socket.receive(receivePacket);

                        if (receiveData.length > 0 && receiveData[0] == TakionPacketType.TAKION_PACKET_TYPE_AUDIO.code) {
                            SenkushaAudioMessage builtMessage = new SenkushaAudioMessage();
                            PayloadReader builtReader = new PayloadReader(receivePacket.getData(), 0, receivePacket.getLength());
                            builtMessage.deserialize(builtReader);

                            // The receive time is stamped right after deserialising, and the
                            // caller subtracts its send time from it.
                            result = new AudioFrame(System.nanoTime(), builtMessage);
                        } else {
                            if (i < 3) { // 3 MISSES IS ONLY ALLOWED
                                z--; // If we didn't find it forget the index item and loop again
                                i++;
                            }
                        }
                        z++;
                    } while (z <= 0);

                    // When all four reads are misses, an empty frame is returned, and hasMessage()
                    // reports the failure.
                    if (result == null)
                        result = new AudioFrame();

                    return result;
                } catch (IOException _) {
                    return new AudioFrame();
                }
            });

            ThreadingUtil.newSingleDaemonThread(builtFuture).start();
            return builtFuture;
        } catch(Exception _) {
            return ThreadingUtil.createFutureTaskResult(new AudioFrame());
        }
    }

    /**
     * Spawns a daemon thread that reads UDP packets until one with a
     * {@link TakionPacketType#TAKION_PACKET_TYPE_VIDEO} type byte is received.
     * Uses the same timeout/skip-on-mismatch pattern as {@link #receiveAudioAsync}.
     */
    private static Future<VideoFrame> receiveVideoAsync(DatagramSocket socket, int timeout) {
        try {
            FutureTask<VideoFrame> builtFuture = new FutureTask<>(() -> {
                try {
                    int i = 0;
                    VideoFrame result = null;
                    int z = 0;
                    do {
                        byte[] receiveData = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, 0, receiveData.length);

                        if (timeout > 0)
                            socket.setSoTimeout(timeout);
                        socket.receive(receivePacket);

                        if (receiveData.length > 0 && receiveData[0] == TakionPacketType.TAKION_PACKET_TYPE_VIDEO.code) {
                            VideoMessage builtMessage = new VideoMessage(false);
                            PayloadReader builtReader = new PayloadReader(receivePacket.getData(), 0, receivePacket.getLength());
                            builtMessage.deserialize(builtReader);

                            result = new VideoFrame(builtMessage);
                        } else {
                            if (i < 3) { // 3 MISSES IS ONLY ALLOWED
                                z--; // If we didn't find it forget the index item and loop again
                                i++;
                            }
                        }
                        z++;
                    } while (z <= 0);

                    if (result == null)
                        result = new VideoFrame();

                    return result;
                } catch (IOException _) {
                    return new VideoFrame();
                }
            });

            ThreadingUtil.newSingleDaemonThread(builtFuture).start();
            return builtFuture;
        } catch(Exception _) {
            return ThreadingUtil.createFutureTaskResult(new VideoFrame());
        }
    }

    /**
     * Spawns a daemon thread that reads UDP packets until a
     * {@link TakionPacketType#TAKION_PACKET_TYPE_CONTROL} packet carrying a
     * Senkusha MTU command is received.
     * Uses the same timeout/skip-on-mismatch pattern as {@link #receiveAudioAsync}.
     */
    private static Future<ControlFrame> receiveMtuReplyAsync(DatagramSocket socket, int timeout) {
        try {
            FutureTask<ControlFrame> builtFuture = new FutureTask<>(() -> {
                try {
                    int i = 0;
                    ControlFrame result = null;
                    int z = 0;
                    do {
                        byte[] receiveData = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, 0, receiveData.length);

                        if (timeout > 0)
                            socket.setSoTimeout(timeout);
                        socket.receive(receivePacket);

                        if (receiveData.length > 0 && receiveData[0] == TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
                            ControlMessage builtMessage = new ControlMessage();
                            PayloadReader builtReader = new PayloadReader(receivePacket.getData(), 0, receivePacket.getLength());
                            builtMessage.deserialize(builtReader);

                            // A control packet only counts here if its payload parses as a Takion
                            // message carrying a Senkusha MTU command. Any other control packet
                            // uses up one of the three allowed skips.
                            Takion$TakionMessage unparsedPayloadMessage = parseTakionMessage(builtMessage.getUnParsedPayload());
                            if (unparsedPayloadMessage != null
                                    && unparsedPayloadMessage.getSenkushaPayload() != null
                                    && unparsedPayloadMessage.getSenkushaPayload().hasMtuCommand()
                            ) {
                                result = new ControlFrame(builtMessage);
                            } else {
                                if (i < 3) { // 3 MISSES IS ONLY ALLOWED
                                    z--; // If we didn't find it forget the index item and loop again
                                    i++;
                                }
                            }
                        } else {
                            if (i < 3) { // 3 MISSES IS ONLY ALLOWED
                                z--; // If we didn't find it forget the index item and loop again
                                i++;
                            }
                        }
                        z++;
                    } while (z <= 0);

                    if (result == null)
                        result = new ControlFrame();

                    return result;
                } catch (IOException _) {
                    return new ControlFrame();
                }
            });

            ThreadingUtil.newSingleDaemonThread(builtFuture).start();
            return builtFuture;
        } catch(Exception _) {
            return ThreadingUtil.createFutureTaskResult(new ControlFrame());
        }
    }

    // ── Filter predicates ────────────────────────────────────────────────────

    private static boolean isInitAck(ControlMessage message) {
        if (message.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        }

        if (message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_INIT_ACK.code
                && message.getChunkFlags() == 0) {
            // An INIT_ACK is only accepted with a 40 to 60 byte payload, which the fixed offsets
            // read in connect rely on.
            return message.getPayloadSize() >= 40
                    && message.getPayloadSize() <= 60;
        }
        return false;
    }

    private static boolean isCookieAck(ControlMessage message) {
        if (message.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        }

        return message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_COOKIE_ACK.code
                && message.getChunkFlags() == 0;
    }

    private static boolean isBangChunk(ControlMessage message) {
        if (message.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        }

        return message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code
                && message.getChunkFlags() == 1
                && message.getPayloadSize() >= 10
                && message.getPayloadSize() <= 50;
    }

    private static boolean isProtocolAckChunk(ControlMessage message) {
        if (message.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        }

        return message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code
                && message.getChunkFlags() == 1
                && message.getPayloadSize() >= 18
                && message.getPayloadSize() <= 25;
    }

    // ── Serialisation helpers ────────────────────────────────────────────────

    private static byte[] serializeControlMessage(ControlMessage message) {
        PacketWriter writer = new PacketWriter();
        message.serialize(writer);
        return writer.buffer.toByteArray();
    }

    private static byte[] serializeAudioMessage(SenkushaAudioMessage message) {
        PacketWriter writer = new PacketWriter();
        message.serialize(writer);
        return writer.buffer.toByteArray();
    }
}
