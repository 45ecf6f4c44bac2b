package com.bellarex.standin;

import GK.takion.proto.Takion$BigPayload;
import GK.takion.proto.Takion$ResolutionPayload;
import GK.takion.proto.Takion$StreamInfoPayload;
import GK.takion.proto.Takion$TakionMessage;

import com.bellarex.remoteplay.CipherFactory;
import com.bellarex.remoteplay.MessageType;
import com.bellarex.remoteplay.SessionKeys;
import com.bellarex.remoteplay.message.control.ControlMessage;
import com.bellarex.remoteplay.util.HexUtil;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.json.JSONObject;

/**
 * The console stand-in's stream service on UDP 9296 (in place of the console's). The BIG carries
 * the client's key and, in the launch text (XORed with the session cipher's keystream at counter
 * 0), its nonce; the BANG answers with the stand-in's own key signed for that nonce, and both
 * sides derive the same stream keys. Stream info follows at once: the resolution the launch text
 * asks for and a 14-byte audio header. Every other DATA is acked; a DISCONNECT also ends the
 * control channel and the stream. Once the client's stream info ack is acked, {@link StreamSender}
 * streams media; the client's media go to it.
 */
final class TakionResponder extends TakionEndpoint {

    /** Channels 2, 16 bit, 48000 Hz, 480 samples per frame, and the header's last value 1. */
    static final byte[] AUDIO_HEADER = HexUtil.unhexlify("02100000bb80000001e000000001");
    /** The resolution's codec header: a plain placeholder in Annex-B form, not a real parameter set. */
    static final byte[] VIDEO_HEADER = HexUtil.unhexlify("0000000167640020ac2b40280000000168ee3cb0");

    volatile SessionKeys audioKeys;
    volatile SessionKeys videoKeys;

    TakionResponder(ConsoleStandIn console) throws IOException {
        super(console, new DatagramSocket(new InetSocketAddress(InetAddress.getByName(console.bindAddress), 9296)));
    }

    /** The same service on a socket another part reads: the remote stream port ({@link RemoteStreamPort}). */
    TakionResponder(ConsoleStandIn console, DatagramSocket socket) {
        super(console, socket, false);
    }

    @Override
    void onMessage(ControlMessage chunk, Takion$TakionMessage message, int datagrams) throws IOException {
        SessionResponder session = console.session;
        if (message != null && message.hasBigPayload() && session != null) {
            console.stopStream();
            Takion$BigPayload big = message.getBigPayload();
            byte[] spec = Base64.getDecoder().decode(big.getLaunchSpec());
            byte[] keystream = session.cipher.encryptAt(new byte[spec.length], 0);
            for (int i = 0; i < spec.length; i++) {
                spec[i] ^= keystream[i];
            }
            JSONObject launch = new JSONObject(new String(spec, StandardCharsets.UTF_8));
            byte[] nonce = Base64.getDecoder().decode(launch.getString("nonce"));
            AsymmetricCipherKeyPair keyPair = CipherFactory.generateKeyPair(version);
            byte[] publicKey = CipherFactory.encodePublicKey(keyPair);
            byte[] secret = CipherFactory.computeSharedSecret(keyPair.getPrivate(), CipherFactory.publicKeyParameters(big.getEcdhPubKey().toByteArray(), version), version);
            audioKeys = CipherFactory.deriveAudioCipher(nonce, secret);
            videoKeys = CipherFactory.deriveVideoCipher(nonce, secret);
            console.record("UDP 9296 big payload, session id " + (session.sessionId.equals(big.getSessionKey()) ? "matches" : "differs"));
            sendMessage(bang(publicKey, CipherFactory.signPublicKey(nonce, publicKey)));
            byte[] resolution = proto(out -> {
                out.writeUInt32(Takion$ResolutionPayload.WIDTH_FIELD_NUMBER, launch.getInt("width"));
                out.writeUInt32(Takion$ResolutionPayload.HEIGHT_FIELD_NUMBER, launch.getInt("height"));
                out.writeByteArray(Takion$ResolutionPayload.VIDEOHEADER_FIELD_NUMBER, VIDEO_HEADER);
            });
            sendMessage(message(MessageType.STREAMINFO, Takion$TakionMessage.STREAMINFOPAYLOAD_FIELD_NUMBER, proto(out -> {
                out.writeByteArray(Takion$StreamInfoPayload.RESOLUTION_FIELD_NUMBER, resolution);
                out.writeByteArray(Takion$StreamInfoPayload.AUDIOHEADER_FIELD_NUMBER, AUDIO_HEADER);
            })));
            return;
        }
        ack(chunk.getSequenceNumber());
        if (message != null && MessageType.STREAMINFOACK.equals(message.getType()) && console.stream == null) {
            // The client's last handshake message is acked: the stream starts.
            console.stream = new StreamSender(this);
        }
        if (message != null) {
            console.controls.onStreamMessage(message);
        }
        if (message != null && MessageType.DISCONNECT.equals(message.getType()) && session != null) {
            console.record("UDP 9296 disconnect");
            console.stopStream();
            session.end();
        }
    }

    @Override
    void onMedia(byte[] datagram, SocketAddress from) {
        console.controls.onStreamMedia(this, datagram);
        StreamSender stream = console.stream;
        if (stream != null) {
            stream.onMedia(datagram);
        }
    }
}
