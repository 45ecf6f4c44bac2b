/*
 * Holds the video, audio, network and protocol options for one stream session, built through a
 * chain of constructors that fill in defaults. The two-argument form supplies a full default
 * profile, and the nineteen-argument form passes false for disableAudioProcessing. The
 * twenty-argument form stores the values and enforces a few rules: HEVC and HDR only on PS5, and a
 * minimum video frame buffer. Resolution, bitrate, MTUs and round-trip time stay mutable after
 * construction. The setters and disableFullHdCapability change them only when inputs fall in
 * accepted ranges or match exact values, and silently ignore anything else.
 */
package com.bellarex.remoteplay.setting;

import com.bellarex.remoteplay.data.AudioVolume;

/**
 * Video, in and out packet, audio etc. settings for the stream
 */
public class StreamSettings {

    /**
     * Not final, like the height, so that disableFullHdCapability can downscale after
     * construction.
     */
    private int resolutionWidth;
    private int resolutionHeight;
    private final int fps;
    private int bitrate;
    private final BitrateMode bitrateMode;
    /**
     * Both MTU values start at 1454, and their setters accept only 576 through 1454.
     */
    private int mtuIn;
    private int mtuOut;
    /**
     * Starts at 2; setRtt accepts only 1 through 500.
     */
    private int rtt;
    private final boolean gamepadOnly;
    private final boolean isPS5;
    private final boolean isHevcEnabled;
    private final boolean isHdrEnabled;
    private final int audioOutputBufferSize;
    private final boolean forceFallbackAudioEngine;
    private final boolean stereoAudio;
    private final boolean swapStereoChannels;
    private final String remotePlayCredentials;
    private final int videoFrameBufferSize;
    private final boolean useTurboMode;
    private final AudioVolume audioVolume;
    private final boolean useVerboseLogging;
    private final boolean requestTakionV20;
    private final boolean disableAudioProcessing;

    /**
     * The default profile is 1280x720 at 60 fps, bitrate 15000 in AUTO mode, audio buffer 5, video
     * frame buffer 2, stereo on, maximum volume and empty credentials. HEVC, HDR, gamepad-only,
     * turbo, fallback audio, channel swap and the Takion v2.0 request are all off.
     */
    public StreamSettings(final boolean isPS5, final boolean useVerboseLogging) {
        this(
                1280,
                720,
                60,
                15000,
                BitrateMode.AUTO,
                false,
                isPS5,
                false,
                false,
                5,
                2,
                false,
                true,
                false,
                "",
                false,
                AudioVolume.MAXIMUM,
                useVerboseLogging,
                false
        );
    }

    /**
     * Same as the full constructor, with disableAudioProcessing passed as false.
     */
    public StreamSettings(int resolutionWidth, int resolutionHeight, int fps, int bitrate, BitrateMode bitrateMode, boolean gamepadOnly, boolean isPS5, boolean requestHevc, boolean requestHdr, int audioOutputBufferSize, int requestedVideoFrameBufferSize, boolean forceFallbackAudioEngine, boolean stereoAudio, boolean swapStereoChannels, String remotePlayCredentials, boolean useTurboMode, AudioVolume volume, boolean useVerboseLogging, boolean requestTakionV20) {
        this(resolutionWidth, resolutionHeight, fps, bitrate, bitrateMode, gamepadOnly, isPS5, requestHevc, requestHdr, audioOutputBufferSize, requestedVideoFrameBufferSize, forceFallbackAudioEngine, stereoAudio, swapStereoChannels, remotePlayCredentials, useTurboMode, volume, useVerboseLogging, requestTakionV20, false);
    }

    public StreamSettings(int resolutionWidth, int resolutionHeight, int fps, int bitrate, BitrateMode bitrateMode, boolean gamepadOnly, boolean isPS5, boolean requestHevc, boolean requestHdr, int audioOutputBufferSize, int requestedVideoFrameBufferSize, boolean forceFallbackAudioEngine, boolean stereoAudio, boolean swapStereoChannels, String remotePlayCredentials, boolean useTurboMode, AudioVolume volume, boolean useVerboseLogging, boolean requestTakionV20, boolean disableAudioProcessing) {
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        this.fps = fps;
        this.bitrate = bitrate;
        this.bitrateMode = bitrateMode;
        this.audioOutputBufferSize = audioOutputBufferSize;

        // Network values do not come from the caller: they start at fixed defaults, and the
        // range-checked setters can only lower them or keep them.
        this.mtuIn = 1454;
        this.mtuOut = 1454;
        this.rtt = 2;

        this.gamepadOnly = gamepadOnly;
        this.isPS5 = isPS5;
        // HEVC and HDR requests are dropped when the console is not a PS5, so these getters then
        // report false whatever the argument was.
        this.isHevcEnabled = this.isPS5 && requestHevc;
        this.isHdrEnabled = this.isPS5 && requestHdr;
        // Clamps the buffer to at least 2 frames: a request of 0 or 1 becomes 2, while 5 stays 5.
        this.videoFrameBufferSize = Math.max(requestedVideoFrameBufferSize, 2);
        this.forceFallbackAudioEngine = forceFallbackAudioEngine;
        this.stereoAudio = stereoAudio;
        this.swapStereoChannels = swapStereoChannels;
        this.remotePlayCredentials = remotePlayCredentials;
        this.useTurboMode = useTurboMode;
        this.audioVolume = volume;
        this.useVerboseLogging = useVerboseLogging;
        this.requestTakionV20 = requestTakionV20;
        this.disableAudioProcessing = disableAudioProcessing;
    }

