package com.bellarex.remoteplay.registration;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.FirmwareVersion;

/**
 * A registration handler can be used to pair with a PlayStation console.
 */
public interface PSRegistrationHandler {

    /**
     * Registers a specific registration listener
     * @param registrationListener the listener
     */
    void registerListener(final PSRegistrationListener registrationListener);

    /**
     * Unregisters the specific registration listener
     * @param registrationListener the listener
     */
    void unregisterListener(final PSRegistrationListener registrationListener);

    /**
     * Pair to a console with a specific host and pin
     * @param host host
     * @param pin pin code of the console
     * @param timeout timeout
     */
    void pairConsole(final String host, final String pin, final int timeout);

    /**
     * Pair to a console with a specific host and pin
     * @param host host
     * @param pin pin code of the console
     * @param psnAccountID the psn account id
     * @param timeout timeout
     * @param consoleType console type
     * @param firmwareVersion the firmware version of the console
     */
    void pairConsole(final String host, final String pin, final long psnAccountID, final int timeout, final DeviceType consoleType, final FirmwareVersion firmwareVersion);

}
