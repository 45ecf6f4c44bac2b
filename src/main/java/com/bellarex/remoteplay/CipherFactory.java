package com.bellarex.remoteplay;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.Mac;
import org.bouncycastle.crypto.agreement.ECDHBasicAgreement;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.ec.CustomNamedCurves;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.generators.HKDFBytesGenerator;
import org.bouncycastle.crypto.modes.CTRModeCipher;
import org.bouncycastle.crypto.modes.SICBlockCipher;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.HKDFParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.BigIntegers;

/**
 * The Takion key exchange, the stream keys, packet MACs and payload encryption, and the remote
 * nonce cipher.
 *
 * PLACEHOLDERS: the curve, the signing key, the key derivation labels and the remote HMAC keys are
 * this project's own plain choices, not the console maker's values (the code does not hold those).
 * A console streams with this library only if it shares them, as the console stand-in does.
 */
public final class CipherFactory {
    /** Placeholder curve (not the console maker's), the same for every stage. */
    private static final ECDomainParameters CURVE = new ECDomainParameters(CustomNamedCurves.getByName("secp256r1"));
    /** Placeholder signing key (not the console maker's) of the HMAC-SHA256 public key signature. */
    private static final byte[] SIGNING_KEY = SecureRandomStrings.placeholderBytes("remoteplay placeholder ecdh signing key", 32);
    /** Placeholder HMAC keys (not the console maker's) of the remote nonce cipher. */
    private static final byte[] PS4_REMOTE_HMAC_KEY = SecureRandomStrings.placeholderBytes("remoteplay placeholder ps4 remote hmac key", 32);
    private static final byte[] PS5_REMOTE_HMAC_KEY = SecureRandomStrings.placeholderBytes("remoteplay placeholder ps5 remote hmac key", 32);

    /**
     * Only static methods; never instantiated.
     */
    private CipherFactory() {
    }

    /**
     * The stage is not used: every stage uses the same curve.
     */
    public static AsymmetricCipherKeyPair generateKeyPair(int stage) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(CURVE, new SecureRandom()));
        return generator.generateKeyPair();
    }

    /** The public point, uncompressed. */
    public static byte[] encodePublicKey(AsymmetricCipherKeyPair keyPair) {
        // Uncompressed encoding is 0x04 followed by X and Y, so 65 bytes on a 256-bit curve.
        return ((ECPublicKeyParameters) keyPair.getPublic()).getQ().getEncoded(false);
    }

    /** Placeholder signature: HMAC-SHA256 under the placeholder signing key over nonce and key; null on failure. */
    public static byte[] signPublicKey(byte[] nonce, byte[] publicKey) {
        try {
            // A failed HMAC becomes null, so callers must check the result before sending it.
            return SecureRandomStrings.hmacSha256(SIGNING_KEY, nonce, publicKey);
        } catch (IllegalStateException e) {
            return null;
        }
    }

    public static CipherParameters publicKeyParameters(byte[] publicKey, int stage) {
        // The stage is not used. decodePoint rejects bytes that are not a point on CURVE.
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), CURVE);
    }

    public static byte[] computeSharedSecret(AsymmetricKeyParameter privateKey, CipherParameters publicKey, int stage) {
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(privateKey);
        BigInteger secret = agreement.calculateAgreement(publicKey);
        // Padded to the field size, so the secret is always 32 bytes here with leading zeros kept.
        // Without the padding, a secret with a zero high byte would come out 31 bytes long and
        // give different keys.
        return BigIntegers.asUnsignedByteArray(agreement.getFieldSize(), secret);
    }

    public static SessionKeys deriveAudioCipher(byte[] nonce, byte[] secret) {
        return deriveKeys("remoteplay placeholder audio keys", nonce, secret);
    }

    public static SessionKeys deriveVideoCipher(byte[] nonce, byte[] secret) {
        return deriveKeys("remoteplay placeholder video keys", nonce, secret);
    }

    /** Placeholder derivation: HKDF-SHA256 (salt nonce, info label) gives the AES key, the IV and the MAC key. */
    private static SessionKeys deriveKeys(String label, byte[] nonce, byte[] secret) {
        HKDFBytesGenerator hkdf = new HKDFBytesGenerator(new SHA256Digest());
        hkdf.init(new HKDFParameters(secret, nonce, label.getBytes(StandardCharsets.UTF_8)));
        // 48 bytes are cut into three 16-byte pieces (0-15, 16-31, 32-47) and passed to
        // SessionKeys in that order. Both sides must use the same label, salt and split.
        byte[] out = new byte[48];
        hkdf.generateBytes(out, 0, out.length);
        return new SessionKeys(1, Arrays.copyOfRange(out, 0, 16), Arrays.copyOfRange(out, 16, 32), Arrays.copyOfRange(out, 32, 48));
    }

    /**
     * Writes the 4-byte GMAC tag of data (tag bytes zeroed first) at macOffset. The GMAC key is
     * initialKey and its IV the keys' IV with the counter XORed into the last 8 bytes, built in
     * work (16 bytes).
     */
    public static void applyMac(Mac mac, SessionKeys keys, long counter, byte[] data, int macOffset, byte[] work) {
        // The tag is computed over the packet with its own tag bytes zeroed, so a receiver must
        // zero them the same way before it recomputes and compares.
        Arrays.fill(data, macOffset, macOffset + 4, (byte) 0);
        System.arraycopy(keys.iv, 0, work, 0, 16);
        // Counter bytes go in little end last. For example, counter 0x0102 XORs 0x02 into work[15]
        // and 0x01 into work[14]; work[0..7] stay the keys' IV.
        for (int i = 0; i < 8; i++) {
            work[15 - i] ^= (byte) (counter >>> (8 * i));
        }
        mac.init(new ParametersWithIV(new KeyParameter(keys.initialKey), work));
        mac.update(data, 0, data.length);
        mac.doFinal(data, macOffset);
    }

    /**
     * AES-CTR keystream XORed into data in place, starting at the keystream's byte position; the
     * same call encrypts and decrypts.
     */
    public static void encryptInPlace(SessionKeys keys, long position, byte[] data) {
        // A fresh cipher on every call, so position is an absolute byte offset into the keystream.
        // Position 20 starts at byte 4 of block 1.
        CTRModeCipher ctr = SICBlockCipher.newInstance(AESEngine.newInstance());
        ctr.init(true, new ParametersWithIV(new KeyParameter(keys.key), keys.iv));
        ctr.seekTo(position);
        ctr.processBytes(data, 0, data.length, data, 0);
    }

    /** The cipher that turns the console's customData1 into the remote nonce, from the key and IV sent to it. */
    public static SenkushaCipher create(byte[] key, byte[] iv, boolean isPS5) {
        // Same key and IV for both consoles; only the HMAC key depends on the console type.
        return new SenkushaCipher(key, iv, isPS5 ? PS5_REMOTE_HMAC_KEY : PS4_REMOTE_HMAC_KEY);
    }
}
