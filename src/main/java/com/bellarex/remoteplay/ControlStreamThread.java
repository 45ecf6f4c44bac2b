/*
 * Runs one receive loop on the stream's DatagramChannel and dispatches each datagram by the low
 * four bits of its first byte. Type 0 is a control chunk; types 2 and 3 are copied into the
 * primary and secondary ring buffers. Control chunks produce replies (padding acks, heartbeats),
 * listener callbacks for disconnect, rumble, controller status, haptic and trigger intensity, and
 * trigger effects, and acknowledgements that clear pending sequences. The same object sends IDR
 * and controller connection requests, which IdrRequestTask and ControllerConnectTask resend
 * through its shared attempt counters. The loop runs while the stream is running and
 * connectTombstone equals this thread's streamId; on exit the channel is closed and both timers
 * are cancelled.
 */
package com.bellarex.remoteplay;

import GK.takion.proto.Takion$TakionMessage;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.message.control.ControlMessage;
import com.bellarex.remoteplay.stats.StreamTakionAckRtt;
import com.bellarex.remoteplay.stats.StreamVideoTelemetry;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;
import com.lmax.disruptor.RingBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.DatagramChannel;
import java.util.Timer;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.tinylog.Logger;

/**
 * Reads packets from the stream channel, handles control messages and forwards
 * the payloads of the other channels to their queues.
 */
final class ControlStreamThread extends Thread {
    final DatagramChannel channel;
    private final AudioBufferPublisher primaryQueue;
    private final AudioBufferPublisher secondaryQueue;
    final TakionSession context;
    /**
     * Attempt counters read and changed by the timer tasks on their own threads, hence volatile.
     */
    volatile int controllerConnectAttempts;
    volatile int idrRequestAttempts;
    private final Timer idrTimer;
    private IdrRequestTask idrRequestTask;
    /**
     * System.nanoTime of the last fresh IDR request, used to space new requests at least 150 ms
     * apart.
     */
    private volatile long lastIdrRequestNanos;
    /**
     * Guards idrTimer and idrRequestTask between requestIdr and cancelTimers.
     */
    private final Object idrLock;
    final Timer controllerTimer;
    ControllerConnectTask controllerConnectTask;
    /**
     * Guards controllerTimer and controllerConnectTask while cancelTimers stops them.
     */
    final Object controllerLock;
    /**
     * Cleared by cancelTimers; requestIdr returns without sending once it is false.
     */
    volatile boolean running;
    final Mac mac;
    final StreamStarter streamState;
    /**
     * The loop ends once the shared connectTombstone no longer equals this id.
     */
    private final int streamId;

    /**
     * Both timers are daemon threads, and each ring buffer is wrapped in a publisher that the loop
     * hands copied payloads to.
     */
    ControlStreamThread(StreamStarter streamState, DatagramChannel datagramChannel, RingBuffer primaryBuffer, RingBuffer secondaryBuffer, TakionSession context, int streamId) {
        this.controllerConnectAttempts = 0;
        this.idrRequestAttempts = 0;
        this.idrTimer = new Timer("Idr request timer", true);
        this.lastIdrRequestNanos = 0;
        this.idrLock = new Object();
        this.controllerTimer = new Timer("Controller connection timer", true);
        this.controllerLock = new Object();
        this.running = true;
        this.mac = new GMac(GCMBlockCipher.newInstance(AESEngine.newInstance()), 32);
        this.streamState = streamState;
        this.channel = datagramChannel;
        this.primaryQueue = new AudioBufferPublisher(primaryBuffer);
        this.secondaryQueue = new AudioBufferPublisher(secondaryBuffer);
        this.context = context;
        this.streamId = streamId;
    }

