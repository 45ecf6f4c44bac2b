/*
 * Outcomes a video frame handler reports for each message it handles.
 */
package com.bellarex.remoteplay;

public enum VideoFrameResult {
    OLD_FRAME,
    FAULTY_FRAME,
    FRAME_ADDED,
    FRAME_PROCESSED,
    FRAME_CACHED,
    FRAME_LOST
}
