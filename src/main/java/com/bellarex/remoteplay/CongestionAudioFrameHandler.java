/*
 * Plays Opus audio from AudioMessage packets through OpenAL, or through a SourceDataLine fallback,
 * and also measures frame loss for congestion reporting. Each valid message first has its frame id
 * counted once per window. When at least a second has passed since the last report, the received
 * count is compared with the span of ids the window covered, and a CongestionReport is offered to
 * statsQueue for a consumer to take. The statistics keep running in disabled mode, where decoding
 * is skipped but frame tracking still advances. stop clears both the frame tracking and the
 * statistics window.
 */
package com.bellarex.remoteplay;

import com.bellarex.opuscodec.OpusDecoder;
import com.bellarex.opuscodec.OpusError;
import com.bellarex.remoteplay.data.AudioVolume;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.message.audio.AudioMessage;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC10;
import org.tinylog.Logger;

public final class CongestionAudioFrameHandler extends AudioOutput {

    /**
     * Taken from the first header byte; 1 selects mono output and any other value selects stereo.
     */
    private final int channels;
    private final int sampleRate;
    private final int frameSize;
    /**
     * Null in disabled mode, which is safe here only because released is then already true and
     * submit skips decoding.
     */
    private final OpusDecoder decoder;

    private SourceDataLine line;
    private byte[] pcmBytes;

    /**
     * A non-null value selects the OpenAL path in submit; the fallback setup sets it back to null.
     */
    private ByteBuffer outBuffer;
    private IntBuffer intBuffer;
    /**
     * Scratch copies of one encoded unit, reallocated only when the unit size changes between
     * messages.
     */
    private ByteBuffer inputBuffer;
    private byte[] inputBytes;
    private final boolean swapStereo;

    /**
     * -1 after construction or stop, and then any incoming id counts as new.
     */
    private volatile int lastFrameId = -1;
    private volatile int nextFrameId = -1;

    /**
     * Cleared once a frame id passes 32768; stop leaves it as it is.
     */
    private boolean startingUp;
    /**
     * Consecutive tolerated decode errors; a successful decode sets it back to 0.
     */
    private int decodeErrors;

    //Stats
    private int receivedFrames;
    /**
     * receivedFrames counts distinct message frame ids in the current window. windowStartFrame is
     * the id expected next when the window opened, or -1 until the next message sets it.
     */
    private int windowStartFrame;
    /**
     * Records which frame ids were already counted in this window, so a repeated message adds to
     * receivedFrames only once.
     */
    private final IntKeyValueArray frameIdMap;
    /**
     * Holds at most 3 reports; offer returns false and drops a new report while the queue is full,
     * so unread reports are kept.
     */
    public final BlockingQueue<CongestionReport> statsQueue;
    private final int reportIntervalMs;
    /**
     * -1 until the first valid message starts the one-second timer.
     */
    private long lastReportMillis;

