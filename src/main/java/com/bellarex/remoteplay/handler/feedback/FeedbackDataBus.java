/*
 * Builds fixed-layout feedback packets for up to four pads and passes them to one queue that every
 * pad shares. Each pad's instance holds a 28-byte template that is filled once, in the
 * constructor. Every offer call copies the template behind a one-byte tag, writes the LT, RT, TPAD
 * and MIC values into the copy, and offers the copy to the queue without blocking. The motion
 * variant also writes packed gyro, accel and orientation readings into the copy. A consumer drains
 * the queue through getFeedbackDataQueue, and resetFeedbackDataBus or dispose empties it for all
 * pads at once.
 */
package com.bellarex.remoteplay.handler.feedback;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class FeedbackDataBus {

   
    /**
     * Must equal PadIdentity.MAX_PAD_INDEX + 1, because the constructor stamps the pad index
     * through PadIdentity, which rejects any index above 3.
     */
    public static final int MAX_PAD_COUNT = 4;

    /**
     * Static, so packets from every pad instance land in this single queue in offer order. With a
     * capacity of 100, offer returns false while the queue is full and the packet is dropped; the
     * offer methods ignore that result.
     */
    private static final BlockingQueue<byte[]> FEEDBACK_DATA_QUEUE = new ArrayBlockingQueue<>(100, false);

    /**
     * Holds one lazily created instance per pad index; a slot stays null until getInstance first
     * asks for that index.
     */
    private static final FeedbackDataBus[] INSTANCES = new FeedbackDataBus[MAX_PAD_COUNT];

    public static FeedbackDataBus getInstance() {
        return getInstance(0);
    }

    /**
     * Rejects indices outside 0..3, then reads the slot. Only if it is empty does it recheck under
     * the class lock before creating, so two threads racing on the first call for the same index
     * end up sharing one instance.
     */
    public static FeedbackDataBus getInstance(int padIndex) {
        if (padIndex < 0 || padIndex >= MAX_PAD_COUNT) {
            throw new IllegalArgumentException("padIndex must be 0.." + (MAX_PAD_COUNT - 1) + " but was " + padIndex);
        }

        FeedbackDataBus instance = INSTANCES[padIndex];
        if (instance == null) {
            synchronized (FeedbackDataBus.class) {
                instance = INSTANCES[padIndex];
                if (instance == null) {
                    instance = new FeedbackDataBus(padIndex);
                    INSTANCES[padIndex] = instance;
                }
            }
        }
        return instance;
    }

    /**
     * Field initializers, including the feedbackState array, run before this body even though they
     * are declared below it. Byte 0 is -96, whose top bits 0xA0 are a kind that PadIdentity.stamp
     * accepts, so the pad index replaces its low two bits: pad 2 gives 0xA2.
     */
    private FeedbackDataBus(int padIndex) {
        this.padIndex = padIndex;
        this.feedbackState[0] = PadIdentity.stamp((byte) -96, padIndex);
        this.feedbackState[1] = -1;
        this.feedbackState[2] = Byte.MAX_VALUE;
        this.feedbackState[3] = -1;
        this.feedbackState[4] = Byte.MAX_VALUE;
        this.feedbackState[5] = -1;
        this.feedbackState[6] = Byte.MAX_VALUE;
        this.feedbackState[7] = -1;
        this.feedbackState[8] = Byte.MAX_VALUE;
        this.feedbackState[9] = -103;
        this.feedbackState[10] = -103;
        this.feedbackState[11] = -1;
        this.feedbackState[12] = Byte.MAX_VALUE;
        this.feedbackState[13] = -2;
        this.feedbackState[14] = -9;
        this.feedbackState[15] = -17;
        this.feedbackState[16] = 31;
        this.feedbackState[17] = 0;
        this.feedbackState[18] = 0;
        this.feedbackState[19] = 0;
        this.feedbackState[20] = 0;
        this.feedbackState[21] = 0;
        this.feedbackState[22] = 0;
        this.feedbackState[23] = 0;
        this.feedbackState[24] = 0;
        this.feedbackState[25] = 0;
        this.feedbackState[26] = 0;
        this.feedbackState[27] = 1;
    }

    private final int padIndex;
    /**
     * Template for every outgoing packet. It is only copied and never written after construction,
     * so each offer starts from the same bytes.
     */
    private final byte[] feedbackState = new byte[28];
    /**
     * Ranges used to spread each motion reading linearly over the full 16-bit span in the motion
     * offerFeedbackState.
     */
    private final float GYRO_MIN = -30.0F;
    private final float GYRO_MAX = 30.0F;
    private final float ACCEL_MIN = -5.0F;
    private final float ACCEL_MAX = 5.0F;
    /**
     * Per-instance lock, so it orders offers and resets made through one pad's instance. The
     * shared queue is itself thread-safe for calls coming from different instances.
     */
    private final Object lockObject = new Object();

    public final int getPadIndex() {
        return this.padIndex;
    }

    /**
     * Clears the shared queue, which also discards packets queued by other pads, and returns true.
     * It returns false only if the clear throws.
     */
    public final boolean dispose() {
        boolean result = false;

        try{
        resetFeedbackDataBus();
        result = true;
        }catch (Exception ex){

        }
        return result;
    }

    /**
     * The packet is the 28 template bytes shifted one place right behind tag 6, so template byte k
     * sits at packet index k+1. The four values are written high byte first at packet indices 18,
     * 20, 22 and 24, keeping only their low 16 bits: an LT of 300 (0x012C) becomes 0x01, 0x2C. The
     * rest of the template, including its motion bytes, goes out unchanged.
     */
    public final void offerFeedbackState(int LT, int RT, int TPAD, int MIC) {
        synchronized (lockObject) {
            byte[] newFeedbackState = new byte[feedbackState.length + 1];
            System.arraycopy(feedbackState, 0, newFeedbackState, 1, feedbackState.length);
            newFeedbackState[0] = 6;
            addBigEndianValueToBuffer(LT, 18, newFeedbackState);
            addBigEndianValueToBuffer(RT, 20, newFeedbackState);
            addBigEndianValueToBuffer(TPAD, 22, newFeedbackState);
            addBigEndianValueToBuffer(MIC, 24, newFeedbackState);
            FEEDBACK_DATA_QUEUE.offer(newFeedbackState);
        }
    }

    /**
     * Produces the same packet as the four-argument overload, with the template's motion bytes
     * replaced by the given readings. The Velocity and Orientation arguments are dereferenced, so
     * none may be null.
     */
    public final void offerFeedbackState(int LT, int RT, int TPAD, int MIC, Velocity gyro, Velocity accel, Orientation orientation) {
        synchronized (lockObject) {
            byte[] newFeedbackState = new byte[feedbackState.length + 1];
            System.arraycopy(feedbackState, 0, newFeedbackState, 1, feedbackState.length);
            newFeedbackState[0] = 6;

            // Each axis is mapped from its range onto 0..65535 and cast to short. For example,
            // accel 0 gives 65535 * 5 / 10 = 32767.5, truncated to 32767, and accel 5 gives 65535,
            // kept as the bit pattern 0xFFFF. Readings outside the range are not clamped: accel 6
            // gives 72088, which wraps to 6552.
            short accelX = (short) (65535.0F * (accel.getX() - ACCEL_MIN) / (ACCEL_MAX - ACCEL_MIN));
            short accelY = (short) (65535.0F * (accel.getY() - ACCEL_MIN) / (ACCEL_MAX - ACCEL_MIN));
            short accelZ = (short) (65535.0F * (accel.getZ() - ACCEL_MIN) / (ACCEL_MAX - ACCEL_MIN));

            short gyroX = (short) (65535.0F * (gyro.getX() - GYRO_MIN) / (GYRO_MAX - GYRO_MIN));
            short gyroY = (short) (65535.0F * (gyro.getY() - GYRO_MIN) / (GYRO_MAX - GYRO_MIN));
            short gyroZ = (short) (65535.0F * (gyro.getZ() - GYRO_MIN) / (GYRO_MAX - GYRO_MIN));

            int compressedOrientation = OrientationUtil.compressOrientation(orientation);

            // Gyro X, Y and Z fill packet indices 2..7, accel fills 8..13 and the 32-bit packed
            // orientation fills 14..17, all low byte first.
            addShortLittleEndianValueToBuffer(gyroX, 2, newFeedbackState);
            addShortLittleEndianValueToBuffer(gyroY, 4, newFeedbackState);
            addShortLittleEndianValueToBuffer(gyroZ, 6, newFeedbackState);
            addShortLittleEndianValueToBuffer(accelX, 8, newFeedbackState);
            addShortLittleEndianValueToBuffer(accelY, 10, newFeedbackState);
            addShortLittleEndianValueToBuffer(accelZ, 12, newFeedbackState);
            addIntLittleEndianValueToBuffer(compressedOrientation, 14, newFeedbackState);

            addBigEndianValueToBuffer(LT, 18, newFeedbackState);
            addBigEndianValueToBuffer(RT, 20, newFeedbackState);
            addBigEndianValueToBuffer(TPAD, 22, newFeedbackState);
            addBigEndianValueToBuffer(MIC, 24, newFeedbackState);
            FEEDBACK_DATA_QUEUE.offer(newFeedbackState);
        }
    }

    /**
     * Wraps the caller's bytes unchanged behind tag 1, so the packet is one byte longer than the
     * input. No template bytes are used, and a null input throws before anything is queued.
     */
    public final void offerFeedbackHistoryState(byte[] dataToSent) {
        synchronized (lockObject) {
            byte[] newFeedbackState = new byte[dataToSent.length + 1];
            System.arraycopy(dataToSent, 0, newFeedbackState, 1, dataToSent.length);
            newFeedbackState[0] = 1;
            FEEDBACK_DATA_QUEUE.offer(newFeedbackState);
        }
    }

    /**
     * Returns the live shared queue, so taking from it consumes packets for every pad.
     */
    public final BlockingQueue<byte[]> getFeedbackDataQueue() {
        return FEEDBACK_DATA_QUEUE;
    }

    public final void resetFeedbackDataBus() {
        synchronized (lockObject) {
            FEEDBACK_DATA_QUEUE.clear();
        }
    }

    /**
     * Reports the template length, not counting the tag byte: 28 for takionVersion 12 or higher,
     * 25 below that.
     */
    public final int getFeedbackLengthViaTakionVersion(int takionVersion) {
        if (takionVersion >= 12) {
            return feedbackState.length;
        } else {
            return feedbackState.length - 3;
        }
    }

    /**
     * Writes the low 16 bits of the value, low byte first; any higher bits are ignored.
     */
    private void addShortLittleEndianValueToBuffer(int paramShort, int offset, byte[] targetBuffer) {
        byte low = (byte) paramShort;
        byte high = (byte) (paramShort >> 8);
        targetBuffer[offset] = low;
        targetBuffer[offset + 1] = high;
    }

    /**
     * Same as the little-endian helper, but writes the high byte first.
     */
    private void addBigEndianValueToBuffer(int paramShort, int offset, byte[] targetBuffer) {
        byte high = (byte) (paramShort >> 8);
        byte low = (byte) paramShort;
        targetBuffer[offset] = high;
        targetBuffer[offset + 1] = low;
    }

    /**
     * The int argument widens to long with sign extension, but each mask or final cast keeps only
     * one byte, so 0x12345678 lands as 78, 56, 34, 12.
     */
    private void addIntLittleEndianValueToBuffer(long paramInt, int offset, byte[] targetBuffer) {
        byte byte1 = (byte) (paramInt & 255L);
        byte byte2 = (byte) ((paramInt & 65280L) >> 8);
        byte byte3 = (byte) ((paramInt & 16711680L) >> 16);
        byte byte4 = (byte) (paramInt >> 24);
        targetBuffer[offset] = byte1;
        targetBuffer[offset + 1] = byte2;
        targetBuffer[offset + 2] = byte3;
        targetBuffer[offset + 3] = byte4;
    }
}
