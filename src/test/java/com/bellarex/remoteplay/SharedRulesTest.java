/*
 * Checks two shared rules: mapping a discovery host-type string to a DeviceType, and the forward
 * distance between two 16-bit frame ids, including the wrap past 65535.
 */
package com.bellarex.remoteplay;

import com.bellarex.remoteplay.data.DeviceType;
import com.bellarex.remoteplay.stats.FrameIdDistance;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SharedRulesTest {

    @Test
    void deviceTypeFromDiscoveryHostType() {
        assertEquals(DeviceType.PS5, DeviceType.getDeviceType("PS5"));
        assertEquals(DeviceType.PS4, DeviceType.getDeviceType("PS4"));
        // The discovery parser leaves the "\r" of a CRLF answer on the value.
        assertEquals(DeviceType.PS5, DeviceType.getDeviceType("PS5\r"));
        // Null and unknown strings both give null rather than throwing.
        assertNull(DeviceType.getDeviceType(null));
        assertNull(DeviceType.getDeviceType("PS3"));
    }

    @Test
    void frameIdDistanceAcrossTheSixteenBitWrap() {
        assertEquals(2, FrameIdDistance.forwardExpectedDelta(10, 12));
        // 65534 to 65535 to 0 to 1 is three steps across the wrap.
        assertEquals(3, FrameIdDistance.forwardExpectedDelta(65534, 1));
        // A backward step, with or without the wrap, never counts as positive.
        assertTrue(FrameIdDistance.forwardExpectedDelta(12, 10) <= 0);
        assertTrue(FrameIdDistance.forwardExpectedDelta(1, 65534) <= 0);
        // A negative id on either side yields 0.
        assertEquals(0, FrameIdDistance.forwardExpectedDelta(-1, 5));
        assertEquals(0, FrameIdDistance.forwardExpectedDelta(5, -1));
    }
}