    public int getResolutionWidth() {
        return resolutionWidth;
    }

    public int getResolutionHeight() {
        return resolutionHeight;
    }

    public int getFps() {
        return fps;
    }

    public int getBitrate() {
        return bitrate;
    }

    public BitrateMode getBitrateMode() {
        return bitrateMode;
    }

    public int getMtuIn() {
        return mtuIn;
    }

    public int getMtuOut() {
        return mtuOut;
    }

    public int getRtt() {
        return rtt;
    }

    public boolean isGamepadOnly() {
        return gamepadOnly;
    }

    public boolean isPS5() {
        return isPS5;
    }

    public boolean isHevcEnabled() {
        return isHevcEnabled;
    }

    public boolean isHdrEnabled() {
        return isHdrEnabled;
    }

    public int getAudioOutputBufferSize() {
        return audioOutputBufferSize;
    }

    public int getVideoFrameBufferSize() {
        return videoFrameBufferSize;
    }

    public boolean useForceFallbackAudioEngine() {
        return forceFallbackAudioEngine;
    }

    public boolean getStereoAudio() {
        return stereoAudio;
    }

    public boolean isSwapStereoChannels() {
        return swapStereoChannels;
    }

    public String getRemotePlayCredentials() {
        return remotePlayCredentials;
    }

    public boolean isTurboModeEnabled() {
        return useTurboMode;
    }

    public AudioVolume getAudioVolume() {
        return audioVolume;
    }

    public boolean isVerboseLoggingEnabled() {
        return useVerboseLogging;
    }

    public boolean isRequestTakionV20() {
        return requestTakionV20;
    }

    public boolean isAudioProcessingDisabled() {
        return disableAudioProcessing;
    }

    @Override
    public String toString() {
        // Lists every field except remotePlayCredentials.
        final StringBuilder sb = new StringBuilder("StreamSettings{");
        sb.append("resolutionWidth=").append(resolutionWidth);
        sb.append(", resolutionHeight=").append(resolutionHeight);
        sb.append(", fps=").append(fps);
        sb.append(", bitrate=").append(bitrate);
        sb.append(", bitrateMode=").append(bitrateMode);
        sb.append(", mtuIn=").append(mtuIn);
        sb.append(", mtuOut=").append(mtuOut);
        sb.append(", rtt=").append(rtt);
        sb.append(", gamepadOnly=").append(gamepadOnly);
        sb.append(", isPS5=").append(isPS5);
        sb.append(", isHevcEnabled=").append(isHevcEnabled);
        sb.append(", isHdrEnabled=").append(isHdrEnabled);
        sb.append(", audioOutputBufferSize=").append(audioOutputBufferSize);
        sb.append(", forceFallbackAudioEngine=").append(forceFallbackAudioEngine);
        sb.append(", stereoAudio=").append(stereoAudio);
        sb.append(", swapStereoChannels=").append(swapStereoChannels);
        sb.append(", videoFrameBufferSize=").append(videoFrameBufferSize);
        sb.append(", useTurboMode=").append(useTurboMode);
        sb.append(", audioVolume=").append(audioVolume);
        sb.append(", useVerboseLogging=").append(useVerboseLogging);
        sb.append(", requestTakionV20=").append(requestTakionV20);
        sb.append(", disableAudioProcessing=").append(disableAudioProcessing);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Applies two independent exact-match downgrades: 1920x1080 becomes 1280x720, and a bitrate of
     * exactly 15000 becomes 10000. Other values, such as 2560x1440 or 20000, pass through
     * unchanged, and a second call has no further effect.
     */
    public void disableFullHdCapability() {
        if (this.resolutionWidth == 1920 && this.resolutionHeight == 1080) {
            this.resolutionWidth = 1280;
            this.resolutionHeight = 720;
        }

        if (this.bitrate == 15000) {
            this.bitrate = 10000;
        }
    }

    public void setMtuIn(int mtuIn) {
        // Out-of-range values are ignored without error, so 1500 leaves the current MTU as it was.
        if (mtuIn >= 576 && mtuIn <= 1454) {
            this.mtuIn = mtuIn;
        }
    }

    public void setMtuOut(int mtuOut) {
        // Uses the same 576–1454 window as setMtuIn; for example, 576 is accepted and 575 is
        // ignored.
        if (mtuOut >= 576 && mtuOut <= 1454) {
            this.mtuOut = mtuOut;
        }
    }

    public void setRtt(int rtt) {
        // Zero, negative or above-500 values are discarded, and the previous rtt is kept.
        if (rtt > 0 && rtt <= 500) {
            this.rtt = rtt;
        }
    }
}
