/*
 * Runs the regist, session init and ctrl steps of a remote connection over one UDP channel. Each
 * step sends its request through exchange to the hole-punched remote endpoint held in the context.
 * exchange drives the RUDP handshake, using sendAndReceive to resend a packet until
 * receiveMatching sees a reply whose type byte fits a filter. The regist step yields the regist
 * key and RP-Key, initSession turns a regist key into an RP-Nonce, and openControl builds the
 * session cipher from an RP-Key and RP-Nonce. All calls on one instance share the channel and its
 * read timeout.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.remoteplay.util.HttpUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Function;

import org.tinylog.Logger;

public final class RudpClient {
   public final DatagramChannel channel;

   public RudpClient(DatagramChannel channel) throws IOException {
      // Without a caller channel, a new one is opened on an ephemeral local port that the system
      // picks for port 0.
      if (channel == null) {
         this.channel = DatagramChannel.open();
         this.channel.socket().bind(new InetSocketAddress(0));
         this.channel.socket().setReuseAddress(true);
      } else {
         this.channel = channel;
      }

      // The channel's socket adaptor supports receive only in blocking mode, and receiveMatching
      // reads through that adaptor so the read timeout applies.
      this.channel.configureBlocking(true);
      // Requests a 65535-byte receive buffer; the system may grant a different size.
      this.channel.socket().setReceiveBufferSize(65535);
      // With the 100 ms timeout, receiveMatching waits at most about 500 ms per call and sendAndReceive
      // about 5 s in total.
      this.channel.socket().setSoTimeout(100);
   }

   /**
    * Fills a random 480-byte pin area, builds the regist cipher from the context nonce and a key
    * index, sends the regist request and parses the reply. Returns null when no reply arrives or
    * the reply lacks keys, and a status-only result when the status is not OK.
    */
   public final RegistResult register(RemoteConnectionContext context) {
      HolePunchResult holePunchResult = context.holePunchResult;
      byte[] pinArea = new byte[480];
      (new SecureRandom()).nextBytes(pinArea);
      boolean isPS5 = context.registrationModel.isPS5();
      // The key index is the low five bits of pin byte 397, 0 to 31; a byte of 229 gives 5. The
      // mask with 255 does not change the result.
      int keyIndex = (pinArea[397] & 255) & 31;
      byte[] nonce = context.nonce;
      DeviceType deviceType;
      if (isPS5) {
         deviceType = DeviceType.PS5;
      } else {
         deviceType = DeviceType.PS4;
      }

      SenkushaCipher senkushaContext;
      if (DeviceType.PS5.equals(deviceType)) {
         senkushaContext = SecureRandomStrings.createRegistCipherPs5(nonce, keyIndex);
      } else {
         senkushaContext = SecureRandomStrings.createRegistCipherPs4(nonce, keyIndex);
      }

      RegistParams request = new RegistParams(senkushaContext, pinArea, isPS5, context.registrationModel.getAccountId(), holePunchResult.matchingLocalIpEndpoint);
      // Waits for the confirmation reply, unlike openControl.
      ExchangeResult registData = this.exchange(new RegistRequest(request), holePunchResult.matchingRemoteIpEndpoint, holePunchResult.matchingRemotePort, true);
      if (registData != null && registData.payload != null) {
         return readRegistResponse(registData.payload, senkushaContext, isPS5);
      } else {
         Logger.warn("Remote regist was not successful");
         return null;
      }
   }

   /**
    * Reads a regist reply (status line, then a body encrypted with the regist cipher); the LAN
    * pairing of ConsoleRegistrationHandler reads its reply here too. Returns null on missing
    * headers, or a status-only result when the status is not OK.
    */
   static RegistResult readRegistResponse(byte[] response, SenkushaCipher senkushaContext, boolean isPS5) {
      String responseString = new String(response, StandardCharsets.UTF_8);
      HttpStatusCode statusCode = HttpUtil.getStatusCode(responseString);
      if (!Objects.equals(HttpStatusCode.OK, statusCode)) {
         Logger.warn("Remote regist status code was not OK. Status code: {}", statusCode);
         return new RegistResult(statusCode.code);
      } else {
         // Position 0 matches the encryptAt position RegistRequest used for its own body.
         byte[] decryptedRegistResponse = senkushaContext.decryptAt(HttpUtil.getBodyPayload(response), 0);
         Map<String, String> httpHeaders = HttpUtil.getHttpHeaders(decryptedRegistResponse);
         String nickname;
         if (isPS5) {
            nickname = httpHeaders.get("PS5-Nickname");
         } else {
            nickname = httpHeaders.get("PS4-Nickname");
         }

         String registKey;
         if (isPS5) {
            registKey = httpHeaders.get("PS5-RegistKey");
         } else {
            registKey = httpHeaders.get("PS4-RegistKey");
         }

         if (registKey == null) {
            Logger.warn("Regist key not found in remote regist http headers. Headers: {}", httpHeaders.keySet());
            return null;
         } else {
            String rpKey = httpHeaders.get("RP-Key");
            if (rpKey == null) {
               Logger.warn("RP-Key not found in remote regist http headers. Headers: {}", httpHeaders.keySet());
               return null;
            } else {
               String psMac;
               // Either MAC header is accepted whatever the console kind. A missing MAC is only
               // logged and leaves an empty string instead of failing.
               if ((psMac = httpHeaders.get("PS5-Mac")) == null && (psMac = httpHeaders.get("PS4-Mac")) == null) {
                  Logger.warn("PS Mac not found in remote regist http headers. Headers: {}", httpHeaders.keySet());
                  psMac = "";
               }

               // A missing nickname becomes "unknown".
               return new RegistResult(registKey, rpKey, nickname == null ? "unknown" : nickname, psMac);
            }
         }
      }
   }

   /**
    * Sends the init request with the regist key. Returns the RP-Nonce from an OK reply, otherwise
    * the status code with the RP-Application-Reason header, or null when no reply or no nonce
    * arrives.
    */
   public final SessionInitResult initSession(RemoteConnectionContext context, String registKey) {
      HolePunchResult holePunchResult = context.holePunchResult;
      InitParams request = new InitParams(registKey, context.registrationModel.isPS5(), holePunchResult.matchingRemoteIpEndpoint);
      ExchangeResult responseData = this.exchange(new InitRequest(request), holePunchResult.matchingRemoteIpEndpoint, holePunchResult.matchingRemotePort, true);
      if (responseData != null && responseData.payload != null) {
         String responseString = new String(responseData.payload, StandardCharsets.UTF_8);
         // The reply is read as plain-text headers; nothing in this step is decrypted.
         Map<String, String> httpHeaders = HttpUtil.getHttpHeaders(responseString);
         HttpStatusCode statusCode = HttpUtil.getStatusCode(responseString);
         if (!Objects.equals(HttpStatusCode.OK, statusCode)) {
            String applicationReason = httpHeaders.get("RP-Application-Reason");
            Logger.warn("Remote session init status code was not OK. Status code: {}", statusCode);
            return new SessionInitResult(statusCode.code, applicationReason);
         } else {
            // The nonce stays as Base64 text; openControl decodes it.
            String rpNonce = httpHeaders.get("RP-Nonce");
            if (rpNonce == null) {
               Logger.warn("Remote session init response did not contain RP-Nonce. Headers: {}", httpHeaders);
               return null;
            } else {
               return new SessionInitResult(rpNonce);
            }
         }
      } else {
         Logger.warn("Remote session init was not successful");
         return null;
      }
   }

   /**
    * Builds the session cipher from the hex RP-Key and the Base64 RP-Nonce and sends the ctrl
    * request without waiting for a confirmation reply. Returns the cipher with its local and
    * remote counters, the RUDP local sequence and the prohibit flag.
    */
   public final CtrlResult openControl(RemoteConnectionContext context, String registKey, String rpKey, String rpNonce) {
      HolePunchResult holePunchResult = context.holePunchResult;
      byte[] regKey = HexUtil.unhexlify(rpKey);
      byte[] nonce = Base64.getDecoder().decode(rpNonce);
      SenkushaCipher senkushaContext;
      // Each offset is 112 times the top five bits of a nonce byte, so 0 to 3472; a nonce[0] of 72
      // gives 9 × 112 = 1008. The nonce must have at least 8 bytes.
      int firstOffset = 112 * ((nonce[0] & 255) >> 3);
      int secondOffset = 112 * ((nonce[7] & 255) >> 3);
      if (context.registrationModel.isPS5()) {
         senkushaContext = SecureRandomStrings.createSessionCipherPs5(regKey, nonce, firstOffset, secondOffset);
      } else {
         senkushaContext = SecureRandomStrings.createSessionCipherPs4(regKey, nonce, firstOffset, secondOffset);
      }

      CtrlParams request = new CtrlParams(senkushaContext, context.streamSettings, registKey, context.registrationModel.isPS5(), holePunchResult.matchingRemoteIpEndpoint);
      CtrlRequest ctrlRequest = new CtrlRequest(request);
      ExchangeResult responseData = this.exchange(ctrlRequest, holePunchResult.matchingRemoteIpEndpoint, holePunchResult.matchingRemotePort, false);
      byte[] payload;
      if (responseData != null && responseData.payload != null) {
         payload = responseData.payload;
         String responseString = new String(payload, StandardCharsets.UTF_8);
         HttpStatusCode statusCode = HttpUtil.getStatusCode(responseString);
         if (!Objects.equals(HttpStatusCode.OK, statusCode)) {
            Logger.warn("Remote ctrl status code was not OK. Status code: {}", statusCode);
            return new CtrlResult(statusCode.code);
         } else {
            Map<String, String> httpHeaders = HttpUtil.getHttpHeaders(responseString);
            String rpServerType = httpHeaders.get("RP-Server-Type");
            // The local counter is where CtrlRequest left its cipher, which is 6 after
            // construction.
            int localSeq = ctrlRequest.counter;
            int remoteSeq = 0;
            // Decrypting RP-Server-Type uses remote position 0, so the remote counter becomes 1
            // only when the header is present.
            if (rpServerType != null) {
               byte[] decodedData = Base64.getDecoder().decode(rpServerType);
               ++remoteSeq;
               byte[] decryptedData = senkushaContext.decryptAt(decodedData, 0);
               // On PS4, a first little-endian short other than 1 turns off full HD in the
               // context's stream settings, and later users of those settings see the change.
               if (!context.registrationModel.isPS5()) {
                  ByteBuffer buffer = ByteBuffer.wrap(decryptedData);
                  buffer.order(ByteOrder.LITTLE_ENDIAN);
                  boolean fullHdCaptable = buffer.getShort() == 1;
                  if (!fullHdCaptable) {
                     context.streamSettings.disableFullHdCapability();
                  }
               }
            }

            String rpProhibitHeader = httpHeaders.get("RP-Prohibit");
            // Any value other than "0" after trimming counts as prohibited; an absent header does
            // not.
            boolean rpProhibit = rpProhibitHeader != null && !rpProhibitHeader.trim().equals("0");
            // responseData.localSequence is the RUDP sequence exchange reached, its start value
            // plus 2.
            return new CtrlResult(senkushaContext, localSeq, remoteSeq, responseData.localSequence, rpProhibit);
         }
      } else {
         Logger.warn("Remote ctrl was not successful");
         return null;
      }
   }

   // Handshake: init, cookie, session message carrying the request, then confirmation
   private ExchangeResult exchange(RequestPayload requestPayload, InetAddress remoteHost, int remotePort, boolean waitForConfirmationResponse) {
      // Returns the session reply payload without its two leading bytes, together with the last
      // local sequence used. Returns null if any step gets no valid reply. An IOException from
      // sending is rethrown unchecked.
      try {
         // The local sequence starts in 511 to 24574 and the remote one in 32768 to
         // Integer.MAX_VALUE - 1, since nextInt excludes the upper bound.
         int localSeq = ThreadLocalRandom.current().nextInt(511, 24575);
         int remoteSeq = ThreadLocalRandom.current().nextInt(32768, Integer.MAX_VALUE);
         byte[] initRequestPacketBytes = SessionPacketBuilder.buildInitRequest(localSeq, remoteSeq);
         // The init reply is recognised by byte 6 being 208.
         UdpResponse initResponse = this.sendAndReceive(initRequestPacketBytes, remoteHost, remotePort, (bytes) -> {
            return bytes.length >= 8 && (bytes[6] & 255) == 208;
         });
         // receiveMatching gives an empty response when nothing matched, and that response fails
         // the length test.
         if (initResponse != null && initResponse.data.length > 0 && initResponse.length == initResponse.data.length) {
            RudpPacket initResponsePacket = SessionPacketBuilder.parsePacket(initResponse.data);
            if (initResponsePacket.payload.length <= 8) {
               Logger.warn("Expected remote init response message data size in buffer was too small {}", initResponsePacket.payload.length);
               return null;
            } else {
               // The cookie is everything after the first 8 payload bytes and is passed into the
               // cookie request.
               byte[] cookie = Arrays.copyOfRange(initResponsePacket.payload, 8, initResponsePacket.payload.length);
               byte[] cookieRequestPacketBytes = SessionPacketBuilder.buildCookieRequest(localSeq, remoteSeq, cookie);
               UdpResponse cookieResponse = this.sendAndReceive(cookieRequestPacketBytes, remoteHost, remotePort, (bytes) -> {
                  return bytes.length >= 8 && (bytes[6] & 255) == 160;
               });
               if (cookieResponse != null && cookieResponse.data.length > 0 && cookieResponse.length == cookieResponse.data.length) {
                  RudpPacket cookieResponsePacket = SessionPacketBuilder.parsePacket(cookieResponse.data);
                  if (cookieResponsePacket.payload.length < 2) {
                     Logger.warn("Expected remote cookie response message data size in buffer was too small {}", cookieResponsePacket.payload.length);
                     return null;
                  } else {
                     // The server sequence is the unsigned 16-bit value of the first two payload
                     // bytes plus one; a value of 300 gives 301.
                     int remoteServerSeq = ByteUtil.shortByteArrayToUnsignedShort(cookieResponsePacket.payload[0], cookieResponsePacket.payload[1]) + 1;
                     // The init and cookie requests share the starting local sequence. The session
                     // message uses the next one, and the confirmation uses the one after.
                     byte[] sessionMessagePacketBytes = SessionPacketBuilder.buildSessionMessage(++localSeq, remoteServerSeq, requestPayload);
                     UdpResponse sessionMessageResponse = this.sendAndReceive(sessionMessagePacketBytes, remoteHost, remotePort, (bytes) -> {
                        // Accepts a reply whose byte 6 has low four bits equal to 2 or 6.
                        return bytes.length >= 8 && (((bytes[6] & 255) & 15) == 2 || ((bytes[6] & 255) & 15) == 6);
                     });
                     if (sessionMessageResponse != null && sessionMessageResponse.data.length > 0 && sessionMessageResponse.length == sessionMessageResponse.data.length) {
                        RudpPacket sessionMessageResponseMessage = SessionPacketBuilder.parsePacket(sessionMessageResponse.data);
                        if (sessionMessageResponseMessage.payload.length < 2) {
                           Logger.warn("Expected remote session response message data size in buffer was too small {}", sessionMessageResponseMessage.payload.length);
                           return null;
                        } else {
                           int sessionServerSeq = ByteUtil.shortByteArrayToUnsignedShort(sessionMessageResponseMessage.payload[0], sessionMessageResponseMessage.payload[1]) + 1;
                           byte[] confirmationMessagePacketBytes = SessionPacketBuilder.buildConfirmation(++localSeq, sessionServerSeq);
                           Logger.info("Finish remote session response message logic");
                           boolean confirmationSent = false;
                           int confirmationAttempt = 0;
                           // When waiting is on, the confirmation goes through sendAndReceive for
                           // a reply whose byte 6 is 192, at most twice. Otherwise it is sent once
                           // and no reply is read.
                           if (waitForConfirmationResponse) {
                              do {
                                 UdpResponse confirmationResponse = this.sendAndReceive(confirmationMessagePacketBytes, remoteHost, remotePort, (bytes) -> {
                                    return bytes.length >= 8 && (bytes[6] & 255) == 192;
                                 });
                                 if (confirmationResponse != null) {
                                    confirmationSent = true;
                                 }

                                 ++confirmationAttempt;
                              } while(!confirmationSent && confirmationAttempt < 2);
                           } else {
                              this.channel.send(ByteBuffer.wrap(confirmationMessagePacketBytes), new InetSocketAddress(remoteHost, remotePort));
                           }

                           // Drops the two sequence bytes so the caller sees only the reply body.
                           byte[] payload = Arrays.copyOfRange(sessionMessageResponseMessage.payload, 2, sessionMessageResponseMessage.payload.length);
                           return new ExchangeResult(payload, localSeq);
                        }
                     } else {
                        Logger.warn("Expected remote session response not received or valid: Response length: {}",
                              sessionMessageResponse == null ? "null" : sessionMessageResponse.data.length);
                        return null;
                     }
                  }
               } else {
                  Logger.warn("Expected remote cookie response not received or valid");
                  return null;
               }
            }
         } else {
            Logger.warn("Expected remote init response not received or valid. Response length: {}",
                  initResponse == null ? "null" : initResponse.data.length);
            return null;
         }
      } catch (IOException e) {
         // The generic cast lets the checked IOException leave exchange without a throws clause or
         // a wrapper.
         throw RudpClient.<RuntimeException>sneakyThrow(e);
      }
   }

   /**
    * Sends data and waits for a reply that passes filter, resending up to 10 times in all. Returns
    * the empty response, never null, when nothing matched.
    */
   private UdpResponse sendAndReceive(byte[] data, InetAddress remoteHost, int remotePort, Function<byte[], Boolean> filter) throws IOException {
      int max = 10;
      int attempt = 0;

      UdpResponse datagramPacketResponse;
      do {
         this.channel.send(ByteBuffer.wrap(data), new InetSocketAddress(remoteHost, remotePort));
         datagramPacketResponse = this.receiveMatching(filter);
      } while(datagramPacketResponse.length == 0 && ++attempt < max);

      return datagramPacketResponse;
   }

   private UdpResponse receiveMatching(Function<byte[], Boolean> pred) {
      UdpResponse returnResponse = null;

      // Five reads in total; both timeouts and packets the filter rejects count toward them, and
      // rejected packets are dropped.
      for(int i = 0; i < 5; ++i) {
         try {
            // Datagrams longer than 32767 bytes are cut to the buffer size.
            byte[] buffer = new byte[32767];
            DatagramPacket packet = new DatagramPacket(buffer, 0, buffer.length);
            this.channel.socket().receive(packet);
            int length = packet.getLength();
            byte[] data = new byte[length];
            System.arraycopy(buffer, 0, data, 0, data.length);
            // The filter sees the whole 32767-byte buffer, so its own length check always passes
            // and the length test here is the one that counts. Bytes past length are zero, since
            // the buffer is new on each read.
            if (length >= 8 && pred.apply(buffer)) {
               returnResponse = new UdpResponse(data, length);
               break;
            }
         } catch (SocketTimeoutException e) {
            // no packet yet, try again
         } catch (IOException e) {
            // Any other receive error ends the loop at once and yields the empty response.
            Logger.error(e, "An IOException occurred in RudpSocket during receive");
            break;
         }
      }

      if (returnResponse == null) {
         // An empty array with length 0 is how callers tell that no matching packet came.
         returnResponse = new UdpResponse(new byte[0], 0);
      }

      return returnResponse;
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // T is inferred as RuntimeException at the call site, so the cast is unchecked and the
      // original exception is thrown unchanged.
      throw (T) thrown;
   }
}
