package com.bellarex.standin;

import com.bellarex.remoteplay.SecureRandomStrings;
import com.bellarex.remoteplay.SenkushaCipher;
import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.util.ByteUtil;
import com.bellarex.remoteplay.util.HexUtil;
import com.bellarex.remoteplay.util.HttpUtil;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The console stand-in's pairing part (in place of the console's): answers the regist request
 * ({@code POST /sie/ps5/rp/sess/rgst}, or ps4) on TCP 9295. It rebuilds the regist cipher from its
 * own PIN with the key index that body byte 397 picks, and decrypts the headers after the body's
 * 480 leading bytes. When they are the ones the library sends ({@code Client-Type},
 * {@code Np-AccountId}) it issues a new registration key and RP key and replies 200 with them
 * encrypted at counter 0; otherwise 403 with an {@code RP-Application-Reason}.
 */
final class PairingResponder {

    /** The Client-Type the library's regist request carries. */
    private static final String CLIENT_TYPE = "dabfa2ec873de5839bee8d3f4c0239c4282c07c25c6077a2931afcf0adc0d34f";

    private PairingResponder() {
    }

    static boolean answer(ConsoleStandIn console, ConsoleTcpServer.Request request, Socket socket) throws IOException {
        // The library's placeholder: on the LAN the regist nonce is the PIN's text.
        socket.getOutputStream().write(answer(console, request.body(), console.pin.getBytes(StandardCharsets.UTF_8)));
        return false;
    }

    /** The whole HTTP reply to a regist body, with the regist cipher made from nonce. */
    static byte[] answer(ConsoleStandIn console, byte[] body, byte[] nonce) {
        boolean isPS5 = console.type == DeviceType.PS5;
        SenkushaCipher cipher = null;
        Map<String, String> headers = Map.of();
        if (body.length > 480) {
            int keyIndex = body[397] & 31;
            cipher = isPS5 ? SecureRandomStrings.createRegistCipherPs5(nonce, keyIndex) : SecureRandomStrings.createRegistCipherPs4(nonce, keyIndex);
            headers = HttpUtil.getHttpHeaders(cipher.decryptAt(Arrays.copyOfRange(body, 480, body.length), 0));
        }
        if (!CLIENT_TYPE.equals(headers.get("Client-Type")) || headers.get("Np-AccountId") == null) {
            console.record("regist refused");
            // The reason value is a plain choice of this stand-in.
            return "HTTP/1.1 403 Forbidden\r\nRP-Application-Reason: 80108bff\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        }

        // Hex whose decoded text is hex: the wake-up credential and the session read it so.
        console.registKey = HexUtil.hexlify(HexUtil.hexlify(ByteUtil.getRandomBytes(4)).getBytes(StandardCharsets.US_ASCII));
        console.rpKey = HexUtil.hexlify(ByteUtil.getRandomBytes(16));
        String prefix = isPS5 ? "PS5-" : "PS4-";
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put(prefix + "RegistKey", console.registKey);
        reply.put("RP-Key", console.rpKey);
        reply.put(prefix + "Nickname", console.name);
        reply.put(prefix + "Mac", console.hostId.substring(4));
        byte[] encrypted = cipher.encryptAt(ByteUtil.httpHeadersToByteArray(reply), 0);
        console.record("regist accepted");
        String head = "HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: " + encrypted.length + "\r\n\r\n";
        return ByteUtil.concatenateArrays(head.getBytes(StandardCharsets.US_ASCII), encrypted);
    }
}
