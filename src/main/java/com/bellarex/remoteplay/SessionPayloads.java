/*
 * Chooses session URL templates, the session cipher and encrypted, Base64-encoded handshake fields
 * from a protocol version string. Only the exact strings "1.0" and "10.0" select their own
 * branches; any other version takes a legacy path, and a null version throws on equals. The URL
 * methods return templates that still need a host and port filled in. The build methods take a
 * SenkushaCipher, such as one from createCipher, encrypt their plain bytes at a caller-chosen
 * keyPosition, and encode the result.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.setting.StreamSettings;
import com.bellarex.remoteplay.util.ByteUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class SessionPayloads {

    public static String getSessionInitUrl(String version) {
        // The match is on exact strings, so "1.00" falls to the last template; %s and %d take the
        // host and port through String.format.
        return version.equals("1.0") ? "http://%s:%d/sie/ps5/rp/sess/init"
                : (version.equals("10.0") ? "http://%s:%d/sie/ps4/rp/sess/init"
                : "http://%s:%d/sce/rp/session");
    }

    // True when otherVersion is numerically lower than version; false if otherVersion is empty or not a number.
    public static boolean isVersionLessThan(String version, String otherVersion) {
        // The empty check runs before parsing, and a null otherVersion throws here.
        if (otherVersion.isEmpty()) {
            return false;
        }

        try {
            // version is parsed first, so a non-numeric version also returns false. Example:
            // version "10.0" and otherVersion "1.0" gives 1.0 < 10.0, which is true; "1.10" and
            // "1.1" compare equal as floats.
            float versionValue = Float.parseFloat(version);
            return Float.parseFloat(otherVersion) < versionValue;
        } catch (NumberFormatException ignored) {
            return false;
        }
    }

    // Newer protocols derive two key offsets from the top five bits of bytes 0 and 7 of ecdhSyn.
    public static SenkushaCipher createCipher(String version, byte[] ecdhSecret, byte[] ecdhSyn) {
        // Example: ecdhSyn[0] = 0xFF gives 255 >> 3 = 31, and 31 * 112 = 3472, while 0x07 gives 0,
        // so offsets run from 0 to 3472 in steps of 112. The & 0xFF stops negative bytes from
        // sign-extending, and both branches need ecdhSyn to hold at least 8 bytes.
        if (version.equals("1.0")) {
            return SecureRandomStrings.createSessionCipherPs5(ecdhSecret, ecdhSyn,
                    ((ecdhSyn[0] & 0xFF) >> 3) * 112,
                    ((ecdhSyn[7] & 0xFF) >> 3) * 112);
        }
        if (version.equals("10.0")) {
            return SecureRandomStrings.createSessionCipherPs4(ecdhSecret, ecdhSyn,
                    ((ecdhSyn[0] & 0xFF) >> 3) * 112,
                    ((ecdhSyn[7] & 0xFF) >> 3) * 112);
        }

        // The legacy path computes no offsets, so it does not index into ecdhSyn here.
        return SecureRandomStrings.createLegacyCipher(ecdhSecret, ecdhSyn);
    }

    public static String getSessionCtrlUrl(String version) {
        // Uses the same version mapping as getSessionInitUrl; change both together when a version
        // is added.
        return version.equals("1.0") ? "http://%s:%d/sie/ps5/rp/sess/ctrl"
                : (version.equals("10.0") ? "http://%s:%d/sie/ps4/rp/sess/ctrl"
                : "http://%s:%d/sce/rp/session/ctrl");
    }

    public static String buildInitPayload(SenkushaCipher cipher, String version, int keyPosition) {
        // Both layouts add 16 fixed bytes around the UUID (10 + 6 here, 9 + 7 below), so the plain
        // text has the same length on either path. A new UUID on each call changes the encrypted
        // field every time.
        if (version.equals("1.0") || version.equals("10.0")) {
            return Base64.getEncoder().encodeToString(
                    cipher.encryptAt(ByteUtil.concatenateArrays(
                            new byte[]{
                                    0, 24, 0, 0, 0, 7, 0, 64, 0, -128
                            },
                            ByteUtil.newUUID(),
                            new byte[]{
                                    -85, -85, -85, -85, -85, -85
                            }
                    ), keyPosition));
        }

        return Base64.getEncoder().encodeToString(
                cipher.encryptAt(ByteUtil.concatenateArrays(
                        new byte[]{
                                0, 24, 0, 0, 0, 7, 0, 0, -128
                        },
                        ByteUtil.newUUID(),
                        new byte[]{
                                48, 48, 48, 48, 48, 48, 48
                        }
                ), keyPosition));
    }

    public static String buildHostNamePayload(SenkushaCipher cipher, String version, int keyPosition) {
        // The plain text is a name string plus a zero terminator: 7 + 1 bytes for the newer
        // versions and 9 + 1 otherwise.
        if (version.equals("1.0") || version.equals("10.0")) {
            return Base64.getEncoder().encodeToString(
                    cipher.encryptAt(ByteUtil.concatenateArrays(
                            "Win10.0".getBytes(StandardCharsets.UTF_8),
                            new byte[]{0}
                    ), keyPosition));
        }

        return Base64.getEncoder().encodeToString(
                cipher.encryptAt(ByteUtil.concatenateArrays(
                        "Win10.0.0".getBytes(StandardCharsets.UTF_8),
                        new byte[]{0}
                ), keyPosition));
    }

    public static String buildCodecPayload(SenkushaCipher cipher, StreamSettings settings, int keyPosition) {
        byte[] payload;
        // HEVC and HDR choose the leading byte only when isPS5 holds: both give 3, HEVC alone
        // gives 2, and anything else, including HDR without HEVC, gives 1.
        if (settings.isPS5()) {
            if (settings.isHevcEnabled() && settings.isHdrEnabled()) {
                payload = new byte[]{3, 0, 0, 0};
            } else if (settings.isHevcEnabled() && !settings.isHdrEnabled()) {
                payload = new byte[]{2, 0, 0, 0};
            } else {
                payload = new byte[]{1, 0, 0, 0};
            }
        } else {
            // Outside that branch the leading byte is always 1, whatever the HEVC and HDR flags
            // say.
            payload = new byte[]{1, 0, 0, 0};
        }

        return Base64.getEncoder().encodeToString(
                cipher.encryptAt(payload, keyPosition));
    }
}
