/*
 * Runs the receiving side of the console's control channel and sends encrypted control frames back
 * on the same socket. The read loop assembles each message from an 8-byte header and its payload,
 * then passes it to handleMessage. The first four header bytes give the payload length, and bytes
 * four and five give the command type. handleMessage decrypts payloads with controlCipher at
 * recvCounter and turns them into PSConnectionListener callbacks through stateListener, keeping
 * display and PIN state in flags between messages. The session id message fills sessionContext and
 * counts down readyLatch. Every encrypted send takes sendCounter under writeLock, so counters and
 * socket writes stay in step.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.ThreadingUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import org.tinylog.Logger;

public class ControlServiceThread extends PSConnectionWorker {
    private final NonClosingSocket controlSocket;
    private final CountDownLatch readyLatch;
    /**
     * Receives the session id from command 51, either the console's or a generated one; readyLatch
     * is counted down only after it is set.
     */
    private final StringBox sessionContext;
    private final SenkushaCipher controlCipher;
    /**
     * Counter for the next outbound encrypted payload. Each encrypted send uses it once and
     * increments it while holding writeLock.
     */
    private int sendCounter;
    /**
     * Counter at which the next inbound payload is decrypted. It advances once per message with a
     * positive payload length, and commands 97 and 51 may move it to a counter that decrypts
     * correctly.
     */
    private int recvCounter;
    /**
     * When true, listeners are told the stream cannot be displayed before the first message is
     * read.
     */
    final boolean initiallyBlocked;
    final Action closeAction;
    final Consumer<Consumer<PSConnectionListener>> stateListener;
    /**
     * Passed to handlePadDrop for command 10.
     */
    private final IntConsumer padDropped;
    /**
     * Passed to handlePs5JoinResult for command 32872.
     */
    private final IntConsumer feedbackGate;
    /**
     * Checked after each message; the loop ends once it returns false, and unexpected exceptions
     * are logged only while it still returns true.
     */
    final Supplier<Boolean> running;
    /**
     * Serialises writes, so frames sent from different threads do not interleave on the socket.
     * Encrypted sends also take their counter under it, so frames go out in counter order.
     */
    private final Object writeLock = new Object();
    /**
     * Set by command 1 when its first decrypted byte is 1, and cleared when that byte is 0.
     * Command 22 reports an undisplayable stream only while this is set.
     */
    private boolean canDisplay = false;
    /**
     * Set once command 22 has reported that the stream cannot be displayed, so the report is not
     * repeated. A command 22 status of bytes 1 then 255 clears it, and while it is set, command 1
     * with byte 0 is ignored.
     */
    private boolean cannotDisplay = false;
    /**
     * Set by command 4 and cleared by the first command 51. Command 5 results are decoded only
     * while it is set.
     */
    private boolean waitingForPin = false;
    /**
     * Lets command 51 take effect once; later 51 messages only advance recvCounter.
     */
    private volatile boolean sessionIdReceived;

    public ControlServiceThread(NonClosingSocket controlSocket, CountDownLatch readyLatch, StringBox sessionContext, SenkushaCipher controlCipher, int sendCounter, int recvCounter, boolean initiallyBlocked, Action closeAction, Consumer<Consumer<PSConnectionListener>> stateListener, IntConsumer padDropped, IntConsumer feedbackGate, Supplier<Boolean> running) {
        this.controlSocket = controlSocket;
        this.readyLatch = readyLatch;
        this.sessionContext = sessionContext;
        this.controlCipher = controlCipher;
        this.sendCounter = sendCounter;
        this.recvCounter = recvCounter;
        this.initiallyBlocked = initiallyBlocked;
        this.closeAction = closeAction;
        this.stateListener = stateListener;
        this.padDropped = padDropped;
        this.feedbackGate = feedbackGate;
        this.running = running;
   }

   @Override
   public void run() {
      try {
         try {
            // A lower priority is optional; a SecurityException leaves the thread at its current
            // priority.
            this.setPriority(ThreadingUtil.THREAD_PRIORITY_LESS_FAVORABLE);
        } catch (SecurityException ignored) {
        }

         Logger.info("*** Start LocalConnectionServiceHandlerThread ***");
         // A read that blocks past this timeout throws SocketTimeoutException, which ends the loop
         // through the first catch.
         this.controlSocket.setSoTimeout(RpConstants.CONNECTION_SERVICE_TIMEOUT);
         InputStream inputStream = this.controlSocket.getInputStream();
         int totalRead = 0;
         // The same buffer is reused for every message, so handleMessage must finish with the
         // bytes before the next read overwrites them.
         byte[] buffer = new byte[512];
         if (this.initiallyBlocked) {
             this.stateListener.accept(PSConnectionListener::onPSStreamCannotBeDisplayed);
        }

         readLoop:
         do {
            // Asks for just the header. Fewer bytes may arrive, and the inner loop below tops them
            // up.
            totalRead = inputStream.read(buffer, 0, RpConstants.CTRL_PACKET_HEADER_SIZE);
            if (totalRead < 0) {
                Logger.info("Input stream returned end of stream. Closing connection");
                this.closeAction.run();
                this.stateListener.accept(PSConnectionListener::onPSDisconnect);
                // In a do-while, continue jumps to the running check at the bottom rather than
                // leaving the loop.
                continue;
           }

            if (totalRead < RpConstants.CTRL_PACKET_HEADER_SIZE) {
               int newBytes;
               do {
                  // Reads only the missing header bytes at offset totalRead, so a header split
                  // across several reads is reassembled in place.
                  newBytes = inputStream.read(buffer, totalRead, RpConstants.CTRL_PACKET_HEADER_SIZE - totalRead);
                  if (newBytes < 0) {
                      Logger.info("Input stream returned end of stream. Closing connection");
                      this.closeAction.run();
                      this.stateListener.accept(PSConnectionListener::onPSDisconnect);
                      // Skips handleMessage for the partial frame and goes straight to the running
                      // check.
                      continue readLoop;
                  }

                  totalRead += newBytes;
              } while(totalRead < RpConstants.CTRL_PACKET_HEADER_SIZE);
           }

            int payloadLength = ByteUtil.intByteArrayToInt(buffer[0], buffer[1], buffer[2], buffer[3]);
            // A payload longer than the 504 bytes the buffer holds after the header is skipped
            // unread; it still uses an inbound counter.
            if (payloadLength > buffer.length - RpConstants.CTRL_PACKET_HEADER_SIZE) {
                // skipNBytes throws EOFException if the stream ends first; the general catch then
                // handles it.
                inputStream.skipNBytes(payloadLength);
                ++this.recvCounter;
                continue;
           }

            // Zero or negative lengths read no payload and reach handleMessage with totalRead
            // equal to the header size.
            if (payloadLength > 0) {
               int newBytes;
               do {
                  // Requests only what is still missing of header plus payload; for example, a
                  // 20-byte payload finishes when totalRead reaches 28.
                  newBytes = inputStream.read(buffer, totalRead, payloadLength + RpConstants.CTRL_PACKET_HEADER_SIZE - totalRead);
                  if (newBytes < 0) {
                      Logger.info("Input stream returned end of stream. Closing connection");
                      this.closeAction.run();
                      this.stateListener.accept(PSConnectionListener::onPSDisconnect);
                      continue readLoop;
                  }

                  totalRead += newBytes;
              } while(totalRead < payloadLength + RpConstants.CTRL_PACKET_HEADER_SIZE);
           }

            this.handleMessage(buffer, payloadLength, totalRead);
        } while(this.running.get());
      } catch (SocketTimeoutException ex) {
          // After a timeout, control falls through to the close and disconnect calls after the
          // try.
          Logger.error(ex, "[LocalConnectionServiceHandlerThread]: The connection to the PS timed out");
      } catch (Exception ex) {
          if (this.running.get()) {
               Logger.error(ex, "[LocalConnectionServiceHandlerThread]: An unexpected exception occurred in LocalConnectionServiceHandlerThread");
          }
      } finally {
          // Runs on every exit, so a waiter on readyLatch is not left waiting on this thread when
          // no session id arrived.
          this.readyLatch.countDown();
      }

      // Reached whenever the loop ends, so close and disconnect run here even if an end-of-stream
      // branch already ran them.
      this.closeAction.run();
      this.stateListener.accept(PSConnectionListener::onPSDisconnect);
   }

   /**
    * Handles one message, the 8-byte header and its payload of payloadLength bytes in buffer (totalRead
    * bytes in all); the remote control channel hands its messages here too.
    */
   final void handleMessage(byte[] buffer, int payloadLength, int totalRead) throws IOException {
            // Read as unsigned, so types such as 32776 and 32872 match their cases.
            int commandType = ByteUtil.shortByteArrayToUnsignedShort(buffer[4], buffer[5]);
            PayloadReader reader;
            switch(commandType) {
            case 1:
               // At least one payload byte is needed, because decrypted[0] is read.
               if (totalRead < 9) {
                   return;
              }

               reader = new PayloadReader(buffer, 0, totalRead);
               reader.skip(RpConstants.CTRL_PACKET_HEADER_SIZE);
               byte[] encrypted = reader.readRemainingBytes();
               byte[] decrypted;
               // Decrypts at the current recvCounter; the counter is advanced at the end of
               // handleMessage, not here.
               if ((decrypted = this.controlCipher.decryptAt(encrypted, this.recvCounter))[0] == 1) {
                   this.canDisplay = true;
              } else if (decrypted[0] == 0 && !this.cannotDisplay) {
                   this.canDisplay = false;
                   Logger.info("Received Ctrl message that stream can be displayed");
                   this.stateListener.accept(PSConnectionListener::onPSStreamCanBeDisplayed);
              }
              break;
            case 4:
               waitingForPin = true;
               this.stateListener.accept(PSConnectionListener::onPSPinRequest);
              break;
            case 5:
               // A result without payload, or one with no pending PIN request, is ignored. A
               // decrypted byte of 1 reports an invalid PIN, and 2 reports that login is not
               // possible.
               if (totalRead > RpConstants.CTRL_PACKET_HEADER_SIZE) {
                  if (waitingForPin) {
                     reader = new PayloadReader(buffer, 0, totalRead);
                     reader.skip(RpConstants.CTRL_PACKET_HEADER_SIZE);
                     byte[] encryptedResult = reader.readRemainingBytes();
                     if ((decrypted = this.controlCipher.decryptAt(encryptedResult, this.recvCounter))[0] == 1) {
                         this.stateListener.accept(PSConnectionListener::onPSPinInvalid);
                    }

                     if (decrypted[0] == 2) {
                         this.stateListener.accept(PSConnectionListener::onPSLoginNotPossible);
                    }
                  }
              }
              break;
            case 10:
               // decryptPayload gives null for a message without payload, and the handlers receive
               // that null as is.
               handlePadDrop(this.decryptPayload(buffer, totalRead), this.padDropped, this.stateListener);
              break;
            case 32776:
               // Types 32776 and 32777 share one handler; the boolean tells which of the two
               // arrived.
               handlePadJoinLeaveResult(true, this.decryptPayload(buffer, totalRead), this.stateListener);
              break;
            case 32777:
               handlePadJoinLeaveResult(false, this.decryptPayload(buffer, totalRead), this.stateListener);
              break;
            case 100:
               handlePasscodeRequest(this.decryptPayload(buffer, totalRead), this.stateListener);
              break;
            case 97:
               byte[] result = this.decryptPayload(buffer, totalRead);
               // The neighbour search runs only when a payload exists but does not decrypt to an
               // identity message at recvCounter.
               if (result != null && !isIdentityMessage(result)) {
                  reader = new PayloadReader(buffer, 0, totalRead);
                  reader.skip(RpConstants.CTRL_PACKET_HEADER_SIZE);
                  byte[] encryptedIdentity = reader.readRemainingBytes();
                  // the inbound counter may have drifted; try nearby counters for one that yields an identity message
                  int counter = Math.max(this.recvCounter - 32, 0);
                  int lastCounter = this.recvCounter + 32;
                  // For example, recvCounter 10 tries counters 0 through 42. The first match
                  // replaces recvCounter, and the increment at the end of the method puts the next
                  // message one past it. If nothing matches, result stays the failed decryption.
                  for (; counter <= lastCounter; counter++) {
                     byte[] candidateResult = this.controlCipher.decryptAt(encryptedIdentity, counter);
                     if (isIdentityMessage(candidateResult)) {
                        Logger.warn("[LocalConnectionServiceHandlerThread]: inbound ctrl counter was {} but the identity message decrypts at {}, re-anchoring the channel", this.recvCounter, counter);
                        this.recvCounter = counter;
                        result = candidateResult;
                        break;
                     }
                  }
              }

               // result is null here when the message had no payload.
               handleIdentityMessage(result, this.stateListener);
              break;
            case 22:
               // Needs two payload bytes. Shorter messages are skipped but still advance recvCounter.
               if (totalRead >= 10) {
                  reader = new PayloadReader(buffer, 0, totalRead);
                  reader.skip(RpConstants.CTRL_PACKET_HEADER_SIZE);
                  byte[] encryptedWidgetStatus = reader.readRemainingBytes();
                  byte[] decryptedStatus = this.controlCipher.decryptAt(encryptedWidgetStatus, this.recvCounter);
                  // While canDisplay is set, any status other than bytes 1 and 255 triggers a
                  // single cannot-be-displayed report.
                  if (this.canDisplay && (decryptedStatus[0] != 1 || (decryptedStatus[1] & 255) != 255) && !this.cannotDisplay) {
                      this.stateListener.accept(PSConnectionListener::onPSStreamCannotBeDisplayed);
                      Logger.info("Received Ctrl message that the stream can't be displayed because of some content that can't be streamed");
                      this.cannotDisplay = true;
                 }

                  if (this.cannotDisplay && decryptedStatus[0] == 1 && (decryptedStatus[1] & 255) == 255) {
                      this.cannotDisplay = false;
                 }
                 break;
              }
              break;
            case 32872:
               handlePs5JoinResult(this.decryptPayload(buffer, totalRead), this.feedbackGate, this.stateListener);
              break;
            case 51:
               if (!this.sessionIdReceived) {
                  waitingForPin = false;
                  this.sessionIdReceived = true;
                  String sessionId = "";
                  boolean readableSessionId = false;
                  if (totalRead > RpConstants.CTRL_PACKET_HEADER_SIZE) {
                     reader = new PayloadReader(buffer, 0, totalRead);
                     reader.skip(RpConstants.CTRL_PACKET_HEADER_SIZE);
                     byte[] encryptedSessionId = reader.readRemainingBytes();
                     // scanPayloads gets a function that decrypts the same payload at whatever
                     // candidate counter it supplies. An anchored probe moves recvCounter to that
                     // counter.
                     SessionIdProbe probe = PSConnectionWorker.scanPayloads(candidate -> this.controlCipher.decryptAt(encryptedSessionId, candidate));
                     if (probe.isAnchored()) {
                        this.recvCounter = probe.counter;
                    }

                     if (probe.sessionId() != null) {
                        sessionId = probe.sessionId();
                    } else {
                        if (probe.isAnchored()) {
                           Logger.info("[LocalConnectionServiceHandlerThread]: the console answered '{}' instead of a session id, so a generated one is used; the inbound ctrl channel is anchored on counter {}", probe.answer, probe.counter);
                       } else {
                           Logger.info("[LocalConnectionServiceHandlerThread]: no counter produced a recognisable session id, so the inbound ctrl channel stays unanchored; the most readable candidate was counter {}: '{}'", probe.bestCounter, PSConnectionWorker.toPrintable(probe.bestPayload));
                       }
                    }

                     // An empty id counts as unreadable, so a generated id replaces it.
                     readableSessionId = !sessionId.isEmpty();
                } else {
                     Logger.info("[LocalConnectionServiceHandlerThread]: Read for session id was too short, read {}", totalRead);
                }

                  if (!readableSessionId) {
                     // Fallback id: the current epoch seconds followed by the output of
                     // SecureRandomStrings.generate(64), so sessionContext always receives a
                     // non-empty value.
                     sessionId = Long.toString(System.currentTimeMillis() / 1000L) + SecureRandomStrings.generate(64);
                }

                  this.sessionContext.value = sessionId;
                  // Releases the waiters only after sessionContext.value holds the id.
                  this.readyLatch.countDown();
                  Logger.info("[LocalConnectionServiceHandlerThread]: Received session id, using {} one", readableSessionId ? "the console's" : "a generated");
              }
              break;
            case 254:
               // Type 254 is answered with a fixed packet that is sent unencrypted and uses no
               // sendCounter value.
               this.writeBytes(RpConstants.KEEP_ALIVE_PACKET);
              break;
            default:
              break;
            }

            // Every message with a payload uses one inbound counter, including types with no case
            // and messages skipped as too short.
            if (payloadLength > 0) {
                ++this.recvCounter;
           }
   }

   @Override
   public final void sendPin(String pin) {
      // The PIN is UTF-8 encoded, encrypted, and appended to the fixed PIN response header.
      byte[] pinData = pin.getBytes(StandardCharsets.UTF_8);
      byte[] header = RpConstants.PIN_RESPONSE_PACKET;

      try {
         // The PIN header is a fixed constant, not rebuilt from the encrypted length the way
         // sendCtrlFrame builds its header.
         synchronized (this.writeLock) {
         byte[] encryptedPin = this.controlCipher.encryptAt(pinData, this.sendCounter++);
         byte[] message = ByteUtil.concatenateArrays(header, encryptedPin);
         this.writeBytes(message);
         }
      } catch (IOException ex) {
          Logger.error(ex, "[LocalConnectionServiceHandlerThread]: An IOException exception occurred while sending profile Pin");
      }

   }

   @Override
   public final void sendMicrophoneRequest() {
      try {
         synchronized (this.writeLock) {
            // The request payload is two zero bytes, encrypted and appended to a fixed header.
            byte[] encrypted = this.controlCipher.encryptAt(new byte[2], this.sendCounter++);
            this.writeBytes(ByteUtil.concatenateArrays(RpConstants.MICROPHONE_REQUEST, encrypted));
         }
      } catch (IOException ex) {
          Logger.error(ex, "[LocalConnectionServiceHandlerThread]: An IOException exception occurred while sending microphone request");
     }

   }

   @Override
   public final void sendMicrophoneStatus(boolean ready) {
      try {
         // The two status arrays differ only in their third byte: 0 when ready, 1 when not.
         byte[] status = ready ? new byte[]{(byte) 0, (byte) 1, (byte) 0, (byte) 89} : new byte[]{(byte) 0, (byte) 1, (byte) 1, (byte) 89};
         synchronized (this.writeLock) {
            byte[] encrypted = this.controlCipher.encryptAt(status, this.sendCounter++);
            this.writeBytes(ByteUtil.concatenateArrays(RpConstants.MICROPHONE_STATUS, encrypted));
         }
      } catch (IOException ex) {
          Logger.error(ex, "[LocalConnectionServiceHandlerThread]: An IOException exception occurred while sending microphone status");
     }

   }

   @Override
   public final void sendRestMode() {
      try {
         // Sent unencrypted, so it uses no sendCounter value.
         this.writeBytes(RpConstants.REST_MODE_PACKAGE);
      } catch (IOException ex) {
          Logger.error(ex, "[LocalConnectionServiceHandlerThread]: An IOException exception occurred while sending rest mode");
     }

   }

   @Override
   public final void sendCtrlMessage(int ctrlMessageType, byte[] message) {
      try {
         // A null message goes out as an empty payload, which still uses a sendCounter value.
         byte[] payload = message == null ? new byte[0] : message;
         this.sendCtrlFrame(ctrlMessageType, payload);
      } catch (IOException ex) {
          Logger.error(ex, "[LocalConnectionServiceHandlerThread]: An IOException exception occurred while sending ctrl message type 0x{}", Integer.toHexString(ctrlMessageType));
     }

   }

    /**
     * Returns null when the message has no payload. Otherwise it decrypts the bytes after the
     * header at recvCounter without advancing it.
     */
    private byte[] decryptPayload(byte[] buffer, int totalRead) {
        if (totalRead <= RpConstants.CTRL_PACKET_HEADER_SIZE) {
            return null;
        }

        PayloadReader reader;
        (reader = new PayloadReader(buffer, 0, totalRead)).skip(RpConstants.CTRL_PACKET_HEADER_SIZE);
        return this.controlCipher.decryptAt(reader.readRemainingBytes(), this.recvCounter);
    }

   private void sendCtrlFrame(int ctrlMessageType, byte[] message) throws IOException {
      synchronized(this.writeLock) {
         byte[] encrypted = this.controlCipher.encryptAt(message, this.sendCounter++);
         // The header carries the encrypted length, so it matches the bytes that follow it.
         byte[] header = RpConstants.buildCtrlHeader(ctrlMessageType, encrypted.length);
         byte[] frame = ByteUtil.concatenateArrays(header, encrypted);
         this.writeBytes(frame);
      }

   }

   void writeBytes(byte[] data) throws IOException {
      // Java monitors are reentrant, so send methods that already hold writeLock can call this.
      synchronized(this.writeLock) {
         OutputStream outputStream = this.controlSocket.getOutputStream();
         outputStream.write(data, 0, data.length);
         outputStream.flush();
      }

   }
}
