package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ResolutionPayload;

import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.handler.video.VideoFrameData;
import com.bellarex.remoteplay.handler.video.VideoFrameDataBus;
import com.bellarex.remoteplay.message.video.VideoMessage;
import com.bellarex.remoteplay.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives a single {@link VideoMessage} at a time, buffers it into
 * {@link VideoFrameData} instances, and offers fully reassembled frames to the
 * {@link VideoFrameDataBus} in frame order. Released and outdated frames are
 * removed from the buffer.
 */
public final class BasicVideoFrameAssembler extends VideoFrameHandler {
    private volatile int nextFrameId = -1;
    private volatile int lastFrameId = -1;
    private final int windowSize;

    private final List<Takion$ResolutionPayload> resolutionPayloads;
    private int adaptiveStreamIndex = -1;
    private final VideoFrameDataBus dataBus;
    private final IntSparseArray<VideoFrameData> frameBuffer;

    /**
     * @param resolutionPayloads resolution table, indexed by adaptive stream index
     */
    public BasicVideoFrameAssembler(
            List<Takion$ResolutionPayload> resolutionPayloads, int windowSize, boolean highPriority) {
        this.resolutionPayloads = new ArrayList<>(resolutionPayloads);
        this.frameBuffer = new IntSparseArray<>();
        this.dataBus = VideoFrameDataBus.getInstance();
        this.dataBus.initVideoFrameDataBusForSession(highPriority);
        this.windowSize = Math.max(windowSize, 2);
    }

    /**
     * Feeds one {@link VideoMessage} into the assembler.
     *
     * <p>Call sequence per message:</p>
     * <ol>
     *   <li>Outdated-frame check</li>
     *   <li>Resolution update</li>
     *   <li>Faulty-frame check</li>
     *   <li>Frame-buffer lookup / creation</li>
     *   <li>Unit insertion</li>
     *   <li>Frame-completion check → {@link #processFrame}</li>
     * </ol>
     */
    @Override
    public final VideoFrameResult handleVideoMessage(VideoMessage videoMessage) {
        // Outdated-frame check
        int frameId = videoMessage.getFrameId();
        if (isFrameOutdated(frameId)) {
            return VideoFrameResult.OLD_FRAME;
        }

        byte adaptiveIndex = videoMessage.getAdaptiveStreamIndex();
        if (((adaptiveStreamIndex < 0)
                || (adaptiveStreamIndex != adaptiveIndex))
                && (adaptiveIndex < resolutionPayloads.size())
                && (adaptiveIndex >= 0)) {
            adaptiveStreamIndex = adaptiveIndex;
            dataBus.updateResolutionPayload(
                    resolutionPayloads.get(adaptiveStreamIndex),
                    adaptiveStreamIndex,
                    resolutionPayloads);
        }

        // Faulty-frame check
        if (videoMessage.getTotalUnitsInFrame() < videoMessage.getFecUnitsInFrame()) {
            return VideoFrameResult.FAULTY_FRAME;
        }

        boolean addResult = false;
        VideoFrameData frameData;
        if ((frameData = frameBuffer.get(frameId)) == null) {
            // More than 15 buffered frames drops all of them before a new frame is started,
            // bounding memory with no stale sweep.
            if (frameBuffer.size() > 15) frameBuffer.clear();

            int unitIndex = videoMessage.getUnitIndex();
            int dataUnit = videoMessage.getTotalUnitsInFrame() - videoMessage.getFecUnitsInFrame();
            int fecCount = Math.max(videoMessage.getFecUnitsInFrame(), 1);
            int unitSize = videoMessage.getVideoPayload().length;
            int correctedFrameLength = unitSize;
            // data units start with a 2-byte length prefix
            boolean payloadTooShort = false;
            if (unitIndex < dataUnit) {
                if (correctedFrameLength < 2) {
                    payloadTooShort = true;
                } else
                    correctedFrameLength += ByteUtil.shortByteArrayToUnsignedShort(videoMessage.getVideoPayload()[0], videoMessage.getVideoPayload()[1]);
            }
            if (!payloadTooShort && (correctedFrameLength != 0) && (correctedFrameLength <= 65000)) {
                // Total slots capped at 512.
                if ((dataUnit + fecCount) <= 512) { // Prevent too many units per frame
                    VideoFrameData data = new VideoFrameData(
                            frameId, dataUnit, fecCount, correctedFrameLength, videoMessage.getAdaptiveStreamIndex());
                    frameBuffer.put(frameId, data);
                    addResult = data.addVideoFrameData(videoMessage.getVideoPayload(), unitSize, unitIndex);
                }
            }

            if (addResult) return processFrame(frameBuffer.get(frameId), frameId);
        } else {
            int unitIndex = videoMessage.getUnitIndex();
            byte[] unitBytes = videoMessage.getVideoPayload();
            addResult = frameData.addVideoFrameData(unitBytes, unitBytes.length, unitIndex);

            if (addResult)
                return processFrame(frameData, frameId);
        }

        return VideoFrameResult.FRAME_ADDED;
    }

