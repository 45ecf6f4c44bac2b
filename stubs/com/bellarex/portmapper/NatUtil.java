package com.bellarex.portmapper;

import java.util.HashSet;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the maker's port-mapping library (com.bellarex.portmapper, not available), which finds UPnP
 * routers by SSDP multicast. No SSDP is sent here: the router is named by the system property
 * {@code remoteplay.natDevice}, the control URL of a UPnP WANIPConnection service on this machine (for
 * example {@code http://127.0.0.1:5000/ctl/IPConn}). Without it no router is found.
 */
public final class NatUtil {
    public static final String DEVICE_PROPERTY = "remoteplay.natDevice";

    private final OkHttpClient client;

    private NatUtil(OkHttpClient client) {
        this.client = client;
    }

    public static NatUtil getInstance(OkHttpClient client) {
        return new NatUtil(client);
    }

    public Set<NatDevice> discoverNatDevices() {
        Set<NatDevice> devices = new HashSet<>();
        String controlUrl = System.getProperty(DEVICE_PROPERTY);
        HttpUrl url = controlUrl == null ? null : HttpUrl.parse(controlUrl);
        if (url != null) {
            devices.add(new NatDevice(client, url));
        }
        return devices;
    }
}
