/*
 * Tests StunNetworkProbe against local UDP sockets. A one-shot STUN responder checks that the full
 * test reports the mapped address from the server's reply and returns an open channel. A peer that
 * keeps sending checks that a hole punch leaves the channel it was given open. A third case shows
 * that without the stunServer property the full test returns null. The AfterEach hook clears that
 * property so no test inherits it.
 */
package com.bellarex.remoteplay;

import de.javawi.jstun.test.NetworkInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StunNetworkProbeTest {

    @AfterEach
    void clearSetting() {
        System.clearProperty("remoteplay.stunServer");
    }

    @Test
    void fullTestReportsThePublicEndpointTheServerSees() throws Exception {
        // Loopback socket on an ephemeral port; its port is written into the property below.
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // Minimal STUN responder: a Binding success response with XOR-MAPPED-ADDRESS 192.0.2.10:40000.
            Thread responder = new Thread(() -> {
                try {
                    byte[] request = new byte[548];
                    DatagramPacket packet = new DatagramPacket(request, request.length);
                    server.receive(packet);
                    // 20-byte header (Binding success 0x0101, attribute length 12, then request
                    // bytes 4 to 19 echoed so the cookie and transaction id match) plus one
                    // 12-byte XOR-MAPPED-ADDRESS. Its family is 1, its port is XORed with the
                    // cookie's top 16 bits, and its address is XORed with the whole cookie
                    // 0x2112A442, giving 32 bytes.
                    ByteBuffer response = ByteBuffer.allocate(32).putShort((short) 0x0101).putShort((short) 12)
                            .put(request, 4, 16).putShort((short) 0x0020).putShort((short) 8).putShort((short) 1)
                            .putShort((short) (40000 ^ 0x2112)).putInt(0xC000020A ^ 0x2112A442);
                    // The reply goes to whatever address the request came from, which is the
                    // probe's own channel.
                    server.send(new DatagramPacket(response.array(), 32, packet.getSocketAddress()));
                } catch (Exception _) {
                }
            });
            responder.start();
            System.setProperty("remoteplay.stunServer", "127.0.0.1:" + server.getLocalPort());

            NetworkInfo info = StunNetworkProbe.performFullStunTest();

            assertEquals(InetAddress.getByName("192.0.2.10"), info.getPublicIP());
            assertEquals(40000, info.getPublicPort());
            // The probe returns the channel it tested with still open; the test closes it itself.
            assertTrue(info.getDatagramChannel().isOpen());
            info.getDatagramChannel().close();
        }
    }

    @Test
    void aPeerStillSendingAfterTheHolePunchWaitLeavesTheChannelOpen() throws Exception {
        try (DatagramChannel channel = DatagramChannel.open().bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
             DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // A short datagram every second keeps the hole punch's listener receiving past its 20 s wait.
            Thread.ofPlatform().daemon().start(() -> {
                try {
                    // The loop stops once the channel closes; any send or sleep failure ends the
                    // thread silently.
                    while (channel.isOpen()) {
                        peer.send(new DatagramPacket(new byte[1], 1, channel.getLocalAddress()));
                        Thread.sleep(1000);
                    }
                } catch (Exception _) {
                }
            });
            String key = Base64.getEncoder().encodeToString(new byte[20]);

            StunNetworkProbe.performHolePunch(channel, new ArrayList<>(), key, 1, key, 2, 0);
            // Past the peer's next datagram, which the listener may still take.
            Thread.sleep(1500);

            assertTrue(channel.isOpen());
        }
    }

    @Test
    void withoutAStunServerSettingNothingIsFound() {
        // No stunServer property is set here, since the AfterEach hook cleared it, so the probe
        // has no server to ask.
        assertNull(StunNetworkProbe.performFullStunTest());
    }
}
