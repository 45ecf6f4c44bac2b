/*
 * Contract for running a remote play session with a console. Callers register listeners to receive
 * callbacks, then open a session either from a direct address or from remote access information,
 * each time together with a registration and stream settings. The remaining methods pause, resume
 * or end the session, and send audio, PIN, microphone, controller and user-login messages.
 */
package com.bellarex.remoteplay.connection;

import com.bellarex.remoteplay.data.PsIpAddress;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.message.audio.AudioMessage;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;

public interface PSConnectionHandler {

    void registerListener(PSConnectionListener listener);

    void unregisterListener(PSConnectionListener listener);

    void connectRemotePlay(PsIpAddress address, PSRegistrationModel registration, StreamSettings streamSettings);

    /**
     * Same inputs as the address overload, except that the console is identified through remote
     * access information instead of a PsIpAddress.
     */
    void connectRemotePlay(PsRemoteAccessInformation psInfo, PSRegistrationModel registration, StreamSettings streamSettings);

    void remoteRegisterRemotePlay(PsRemoteAccessInformation psInfo, long psnId,
                                  boolean isVR2, boolean isPSPlus);

    void disconnectRemotePlay();

    boolean dispose();

    boolean isRemotePlaySessionActive();

    void pauseRemotePlayConnection();

    void resumeRemotePlayConnection();

    void requestIdrFrame();

    void sendAudioFrame(AudioMessage audioMessage);

    void sendPin(String pin);

    void sendMicrophoneRequest();

    void sendMicrophoneStatus(boolean enable);

    void resetAudioQueue();

    void sendRestModeAndDisconnectFromConsole();

    void sendControllerConnection();

    void sendControllerJoin(int id);

    void sendControllerLeave(int id);

    void joinUser(long switchToUserId, int switchToUserIndex);

    void answerUserPasscode(int userId, String passcode);

    void cancelUserPasscode(int userId);
}
