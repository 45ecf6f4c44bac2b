package com.bellarex.portmapper.protocol.upnp.result;

/** Stand-in for the maker's port-mapping library (com.bellarex.portmapper, not available): a router's answer to AddPortMapping. */
public final class AddPortMappingResult {
    private final String errorResponseMessage;

    public AddPortMappingResult(String errorResponseMessage) {
        this.errorResponseMessage = errorResponseMessage;
    }

    public boolean wasSuccessful() {
        return errorResponseMessage == null;
    }

    public String getErrorResponseMessage() {
        return errorResponseMessage;
    }
}
