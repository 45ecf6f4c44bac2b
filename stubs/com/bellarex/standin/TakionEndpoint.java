package com.bellarex.standin;

import GK.takion.proto.Takion$BangPayload;
import GK.takion.proto.Takion$TakionMessage;
import GK.takion.proto.Takion$TakionProtocolRequestAckPayload;

import com.bellarex.remoteplay.MessageType;
import com.bellarex.remoteplay.PacketWriter;
import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.message.control.ControlMessage;
import com.bellarex.remoteplay.util.ByteUtil;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Collections;

import org.tinylog.Logger;

/**
 * What the console stand-in's two Takion UDP services share (in place of the console's network
 * test on 9297 and stream on 9296): one thread reads the socket and every reply leaves from it, so
 * it comes from the port the client's connected socket expects. INIT gets INIT_ACK, COOKIE gets
 * COOKIE_ACK, the PS5 protocol request gets the highest version offered; a DATA_ACK is recorded
 * with the sequence number it acks; other DATA goes to {@link #onMessage}, other datagrams to
 * {@link #onMedia}. Packets are built with the library's {@link ControlMessage}; protobuf replies
 * are written by the field numbers of its message classes. The client checks no MAC on what it
 * receives, so none is sent.
 */
abstract class TakionEndpoint implements AutoCloseable {

    /** The tag the client puts on its packets after INIT; a plain choice of this stand-in. */
    static final long CONSOLE_TAG = 0x53544e44L;

    final ConsoleStandIn console;
    final DatagramSocket socket;
    /** The client's tag (from its INIT) and address: this endpoint serves one client at a time. */
    long clientTag;
    volatile SocketAddress client;
    int version = 9;
    private long sequence = 1;
    /** Raw DATA chunks (from byte 25) of a payload the client sent in parts. */
    private final ByteArrayOutputStream chunks = new ByteArrayOutputStream();
    private int chunkCount;

    TakionEndpoint(ConsoleStandIn console, DatagramSocket socket) {
        this(console, socket, true);
    }

