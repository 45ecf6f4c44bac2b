/*
 * Gives the raw request bytes that exchange hands to SessionPacketBuilder.buildSessionMessage.
 */
package com.bellarex.remoteplay;

public interface RequestPayload {
   byte[] getPayload();
}
