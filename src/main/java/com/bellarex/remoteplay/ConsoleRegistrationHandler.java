package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.FirmwareVersion;
import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.registration.PSRegistrationHandler;
import com.bellarex.remoteplay.registration.PSRegistrationListener;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.util.HttpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.tinylog.Logger;

/**
 * Pairs with a console on the LAN: the regist request of the remote pairing goes to the console's
 * HTTP port, with the regist cipher's nonce taken from the PIN the console shows (the only secret
 * both sides share here, as no account server hands out a nonce).
 */
public final class ConsoleRegistrationHandler implements PSRegistrationHandler {

    /**
     * Copy-on-write, so listeners may register or unregister while the worker thread is notifying;
     * each loop walks a snapshot.
     */
    private final List<PSRegistrationListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void registerListener(PSRegistrationListener registrationListener) {
        listeners.add(registrationListener);
    }

    @Override
    public void unregisterListener(PSRegistrationListener registrationListener) {
        listeners.remove(registrationListener);
    }

    @Override
    public void pairConsole(String host, String pin, int timeout) {
        // Without an account id or type: account id 0, and PS4, which PsDiscoverer takes for a
        // missing type.
        pairConsole(host, pin, 0, timeout, null, null);
    }

    /**
     * The timeout is in ms and bounds the connect and each read. The firmware version is not used.
     */
    @Override
    public void pairConsole(String host, String pin, long psnAccountID, int timeout, DeviceType consoleType, FirmwareVersion firmwareVersion) {
        Thread thread = new Thread(() -> {
            boolean isPS5 = DeviceType.PS5.equals(consoleType);
            // As in RudpClient.register: 480 random bytes lead the body, one of them picks the key.
            byte[] pinArea = new byte[480];
            (new SecureRandom()).nextBytes(pinArea);
            // Byte 397 reduced to its low 5 bits gives a key index in 0..31. For example, 0xA7
            // gives 7.
            int keyIndex = (pinArea[397] & 255) & 31;
            // Placeholder: the nonce is the PIN's text (the code does not say how a PIN enters the
            // derivation); the console stand-in does the same.
            byte[] nonce = pin.getBytes(StandardCharsets.UTF_8);
            SenkushaCipher cipher = isPS5 ? SecureRandomStrings.createRegistCipherPs5(nonce, keyIndex) : SecureRandomStrings.createRegistCipherPs4(nonce, keyIndex);

            byte[] response;
            // The socket is closed on every path, including a failed connect or read.
            try (Socket socket = new Socket()) {
                InetAddress address = InetAddress.getByName(host);
                // A timeout of 0 makes the connect and each read wait forever.
                socket.connect(new InetSocketAddress(address, RpConstants.RP_CONTROL_PORT), timeout);
                socket.setSoTimeout(timeout);
                socket.getOutputStream().write(new RegistRequest(new RegistParams(cipher, pinArea, isPS5, psnAccountID, address)).getPayload());
                // The request asks for "Connection: close", so the reply ends with the stream.
                response = socket.getInputStream().readAllBytes();
            } catch (IOException e) {
                Logger.warn("Console {} did not answer the regist request: {}", host, e.toString());
                // A connect or read failure and an empty reply are treated alike. Both reach the
                // listeners as onPSNotAnswering.
                response = new byte[0];
            }

            if (response.length == 0) {
                notifyListeners(listener -> listener.onPSNotAnswering(host, psnAccountID));
                return;
            }

            RegistResult result = RudpClient.readRegistResponse(response, cipher, isPS5);
            if (result == null) {
                // A reply that cannot be read is reported with code 200, which keeps it apart from
                // a non-200 reply from the console.
                notifyListeners(listener -> listener.onPSRegistrationError(HttpStatusCode.OK.code, "Regist key or RP-Key missing in the reply"));
            } else if (result.responseCode != HttpStatusCode.OK.code) {
                // This header may be missing; listeners then get an empty reason, never null.
                String reason = HttpUtil.getHttpHeaders(response).get("RP-Application-Reason");
                notifyListeners(listener -> listener.onPSRegistrationError(result.responseCode, reason == null ? "" : reason));
            } else {
                PSRegistrationModel model = new PSRegistrationModel(result.nickname, result.nickname, result.mac, result.registKey, result.rpKey, "", psnAccountID, isPS5);
                notifyListeners(listener -> listener.onPSRegistration(model));
            }
        }, "console-registration");
        // Daemon, so a pending pairing does not keep the JVM alive. pairConsole returns at once,
        // and results come only through the listeners, called on this thread.
        thread.setDaemon(true);
        thread.start();
    }

    private void notifyListeners(Consumer<PSRegistrationListener> consumer) {
        // An exception thrown by one listener stops the loop, so the remaining listeners are not
        // told, and it ends the thread.
        for (PSRegistrationListener listener : listeners) {
            consumer.accept(listener);
        }
    }
}