    /** Without a reader of its own, another part reads the socket and hands datagrams to {@link #receive}. */
    TakionEndpoint(ConsoleStandIn console, DatagramSocket socket, boolean reader) {
        this.console = console;
        this.socket = socket;
        if (reader) {
            Thread thread = new Thread(this::run, "standin-udp-" + socket.getLocalPort());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** A Takion DATA message of the client, with the number of datagrams it came in. */
    abstract void onMessage(ControlMessage chunk, Takion$TakionMessage message, int datagrams) throws IOException;

    /** A datagram that is not a control packet (media, probes). */
    abstract void onMedia(byte[] datagram, SocketAddress from) throws IOException;

    private void run() {
        byte[] buffer = new byte[65536];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                receive(Arrays.copyOf(packet.getData(), packet.getLength()), packet.getSocketAddress());
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed()) {
                    Logger.warn(e, "Console stand-in could not answer on UDP {}", socket.getLocalPort());
                }
            }
        }
    }

    /** One datagram of the client: a control packet or media. */
    final void receive(byte[] data, SocketAddress from) throws IOException {
        if (data.length > 0 && data[0] == 0) {
            onControl(data, from);
        } else if (data.length > 0) {
            onMedia(data, from);
        }
    }

    private void onControl(byte[] data, SocketAddress from) throws IOException {
        ControlMessage chunk = new ControlMessage();
        chunk.deserialize(new PayloadReader(data, 0, data.length));
        switch (chunk.getChunkType()) {
            case 1 -> {
                // INIT: the client's tag is its sequence field. Payload bytes 8..11 come back as
                // the COOKIE's sequence, bytes 28.. as the cookie.
                client = from;
                clientTag = chunk.getSequenceNumber();
                sequence = 1;
                version = 9;
                chunks.reset();
                byte[] payload = new byte[36];
                System.arraycopy(ByteUtil.toIntByteArray(CONSOLE_TAG), 0, payload, 8, 4);
                send(control((byte) 2, (byte) 0, CONSOLE_TAG, payload));
            }
            case 10 -> send(control((byte) 11, (byte) 0, 0, null));
            case 3 -> console.record("UDP " + socket.getLocalPort() + " ack " + chunk.getSequenceNumber());
            case 0 -> {
                chunks.write(data, 25, data.length - 25);
                chunkCount++;
                if (chunk.getChunkFlags() != 1) {
                    return;
                }
                byte[] whole = chunks.toByteArray();
                int datagrams = chunkCount;
                chunks.reset();
                chunkCount = 0;
                Takion$TakionMessage message;
                try {
                    message = Takion$TakionMessage.parseFrom(Arrays.copyOfRange(whole, 1, whole.length));
                } catch (InvalidProtocolBufferException e) {
                    message = null;
                }
                if (message != null && MessageType.TAKIONPROTOCOLREQUEST.equals(message.getType())) {
                    version = Collections.max(message.getTakionProtocolRequest().getSupportedTakionVersionsList());
                    console.record("UDP " + socket.getLocalPort() + " protocol request, version " + version);
                    byte[] ack = proto(out -> out.writeUInt32(Takion$TakionProtocolRequestAckPayload.TAKIONPROTOCOLVERSION_FIELD_NUMBER, version));
                    sendMessage(message(MessageType.TAKIONPROTOCOLREQUESTACK, Takion$TakionMessage.TAKIONPROTOCOLREQUESTACK_FIELD_NUMBER, ack));
                } else {
                    onMessage(chunk, message, datagrams);
                }
            }
            default -> {
            }
        }
    }

    /** A DATA_ACK of the given sequence number. */
    final void ack(long sequenceNumber) throws IOException {
        send(control((byte) 3, (byte) 0, sequenceNumber, RpConstants.CONTROL_MESSAGE_PADDING_PAYLOAD));
    }

    /** A DATA chunk with flags 1: the payload type byte 0, then the protobuf message. */
    final void sendMessage(byte[] message) throws IOException {
        sendMessage((byte) 0, message);
    }

    /** A DATA chunk with flags 1 whose first byte is the given payload type (7 rumble, 9 pad info, 11 trigger effects). */
    final synchronized void sendMessage(byte payloadType, byte[] message) throws IOException {
        byte[] payload = new byte[message.length + 1];
        payload[0] = payloadType;
        System.arraycopy(message, 0, payload, 1, message.length);
        send(control((byte) 0, (byte) 1, sequence++, payload));
    }

    final void send(byte[] datagram) throws IOException {
        socket.send(new DatagramPacket(datagram, datagram.length, client));
    }

    private byte[] control(byte chunkType, byte flags, long sequenceNumber, byte[] payload) {
        int size = payload == null ? 4 : 12 + payload.length;
        ControlMessage message = new ControlMessage((byte) 0, clientTag, chunkType, flags, size, sequenceNumber, 102400L);
        if (payload != null) {
            message.setUnParsedPayload(payload);
        }
        PacketWriter writer = new PacketWriter();
        message.serialize(writer);
        return writer.buffer.toByteArray();
    }

    /** A BANG accepting the client's version, with the console's key and its signature when given. */
    final byte[] bang(byte[] publicKey, byte[] signature) throws IOException {
        byte[] bang = proto(out -> {
            out.writeUInt32(Takion$BangPayload.SERVERVERSION_FIELD_NUMBER, version);
            out.writeBool(Takion$BangPayload.VERSIONACCEPTED_FIELD_NUMBER, true);
            out.writeBool(Takion$BangPayload.ENCRYPTEDKEYACCEPTED_FIELD_NUMBER, true);
            if (publicKey != null) {
                out.writeByteArray(Takion$BangPayload.ECDHPUBKEY_FIELD_NUMBER, publicKey);
                out.writeByteArray(Takion$BangPayload.ECDHSIG_FIELD_NUMBER, signature);
            }
        });
        return message(MessageType.BANG, Takion$TakionMessage.BANGPAYLOAD_FIELD_NUMBER, bang);
    }

    /** A TakionMessage of the type with one payload field. */
    static byte[] message(MessageType type, int field, byte[] payload) throws IOException {
        return proto(out -> {
            out.writeEnum(Takion$TakionMessage.TYPE_FIELD_NUMBER, type.getNumber());
            out.writeByteArray(field, payload);
        });
    }

    interface Fields {
        void write(CodedOutputStream out) throws IOException;
    }

    /** Protobuf bytes of the fields written. */
    static byte[] proto(Fields fields) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        fields.write(out);
        out.flush();
        return bytes.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
