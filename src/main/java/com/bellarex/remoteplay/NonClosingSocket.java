/*
 * Socket whose close and shutdown calls do nothing, so code handed it cannot end the connection;
 * only closeSocket really closes it.
 */
package com.bellarex.remoteplay;

import java.io.IOException;
import java.net.Socket;

public final class NonClosingSocket extends Socket {
    @Override
    public void close() {
        // Do not close the socket
    }

    @Override
    public void shutdownInput() {

    }

    @Override
    public void shutdownOutput() {

    }

    public void closeSocket() throws IOException {
        super.close();
    }
}
