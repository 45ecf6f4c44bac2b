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
     * @param PSDeviceType Filter the discovered PS devices by this {@link DeviceType}
     * @param registrationKey Filter the discovered PS devices by this registrationKey
     */
    void discoverPS(final DeviceType PSDeviceType, final String registrationKey);

    /**
     * Discovers PS4s and PS5s
     * @param PSDeviceType Filter the discovered PS devices by this {@link DeviceType}
     * @param registrationKey Filter the discovered PS devices by this registrationKey
     * @param timeoutInMs Discovery timeout in millis
     */
    default void discoverPS(final DeviceType PSDeviceType, final String registrationKey, final int timeoutInMs) {
        discoverPS(PSDeviceType, registrationKey);
    }

    /**
     * Discovers PS4s and PS5s via the use of a specific IP address
     * @param ip IP of the PS4/PS5 that should be discovered
     */
    void directDiscoverPS(final String ip);

    /**
     * Discovers PS4s and PS5s via the use of a specific IP address and device type
     * @param ip IP of the PS4/PS5 that should be discovered
     * @param PSDeviceType Filter the discovered PS devices by this {@link DeviceType}
     * @param registrationKey Filter the discovered PS devices by this registrationKey
     */
    void directDiscoverPS(final String ip, final DeviceType PSDeviceType, final String registrationKey);

    /**
     * Discovers PS4s and PS5s via the use of a specific IP address and device type
     * @param ip IP of the PS4/PS5 that should be discovered
     * @param PSDeviceType Filter the discovered PS devices by this {@link DeviceType}
     * @param registrationKey Filter the discovered PS devices by this registrationKey
     * @param timeoutInMs Discovery timeout in millis
     */
    default void directDiscoverPS(final String ip, final DeviceType PSDeviceType, final String registrationKey, final int timeoutInMs) {
        directDiscoverPS(ip, PSDeviceType, registrationKey);
    }

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param waitForPortOpen If you want to wait until the PS4/PS5 is connectable
     */
    void wakeUpPS(final String ip, final String registrationKey, final DeviceType PSDeviceType, final boolean waitForPortOpen);

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param waitForPortOpen If you want to wait until the PS4/PS5 is connectable
     * @param useAndroidWakePayload Use the Android wake payload
     */
    void wakeUpPS(final String ip, final String registrationKey, final DeviceType PSDeviceType, final boolean waitForPortOpen, final boolean useAndroidWakePayload);

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param userCredentialForNPSSO The user credentials of the corresponding PS4/PS5 account needed for the wakeup
     * @param waitForPortOpen If you want to wait until the PS4/PS5 is connectable
     */
    void wakeUpPS(final String ip, final String registrationKey, final PsnWakeUpInfo userCredentialForNPSSO, final DeviceType PSDeviceType, final boolean waitForPortOpen);

    /**
     * Wakes up a PS4/PS5 that is in rest mode
     * @param ip The IP of the PS4/PS5 that should be waken up
     * @param registrationKey The registration key that is needed for the wakeup
     * @param userCredentialForNPSSO The user credentials of the corresponding PS4/PS5 account needed for the wakeup
     * @param waitForPortOpen If you want to wait until the PS4/PS5 is connectable
     * @param useAndroidWakePayload Use the Android wake payload
     */
    void wakeUpPS(final String ip, final String registrationKey, final PsnWakeUpInfo userCredentialForNPSSO, final DeviceType PSDeviceType, final boolean waitForPortOpen, final boolean useAndroidWakePayload);
}
