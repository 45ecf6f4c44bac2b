/*
 * Checks two parts of HttpUtil. The first is parsing raw HTTP-style text into a status code, a
 * header map and body bytes. The second is the account-server base-address setting of its OkHttp
 * client. The second test runs a loopback HttpServer that records each request's Host header and
 * URI, and points the setting at it. It also makes every name lookup fail, so a request to a
 * foreign host can only succeed by reaching the base address.
 */
package com.bellarex.remoteplay.util;

import com.bellarex.remoteplay.HttpStatusCode;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class HttpUtilTest {

    @Test
    void readsStatusHeadersAndBodyOfReliableUdpReplies() {
        String ok = "HTTP/1.1 200 OK\r\nRP-Nonce: AAECAwQFBgc=\r\nContent-Length: 3\r\n\r\nxyz";
        assertEquals(HttpStatusCode.OK, HttpUtil.getStatusCode(ok));
        assertEquals(Map.of("RP-Nonce", "AAECAwQFBgc=", "Content-Length", "3"), HttpUtil.getHttpHeaders(ok));
        assertArrayEquals("xyz".getBytes(StandardCharsets.UTF_8), HttpUtil.getBodyPayload(ok.getBytes(StandardCharsets.UTF_8)));

        String refused = "HTTP/1.1 403 Forbidden\r\nRP-Application-Reason: 80108b09\r\n\r\n";
        assertEquals(403, HttpUtil.getStatusCode(refused).code);
        assertEquals("80108b09", HttpUtil.getHttpHeaders(refused).get("RP-Application-Reason"));

        // A decrypted regist body is header lines with no status line.
        Map<String, String> regist = HttpUtil.getHttpHeaders("PS5-Nickname: Den\r\nPS5-RegistKey: 3132\r\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("Den", regist.get("PS5-Nickname"));
        assertEquals("3132", regist.get("PS5-RegistKey"));
    }

    @Test
    void accountServerSettingSendsForeignHostsToTheBaseAddress() throws Exception {
        // A thread-safe list is needed because the handler adds to it from the server's thread
        // while the final assertion reads it on the test thread.
        CopyOnWriteArrayList<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port, and base is built from the port
        // actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI());
            // A 204 with length -1 sends no body, so each call only has a status to check.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // No name is ever resolved, so nothing can leave loopback even if the redirect failed.
        OkHttpClient client = HttpUtil.getOkHttpClient().newBuilder().dns(host -> { throw new UnknownHostException(host); }).build();
        System.setProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY, base);
        try {
            try (Response response = client.newCall(new Request.Builder().url("https://accounts.example.invalid/api/v2/clients?limit=5").build()).execute()) {
                assertEquals(204, response.code());
            }
            // A loopback address keeps its own port, so it is not redirected.
            try (Response response = client.newCall(new Request.Builder().url(base + "/direct").build()).execute()) {
                assertEquals(204, response.code());
            }
        } finally {
            // The property is JVM-wide, so it is cleared even when an assertion fails and does not
            // outlive this test.
            System.clearProperty(HttpUtil.ACCOUNT_SERVER_PROPERTY);
            server.stop(0);
        }
        // Order matters here. The foreign request comes first, still carrying its own Host, path
        // and query. The direct one follows with its host and port.
        assertEquals(List.of("accounts.example.invalid /api/v2/clients?limit=5", "127.0.0.1:" + server.getAddress().getPort() + " /direct"), seen);
    }
}
