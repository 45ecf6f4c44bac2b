/*
 * connect gathers STUN NetworkInfo, UPnP NAT devices and their external IPs, then asks the push
 * service over HTTP for a signaling server name. It rechecks the shared connection state and the
 * init token before building a RemoteConnectionContext and a RemoteSessionConnector, which from
 * then on owns the STUN channel. The caller's state is reached only through the setter, getter and
 * listener callbacks passed in, and disconnect executes and drops the active connector.
 */
package com.bellarex.remoteplay;

import com.bellarex.portmapper.NatDevice;
import com.bellarex.portmapper.NatUtil;
import com.bellarex.portmapper.protocol.upnp.result.ExternalIpResult;
import com.bellarex.remoteplay.connection.ErrorType;
import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.connection.remote.signaling.data.MobilePushResponse;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.HttpUtil;
import com.bellarex.remoteplay.util.JsonUtil;

import de.javawi.jstun.test.NetworkInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.DatagramChannel;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.tinylog.Logger;
import org.tinylog.Supplier;

/**
 * Runs one remote connection attempt: NAT/STUN and UPnP discovery, the mobile push server lookup,
 * then hand-off to RemoteSessionConnector.
 */
public final class RemoteConnectionSession {
   private final Consumer<ConnectionState> connectionStateSetter;
   private final Supplier<ConnectionState> connectionStateGetter;
   private final Consumer<Consumer<PSConnectionListener>> listenerManager;
   private final Consumer<RemotePlayConnection> remoteSessionHandler;
   private final Consumer<StreamConnection> streamConnectionConsumer;
   /**
    * Called with initToken just before the connector is built; false ends the attempt without
    * notifying anyone.
    */
   private final Function<Integer, Boolean> initTokenValidator;
   private final int initToken;
   /**
    * Non-null only from the moment connect builds a connector until disconnect clears it; its
    * presence decides whether connect's finally block closes the STUN channel.
    */
   private RemoteSessionConnector activeSession;

   public RemoteConnectionSession(
      Consumer<ConnectionState> connectionStateSetter,
      Supplier<ConnectionState> connectionStateGetter,
      Consumer<Consumer<PSConnectionListener>> notifyListener,
      Consumer<RemotePlayConnection> remoteSessionHandler,
      Consumer<StreamConnection> streamConnectionConsumer,
      Function<Integer, Boolean> initTokenValidator,
      int initToken
   ) {
      this.connectionStateSetter = connectionStateSetter;
      this.connectionStateGetter = connectionStateGetter;
      this.listenerManager = notifyListener;
      this.remoteSessionHandler = remoteSessionHandler;
      this.streamConnectionConsumer = streamConnectionConsumer;
      this.initTokenValidator = initTokenValidator;
      this.initToken = initToken;
   }

   /**
    * Any failure leaves the state DISCONNECTED, notifies listeners, and closes the STUN channel
    * and any active signaling session. An attempt that ends before a signaling session takes the
    * STUN channel over closes it as well.
    */
   public final void connect(
      PsRemoteAccessInformation accessInfo, PSRegistrationModel registrationModel, StreamSettings streamSettings, boolean registrationOnly
   ) {
      // Declared outside the try so the catch and finally blocks can reach its datagram channel.
      NetworkInfo networkInfo = null;

      try {
         this.listenerManager.accept(PSConnectionListener::onPSNatTesting);
         Set<InetAddress> externalIpAddresses = new HashSet<>();
         // The channel held by this result is the one the catch and finally blocks close if the
         // attempt does not reach a connector.
         networkInfo = StunNetworkProbe.performFullStunTest();
         NatUtil natService = NatUtil.getInstance(HttpUtil.getConsoleOkHttpClient());
         Set<NatDevice> natDevices = natService.discoverNatDevices();
         if (natDevices.isEmpty()) {
            Logger.info("[REMOTE CONNECTION]: no UPnP devices found");
         } else {
            // Devices whose external IP lookup fails are skipped and equal addresses collapse in
            // the set, so the set can be empty even when devices were found.
            for (NatDevice natDevice : natDevices) {
               ExternalIpResult ipResult = natDevice.getExternalIpAddress();
               if (ipResult.wasSuccessful()) {
                  externalIpAddresses.add(ipResult.getExternalIpAddress());
               }
            }
         }

         // Null on every failure handled inside the request: an invalid header, an unsuccessful
         // status, a missing or empty fqdn, or an I/O error.
         MobilePushResponse mobilePushServerInfo = this.requestMobilePushServer(accessInfo);
         if (mobilePushServerInfo == null) {
            this.connectionStateSetter.accept(ConnectionState.DISCONNECTED);
            this.listenerManager
               .accept(
                  listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.REMOTE_CONNECTION_ERROR, "Could not send mobile push request"))
               );
            return;
         }

         // Checked after the network calls because the state may have been set to DISCONNECTED
         // elsewhere while they ran; returning here leaves the STUN channel to the finally block.
         if (Objects.equals(ConnectionState.DISCONNECTED, this.connectionStateGetter.get())) {
            Logger.info("[REMOTE CONNECTION]: abortion because connection status was disconnected");
            return;
         }

         // A rejected token ends the attempt without changing state or notifying listeners.
         if (!this.initTokenValidator.apply(this.initToken)) {
            Logger.info("[REMOTE CONNECTION]: abortion because init token is invalid");
            return;
         }

