/*
 * Consumes Disruptor events carrying video packets. Each packet is deserialized into one reused
 * VideoMessage, its payload is passed to CipherFactory.encryptInPlace with the session's video
 * keys, and the message is handed to the frame tracker. The session's lastVideoTime and
 * demoExpired flag gate this processing, and a large backward jump in key position calls
 * notifyDemoExpired instead. A lost frame sends a corrupt-frame report over the channel using the
 * shared mac and nonce. Any exception reports a stream error and halts the Disruptor.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.message.video.VideoMessage;
import com.bellarex.remoteplay.stats.FrameIdDistance;
import com.bellarex.remoteplay.stats.StreamVideoTelemetry;
import com.lmax.disruptor.EventHandler;
import com.lmax.disruptor.dsl.Disruptor;

import java.nio.channels.DatagramChannel;
import java.util.Objects;

import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.bouncycastle.crypto.modes.GCMModeCipher;
import org.tinylog.Logger;

final class VideoDataHandler implements EventHandler<AudioBuffer> {
   private final Disruptor<AudioBuffer> disruptor;
   private final DatagramChannel channel;
   private final TakionSession streamContext;
   private StreamStarter session;
   final VideoFrameHandler frameTracker;
   private final PayloadReader packetBuffer;
   private final VideoMessage videoMessage;
   private final Mac mac;
   /**
    * A 16-byte buffer handed to sendCorruptFrame on each report and reused across reports.
    */
   private final byte[] nonce;

   /**
    * Volatile, so a stop written by another thread is seen here; while it is set, each event only
    * resets the frame tracker.
    */
   volatile boolean stopped;

   public VideoDataHandler(StreamStarter session, Disruptor disruptor, DatagramChannel channel, TakionSession streamContext, VideoFrameHandler frameTracker) {
      Objects.requireNonNull(session);
      this.session = session;
      this.stopped = false;
      // Construction resets the session's sequence counter and last video time, so the first delta
      // is measured from 0.
      session.sequenceCounter = 0;
      session.lastVideoTime = 0L;
      this.disruptor = disruptor;
      this.channel = channel;
      this.streamContext = streamContext;
      this.frameTracker = frameTracker;
      byte[] startup = new byte[0];
      // Starts on an empty array; onEvent re-points it at each event's data.
      this.packetBuffer = new PayloadReader(startup, 0, startup.length);
      this.videoMessage = new VideoMessage(streamContext.isReady());
      GCMModeCipher cipher = GCMBlockCipher.newInstance(AESEngine.newInstance());
      // GMac over AES-GCM with a 32-bit tag.
      this.mac = new GMac(cipher, 32);
      this.nonce = new byte[16];
   }

   public final void onEvent(AudioBuffer event, long sequence, boolean endOfBatch) {
      try {
         // While congestion has paused the stream or the handler is stopped, packets are dropped
         // and the frame tracker is reset.
         if (this.session.congestionPaused || this.stopped) {
            this.frameTracker.reset();
            return;
         }

         byte[] data = event.data;
         this.packetBuffer.reset(data, data.length);
         this.videoMessage.deserialize(this.packetBuffer);
         long keyPos;
         // delta is measured from the last processed packet, because lastVideoTime is updated only
         // when a packet is processed.
         long delta = (keyPos = videoMessage.getKeyPos()) - session.lastVideoTime;
         // While demoExpired is set, packets are skipped.
         if (!session.demoExpired) {
            // A key position that falls back by more than 4,000,000,000 triggers
            // notifyDemoExpired. For example, last 5,000,000,000 and new 500,000,000 gives delta
            // -4,500,000,000.
            if (delta < -4000000000L) {
               session.notifyDemoExpired();
            } else {
               SessionKeys videoKeys = streamContext.videoKeys;
               // The payload is transformed in place at keyPos + 16; for example, keyPos 1000 uses
               // position 1016.
               CipherFactory.encryptInPlace(videoKeys, keyPos + 16L, videoMessage.getVideoPayload());
               session.lastVideoTime = keyPos;
               // The expected frame ids are read on both sides of handleVideoMessage so that
               // telemetry and the loss report can use both values.
               int expectedBefore = frameTracker.getNextFrameId();
               VideoFrameResult result = frameTracker.handleVideoMessage(videoMessage);
               int expectedAfter = frameTracker.getNextFrameId();
               if (StreamVideoTelemetry.isEnabled()) {
                  // The expected frame ids before and after handleVideoMessage give how far it
                  // moved.
                  int forwardExpectedDelta = FrameIdDistance.forwardExpectedDelta(expectedBefore, expectedAfter);
                  // A lost frame that also moved the expected id forward is noted twice: once with
                  // its advance and once as a loss with 0.
                  boolean frameLost = VideoFrameResult.FRAME_LOST.equals(result);
                  if (forwardExpectedDelta > 0 && (VideoFrameResult.FRAME_PROCESSED.equals(result) || frameLost)) {
                     StreamVideoTelemetry.noteNonCongestionFrameAdvance(forwardExpectedDelta, false);
                  }
                  if (frameLost) {
                     StreamVideoTelemetry.noteNonCongestionFrameAdvance(0, true);
                  }
               }
               // A corrupt-frame report is sent only while the expected id is above 0. It carries
               // the expected ids from before and after.
               if (VideoFrameResult.FRAME_LOST.equals(result) && expectedAfter > 0) {
                  TakionProtocol.sendCorruptFrame(mac, channel.socket(), streamContext, expectedBefore, expectedAfter, nonce);
               }
            }
         }
      } catch (Exception ex) {
         Logger.error(ex, "The video data consumer throw an exception");
         this.session.reportStreamError(new PSConnectionErrorInfo(ErrorType.VIDEO_STREAM_HANDLER_EXCEPTION, ex.toString()));
         // Halting the Disruptor stops its event processors, so no further video is handled after
         // the error is reported.
         this.disruptor.halt();
      }
   }
}
