/*
 * Builds the bytes of the session ctrl request, an HTTP-style GET whose RP-Auth, RP-Did, RP-OSType
 * and RP-StartBitrate values, plus RP-StreamingType on PS5, are each encrypted with the caller's
 * session cipher at successive counter positions and Base64 encoded. The bytes are fixed at
 * construction and returned by getPayload. counter stays public so RudpClient.openControl can read
 * the local position the cipher reached.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class CtrlRequest implements RequestPayload {
   private final byte[] payload;
   /**
    * Next cipher position. Values are encrypted at positions 0 through 4, and the extra step at
    * the end leaves it at 6 once the constructor returns.
    */
   public int counter = 0;

   public CtrlRequest(CtrlParams params) {
      byte[] regKey = HexUtil.unhexlify(params.registKey);
      // The RP-Auth plaintext is the hex-decoded regist key followed by eight zero bytes.
      byte[] rpAuth = ByteUtil.concatenateArrays(regKey, new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
      byte[] encryptedRpAuth = params.cipher.encryptAt(rpAuth, this.counter++);
      String base64RpAuth = Base64.getEncoder().encodeToString(encryptedRpAuth);
      byte[] udid = params.cipher.encryptAt(ByteUtil.concatenateArrays(new byte[]{0, 24, 0, 0, 0, 7, 0, 64, 0, -128}, ByteUtil.newUUID(), new byte[]{-85, -85, -85, -85, -85, -85}), this.counter++);
      String base64Udid = Base64.getEncoder().encodeToString(udid);
      String osName = "Win10.0";
      byte[] encryptedOs = params.cipher.encryptAt(ByteUtil.concatenateArrays(osName.getBytes(StandardCharsets.UTF_8), new byte[]{0}), this.counter++);
      String base64EncryptedOs = Base64.getEncoder().encodeToString(encryptedOs);
      byte[] encryptedStartBitrate = params.cipher.encryptAt(ByteUtil.toIntByteArray(0L), this.counter++);
      String base64StartBitrate = Base64.getEncoder().encodeToString(encryptedStartBitrate);
      String encryptedCodec = SessionPayloads.buildCodecPayload(params.cipher, params.streamSettings, this.counter++);
      String strStartPost = params.isPS5 ? "GET /sie/ps5/rp/sess/ctrl HTTP/1.1\r\n" : "GET /sie/ps4/rp/sess/ctrl HTTP/1.1\r\n";
      String strVersion = params.isPS5 ? "RP-Version: 1.0\r\n" : "RP-Version: 10.0\r\n";
      // PS4 requests carry no streaming-type header, yet the codec value is still encrypted above
      // and its counter position is still used.
      String strStreamingType = params.isPS5 ? "RP-StreamingType: " + encryptedCodec + "\r\n" : "";
      String strBasicData = strStartPost + "HOST: " + params.address.getHostAddress() + "\r\n" + "User-Agent: remoteplay Windows\r\n" + "Connection: keep-alive\r\n" + "Content-Length: 0\r\n" + "RP-Auth: " + base64RpAuth + "\r\n" + strVersion + "RP-Did: " + base64Udid + "\r\n" + "RP-ControllerType: 0\r\n" + "RP-ClientType: 11\r\n" + "RP-OSType: " + base64EncryptedOs + "\r\n" + "RP-ConPath: 1\r\n" + "RP-StartBitrate: " + base64StartBitrate + "\r\n" + strStreamingType + "RP-PadProcNo: 2\r\n" + "RP-SupportCmd: 040000\r\n\r\n";
      // One more position is skipped here, so openControl reports 6 as the local counter.
      ++this.counter;
      this.payload = strBasicData.getBytes(StandardCharsets.UTF_8);
   }

   @Override
   public final byte[] getPayload() {
      return this.payload;
   }
}