         // Each attempt gets a fresh random UUID as its connection id.
         RemoteConnectionContext context = new RemoteConnectionContext(
            accessInfo, UUID.randomUUID().toString(), registrationModel, streamSettings, networkInfo, natDevices, externalIpAddresses, registrationOnly
         );
         this.listenerManager.accept(PSConnectionListener::onPSRemoteConnecting);
         // Once this assignment succeeds, the connector owns the STUN channel and the finally
         // block no longer closes it.
         this.activeSession = new RemoteSessionConnector(
            mobilePushServerInfo.getFqdn(),
            context,
            streamSettings.isVerboseLoggingEnabled(),
            this.connectionStateSetter,
            this.connectionStateGetter,
            this.listenerManager,
            this.remoteSessionHandler,
            this.streamConnectionConsumer,
            this.initTokenValidator,
            this.initToken
         );
      } catch (Exception e) {
         // Any exception in discovery, the push request or connector setup lands here; the STUN
         // channel is closed directly whether or not a connector was built.
         this.connectionStateSetter.accept(ConnectionState.DISCONNECTED);
         Logger.error(e, "[REMOTE CONNECTION]: An unexpected exception occurred while performing remote session request");
         this.listenerManager.accept(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.REMOTE_UNEXPECTED_EXCEPTION, "Open WebSocket")));
         if (networkInfo != null) {
            DatagramChannel datagramChannel = networkInfo.getDatagramChannel();
            if (datagramChannel != null) {
               try {
                  datagramChannel.close();
               } catch (Exception closeException) {
                  Logger.warn(closeException, "the stun datagram socket could not be closed gracefully");
               }
            }
         }

         // disconnect leaves activeSession null, so the finally block also calls close on the same
         // channel; closing an already closed channel has no further effect.
         this.disconnect();
      } finally {
         // Until a signaling session holds it, nothing else closes the STUN channel: the early
         // returns above leave it to this block.
         if (this.activeSession == null && networkInfo != null && networkInfo.getDatagramChannel() != null) {
            try {
               networkInfo.getDatagramChannel().close();
            } catch (Exception closeException) {
               Logger.warn(closeException, "the stun datagram socket could not be closed gracefully");
            }
         }
      }
   }

   /**
    * Executes the connector once and clears the field, so repeated calls do nothing more.
    */
   public final void disconnect() {
      if (this.activeSession != null) {
         this.activeSession.execute();
         this.activeSession = null;
      }
   }

   /**
    * Returns the parsed response only when the HTTP status is successful and the body parses to a
    * non-empty fqdn; each failure path handled here sets DISCONNECTED, notifies listeners with an
    * error type matching the cause, and returns null.
    */
   private MobilePushResponse requestMobilePushServer(PsRemoteAccessInformation accessInformation) {
      MobilePushResponse mobilePushResponse = null;
      Response result = null;

      Request request;
      try {
         // OkHttp rejects an invalid header value by throwing IllegalArgumentException from the
         // builder, which is reported as ILLEGAL_ARGUMENT_EXCEPTION.
         request = new Request.Builder()
            .url("https://mobile-pushcl.np.communication.playstation.net/np/serveraddr?version=2.1&fields=keepAliveStatus&keepAliveStatusType=3")
            .addHeader("Host", "mobile-pushcl.np.communication.playstation.net")
            .addHeader("Authorization", accessInformation.getBearerAuthorization())
            .build();
      } catch (IllegalArgumentException e) {
         this.connectionStateSetter.accept(ConnectionState.DISCONNECTED);
         Logger.error(e, "[REMOTE CONNECTION]: An IllegalArgumentException occurred during building the mobile push request");
         this.listenerManager.accept(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.ILLEGAL_ARGUMENT_EXCEPTION, "Mobile push request")));
         return null;
      }

      try {
         // Uses the general OkHttp client rather than the console client used for UPnP discovery.
         result = HttpUtil.getOkHttpClient().newCall(request).execute();
         if (result.isSuccessful()) {
            ResponseBody body = result.body();
            if (body != null) {
               // string() reads the whole body into memory; the response itself is closed in the
               // finally block.
               String responseString = body.string();
               mobilePushResponse = JsonUtil.getObjectForJson(responseString, MobilePushResponse.class);
            }

            // A successful status with no body, JSON that maps to null, or a null or empty fqdn
            // counts as failure and still passes the HTTP code, for example 200, in the error
            // info.
            if (mobilePushResponse == null || mobilePushResponse.getFqdn() == null || mobilePushResponse.getFqdn().isEmpty()) {
               this.connectionStateSetter.accept(ConnectionState.DISCONNECTED);
               int code = result.code();
               Logger.error("[REMOTE CONNECTION]: Mobile push response did not contain fqdn");
               mobilePushResponse = null;
               this.listenerManager
                  .accept(
                     listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Mobile push request failed"))
                  );
            }
         } else {
            // isSuccessful is false for codes outside 200 to 299, so a code such as 401 is logged
            // and passed to listeners.
            this.connectionStateSetter.accept(ConnectionState.DISCONNECTED);
            int code = result.code();
            Logger.error("[REMOTE CONNECTION]: Mobile push request response was not successful. Result: {}", code);
            this.listenerManager
               .accept(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(code, ErrorType.REMOTE_CONNECTION_ERROR, "Mobile push request failed")));
         }
      } catch (IOException e) {
         this.connectionStateSetter.accept(ConnectionState.DISCONNECTED);
         Logger.error(e, "[REMOTE CONNECTION]: An IOException exception occurred while requesting mobile push request");
         this.listenerManager.accept(listener -> listener.onPSConnectionError(new PSConnectionErrorInfo(ErrorType.IO_EXCEPTION_OCCURRED, "Mobile push request")));
      } finally {
         // Closing releases the underlying connection on every path; a close error is ignored
         // because the result is already decided.
         if (result != null) {
            try {
               result.close();
            } catch (Exception ignored) {
            }
         }
      }

      return mobilePushResponse;
   }
}
