/*
 * Runs on its own thread to bring one remote stream up over an already opened UDP channel. It
 * connects the channel to the remote host and port, retrying failed attempts, runs the Senkusha
 * network test to store MTU and RTT in the stream settings, counts down the completion latch, and
 * then blocks on the Takion-ready latch while optionally sending NAT keep-alive datagrams. After a
 * pause and a drain of queued datagrams it asks the stream starter to connect and reports success
 * or an error to listeners. The isActive supplier is checked between phases so that a connection
 * closed in the meantime stops the sequence.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.tinylog.Logger;
import org.tinylog.Supplier;

public final class RemoteConnectionInitializer extends Thread {
   private final SenkushaCipher streamConfig;
   private final DatagramChannel channel;
   /**
    * Polled between phases; once it returns false the thread stops without sending any further
    * listener callbacks.
    */
   private final Supplier<Boolean> isActive;
   private final CountDownLatch takionReadyLatch;
   /**
    * Receives a callback to run against the registered listeners; every progress and error
    * notification in run goes through it.
    */
   private final Consumer<Consumer<PSConnectionListener>> listenerManager;
   private final String host;
   private final StringBox sessionContext;
   private final CountDownLatch completionLatch;
   private final Action connectionCloser;
   private final StreamStarter streamStarter;
   private final StreamSettings settings;
   private final SenkushaNetworkTest mtuProber;
   private final int port;
   /**
    * Datagram sent repeatedly to the remote address while waiting for Takion readiness; null or
    * empty disables the keep-alive.
    */
   private final byte[] natKeepAlivePayload;
   private final int connectToken;

   public RemoteConnectionInitializer(
      CountDownLatch takionReadyLatch,
      CountDownLatch completionLatch,
      SenkushaNetworkTest senkushaNetworkTest,
      StreamStarter streamStarter,
      StringBox sessionContext,
      SenkushaCipher streamConfig,
      DatagramChannel channel,
      String host,
      int port,
      StreamSettings settings,
      Action connectionCloser,
      Consumer<Consumer<PSConnectionListener>> notifyListeners,
      Supplier<Boolean> isActive,
      int connectToken,
      byte[] natKeepAlivePayload
   ) {
      this.takionReadyLatch = takionReadyLatch;
      this.completionLatch = completionLatch;
      this.mtuProber = senkushaNetworkTest;
      this.streamStarter = streamStarter;
      this.sessionContext = sessionContext;
      this.streamConfig = streamConfig;
      this.channel = channel;
      this.host = host;
      this.port = port;
      this.settings = settings;
      this.connectionCloser = connectionCloser;
      this.listenerManager = notifyListeners;
      this.isActive = isActive;
      this.connectToken = connectToken;
      this.natKeepAlivePayload = natKeepAlivePayload;
   }

   @Override
   public void run() {
      try {
         try {
            // Lowering priority is best effort; a SecurityException simply leaves the priority
            // unchanged.
            this.setPriority(ThreadingUtil.THREAD_PRIORITY_LESS_FAVORABLE);
         } catch (SecurityException ignored) {
         }

         // If already inactive at start, nothing runs except the completion latch count-down in
         // finally.
         if (this.isActive.get()) {
            this.listenerManager.accept(PSConnectionListener::onPSTestingConnection);
            // Resolving the host can throw UnknownHostException, which falls to the general
            // exception handler below.
            InetSocketAddress remoteAddress = new InetSocketAddress(InetAddress.getByName(this.host), this.port);
            int tries = 0;

            while (true) {
               if (tries < 3) {
                  // An IOException during connect or socket setup sleeps 500 ms, bumps the try
                  // counter and loops back for another attempt.
                  try {
                     this.channel.connect(remoteAddress);
                     // Blocking mode with a 100 ms SO_TIMEOUT lets receives during the test give
                     // up quickly; the receive buffer is raised to 524288 bytes, which is 512 KiB.
                     this.channel.configureBlocking(true);
                     this.channel.socket().setReuseAddress(true);
                     this.channel.socket().setSoTimeout(100);
                     this.channel.setOption(StandardSocketOptions.SO_RCVBUF, 524288);
                  } catch (IOException e) {
                     Thread.sleep(500L);
                     tries++;
                     continue;
                  }
               }

               Logger.info("Start Senkusha");
               // Returns null when the test fails, in which case the settings keep whatever MTU
               // and RTT values they already held.
               SenkushaResult senkushaContext = this.mtuProber.runTest(this.channel.socket(), remoteAddress, this.settings.isPS5());
               if (senkushaContext != null) {
                  this.settings.setRtt(senkushaContext.rtt);
                  this.settings.setMtuIn(senkushaContext.inboundMtu);
                  this.settings.setMtuOut(senkushaContext.outboundMtu);
                  Logger.info(
                     "Senkusha was executed successfully. MTU in: {}, MTU out: {}, RTT: {}", senkushaContext.inboundMtu, senkushaContext.outboundMtu, senkushaContext.rtt
                  );
               } else {
                  Logger.warn("Senkusha was not successful. We try to start the remote stream with default mtu and rtt values");
               }

               // Rechecked because the connection may have been closed while the test ran.
               if (!this.isActive.get()) {
                  return;
               }

               try {
                  // Later blocking receives wait up to 1 s; failure to set the timeout is ignored.
                  this.channel.socket().setSoTimeout(1000);
               } catch (SocketException ignored) {
               }

               // Releases anyone waiting on completionLatch once the test phase is over, before
               // this thread blocks on Takion readiness.
               this.completionLatch.countDown();
               ScheduledExecutorService natKeepAliveExecutor = null;
               if (this.natKeepAlivePayload != null && this.natKeepAlivePayload.length != 0) {
                  Logger.info("Keeping streaming channel NAT mappings alive until the Takion handshake starts");
                  natKeepAliveExecutor = Executors.newSingleThreadScheduledExecutor();
                  // First send after 750 ms, then 1500 ms between the end of one send and the
                  // start of the next; send errors are swallowed because an exception escaping the
                  // task would stop all later runs of a fixed-delay schedule.
                  natKeepAliveExecutor.scheduleWithFixedDelay(() -> {
                     try {
                        this.channel.send(ByteBuffer.wrap(this.natKeepAlivePayload), remoteAddress);
                     } catch (IOException ignored) {
                     }
                  }, 750L, 1500L, TimeUnit.MILLISECONDS);
               }

               try {
                  // Blocks until another thread counts the Takion latch down, then waits 2.5 s
                  // more; an interrupt here ends the thread through the InterruptedException
                  // handler.
                  this.takionReadyLatch.await();
                  Thread.sleep(2500L);
               } finally {
                  // Shutting the executor down in finally stops the keep-alives even when the wait
                  // is interrupted.
                  if (natKeepAliveExecutor != null) {
                     natKeepAliveExecutor.shutdownNow();
                  }
               }

               // Drain datagrams that queued up while waiting, before the stream handshake starts
               try {
                  DatagramSocket socket = this.channel.socket();
                  // Reads up to 64 datagrams with a 20 ms timeout each; the first timeout throws
                  // SocketTimeoutException, an IOException, which ends the drain, so an empty
                  // queue costs about 20 ms.
                  socket.setSoTimeout(20);
                  byte[] drainBuffer = new byte[1500];

                  for (int i = 0; i < 64; i++) {
                     socket.receive(new DatagramPacket(drainBuffer, 0, drainBuffer.length));
                  }
               } catch (IOException ignored) {
               } finally {
                  try {
                     // Restores the 1 s timeout whether the drain ended by timeout, by another I/O
                     // error or after 64 reads.
                     this.channel.socket().setSoTimeout(1000);
                  } catch (SocketException ignored) {
                  }
               }

               if (!this.isActive.get()) {
                  return;
               }

               Logger.info("Start remote streaming after waited for takion ready");
               this.listenerManager.accept(PSConnectionListener::onPSConnecting);
               // The session key is read from the shared sessionContext box at this point, after
               // the Takion wait, not when the thread was constructed.
               if (!this.streamStarter
                  .connectRemote(this.channel, remoteAddress, this.sessionContext.value, this.streamConfig, this.settings, this.connectToken)) {
                  // On failure the closer runs before listeners receive
                  // COULD_NOT_START_STREAM_CONNECTION.
                  Thread.sleep(250L);
                  Logger.error("Could not start remote stream connection. IP-Address: {}, Port: {}, Stream-Settings: {}", this.host, this.port, this.settings);
                  this.connectionCloser.run();
                  this.listenerManager.accept(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.COULD_NOT_START_STREAM_CONNECTION)));
                  return;
               } else {
                  // If the connection was closed while connectRemote ran, the closer is invoked
                  // instead of reporting onPSConnect.
                  if (this.isActive.get()) {
                     this.listenerManager.accept(PSConnectionListener::onPSConnect);
                     return;
                  }

                  Logger.info("Connection was closed in the meantime, trigger close connection now");
                  this.connectionCloser.run();
                  return;
               }
            }
         }
      } catch (InterruptedException ignored) {
      } catch (Exception e) {
         // Unexpected exceptions are logged only while the connection is still active; after a
         // close they pass silently.
         if (this.isActive.get()) {
            Logger.error(e, "An unexpected exception occurred in RemoteConnectionInitializerThread");
         }
      } finally {
         // Runs on every exit path, including early returns and exceptions, so waiters on
         // completionLatch are released even when the thread ends before the test phase finishes.
         this.completionLatch.countDown();
      }
   }
}
