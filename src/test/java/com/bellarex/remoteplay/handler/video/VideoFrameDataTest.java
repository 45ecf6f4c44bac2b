package com.bellarex.remoteplay.handler.video;

import com.bellarex.jerasure.CauchyReedSolomonCodec;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VideoFrameDataTest {

    @Test
    void rebuildsALostSourceUnitFromTheParityUnit() {
        int unitSize = 12;
        byte[][] payloads = {{0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5}, {6, 7, 8, 9}, {10, 11, 12, 13, 14, 15}};
        // Each source unit is a 2-byte prefix (unitSize - length) plus its data, zero-padded to unitSize.
        byte[][] units = new byte[3][unitSize];
        for (int i = 0; i < 3; i++) {
            int length = payloads[i].length + 2;
            units[i][1] = (byte) (unitSize - length);
            System.arraycopy(payloads[i], 0, units[i], 2, payloads[i].length);
        }
        byte[][] parity = new byte[1][unitSize];
        CauchyReedSolomonCodec.getCauchyReedSolomonCodec(3, 1, unitSize).encode(units, parity);

        VideoFrameData frame = new VideoFrameData(7, 3, 1, unitSize, 0);
        frame.addVideoFrameData(units[0], payloads[0].length + 2, 0);
        frame.addVideoFrameData(units[2], payloads[2].length + 2, 2);
        assertTrue(frame.addVideoFrameData(parity[0], unitSize, 3));

        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, frame.getVideoFrameData());
    }
}
