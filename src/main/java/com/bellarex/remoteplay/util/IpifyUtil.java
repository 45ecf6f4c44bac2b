package com.bellarex.remoteplay.util;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class IpifyUtil {

    private IpifyUtil() {}

    /**
     * Asks ipify for this machine's public address, as plain text, through the shared client (so
     * the account-server setting in HttpUtil reaches it too). ipv4Only picks the IPv4-only host.
     */
    public static String getPublicIp(boolean ipv4Only) throws IOException {
        String url = ipv4Only ? "https://api.ipify.org" : "https://api64.ipify.org";
        // try-with-resources closes the response on both the success and the failure path.
        try (Response response = HttpUtil.getOkHttpClient().newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody body = response.body();
            // Any non-2xx status or a missing body becomes an IOException carrying the status
            // code.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("ipify answered " + response.code());
            }
            return body.string().trim();
        }
    }
}
