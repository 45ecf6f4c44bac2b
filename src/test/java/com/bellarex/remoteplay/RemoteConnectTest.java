package com.bellarex.remoteplay;

import com.bellarex.remoteplay.connection.PSConnectionHandler;
import com.bellarex.remoteplay.connection.PSConnectionListener;
import com.bellarex.remoteplay.data.PsRemoteAccessInformation;
import com.bellarex.remoteplay.handler.video.VideoFrameDataBus;
import com.bellarex.remoteplay.registration.PSRegistrationModel;
import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.standin.AccountServerStandIn;
import com.bellarex.standin.ConsoleStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * C11 through ConnectionServiceBuilder against the account-server and console stand-ins: remote
 * connect up to a video frame on the bus, then disconnect.
 */
class RemoteConnectTest {

    /** The callback names up to onPSConnect or the first error (the recorder of {@link RemotePairingTest}). */
    static List<String> connectRemotely(PSConnectionHandler service, BlockingQueue<RemotePairingTest.Event> events, String duid, boolean isPS5) throws InterruptedException {
        service.connectRemotePlay(new PsRemoteAccessInformation("den-owner", "Bearer stand-in", duid),
                new PSRegistrationModel("Den", "Den", "", "", "", "den-owner", 7L, isPS5), new StreamSettings(isPS5, false));
        List<String> seen = new ArrayList<>();
        RemotePairingTest.Event event;
        do {
            event = events.poll(30, TimeUnit.SECONDS);
            seen.add(event == null ? "nothing" : event.name());
        } while (event != null && !event.name().equals("onPSConnect") && !event.name().equals("onPSConnectionError"));
        return seen;
    }

    /** The client for the README: {@code PS5|PS4 DUID [SECONDS]} connects remotely, counts video frames, disconnects. */
    public static void main(String[] args) throws Exception {
        BlockingQueue<RemotePairingTest.Event> events = new LinkedBlockingQueue<>();
        PSConnectionListener listener = RemotePairingTest.recorder(events);
        ConnectionServiceBuilder.initializeLib();
        PSConnectionHandler service = ConnectionServiceBuilder.buildConnectionService();
        service.registerListener(listener);
        List<String> calls = connectRemotely(service, events, args[1], args[0].equals("PS5"));
        System.out.println("CALLBACKS " + calls);
        if (calls.getLast().equals("onPSConnect")) {
            int frames = 0;
            long end = System.currentTimeMillis() + 1000L * (args.length > 2 ? Integer.parseInt(args[2]) : 3);
            while (System.currentTimeMillis() < end) {
                frames += VideoFrameDataBus.getInstance().getVideoDataQueue().poll(100, TimeUnit.MILLISECONDS) == null ? 0 : 1;
            }
            System.out.println("VIDEO FRAMES " + frames);
            service.disconnectRemotePlay();
            System.out.println("AFTER DISCONNECT " + events.poll(10, TimeUnit.SECONDS));
        }
        System.exit(0);
    }

    @Test
    void remoteConnectStreamsVideoAndDisconnectLeavesTheSession() throws Exception {
        try (ConsoleStandIn console = new ConsoleStandIn("--name", "Den", "--type", "PS5", "--bind", DiscoveryTest.loopbackAddress());
             AccountServerStandIn accountServer = new AccountServerStandIn(0)) {
            BlockingQueue<RemotePairingTest.Event> events = new LinkedBlockingQueue<>();
            PSConnectionListener listener = RemotePairingTest.recorder(events);
            PSConnectionHandler service = RemotePairingTest.startService(console, accountServer, listener);
            VideoFrameDataBus.getInstance().getVideoDataQueue().clear();
            try {
                assertEquals(List.of("onPSNatTesting", "onPSRemoteConnecting", "onPSLinking", "onPSTestingConnection", "onPSConnecting", "onPSTakionVersionUsed", "onPSConnect"),
                        connectRemotely(service, events, "duid-den", true));
                assertNotNull(VideoFrameDataBus.getInstance().getVideoDataQueue().poll(10, TimeUnit.SECONDS));

                // The client left the session once connected; the stream and the control channel end now.
                assertNotNull(DiscoveryTest.request(accountServer, "/members/me"));
                service.disconnectRemotePlay();
                RemotePairingTest.Event event;
                do {
                    event = events.poll(10, TimeUnit.SECONDS);
                } while (event != null && !event.name().equals("onPSDisconnect"));
                assertNotNull(event);
                assertFalse(service.isRemotePlaySessionActive());
            } finally {
                RemotePairingTest.stopService(service, listener);
            }
        }
    }
}
