/*
 * Checks video frame reassembly. VideoFrameData must rebuild a missing source unit from Cauchy
 * Reed-Solomon parity and return the same bytes on repeated reads. Both frame assemblers must push
 * ready frames onto the shared VideoFrameDataBus queue in frame-id order after a gap. Source units
 * are laid out as a 2-byte prefix whose second byte holds the padding count, then data, then zeros
 * up to the unit size. getVideoFrameData is expected to strip the prefix and padding and join the
 * units.
 */
package com.bellarex.remoteplay.handler.video;

import com.bellarex.jerasure.CauchyReedSolomonCodec;
import com.bellarex.remoteplay.BasicVideoFrameAssembler;
import com.bellarex.remoteplay.PayloadReader;
import com.bellarex.remoteplay.VideoFrameAssembler;
import com.bellarex.remoteplay.VideoFrameHandler;
import com.bellarex.remoteplay.message.video.VideoMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class VideoFrameDataTest {

    @Test
    void rebuildsALostSourceUnitFromTheParityUnit() {
        int unitSize = 12;
        byte[][] payloads = {{0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5}, {6, 7, 8, 9}, {10, 11, 12, 13, 14, 15}};
        // Each source unit is a 2-byte prefix (unitSize - length) plus its data, zero-padded to unitSize.
        byte[][] units = new byte[3][unitSize];
        for (int i = 0; i < 3; i++) {
            // Payload sizes 10, 4 and 6 give lengths 12, 6 and 8, so the padding counts are 0, 6
            // and 4 for a 12-byte unit.
            int length = payloads[i].length + 2;
            units[i][1] = (byte) (unitSize - length);
            System.arraycopy(payloads[i], 0, units[i], 2, payloads[i].length);
        }
        byte[][] parity = new byte[1][unitSize];
        // Three source units and one parity unit, each 12 bytes.
        CauchyReedSolomonCodec.getCauchyReedSolomonCodec(3, 1, unitSize).encode(units, parity);

        VideoFrameData frame = new VideoFrameData(7, 3, 1, unitSize, 0);
        // Unit 1 is never added; the parity unit sits at index 3, right after the three source
        // indexes.
        frame.addVideoFrameData(units[0], payloads[0].length + 2, 0);
        frame.addVideoFrameData(units[2], payloads[2].length + 2, 2);
        // Adding the parity unit must report the frame complete, since three of the four units are
        // then present.
        assertTrue(frame.addVideoFrameData(parity[0], unitSize, 3));

        // The three payloads joined in order, 20 bytes, with the lost middle one restored.
        assertArrayEquals(new byte[]{0, 0, 0, 1, 0x65, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, frame.getVideoFrameData());
    }

    @Test
    void aRebuiltFrameReadsTheSameWhenAskedForAgain() {
        // Both prefixes are 0, so there is no padding and the data is the last four bytes of each
        // unit.
        byte[][] units = {{0, 0, 0, 0, 0, 1}, {0, 0, 0x65, 1, 2, 3}};
        byte[][] parity = new byte[1][6];
        CauchyReedSolomonCodec.getCauchyReedSolomonCodec(2, 1, 6).encode(units, parity);
        VideoFrameData frame = new VideoFrameData(7, 2, 1, 6, 0);
        frame.addVideoFrameData(units[0], 6, 0);
        // Parity at index 2 replaces the missing second source unit.
        frame.addVideoFrameData(parity[0], 6, 2);
        byte[] first = frame.getVideoFrameData();
        // A second read must give equal bytes to the first.
        assertArrayEquals(first, frame.getVideoFrameData());
    }

    @Test
    void afterAWindowSkipTheAssemblerOffersEveryReadyFrameInOrder() {
        // A window of 4 makes frame 5 the one that lies past it.
        assertEquals(List.of(0, 2, 3, 5), offeredAfterAWindowSkip(new VideoFrameAssembler(List.of(), 4, false)));
    }

    @Test
    void afterAWindowSkipTheBasicAssemblerOffersEveryReadyFrameInOrder() {
        assertEquals(List.of(0, 2, 3, 5), offeredAfterAWindowSkip(new BasicVideoFrameAssembler(List.of(), 4, false)));
    }

    /** Frames of one unit each: 0, then 2 and 3 wait for the lost 1, and 5 lies past the window of 4. */
    private static List<Integer> offeredAfterAWindowSkip(VideoFrameHandler assembler) {
        // The queue is a shared singleton, so it is cleared first to keep frames from other tests
        // out of the count.
        BlockingQueue<VideoFrameData> queue = VideoFrameDataBus.getInstance().getVideoDataQueue();
        queue.clear();
        for (int frameId : new int[]{0, 2, 3, 5}) {
            // Legacy video packet: frame id at 3, unit 0 of 1 without FEC, the unit (prefix 0) at 21.
            byte[] packet = {2, 0, 0, 0, (byte) frameId, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x65};
            VideoMessage message = new VideoMessage(false);
            message.deserialize(new PayloadReader(packet, 0, packet.length));
            assembler.handleVideoMessage(message);
        }
        List<VideoFrameData> offered = new ArrayList<>();
        // drainTo takes everything queued at once, keeping the order the assembler offered the
        // frames in.
        queue.drainTo(offered);
        return offered.stream().map(VideoFrameData::getFrameId).toList();
    }
}
