/*
 * Immutable width and height paired with a video header byte array; the array is stored and
 * returned without copying, so changes through getVideoHeader reach every holder.
 */
package com.bellarex.remoteplay.data;

public class ResolutionPayload {
    private final int width, height;
    private final byte[] videoHeader;

    public ResolutionPayload(int width, int height, byte[] videoHeader) {
        this.width = width;
        this.height = height;
        this.videoHeader = videoHeader;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public byte[] getVideoHeader() {
        return videoHeader;
    }
}
