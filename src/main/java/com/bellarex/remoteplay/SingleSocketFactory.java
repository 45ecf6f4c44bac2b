/*
 * Socket factory that returns one shared NonClosingSocket for every unconnected createSocket call,
 * so a client connecting through it reuses that socket and cannot close it. Calls that pass a host
 * and port get a new socket from the default factory instead.
 */
package com.bellarex.remoteplay;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public final class SingleSocketFactory extends SocketFactory {
    private final NonClosingSocket socket;

    public SingleSocketFactory(final NonClosingSocket socket) {
        this.socket = socket;
    }

    /**
     * The same instance comes back on every call; its close does nothing, so only closeSocket on
     * the NonClosingSocket ends it.
     */
    @Override
    public Socket createSocket() {
        return socket;
    }

    @Override
    public Socket createSocket(final String host,
                               final int port) throws IOException {
        return SocketFactory.getDefault().createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host,
                               final int port,
                               final InetAddress localHost,
                               final int localPort) throws IOException {

        return SocketFactory.getDefault().createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host,
                               final int port) throws IOException {
        return SocketFactory.getDefault().createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address,
                               final int port,
                               final InetAddress localAddress,
                               final int localPort) throws IOException {
        return SocketFactory.getDefault().createSocket(address, port, localAddress, localPort);
    }
}
