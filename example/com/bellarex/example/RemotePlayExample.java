package com.bellarex.example;

import com.bellarex.remoteplay.ConnectionServiceBuilder;
import com.bellarex.remoteplay.DiscoverServiceBuilder;
import com.bellarex.remoteplay.RegistrationServiceBuilder;
import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.data.VideoHeaderInfo;
import com.bellarex.remoteplay.data.PsIpAddress;
import com.bellarex.remoteplay.discovery.PSDiscoveryHandler;
import com.bellarex.remoteplay.handler.video.VideoFrameData;
import com.bellarex.remoteplay.handler.video.VideoFrameDataBus;
import com.bellarex.remoteplay.registration.PSRegistrationHandler;
import com.bellarex.remoteplay.registration.PSRegistrationListener;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Using the library: pairs with a PS5 by its PIN, connects on the LAN with the model it got,
 * prints every listener callback, the resolution and the video frames that arrive in a few seconds, then
 * disconnects. Arguments: {@code IP PIN [SECONDS]}.
 */
public final class RemotePlayExample {

    public static void main(String[] args) throws Exception {
        String ip = args[0];
        // IP and PIN are required; the duration defaults to 5 seconds.
        int seconds = args.length > 2 ? Integer.parseInt(args[2]) : 5;
        ConnectionServiceBuilder.initializeLib();
        // Finding a console is the discovery service's job (broadcast search, wake-up); here the address is known.
        PSDiscoveryHandler discovery = DiscoverServiceBuilder.buildDiscoverService();
        PSRegistrationHandler registration = RegistrationServiceBuilder.buildRegistrationService();
        PSConnectionHandler connection = ConnectionServiceBuilder.buildConnectionService();

        CompletableFuture<PSRegistrationModel> paired = new CompletableFuture<>();
        PSRegistrationListener pairing = new PSRegistrationListener() {
            public void onPSRegistration(PSRegistrationModel model) {
                // Only the first completion counts; later pairing callbacks leave the future
                // unchanged.
                paired.complete(model);
            }

            public void onPSRegistrationError(int errorCode, String error) {
                paired.completeExceptionally(new IllegalStateException("pairing refused: " + errorCode + " " + error));
            }

            public void onPSNotAnswering(String host, long accountId) {
                paired.completeExceptionally(new IllegalStateException("no answer from " + host));
            }
        };
        // Registered before pairConsole so that an early answer is not missed.
        registration.registerListener(pairing);
        registration.pairConsole(ip, args[1], 0L, 3000, DeviceType.PS5, null);
        // Waits at most 10 s. A timeout throws TimeoutException, and a refusal or no answer throws
        // ExecutionException wrapping the IllegalStateException.
        PSRegistrationModel model = paired.get(10, TimeUnit.SECONDS);
        System.out.println("paired with " + model.getNickname());

        // The listener has some 35 callbacks; this one prints each as it comes.
        CountDownLatch connected = new CountDownLatch(1);
        PSConnectionListener listener = (PSConnectionListener) Proxy.newProxyInstance(RemotePlayExample.class.getClassLoader(), new Class<?>[]{PSConnectionListener.class}, (proxy, method, arguments) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here rather than printed: equals is identity,
                // hashCode is the identity hash and toString is "listener". Returning null for
                // equals or hashCode would throw NullPointerException, because their results are
                // primitives.
                return method.getName().equals("equals") ? proxy == arguments[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
            }
            System.out.println("callback " + method.getName() + (arguments == null ? "" : " " + Arrays.toString(arguments)));
            if (method.getName().equals("onPSConnect")) {
                connected.countDown();
            }
            // Null suits void callbacks only; a listener method with a primitive return type would
            // throw NullPointerException here.
            return null;
        });
        // Registered before connecting so that onPSConnect cannot arrive unseen.
        connection.registerListener(listener);
        connection.connectRemotePlay(new PsIpAddress(ip), model, new StreamSettings(true, false));
        if (connected.await(30, TimeUnit.SECONDS)) {
            // The bus gets a new queue when a stream starts, so it is fetched after onPSConnect.
            BlockingQueue<VideoFrameData> frames = VideoFrameDataBus.getInstance().getVideoDataQueue();
            // The bus holds resolution listeners weakly: this one is kept until it is removed below.
            Consumer<VideoHeaderInfo> resolution = info -> System.out.println("resolution " + info.getVideoHeader().getWidth() + "x" + info.getVideoHeader().getHeight());
            VideoFrameDataBus.getInstance().registerResolutionPayloadListener(resolution);
            int count = 0;
            long bytes = 0;
            // Multiplying by 1000L keeps the product in long, so 5 seconds gives 5000 ms.
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                // The 100 ms timeout lets the loop check the deadline even when no frames arrive,
                // so it may run up to 100 ms past the end.
                VideoFrameData frame = frames.poll(100, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    // Annex-B bytes; null when lost units could not be rebuilt from the parity units.
                    byte[] data = frame.getVideoFrameData();
                    System.out.println("video frame " + frame.getFrameId() + ": " + (data == null ? "not rebuilt" : data.length + " bytes"));
                    count++;
                    // Frames that were not rebuilt are counted but add 0 bytes.
                    bytes += data == null ? 0 : data.length;
                }
            }
            VideoFrameDataBus.getInstance().removeResolutionPayloadListener(resolution);
            System.out.println("video frames in " + seconds + " s: " + count + ", " + bytes + " bytes");
            connection.disconnectRemotePlay();
            // Leaves a second for callbacks that follow the disconnect to print before
            // System.exit.
            Thread.sleep(1000);
        } else {
            System.out.println("no onPSConnect within 30 s");
        }
        connection.unregisterListener(listener);
        registration.unregisterListener(pairing);
        // Ends the JVM whatever threads the services still run.
        System.exit(0);
    }
}
