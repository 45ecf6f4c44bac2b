/*
 * Starts a local stream once startLatch opens. While isActive holds, it announces the connection
 * test, runs the Senkusha network test, and copies the measured RTT and MTUs into settings; a null
 * result leaves settings as they were. It then announces connecting and calls connectStream with
 * the session id currently in sessionContext. On success it reports the connection, or runs
 * closeAction if the connection became inactive meanwhile. On failure it closes and reports
 * COULD_NOT_START_STREAM_CONNECTION.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import org.tinylog.Logger;
import org.tinylog.Supplier;

public final class LocalConnectionInitThread extends Thread {
    private final CountDownLatch startLatch;
    private final SenkushaNetworkTest tester;
    private final StreamStarter session;
    private final StringBox sessionContext;
    private final SenkushaCipher controlCipher;
    private final String ipAddress;
    private final StreamSettings settings;
    private final Action closeAction;
    private final Consumer<Consumer<PSConnectionListener>> notifier;
    /**
     * This is tinylog's Supplier. It is checked before each stage, so a connection closed midway
     * triggers no further notifications.
     */
    private final Supplier<Boolean> isActive;
    /**
     * Passed unchanged to connectStream.
     */
    private final int connectMode;

    public LocalConnectionInitThread(CountDownLatch startLatch, SenkushaNetworkTest tester, StreamStarter session, StringBox sessionContext, SenkushaCipher controlCipher, String ipAddress, StreamSettings settings, Action closeAction, Consumer<Consumer<PSConnectionListener>> notifier, Supplier<Boolean> isActive, int connectMode) {
        this.startLatch = startLatch;
        this.tester = tester;
        this.session = session;
        this.sessionContext = sessionContext;
        this.controlCipher = controlCipher;
        this.ipAddress = ipAddress;
        this.settings = settings;
        this.closeAction = closeAction;
        this.notifier = notifier;
        this.isActive = isActive;
        this.connectMode = connectMode;
   }

   @Override
   public final void run() {
      try {
         try {
            this.setPriority(ThreadingUtil.THREAD_PRIORITY_LESS_FAVORABLE);
        } catch (SecurityException ignored) {
        }

         // Blocks until startLatch reaches zero; an interrupt here ends the thread silently
         // through the InterruptedException catch.
         this.startLatch.await();
         if (this.isActive.get()) {
            this.notifier.accept(PSConnectionListener::onPSTestingConnection);
            SenkushaResult result;
            // A null result keeps whatever RTT and MTU values settings already hold.
            if ((result = SenkushaNetworkTest.runSenkushaTest(this.ipAddress, this.settings.isPS5())) != null) {
               this.settings.setRtt(result.rtt);
               this.settings.setMtuIn(result.inboundMtu);
               this.settings.setMtuOut(result.outboundMtu);
               Logger.info("Senkusha was executed successfully. MTU in: {}, MTU out: {}, RTT: {}", new Object[]{result.inboundMtu, result.outboundMtu, result.rtt});
           } else {
               Logger.warn("Senkusha was not successful. We try to start the local stream with default mtu and rtt values");
           }

           // Checked again after the test, so a connection closed during the test does not go on
           // to connect.
           if (this.isActive.get()) {
               this.notifier.accept(PSConnectionListener::onPSConnecting);
               // The stream is connected with the id currently held in sessionContext.value.
               if (this.session.connectStream(this.sessionContext.value, this.ipAddress, this.controlCipher, this.settings, this.connectMode)) {
                   if (this.isActive.get()) {
                       this.notifier.accept(PSConnectionListener::onPSConnect);
                  } else {
                       Logger.info("Connection was closed in the meantime, trigger close connection now");
                       this.closeAction.run();
                  }
              } else {
                   // Waits 250 ms before logging, closing and reporting the failure.
                   Thread.sleep(250L);
                   Logger.error("Could not start local stream connection. IP-Address: {}, Stream-Settings: {}", new Object[]{this.ipAddress, this.settings});
                   this.closeAction.run();
                   this.notifier.accept((cb) -> cb.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.COULD_NOT_START_STREAM_CONNECTION)));
              }
          }
      }
      } catch (InterruptedException ignored) {
      } catch (Exception ex) {
          // Once the connection is inactive, exceptions are dropped without logging.
          if (this.isActive.get()) {
               Logger.error(ex, "An unexpected exception occurred in LocalConnectionInitializerThread");
          }
      }

   }
}
