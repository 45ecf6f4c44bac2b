/*
 * Builds a regist POST request whose body is the caller's pin area followed by a Client-Type and
 * Np-AccountId header block encrypted with the regist cipher at position 0. A nonce is derived
 * from the cipher's nonce base and a key table chosen by console kind. It is written in two halves
 * into the pin area, and an HTTP header block giving the body length is put in front.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.util.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class RegistRequest implements RequestPayload {
   private final byte[] payload;

   public RegistRequest(RegistParams params) {
      DeviceType deviceType;
      if (params.isPS5) {
         deviceType = DeviceType.PS5;
      } else {
         deviceType = DeviceType.PS4;
      }

      // The account id goes out as 8 little-endian bytes, Base64 encoded.
      ByteBuffer accountIdBuffer = ByteBuffer.allocate(8);
      accountIdBuffer.order(ByteOrder.LITTLE_ENDIAN);
      accountIdBuffer.putLong(params.accountId);
      String base64AccountId = Base64.getEncoder().encodeToString(accountIdBuffer.array());
      Map<String, String> httpHeaders = new HashMap<>();
      httpHeaders.put("Client-Type", "dabfa2ec873de5839bee8d3f4c0239c4282c07c25c6077a2931afcf0adc0d34f");
      httpHeaders.put("Np-AccountId", base64AccountId);
      byte[] httpHeaderBody = ByteUtil.httpHeadersToByteArray(httpHeaders);
      // Position 0 matches the decryptAt position that readRegistResponse uses on the reply.
      byte[] encryptedPayloadData = params.cipher.encryptAt(httpHeaderBody, 0);
      byte[] encryptedPayloadDataWithKey = ByteUtil.concatenateArrays(params.pin, encryptedPayloadData);
      // The top five bits of the first pin byte pick the table column, 0 to 31; a first byte of
      // 200 gives 25.
      int tableOffset = (params.pin[0] & 255) >> 3;
      byte[] nonceGenerated;
      if (DeviceType.PS5.equals(deviceType)) {
         nonceGenerated = this.deriveNoncePs5(params.cipher.nonceBase, tableOffset);
      } else {
         nonceGenerated = this.deriveNoncePs4(params.cipher.nonceBase, tableOffset);
      }

      // The derived nonce is split in two halves written at fixed payload offsets
      ByteBuffer buf = ByteBuffer.wrap(encryptedPayloadDataWithKey);
      byte[] firstHalf = new byte[8];
      byte[] secondHalf = new byte[8];
      System.arraycopy(nonceGenerated, 0, firstHalf, 0, firstHalf.length);
      System.arraycopy(nonceGenerated, 8, secondHalf, 0, secondHalf.length);
      // Offsets 199 and 401 lie inside the 480-byte pin area that register passes. The eight-byte
      // halves therefore overwrite pin bytes 199 to 206 and 401 to 408, and the ciphertext after
      // the pin is untouched.
      buf.position(199);
      buf.put(secondHalf);
      buf.position(401);
      buf.put(firstHalf);
      byte[] regstData = buf.array();
      String strStartPost = params.isPS5 ? "POST /sie/ps5/rp/sess/rgst HTTP/1.1\r\n" : "POST /sie/ps4/rp/sess/rgst HTTP/1.1\r\n";
      String strVersion = params.isPS5 ? "RP-Version: 1.0\r\n" : "RP-Version: 10.0\r\n";
      String strBasicData = strStartPost + "HOST: " + params.address.getHostAddress() + "\r\n" + "User-Agent: remoteplay Windows\r\n" + "Connection: close\r\n" + strVersion + "Content-Length: " + regstData.length + "\r\n" + "\r\n";
      byte[] strBasicDataBytes = strBasicData.getBytes(StandardCharsets.UTF_8);
      this.payload = ByteUtil.concatenateArrays(strBasicDataBytes, regstData);
   }

   /**
    * Column seed of rows 0 to 15 in a 32-wide table gives the XOR mask, and each byte is (base - i
    * + 43) XOR mask; base byte 10 at i = 2 gives 51 before the XOR. nonceBase must have at most 16
    * bytes, and the copies in the constructor need exactly 16.
    */
   private byte[] deriveNoncePs5(byte[] nonceBase, int seed) {
      byte[] nonceBaseXor = new byte[16];

      for(int i = 0; i < nonceBase.length; ++i) {
         int rowOffset = i << 5;
         nonceBaseXor[i] = (byte)SecureRandomStrings.ps5Keys[seed + rowOffset];
      }

      byte[] nonceBaseAdded = new byte[nonceBase.length];

      for(int i = 0; i < nonceBase.length; ++i) {
         nonceBaseAdded[i] = (byte)(nonceBase[i] - i + 43 ^ nonceBaseXor[i]);
      }

      return nonceBaseAdded;
   }

   /**
    * Same table walk over the PS4 table, but each byte is (base - i - 41) XOR mask; base 100 at i
    * = 1 gives 58 before the XOR.
    */
   private byte[] deriveNoncePs4(byte[] nonceBase, int seed) {
      byte[] nonceBaseXor = new byte[16];

      for(int i = 0; i < nonceBase.length; ++i) {
         int rowOffset = i << 5;
         nonceBaseXor[i] = (byte)SecureRandomStrings.ps4Keys[seed + rowOffset];
      }

      byte[] nonceBaseSubtracted = new byte[nonceBase.length];

      for(int i = 0; i < nonceBase.length; ++i) {
         nonceBaseSubtracted[i] = (byte)(nonceBase[i] - i - 41 ^ nonceBaseXor[i]);
      }

      return nonceBaseSubtracted;
   }

   @Override
   public final byte[] getPayload() {
      return this.payload;
   }
}
