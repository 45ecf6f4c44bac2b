/*
 * Immutable description of one discovered console: its type, host ID, host name, numeric status
 * and IP.
 */
package com.bellarex.remoteplay.discovery;

import com.bellarex.remoteplay.data.DeviceType;

public class PSDiscoveryModel {

    private final DeviceType deviceType;
    private final String hostId;
    private final String hostName;
    private final int status;
    private final String ip;

    public PSDiscoveryModel(DeviceType deviceType, String hostId, String hostName, int status, String ip) {
        this.deviceType = deviceType;
        // Null host ID and name become empty strings, so their getters never return null;
        // deviceType and ip are kept as passed, null included.
        this.hostId = hostId == null ? "" : hostId;
        this.hostName = hostName == null ? "" : hostName;
        this.status = status;
        this.ip = ip;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public int getStatus() {
        return status;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        // Multi-line text of type, name, IP and status; the host ID is left out.
        return "Type=" + deviceType +
                '\n' + "Name=" + hostName +
                '\n' + "IP=" + ip +
                '\n' + "Status=" + status;
    }
}
