/*
 * Runs a client's handshake with a remote host over UDP, then sends MAC-authenticated packets for
 * the live session. The handshake steps must run in order. initControl opens the handshake and
 * returns a TakionSession, and requestProtocol stores the agreed version in session.stage.
 * sendBigPayload performs an ECDH exchange and derives session.audioKeys and videoKeys.
 * exchangeStreamInfo stores the host's stream info and completes two MACed exchanges. Later send
 * methods draw sequence numbers and counters from that shared session and MAC with audioKeys.
 * Replies are read on daemon threads by receiveAsync, which keeps only control packets that pass
 * caller-supplied filters.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$BigPayload;
import GK.takion.proto.Takion$ControllerConnectionPayload;
import GK.takion.proto.Takion$CorruptFramePayload;
import GK.takion.proto.Takion$DisconnectPayload;
import GK.takion.proto.Takion$TakionMessage;
import GK.takion.proto.Takion$TakionProtocolRequestAckPayload;
import GK.takion.proto.Takion$TakionProtocolRequestPayload;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bellarex.remoteplay.data.LaunchSpecification;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.bellarex.remoteplay.message.control.ControlMessage;
import com.bellarex.remoteplay.message.feedback.FeedbackHistoryMessage;
import com.bellarex.remoteplay.message.feedback.FeedbackMessage;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.stats.StreamTakionAckRtt;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.tinylog.Logger;

/**
 * Holds no instance state because every member is static. Per-connection state lives in the
 * TakionSession argument, while the builders below are shared by every caller.
 */
public final class TakionProtocol {
    // Reused builders
    private static final TakionMessageBuilder corruptFrameMessageBuilder = Takion$TakionMessage.newBuilder();
    /**
     * Paired with corruptFrameMessageBuilder for sendCorruptFrame, which sets start and end again
     * on each call before building, so no builder is allocated per call.
     */
    private static final CorruptFramePayloadBuilder corruptFramePayloadBuilder = Takion$CorruptFramePayload.newBuilder();

    /**
     * The disconnect builders are reused by sendDisconnect, which sets the same reason text on
     * every call.
     */
    private static final TakionMessageBuilder disconnectMessageBuilder = Takion$TakionMessage.newBuilder();
    private static final DisconnectPayloadBuilder disconnectPayloadBuilder = Takion$DisconnectPayload.newBuilder();
    /**
     * Used by sendIdrRequest, which sets only the message type before building.
     */
    private static final TakionMessageBuilder idrRequestMessageBuilder = Takion$TakionMessage.newBuilder();
    /**
     * Used with the payload builder below by sendControllerConnection. That method is
     * synchronized, so two of its calls cannot interleave their writes to these two builders.
     */
    private static final TakionMessageBuilder controllerConnectionMessageBuilder = Takion$TakionMessage.newBuilder();
    private static final ControllerConnectionPayloadBuilder controllerConnectionPayloadBuilder = Takion$ControllerConnectionPayload.newBuilder();

    /**
     * Opens the handshake in two round trips. An init message carrying the local tag is answered
     * by an init ack, and a cookie message echoing the ack's cookie is answered by a cookie ack.
     * Returns null if either reply does not arrive within the retries of exchangeWithRetries.
     * Otherwise it returns a session built from the local tag and the init ack's sequence number.
     */
    public static TakionSession initControl(final DatagramSocket socket,
                                             final InetSocketAddress controlAddress) {
        // Send init payload
        final byte[] initPayload = ByteUtil.concatenateArrays(
                new byte[] {
                        (byte) 0x00,
                        (byte) 0x64
                },
                new byte[] {
                        (byte) 0x00,
                        (byte) 0x64
                },
                new byte[] { // local tag
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x48,
                        (byte) 0x23
                }
        );
        // The local tag is read back as an unsigned int from the same four bytes that end the init
        // payload, so the two literals must be changed together.
        final long localTag = ByteUtil.intByteArrayToUnsignedInt(
                new byte[] { // local tag
                        (byte) 0x00,
                        (byte) 0x00,
                        (byte) 0x48,
                        (byte) 0x23
                }
        );
        // As everywhere in this class, the size argument is 12 plus the payload length. Here the
        // init payload is 2 + 2 + 4 = 8 bytes, giving 20.
        final ControlMessage controlMessageInit = new ControlMessage(
                (byte) 0,
                0L,
                (byte) 1,
                (byte) 0,
                (short) (12 + initPayload.length),
                localTag,
                102400L
        );
        controlMessageInit.setUnParsedPayload(initPayload);
        final byte[] initMessage = serializeControl(
                controlMessageInit
        );
        // exchange sends the init up to four times until a reply passes isInitAck.
        final ControlMessageList controlMessageInitAckList = exchange(
                socket,
                controlAddress,
                initMessage,
                ControlMessageFilters.toFunctionList(TakionProtocol::isInitAck)
        );
        if(!controlMessageInitAckList.hasMessages()) {
            Logger.warn("Takion initControl message was not successful");
            return null;
        }
        final ControlMessage initAck = controlMessageInitAckList.first();
        // Init ack received
        final byte[] initAckPayloadBytes = initAck.getUnParsedPayload();
        // Reads the init ack at fixed offsets: the remote tag as an unsigned int at byte 8, and
        // everything from byte 28 to the end as the cookie.
        final PayloadReader initAckPayload = new PayloadReader(initAckPayloadBytes, 0, initAckPayloadBytes.length);
        initAckPayload.setPosition(8);
        final long remoteTag = initAckPayload.readUnsignedInt();
        initAckPayload.setPosition(28);
        final byte[] initAckCookie = initAckPayload.readRemainingBytes();
        // The cookie reply is built from four parts in order: the ack's sequence number, its class
        // value, the sequence number again, then the raw cookie bytes. Each number is converted
        // with toIntByteArray.
        final byte[] cookiePayload = ByteUtil.concatenateArrays(
                ByteUtil.toIntByteArray(
                        initAck.getSequenceNumber()
                ),
                ByteUtil.toIntByteArray(
                        initAck.getClassValue()
                ),
                ByteUtil.toIntByteArray(
                        initAck.getSequenceNumber()
                ),
                initAckCookie
        );
        // The cookie message is addressed with the remote tag read from the init ack and carries
        // the ack's own sequence number and tag.
        final ControlMessage controlMessageCookie = new ControlMessage(
                (byte) 0,
                initAck.getSequenceNumber(),
                (byte) 10,
                (byte) 0,
                (short) (12 + cookiePayload.length),
                remoteTag,
                initAck.getTag()
        );
        controlMessageCookie.setUnParsedPayload(cookiePayload);
        final byte[] cookieData = serializeControl(
                controlMessageCookie
        );
        final ControlMessageList cookieControlMessageList = exchange(
                socket,
                controlAddress,
                cookieData,
                ControlMessageFilters.toFunctionList(TakionProtocol::isCookieAck)
        );
        if(!cookieControlMessageList.hasMessages()) {
            Logger.warn("Takion cookieControl message was not successful");
            return null;
        }
        return new TakionSession(
                localTag,
                initAck.getSequenceNumber()
        );
    }

