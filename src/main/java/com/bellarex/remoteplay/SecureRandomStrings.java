package com.bellarex.remoteplay;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Random text, and the tables and derivations behind the registration and session ciphers.
 *
 * PLACEHOLDERS: the tables and the derivations in this class are this project's own plain choices,
 * not the console maker's values (the code does not hold those). A console pairs and streams with
 * this library only if it shares them, as the console stand-in in stubs/ does.
 */
public final class SecureRandomStrings {
    /**
     * One generator is shared by all calls.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * There are 62 characters, all ASCII, so each is one UTF-8 byte.
     */
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    /** Placeholder tables (not the console maker's): 16 rows of 32 columns, read by RegistRequest. */
    public static final int[] ps4Keys = unsigned(placeholderBytes("remoteplay placeholder ps4 regist nonce table", 16 * 32));
    /**
     * Each byte is widened to 0..255, so the table holds 16 * 32 = 512 values and none is
     * negative.
     */
    public static final int[] ps5Keys = unsigned(placeholderBytes("remoteplay placeholder ps5 regist nonce table", 16 * 32));

    /** Placeholder tables (not the console maker's): 32 rows of 112 bytes, picked by key index or offset. */
    private static final byte[] PS4_ROWS = placeholderBytes("remoteplay placeholder ps4 cipher rows", 32 * 112);
    /**
     * Each table is 32 * 112 = 3584 bytes; row() always returns 112 bytes from the offset it is
     * given.
     */
    private static final byte[] PS5_ROWS = placeholderBytes("remoteplay placeholder ps5 cipher rows", 32 * 112);
    /**
     * An empty row adds nothing to the HMAC input.
     */
    private static final byte[] NO_ROW = new byte[0];

    private SecureRandomStrings() {
    }

    /** Random letters and digits, one byte each in UTF-8. */
    public static String generate(int length) {
        StringBuilder text = new StringBuilder(length);
        // Each character is drawn uniformly from the 62; length 0 gives an empty string, and a
        // negative length makes the StringBuilder throw.
        for (int i = 0; i < length; i++) {
            text.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return text.toString();
    }

    /** The registration cipher: keyed by table row keyIndex (0..31) and the nonce. */
    public static SenkushaCipher createRegistCipherPs4(byte[] nonce, int keyIndex) {
        // keyIndex 0 to 31 picks the row at offset 0 to 3472.
        return deriveCipher(row(PS4_ROWS, 112 * keyIndex), nonce, NO_ROW, NO_ROW);
    }

    public static SenkushaCipher createRegistCipherPs5(byte[] nonce, int keyIndex) {
        return deriveCipher(row(PS5_ROWS, 112 * keyIndex), nonce, NO_ROW, NO_ROW);
    }

    /** The session (control channel) cipher from the RP key, the RP nonce and two row offsets. */
    public static SenkushaCipher createSessionCipherPs4(byte[] rpKey, byte[] nonce, int offset1, int offset2) {
        // These offsets are byte offsets rather than row indices, so they need not be multiples of
        // 112.
        return deriveCipher(rpKey, nonce, row(PS4_ROWS, offset1), row(PS4_ROWS, offset2));
    }

    public static SenkushaCipher createSessionCipherPs5(byte[] rpKey, byte[] nonce, int offset1, int offset2) {
        return deriveCipher(rpKey, nonce, row(PS5_ROWS, offset1), row(PS5_ROWS, offset2));
    }

    /** The session cipher of the older protocol versions, without table rows. */
    public static SenkushaCipher createLegacyCipher(byte[] rpKey, byte[] nonce) {
        // This is the same derivation with both rows empty, so only the RP key and the nonce feed
        // it.
        return deriveCipher(rpKey, nonce, NO_ROW, NO_ROW);
    }

    /** Placeholder derivation: AES key, nonce base and HMAC key are HMAC-SHA256 of secret over the rows and nonce. */
    private static SenkushaCipher deriveCipher(byte[] secret, byte[] nonce, byte[] row1, byte[] row2) {
        // The label bytes 1, 2 and 3 keep the three outputs apart even when the other inputs
        // match, e.g. when both rows are empty.
        byte[] aesKey = Arrays.copyOf(hmacSha256(secret, new byte[]{1}, row1, nonce), 16);
        byte[] nonceBase = Arrays.copyOf(hmacSha256(secret, new byte[]{2}, row2, nonce), 16);
        // The HMAC key keeps all 32 bytes, while the AES key and the nonce base are cut to 16.
        byte[] hmacKey = hmacSha256(secret, new byte[]{3}, row1, row2, nonce);
        return new SenkushaCipher(aesKey, nonceBase, hmacKey);
    }

    private static byte[] row(byte[] table, int offset) {
        // copyOfRange throws unless the offset lies between 0 and the table length.
        return Arrays.copyOfRange(table, offset, offset + 112);
    }

    static byte[] hmacSha256(byte[] key, byte[]... parts) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            // SecretKeySpec rejects an empty key array with an IllegalArgumentException, which is
            // not caught here.
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] part : parts) {
                mac.update(part);
            }
            return mac.doFinal();
        } catch (GeneralSecurityException e) {
            // HmacSHA256 and SHA-256 are required on every Java platform, so this is not expected;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /** Placeholder filler (not the console maker's values): a SHA-256 chain starting from label. */
    static byte[] placeholderBytes(String label, int length) {
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[length];
            byte[] block = label.getBytes(StandardCharsets.UTF_8);
            // Each round hashes the previous digest, starting from the label's bytes; e.g. a
            // length of 40 takes 2 rounds and keeps 8 bytes of the second.
            for (int pos = 0; pos < length; pos += 32) {
                block = sha256.digest(block);
                System.arraycopy(block, 0, out, pos, Math.min(32, length - pos));
            }
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int[] unsigned(byte[] bytes) {
        int[] values = new int[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // The mask makes 0xFF become 255 instead of -1.
            values[i] = bytes[i] & 0xFF;
        }
        return values;
    }
}
