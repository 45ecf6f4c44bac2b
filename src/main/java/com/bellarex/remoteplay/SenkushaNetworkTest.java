/*
 * Runs a network test against the console's Senkusha port over UDP. The steps are an init
 * exchange, an optional Takion protocol request, a bang exchange, a round-trip measurement, and
 * inbound then outbound MTU probes between 576 and 1454 bytes. Each SenkushaHandshake step returns
 * a SenkushaResult or null, and a null ends the attempt; up to three attempts are made.
 * runSenkushaTest opens its own socket for each attempt and closes it, while runTest leaves the
 * caller's socket open.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.RpConstants;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

import org.tinylog.Logger;

public final class SenkushaNetworkTest {

    /**
     * An IOException from an attempt stops the retries, and the method returns null. An interrupt
     * restores the thread's interrupt flag and also returns null.
     */
    public static SenkushaResult runSenkushaTest(final String host, boolean handshake) {
        SenkushaResult result = null;
        try {
            InetSocketAddress remote = new InetSocketAddress(InetAddress.getByName(host), RpConstants.RP_SENKUSHA_PORT);
            for (int i = 0; i < 3; i++) {
                DatagramSocket socket = null;
                try {
                    // Binding port 0 picks a free local port for each attempt; the 100 ms timeout
                    // bounds each blocking receive on this socket.
                    socket = new DatagramSocket(new InetSocketAddress(0));
                    socket.connect(remote);
                    socket.setReuseAddress(true);
                    socket.setSoTimeout(100);
                    socket.setReceiveBufferSize(64*1024);
                } catch(IOException e) {
                    if (socket != null)
                        socket.close();
                    Thread.sleep(500);
                    continue;
                }
                result = attemptTest(socket, remote, handshake, i, true);
                if(result != null)
                    break;
            }
        } catch (UnknownHostException e) {
            Logger.error(e,"An UnknownHostException occurred while performing senkusha network test");
        } catch (IOException e) {
            Logger.error(e,"An IOException occurred while performing senkusha network test");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * Runs the same three attempts on the caller's socket, which is never closed here, so the
     * caller keeps ownership.
     */
    public static SenkushaResult runTest(final DatagramSocket socket, final InetSocketAddress remote, boolean handshake) {
        SenkushaResult result = null;
        try {
            for (int i = 0; i < 3; i++) {
                result = attemptTest(socket, remote, handshake, i, false);
                if(result != null)
                    break;
            }
        } catch (UnknownHostException e) {
            Logger.error(e,"An UnknownHostException occurred while performing senkusha network test");
        } catch (IOException e) {
            Logger.error(e,"An IOException occurred while performing senkusha network test");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    /**
     * closeSocket says whether this method owns the socket. On each failed step it closes an owned
     * socket, logs, pauses 100 ms (150 ms after the Takion request) and returns null so the caller
     * can retry.
     */
    private static SenkushaResult attemptTest(DatagramSocket socket, InetSocketAddress remote, boolean handshake, int retryCount, boolean closeSocket) throws IOException, InterruptedException {
        SenkushaResult context = null;
        try {
            // Send the init control message
            context = SenkushaHandshake.connect(socket, remote);
            if (context == null) {
                if (closeSocket) {
                    socket.disconnect();
                    socket.close();
                }

                Logger.warn("Senkusha send init control message not successful. Retry count: {}", retryCount);
                Thread.sleep(100);
                return null;
            }

            if (handshake) {
                // Request the takion protocol
                context = SenkushaHandshake.requestTakionProtocol(socket, remote, context);
                if (context == null) {
                    if (closeSocket) {
                        socket.disconnect();
                        socket.close();
                    }

                    Logger.warn("Senkusha send takion protocol request message not successful. Retry count: {}", retryCount);
                    Thread.sleep(150);
                    return null;
                }
            }

            context = SenkushaHandshake.exchangeBang(socket, remote, context);
            if (context == null) {
                if (closeSocket) {
                    socket.disconnect();
                    socket.close();
                }

                Logger.warn("Senkusha send big bang control message not successful. Retry count: {}", retryCount);
                Thread.sleep(100);
                return null;
            }

            // Measure the round trip time
            context = SenkushaHandshake.measureRtt(socket, remote, context);
            if (context == null) {
                if (closeSocket) {
                    socket.disconnect();
                    socket.close();
                }

                Logger.warn("Senkusha network rtt check was not successful. Retry count: {}", retryCount);
                Thread.sleep(100);
                return null;
            }

            // MTU test timeout derived from the round trip time, clamped
            int testTimeout = context.rtt * 5;
            if (testTimeout < 5)
                testTimeout = 10;
            else if (testTimeout > 500)
                testTimeout = 500;

            context = SenkushaHandshake.measureInboundMtu(socket, remote, context, 576,
                            1454, testTimeout);
            // The outbound probe runs only if the inbound one succeeded; either failure leaves
            // context null, which is handled below.
            if (context == null) {
                Logger.warn("Senkusha performIncomingTest was not successful");
            } else {
                context = SenkushaHandshake.measureOutboundMtu(socket, remote, context, 576,
                        1454, testTimeout);
                if (context == null) {
                    Logger.warn("Senkusha performOutboundTest was not successful");
                }
            }

            if (context == null) {
                if (closeSocket) {
                    socket.disconnect();
                    socket.close();
                }

                Logger.warn("Senkusha network mtu check was not successful. Retry count: {}", retryCount);
                Thread.sleep(100);
                return null;
            }

            Logger.info("Senkusha finished");
        } finally {
            // Runs on success, failure and exceptions. A disconnect is sent whenever context is
            // non-null, including when a later step threw after an earlier one succeeded. An owned
            // socket is closed even on success, so the returned result outlives its socket.
            if(socket != null) {
                if (context != null)
                    SenkushaHandshake.sendDisconnect(socket, remote, context);

                if(closeSocket) {
                    socket.disconnect();
                    socket.close();
                }
            }
        }
        return context;
    }


    /**
     * Every member is static, so no instance is needed.
     */
    SenkushaNetworkTest() {
    }
}
