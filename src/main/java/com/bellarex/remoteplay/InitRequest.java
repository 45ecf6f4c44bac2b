/*
 * Builds the fixed bytes of a session init GET request for PS4 or PS5, chosen by isPS5, carrying
 * the regist key as given.
 */
package com.bellarex.remoteplay;

import java.nio.charset.StandardCharsets;

public final class InitRequest implements RequestPayload {
   private final byte[] payload;

   public InitRequest(InitParams params) {
      String strStartPost;
      String strVersion;
      if (params.isPS5) {
         strStartPost = "GET /sie/ps5/rp/sess/init HTTP/1.1\r\n";
         strVersion = "RP-Version: 1.0\r\n";
      } else {
         strStartPost = "GET /sie/ps4/rp/sess/init HTTP/1.1\r\n";
         strVersion = "RP-Version: 10.0\r\n";
      }

      // The regist key goes out as plain text, unlike in the ctrl request, and the empty line
      // after the version header ends the request.
      String strBasicData = strStartPost + "HOST: " + params.address.getHostAddress() + "\r\n" + "User-Agent: remoteplay Windows\r\n" + "Connection: close\r\n" + "Content-Length: 0\r\n" + "RP-Registkey: " + params.registKey + "\r\n" + strVersion + "\r\n";
      this.payload = strBasicData.getBytes(StandardCharsets.UTF_8);
   }

   @Override
   public final byte[] getPayload() {
      return this.payload;
   }
}
