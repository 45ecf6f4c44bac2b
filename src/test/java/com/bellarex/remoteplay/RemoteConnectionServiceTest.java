/*
 * Drives a RemoteConnectionService over loopback UDP, with a plain DatagramSocket acting as the
 * console. The test sends an encrypted session-id control frame and checks four things: the
 * service confirms the frame, it stores the id, and the established latch stays closed until the
 * test counts down the tested latch. After that, a keep-alive command must be confirmed and
 * answered with the keep-alive payload. send wraps an encrypted body in a control header and a
 * data message, and receive parses one datagram back into a packet.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.ByteUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The remote control channel: control frames in reliable-UDP messages; the stream may start only
 * once the session id is in and the network test has finished; keep-alives are answered.
 */
class RemoteConnectionServiceTest {

    @Test
    void sessionIdReleasesTheStreamAfterTheTestAndKeepAlivesAreAnswered() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // The same cipher object encrypts the test's frame and is handed to the service, so both
        // sides use one cipher instance.
        SenkushaCipher cipher = SecureRandomStrings.createSessionCipherPs5(new byte[16], new byte[16], 0, 0);
        CountDownLatch established = new CountDownLatch(1);
        CountDownLatch tested = new CountDownLatch(1);
        StringBox sessionId = new StringBox();
        try (DatagramSocket console = new DatagramSocket(new InetSocketAddress(loopback, 0));
             DatagramChannel channel = DatagramChannel.open().bind(new InetSocketAddress(loopback, 0))) {
            channel.socket().setSoTimeout(100);
            // A 2 s timeout makes every receive below fail with SocketTimeoutException instead of
            // hanging if the service never answers.
            console.setSoTimeout(2000);
            RemoteConnectionService service = new RemoteConnectionService(channel, loopback, console.getLocalPort(), established, tested, sessionId, cipher,
                    6, 0, 100, false, true, false, () -> { }, call -> { }, pad -> { }, pad -> { }, () -> true);
            // Daemon thread, so a service left running after a failed assertion does not keep the
            // JVM alive.
            service.setDaemon(true);
            service.start();
            InetSocketAddress client = (InetSocketAddress) channel.getLocalAddress();

            // Session-id body: one length byte, then the ASCII id, zero-padded to 48 bytes; this
            // 31-byte id fills bytes 1 to 31 and leaves 32 to 47 at zero.
            byte[] plain = new byte[48];
            byte[] id = "remote-session-0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
            plain[0] = (byte) id.length;
            System.arraycopy(id, 0, plain, 1, id.length);
            send(console, client, 7, 51, cipher.encryptAt(plain, 0));
            assertEquals(PacketType.Confirmation.code, receive(console).typeCode);
            // A 300 ms wait that still finds the latch closed shows the session id alone does not
            // release the stream.
            assertFalse(established.await(300, TimeUnit.MILLISECONDS));
            assertEquals("remote-session-0123456789abcdef", sessionId.value);
            // Counting down tested supplies the second condition, after which established must
            // open within a second.
            tested.countDown();
            assertTrue(established.await(1, TimeUnit.SECONDS));

            // Sequence 8 follows the 7 used above; the empty body must still draw a confirmation
            // followed by a separate message.
            send(console, client, 8, 254, new byte[0]);
            assertEquals(PacketType.Confirmation.code, receive(console).typeCode);
            RudpPacket keepAlive = receive(console);
            assertEquals(PacketType.Message.code, keepAlive.typeCode);
            // The first two payload bytes are skipped; everything after them must equal the
            // keep-alive constant.
            assertArrayEquals(RpConstants.KEEP_ALIVE_PACKET, Arrays.copyOfRange(keepAlive.payload, 2, keepAlive.payload.length));
            // Ends the service thread before try-with-resources closes the sockets it uses.
            service.interrupt();
        }
    }

    private static void send(DatagramSocket console, InetSocketAddress client, int sequence, int command, byte[] encrypted) throws Exception {
        // The control header is built from the command and the encrypted body's length, then the
        // body is appended to it.
        byte[] frame = ByteUtil.concatenateArrays(RpConstants.buildCtrlHeader(command, encrypted.length), encrypted);
        byte[] message = SessionPacketBuilder.buildDataMessage(sequence, frame);
        console.send(new DatagramPacket(message, message.length, client));
    }

    private static RudpPacket receive(DatagramSocket console) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        console.receive(packet);
        // copyOf trims the 2048-byte buffer to the datagram's length so the parser never sees the
        // unused tail.
        return SessionPacketBuilder.parsePacket(Arrays.copyOf(packet.getData(), packet.getLength()));
    }
}