    public CongestionAudioFrameHandler(byte[] headerData, int buffer, boolean fallback, AudioVolume volume, boolean swapStereo, boolean disabled) {
        this.startingUp = true;
        this.decodeErrors = 0;
        this.inputBytes = new byte[0];
        this.receivedFrames = 0;
        this.windowStartFrame = -1;
        this.lastReportMillis = -1L;
        this.volume = volume;
        this.swapStereo = swapStereo;
        this.released = disabled;

        PayloadReader payloadReader = new PayloadReader(headerData, 0, headerData.length);
        this.channels = payloadReader.buffer.get();
        int bits = payloadReader.buffer.get();
        this.sampleRate = (int) payloadReader.readUnsignedInt();
        this.frameSize = (int) payloadReader.readUnsignedInt();
        // skip the remaining header value
        payloadReader.readUnsignedInt();

        this.startingUp = true;

        // 16-bit PCM bytes per unit; for example mono with 480 samples gives 480 * 1 << 1 = 960.
        int internalBufferSize = (frameSize * channels) << 1;
        // Unlike AudioFrameHandler, this does not return early, so the statistics fields below are
        // set in every mode.
        if (disabled) {
            this.decoder = null;
            Logger.info("Audio processing is disabled, no opus decoder and no audio output device are created");
        } else {
            decoder = new OpusDecoder();
            decoder.initDecoder(sampleRate, channels);

            if(fallback) {
                Logger.info("Init fallback audio engine SourceDataLine");
                initSourceDataLine(buffer, internalBufferSize);
            } else {
                Logger.info("Init main audio engine OpenAL");
                try {
                    init(bufferCountFor(buffer));

                    this.outBuffer = ByteBuffer.allocateDirect(internalBufferSize);
                    this.intBuffer = BufferUtils.createIntBuffer(1);
                    // When the device supports reopening, each submit refreshes the device before
                    // queuing audio.
                    this.reopenSupported = ALC10.alcIsExtensionPresent(ALC10.alcGetContextsDevice(ALC10.alcGetCurrentContext()), "ALC_SOFT_reopen_device");
                    if(!AudioVolume.MAXIMUM.equals(volume)) {
                        try {
                            AL10.alSourcef(source, AL10.AL_GAIN, volumeGain());
                        } catch (Throwable ignored) {
                            //ignore
                        }
                    }

                    this.line = null;
                    this.pcmBytes = null;
                } catch (Exception e) {
                    Logger.error("Could not initialize OpenAL audio, fallback to SourceDataLine", e);
                    // The fallback also sets to null an outBuffer allocated before the failure, so
                    // submit takes the byte-array path.
                    initSourceDataLine(buffer, internalBufferSize);
                }
            }
        }

        //Stats
        this.frameIdMap = new IntKeyValueArray();
        // Fair ordering for threads that block on it.
        this.statsQueue = new ArrayBlockingQueue<>(3, true);
        // A report can only be produced while messages arrive, because the check runs inside
        // submit.
        this.reportIntervalMs = 1000;

        if(!disabled) {
            Logger.info("Initialized {}, outBuffer size: {}, channels: {}, bits: {}, sampleRate: {}, buffer size", "CongestionAudioFrameHandler", internalBufferSize, this.channels, bits, this.sampleRate, buffer);
        }
    }

    private void initSourceDataLine(int bufferSize, int internalBufferSize) {
        this.line = openLine(sampleRate, channels, bufferSize);
        this.pcmBytes = new byte[internalBufferSize];
        this.outBuffer = null;

        if (line == null) {
            return;
        }

        line.start();

        // At full volume the line's gain is left untouched.
        if(AudioVolume.MAXIMUM.equals(volume)) {
            return;
        }

        try {
            if(line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gainControl = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                // FloatControl.setValue rejects values below the minimum, so the requested
                // decibels are clamped up to it.
                gainControl.setValue(Math.max(volumeDecibels(), gainControl.getMinimum()));
            }
        } catch (Throwable ignored) {
            //ignore
        }
    }

