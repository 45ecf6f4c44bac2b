package com.bellarex.standin;

import GK.takion.proto.Takion$TakionMessage;
import GK.takion.proto.senkusha.Senkusha$SenkushaPayload;

import com.bellarex.remoteplay.MessageType;
import com.bellarex.remoteplay.message.control.ControlMessage;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

/**
 * The console stand-in's network test on UDP 9297 (in place of the console's): the BIG gets a
 * BANG without key exchange; every command is acked by its sequence number; audio probes come back
 * unchanged after {@code --echo-delay} ms when they fit {@code --mtu-out}; an MTU command that fits
 * {@code --mtu-in} is followed by a video datagram of the size asked; the client's first MTU report
 * comes back as the answer to it.
 */
final class SenkushaResponder extends TakionEndpoint {

    SenkushaResponder(ConsoleStandIn console) throws IOException {
        super(console, new DatagramSocket(new InetSocketAddress(InetAddress.getByName(console.bindAddress), 9297)));
    }

    /** The same service on a socket another part reads: the remote stream port ({@link RemoteStreamPort}). */
    SenkushaResponder(ConsoleStandIn console, DatagramSocket socket) {
        super(console, socket, false);
    }

    @Override
    void onMessage(ControlMessage chunk, Takion$TakionMessage message, int datagrams) throws IOException {
        if (message != null && MessageType.BIG.equals(message.getType())) {
            sendMessage(bang(null, null));
            return;
        }
        ack(chunk.getSequenceNumber());
        if (message == null || !message.hasSenkushaPayload()) {
            return;
        }
        Senkusha$SenkushaPayload test = message.getSenkushaPayload();
        if (test.hasMtuCommand() && test.getMtuCommand().getMtuReq() <= console.mtuIn) {
            // A video datagram of the MTU asked for, less the IP and UDP headers.
            byte[] probe = new byte[test.getMtuCommand().getMtuReq() - 28];
            probe[0] = 2;
            send(probe);
        } else if (test.hasClientMtuCommand() && test.getClientMtuCommand().getState()) {
            sendMessage(message.toByteArray());
        } else if (test.hasClientMtuCommand()) {
            console.record("UDP 9297 network test result: mtu in " + test.getClientMtuCommand().getMtuDown() + ", out " + test.getClientMtuCommand().getMtuReq());
        }
    }

    @Override
    void onMedia(byte[] datagram, SocketAddress from) throws IOException {
        if (datagram[0] == 3 && datagram.length + 28 <= console.mtuOut) {
            try {
                Thread.sleep(console.echoDelay);
            } catch (InterruptedException e) {
                return;
            }
            send(datagram);
        }
    }
}
