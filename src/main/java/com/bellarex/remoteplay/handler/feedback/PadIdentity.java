/*
 * Reads and writes the pad index carried in the low two bits of an event code byte, whose top
 * three bits select the event kind. Only the buttons, state and touch kinds carry an index. Other
 * codes pass through stamp unchanged and report pad 0 from padIndexOf.
 */
package com.bellarex.remoteplay.handler.feedback;

public final class PadIdentity {

    public static final int MAX_PAD_INDEX = 3;

    private static final int EVENT_KIND_MASK = 0xE0;

    private static final int EVENT_KIND_BUTTONS = 0x80;

    private static final int EVENT_KIND_STATE = 0xA0;

    private static final int EVENT_KIND_TOUCH = 0xC0;

    private static final int PAD_INDEX_MASK = 0x03;

    private static final int PRESENCE_FIELD = 0x1F;

    private static final int PRESENCE_SET = 0x20;

    private static final int RECORD_LAST = 0x80;

    private PadIdentity() {
    }

    public static boolean carriesPadIndex(byte eventCode) {
        // The byte widens with sign extension, but the mask keeps only bits 5-7, so -96 yields
        // 0xA0.
        int kind = eventCode & EVENT_KIND_MASK;
        return kind == EVENT_KIND_BUTTONS
                || kind == EVENT_KIND_STATE
                || kind == EVENT_KIND_TOUCH;
    }

    /**
     * Validates the index even for kinds it will not change. For 0xA0 and pad 2 it returns 0xA2.
     */
    public static byte stamp(byte eventCode, int padIndex) {
        if (padIndex < 0 || padIndex > MAX_PAD_INDEX) {
            throw new IllegalArgumentException(
                    "padIndex must be 0.." + MAX_PAD_INDEX + " but was " + padIndex);
        }
        if (!carriesPadIndex(eventCode)) {
            return eventCode;
        }
        return (byte) ((eventCode & ~PAD_INDEX_MASK) | padIndex);
    }

    /**
     * Builds a two-byte buttons-kind event for the pad. The second byte is 0xBF when connected and
     * 0x9F when disconnected.
     */
    public static byte[] presenceEvent(int padIndex, boolean connected) {
        if (padIndex < 0 || padIndex > MAX_PAD_INDEX) {
            throw new IllegalArgumentException(
                    "padIndex must be 0.." + MAX_PAD_INDEX + " but was " + padIndex);
        }
        return new byte[]{
                (byte) (EVENT_KIND_BUTTONS | padIndex),
                (byte) (PRESENCE_FIELD | (connected ? PRESENCE_SET : 0) | RECORD_LAST)
        };
    }

    /**
     * Returns 0 for kinds without an index, so a result of 0 does not by itself mean the code
     * names pad 0.
     */
    public static int padIndexOf(byte eventCode) {
        return carriesPadIndex(eventCode) ? eventCode & PAD_INDEX_MASK : 0;
    }
}
