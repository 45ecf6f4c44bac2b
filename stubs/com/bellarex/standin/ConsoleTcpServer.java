package com.bellarex.standin;

import com.bellarex.remoteplay.data.RpConstants;
import com.bellarex.remoteplay.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.tinylog.Logger;

/**
 * The console stand-in's TCP 9295 part (in place of the console's HTTP server): reads one HTTP
 * request per connection and hands it by path to the part that answers it. A handler writes its
 * reply on the socket and returns whether it keeps the socket (the control connection stays open);
 * otherwise the socket is closed after it.
 */
final class ConsoleTcpServer implements AutoCloseable {

    /** One request as read; header names match without regard to case. */
    record Request(String method, String path, Map<String, String> headers, byte[] body) {
    }

    private final ConsoleStandIn console;
    private final ServerSocket server;

    ConsoleTcpServer(ConsoleStandIn console) throws IOException {
        this.console = console;
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(console.bindAddress), RpConstants.RP_CONTROL_PORT));
        Thread thread = new Thread(this::accept, "standin-tcp-" + RpConstants.RP_CONTROL_PORT);
        thread.setDaemon(true);
        thread.start();
    }

    /** One line per path; each part answers in its own file. */
    private boolean dispatch(Request request, Socket socket) throws IOException {
        return switch (request.path()) {
            case "/sie/ps5/rp/sess/rgst", "/sie/ps4/rp/sess/rgst" -> PairingResponder.answer(console, request, socket);
            case "/sie/ps5/rp/sess/init", "/sie/ps4/rp/sess/init", "/sce/rp/session" -> SessionResponder.init(console, request, socket);
            case "/sie/ps5/rp/sess/ctrl", "/sie/ps4/rp/sess/ctrl", "/sce/rp/session/ctrl" -> SessionResponder.ctrl(console, request, socket);
            default -> {
                socket.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                yield false;
            }
        };
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket), "standin-tcp-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    Logger.warn(e, "Console stand-in could not accept on TCP {}", RpConstants.RP_CONTROL_PORT);
                }
            }
        }
    }

    private void serve(Socket socket) {
        boolean kept = false;
        try {
            // Read unbuffered up to the blank line, so nothing after the request is taken from a
            // socket a handler keeps.
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                String text = head.toString(StandardCharsets.UTF_8);
                if (text.endsWith("\r\n\r\n") || text.endsWith("\n\n")) {
                    break;
                }
            }
            String text = head.toString(StandardCharsets.UTF_8);
            String[] requestLine = text.split("\r?\n", 2)[0].split(" ");
            if (requestLine.length < 2) {
                return;
            }
            Map<String, String> headers = HttpUtil.getHttpHeaders(text);
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0").trim()));
            console.record("TCP " + requestLine[0] + " " + requestLine[1]);
            kept = dispatch(new Request(requestLine[0], requestLine[1], headers, body), socket);
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Console stand-in could not answer on TCP {}", RpConstants.RP_CONTROL_PORT);
        } finally {
            if (!kept) {
                try {
                    socket.close();
                } catch (IOException _) {
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
