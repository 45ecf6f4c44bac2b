package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionErrorInfo;

/**
 * Events of a running stream, told to the listeners of a StreamStarter. PSConnectionService
 * passes them on to its PSConnectionListeners.
 */
public interface StreamControlChannel {
   void onConsoleDisconnect();

   void reportError(PSConnectionErrorInfo errorInfo);

   void reportFatalError(PSConnectionErrorInfo errorInfo);

   void onRumble(int pad, byte left, byte right);

   void onTriggerEffects(int pad, byte restart, byte adaptiveTriggerByte, byte[] rightTrigger, byte[] leftTrigger);

   void onResetSensorHandling(boolean enabled);

   void onLedColor(int pad, byte red, byte green, byte blue);

   void onHapticIntensity(byte intensity);

   void onTriggerIntensity(byte intensity);

   void onHapticAudio(byte[] payload);

   void onTakionVersion(int version);

   void onDemoTimeOver();
}
