/*
 * Static helpers for orientation quaternions. One packs a quaternion into 32 bits for a feedback
 * packet, and another advances a quaternion by a gyro step corrected toward the measured gravity
 * direction. A third is a dead-band smoothing filter for single components. The public constants
 * are the smoothing settings that OrientationTracker passes to fuzz.
 */
package com.bellarex.remoteplay.handler.feedback;

public final class OrientationUtil {

    private static final float M_SQRT1_2 = 0.70710677F;
    public static final float ORIENT_FUZZ = 0.0007F;
    public static final float FUZZ_FILTER_PREV_WEIGHT = 0.75F;
    public static final float FUZZ_FILTER_PREV_WEIGHT2x = 0.6F;

    private OrientationUtil() {
    }

    /**
     * Bit 0 holds the sign of the largest-magnitude component and bits 1-2 hold that component's
     * index (x, y, z, w as 0..3). Three 9-bit fields from bit 3 up hold the other components in
     * order. Ties keep the earlier index because the test is strict.
     */
    public static int compressOrientation(Orientation orientation) {

        float[] orientationArray = new float[]{orientation.getX(), orientation.getY(), orientation.getZ(), orientation.getW()};

        int largestIndex = 0;
        for (int i = 1; i < 4; i++) {
            if (Math.abs(orientationArray[i]) > Math.abs(orientationArray[largestIndex])) {
                largestIndex = i;
            }
        }

        int result = largestIndex << 1 | (orientationArray[largestIndex] < 0 ? 1 : 0);

        for (int i = 0; i < 3; i++) {
            int index = i < largestIndex ? i : i + 1;
            float value = orientationArray[index];

            // Each remaining component is clamped to ±1/√2, shifted to 0..√2 and scaled so the top
            // lands near 511, which fits 9 bits; a component of 0 becomes 255. For the starting
            // quaternion x = w = 0.7071, index 0 wins the tie and the sign bit is 0. y and z then
            // give 255 each, and w gives a value near 511 in bits 21-29.
            value = value < -M_SQRT1_2 ? -M_SQRT1_2 : value;
            value = value > M_SQRT1_2 ? M_SQRT1_2 : value;

            int compressed = (int) ((value + M_SQRT1_2) * 361.33157F);
            result |= compressed << (3 + i * 9);
        }

        return result;
    }

    /**
     * Forms the quaternion rate from the gyro as qDot = ½ q ⊗ (0, gyro). When the acceleration is
     * non-zero, the acceleration is normalized and qDot is reduced by beta times the normalized
     * gradient that pulls the predicted gravity direction toward the reading. The result is
     * integrated over deltaTime and renormalized to unit length, then written back into the same
     * Orientation.
     */
    public static void updateOrientationForGyroAndAccel(Orientation orientation, float gyroX, float gyroY, float gyroZ, float accelX, float accelY, float accelZ, float beta, float deltaTime) {

        float w = orientation.getW();
        float x = orientation.getX();
        float y = orientation.getY();
        float z = orientation.getZ();

        float qDotW = -0.5F * (x * gyroX + y * gyroY + z * gyroZ);
        float qDotX = 0.5F * (w * gyroX + y * gyroZ - z * gyroY);
        float qDotY = 0.5F * (w * gyroY - x * gyroZ + z * gyroX);
        float qDotZ = 0.5F * (w * gyroZ + x * gyroY - y * gyroX);

        // An all-zero reading is skipped because normalizing it would divide by zero.
        if (accelX != 0.0F || accelY != 0.0F || accelZ != 0.0F) {

            float norm = inv_sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
            accelX *= norm;
            accelY *= norm;
            accelZ *= norm;

            float _2w = 2.0F * w;
            float _2x = 2.0F * x;
            float _2y = 2.0F * y;
            float _2z = 2.0F * z;
            float _4w = 4.0F * w;
            float _4x = 4.0F * x;
            float _4y = 4.0F * y;
            float _8x = 8.0F * x;
            float _8y = 8.0F * y;
            float w_2 = w * w;
            float x_2 = x * x;
            float y_2 = y * y;
            float z_2 = z * z;

            float gradW = _4w * y_2 + _2y * accelX + _4w * x_2 - _2x * accelY;
            float gradX = _4x * z_2 - _2z * accelX + 4.0F * w_2 * x - _2w * accelY - _4x + _8x * x_2 + _8x * y_2 + _4x * accelZ;
            float gradY = 4.0F * w_2 * y + _2w * accelX + _4y * z_2 - _2z * accelY - _4y + _8y * x_2 + _8y * y_2 + _4y * accelZ;
            float gradZ = 4.0F * x_2 * z - _2x * accelX + 4.0F * y_2 * z - _2y * accelY;

            float gradNormSq = gradW * gradW + gradX * gradX + gradY * gradY + gradZ * gradZ;
            // A near-zero gradient means the estimate already agrees with the reading, so the
            // correction is skipped rather than scaled up by a huge inverse norm.
            if (gradNormSq > 1.0E-6F) {
                float gradNorm = inv_sqrt(gradNormSq);
                gradW *= gradNorm;
                gradX *= gradNorm;
                gradY *= gradNorm;
                gradZ *= gradNorm;

                qDotW -= beta * gradW;
                qDotX -= beta * gradX;
                qDotY -= beta * gradY;
                qDotZ -= beta * gradZ;
            }
        }

        float newW = w + qDotW * deltaTime;
        float newX = x + qDotX * deltaTime;
        float newY = y + qDotY * deltaTime;
        float newZ = z + qDotZ * deltaTime;

        float normFinal = inv_sqrt(newW * newW + newX * newX + newY * newY + newZ * newZ);

        orientation.setX(newX * normFinal);
        orientation.setY(newY * normFinal);
        orientation.setZ(newZ * normFinal);
        orientation.setW(newW * normFinal);
    }

    /**
     * Dead-band filter with strict bounds. Within half the threshold the previous value is kept,
     * within the threshold the two are blended with previousWeight, and within twice the threshold
     * with previousWeight2x; beyond that the new value is taken. With the orientation settings and
     * a previous value of 0.5: 0.5003 returns 0.5, 0.5005 returns 0.500125, 0.501 returns 0.5004,
     * and 0.502 is returned unchanged.
     */
    public static float fuzz(float value, float previousValue, float fuzzThreshold, float previousWeight, float previousWeight2x) {

        if (value < previousValue + fuzzThreshold / 2.0F && value > previousValue - fuzzThreshold / 2.0F) {
            return previousValue;
        } else if (value < previousValue + fuzzThreshold && value > previousValue - fuzzThreshold) {
            return previousValue * previousWeight + value * (1.0F - previousWeight);
        } else if (value < previousValue + (fuzzThreshold * 2.0F) && value > previousValue - (fuzzThreshold * 2.0F)) {
            return previousValue * previousWeight2x + value * (1.0F - previousWeight2x);
        } else {
            return value;
        }
    }

    /**
     * Computed in double and narrowed to float; an input of 0 yields infinity.
     */
    private static float inv_sqrt(float value) {
        return (float) (1.0 / Math.sqrt(value));
    }
}
