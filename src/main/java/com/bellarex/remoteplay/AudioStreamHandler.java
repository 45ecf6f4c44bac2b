package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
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
     * Halted on any exception in onEvent, so one bad buffer ends audio delivery for the whole
     * ring.
     */
    private final Disruptor<AudioBuffer> disruptor;
    private final StreamContext context;
    final AudioSink sink;
    private final boolean fecEnabled;
    private final AudioFecState fecState;
    private final PacketReader payloadReader;
    private final AudioMessage audioMessage;

    /**
     * Set from other threads; once stopping or halted is true every event only calls
     * sink.onStopped().
     */
    volatile boolean stopping;
    volatile boolean halted;
    private StreamSession streamState;

    /**
     * Resets the session's audio and FEC key positions to 0, so the jump check starts from a fresh
     * baseline.
     */
    public AudioStreamHandler(StreamSession state, Disruptor disruptor, StreamContext context, AudioSink sink, boolean fecEnabled) {
        this.streamState = state;
        this.stopping = false;
        this.halted = false;
        state.audioPacketIndex = 0;
        state.lastAudioKeyPos = 0;
        state.fecPacketIndex = 0;
        state.lastFecKeyPos = 0;
        this.disruptor = disruptor;
        this.context = context;
        this.sink = sink;
        this.fecEnabled = fecEnabled;
        this.fecState = new AudioFecState();
        // The reader starts on an empty array and is pointed at each event's bytes by reset(),
        // avoiding one reader per packet.
        byte[] empty = new byte[0];
        this.payloadReader = new PacketReader(empty, 0, empty.length);
        this.audioMessage = new AudioMessage(context.audioConfig());
    }

    @Override
    public final void onEvent(AudioBuffer event, long sequence, boolean endOfBatch) {
        AudioBuffer audioBuffer = event;

        try {
            // Any stop flag turns every later event into an onStopped() call instead of decoding
            // it.
            if(!this.streamState.audioStopped && !this.halted && !this.stopping) {
                byte[] data = audioBuffer.data;
                this.payloadReader.reset(data, data.length);
                this.audioMessage.deserialize(this.payloadReader);
                // Units of 80 bytes or less, or FEC turned off, take the plain path with no unit
                // selection.
                if(!this.fecEnabled || this.audioMessage.getUnitSize() <= 80) {
                    StreamSession state = this.streamState;
                    AudioMessage audioMessage = this.audioMessage;
                    StreamContext streamContext = this.context;
                    AudioSink audioSink = this.sink;
                    long keyPos = audioMessage.getKeyPos();
                    if(!state.audioDisabled) {
                        long lastKeyPos = state.lastAudioKeyPos;
                        long keyPosDelta = keyPos - lastKeyPos;
                        // A drop of more than four billion from the last key position is read as a
                        // counter reset rather than reordering; the packet is dropped and the
                        // session is told.
                        if(keyPosDelta < -4000000000L) {
                            state.handleKeyPosReset();
                            return;
                        }
                        if(!state.audioDecryptDisabled) {
                            // The payload is decrypted in place at keyPos + 16, so the sink
                            // receives plaintext in the shared message object.
                            PayloadCipher.crypt(streamContext.cipherContext, keyPos + 16, audioMessage.getAudioPayload());
                        }
                        // Recorded only after a packet passes the jump check, so a rejected packet
                        // never moves the baseline.
                        state.lastAudioKeyPos = keyPos;
                        audioSink.onAudioMessage(audioMessage);
                        return;
                    }
                    return;
                }
                StreamSession session = this.streamState;
                AudioMessage fecMessage = this.audioMessage;
                StreamContext fecContext = this.context;
                AudioFecState fec = this.fecState;
                long fecKeyPos = fecMessage.getKeyPos();
                if(!session.audioDisabled) {
                    long lastFecKeyPos = session.lastFecKeyPos;
                    long fecKeyPosDelta = fecKeyPos - lastFecKeyPos;
                    if(fecKeyPosDelta < -4000000000L) {
                        session.handleKeyPosReset();
                        return;
                    }
                    // Unlike the plain path, the FEC path ignores audioDecryptDisabled and always
                    // decrypts.
                    PayloadCipher.crypt(fecContext.cipherContext, fecKeyPos + 16, fecMessage.getAudioPayload());
                    session.lastFecKeyPos = fecKeyPos;
                    AudioMessage unitMessage = fecMessage;
                    int frameId = unitMessage.getFrameId();
                    // Low nibble counts the current units, high nibble counts the older redundant
                    // units; e.g. 0x21 gives 1 current and 2 older.
                    int fecUnitsInFrame = unitMessage.getFecUnitsInFrame() & 15;
                    int fecUnitsInFrame2 = (unitMessage.getFecUnitsInFrame() >> 4) & 15;
                    int unitSize = unitMessage.getUnitSize();
                    int totalUnits = fecUnitsInFrame + fecUnitsInFrame2;
                    byte[] audioPayload = unitMessage.getAudioPayload();
                    byte[] newPacketPayload;
                    // The payload is skipped unless both nibble counts add up to the stated total
                    // and the payload is exactly that many units long.
                    if(totalUnits != unitMessage.getTotalUnitsInFrame()) {
                        newPacketPayload = null;
                    } else if(unitSize * unitMessage.getTotalUnitsInFrame() == audioPayload.length) {
                        // Past frame 32768 the stream can no longer be at its start, so older
                        // units reaching below frame 0 are no longer skipped.
                        if(frameId > 32768) {
                            fec.atStart = false;
                        }
                        byte[] selectedUnit = null;
                        for(int unit = 0; unit < totalUnits; unit++) {
                            int unitFrameId;
                            if(unit < fecUnitsInFrame) {
                                unitFrameId = frameId + unit;
                            } else {
                                int fecIndex = unit - fecUnitsInFrame;
                                // Near the start, older units would point before frame 0 and are
                                // skipped.
                                if(fec.atStart && unitMessage.getFrameId() + fecIndex < fecUnitsInFrame2 + 1) {
                                    continue;
                                }
                                // Older units point backwards: with 2 older units, index 0 is
                                // frameId - 2 and index 1 is frameId - 3.
                                unitFrameId = frameId - (fecUnitsInFrame2 + fecIndex);
                            }
                            // Take the unit if it is the expected next frame, nothing was taken yet,
                            // or it lies ahead of the last taken frame (with wraparound).
                            if(unitFrameId == fec.nextFrameId || fec.nextFrameId == -1 || (fec.lastFrameId != unitFrameId && ((((fec.lastFrameId - unitFrameId) % 65535) + 65535) % 65535) > ((((unitFrameId - fec.lastFrameId) % 65535) + 65535) % 65535))) {
                                byte[] unitData = new byte[unitSize];
                                System.arraycopy(audioPayload, unitSize * unit, unitData, 0, unitSize);
                                selectedUnit = unitData;
                                fec.lastFrameId = unitFrameId;
                                fec.nextFrameId = fec.lastFrameId + 1;
                                if(fec.nextFrameId > 65535) {
                                    // Wraps 65536 to 0, keeping nextFrameId within 0..65535.
                                    fec.nextFrameId = (fec.nextFrameId - 65535) - 1;
                                }
                                // At most one unit is passed on per packet, the first in order
                                // that matches.
                                break;
                            }
                        }
                        newPacketPayload = selectedUnit;
                    } else {
                        newPacketPayload = null;
                    }
                    byte[] packet = newPacketPayload;
                    // Only 120-byte units reach the listeners; any other unit size is dropped
                    // silently.
                    if(packet != null && packet.length == 120) {
                        byte[] audioPacket = packet;
                        for(StreamListener listener : session.listeners) {
                            listener.onAudioPacket(audioPacket);
                        }
                    }
                }
            } else {
                this.sink.onStopped();
            }
        } catch(Exception e) {
            Exception exc = e;
            Logger.error(exc, "The audio stream handler throw an exception");
            this.streamState.reportAudioError(new PSConnectionErrorInfo(ErrorType.AUDIO_STREAM_HANDLER_EXCEPTION, exc.toString()));
            // Halting stops the whole disruptor, so audio does not resume after an exception.
            this.disruptor.halt();
        }
    }
}