    @Override
    public final synchronized void submit(AudioMessage message) {
        //Update audio device state
        if(reopenSupported) {
            refreshDevices();
        }

        int frameId = message.getFrameId();
        // The low nibble holds the forward count and the high nibble the backward count; 0x12
        // gives 2 forward and 1 backward.
        int forwardErasureCorrectionUnits = message.getFecUnitsInFrame() & 0xf;
        int backwardErasureCorrectionUnits = (message.getFecUnitsInFrame() >> 4) & 0xf;
        int unitSize = message.getUnitSize();
        int units = forwardErasureCorrectionUnits + backwardErasureCorrectionUnits;
        byte[] audioPayload = message.getAudioPayload();

        // Invalid messages are dropped before the statistics, so they are neither counted nor
        // tracked.
        if (units != message.getTotalUnitsInFrame()) {
            return;
        }
        if (unitSize * message.getTotalUnitsInFrame() != audioPayload.length) {
            return;
        }

        //Stats
        if(this.frameIdMap.get(frameId, -1) == -1) {
            // Counts the message's frame id, not the ids of its separate units.
            this.receivedFrames++;
            this.frameIdMap.append(frameId, frameId);
        }
        // The first message after construction, stop, or a window that opened at -1 starts the
        // window at its own id.
        if(windowStartFrame == -1) {
            windowStartFrame = frameId;
        }
        if(lastReportMillis == -1) {
            lastReportMillis = System.currentTimeMillis();
        }
        long currentTime = System.currentTimeMillis();
        // Example: the first message at time T sets lastReportMillis = T, so the first report
        // comes with the first message at T + 1000 ms or later.
        if (currentTime - lastReportMillis >= reportIntervalMs) {
            int windowSize;
            // Ids wrap, so a start above next is measured across the wrap; for example start 65530
            // and next 5 give 65535 - 65530 + 5 = 10.
            if (this.nextFrameId < this.windowStartFrame) {
                windowSize = 65535 - this.windowStartFrame + this.nextFrameId;
            } else {
                // For example start 100 and next 150 give a span of 50.
                windowSize = this.nextFrameId - this.windowStartFrame;
            }
            // When more distinct ids arrived than the window spans, the result would be negative,
            // so it is clamped to 0.
            int lostFrames = Math.max(windowSize - receivedFrames, 0);
            // For example a span of 50 with 45 ids received reports 45 received and 5 lost.
            statsQueue.offer(new CongestionReport(receivedFrames, lostFrames));
            lastReportMillis = currentTime;
            receivedFrames = 0;
            // The next window starts at the id expected next. That id does not yet include this
            // message's units, because they are processed below.
            windowStartFrame = nextFrameId;
            frameIdMap.clear();
        }

        if (frameId > 32768) {
            startingUp = false;
        }

        for (int i = 0; i < units; i++) {
            int id;
            // Forward unit i takes frameId + i; backward unit diff takes frameId - (backward -
            // diff). Frame 200 with 1 forward and 2 backward gives 200, 198, 199.
            if (i < forwardErasureCorrectionUnits) {
                id = frameId + i;
            } else {
                int diff = i - forwardErasureCorrectionUnits;
                // Skips only backward units whose id would be below 1 while startingUp; frame 2
                // with 2 backward skips id 0 (diff 0) and keeps id 1.
                if (startingUp && message.getFrameId() + diff < backwardErasureCorrectionUnits + 1) {
                    continue;
                }
                id = frameId - (backwardErasureCorrectionUnits - diff);
            }

            // a frame is old unless it is the expected next one or newer than the last one (ids wrap at 65535)
            boolean isOldFrame = id != nextFrameId && nextFrameId != -1 && (lastFrameId == id || Math.floorMod(lastFrameId - id, 65535) <= Math.floorMod(id - lastFrameId, 65535));
            if (!isOldFrame) {
                // A released or disabled handler skips decoding, but the id still advances the
                // tracking, so loss statistics stay meaningful.
                if(!released) {
                    boolean shouldHandle = true;
                    int decodedSamples;
                    if(outBuffer != null) {
                        if(inputBuffer == null || inputBuffer.capacity() != unitSize) {
                            this.inputBuffer = ByteBuffer.allocateDirect(unitSize);
                        }

                        // flip leaves the buffer holding just this unit's bytes for the decoder.
                        inputBuffer.put(audioPayload, unitSize * i, unitSize).flip();
                        outBuffer.clear();

                        decodedSamples = decoder.decode(inputBuffer, outBuffer, frameSize);
                    } else {
                        if(inputBytes.length != unitSize) {
                            inputBytes = new byte[unitSize];
                        }

                        System.arraycopy(audioPayload, unitSize * i, inputBytes, 0, unitSize);
                        decodedSamples = decoder.decode(inputBytes, pcmBytes, frameSize);
                    }
                    // -2 and -4 pass quietly for 31 consecutive units, and the 32nd goes to
                    // OpusError.throwIfError; other negative codes go there at once. A failed unit
                    // is not played.
                    if(decodedSamples < 0) {
                        if (decodedSamples == -2 || decodedSamples == -4) {
                            if (decodeErrors > 30) {
                                OpusError.throwIfError(decodedSamples);
                            } else {
                                decodeErrors++;
                            }
                        } else {
                            OpusError.throwIfError(decodedSamples);
                        }
                        shouldHandle = false;
                    } else {
                        decodeErrors = 0;
                    }

                    if(shouldHandle) {
                        if(outBuffer != null) {
                            if(swapStereo && channels == 2) {
                                // For 480 stereo samples this is 1920 bytes, and the loop below
                                // makes 480 swaps of the two 2-byte halves of each pair.
                                int bytesCount = Math.min(decodedSamples * channels << 1, outBuffer.capacity());
                                for(int b = 0; b + 3 < bytesCount; b += 4) {
                                    byte left1 = outBuffer.get(b);
                                    byte left2 = outBuffer.get(b + 1);

                                    outBuffer.put(b, outBuffer.get(b + 2));
                                    outBuffer.put(b + 1, outBuffer.get(b + 3));
                                    outBuffer.put(b + 2, left1);
                                    outBuffer.put(b + 3, left2);
                                }
                            }

                            //Unqueue processed buffers and return them to the pool
                            AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED, intBuffer);
                            // Processed buffers are unqueued and returned to the pool. Invalid
                            // handles are skipped, and the pool is capped at bufferCount.
                            int processed = intBuffer.get(0);
                            while (processed-- > 0) {
                                int buffer = AL10.alSourceUnqueueBuffers(source);
                                if (buffer == AL10.AL_INVALID_VALUE) {
                                    continue;
                                }
                                if (!AL10.alIsBuffer(buffer)) {
                                    continue;
                                }

                                if (buffers.size() < bufferCount) {
                                    buffers.offer(buffer);
                                }
                            }

                            Integer current;
                            // With no free buffer, this unit is dropped instead of waiting.
                            if (!buffers.isEmpty() && (current = buffers.poll()) != null) {
                                AL10.alBufferData(current, channels == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16, outBuffer, sampleRate);
                                AL10.alSourceQueueBuffers(source, current);
                                // A source that ran dry has stopped, so it is restarted once new
                                // data is queued.
                                if (AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
                                    AL10.alSourcePlay(source);
                                }
                            }
                        }
                        else {
                            if(swapStereo && channels == 2) {
                                int bytesCount = Math.min(decodedSamples * channels << 1, pcmBytes.length);
                                for(int b = 0; b + 3 < bytesCount; b += 4) {
                                    byte left1 = pcmBytes[b];
                                    byte left2 = pcmBytes[b + 1];

                                    pcmBytes[b] = pcmBytes[b + 2];
                                    pcmBytes[b + 1] = pcmBytes[b + 3];
                                    pcmBytes[b + 2] = left1;
                                    pcmBytes[b + 3] = left2;
                                }
                            }

                            if(line != null) {
                                // SourceDataLine.write blocks until all bytes are written, which
                                // paces submit to playback while the lock is held.
                                line.write(pcmBytes, 0, pcmBytes.length);
                            }
                        }
                    }
                }

                // Every accepted id advances tracking, decoded or not; past
                // RpConstants.MAX_FRAME_ID, next wraps to 0.
                lastFrameId = id;
                nextFrameId = lastFrameId + 1;
                if (nextFrameId > RpConstants.MAX_FRAME_ID) {
                    nextFrameId = nextFrameId - RpConstants.MAX_FRAME_ID - 1;
                }
            }
        }
    }

    @Override
    public final synchronized void release() {
        // A second call, or a call on a disabled handler, returns without touching the decoder or
        // device.
        if(released) {
            return;
        }
        // The stop path halts the audio consumer without waiting for it: set under the same lock
        // as submit, so a packet still in flight neither decodes nor plays once these are gone.
        released = true;

        try {
            if(decoder != null) {
                decoder.closeDecoder();
            }
            // A null line means the OpenAL path, or a fallback whose line never opened, so the
            // inherited device release is used; errors are logged, not rethrown.
            if (line == null) {
                releaseDevice();
            } else {
                closeLine(line);
            }
        } catch (Exception e) {
            Logger.error(e, "Unknown exception during audio frame handler cleanup");
        }
    }

    @Override
    public final void stop() {
        // Also resets every statistics field, so the first message after stop opens a fresh window
        // with a new timer; startingUp and decodeErrors keep their values.
        lastFrameId = -1;
        nextFrameId = -1;
        lastReportMillis = -1L;
        receivedFrames = 0;
        windowStartFrame = -1;
        frameIdMap.clear();
    }
}
