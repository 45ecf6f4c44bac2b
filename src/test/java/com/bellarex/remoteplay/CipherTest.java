/*
 * Checks the session and registration ciphers and the CipherFactory primitives by round trips.
 * Each test builds both ends from the same inputs, sends data one way and back, and asserts that a
 * changed key, nonce or payload byte changes the result. Every test uses the fixed 16-byte ASCII
 * RP_KEY and NONCE, and none uses the network.
 */
package com.bellarex.remoteplay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.macs.GMac;
import org.bouncycastle.crypto.modes.GCMBlockCipher;
import org.junit.jupiter.api.Test;

class CipherTest {
    private static final byte[] RP_KEY = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
    private static final byte[] NONCE = "fedcba9876543210".getBytes(StandardCharsets.UTF_8);

    @Test
    void sessionCiphersFromTheSameInputsReadEachOthersHeaders() {
        SenkushaCipher client = SessionPayloads.createCipher("1.0", RP_KEY, NONCE);
        // Each offset is 112 times the top five bits of a nonce byte. NONCE[0] is 'f' (0x66), and
        // 0x66 >> 3 = 12, giving 1344. NONCE[7] is '8' (0x38), and 0x38 >> 3 = 7, giving 784.
        SenkushaCipher console = SecureRandomStrings.createSessionCipherPs5(RP_KEY, NONCE,
                112 * ((NONCE[0] & 0xFF) >> 3), 112 * ((NONCE[7] & 0xFF) >> 3));
        byte[] headers = "RP-Auth: abc\r\nRP-Version: 1.0\r\n\r\n".getBytes(StandardCharsets.UTF_8);

        // Both sides use the same counter in each direction (3, then 4), so encryptAt and
        // decryptAt must be given matching positions.
        assertArrayEquals(headers, console.decryptAt(client.encryptAt(headers, 3), 3));
        assertArrayEquals(headers, client.decryptAt(console.encryptAt(headers, 4), 4));
        SenkushaCipher wrongKey = SessionPayloads.createCipher("1.0", "another rp key!!".getBytes(StandardCharsets.UTF_8), NONCE);
        // Only the RP key differs here, so the mismatch shows that the key enters the keystream.
        assertFalse(Arrays.equals(headers, wrongKey.decryptAt(client.encryptAt(headers, 3), 3)));
    }

    @Test
    void ecdhGivesBothSidesTheSameKeysAndSignaturesBindTheNonce() {
        // The same stage value goes to every key call on both sides.
        int stage = 9;
        AsymmetricCipherKeyPair client = CipherFactory.generateKeyPair(stage);
        AsymmetricCipherKeyPair console = CipherFactory.generateKeyPair(stage);
        byte[] clientPub = CipherFactory.encodePublicKey(client);
        byte[] consolePub = CipherFactory.encodePublicKey(console);
        // Each side combines its own private key with the other side's public key, decoded by
        // publicKeyParameters. The equal derived keys asserted below show that the two secrets
        // match.
        byte[] clientSecret = CipherFactory.computeSharedSecret(client.getPrivate(), CipherFactory.publicKeyParameters(consolePub, stage), stage);
        byte[] consoleSecret = CipherFactory.computeSharedSecret(console.getPrivate(), CipherFactory.publicKeyParameters(clientPub, stage), stage);

        SessionKeys clientAudio = CipherFactory.deriveAudioCipher(NONCE, clientSecret);
        SessionKeys consoleAudio = CipherFactory.deriveAudioCipher(NONCE, consoleSecret);
        SessionKeys clientVideo = CipherFactory.deriveVideoCipher(NONCE, clientSecret);
        SessionKeys consoleVideo = CipherFactory.deriveVideoCipher(NONCE, consoleSecret);
        assertArrayEquals(clientAudio.key, consoleAudio.key);
        assertArrayEquals(clientAudio.initialKey, consoleAudio.initialKey);
        // Audio and video derivation from the same inputs must give different keys.
        assertFalse(Arrays.equals(clientAudio.key, clientVideo.key));
        byte[] payload = "video payload bytes".getBytes(StandardCharsets.UTF_8);
        byte[] data = payload.clone();
        // Applying encryptInPlace twice at the same position restores the payload, as a keystream
        // XOR does. This also shows that the console and client video keys agree.
        CipherFactory.encryptInPlace(consoleVideo, 4096 + 16, data);
        assertFalse(Arrays.equals(payload, data));
        CipherFactory.encryptInPlace(clientVideo, 4096 + 16, data);
        assertArrayEquals(payload, data);

        byte[] signature = CipherFactory.signPublicKey(NONCE, consolePub);
        // Signing is deterministic: a copy of the nonce gives the same signature, while RP_KEY in
        // the nonce's place gives a different one.
        assertArrayEquals(signature, CipherFactory.signPublicKey(NONCE.clone(), consolePub));
        assertFalse(Arrays.equals(signature, CipherFactory.signPublicKey(RP_KEY, consolePub)));
    }

