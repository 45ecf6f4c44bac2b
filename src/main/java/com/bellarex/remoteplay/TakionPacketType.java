/*
 * Lists Takion packet kinds, each holding its numeric code in code; the codes run without gaps
 * from 0 for control to 9 for pad info events.
 */
package com.bellarex.remoteplay;

public enum TakionPacketType {
   TAKION_PACKET_TYPE_CONTROL(0),
   TAKION_PACKET_TYPE_FEEDBACK_HISTORY(1),
   TAKION_PACKET_TYPE_VIDEO(2),
   TAKION_PACKET_TYPE_AUDIO(3),
   TAKION_PACKET_TYPE_HANDSHAKE(4),
   TAKION_PACKET_TYPE_CONGESTION(5),
   TAKION_PACKET_TYPE_FEEDBACK_STATE(6),
   TAKION_PACKET_TYPE_RUMBLE_EVENT(7),
   TAKION_PACKET_TYPE_CLIENT_INFO(8),
   TAKION_PACKET_TYPE_PAD_INFO_EVENT(9);

    public final int code;

    private TakionPacketType(int code) {
        this.code = code;
    }
}