    @Override
    public final int getNextFrameId() {
        return nextFrameId;
    }

    /**
     * Clears all in-flight reassembly state held by this handler.
     */
    @Override
    public final void reset() {
        lastFrameId = -1;
        nextFrameId = -1;
        frameBuffer.clear();
    }

    @Override
    public final void cleanup() {
        dataBus.resetVideoFrameDataBus();
    }

    /**
     * Called when a unit was added to a frame. The expected frame is offered to
     * the bus together with the ready frames that follow it. Other frames wait,
     * unless a buffered frame lies beyond the reorder window: then the missing
     * frames are skipped and the ready frames are released.
     */
    private VideoFrameResult processFrame(VideoFrameData videoFrameData, int frameIndex) {
        if ((videoFrameData == null) || (frameIndex < 0)) return VideoFrameResult.FAULTY_FRAME;

        /*
         first frame or the expected next frame: offer it directly
        */
        if ((nextFrameId != -1) && (nextFrameId != frameIndex)) {
            /*
            Frame id at the end of the reorder window
             */
            int windowEndId = this.nextFrameId + windowSize;
            // Wraps past 65535; e.g. next expected 65534 with window 4 gives 2.
            windowEndId = (windowEndId > RpConstants.MAX_FRAME_ID) ? windowEndId - RpConstants.MAX_FRAME_ID - 1 : windowEndId;

            /*
                Look for a buffered frame beyond the window end
             */
            for (int i = 0; i < frameBuffer.size(); i++) {
                VideoFrameData val = frameBuffer.valueAt(i);
                int key = val.getFrameId();
                if (isSeqAfter(key, windowEndId)) {
                    int windowStartId = key - (windowSize - 1);
                    // A negative start wraps past 0; e.g. frame 1 with window 4 gives 65534.
                    windowStartId = (windowStartId < 0) ? windowStartId + RpConstants.MAX_FRAME_ID + 1 : windowStartId;

                    // prefer the ready frame at the start of that window
                    VideoFrameData windowStart = frameBuffer.get(windowStartId);
                    VideoFrameData lastFrame = null;
                    if (windowStart != null && windowStart.isReady()) lastFrame = windowStart;
                    else lastFrame = val;

                    // check ready state of last frame, if not ready do not process
                    if (lastFrame.isReady()) {
                        VideoFrameData currLastFrame = lastFrame;
                        // traverse window
                        while (currLastFrame != null && currLastFrame.isReady()) {
                            // last frame is ready, at least one frame shall be processed
                            boolean res = dataBus.offerVideoData(currLastFrame);
                            // One retry if the bus rejects; the second result is ignored.
                            if (!res) dataBus.offerVideoData(currLastFrame);

                            // Contributed before the frame is removed by the stale sweep; the
                            // sweep's own call is expected to be a no-op for it.
                            currLastFrame.contributeUnitGenerationOnce();
                            setLastFrameId(currLastFrame.getFrameId());
                            // drop frames that are now behind the head
                            discardStaleFrames();

                            currLastFrame = null;
                            int queueHead = this.nextFrameId;
                            // look for further ready frames after the new head
                            for (int j = 0; j < frameBuffer.size(); j++) {
                                VideoFrameData curVal = frameBuffer.valueAt(j);
                                int currFrameId = curVal.getFrameId();
                                if (curVal.isReady() && isSeqAfter(currFrameId, this.nextFrameId)
                                        && (currLastFrame == null || isSeqAfter(queueHead, currFrameId))) {
                                    currLastFrame = curVal;
                                    queueHead = currFrameId;
                                }
                            }
                        }
                        // Reports loss because frames between the old head and the released ones
                        // were skipped.
                        return VideoFrameResult.FRAME_LOST;
                    }
                }
            }
            // Frame stays cached until the gap closes
            return VideoFrameResult.FRAME_CACHED;
        }

        // direct frame processing
        boolean res = dataBus.offerVideoData(videoFrameData);
        if (!res) dataBus.offerVideoData(videoFrameData);

        videoFrameData.contributeUnitGenerationOnce();
        // Released frames leave the buffer immediately, unlike VideoFrameAssembler.
        frameBuffer.remove(frameIndex);
        setLastFrameId(frameIndex);
        discardStaleFrames();

        videoFrameData = frameBuffer.get(nextFrameId);
        while ((videoFrameData != null && videoFrameData.isReady())) {
            boolean processed = dataBus.offerVideoData(videoFrameData);
            if (!processed) {
                dataBus.offerVideoData(videoFrameData);
            }
            videoFrameData.contributeUnitGenerationOnce();
            // Removes by the expected id, which equals this frame's id since it was fetched by
            // that key.
            frameBuffer.remove(nextFrameId);
            setLastFrameId(videoFrameData.getFrameId());
            videoFrameData = frameBuffer.get(nextFrameId);
        }

        return VideoFrameResult.FRAME_PROCESSED;
    }