    @Test
    void macTagCoversEveryPayloadByte() {
        // RP_KEY is passed where a shared secret goes; the test checks only that the MAC agrees
        // with itself.
        SessionKeys keys = CipherFactory.deriveAudioCipher(NONCE, RP_KEY);
        byte[] packet = new byte[40];
        Arrays.fill(packet, 13, 40, (byte) 7);
        // The tag is read from bytes 5 to 8, four bytes, which matches newGMac's 32-bit size.
        CipherFactory.applyMac(newGMac(), keys, 32, packet, 5, new byte[16]);
        byte[] tag = Arrays.copyOfRange(packet, 5, 9);

        byte[] received = packet.clone();
        // Recomputing over a copy that already holds the tag gives the same tag, so the tag bytes
        // do not feed the MAC.
        CipherFactory.applyMac(newGMac(), keys, 32, received, 5, new byte[16]);
        assertArrayEquals(tag, Arrays.copyOfRange(received, 5, 9));
        // Flipping one bit at byte 30, inside the filled range 13 to 39, must change the tag.
        received[30] ^= 1;
        CipherFactory.applyMac(newGMac(), keys, 32, received, 5, new byte[16]);
        assertFalse(Arrays.equals(tag, Arrays.copyOfRange(received, 5, 9)));
    }

    @Test
    void registNonceReadsTheTablesForEveryColumn() {
        for (boolean isPS5 : new boolean[]{true, false}) {
            // Each table is read with 32 entries per row: the entry for nonce byte i in a given
            // column is column + 32 * i.
            int[] table = isPS5 ? SecureRandomStrings.ps5Keys : SecureRandomStrings.ps4Keys;
            SenkushaCipher cipher = isPS5 ? SecureRandomStrings.createRegistCipherPs5(NONCE, 31) : SecureRandomStrings.createRegistCipherPs4(NONCE, 31);
            for (int column = 0; column < 32; column++) {
                byte[] pin = new byte[480];
                // Setting pin[0] to column << 3 runs the payload once for each of the 32 columns.
                pin[0] = (byte) (column << 3);
                byte[] payload = new RegistRequest(new RegistParams(cipher, pin, isPS5, 1L, InetAddress.getLoopbackAddress())).getPayload();
                // ISO-8859-1 maps each byte to one char, so indexOf gives a byte offset, and the
                // +4 skips the blank line to reach the body.
                int body = new String(payload, StandardCharsets.ISO_8859_1).indexOf("\r\n\r\n") + 4;
                // What the console reads back: the two halves at 401 and 199, undone with the same table column.
                byte[] derived = new byte[16];
                for (int i = 0; i < 16; i++) {
                    derived[i] = payload[body + (i < 8 ? 401 + i : 199 + i - 8)];
                    // The step XORs the byte with the table entry, then adds i and -43 (PS5) or
                    // +41 (PS4). The byte cast wraps the sum modulo 256.
                    derived[i] = (byte) ((derived[i] ^ table[column + 32 * i]) + i + (isPS5 ? -43 : 41));
                }
                assertArrayEquals(cipher.nonceBase, derived);
            }
        }
    }

    private static GMac newGMac() {
        // A new GMac is built for each call. The 32 is the MAC size in bits, which is the 4-byte
        // tag the MAC test reads.
        return new GMac(GCMBlockCipher.newInstance(AESEngine.newInstance()), 32);
    }
}