    /**
     * Offers the supported protocol versions and reads the version the host picks into
     * session.stage. It then acknowledges the reply with padding messages. Returns null when no
     * well-formed request ack comes back. Otherwise it returns the same session object, now with
     * stage set.
     */
    public static TakionSession requestProtocol(final DatagramSocket socket,
                                                 final InetSocketAddress controlAddress,
                                                 final TakionSession session,
                                                 final boolean useTakion2) {
        // Versions 9 through 14 are always offered. Version 20 is added only when useTakion2 is
        // true.
        final TakionProtocolRequestPayloadBuilder takionProtocolRequestPayload = Takion$TakionProtocolRequestPayload.newBuilder()
                .addSupportedTakionVersion(9)
                .addSupportedTakionVersion(10)
                .addSupportedTakionVersion(11)
                .addSupportedTakionVersion(12)
                .addSupportedTakionVersion(13)
                .addSupportedTakionVersion(14);
        if(useTakion2) {
            takionProtocolRequestPayload.addSupportedTakionVersion(20);
        }
        final Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setTakionProtocolRequest(takionProtocolRequestPayload)
                .setType(MessageType.TAKIONPROTOCOLREQUEST)
                .build();
        // A single zero byte precedes the serialized protobuf. Every Takion message built in this
        // class uses the same framing.
        final byte[] takionBuffer = ByteUtil.concatenateArrays(
                new byte[1],
                takionMessage.toByteArray()
        );

        // Draws a fresh sequence number from the session, so each call advances the session's
        // sequence counter.
        final ControlMessage takionControlMessage = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionBuffer.length),
                session.nextSequenceNumber(),
                1376256L
        );
        takionControlMessage.setUnParsedPayload(takionBuffer);
        // Send begin message
        final ControlMessageList takionProtocolRequestMessageList = exchangeWithRetries(
                socket,
                controlAddress,
                serializeControl(takionControlMessage),
                1,
                ControlMessageFilters.toFunctionList(TakionProtocol::isProtocolRequestAck)
        );
        if(!takionProtocolRequestMessageList.hasMessages()) {
            Logger.warn("Takion protocol request result was not successful");
            return null;
        }
        // Picks the first reply with payload size 19 to 23. A reply of size 18, 24 or 25 passes
        // the receive filter but fails here, and the method then returns null.
        final ControlMessage takionProtocolRequestAckMessage = takionProtocolRequestMessageList.messages.isEmpty()
                ? null
                : takionProtocolRequestMessageList
                    .messages
                    .stream()
                    .filter(m -> m.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code)
                    .filter(m -> m.getChunkFlags() == 1)
                    .filter(m -> m.getPayloadSize() > 18 && m.getPayloadSize() < 24)
                    .findFirst()
                    .orElse(null);
        if(takionProtocolRequestAckMessage == null) {
            Logger.warn("Takion protocol request ack message not successful, 1");
            return null;
        }
        // parseTakionMessage yields null for an empty payload or bytes that do not parse, so null
        // here means the reply carried no usable message.
        final Takion$TakionMessage takionProtocolRequestAckProtoMessage = parseTakionMessage(takionProtocolRequestAckMessage.getUnParsedPayload());
        if(takionProtocolRequestAckProtoMessage == null) {
            Logger.warn("Takion protocol request ack message not successful, 2");
            return null;
        }
        // The reply must carry a request-ack payload, the request-ack message type and a version
        // field. If any one is missing, the handshake ends.
        if(!(
                takionProtocolRequestAckProtoMessage.hasTakionProtocolRequestAck() &&
                    MessageType.TAKIONPROTOCOLREQUESTACK.equals(takionProtocolRequestAckProtoMessage.getType()) &&
                    takionProtocolRequestAckProtoMessage.getTakionProtocolRequestAck().hasTakionProtocolVersion()
        )) {
            Logger.warn("Takion protocol request ack message not successful, 3");
            return null;
        }
        final Takion$TakionProtocolRequestAckPayload takionProtocolRequestAckPayload = takionProtocolRequestAckProtoMessage.getTakionProtocolRequestAck();
        Logger.info("Takion protocol response version is {}", takionProtocolRequestAckPayload.getTakionProtocolVersion());
        // Later steps read stage: sendBigPayload passes it as the client version and into every
        // CipherFactory key call.
        session.stage = takionProtocolRequestAckPayload.getTakionProtocolVersion();

        // Acknowledges the request ack by echoing its sequence number in a padding message. The
        // padding is sent once to controlAddress, with send errors ignored.
        final ControlMessage controlMessagePadding = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                takionProtocolRequestAckMessage.getSequenceNumber(),
                102400L
        );
        controlMessagePadding.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
        final byte[] paddingData = serializeControl(controlMessagePadding);
        sendDatagram(
                socket,
                controlAddress,
                paddingData
        );
        // A single receive with no filter and nothing sent first. If it yields nothing, this step
        // is finished and the session is returned as is.
        final ControlMessageList controlMessageResponse = awaitAnyResponse(socket);
        if(!controlMessageResponse.hasMessages()) {
            return session;
        }
        // Keep acknowledging while the console keeps answering, at most three times
        for(int i = 0; i < 3; i++) {
            // Each round sends a fresh padding message and accepts any control packet as the
            // answer. exchange makes up to four sends per round, so at most twelve datagrams go
            // out before the loop stops.
            final ControlMessage controlMessagePaddingRepeat = new ControlMessage(
                    (byte) 0,
                    session.remoteTag,
                    (byte) 3,
                    (byte) 0,
                    (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                    session.remoteTag,
                    102400L
            );
            controlMessagePaddingRepeat.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
            final byte[] paddingRepeatData = serializeControl(controlMessagePaddingRepeat);
            final ControlMessageList controlMessageList = exchange(
                    socket,
                    controlAddress,
                    paddingRepeatData,
                    ControlMessageFilters.toFunctionList(e -> true)
            );
            if(!controlMessageList.hasMessages()) {
                break;
            }
        }
        return session;
    }

    /**
     * Sends the launch request with an ECDH public key and its signature, then waits for the
     * host's bang reply. It checks the signature on the host's key and derives session.audioKeys
     * and videoKeys from the shared secret. Returns null at any failed check. session.stage must
     * already be set by requestProtocol.
     */
    public static TakionSession sendBigPayload(final DatagramSocket socket,
                                                final InetSocketAddress controlAddress,
                                                final SenkushaCipher controlCipher,
                                                final String sessionId,
                                                final TakionSession session,
                                                final StreamSettings streamSettings) {
        // The 16 random nonce bytes are used in three ways: base64-encoded inside the launch spec,
        // as input when signing both public keys, and when deriving the audio and video keys.
        final byte[] ecdhNonce = new byte[16];
        new SecureRandom().nextBytes(ecdhNonce);
        final String ecdhNonceBase64 = new String(
                Base64.getEncoder().encode(
                        ecdhNonce
                )
        );
        // The key pair type depends on session.stage. The same stage is used later to parse the
        // peer key and compute the secret, so the two sides stay consistent.
        final AsymmetricCipherKeyPair ecdhKeyPair = CipherFactory.generateKeyPair(session.stage);
        final byte[] ecdhPubKey = CipherFactory.encodePublicKey(ecdhKeyPair);
        final byte[] ecdhSig = CipherFactory.signPublicKey(ecdhNonce, ecdhPubKey);

        final String launchSpec = LaunchSpecification.getLaunchSpecification(streamSettings, ecdhNonceBase64);
        if(streamSettings.isVerboseLoggingEnabled()) {
            Logger.info("Takion LaunchSpecification: {}",  launchSpec);
        }
        // The spec is masked by XOR. controlCipher's output for a zero-filled buffer of the spec's
        // length, taken at offset 0, is combined byte by byte with the UTF-8 spec, and the result
        // is base64-encoded.
        final byte[] encodedLaunchSpec = launchSpec.getBytes(StandardCharsets.UTF_8);
        final byte[] zeroBuffer = new byte[encodedLaunchSpec.length];
        final byte[] encryptedLaunchSpec = controlCipher.encryptAt(zeroBuffer, 0);
        final byte[] encryptedXoredLaunchSpec = new byte[encodedLaunchSpec.length];
        for (int i = 0; i < encodedLaunchSpec.length; i++) {
            encryptedXoredLaunchSpec[i] = (byte) (encodedLaunchSpec[i] ^ encryptedLaunchSpec[i]);
        }
        final byte[] base64Launch = Base64.getEncoder().encode(encryptedXoredLaunchSpec);

        // The encrypted-key field is sent as an empty byte string.
        final byte[] clientEncryptedKey = new byte[0];

        final BigPayloadBuilder bigPayload = Takion$BigPayload.newBuilder()
                .setClientVersion(session.stage)
                .setSessionKey(sessionId)
                .setLaunchSpecBytes(ByteString.copyFrom(base64Launch))
                .setEncryptedKey(ByteString.copyFrom(clientEncryptedKey))
                .setEcdhPubKey(ByteString.copyFrom(ecdhPubKey))
                .setEcdhSig(ByteString.copyFrom(ecdhSig));
        final Takion$TakionMessage takionMessage = Takion$TakionMessage.newBuilder()
                .setBigPayload(bigPayload)
                .setType(MessageType.BIG)
                .build();
        final byte[] takionBuffer = ByteUtil.concatenateArrays(
                new byte[1],
                takionMessage.toByteArray()
        );

        final ControlMessage takionControlMessage = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionBuffer.length),
                session.getSequenceNumber(),
                65536L
        );
        takionControlMessage.setUnParsedPayload(takionBuffer);
        final byte[] bigPayloadData = serializeControl(takionControlMessage);
        ControlMessageList takionBigPayloadResultMessageList = null;
        final int mtuOut = streamSettings.getMtuOut();
        // Example: with mtuOut 1454, a serialized message of up to 1426 bytes goes out as one
        // datagram. Anything longer takes the chunked branch.
        if(bigPayloadData.length + 28 <= mtuOut) {
            // On the single-datagram path the message was built with getSequenceNumber(), so
            // the counter is advanced here afterwards. On the chunked path every chunk takes its
            // own nextSequenceNumber() instead.
            session.nextSequenceNumber();
            takionBigPayloadResultMessageList = exchangeWithRetries(
                    socket,
                    controlAddress,
                    bigPayloadData,
                    1,
                    ControlMessageFilters.toFunctionList(TakionProtocol::isBigPayloadChunk)
            );
        } else {
            // Split the payload into chunks that fit the outgoing MTU; only the last chunk waits for an answer
            int sendoffDataPosition = 0;
            byte[] dataBuffer;
            // The chunk size is mtuOut minus 53, for example 1401 for an mtuOut of 1454. Chunks
            // slice takionBuffer, not the serialized message, and each chunk gets its own size of
            // 12 plus its length.
            int chunkPayloadSize = mtuOut - 53;
            int chunkLength = chunkPayloadSize;
            int amount = takionBuffer.length;
            boolean lastChunk = false;
            // Worked example with a 3000-byte takionBuffer and 1401-byte chunks: 1401 and 1401 go
            // out with chunk flags 0 and no wait. After that 198 remain, so lastChunk turns true and
            // the final 198 bytes go out with flags 1 and a wait for the reply. Only this last
            // chunk waits for an answer; the earlier ones are fire-and-forget.
            do {
                // Another worked case: a 2802-byte buffer first sends 1401 bytes with flags 0.
                // Then 1401 remain, which is not above 1401, so lastChunk is set and the second
                // 1401 bytes go with flags 1. The first chunk never carries flags 1.
                dataBuffer = new byte[chunkLength];
                System.arraycopy(takionBuffer, sendoffDataPosition, dataBuffer, 0, dataBuffer.length);
                final short chunkMessageSize = (short) (12 + dataBuffer.length);
                // lastChunk becomes true only after the previous iteration found that the rest
                // fits in one chunk, so only the final chunk carries flags 1.
                if(lastChunk) {
                    final ControlMessage lastChunkMessage = new ControlMessage(
                            (byte) 0,
                            session.remoteTag,
                            (byte) 0,
                            (byte) 1,
                            chunkMessageSize,
                            session.nextSequenceNumber(),
                            65536L
                    );
                    lastChunkMessage.setUnParsedPayload(dataBuffer);
                    // The last chunk's reply is accepted only if its payload parses as a complete
                    // bang message. This is a stricter receive filter than the single-datagram
                    // path uses.
                    takionBigPayloadResultMessageList = exchangeWithRetries(
                            socket,
                            controlAddress,
                            serializeControl(lastChunkMessage),
                            1,
                            ControlMessageFilters.toFunctionList(ctrl -> { final Takion$TakionMessage t = parseTakionMessage(ctrl.getUnParsedPayload()); return t != null && isBangMessage(t); })
                    );
                } else {
                    final ControlMessage chunkMessage = new ControlMessage(
                            (byte) 0,
                            session.remoteTag,
                            (byte) 0,
                            (byte) 0,
                            chunkMessageSize,
                            session.nextSequenceNumber(),
                            65536L
                    );
                    chunkMessage.setUnParsedPayload(dataBuffer);
                    // Non-final chunks go to the socket's connected peer rather than
                    // controlAddress, and send errors are dropped.
                    sendToConnectedPeer(
                            socket,
                            serializeControl(chunkMessage)
                    );
                }
                // amount counts the bytes still unsent. The next chunk is a full chunk while more
                // than that remains; otherwise it is the remainder, which is marked last.
                amount -= chunkLength;
                sendoffDataPosition += chunkLength;
                chunkLength = amount;
                if(amount > chunkPayloadSize) {
                    chunkLength = chunkPayloadSize;
                } else {
                    lastChunk = true;
                }
            }
            while(amount > 0);
        }

        // A null list means no final chunk was exchanged. A list with no messages means no
        // matching reply arrived within the retries.
        if(takionBigPayloadResultMessageList == null || !takionBigPayloadResultMessageList.hasMessages()) {
            Logger.warn("Takion big payload control message not successful, 1");
            return null;
        }
        // Keeps the first reply sized 101 to 399 bytes. This is narrower than the 100 to 400 range
        // accepted by isBigPayloadChunk, which is checked again just below.
        final ControlMessage takionBigPayloadResultMessage = takionBigPayloadResultMessageList.messages.isEmpty()
                ? null
                : takionBigPayloadResultMessageList
                .messages
                .stream()
                .filter(m -> m.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code)
                .filter(m -> m.getChunkFlags() == 1)
                .filter(m -> m.getPayloadSize() > 100 && m.getPayloadSize() < 400)
                .findFirst()
                .orElse(null);
        if(takionBigPayloadResultMessage == null) {
            Logger.warn("Takion big payload control message not successful, 2");
            return null;
        }
        if(!isBigPayloadChunk(takionBigPayloadResultMessage)) {
            Logger.warn("Takion big payload control message not successful, 3");
            return null;
        }
        final Takion$TakionMessage takionBigPayloadResultProtoMessage = parseTakionMessage(takionBigPayloadResultMessage.getUnParsedPayload());
        if(takionBigPayloadResultProtoMessage == null) {
            Logger.warn("Takion big payload control message not successful, 4");
            return null;
        }
        if(!isBangMessage(takionBigPayloadResultProtoMessage)) {
            Logger.warn("Takion big payload control message not successful, 5");
            return null;
        }
        // Acknowledges the bang reply by echoing its sequence number. It is sent once to
        // controlAddress, before the host's signature is verified.
        final ControlMessage controlMessagePadding = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                takionBigPayloadResultMessage.getSequenceNumber(),
                102400L
        );
        controlMessagePadding.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
        final byte[] finalPaddingData = serializeControl(controlMessagePadding);
        sendDatagram(
                socket,
                controlAddress,
                finalPaddingData
        );
        // The host's signature must equal the result of signPublicKey over the same nonce and the
        // host's key. MessageDigest.isEqual compares the whole arrays without stopping at the
        // first differing byte, and a null expected signature also fails.
        final byte[] peerPublicKeyBytes = takionBigPayloadResultProtoMessage.getBangPayload().getEcdhPubKey().toByteArray();
        final byte[] peerSig = takionBigPayloadResultProtoMessage.getBangPayload().getEcdhSig().toByteArray();
        final byte[] expectedPeerSig = CipherFactory.signPublicKey(ecdhNonce, peerPublicKeyBytes);
        if(expectedPeerSig == null || !MessageDigest.isEqual(expectedPeerSig, peerSig)) {
            Logger.warn("Takion big payload control message not successful, 6");
            return null;
        }
        // The shared secret comes from this side's private key and the host's public key, both
        // interpreted for session.stage.
        final CipherParameters peerPublicKey = CipherFactory.publicKeyParameters(peerPublicKeyBytes, session.stage);
        final byte[] sharedSecret = CipherFactory.computeSharedSecret(
                ecdhKeyPair.getPrivate(),
                peerPublicKey, session.stage
        );

        // Both key sets come from the same nonce and secret. Only audioKeys is used within this
        // class, for every MAC and for audio and feedback encryption.
        session.audioKeys = CipherFactory.deriveAudioCipher(ecdhNonce, sharedSecret);
        session.videoKeys = CipherFactory.deriveVideoCipher(ecdhNonce, sharedSecret);
        return session;
    }

    /**
     * Waits for the host's stream info and stores it in session.streamInfo, then runs two MACed
     * exchanges with fixed payloads. It needs session.audioKeys from sendBigPayload, because every
     * message sent after the info is stored is MACed with them. Returns null if a step gets no
     * valid reply.
     */
    public static TakionSession exchangeStreamInfo(final DatagramSocket socket,
                                                    final InetSocketAddress controlAddress,
                                                    final TakionSession session
    ) {
        // Listens without sending first. It accepts only control packets whose payload parses as a
        // stream info message.
        ControlMessageList controlMessageStreamInfo1List = awaitFilteredResponse(
                socket,
                ControlMessageFilters.toFunctionList(ctrl -> { final Takion$TakionMessage t = parseTakionMessage(ctrl.getUnParsedPayload()); return t != null && isStreamInfoMessage(t); })
        );

        // One GMac over AES in GCM mode with a 32-bit tag serves every MACed message this method
        // sends.
        final GCMModeCipher aesCipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        final GMac gMac = new GMac(aesCipher, 32);
        // If the first receive produced nothing, an unMACed padding message is sent and the same
        // filter is applied to the reply.
        if(!controlMessageStreamInfo1List.hasMessages()) {
            final ControlMessage controlMessagePadding = new ControlMessage(
                    (byte) 0,
                    session.remoteTag,
                    (byte) 3,
                    (byte) 0,
                    (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                    controlMessageStreamInfo1List.first().getSequenceNumber(),
                    102400L
            );
            controlMessagePadding.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
            final byte[] paddingAckBuffer = serializeControl(controlMessagePadding);
            controlMessageStreamInfo1List = exchange(
                    socket,
                    controlAddress,
                    paddingAckBuffer,
                    ControlMessageFilters.toFunctionList(ctrl -> { final Takion$TakionMessage t = parseTakionMessage(ctrl.getUnParsedPayload()); return t != null && isStreamInfoMessage(t); })
            );
            if (!controlMessageStreamInfo1List.hasMessages()) {
                Logger.warn("Takion bang ack message not successful");
                return null;
            }
        }

        // Re-checks header fields the filter did not look at: control type, data chunk, flags 1
        // and a payload size of 50 to 400 inclusive.
        final ControlMessage streamInfo1Message = controlMessageStreamInfo1List.first();
        final boolean isStreamInfo1Message = streamInfo1Message.getType() == TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code &&
                streamInfo1Message.getChunkType() == TakionChunkType.TAKION_CHUNK_TYPE_DATA.code &&
                streamInfo1Message.getChunkFlags() == 1 &&
                (streamInfo1Message.getPayloadSize() >= 50) &&
                (streamInfo1Message.getPayloadSize() <= 400);

        if(!isStreamInfo1Message) {
            Logger.warn("Takion stream info control message not successful, 1");
            return null;
        }
        final Takion$TakionMessage streamInfo1ProtoMessage = parseTakionMessage(streamInfo1Message.getUnParsedPayload());
        if(streamInfo1ProtoMessage == null) {
            Logger.warn("Takion stream info control message not successful, 2");
            return null;
        }
        if(!isStreamInfoMessage(streamInfo1ProtoMessage)) {
            Logger.warn("Takion stream info control message not successful, 3");
            return null;
        }
        // The whole stream info payload is kept on the session for later readers.
        session.streamInfo = streamInfo1ProtoMessage.getStreamInfoPayload();

        final ControlMessage controlMessagePadding = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                streamInfo1Message.getSequenceNumber(),
                102400L
        );
        controlMessagePadding.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
        // From here on, control messages go through encodeControl, which spends one session
        // counter per call and applies the MAC.
        final byte[] streamInfo2PaddingData = encodeControl(
                gMac,
                controlMessagePadding,
                session,
                new byte[16]
        );

        sendDatagram(
                socket,
                controlAddress,
                streamInfo2PaddingData
        );

        // The sequence number is drawn once and reused by every retry below. Each retry still
        // spends a new counter, because exchangeMacedWithRetry encodes the message again.
        final byte[] streamInfoPayload = RpConstants.STREAM_INFO_PAYLOAD;
        final short streamInfoSize = (short) (12 + streamInfoPayload.length);

        final long streamInfoSn = session.nextSequenceNumber();
        final ControlMessage controlMessageStreamInfo = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                streamInfoSize,
                streamInfoSn,
                589824L
        );

        controlMessageStreamInfo.setUnParsedPayload(streamInfoPayload);

        // Worst-case retry volume: one initial call plus up to three more. Each call runs up to
        // three rounds of up to four sends.
        ControlMessageList streamInfo2List = exchangeMacedWithRetry(
                gMac,
                socket,
                controlAddress,
                controlMessageStreamInfo,
                session
        );

        // Each retry builds a new message with the same sequence number, so the host receives a
        // repeat of that number under a fresh counter.
        for(int i = 0; !streamInfo2List.hasMessages() && i < 3; i++) {
            final ControlMessage controlMessageStreamInfoRetry = new ControlMessage(
                    (byte) 0,
                    session.remoteTag,
                    (byte) 0,
                    (byte) 1,
                    streamInfoSize,
                    streamInfoSn,
                    589824L
            );
            controlMessageStreamInfoRetry.setUnParsedPayload(streamInfoPayload);
            streamInfo2List = exchangeMacedWithRetry(
                    gMac,
                    socket,
                    controlAddress,
                    controlMessageStreamInfoRetry,
                    session
            );

        }
        if(!streamInfo2List.hasMessages()) {
            Logger.warn("Takion stream audio info control message not successful");
            return null;
        }

        // A second fixed-payload exchange, built and retried the same way as the stream info
        // message above, with its own sequence number.
        final byte[] streamInfoOackPayload = RpConstants.STREAM_INFO_OACK_PAYLOAD;
        final short streamInfoOackSize = (short) (12 + streamInfoOackPayload.length);

        final long streamInfoOackSn = session.nextSequenceNumber();

        final ControlMessage controlMessageStreamInfoOack = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                streamInfoOackSize,
                streamInfoOackSn,
                589824L
        );

        controlMessageStreamInfoOack.setUnParsedPayload(streamInfoOackPayload);

        ControlMessageList streamInfoOackList = exchangeMacedWithRetry(
                gMac,
                socket,
                controlAddress,
                controlMessageStreamInfoOack,
                session
        );
        for(int i = 0; !streamInfoOackList.hasMessages() && i < 3; i++) {
            final ControlMessage controlMessageStreamInfoOackRetry = new ControlMessage(
                    (byte) 0,
                    session.remoteTag,
                    (byte) 0,
                    (byte) 1,
                    streamInfoOackSize,
                    streamInfoOackSn,
                    589824L
            );
            controlMessageStreamInfoOackRetry.setUnParsedPayload(streamInfoOackPayload);
            streamInfoOackList = exchangeMacedWithRetry(
                    gMac,
                    socket,
                    controlAddress,
                    controlMessageStreamInfoOackRetry,
                    session
            );
        }
        if(!streamInfoOackList.hasMessages()) {
            Logger.warn("Takion stream info oack control message not successful");
            return null;
        }
        return session;
    }

    /**
     * Sends a pre-built packet laid out as a congestion packet. It draws a counter, MACs the data
     * from byte 7 using audioKeys, then writes the counter at byte 11 and sends to the connected
     * peer. data is modified in place.
     */
    public static void sendWithMac(final Mac gMac, final byte[] data, final DatagramSocket socket, final TakionSession session, final byte[] gMacBuffer) {
        final long cnt = session.nextCounter();

        // Apply MAC of unencrypted data for this payload using counter
        CipherFactory.applyMac(
                gMac,
                session.audioKeys,
                cnt,
                data,
                authDataOffset(TakionPacketType.TAKION_PACKET_TYPE_CONGESTION, false),
                gMacBuffer
        );
        // The counter is written after applyMac has run. It overwrites whatever the caller left at
        // the congestion counter offset.
        final byte[] cntByte = ByteUtil.toIntByteArray(
                cnt
        );
        System.arraycopy(cntByte, 0, data, counterOffset(TakionPacketType.TAKION_PACKET_TYPE_CONGESTION, false), cntByte.length);
        sendToConnectedPeer(
                socket,
                data
        );
    }

    /**
     * Acknowledges sequence number sn with a MACed padding message. buffer is passed to
     * encodeControl as the MAC scratch buffer, and one session counter is spent.
     */
    public static void sendPaddingAck(final Mac gMac,
                                      final long sn,
                                      final DatagramSocket socket,
                                      final TakionSession session,
                                      final byte[] buffer) {
        final ControlMessage controlMessagePadding = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 3,
                (byte) 0,
                (short) (12 + RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD.length),
                sn,
                102400L
        );
        controlMessagePadding.setUnParsedPayload(RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD);
        final byte[] bufferRaw = encodeControl(
                gMac,
                controlMessagePadding,
                session,
                buffer
        );
        sendToConnectedPeer(
                socket,
                bufferRaw
        );
    }

    /**
     * Sends a MACed heartbeat with a new sequence number and passes that number to
     * StreamTakionAckRtt just before the send. No reply is awaited.
     */
    public static void sendHeartbeat(final Mac gMac,
                                     final DatagramSocket socket,
                                     final TakionSession session,
                                     final byte[] buffer) {
        final short heartbeatSize = (short) (12 + RpConstants.HEARTBEAT_PAYLOAD.length);
        final long sn = session.nextSequenceNumber();
        final ControlMessage controlMessageHeartbeat = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                heartbeatSize,
                sn,
                65536L
        );
        controlMessageHeartbeat.setUnParsedPayload(RpConstants.HEARTBEAT_PAYLOAD);
        final byte[] bufferRaw = encodeControl(
                gMac,
                controlMessageHeartbeat,
                session,
                buffer
        );
        StreamTakionAckRtt.noteOutboundControlSent(sn);
        sendToConnectedPeer(
                socket,
                bufferRaw
        );
    }

    /**
     * Reports frameIndexBegin through frameIndexEnd as a corrupt-frame message, built with the
     * shared static builders.
     */
    public static void sendCorruptFrame(final Mac gMac,
                                        final DatagramSocket socket,
                                        final TakionSession session,
                                        final int frameIndexBegin,
                                        final int frameIndexEnd,
                                        final byte[] buffer) {
        corruptFramePayloadBuilder.withStart(frameIndexBegin)
                .withEnd(frameIndexEnd);
        final Takion$TakionMessage takionCorruptFrameMessage = corruptFrameMessageBuilder
                .setCorruptPayload(corruptFramePayloadBuilder)
                .setType(MessageType.CORRUPTFRAME)
                .build();
        final byte[] takionCorruptFrameBuffer = ByteUtil.concatenateArrays(
                new byte[1],
                takionCorruptFrameMessage.toByteArray()
        );
        final short corruptFrameSize = (short) (12 + takionCorruptFrameBuffer.length);
        // The sequence number is drawn after the payload is built, and encodeControl then draws a
        // counter, so each call advances both.
        final long sn = session.nextSequenceNumber();
        final ControlMessage controlMessageCorruptFrame = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                corruptFrameSize,
                sn,
                131072L
        );
        controlMessageCorruptFrame.setUnParsedPayload(takionCorruptFrameBuffer);
        final byte[] bufferRaw = encodeControl(
                gMac,
                controlMessageCorruptFrame,
                session,
                buffer
        );
        StreamTakionAckRtt.noteOutboundControlSent(sn);
        sendToConnectedPeer(
                socket,
                bufferRaw
        );
    }

    /**
     * Encrypts the feedback payload in place with audioKeys, serializes the message, writes the
     * counter and then MACs. Example for a Takion 2.0 message: the counter goes at byte 12 and MAC
     * coverage starts at byte 16. Otherwise the offsets are 4 and 8.
     */
    public static void sendFeedback(final Mac gMac,
                                    final FeedbackMessage feedbackMessage,
                                    final DatagramSocket socket,
                                    final TakionSession session,
                                    final byte[] gMacBuffer) {
        // One counter serves three uses: the keystream position counter + 16, the counter field in
        // the packet, and the counter argument to applyMac.
        long counter = session.nextCounter();
        CipherFactory.encryptInPlace(
                session.audioKeys,
                counter + 16L,
                feedbackMessage.getFeedbackPayload()
        );
        PacketWriter pt = new PacketWriter(feedbackMessage.getExpectedWriteMessageSize());
        feedbackMessage.serialize(pt);
        byte[] data = pt.buffer.toByteArray();
        byte[] counterBuffer = ByteUtil.toIntByteArray(
                counter
        );
        // The counter is written before applyMac here, so it is already in place when the MAC is
        // computed. encodeControl writes it afterwards instead.
        System.arraycopy(counterBuffer, 0, data, counterOffset(TakionPacketType.TAKION_PACKET_TYPE_FEEDBACK_STATE, feedbackMessage.useTakion20()), counterBuffer.length);
        CipherFactory.applyMac(
                gMac,
                session.audioKeys,
                counter,
                data,
                authDataOffset(TakionPacketType.TAKION_PACKET_TYPE_FEEDBACK_STATE, feedbackMessage.useTakion20()),
                gMacBuffer
        );
        sendToConnectedPeer(
                socket,
                data
        );
    }

    /**
     * Same steps as sendFeedback, for a feedback history message. The history layout uses the same
     * offsets: counter at 4 or 12 and MAC coverage from 8 or 16.
     */
    public static void sendFeedbackHistory(final Mac gMac,
                                           final FeedbackHistoryMessage feedbackHistoryMessage,
                                           final DatagramSocket socket,
                                           final TakionSession session,
                                           final byte[] gMacBuffer) {
        long counter = session.nextCounter();
        CipherFactory.encryptInPlace(
                session.audioKeys,
                counter + 16L,
                feedbackHistoryMessage.getFeedbackHistoryPayload()
        );
        PacketWriter pt = new PacketWriter(feedbackHistoryMessage.getExpectedWriteMessageSize());
        feedbackHistoryMessage.serialize(pt);
        byte[] data = pt.buffer.toByteArray();
        byte[] counterBuffer = ByteUtil.toIntByteArray(
                counter
        );
        System.arraycopy(counterBuffer, 0, data, counterOffset(TakionPacketType.TAKION_PACKET_TYPE_FEEDBACK_HISTORY, feedbackHistoryMessage.useTakion20()), counterBuffer.length);
        CipherFactory.applyMac(
                gMac,
                session.audioKeys,
                counter,
                data,
                authDataOffset(TakionPacketType.TAKION_PACKET_TYPE_FEEDBACK_HISTORY, feedbackHistoryMessage.useTakion20()),
                gMacBuffer
        );
        sendToConnectedPeer(
                socket,
                data
        );
    }

    /**
     * Sends a MACed IDR request and returns the sequence number it used, which is also passed to
     * StreamTakionAckRtt.
     */
    public static long sendIdrRequest(
            final Mac gMac,
            final DatagramSocket socket,
            final TakionSession session) {
        final long sn = session.nextSequenceNumber();
        final Takion$TakionMessage takionMessageIdrRequest = idrRequestMessageBuilder
                .setType(MessageType.IDRREQUEST)
                .build();
        final byte[] takionIdrRequestBuffer = ByteUtil.concatenateArrays(
                new byte[1],
                takionMessageIdrRequest.toByteArray()
        );
        final ControlMessage controlMessageIdr = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionIdrRequestBuffer.length),
                sn,
                65536L
        );
        controlMessageIdr.setUnParsedPayload(takionIdrRequestBuffer);
        // Allocates a new 16-byte MAC scratch buffer on each call rather than taking one from the
        // caller.
        final byte[] bufferRaw = encodeControl(
                gMac,
                controlMessageIdr,
                session,
                new byte[16]
        );
        StreamTakionAckRtt.noteOutboundControlSent(sn);
        sendToConnectedPeer(
                socket,
                bufferRaw
        );
        return sn;
    }

    /**
     * Encrypts the audio payload in place, serializes it, writes the counter and MACs with
     * audioKeys. Example: a Takion 2.0 audio packet gets its counter at byte 22 and MAC coverage
     * from byte 18. Otherwise the offsets are 14 and 10.
     */
    public static void sendAudio(final Mac gMac,
                                 final DatagramSocket socket,
                                 final TakionSession session,
                                 final AudioMessage audioMessage) {
        long counter = session.nextCounter();

        // Audio is encrypted in place at counter + 16 with the same keystream as feedback.
        CipherFactory.encryptInPlace(
                session.audioKeys,
                counter + 16L,
                audioMessage.getAudioPayload()
        );
        // Each audio send has its own 16-byte MAC buffer, so no scratch bytes are shared with the
        // other senders.
        byte[] gMac32Buffer = new byte[16];
        PacketWriter pt = new PacketWriter(audioMessage.getExpectedWriteMessageSize());
        audioMessage.serialize(pt);
        byte[] data = pt.buffer.toByteArray();
        byte[] counterBuffer = ByteUtil.toIntByteArray(
                counter
        );
        System.arraycopy(counterBuffer, 0, data, counterOffset(TakionPacketType.TAKION_PACKET_TYPE_AUDIO, audioMessage.useTakion20()), counterBuffer.length);
        CipherFactory.applyMac(
                gMac,
                session.audioKeys,
                counter,
                data,
                authDataOffset(TakionPacketType.TAKION_PACKET_TYPE_AUDIO, audioMessage.useTakion20()),
                gMac32Buffer
        );
        sendToConnectedPeer(
                socket,
                data
        );
    }

    /**
     * Announces that the controller controllerId was connected or disconnected, along with its
     * type, and returns the sequence number used. It is synchronized on the class, so concurrent
     * calls cannot interleave their use of the two shared controller builders.
     */
    public static synchronized long sendControllerConnection(
            final Mac gMac,
            final DatagramSocket socket,
            final TakionSession session,
            final int controllerId,
            final boolean connected,
            final ControllerType controllerType
    ) {
        final long sn = session.nextSequenceNumber();
        controllerConnectionPayloadBuilder.setControllerId(controllerId)
                .setConnected(connected)
                .setControllerType(controllerType);
        final Takion$TakionMessage takionMessageControllerConnection = controllerConnectionMessageBuilder
                .setControllerConnectionPayload(controllerConnectionPayloadBuilder)
                .setType(MessageType.CONTROLLERCONNECTION)
                .build();
        final byte[] takionControllerConnectionBuffer = ByteUtil.concatenateArrays(
                new byte[1],
                takionMessageControllerConnection.toByteArray()
        );
        final ControlMessage controlMessageConnection = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                (short) (12 + takionControllerConnectionBuffer.length),
                sn,
                65536L
        );
        controlMessageConnection.setUnParsedPayload(takionControllerConnectionBuffer);
        final byte[] bufferRaw = encodeControl(
                gMac,
                controlMessageConnection,
                session,
                new byte[16]
        );
        StreamTakionAckRtt.noteOutboundControlSent(sn);
        sendToConnectedPeer(
                socket,
                bufferRaw
        );
        return sn;
    }

    /**
     * Sends a MACed disconnect with a fixed reason string and records its sequence number with
     * StreamTakionAckRtt. No reply is awaited.
     */
    public static void sendDisconnect(
            final Mac gMac,
            final DatagramSocket socket,
            final TakionSession session) {
        disconnectPayloadBuilder.withReason("Client Disconnecting");
        final Takion$TakionMessage takionMessageDisconnect = disconnectMessageBuilder
                .setDisconnectPayload(disconnectPayloadBuilder)
                .setType(MessageType.DISCONNECT)
                .build();
        final byte[] takionDisconnectBuffer = ByteUtil.concatenateArrays(
                new byte[1],
                takionMessageDisconnect.toByteArray()
        );
        final short disconnectSize = (short) (12 + takionDisconnectBuffer.length);
        final long sn = session.nextSequenceNumber();
        final ControlMessage controlMessageDisconnectLocal = new ControlMessage(
                (byte) 0,
                session.remoteTag,
                (byte) 0,
                (byte) 1,
                disconnectSize,
                sn,
                65536L
        );
        controlMessageDisconnectLocal.setUnParsedPayload(takionDisconnectBuffer);
        final byte[] bufferRaw = encodeControl(
                gMac,
                controlMessageDisconnectLocal,
                session,
                new byte[16]
        );
        StreamTakionAckRtt.noteOutboundControlSent(sn);
        sendToConnectedPeer(
                socket,
                bufferRaw
        );
    }

    /**
     * Returns null when payload is empty or does not parse as a TakionMessage. Parse errors are
     * swallowed, so callers treat null as "not this message".
     */
    public static Takion$TakionMessage parseTakionMessage(final byte[] payload) {
        Takion$TakionMessage result = null;
        try {
            if(payload.length > 0) {
                result = Takion$TakionMessage.parseFrom(payload);
            }
        } catch (InvalidProtocolBufferException ignored) {
        }
        return result;
    }

    /**
     * Expects one reply and delegates to exchangeWithRetries, so it also sends up to four times.
     */
    private static ControlMessageList exchange(final DatagramSocket socket,
                                               final InetSocketAddress address,
                                               final byte[] data,
                                               final List<Function<ControlMessage, Boolean>> resultFilter) {
        return exchangeWithRetries(socket, address, data, 1, resultFilter);
    }


    /**
     * Sends data to address and waits for countResultMessages matching replies, over up to four
     * attempts (j from 0 to 3). The receive is started before each send so an immediate reply is
     * not missed. It stops at the first non-empty result, a send IOException or a failed wait, and
     * always returns a list.
     */
    private static ControlMessageList exchangeWithRetries(final DatagramSocket socket,
                                                          final InetSocketAddress address,
                                                          final byte[] data,
                                                          final int countResultMessages,
                                                          final List<Function<ControlMessage, Boolean>> resultFilter) {
        ControlMessageList controlMessageList = null;
        for (int j = 0; j <= 3; j++) {
            final Future<ControlMessageList> future = receiveAsync(socket, countResultMessages, resultFilter);
            try {
                socket.send(new DatagramPacket(
                        data,
                        0,
                        data.length,
                        address
                ));
            } catch (IOException e) {
                break;
            }
            try {
                controlMessageList = future.get();
            } catch (ExecutionException | InterruptedException e) {
                break;
            }
            // An empty list, from a receive error or from only unmatched packets, leads to another
            // send of the same bytes.
            if (controlMessageList.hasMessages()) {
                break;
            }
        }
        // The list stays null only if the first attempt broke out before any result was stored. An
        // empty list is substituted so callers can always call hasMessages.
        if(controlMessageList == null)
            controlMessageList = new ControlMessageList();
        return controlMessageList;
    }

    /**
     * Encodes control once, spending one session counter, then resends the same bytes over rounds
     * of exchangeWithRetries. Only a reply whose sequence number equals control's is accepted.
     */
    private static ControlMessageList exchangeMacedWithRetry(
            final Mac gMac,
            final DatagramSocket socket,
            final InetSocketAddress address,
            final ControlMessage control,
            final TakionSession session) {
        final byte[] bufferRaw = encodeControl(
                gMac,
                control,
                session,
                new byte[16]
        );

        ControlMessageList controlMessageList = null;
        // Three rounds here times four sends in exchangeWithRetries allow at most twelve
        // transmissions of identical bytes per call.
        for (int j = 0; j < 3; j++) {
            controlMessageList = exchangeWithRetries(
                    socket,
                    address,
                    bufferRaw,
                    1,
                    ControlMessageFilters.toFunctionList(ctrl -> ctrl.getSequenceNumber() == control.getSequenceNumber())
            );
            if (!controlMessageList.hasMessages() || controlMessageList.first().getSequenceNumber() == control.getSequenceNumber()) {
                break;
            }
        }
        return controlMessageList;
    }

    /**
     * Sends to an explicit address. An IOException is dropped, so the caller cannot tell whether
     * the datagram was sent.
     */
    private static void sendDatagram(final DatagramSocket socket,
                                     final InetSocketAddress address,
                                     final byte[] data) {
        try {
            socket.send(new DatagramPacket(
                    data,
                    0,
                    data.length,
                    address
            ));
        } catch (IOException ignored) {
        }
    }

    /**
     * The packet carries no address, so it goes to the socket's connected peer.
     * DatagramSocket.send rejects such a packet on an unconnected socket with
     * IllegalArgumentException, which is swallowed here along with every other error.
     */
    private static void sendToConnectedPeer(final DatagramSocket socket,
                                            final byte[] data) {
        try {
            socket.send(new DatagramPacket(
                    data,
                    0,
                    data.length
            ));
        } catch (Exception ignored) {
        }
    }

    /**
     * Waits for one control packet of any kind without sending anything. Non-control packets are
     * skipped up to three times, as in receiveAsync.
     */
    private static ControlMessageList awaitAnyResponse(final DatagramSocket socket) {
        ControlMessageList controlMessages;
        try {
            controlMessages = receiveAsync(
                    socket,
                    1,
                    Collections.singletonList(ctrl -> true)
            ).get();
        } catch (ExecutionException | InterruptedException e) {
            controlMessages = new ControlMessageList();
        }
        return controlMessages;
    }

    /**
     * Like awaitAnyResponse, but only packets passing resultFilter count. An interrupted or failed
     * wait yields an empty list.
     */
    private static ControlMessageList awaitFilteredResponse(final DatagramSocket socket,
                                                            final List<Function<ControlMessage, Boolean>> resultFilter) {
        ControlMessageList controlMessages;
        try {
            controlMessages = receiveAsync(
                    socket,
                    1,
                    resultFilter
            ).get();
        } catch (ExecutionException | InterruptedException e) {
            controlMessages = new ControlMessageList();
        }
        return controlMessages;
    }

    /**
     * Runs blocking receives on a new daemon thread and returns its future. Each control packet is
     * deserialized and added once for every filter it passes. Up to three non-control or unmatched
     * packets are skipped without using a slot; after that, each uses one. Example with
     * countResultMessages 1: three stray packets are skipped and a fourth ends the loop with an
     * empty list.
     */
    private static Future<ControlMessageList> receiveAsync(final DatagramSocket socket,
                                                           final int countResultMessages,
                                                           final List<Function<ControlMessage, Boolean>> resultFilter) {
        Future<ControlMessageList> future;
        try {
            final FutureTask<ControlMessageList> futureTask = new FutureTask<>(() ->
            {
                try {
                    int countUnexpected = 0;
                    final List<ControlMessage> result = new ArrayList<>();
                    for (int i = 0; i < countResultMessages; i++) {
                        final byte[] recvData = new byte[RpConstants.MAX_UDP_PACKET_SIZE];
                        final DatagramPacket packet = new DatagramPacket(
                                recvData,
                                0,
                                recvData.length
                        );
                        // Blocks until a datagram arrives. An IOException here, such as a timeout
                        // when the socket has one, ends the task with an empty list and discards
                        // any messages already collected.
                        socket.receive(packet);
                        boolean filtered;
                        if (packet.getData().length > 0 && packet.getData()[0] == TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
                            final ControlMessage controlMessage = new ControlMessage();
                            controlMessage.deserialize(new PayloadReader(
                                    packet.getData(),
                                    0,
                                    packet.getLength()
                            ));
                            filtered = false;
                            for (final Function<ControlMessage, Boolean> filter : resultFilter) {
                                if (filter.apply(controlMessage)) {
                                    result.add(controlMessage);
                                    filtered = true;
                                }
                            }
                            // Unexpected packets do not count, up to three of them
                            if (!filtered && countUnexpected < 3) {
                                i--;
                                countUnexpected++;
                            }
                        } else if (countUnexpected < 3) {
                            i--;
                            countUnexpected++;
                        }
                    }
                    return new ControlMessageList(result);
                } catch (IOException e) {
                    return new ControlMessageList();
                }
            });
            ThreadingUtil.newSingleDaemonThread(futureTask).start();
            future = futureTask;
        } catch (Exception e) {
            // If the thread cannot be created or started, an already-completed future holding an
            // empty list is returned instead.
            future = ThreadingUtil.createFutureTaskResult(new ControlMessageList());
        }
        return future;
    }

    /**
     * Accepts only control packets whose chunk is an init ack with flags 0 and whose payload size
     * is 40 to 60 inclusive.
     */
    private static boolean isInitAck(final ControlMessage m) {
        if(m.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        } else if(m.getChunkType() != TakionChunkType.TAKION_CHUNK_TYPE_INIT_ACK.code || m.getChunkFlags() != 0) {
            return false;
        } else if(!(m.getPayloadSize() >= 40 && m.getPayloadSize() <= 60)) {
            return false;
        }
        return true;
    }

    /**
     * Matches on packet type, the cookie-ack chunk type and flags 0 only. Unlike isInitAck, no
     * payload size range is checked.
     */
    private static boolean isCookieAck(final ControlMessage m) {
        if(m.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        } else if(m.getChunkType() != TakionChunkType.TAKION_CHUNK_TYPE_COOKIE_ACK.code || m.getChunkFlags() != 0) {
            return false;
        }
        return true;
    }

    /**
     * Header-only test for the bang reply: control type, data chunk, flags 1 and a payload size of
     * 100 to 400 inclusive. The payload itself is checked by isBangMessage.
     */
    private static boolean isBigPayloadChunk(
            final ControlMessage m
    ) {
        if(m.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        } else if(m.getChunkType() != TakionChunkType.TAKION_CHUNK_TYPE_DATA.code || m.getChunkFlags() != 1) {
            return false;
        } else if(!(m.getPayloadSize() >= 100 && m.getPayloadSize() <= 400)) {
            return false;
        }
        return true;
    }

    /**
     * Header-only test for the protocol request ack: control type, data chunk, flags 1 and a
     * payload size of 18 to 25 inclusive.
     */
    private static boolean isProtocolRequestAck(
            final ControlMessage m
    ) {
        if(m.getType() != TakionPacketType.TAKION_PACKET_TYPE_CONTROL.code) {
            return false;
        } else if(m.getChunkType() != TakionChunkType.TAKION_CHUNK_TYPE_DATA.code || m.getChunkFlags() != 1) {
            return false;
        } else if(!(m.getPayloadSize() >= 18 && m.getPayloadSize() <= 25)) {
            return false;
        }
        return true;
    }

    /**
     * Every check runs, because &= does not short-circuit. On a message without a bang payload,
     * getBangPayload returns the protobuf default instance, whose has-checks are false, so the
     * result is still false.
     */
    private static boolean isBangMessage(
            final Takion$TakionMessage m
    ) {
        boolean result = true;
        result &= m.hasBangPayload();
        result &= MessageType.BANG.equals(m.getType());
        result &= m.getBangPayload().hasVersionAccepted();
        result &= m.getBangPayload().hasEncryptedKeyAccepted();
        // The key and signature must be present and non-empty, because both feed the signature
        // check in sendBigPayload.
        result &= m.getBangPayload().hasEcdhPubKey() && !m.getBangPayload().getEcdhPubKey().isEmpty();
        result &= m.getBangPayload().hasEcdhSig() && !m.getBangPayload().getEcdhSig().isEmpty();
        return result;
    }

    /**
     * A stream info message needs at least one resolution and an audio header of exactly 14 bytes.
     */
    private static boolean isStreamInfoMessage(
            final Takion$TakionMessage m
    ) {
        boolean result = true;
        result &= m.hasStreamInfoPayload();
        result &= MessageType.STREAMINFO.equals(m.getType());
        result &= !m.getStreamInfoPayload().getResolutionList().isEmpty();
        result &= m.getStreamInfoPayload().hasAudioHeader() && m.getStreamInfoPayload().getAudioHeader().size() == 14;
        return result;
    }

    /**
     * Serializes into a PacketWriter sized by the message's own expected size and returns the
     * bytes of its buffer.
     */
    private static byte[] serializeControl(final ControlMessage message) {
        final PacketWriter pt = new PacketWriter(message.getExpectedWriteMessageSize());
        message.serialize(pt);
        return pt.buffer.toByteArray();
    }

    /**
     * Spends one session counter and serializes c, then MACs with audioKeys from byte 5 and writes
     * the counter at byte 9. Control packets use these offsets whether or not useTakion20 is set.
     * The counter bytes are not yet in place when applyMac runs.
     */
    private static byte[] encodeControl(
            final Mac gMac,
            final ControlMessage c,
            final TakionSession session,
            final byte[] gMacBuffer) {
        final long cnt = session.nextCounter();
        final byte[] toSend = serializeControl(c);
        // Apply MAC of unencrypted data for this payload using counter
        CipherFactory.applyMac(
                gMac,
                session.audioKeys,
                cnt,
                toSend,
                authDataOffset(TakionPacketType.TAKION_PACKET_TYPE_CONTROL, c.useTakion20()),
                gMacBuffer
        );
        final byte[] cntByte = ByteUtil.toIntByteArray(
                cnt
        );
        System.arraycopy(cntByte, 0, toSend, counterOffset(TakionPacketType.TAKION_PACKET_TYPE_CONTROL, c.useTakion20()), cntByte.length);
        return toSend;
    }

    /**
     * Gives the byte offset at which MAC coverage starts for each packet type. Under Takion 2.0
     * the feedback offset moves from 8 to 16 and the audio offset from 10 to 18. Any other type
     * yields -1.
     */
    private static int authDataOffset(final TakionPacketType packetType, boolean useTakion2) {
        switch (packetType) {
            case TAKION_PACKET_TYPE_VIDEO:
                return 10;
            case TAKION_PACKET_TYPE_FEEDBACK_HISTORY:
            case TAKION_PACKET_TYPE_FEEDBACK_STATE:
                return useTakion2 ? 16 : 8;
            case TAKION_PACKET_TYPE_CONGESTION:
                return 7;
            case TAKION_PACKET_TYPE_CONTROL:
                return 5;
            case TAKION_PACKET_TYPE_AUDIO:
                return useTakion2 ? 18 : 10;
            default:
                return -1;
        }
    }

    /**
     * Gives the byte offset where the counter is written, the partner of authDataOffset. For
     * example, a control packet has its counter at 9 with MAC coverage from 5, and Takion 2.0
     * audio has its counter at 22 with coverage from 18. Any other type yields -1.
     */
    private static int counterOffset(final TakionPacketType packetType, boolean useTakion2) {
        switch (packetType) {
            case TAKION_PACKET_TYPE_VIDEO:
                return 14;
            case TAKION_PACKET_TYPE_FEEDBACK_HISTORY:
                return useTakion2 ? 12 : 4;
            case TAKION_PACKET_TYPE_FEEDBACK_STATE:
                return useTakion2 ? 12 : 4;
            case TAKION_PACKET_TYPE_CONGESTION:
                return 11;
            case TAKION_PACKET_TYPE_CONTROL:
                return 9;
            case TAKION_PACKET_TYPE_AUDIO:
                return useTakion2 ? 22 : 14;
            default:
                return -1;
        }
    }
}
