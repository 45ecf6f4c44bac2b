package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.VideoHeaderInfo;
import com.bellarex.remoteplay.handler.video.VideoFrameData;
import com.bellarex.remoteplay.handler.video.VideoFrameDataBus;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.standin.ConsoleStandIn;
import com.bellarex.standin.StreamSender;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static com.bellarex.remoteplay.LanConnectTest.REGIST_KEY;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * C2 through ConnectionServiceBuilder during a LAN session with the console stand-in (default
 * settings: PS5, congestion mode, OpenAL's null output).
 */
class LanMediaTest {

    @Test
    void videoFramesTheResolutionAudioAndCongestionReportsFlow() throws Exception {
        String ip = DiscoveryTest.loopbackAddress();
        try (ConsoleStandIn standIn = LanConnectTest.standIn(ip)) {
            ConnectionServiceBuilder.initializeLib();
            PSConnectionHandler handler = ConnectionServiceBuilder.buildConnectionService();
            BlockingQueue<String> calls = new LinkedBlockingQueue<>();
            PSConnectionListener listener = LanConnectTest.recorder(calls);
            List<String> resolutions = new CopyOnWriteArrayList<>();
            // Records each header as WIDTHxHEIGHT, for example 1280x720, into a list that the
            // bus's thread may write while the test thread reads it.
            Consumer<VideoHeaderInfo> resolutionListener = info -> resolutions.add(info.getVideoHeader().getWidth() + "x" + info.getVideoHeader().getHeight());
            VideoFrameDataBus.getInstance().registerResolutionPayloadListener(resolutionListener);
            StreamSettings settings = new StreamSettings(true, false);
            try {
                LanConnectTest.connect(handler, listener, ip, REGIST_KEY, settings);
                String call;
                // Skips callbacks until onPSConnect; a null from LanConnectTest.next ends the loop
                // so the assertion reports the missing connect instead of spinning.
                do {
                    call = LanConnectTest.next(calls);
                } while (call != null && !call.equals("onPSConnect"));
                assertEquals("onPSConnect", call);

                // Frames carry the bytes the stand-in sent, up to one whose lost unit was rebuilt from the parity unit.
                BlockingQueue<VideoFrameData> frames = VideoFrameDataBus.getInstance().getVideoDataQueue();
                boolean rebuilt = false;
                // At most 30 frames, each within 5 s, stopping after the first one
                // StreamSender.losesUnit marks; a timeout fails on assertNotNull, 30 frames
                // without one fails on rebuilt.
                for (int i = 0; i < 30 && !rebuilt; i++) {
                    VideoFrameData frame = frames.poll(5, TimeUnit.SECONDS);
                    assertNotNull(frame);
                    assertArrayEquals(standIn.stream.frame(frame.getFrameId()), frame.getVideoFrameData(), "frame " + frame.getFrameId());
                    rebuilt = StreamSender.losesUnit(frame.getFrameId());
                }
                assertTrue(rebuilt);
                // Exactly one entry is expected, so a repeated header or none makes the lists
                // differ.
                assertEquals(List.of(settings.getResolutionWidth() + "x" + settings.getResolutionHeight()), resolutions);

                // A second report needs an audio sample taken after the first one: audio is still being decoded.
                for (int i = 0; i < 50 && standIn.stream.congestionReports.size() < 2; i++) {
                    Thread.sleep(100);
                }
                assertTrue(standIn.stream.congestionReports.size() >= 2, "congestion reports " + standIn.stream.congestionReports.size());
                // calls still holds every callback after onPSConnect, since the loop above only
                // drained up to it.
                assertTrue(calls.stream().noneMatch(c -> c.startsWith("onPSRuntimeStreamError")), calls.toString());
            } finally {
                VideoFrameDataBus.getInstance().removeResolutionPayloadListener(resolutionListener);
                LanConnectTest.disconnect(handler);
                handler.unregisterListener(listener);
            }
        }
    }
}
