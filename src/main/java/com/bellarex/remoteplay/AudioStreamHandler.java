/*
 * Consumes audio buffers from a Disruptor ring and, for each one, parses the bytes into one reused
 * AudioMessage through one reused PayloadReader, runs its payload through
 * CipherFactory.encryptInPlace with the session's audio keys, and routes the result one of two
 * ways. When FEC is off, or the unit size is at most 80, the message goes to the AudioOutput sink.
 * Otherwise the payload is split into units, one is chosen by frame id, and it goes to every
 * StreamControlChannel listener as haptic audio if it is exactly 120 bytes. Last key positions,
 * counters, flags and listeners live in the shared StreamStarter, whose counters the constructor
 * zeroes. Any exception is logged and reported, and the Disruptor is halted.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.dsl.Disruptor;

import org.tinylog.Logger;

/**
 * Handles audio stream events: decrypts the audio payload and either hands the message to the sink
 * or, for FEC-protected streams, picks the next audio unit and passes it to the listeners.
 */
final class AudioStreamHandler implements EventHandler<AudioBuffer> {
    /**
     * Halted from onEvent when an exception is caught, so the ring stops delivering events to this
     * handler after the first failure.
     */
    private final Disruptor<AudioBuffer> disruptor;
    private final TakionSession context;
    final AudioOutput sink;
    /**
     * When false, every message goes to the sink whatever its unit size.
     */
    private final boolean fecEnabled;
    /**
     * Frame-selection state carried across events on the FEC path; a nextFrameId of -1 counts as
     * "no unit taken yet".
     */
    private final HapticFrameHandler fecState;
    private final PayloadReader payloadReader;
    /**
     * Reused for every event, and the sink is handed this same object each time, so its contents
     * are replaced by the next event.
     */
    private final AudioMessage audioMessage;

    /**
     * Set from other threads; once stopping or halted is true every event only calls
     * sink.stop().
     */
    volatile boolean stopping;
    volatile boolean halted;
    /**
     * Shared stream state: congestion and demo-expired flags, the last key position for each path,
     * and the listener list.
     */
    private StreamStarter streamState;

    /**
     * Zeroes the shared counters and last key positions, so the backward-jump check in onEvent
     * starts from 0; the reader starts on an empty array and is repointed at each event's data.
     */
    public AudioStreamHandler(StreamStarter state, Disruptor disruptor, TakionSession context, AudioOutput sink, boolean fecEnabled) {
        this.streamState = state;
        this.stopping = false;
        this.halted = false;
        state.videoFrameCount = 0;
        state.lastAudioTime = 0;
        state.audioFrameCount = 0;
        state.lastFeedbackTime = 0;
        this.disruptor = disruptor;
        this.context = context;
        this.sink = sink;
        this.fecEnabled = fecEnabled;
        this.fecState = new HapticFrameHandler();
        byte[] empty = new byte[0];
        this.payloadReader = new PayloadReader(empty, 0, empty.length);
        this.audioMessage = new AudioMessage(context.isReady());
    }

