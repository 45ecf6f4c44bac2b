/*
 * AES-CFB encryption and decryption without padding, where each packet's 16-byte IV is derived
 * from a counter by HMAC-SHA256 under a separate key. decrypt uses and advances an internal
 * counter, so its calls must follow packet order. encryptAt and decryptAt take an explicit counter
 * and leave the internal one alone. Any crypto failure prints a stack trace and yields an empty
 * array.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.util.ByteUtil;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class SenkushaCipher {
    private final byte[] aesKey;
    public final byte[] nonceBase;
    private final byte[] hmacKey;
    /**
     * Next IV counter for decrypt; starts at 0 and rises by one per call.
     */
    private int counter;

    SenkushaCipher(final byte[] aesKey, final byte[] nonceBase, final byte[] hmacKey) {
        this.aesKey = aesKey;
        this.nonceBase = nonceBase;
        this.hmacKey = hmacKey;
        this.counter = 0;
    }

    /**
     * Builds a fresh Cipher per call; CFB without padding returns output of the same length as the
     * input.
     */
    public byte[] encryptAt(final byte[] plainText, final int counter) {
        try {
            final byte[] iv = deriveIv(counter);
            final Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(plainText);
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | BadPaddingException |
                 IllegalBlockSizeException | InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public byte[] decrypt(final byte[] encryptedAudio) {
        try{
            final byte[] iv = deriveIv(counter);
            // Incremented before the cipher is built, so a later failure still moves the next call
            // on to a new IV.
            counter++;

            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(encryptedAudio);
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Stateless form of decrypt, usable for packets whose counter is known but arrive out of
     * order.
     */
    public byte[] decryptAt(byte[] encrypted, int packetCounter) {
        try{
            final byte[] iv = deriveIv(packetCounter);
            Cipher cipher = Cipher.getInstance("AES/CFB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(encrypted);
        }
        catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException |
               InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    private byte[] deriveIv(final int blockCtr) throws InvalidKeyException, NoSuchAlgorithmException {
        final byte[] be = ByteUtil.toIntByteArray(blockCtr);
        // HMAC input is nonceBase, then four zero bytes, then the counter from
        // ByteUtil.toIntByteArray; the same counter always gives the same IV.
        final byte[] input = ByteUtil.concatenateArrays(nonceBase, new byte[4], be);

        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));

        final byte[] hmac = mac.doFinal(input);

        // take first 16 bytes of HMAC-SHA256
        final byte[] iv = new byte[16];
        // Keeps the first 16 of the 32 HMAC bytes, the length an AES IV needs.
        System.arraycopy(hmac, 0, iv, 0, iv.length);

        return iv;
    }
}
