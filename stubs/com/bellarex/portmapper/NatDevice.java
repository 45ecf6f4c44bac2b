package com.bellarex.portmapper;

import com.bellarex.portmapper.protocol.Mapping;
import com.bellarex.portmapper.protocol.upnp.result.AddPortMappingResult;
import com.bellarex.portmapper.protocol.upnp.result.ExternalIpResult;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the maker's port-mapping library (com.bellarex.portmapper, not available): one router, spoken
 * to with the UPnP WANIPConnection:1 SOAP actions GetExternalIPAddress and AddPortMapping at its control URL
 * (see {@link NatUtil} for where that URL comes from).
 */
public final class NatDevice {
    private static final String SERVICE = "urn:schemas-upnp-org:service:WANIPConnection:1";

    private final OkHttpClient client;
    private final HttpUrl controlUrl;

    NatDevice(OkHttpClient client, HttpUrl controlUrl) {
        this.client = client;
        this.controlUrl = controlUrl;
    }

    public InetSocketAddress getDeviceEndpoint() {
        return new InetSocketAddress(controlUrl.host(), controlUrl.port());
    }

    public ExternalIpResult getExternalIpAddress() {
        try {
            String address = element(call(client, "GetExternalIPAddress", ""), "NewExternalIPAddress");
            return new ExternalIpResult(address == null || address.isEmpty() ? null : InetAddress.ofLiteral(address));
        } catch (Exception e) {
            return new ExternalIpResult(null);
        }
    }

    public AddPortMappingResult createPortMapping(Mapping mapping, InetAddress localAddress, long timeoutMs) {
        String arguments = "<NewRemoteHost></NewRemoteHost>"
                + "<NewExternalPort>" + mapping.externalPort + "</NewExternalPort>"
                + "<NewProtocol>" + mapping.protocol.name() + "</NewProtocol>"
                + "<NewInternalPort>" + mapping.internalPort + "</NewInternalPort>"
                + "<NewInternalClient>" + localAddress.getHostAddress() + "</NewInternalClient>"
                + "<NewEnabled>1</NewEnabled>"
                + "<NewPortMappingDescription>" + mapping.description + "</NewPortMappingDescription>"
                + "<NewLeaseDuration>" + mapping.leaseSeconds + "</NewLeaseDuration>";
        try {
            call(client.newBuilder().callTimeout(timeoutMs, TimeUnit.MILLISECONDS).build(), "AddPortMapping", arguments);
            return new AddPortMappingResult(null);
        } catch (Exception e) {
            return new AddPortMappingResult(e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /** Runs one SOAP action; a non-2xx answer throws with the router's errorDescription. */
    private String call(OkHttpClient httpClient, String action, String arguments) throws Exception {
        String envelope = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + SERVICE + "\">"
                + arguments + "</u:" + action + "></s:Body></s:Envelope>";
        Request request = new Request.Builder().url(controlUrl)
                .header("SOAPAction", "\"" + SERVICE + "#" + action + "\"")
                .post(RequestBody.create(envelope, MediaType.get("text/xml; charset=\"utf-8\"")))
                .build();
        try (Response response = httpClient.newCall(request).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                String description = element(body, "errorDescription");
                throw new IllegalStateException("HTTP " + response.code() + (description == null ? "" : ": " + description));
            }
            return body;
        }
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)</").matcher(xml);
        return matcher.find() ? matcher.group(1).trim() : null;
    }
}