    /**
     * Besides stopping and halted, a set congestionPaused also sends the event to sink.stop(), and
     * it does so again for every such event.
     */
    @Override
    public final void onEvent(AudioBuffer event, long sequence, boolean endOfBatch) {
        try {
            if(!this.streamState.congestionPaused && !this.halted && !this.stopping) {
                byte[] data = event.data;
                // Points the reused reader at the whole of this event's array before the message
                // is parsed from it.
                this.payloadReader.reset(data, data.length);
                this.audioMessage.deserialize(this.payloadReader);
                // Picks the path, e.g. unit size 80 goes to the sink, while unit size 120 with FEC
                // enabled takes the unit-selection path below.
                if(!this.fecEnabled || this.audioMessage.getUnitSize() <= 80) {
                    StreamStarter state = this.streamState;
                    AudioMessage audioMessage = this.audioMessage;
                    TakionSession streamContext = this.context;
                    AudioOutput audioSink = this.sink;
                    // The key position is used both as the cipher offset and as the value checked
                    // against the previous position.
                    long keyPos = audioMessage.getKeyPos();
                    if(!state.demoExpired) {
                        long lastKeyPos = state.lastAudioTime;
                        long keyPosDelta = keyPos - lastKeyPos;
                        // Only a drop of more than 4,000,000,000 counts: last 5,000,000,000 and
                        // new 500,000,000 give -4,500,000,000, which calls notifyDemoExpired and
                        // drops the message; a smaller backward step is processed normally.
                        if(keyPosDelta < -4000000000L) {
                            state.notifyDemoExpired();
                            return;
                        }
                        // With audioProcessingDisabled set, the payload is submitted to the sink
                        // without the cipher step.
                        if(!state.audioProcessingDisabled) {
                            CipherFactory.encryptInPlace(streamContext.audioKeys, keyPos + 16, audioMessage.getAudioPayload());
                        }
                        // The position is stored before submit, so a throwing sink still advances
                        // the last key position.
                        state.lastAudioTime = keyPos;
                        audioSink.submit(audioMessage);
                        return;
                    }
                    // Once demoExpired is set, messages on this path are dropped silently.
                    return;
                }
                StreamStarter session = this.streamState;
                AudioMessage fecMessage = this.audioMessage;
                TakionSession fecContext = this.context;
                HapticFrameHandler fec = this.fecState;
                long fecKeyPos = fecMessage.getKeyPos();
                if(!session.demoExpired) {
                    // The FEC path compares against lastFeedbackTime, a separate last position
                    // from the sink path's lastAudioTime.
                    long lastFecKeyPos = session.lastFeedbackTime;
                    long fecKeyPosDelta = fecKeyPos - lastFecKeyPos;
                    if(fecKeyPosDelta < -4000000000L) {
                        session.notifyDemoExpired();
                        return;
                    }
                    // Unlike the sink path, this path applies the cipher step whether or not
                    // audioProcessingDisabled is set.
                    CipherFactory.encryptInPlace(fecContext.audioKeys, fecKeyPos + 16, fecMessage.getAudioPayload());
                    session.lastFeedbackTime = fecKeyPos;
                    int frameId = fecMessage.getFrameId();
                    // The low nibble gives the newer-unit count and the high nibble the older-unit
                    // count, e.g. 0x21 gives 1 forward and 2 backward units, 3 in total.
                    int forwardErasureCorrectionUnits = fecMessage.getFecUnitsInFrame() & 15;
                    int backwardErasureCorrectionUnits = (fecMessage.getFecUnitsInFrame() >> 4) & 15;
                    int unitSize = fecMessage.getUnitSize();
                    int totalUnits = forwardErasureCorrectionUnits + backwardErasureCorrectionUnits;
                    byte[] audioPayload = fecMessage.getAudioPayload();
                    byte[] newPacketPayload;
                    // No unit is taken unless the nibble counts add up to the total unit count and
                    // the payload is exactly unitSize times that count, e.g. 3 units of 120 bytes
                    // need 360 bytes.
                    if(totalUnits != fecMessage.getTotalUnitsInFrame()) {
                        newPacketPayload = null;
                    } else if(unitSize * fecMessage.getTotalUnitsInFrame() == audioPayload.length) {
                        // Once a frame id above 32768 is seen, startingUp is cleared; nothing in
                        // this method sets it again.
                        if(frameId > 32768) {
                            fec.startingUp = false;
                        }
                        byte[] selectedUnit = null;
                        // Units are scanned in payload order, forward units first, and the first
                        // one that qualifies is the only one taken.
                        for(int unit = 0; unit < totalUnits; unit++) {
                            int unitFrameId;
                            if(unit < forwardErasureCorrectionUnits) {
                                // Forward unit i carries frame frameId + i.
                                unitFrameId = frameId + unit;
                            } else {
                                int fecIndex = unit - forwardErasureCorrectionUnits;
                                // While starting up, older units that would map to frame 0 or
                                // below are skipped, e.g. frameId 1 with 2 older units gives -1
                                // and 0, and both are skipped.
                                if(fec.startingUp && fecMessage.getFrameId() + fecIndex < backwardErasureCorrectionUnits + 1) {
                                    continue;
                                }
                                // Older units point backwards: with 2 older units, index 0 is
                                // frameId - 2 and index 1 is frameId - 1.
                                unitFrameId = frameId - (backwardErasureCorrectionUnits - fecIndex);
                            }
                            // Take the unit if it is the expected next frame, nothing was taken yet,
                            // or it lies ahead of the last taken frame (with wraparound).
                            if(unitFrameId == fec.nextFrameId || fec.nextFrameId == -1 || (fec.lastFrameId != unitFrameId && ((((fec.lastFrameId - unitFrameId) % 65535) + 65535) % 65535) > ((((unitFrameId - fec.lastFrameId) % 65535) + 65535) % 65535))) {
                                // The unit is copied out because the payload array belongs to the
                                // reused message.
                                byte[] unitData = new byte[unitSize];
                                System.arraycopy(audioPayload, unitSize * unit, unitData, 0, unitSize);
                                selectedUnit = unitData;
                                fec.lastFrameId = unitFrameId;
                                // Past MAX_FRAME_ID the expected id wraps, so MAX_FRAME_ID + 1
                                // becomes 0.
                                fec.nextFrameId = fec.lastFrameId + 1;
                                if(fec.nextFrameId > RpConstants.MAX_FRAME_ID) {
                                    fec.nextFrameId = (fec.nextFrameId - RpConstants.MAX_FRAME_ID) - 1;
                                }
                                break;
                            }
                        }
                        newPacketPayload = selectedUnit;
                    } else {
                        newPacketPayload = null;
                    }
                    // Units of any other length, and a null when nothing qualified, reach no
                    // listener.
                    if(newPacketPayload != null && newPacketPayload.length == 120) {
                        for(StreamControlChannel listener : session.listeners) {
                            listener.onHapticAudio(newPacketPayload);
                        }
                    }
                }
            } else {
                this.sink.stop();
            }
        } catch(Exception e) {
            // A failure is logged, reported as AUDIO_STREAM_HANDLER_EXCEPTION, and ends processing
            // by halting the ring.
            Logger.error(e, "The audio stream handler throw an exception");
            this.streamState.reportStreamError(new PSConnectionErrorInfo(ErrorType.AUDIO_STREAM_HANDLER_EXCEPTION, e.toString()));
            this.disruptor.halt();
        }
    }
}
