package com.bellarex.remoteplay.discovery;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.PsnWakeUpInfo;

public interface PSDiscoveryHandler {

    /**
     * The default discovery timeout in millis
     */
    int DEFAULT_DISCOVERY_TIMEOUT_IN_MS = 18000;

    /**
     * Adds a listener to the handler
     * @param listener The listener that should be added
     */
    void registerListener(final PSDiscoveryListener listener);

    /**
     * Removes a listener from the handler
     * @param listener The listener that should be removed
     */
    void unregisterListener(final PSDiscoveryListener listener);

    /**
     * Discovers PS4s and PS5s
     */
    void discoverPS();

    /**
     * Discovers PS4s and PS5s
     * @param PSDeviceType With hostName, ends the search early once a PS device of this {@link DeviceType} and that host name answers; all that answered are reported
     * @param hostName With PSDeviceType, ends the search early once a PS device of that type and host name answers
     */
    void discoverPS(final DeviceType PSDeviceType, final String hostName);

    /**
     * Discovers PS4s and PS5s
     * @param PSDeviceType With hostName, ends the search early once a PS device of this {@link DeviceType} and that host name answers; all that answered are reported
     * @param hostName With PSDeviceType, ends the search early once a PS device of that type and host name answers
     * @param timeoutInMs Discovery timeout in millis
     */
    default void discoverPS(final DeviceType PSDeviceType, final String hostName, final int timeoutInMs) {
        discoverPS(PSDeviceType, hostName);
    }

    /**
     * Discovers PS4s and PS5s via the use of a specific IP address
     * @param ip IP of the PS4/PS5 that should be discovered
     */
    void directDiscoverPS(final String ip);

    /**
     * Discovers PS4s and PS5s via the use of a specific IP address and device type
     * @param ip IP of the PS4/PS5 that should be discovered
     * @param PSDeviceType With hostName, ends the search early once a PS device of this {@link DeviceType} and that host name answers; all that answered are reported
     * @param hostName With PSDeviceType, ends the search early once a PS device of that type and host name answers
     */
    void directDiscoverPS(final String ip, final DeviceType PSDeviceType, final String hostName);

    /**
     * Discovers PS4s and PS5s via the use of a specific IP address and device type
     * @param ip IP of the PS4/PS5 that should be discovered
     * @param PSDeviceType With hostName, ends the search early once a PS device of this {@link DeviceType} and that host name answers; all that answered are reported
     * @param hostName With PSDeviceType, ends the search early once a PS device of that type and host name answers
     * @param timeoutInMs Discovery timeout in millis
     */
    default void directDiscoverPS(final String ip, final DeviceType PSDeviceType, final String hostName, final int timeoutInMs) {
        directDiscoverPS(ip, PSDeviceType, hostName);
    }

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param ignoreVersion Passed back as the successful flag of {@link PSDiscoveryListener#onPSWakeupSent}, which comes once the PS4/PS5 answers as awake (at most 25 s for a PS5, 40 s otherwise)
     */
    void wakeUpPS(final String ip, final String registrationKey, final DeviceType PSDeviceType, final boolean ignoreVersion);

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param ignoreVersion Passed back as the successful flag of {@link PSDiscoveryListener#onPSWakeupSent}
     * @param pollStatus If you want to wait until the PS4/PS5 answers as awake (at most 25 s for a PS5, 40 s otherwise) before that notice
     */
    void wakeUpPS(final String ip, final String registrationKey, final DeviceType PSDeviceType, final boolean ignoreVersion, final boolean pollStatus);

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param userCredentialForNPSSO The user credentials of the corresponding PS4/PS5 account needed for the wakeup
     * @param ignoreVersion Passed back as the successful flag of {@link PSDiscoveryListener#onPSWakeupSent}, which comes once the PS4/PS5 answers as awake (at most 25 s for a PS5, 40 s otherwise)
     */
    void wakeUpPS(final String ip, final String registrationKey, final PsnWakeUpInfo userCredentialForNPSSO, final DeviceType PSDeviceType, final boolean ignoreVersion);

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param userCredentialForNPSSO The user credentials of the corresponding PS4/PS5 account needed for the wakeup
     * @param ignoreVersion Passed back as the successful flag of {@link PSDiscoveryListener#onPSWakeupSent}
     * @param pollStatus If you want to wait until the PS4/PS5 answers as awake (at most 25 s for a PS5, 40 s otherwise) before that notice
     */
    void wakeUpPS(final String ip, final String registrationKey, final PsnWakeUpInfo userCredentialForNPSSO, final DeviceType PSDeviceType, final boolean ignoreVersion, final boolean pollStatus);
}
