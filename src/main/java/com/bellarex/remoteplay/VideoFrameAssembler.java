package com.bellarex.remoteplay;

import GK.takion.proto.Takion$ResolutionPayload;

import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.handler.video.VideoFrameData;
import com.bellarex.remoteplay.handler.video.VideoFrameDataBus;
import com.bellarex.remoteplay.message.video.VideoMessage;
import com.bellarex.remoteplay.stats.StreamVideoTelemetry;
import com.bellarex.remoteplay.util.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reassembles video frames from their units and offers them to the
 * {@link VideoFrameDataBus} in frame order. Frames arriving ahead of the
 * expected one wait in a reorder window.
 * <p>
 * About once per second outdated frames are dropped from the buffer and a
 * {@link CongestionSample} is offered to {@link #congestionQueue}.
 */
public final class VideoFrameAssembler extends VideoFrameHandler {
    /**
     * Next expected frame id in 0..65535; -1 until the first frame is offered, which disables the
     * outdated check.
     */
    private volatile int nextFrameId = -1;
    private volatile int lastFrameId = -1;
    private int adaptiveStreamIndex = -1;
    /**
     * At least 2, so the window end lies past the expected frame and the window start calculation
     * stays meaningful.
     */
    private final int windowSize;

    private final VideoFrameDataBus dataBus;
    private final IntSparseArray<VideoFrameData> frameBuffer;
    private final List<Takion$ResolutionPayload> resolutionPayloads;

    private final long reportIntervalNanos;
    private long lastReportNanos = -1L;

    public final BlockingQueue<CongestionSample> congestionQueue;
    /**
     * @param resolutionPayloads resolution table, indexed by adaptive stream index
     */
    public VideoFrameAssembler(
            List<Takion$ResolutionPayload> resolutionPayloads, int windowSize, boolean highPriority) {
        // Copy taken so later changes to the caller's list cannot move the index range checked per
        // message.
        this.resolutionPayloads = new ArrayList<>(resolutionPayloads);
        this.frameBuffer = new IntSparseArray<>();

        this.dataBus = VideoFrameDataBus.getInstance();
        this.dataBus.initVideoFrameDataBusForSession(highPriority);
        // Holds at most 3 samples; offer drops a new sample while the queue is full, so readers
        // see the oldest unread ones.
        this.congestionQueue = new ArrayBlockingQueue<>(3, true);
        this.reportIntervalNanos =
                TimeUnit.MILLISECONDS.toNanos(1000L);

        this.windowSize = Math.max(windowSize, 2);
    }

    /**
     * Feeds one {@link VideoMessage} into the assembler.
     *
     * <p>
     * Call sequence per message:
     * </p>
     * <ol>
     * <li>Periodic congestion report</li>
     * <li>Outdated-frame check</li>
     * <li>Resolution update</li>
     * <li>Faulty-frame check</li>
     * <li>Frame-buffer lookup / creation</li>
     * <li>Unit insertion</li>
     * <li>Frame-completion check → {@link #processFrame}</li>
     * </ol>
     */
    @Override
    public final VideoFrameResult handleVideoMessage(VideoMessage videoMessage) {
        // Get current frame report time
        if(lastReportNanos == -1) {
            lastReportNanos = System.nanoTime();
        }
        long currentNano = System.nanoTime();

        // Runs only when a message arrives, so the interval is a minimum; with no traffic no
        // sample is produced.
        if((currentNano - lastReportNanos) >= reportIntervalNanos) {
            int currFramesReceived = 0;
            int currFramesMissed = 0;
            int currUnitsReceived = 0;
            int currUnitsMissed = 0;
            // Removal shifts later entries down, so i is stepped back to visit the entry that
            // moved into slot i.
            for(int i = 0; i < frameBuffer.size(); i++) {
                int key = frameBuffer.keyAt(i);
                if(isFrameOutdated(key)) {
                    VideoFrameData videoFrameData;
                    if((videoFrameData = frameBuffer.get(key)) != null) {
                        videoFrameData.contributeUnitGenerationOnce();
                        frameBuffer.remove(key);
                        i--;

                        // Sums total received units of dropped frames; this is the first field of
                        // the sample, despite its name.
                        currFramesReceived += videoFrameData.getTotalReceivedUnits();
                        currFramesMissed += videoFrameData.getMissedUnits();
                        currUnitsReceived += videoFrameData.getSourceUnitsReceivedCount();
                        currUnitsMissed += videoFrameData.getSourceUnitsMissedCount();
                    }
                }
            }
            // Only frames dropped here are counted; frames released by processFrame stay in the
            // buffer and are counted once they fall outside.
            congestionQueue.offer(new CongestionSample(currFramesReceived, currFramesMissed));
            if (StreamVideoTelemetry.isEnabled()) {
                StreamVideoTelemetry.accumulateCongestionUnits(currUnitsReceived, currUnitsMissed);
            }
            lastReportNanos = currentNano;
        }

        // Outdated-frame check
        int frameId = videoMessage.getFrameId();
        // Late units of an outdated frame still in the buffer are recorded for congestion
        // accounting, but never inserted.
        if (isFrameOutdated(frameId)) {
            VideoFrameData curData;
            if ((curData = frameBuffer.get(frameId)) != null) {
                int unitIndex = videoMessage.getUnitIndex();
                curData.addVirtualVideoFrameCongestionData(videoMessage.getVideoPayload().length, unitIndex);
            }
            return VideoFrameResult.OLD_FRAME;
        }

        byte adaptiveIndex = videoMessage.getAdaptiveStreamIndex();
        // The bus is told only on a change of index, and only for indexes inside the table; an
        // out-of-range index keeps the previous resolution.
        if (((this.adaptiveStreamIndex < 0)
                || (this.adaptiveStreamIndex != adaptiveIndex))
                && (adaptiveIndex < resolutionPayloads.size())
                && (adaptiveIndex >= 0)) {
            this.adaptiveStreamIndex = adaptiveIndex;
            this.dataBus.updateResolutionPayload(
                    this.resolutionPayloads.get(adaptiveStreamIndex),
                    this.adaptiveStreamIndex,
                    resolutionPayloads);
        }

        // Faulty-frame check
        if (videoMessage.getTotalUnitsInFrame() < videoMessage.getFecUnitsInFrame()) {
            return VideoFrameResult.FAULTY_FRAME;
        }

        boolean addResult = false;
        VideoFrameData frameData;
        if ((frameData = frameBuffer.get(frameId)) == null) {
            int unitIndex = videoMessage.getUnitIndex();
            // Data units come first, FEC units after; e.g. total 10, FEC 2 gives data units 0..7.
            int dataUnit = videoMessage.getTotalUnitsInFrame() - videoMessage.getFecUnitsInFrame();
            // At least one FEC slot is reserved even when the message reports none.
            int fecCount = Math.max(videoMessage.getFecUnitsInFrame(), 1);
            int unitSize = videoMessage.getVideoPayload().length;
            int correctedFrameLength = unitSize;
            // data units start with a 2-byte length prefix
            boolean payloadTooShort = false;
            // Only a data unit carries the length prefix; an FEC unit's frame length is just its
            // own size.
            if (unitIndex < dataUnit) {
                if (correctedFrameLength < 2) {
                    payloadTooShort = true;
                } else correctedFrameLength += ByteUtil.shortByteArrayToUnsignedShort(videoMessage.getVideoPayload()[0],
                        videoMessage.getVideoPayload()[1]);
            }

            // A zero or oversize length rejects the frame without buffering it, so every later
            // unit of that frame takes this path again.
            if (!payloadTooShort && (correctedFrameLength != 0) && (correctedFrameLength <= 65000)) {
                // Total slots capped at 512.
                if ((dataUnit + fecCount) <= 512) { // Prevent too many units per frame
                    VideoFrameData data = new VideoFrameData(
                            frameId, dataUnit, fecCount, correctedFrameLength, videoMessage.getAdaptiveStreamIndex());
                    frameBuffer.put(frameId, data);
                    addResult = data.addVideoFrameData(videoMessage.getVideoPayload(), unitSize, unitIndex);
                }
            }

            if (addResult)
                return processFrame(frameBuffer.get(frameId), frameId);
        } else {
            // Later units reuse the sizes fixed by the first unit that created the frame.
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
        lastReportNanos = -1L;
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
        if ((videoFrameData == null) ||
                (frameIndex < 0)) return VideoFrameResult.FAULTY_FRAME;

        /*
         first frame or the expected next frame: offer it directly
        */
        if ((nextFrameId != -1) && (nextFrameId != frameIndex)) {
            /*
            Frame id at the end of the reorder window
             */
            int windowEndId = this.nextFrameId + windowSize;
            // Wraps past 65535; e.g. expected 65534 with window 4 gives 2.
            windowEndId = (windowEndId > RpConstants.MAX_FRAME_ID) ? windowEndId - RpConstants.MAX_FRAME_ID - 1 : windowEndId;

            /*
                Look for a buffered frame beyond the window end
             */
            for (int i = 0; i < frameBuffer.size(); i++) {
                VideoFrameData val = frameBuffer.valueAt(i);
                int key = val.getFrameId();
                // isSeqAfter also returns true for equal ids, so a frame exactly at the window end
                // triggers the skip.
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

                            setLastFrameId(currLastFrame.getFrameId());
                            currLastFrame = null;
                            int queueHead = this.nextFrameId;
                            // look for further ready frames after the new head
                            for (int j = 0; j < frameBuffer.size(); j++) {
                                VideoFrameData curVal = frameBuffer.valueAt(j);
                                int currFrameId = curVal.getFrameId();
                                // Picks the nearest ready frame after the head.
                                if (curVal.isReady() && isSeqAfter(currFrameId, this.nextFrameId)
                                        && (currLastFrame == null || isSeqAfter(queueHead, currFrameId))) {
                                    currLastFrame = curVal;
                                    queueHead = currFrameId;
                                }
                            }
                        }
                        // Reports loss even though ready frames were released, because frames
                        // between the old head and the released ones were skipped.
                        return VideoFrameResult.FRAME_LOST;
                    }
                }
            }
            /*
                Frame stays cached until the gap closes
             */
            return VideoFrameResult.FRAME_CACHED;
        }

        // direct frame processing
        boolean res = dataBus.offerVideoData(videoFrameData);
        if (!res) dataBus.offerVideoData(videoFrameData);

        setLastFrameId(frameIndex);
        // Released frames stay in the buffer; they are removed only by the periodic sweep once
        // outdated.
        videoFrameData = frameBuffer.get(nextFrameId);
        while ((videoFrameData != null && videoFrameData.isReady())) {
            boolean processed = dataBus.offerVideoData(videoFrameData);
            if (!processed) {
                dataBus.offerVideoData(videoFrameData);
            }
            setLastFrameId(videoFrameData.getFrameId());
            videoFrameData = frameBuffer.get(nextFrameId);
        }

        return VideoFrameResult.FRAME_PROCESSED;
    }

    /**
     * Sets the last processed frame index and the next expected one,
     * wrapping after 65535.
     */
    private void setLastFrameId(int lastFrameId) {
        this.lastFrameId = lastFrameId;
        nextFrameId = this.lastFrameId + 1;
        if (nextFrameId > RpConstants.MAX_FRAME_ID) {
            nextFrameId = nextFrameId - RpConstants.MAX_FRAME_ID - 1;
        }
    }

    /**
     * Wrap-aware "is {@code frameId} strictly older than {@link #nextFrameId}?".
     */
    private boolean isFrameOutdated(int frameId) {
        // Before any frame is offered, and for the expected id itself, nothing counts as outdated.
        if ((frameId == nextFrameId) || (nextFrameId == -1))
            return false;

        // Distances use modulus 65535 while ids wrap at 65536, so distances across the wrap are
        // off by one.
        int backward = (lastFrameId - frameId) % 65535; // bwd distance
        if (backward < 0)
            backward += 65535;
        int forward = (frameId - lastFrameId) % 65535; // fwd distance
        if (forward < 0)
            forward += 65535;

        // Ties count as outdated: a frame equally far both ways is treated as old.
        return backward <= forward;
    }

    private static boolean isSeqAfter(int a, int b) {
        // Equal ids count as after.
        if (a == b) return true;
        int forward = (b - a) % 65536;
        if (forward < 0) forward += 65536;
        int backward = (a - b) % 65536;
        if (backward < 0) backward += 65536;
        // True when a is nearer going forward from b than going back; e.g. a=2, b=65534 is after.
        return forward > backward;
    }
}
