package com.bellarex.remoteplay.connection;

import com.bellarex.remoteplay.registration.PSRegistrationModel;

/**
 * Receives session events; most methods must be implemented, while per-controller and user-join
 * events have defaults.
 */
public interface PSConnectionListener {
    void onPSConnect();

    void onPSNatTesting();

    void onPSRemoteConnecting();

    void onPSLinking();

    void onPSTestingConnection();

    void onPSConnecting();

    void onPSPinRequest();

    void onPSPinInvalid();

    void onPSLoginNotPossible();

    void onPSDisconnect();

    void onPSRemoteRegistration(PSRegistrationModel registration);

    void onPSStreamCannotBeDisplayed();

    void onPSStreamCanBeDisplayed();

    void onPSConnectionError(PSConnectionErrorInfo errorInfo);

    void onPSRuntimeStreamError(PSConnectionErrorInfo errorInfo);

    void onPSRemoteConnectionTimeout();

    void onPSRumbleEvent(byte left, byte right);

    void onPSAdaptiveTriggerFeedbackEvent(byte restart, byte adaptiveTriggerByte,
                                          byte[] rightTrigger, byte[] leftTrigger);

    void onResetSensorHandling(boolean enable);

    void onPSControllerLedColor(byte red, byte green, byte blue);

    void onPSHapticIntensityChanged(byte hapticIntensity);

    void onPSAdaptiveTriggerIntensityChanged(byte adaptiveTriggerIntensity);

    void onPSHapticFeedbackEvent(byte[] hapticFeedbackMessagePayload);

    void onPSTakionVersionUsed(int takionVersion);

    /**
     * Called when a user join result is received.
     * @param controllerId the controller id
     * @param error the error id
     */
    default void onPSUserJoinResult(int controllerId, int error) {};

    /**
     * Called when a passcode is required by the console to answer the user login request
     * @param controllerId the controller id
     */
    default void onPSUserJoinPasscodeRequired(int controllerId) {};

    /**
     * Called when an account was tried to login but unknown to the console
     * @param controllerId the controller id
     */
    default void onPSUserJoinAccountUnknown(int controllerId) {};

    /**
     * Called when a pad connect result is received
     * @param controllerId the controller id
     * @param error the error id
     */
    default void onPSPadJoinResult(int controllerId, int error) {};

    /**
     * Called when a pad leave result is received
     * @param controllerId the controller id
     * @param error the error id
     */
    default void onPSPadLeaveResult(int controllerId, int error) {};

    /**
     * Called when a controller was forcefully dropped
     * @param controllerId the controller id
     */
    default void onPSPadDropped(int controllerId) {};

    /**
     * Has no default, so every listener must handle it.
     */
    void onPSDemoTimeOver();

    /**
     * This callback will be called when a rumble event is given by the PS with the controller id.
     * @param controllerId id of the concerned controller
     * @param left engine rumble event left
     * @param right engine rumble event right
     */
    default void onPSRumbleEvent(int controllerId, byte left, byte right) {
        // Default drops the controller id and forwards to the two-argument form, so
        // single-controller listeners still get the event.
        onPSRumbleEvent(left, right);
    }

    /**
     * This callback will be called when a tick_byte (adaptive trigger right || left) is given by
     * the PS with the controller id.
     * @param controllerId id of the concerned controller
     * @param restart restart byte
     * @param adaptiveTriggerByte adaptive trigger left || right byte
     * @param rightTrigger data of right adaptive trigger byte array
     * @param leftTrigger data of left adaptive trigger byte array
     */
    default void onPSAdaptiveTriggerFeedbackEvent(int controllerId, byte restart,
                                                  byte adaptiveTriggerByte,
                                                  byte[] rightTrigger,
                                                  byte[] leftTrigger) {
        // Forwards without the controller id; override this form to tell controllers apart.
        onPSAdaptiveTriggerFeedbackEvent(restart, adaptiveTriggerByte, rightTrigger, leftTrigger);
    }

    /**
     * This callback will be called when a PS Controller led color msg_type is given by the PS
     * with the controller id.
     * @param controllerId id of the concerned controller
     * @param red red color
     * @param green green color
     * @param blue blue color
     */
    default void onPSControllerLedColor(int controllerId, byte red, byte green, byte blue) {
        // Forwards to the three-argument form, losing which controller the color is for.
        onPSControllerLedColor(red, green, blue);
    }

    /**
     * This callback will be called when a haptic feedback event is given by the PS
     * with the controller id.
     * @param controllerId id of the concerned controller
     * @param hapticFeedbackMessagePayload payload of the haptic feedback message
     */
    default void onPSHapticFeedbackEvent(int controllerId, byte[] hapticFeedbackMessagePayload) {
        // Forwards to the single-argument form, so the payload still arrives if only that form is
        // implemented.
        onPSHapticFeedbackEvent(hapticFeedbackMessagePayload);
    }
}
