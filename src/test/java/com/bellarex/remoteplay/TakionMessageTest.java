/*
 * Round-trips Takion messages through TakionProtocol.parseTakionMessage. Each case builds a
 * message with the generated builders, serialises it with toByteArray, and checks that the parsed
 * copy keeps its type and payload fields. Two cases also compare the serialised bytes with fixed
 * hex constants, which pins the wire encoding and not only the round trip. A second test parses
 * the stored stream-info constant and shows that input without a recognised type, or empty input,
 * yields null. The last test checks the first five serialised bytes of a SenkushaAudioMessage.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$BigPayload;
import GK.takion.proto.Takion$ControllerConnectionPayload;
import GK.takion.proto.Takion$CorruptFramePayload;
import GK.takion.proto.Takion$DisconnectPayload;
import GK.takion.proto.Takion$TakionMessage;
import GK.takion.proto.Takion$TakionProtocolRequestPayload;
import GK.takion.proto.senkusha.Senkusha$ClientMtuCommand;
import GK.takion.proto.senkusha.Senkusha$EchoCommand;
import GK.takion.proto.senkusha.Senkusha$MtuCommand;
import GK.takion.proto.senkusha.Senkusha$SenkushaPayload;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.message.audio.SenkushaAudioMessage;
import com.bellarex.remoteplay.util.HexUtil;
import com.google.protobuf.ByteString;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TakionMessageTest {

    /**
     * Serialises the message and parses it back, so each assertion sees only what survived the
     * wire form.
     */
    private static Takion$TakionMessage parse(Takion$TakionMessage sent) {
        return TakionProtocol.parseTakionMessage(sent.toByteArray());
    }

    @Test
    void clientMessagesBuiltAsTheCallersDoParseBack() {
        TakionProtocolRequestPayloadBuilder request = Takion$TakionProtocolRequestPayload.newBuilder()
                .addSupportedTakionVersion(9)
                .addSupportedTakionVersion(14)
                .addSupportedTakionVersion(20);
        Takion$TakionMessage m = parse(Takion$TakionMessage.newBuilder()
                .setTakionProtocolRequest(request)
                .setType(MessageType.TAKIONPROTOCOLREQUEST)
                .build());
        assertEquals(MessageType.TAKIONPROTOCOLREQUEST, m.getType());
        // The versions come back in the order they were added.
        assertEquals(List.of(9, 14, 20), m.getTakionProtocolRequest().getSupportedTakionVersionsList());

        // The launch spec goes in as UTF-8 bytes and is read back as a string; the empty encrypted
        // key still counts as present.
        BigPayloadBuilder big = Takion$BigPayload.newBuilder()
                .setClientVersion(12)
                .setSessionKey("session")
                .setLaunchSpecBytes(ByteString.copyFromUtf8("bGF1bmNo"))
                .setEncryptedKey(ByteString.EMPTY)
                .setEcdhPubKey(ByteString.copyFrom(new byte[]{1, 2}))
                .setEcdhSig(ByteString.copyFrom(new byte[]{3}));
        Takion$BigPayload b = parse(Takion$TakionMessage.newBuilder().setBigPayload(big).setType(MessageType.BIG).build())
                .getBigPayload();
        // Mixed values compared in one list: the 2 and 1 are the byte counts of the public key and
        // signature set above.
        assertEquals(List.of(12, "session", "bGF1bmNo", true, 2, 1), List.of(b.getClientVersion(), b.getSessionKey(),
                b.getLaunchSpec(), b.hasEncryptedKey(), b.getEcdhPubKey().size(), b.getEcdhSig().size()));

        Takion$TakionMessage corrupt = Takion$TakionMessage.newBuilder()
                .setCorruptPayload(Takion$CorruptFramePayload.newBuilder().withStart(5).withEnd(9))
                .setType(MessageType.CORRUPTFRAME)
                .build();
        // Exact expected bytes, so any change to field numbers or encoding fails here before the
        // round trip is checked.
        assertArrayEquals(HexUtil.unhexlify("0805320408051009"), corrupt.toByteArray());
        assertEquals(9, parse(corrupt).getCorruptPayload().getEnd());

        ControllerConnectionPayloadBuilder controller = Takion$ControllerConnectionPayload.newBuilder()
                .setControllerId(1)
                .setConnected(true)
                .setControllerType(ControllerType.DUALSENSE);
        Takion$ControllerConnectionPayload c = parse(Takion$TakionMessage.newBuilder()
                .setControllerConnectionPayload(controller)
                .setType(MessageType.CONTROLLERCONNECTION)
                .build()).getControllerConnectionPayload();
        assertEquals(List.of(1, true, ControllerType.DUALSENSE), List.of(c.getControllerId(), c.getConnected(), c.getControllerType()));

        Takion$TakionMessage disconnect = parse(Takion$TakionMessage.newBuilder()
                .setDisconnectPayload(Takion$DisconnectPayload.newBuilder().withReason("Client Disconnecting"))
                .setType(MessageType.DISCONNECT)
                .build());
        assertEquals("Client Disconnecting", disconnect.getDisconnectPayload().getReason());

        // A nested senkusha payload carrying an echo command, also pinned to exact bytes below.
        Takion$TakionMessage echo = Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(Senkusha$SenkushaPayload.newBuilder()
                        .setEchoCommand(Senkusha$EchoCommand.newBuilder().setState(true))
                        .setCommand(SenkushaCommandType.ECHO_COMMAND))
                .setType(MessageType.SENKUSHA)
                .build();
        assertArrayEquals(HexUtil.unhexlify("080c7206080012020801"), echo.toByteArray());
        assertTrue(parse(echo).getSenkushaPayload().getEchoCommand().getState());

        // applyDefaults runs before build; the num field, never set here, reads back as 1.
        Senkusha$MtuCommand mtuCommand = (Senkusha$MtuCommand) Senkusha$MtuCommand.newBuilder()
                .setMtuId(3)
                .setMtuRequested(1454)
                .applyDefaults()
                .build();
        Senkusha$MtuCommand mtu = parse(Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(Senkusha$SenkushaPayload.newBuilder()
                        .setMtuCommand(mtuCommand)
                        .setCommand(SenkushaCommandType.MTU_COMMAND))
                .setType(MessageType.SENKUSHA)
                .build()).getSenkushaPayload().getMtuCommand();
        assertEquals(List.of(3, 1454, 1), List.of(mtu.getId(), mtu.getMtuReq(), mtu.getNum()));

        // applyClientDefaults runs first, so the three values set after it override whatever it
        // filled in; id, never set, reads back as 1.
        Senkusha$ClientMtuCommand clientMtuCommand = (Senkusha$ClientMtuCommand) Senkusha$ClientMtuCommand.newBuilder()
                .applyClientDefaults()
                .setOutboundMtu(1400)
                .setInboundMtu(1300)
                .setInitial(true)
                .build();
        Senkusha$ClientMtuCommand clientMtu = parse(Takion$TakionMessage.newBuilder()
                .setSenkushaPayload(Senkusha$SenkushaPayload.newBuilder()
                        .setClientMtuCommand(clientMtuCommand)
                        .setCommand(SenkushaCommandType.CLIENT_MTU_COMMAND))
                .setType(MessageType.SENKUSHA)
                .build()).getSenkushaPayload().getClientMtuCommand();
        // Setters and getters pair up as outbound with getMtuReq, inbound with getMtuDown, and
        // initial with getState.
        assertEquals(List.of(1, 1400, 1300, true),
                List.of(clientMtu.getId(), clientMtu.getMtuReq(), clientMtu.getMtuDown(), clientMtu.getState()));
    }

    @Test
    void readsTheStreamInfoConstantAndRejectsMessagesWithoutAKnownType() {
        byte[] streamInfo = RpConstants.STREAM_INFO_PAYLOAD;
        // The constant's first byte is skipped; the remaining bytes parse as a complete
        // stream-info message.
        Takion$TakionMessage m = TakionProtocol.parseTakionMessage(Arrays.copyOfRange(streamInfo, 1, streamInfo.length));
        assertEquals(MessageType.STREAMINFO, m.getType());
        // The parsed audio header must be exactly 14 bytes long.
        assertEquals(14, m.getStreamInfoPayload().getAudioHeader().size());

        // Short inputs without a known type, and an empty array, all give null instead of
        // throwing.
        assertNull(TakionProtocol.parseTakionMessage(HexUtil.unhexlify("1200")));
        assertNull(TakionProtocol.parseTakionMessage(HexUtil.unhexlify("087f")));
        assertNull(TakionProtocol.parseTakionMessage(new byte[0]));
    }

    @Test
    void aSenkushaAudioMessageCarriesItsPacketIdAheadOfFrameIdZero() {
        PacketWriter writer = new PacketWriter();
        new SenkushaAudioMessage(5, 1, 2048, (byte) -1).serialize(writer);
        // Only the first five serialised bytes are compared; the rest of the message is not
        // checked.
        assertEquals("0300050000", HexUtil.hexlify(Arrays.copyOf(writer.buffer.toByteArray(), 5)));
    }
}
