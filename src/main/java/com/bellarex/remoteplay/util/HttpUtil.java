package com.bellarex.remoteplay.util;

import com.bellarex.remoteplay.HttpStatusCode;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class HttpUtil {

    /**
     * When set to a base address such as http://127.0.0.1:8080, every request of the shared client
     * whose host is not loopback goes to that base instead, with the same path and query; the Host
     * header keeps the name first addressed. WebSocket calls pass the same interceptor.
     */
    public static final String ACCOUNT_SERVER_PROPERTY = "remoteplay.accountServer";

    private static OkHttpClient okHttpClient;
    private static OkHttpClient consoleOkHttpClient;

    private HttpUtil() {}

    /**
     * The shared client for the account servers; PSConnectionService.dispose shuts its dispatcher
     * down.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                Request request = chain.request();
                String base = System.getProperty(ACCOUNT_SERVER_PROPERTY);
                // The property is read on every request, so setting or clearing it takes effect
                // without rebuilding the cached client.
                if (base == null || base.isBlank() || isLoopback(request.url().host())) {
                    return chain.proceed(request);
                }
                // HttpUrl.get throws IllegalArgumentException for a malformed base. Only its
                // scheme, host and port are used, so any path on the base is dropped.
                HttpUrl baseUrl = HttpUrl.get(base);
                HttpUrl url = request.url().newBuilder().scheme(baseUrl.scheme()).host(baseUrl.host()).port(baseUrl.port()).build();
                String host = request.header("Host");
                // A Host header already on the request wins. Otherwise the first host name is
                // used, without its port.
                return chain.proceed(request.newBuilder().url(url).header("Host", host != null ? host : request.url().host()).build());
            }).build();
        }
        return okHttpClient;
    }

    /**
     * The client for the console's own HTTP on port 9295; it is never redirected.
     */
    public static synchronized OkHttpClient getConsoleOkHttpClient() {
        if (consoleOkHttpClient == null) {
            consoleOkHttpClient = new OkHttpClient();
        }
        return consoleOkHttpClient;
    }

    /**
     * ofLiteral does no name lookup. Any name other than "localhost" throws, so it counts as not
     * loopback.
     */
    private static boolean isLoopback(String host) {
        if (host.equalsIgnoreCase("localhost")) {
            return true;
        }
        try {
            return InetAddress.ofLiteral(host).isLoopbackAddress();
        } catch (IllegalArgumentException _) {
            return false;
        }
    }

    /**
     * The number after the protocol on the first line, e.g. 403 for "HTTP/1.1 403 Forbidden";
     * null when the first line carries no number there.
     */
    public static HttpStatusCode getStatusCode(String response) {
        // The limit of 2 splits off only the first line. An empty response leaves one field, so
        // the result is null.
        String[] statusLine = response.split("\r?\n", 2)[0].trim().split("\\s+");
        try {
            return statusLine.length < 2 ? null : new HttpStatusCode(Integer.parseInt(statusLine[1]));
        } catch (NumberFormatException _) {
            return null;
        }
    }

    /**
     * The "Name: value" lines up to the first blank line; a status line and other lines without
     * a colon are skipped. Names are matched without regard to case.
     */
    public static Map<String, String> getHttpHeaders(String response) {
        Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        // Lines end with LF or CRLF. A leading blank line ends the loop at once and gives an empty
        // map.
        for (String line : response.split("\r?\n")) {
            if (line.isEmpty()) {
                break;
            }
            int colon = line.indexOf(':');
            // colon > 0 skips lines that start with a colon. The value keeps later colons: "Host:
            // a:80" gives "a:80". A repeated name keeps its last value.
            if (colon > 0 && !line.startsWith("HTTP/")) {
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    public static Map<String, String> getHttpHeaders(byte[] response) {
        return getHttpHeaders(new String(response, StandardCharsets.UTF_8));
    }

    /**
     * The bytes after the blank line that ends the headers; empty when there is none.
     */
    public static byte[] getBodyPayload(byte[] response) {
        // Either LF LF or CR LF CR LF ends the headers, whichever comes first. A separator at the
        // very end gives an empty body.
        for (int i = 0; i + 1 < response.length; i++) {
            if (response[i] == '\n' && response[i + 1] == '\n') {
                return Arrays.copyOfRange(response, i + 2, response.length);
            }
            if (i + 3 < response.length && response[i] == '\r' && response[i + 1] == '\n' && response[i + 2] == '\r' && response[i + 3] == '\n') {
                return Arrays.copyOfRange(response, i + 4, response.length);
            }
        }
        return new byte[0];
    }
}