    /**
     * A SecurityException from raising the priority is ignored, so the loop runs at the default
     * priority instead.
     */
    @Override
    public final void run() {
        try {
            setPriority(ThreadingUtil.THREAD_PRIORITY_MAX);
        } catch(SecurityException ignored) {
        }
        try {
            ByteBuffer byteBuffer;
            try {
                // One 15000-byte buffer is reused for every datagram, direct if possible and on
                // the heap otherwise, so anything that must outlive a read is copied out.
                byteBuffer = ByteBuffer.allocateDirect(15000);
            } catch(IndexOutOfBoundsException e) {
                byteBuffer = ByteBuffer.allocate(15000);
            }

            // The read loop's own GMac; the other senders in this file create a fresh one per
            // call, so the loop's MAC is not shared with them.
            GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
            GMac gMac = new GMac(cipher, 32);
            PayloadReader reader = new PayloadReader(byteBuffer);
            ControlMessage controlMessage = new ControlMessage();
            // A timeout of 0 disables the socket's receive timeout.
            this.channel.socket().setSoTimeout(0);
            byte[] scratch = new byte[16];
            do {
                // clear, read, flip leaves the limit at the datagram length, or 0 when nothing was
                // read, and such an empty read is skipped.
                byteBuffer.clear();
                this.channel.read(byteBuffer);
                byteBuffer.flip();
                int limit = byteBuffer.limit();
                // Datagrams received after the stream stops are ignored, and the loop condition
                // then ends the loop.
                if(this.streamState.running && limit > 0) {
                    StreamVideoTelemetry.noteStreamChannelBytes(limit);
                    // The low nibble of the first byte selects the channel, e.g. 0x12 gives 2; the
                    // position is reset so each parser starts at byte 0.
                    byte channelType = (byte) (byteBuffer.get() & 15);
                    byteBuffer.position(0);
                    switch(channelType) {
                        case 0:
                            if(limit < 16) {
                                break;
                            }
                            // Chunks shorter than 16 bytes were dropped above.
                            controlMessage.deserialize(reader);
                            // Chunk type 0 is acknowledged with its sequence number before the
                            // payload is handled.
                            if(controlMessage.getChunkType() == 0) {
                                TakionProtocol.sendPaddingAck(gMac, controlMessage.getSequenceNumber(), this.channel.socket(), this.context, scratch);
                            }
                            // The raw-payload branches for types 7, 9 and 11 apply only when this
                            // yields null.
                            Takion$TakionMessage takionMessage = TakionProtocol.parseTakionMessage(controlMessage.getUnParsedPayload());
                            if(takionMessage != null && takionMessage.getType().equals(MessageType.HEARTBEAT)) {
                                TakionProtocol.sendHeartbeat(gMac, this.channel.socket(), this.context, scratch);
                                break;
                            } else if(takionMessage != null && takionMessage.getType().equals(MessageType.DISCONNECT)) {
                                Logger.info("Received disconnect payload control message, closing connection. Console reported: {}", new Object[]{StreamStarter.describeDisconnect(takionMessage)});
                                for(StreamControlChannel listener : this.streamState.listeners) {
                                    // PSConnectionService stops the stream here, which also ends this
                                    // read loop.
                                    listener.onConsoleDisconnect();
                                }
                                break;
                            } else if(takionMessage == null && controlMessage.getPayloadType() == 7) {
                                // Rumble needs exactly 3 bytes (controller index and two values);
                                // an index not below controllerCount is dropped.
                                byte[] unParsedPayload = controlMessage.getUnParsedPayload();
                                int controllerIndex;
                                if(unParsedPayload.length == 3 && (controllerIndex = unParsedPayload[0] & 255) < this.streamState.controllerCount) {
                                    byte firstByte = unParsedPayload[1];
                                    byte secondByte = unParsedPayload[2];
                                    for(StreamControlChannel listener : this.streamState.listeners) {
                                        listener.onRumble(controllerIndex, firstByte, secondByte);
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if(takionMessage == null && controlMessage.getPayloadType() == 9) {
                                // The first four bytes all zero triggers
                                // resendControllerStates(false); an unchanged non-zero value
                                // triggers resendControllerStates(true); a changed non-zero value
                                // triggers neither.
                                byte[] payload = controlMessage.getUnParsedPayload();
                                if(payload != null) {
                                    if(payload.length >= 5) {
                                        boolean statusCleared = payload[0] == 0 && payload[1] == 0 && payload[2] == 0 && payload[3] == 0;
                                        int previousStatus = this.streamState.controllerStatusValue;
                                        this.streamState.controllerStatusValue = ByteUtil.intByteArrayToInt(payload);
                                        if(statusCleared) {
                                            this.streamState.resendControllerStates(false);
                                        } else if(previousStatus == this.streamState.controllerStatusValue) {
                                            this.streamState.resendControllerStates(true);
                                        }
                                    }
                                    if(payload != null) {
                                        int offset = 0;
                                        boolean checkActiveFlag = false;
                                        boolean knownLayout = true;
                                        // Layout by length: 17 uses offset 0 with the active flag;
                                        // other lengths of 12 or more use offset 8, with the flag
                                        // checked only above 15 (e.g. 25 reads the flag at byte
                                        // 15); 7 uses offset 0 without the flag; every other
                                        // length is skipped. Because 17 is tested first, it never
                                        // takes offset 8.
                                        if(payload.length == 17) {
                                            checkActiveFlag = true;
                                        } else if(payload.length >= 12) {
                                            offset = 8;
                                            if(payload.length > 15) {
                                                checkActiveFlag = true;
                                            }
                                        } else if(payload.length != 7) {
                                            knownLayout = false;
                                        }
                                        if(knownLayout) {
                                            int controllerIndex = payload[offset] & 255;
                                            // Limited to 4 because pendingValues is
                                            // indexed by controller; higher indices are dropped.
                                            if(controllerIndex < 4) {
                                                // When checked, the byte at offset + 7 must be
                                                // non-zero or the three values are ignored.
                                                byte first = payload[offset + 1];
                                                byte second = payload[offset + 2];
                                                byte third = payload[offset + 3];
                                                if(!checkActiveFlag || (payload[offset + 7] & 255) != 0) {
                                                    // Controllers not set up yet keep the state until they are.
                                                    if(controllerIndex >= this.streamState.controllerCount) {
                                                        // Values for controllers not yet counted are stored
                                                        // under stateLock, and pendingSet marks the slot as
                                                        // filled.
                                                        synchronized(this.streamState.stateLock) {
                                                            this.streamState.pendingValues[controllerIndex][0] = first;
                                                            this.streamState.pendingValues[controllerIndex][1] = second;
                                                            this.streamState.pendingValues[controllerIndex][2] = third;
                                                            this.streamState.pendingSet[controllerIndex] = true;
                                                        }
                                                    } else {
                                                        this.streamState.updateState(controllerIndex, first, second, third);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if(payload != null && (payload.length == 25 || payload.length == 17)) {
                                        // The status byte is byte 20 of a 25-byte payload or byte
                                        // 12 of a 17-byte one; listeners hear it only the first
                                        // time and whenever it changes.
                                        byte status = payload.length == 25 ? payload[20] : payload[12];
                                        if(!this.streamState.hasStatus || this.streamState.lastStatus != status) {
                                            this.streamState.lastStatus = status;
                                            this.streamState.hasStatus = true;
                                            for(StreamControlChannel listener : this.streamState.listeners) {
                                                listener.onHapticIntensity(status);
                                            }
                                        }
                                    }
                                    if(payload != null) {
                                        byte secondaryStatus;
                                        // Bytes 21 or 13 are handled the same way and reported as
                                        // trigger intensity; any other length ends the case here.
                                        if(payload.length == 25) {
                                            secondaryStatus = payload[21];
                                        } else if(payload.length == 17) {
                                            secondaryStatus = payload[13];
                                        } else {
                                            break;
                                        }
                                        if(this.streamState.hasSecondaryStatus && this.streamState.lastSecondaryStatus == secondaryStatus) {
                                            break;
                                        }
                                        this.streamState.lastSecondaryStatus = secondaryStatus;
                                        this.streamState.hasSecondaryStatus = true;
                                        for(StreamControlChannel listener : this.streamState.listeners) {
                                            listener.onTriggerIntensity(secondaryStatus);
                                        }
                                        break;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            } else if(takionMessage == null && controlMessage.getPayloadType() == 11) {
                                // Only 25-byte payloads (offset 0) and 33-byte payloads (offset 8)
                                // are used: byte 0 is the controller index, bytes 1 and 2 feed the
                                // two modes, and bytes 5 to 14 and 15 to 24 are the two 10-byte
                                // effects.
                                byte[] payload = controlMessage.getUnParsedPayload();
                                if(payload.length == 25 || payload.length == 33) {
                                    int offset = payload.length == 25 ? 0 : 8;
                                    byte[] firstEffect = new byte[10];
                                    byte[] secondEffect = new byte[10];
                                    firstEffect[0] = payload[offset + 5];
                                    firstEffect[1] = payload[offset + 6];
                                    firstEffect[2] = payload[offset + 7];
                                    firstEffect[3] = payload[offset + 8];
                                    firstEffect[4] = payload[offset + 9];
                                    firstEffect[5] = payload[offset + 10];
                                    firstEffect[6] = payload[offset + 11];
                                    firstEffect[7] = payload[offset + 12];
                                    firstEffect[8] = payload[offset + 13];
                                    firstEffect[9] = payload[offset + 14];
                                    secondEffect[0] = payload[offset + 15];
                                    secondEffect[1] = payload[offset + 16];
                                    secondEffect[2] = payload[offset + 17];
                                    secondEffect[3] = payload[offset + 18];
                                    secondEffect[4] = payload[offset + 19];
                                    secondEffect[5] = payload[offset + 20];
                                    secondEffect[6] = payload[offset + 21];
                                    secondEffect[7] = payload[offset + 22];
                                    secondEffect[8] = payload[offset + 23];
                                    secondEffect[9] = payload[offset + 24];
                                    int rawIndex = payload[offset + 0] & 255;
                                    // Unlike rumble, an out-of-range index falls back to
                                    // controller 0 rather than being dropped.
                                    int controllerIndex = rawIndex < this.streamState.controllerCount ? rawIndex : 0;
                                    byte firstMode = StreamStarter.selectEffectByte(payload[offset + 1], firstEffect);
                                    byte secondMode = StreamStarter.selectEffectByte(payload[offset + 2], secondEffect);
                                    for(StreamControlChannel listener : this.streamState.listeners) {
                                        listener.onTriggerEffects(controllerIndex, firstMode, secondMode, firstEffect, secondEffect);
                                    }
                                    break;
                                } else {
                                    break;
                                }
                            } else if(controlMessage.getChunkType() == 3) {
                                // An ack is handled only if no branch above matched. It is first
                                // counted for RTT stats, then clears the first of the four pending
                                // slots holding this sequence by setting it to -1; a sequence of
                                // -1 skips the slot scan.
                                long sequenceNumber = controlMessage.getSequenceNumber();
                                StreamTakionAckRtt.onAckReceived(sequenceNumber);
                                boolean acknowledged = false;
                                if(sequenceNumber != -1L) {
                                    int slot = 0;
                                    while(true) {
                                        if(slot >= 4) {
                                            break;
                                        } else if(this.streamState.pendingAckSequences.compareAndSet(slot, sequenceNumber, -1L)) {
                                            acknowledged = true;
                                            break;
                                        } else {
                                            slot++;
                                        }
                                    }
                                }
                                // Only an ack that matched no slot can clear the outstanding IDR
                                // sequence, and clearing it makes IdrRequestTask cancel itself on
                                // its next run.
                                if(!acknowledged && sequenceNumber == this.streamState.idrRequestSequence) {
                                    this.streamState.idrRequestSequence = -1L;
                                    break;
                                }
                            }
                            break;
                        case 2:
                            // Packets for channels 2 and 3 below 23 or 19 bytes are dropped;
                            // others are copied out because the buffer is reused on the next read.
                            if(limit < 23) {
                                break;
                            } else {
                                // Publishes a copy of the datagram, because the read buffer is
                                // overwritten on the next loop.
                                this.primaryQueue.publish(reader.toByteArray());
                                break;
                            }
                        case 3:
                            if(limit < 19) {
                                break;
                            } else {
                                this.secondaryQueue.publish(reader.toByteArray());
                                break;
                            }
                    }
                }
            } while(this.streamState.running && this.streamState.connectTombstone == this.streamId);
        } catch(AsynchronousCloseException e2) {
            // Closing the channel from another thread ends a blocked read here; this is logged at
            // info level and not reported as an error.
            Logger.info("Streaming handler will get closed, socket was closed from outside");
        } catch(Exception e3) {
            Logger.error(e3, "An unknown streaming exception occurred in the streaming handler thread");
            // Any other exception is reported as UNKNOWN_STREAM_EXCEPTION; the finally block below
            // then closes the channel and stops the timers.
            this.streamState.reportStreamError(new PSConnectionErrorInfo(ErrorType.UNKNOWN_STREAM_EXCEPTION, "Stream handler thread"));
        } finally {
            Logger.info("Stream handler will be closed, finally block is called, isStreamHandlerStarted {}", new Object[]{Boolean.valueOf(this.streamState.running)});
            cancelTimers();
        }
    }

    /**
     * running is cleared before idrLock is taken, so a requestIdr that enters the lock afterwards
     * returns early instead of scheduling on the cancelled Timer, which would throw
     * IllegalStateException; errors from close are ignored.
     */
    private void cancelTimers() {
        running = false;
        if(channel != null) {
            try {
                channel.close();
            } catch(IOException e) {

            }
        }
        synchronized(idrLock) {
            idrTimer.cancel();
            if(idrRequestTask != null) {
                idrRequestTask.cancel();
            }
        }
        synchronized(controllerLock) {
            controllerTimer.cancel();
            if(controllerConnectTask != null) {
                controllerConnectTask.cancel();
            }
        }
    }

    /**
     * Sends three disconnects, each with a new GMac; the first exception silently skips the rest.
     */
    final void sendDisconnects() {
        try {
            int i = 0;
            while(i < 3) {
                GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
                GMac gMac = new GMac(cipher, 32);
                TakionProtocol.sendDisconnect(gMac, channel.socket(), context);
                i++;
            }
        } catch(Exception ignored) {
        }
    }

    /**
     * A new request goes out only when none is outstanding or at least 150 ms have passed, e.g. a
     * call 100 ms after an unanswered request does nothing, while one at 160 ms replaces the old
     * retry task.
     */
    final void requestIdr() {
        synchronized(this.idrLock) {
            try {
                if(!this.streamState.running || !this.running) {
                    return;
                }
                // Computed before the check in the next line, so a lastIdrRequestNanos of 0 makes
                // the first call pass the 150 ms test.
                long elapsed = System.nanoTime() - this.lastIdrRequestNanos;
                if(this.streamState.idrRequestSequence == -1L || elapsed >= 150000000) {
                    if(this.idrRequestTask != null) {
                        this.idrRequestTask.cancel();
                    }
                    // Starting at -1 lets the task resend four times (-1 to 0, 0 to 1, 1 to 2, 2
                    // to 3) before it stops at 3, so at most five requests are sent in all.
                    this.idrRequestAttempts = -1;
                    this.idrRequestTask = new IdrRequestTask(this);
                    this.lastIdrRequestNanos = System.nanoTime();
                    // The first retry runs after 66 ms and later ones every 150 ms, until an ack
                    // or the attempt limit stops them.
                    this.idrTimer.schedule(this.idrRequestTask, 66, 150);
                    GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
                    GMac gMac = new GMac(cipher, 32);
                    this.streamState.idrRequestSequence = TakionProtocol.sendIdrRequest(gMac, this.channel.socket(), this.context);
                }
            } catch(Exception e) {
                // On any exception one request is sent again with a fresh GMac, without recording
                // its sequence or scheduling retries.
                GCMModeCipher fallbackCipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
                GMac fallbackMac = new GMac(fallbackCipher, 32);
                TakionProtocol.sendIdrRequest(fallbackMac, this.channel.socket(), this.context);
            }
        }
    }

    /**
     * With onlyMissing true, only controllers that isControllerPending reports are asked again;
     * otherwise every counted controller is.
     */
    final void requestControllerStates(boolean onlyMissing) {
        for(int i = 0; i < this.streamState.controllerCount; i++) {
            if(!onlyMissing || this.streamState.isControllerPending(i)) {
                requestControllerState(i);
            }
        }
    }

    /**
     * The returned sequence is stored for this controller through setControllerRequestSequence.
     */
    final void requestControllerState(int controllerIndex) {
        GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
        long sequence = TakionProtocol.sendControllerConnection(new GMac(cipher, 32), this.channel.socket(), this.context, controllerIndex, true, StreamStarter.defaultProfile);
        this.streamState.setControllerRequestSequence(controllerIndex, sequence);
    }
}
