package com.bellarex.remoteplay;

import com.bellarex.remoteplay.registration.PSRegistrationHandler;

/**
 * Simple helper to get the registration service.
 */
public final class RegistrationServiceBuilder {
    private RegistrationServiceBuilder () { }

    /**
     * Each call returns a new registration handler and shares no state with earlier ones.
     */
    public static PSRegistrationHandler buildRegistrationService() {
        return new ConsoleRegistrationHandler();
    }
}
