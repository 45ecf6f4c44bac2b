/*
 * Process-wide singleton that passes VideoFrameData objects from offerVideoData to whoever drains
 * getVideoDataQueue through a bounded 120-slot DisruptorBlockingQueue, and broadcasts stream
 * resolution changes. Resolution state and the weakly held listener list are guarded by
 * lockObject. updateResolutionPayload stores the latest payloads and pushes a converted
 * VideoHeaderInfo to every live listener, and a listener registered later gets the stored state at
 * once. initVideoFrameDataBusForSession swaps the queue object when the turbo flag changes, so
 * consumers should fetch getVideoDataQueue again afterwards.
 */
package com.bellarex.remoteplay.handler.video;

import GK.takion.proto.Takion$ResolutionPayload;

import com.conversantmedia.util.concurrent.DisruptorBlockingQueue;
import com.conversantmedia.util.concurrent.SpinPolicy;
import com.bellarex.remoteplay.data.ResolutionPayload;
import com.bellarex.remoteplay.data.VideoHeaderInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.function.Consumer;

import org.tinylog.Logger;

public final class VideoFrameDataBus {
    /**
     * Weak references, so a listener stays registered only while the caller holds it elsewhere;
     * cleared entries are pruned during notification.
     */
    private final List<WeakReference<Consumer<VideoHeaderInfo>>> resolutionPayloadListeners;
    private final Object lockObject;
    private BlockingQueue<VideoFrameData> videoDataQueue;
    /**
     * Starts true to match the constructor's queue, which uses the default spin policy like the
     * turbo branch.
     */
    private boolean isInTurboMode = true;
    /**
     * Latest payload; null until the first update and after resetVideoFrameDataBus, which stops
     * replay to new listeners.
     */
    private Takion$ResolutionPayload resolutionPayload;
    private int currentIndex;
    private List<Takion$ResolutionPayload> resolutionPayloads;
    private static volatile VideoFrameDataBus instance;

    private VideoFrameDataBus() {
        this.lockObject = new Object();
        this.resolutionPayloadListeners = new ArrayList<>();
        this.videoDataQueue = new DisruptorBlockingQueue<>(120);
    }

    /**
     * Double-checked locking on the volatile field creates one bus per class loader.
     */
    public static VideoFrameDataBus getInstance() {
        if (instance == null) {
            synchronized (VideoFrameDataBus.class) {
                if (instance == null) {
                    instance = new VideoFrameDataBus();
                }
            }
        }
        return instance;
    }

    public final BlockingQueue<VideoFrameData> getVideoDataQueue() {
        return this.videoDataQueue;
    }

    /**
     * Adds the listener and, if a payload is stored, calls it at once with the current state while
     * lockObject is held.
     */
    public final void registerResolutionPayloadListener(Consumer<VideoHeaderInfo> listener) {
        synchronized (this.lockObject) {
            this.resolutionPayloadListeners.add(new WeakReference<>(listener));
            if (this.resolutionPayload != null) {
                listener.accept(this.getVideoHeaderInfo(
                    this.resolutionPayload,
                    this.currentIndex,
                    this.resolutionPayloads
                ));
            }
        }
    }

    public final void removeResolutionPayloadListener(Consumer<VideoHeaderInfo> listener) {
        synchronized (this.lockObject) {
            final Iterator<WeakReference<Consumer<VideoHeaderInfo>>> iterator = this.resolutionPayloadListeners.iterator();
            while (iterator.hasNext()) {
                final Consumer<VideoHeaderInfo> consumer = iterator.next().get();
                // A null listener removes every entry.
                if (listener == null || Objects.equals(consumer, listener)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * No-op when the mode is unchanged; otherwise clears and replaces the queue, with turbo using
     * the default spin policy and non-turbo SpinPolicy.BLOCKING. Frames still queued are dropped,
     * and references taken earlier from getVideoDataQueue keep pointing at the old queue.
     */
    public final void initVideoFrameDataBusForSession(boolean isInTurboMode) {
        Logger.info("Init video frame data bus with turbo mode: {}", isInTurboMode);
        if (this.isInTurboMode == isInTurboMode) {
            return;
        }

        this.isInTurboMode = isInTurboMode;
        this.videoDataQueue.clear();
        if (isInTurboMode) {
            this.videoDataQueue = new DisruptorBlockingQueue<>(120);
        } else {
            this.videoDataQueue = new DisruptorBlockingQueue<>(120, SpinPolicy.BLOCKING);
        }
    }

    /**
     * Does not block; returns false and drops the frame when all 120 slots are full.
     */
    public final boolean offerVideoData(VideoFrameData data) {
        return this.videoDataQueue.offer(data);
    }

    public final void updateResolutionPayload(Takion$ResolutionPayload resolutionPayload, int currentIndex, List<Takion$ResolutionPayload> resolutionPayloads) {
        synchronized (this.lockObject) {
            this.resolutionPayload = resolutionPayload;
            this.currentIndex = currentIndex;
            this.resolutionPayloads = resolutionPayloads;
            // Listeners run synchronously under lockObject, so a slow listener delays
            // registration, removal and reset.
            this.notifyResolutionPayloadListener(this.resolutionPayload, this.currentIndex, this.resolutionPayloads);
        }
    }

    public final void resetVideoFrameDataBus() {
        synchronized (this.lockObject) {
            this.resolutionPayload = null;
            // currentIndex and resolutionPayloads keep their values; they are only read again once
            // resolutionPayload is set.
            this.videoDataQueue.clear();
        }
    }

    /**
     * Caller must hold lockObject; builds a fresh VideoHeaderInfo for each live listener.
     */
    private void notifyResolutionPayloadListener(Takion$ResolutionPayload payload, int currentIndex, List<Takion$ResolutionPayload> resolutionPayloads) {
        final Iterator<WeakReference<Consumer<VideoHeaderInfo>>> iterator = this.resolutionPayloadListeners.iterator();
        while (iterator.hasNext()) {
            final Consumer<VideoHeaderInfo> consumer = iterator.next().get();
            if (consumer == null) {
                iterator.remove();
                continue;
            }

            consumer.accept(this.getVideoHeaderInfo(payload, currentIndex, resolutionPayloads));
        }
    }

    /**
     * Copies the protobuf payloads into ResolutionPayload values, serializing each video header to
     * a byte array; resolutionPayloads must be non-null for the loop.
     */
    private VideoHeaderInfo getVideoHeaderInfo(Takion$ResolutionPayload payload, int currentIndex, List<Takion$ResolutionPayload> resolutionPayloads) {
        final ResolutionPayload currentResolutionPayload = new ResolutionPayload(
            payload.getWidth(),
            payload.getHeight(),
            payload.getVideoHeader().toByteArray()
        );

        final List<ResolutionPayload> allResolutionPayloads = new ArrayList<>();
        for (final Takion$ResolutionPayload item : resolutionPayloads) {
            final ResolutionPayload resolutionPayload = new ResolutionPayload(
                item.getWidth(),
                item.getHeight(),
                item.getVideoHeader().toByteArray()
            );
            allResolutionPayloads.add(resolutionPayload);
        }

        return new VideoHeaderInfo(
            currentResolutionPayload,
            currentIndex,
            allResolutionPayloads
        );
    }
}
