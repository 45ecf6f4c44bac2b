/*
 * Base for audio outputs; subclasses implement submit, stop and release. Static helpers open and
 * close Java Sound lines. The OpenAL path keeps one device, context and source, plus a queue of
 * buffer ids that init creates and releaseDevice frees. refreshDevices reopens the OpenAL device
 * when it disconnects or the device list changes, and volume maps to either a linear gain or a
 * decibel level.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.AudioVolume;
import com.bellarex.remoteplay.message.audio.AudioMessage;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALUtil;
import org.lwjgl.openal.SOFTReopenDevice;
import org.tinylog.Logger;

/** Base class for audio output, with Java Sound and OpenAL helpers. */
public abstract class AudioOutput {

    public abstract void release();

    public abstract void stop();

    public abstract void submit(AudioMessage audioMessage);

    /**
     * Must be set before volumeGain or volumeDecibels is called, because switching on a null enum
     * throws NullPointerException.
     */
    AudioVolume volume;
    boolean released;

    /**
     * Opens a 16-bit signed little-endian PCM line; any failure is logged and returns null, so
     * callers must check.
     */
    static SourceDataLine openLine(final float sampleRate, final int channels, final int bufferSize) {
        SourceDataLine line = null;
        try {
            final AudioFormat audioFormat = new AudioFormat(sampleRate, 16, channels, true, false);
            final SourceDataLine openedLine = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, audioFormat));
            openedLine.open(audioFormat, bufferSize);
            line = openedLine;
        } catch (Exception exception) {
            Logger.error(exception, "Could not initialize audio SourceDataLine");
        }
        return line;
    }

    static void closeLine(final SourceDataLine line) {
        if (line == null) {
            return;
        }
        // Draining first lets queued samples play out before stop and close; a null line is
        // ignored.
        line.drain();
        line.stop();
        line.close();
    }

    private long device;
    private long context;

    int bufferCount = 10;
    int source;
    final Queue<Integer> buffers = new LinkedList<>();
    boolean reopenSupported;

    /**
     * Opens the default device, makes a new context current, then creates one source and
     * bufferCount buffer ids; if context creation fails, the device is closed before throwing.
     */
    final void init(final int bufferCount) {
        this.bufferCount = bufferCount;
        this.device = ALC10.alcOpenDevice((ByteBuffer) null);
        if (this.device == 0L) {
            throw new IllegalStateException("Failed to open the default OpenAL device.");
        }

        this.context = ALC10.alcCreateContext(this.device, (IntBuffer) null);
        if (this.context == 0L) {
            ALC10.alcCloseDevice(this.device);
            throw new IllegalStateException("Failed to create OpenAL context.");
        }

        ALC10.alcMakeContextCurrent(this.context);
        AL.createCapabilities(ALC.createCapabilities(this.device));
        this.source = AL10.alGenSources();
        for (int i = 0; i < this.bufferCount; i++) {
            final int buffer = AL10.alGenBuffers();
            this.buffers.add(buffer);
        }
    }

    /**
     * Stops the source before deleting it and frees each buffer id still in buffers, then the
     * context, then the device.
     */
    final void releaseDevice() {
        AL10.alSourceStop(this.source);
        AL10.alDeleteSources(this.source);
        for (final Integer buffer : this.buffers) {
            AL10.alDeleteBuffers(buffer);
        }
        ALC10.alcDestroyContext(this.context);
        ALC10.alcCloseDevice(this.device);
    }

    /**
     * For example, 19200 gives 24; any unlisted quality falls back to 10.
     */
    static int bufferCountFor(final int audioQuality) {
        if (audioQuality == 9600) {
            return 10;
        } else if (audioQuality == 19200) {
            return 24;
        } else if (audioQuality == 28800) {
            return 32;
        }

        return 10;
    }

    private long lastDeviceRefresh = -1L;
    private String[] deviceNames = new String[0];

    final void refreshDevices() {
        final long now = System.currentTimeMillis();
        // Allows at most one check per 2000 ms; the -1 sentinel lets the first call through.
        if (lastDeviceRefresh != -1 && now - lastDeviceRefresh < 2000) {
	        return;
	    }
        lastDeviceRefresh = now;

        // 0x313: ALC_CONNECTED
        final boolean connected = ALC10.alcGetInteger(device, 0x313) != 0;
        // A lost device is reopened without updating deviceNames.
        if (!connected) {
            reopenDevice();
            return;
        }

        // 0x1013: ALC_ALL_DEVICES_SPECIFIER
        final List<String> names = ALUtil.getStringList(0, 0x1013);
        if (names == null) {
	        return;
	    }
        final String[] devices = names.toArray(new String[0]);
        // The first check compares against an empty array, so any non-empty list reopens once and
        // becomes the baseline.
        if (!Arrays.equals(devices, deviceNames)) {
            reopenDevice();
            deviceNames = devices;
        }
    }

    private void reopenDevice() {
        SOFTReopenDevice.alcReopenDeviceSOFT(device, (ByteBuffer) null, (IntBuffer) null);
    }

    /**
     * Linear gain from 0 to 1 in quarter steps.
     */
    final float volumeGain() {
        return switch (volume) {
            case MUTED -> 0.0f;
            case LOW -> 0.25f;
            case MEDIUM -> 0.5f;
            case HIGH -> 0.75f;
            case MAXIMUM -> 1.0f;
        };
    }

    /**
     * Decibel level for the same steps, from -80 dB when muted to 0 dB at maximum.
     */
    final float volumeDecibels() {
        return switch (volume) {
            case MUTED -> -80.0f;
            case LOW -> -18.0f;
            case MEDIUM -> -9.0f;
            case HIGH -> -3.0f;
            case MAXIMUM -> 0.0f;
        };
    }
}
