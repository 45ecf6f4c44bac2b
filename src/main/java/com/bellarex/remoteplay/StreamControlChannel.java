package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;

/**
 * Commands sent to the console over the control channel while a stream runs. Implementations
 * decide the transport and the encryption.
 */
public interface StreamControlChannel {
   void startStream();

   void reportError(PSConnectionErrorInfo errorInfo);

   void reportFatalError(PSConnectionErrorInfo errorInfo);

   void sendInput(int xCoord, byte opcode, byte sequence);

   void sendPadReport(int pressedButtons, byte stickX, byte stickY, byte[] stickReport, byte[] gyroReport);

   void setMicrophone(boolean enabled);

   void sendTriggerState(int value, byte finishState, byte startState, byte axis);

   void sendButton(byte button);

   void releaseButton(byte button);

   void sendRaw(byte[] payload);

   void sendValue(int value);

   void stopStream();
}