    /**
     * Stores the processed frame id and sets {@link #nextFrameId} to the one
     * after it, wrapping after 65535.
     */
    private void setLastFrameId(int frameId) {
        // Stores the offered id; nextFrameId becomes the one after it.
        lastFrameId = frameId;
        nextFrameId = lastFrameId + 1;
        if (nextFrameId > RpConstants.MAX_FRAME_ID) {
            nextFrameId = nextFrameId - RpConstants.MAX_FRAME_ID - 1;
        }
    }

    /**
     * Removes buffered frames older than {@link #nextFrameId}.
     */
    private void discardStaleFrames() {
        // Removing while iterating forward skips the entry shifted into slot i; it is caught on a
        // later sweep.
        for (int i = 0; i < frameBuffer.size(); i++) {
            int key = frameBuffer.keyAt(i);
            if (isFrameOutdated(key)) {
                VideoFrameData videoFrameData;
                if ((videoFrameData = frameBuffer.get(key)) != null) {
                    videoFrameData.contributeUnitGenerationOnce();
                }
                frameBuffer.remove(key);
            }
        }
    }

    /**
     * Wrap-aware "is {@code frameId} strictly older than {@link #nextFrameId}?".
     */
    private boolean isFrameOutdated(int frameId) {
        // Before any frame is offered, and for the expected id itself, nothing counts as outdated.
        if ((frameId == nextFrameId) || (nextFrameId == -1)) return false;

        // Distances use modulus 65535 while ids wrap at 65536, so distances across the wrap are
        // off by one.
        int backward = (lastFrameId - frameId) % 65535; // bwd distance
        if (backward < 0) backward += 65535;
        int forward = (frameId - lastFrameId) % 65535; // fwd distance
        if (forward < 0) forward += 65535;

        return backward <= forward;
    }
    private static boolean isSeqAfter(int a, int b) {
        // Equal ids count as after.
        if (a == b) return true;
        int forward = (b - a) % 65536;
        if (forward < 0) forward += 65536;
        int backward = (a - b) % 65536;
        if (backward < 0) backward += 65536;
        return forward > backward;
    }
}
