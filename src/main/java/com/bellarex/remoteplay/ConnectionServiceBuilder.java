/*
 * Has only static methods: initializeLib calls PSConnectionService.setupNativeCodecs, and
 * buildConnectionService returns PSConnectionService.getInstance() typed as a PSConnectionHandler.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionHandler;

/**
 * Simple helper to get the connection service.
 */
public final class ConnectionServiceBuilder {
    private ConnectionServiceBuilder () { }

    public static void initializeLib() {
        PSConnectionService.setupNativeCodecs();
    }

    public static PSConnectionHandler buildConnectionService() {
        return PSConnectionService.getInstance();
    }
}
