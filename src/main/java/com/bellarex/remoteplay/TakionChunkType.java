/*
 * Lists Takion chunk kinds, each holding its numeric code in code; the codes jump from 3 to 10.
 */
package com.bellarex.remoteplay;

public enum TakionChunkType {
   TAKION_CHUNK_TYPE_DATA(0),
   TAKION_CHUNK_TYPE_INIT(1),
   TAKION_CHUNK_TYPE_INIT_ACK(2),
   TAKION_CHUNK_TYPE_DATA_ACK(3),
   TAKION_CHUNK_TYPE_COOKIE(10),
   TAKION_CHUNK_TYPE_COOKIE_ACK(11);

    public final int code;

    private TakionChunkType(int code) {
        this.code = code;
    }
}
