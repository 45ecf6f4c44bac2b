/*
 * Keeps the latest motion sample for one source, plus a running orientation quaternion built from
 * those samples. updateOrientationTracker stores raw and gravity-removed acceleration and gyro
 * rates. From the second call on, it also advances the orientation through OrientationUtil using
 * the time elapsed between calls. setOrientation instead pulls the stored quaternion toward a
 * supplied one, smoothing each component with a dead band. The getters return the live objects, so
 * changes made through them, as cloneTo makes on its target, alter the tracker's state directly.
 */
package com.bellarex.remoteplay.handler.feedback;

public class OrientationTracker {
    private final Velocity accel = new Velocity(0.0F, 1.0F, 0.0F);
    private final Velocity realAccel = new Velocity(0.0F, 1.0F, 0.0F);
    private final Velocity gyro = new Velocity(0.0F, 0.0F, 0.0F);
    /**
     * Starts at x = sin(π/4), w = cos(π/4), a unit quaternion for a quarter turn about the X axis;
     * resetOrientationTracker restores the same value.
     */
    private final Orientation orientation = new Orientation(SIN_1_4_PI, 0.0F, 0.0F, COS_1_4_PI);
    /**
     * Previous sample time in microseconds, as passed in. sampleIndex counts updates since
     * creation or the last reset.
     */
    private long timestamp = 0L;
    private long sampleIndex = 0L;
    /**
     * Weight of the accelerometer correction step, passed to the orientation update on every
     * sample.
     */
    private static final float BETA_DEFAULT = 0.05F;
    private static final float SIN_1_4_PI = 0.70710677F;
    public static final float SIN_NEG_1_4_PI = -0.70710677F;
    private static final float COS_1_4_PI = 0.70710677F;
    public static final float COS_NEG_1_4_PI = 0.70710677F;

    public Velocity getAccel() {
        return this.accel;
    }

    public Velocity getRealAccel() {
        return this.realAccel;
    }

    public Velocity getGyro() {
        return this.gyro;
    }

    public Orientation getOrientation() {
        return this.orientation;
    }

    public void resetOrientationTracker() {
        this.accel.setX(0.0F);
        this.accel.setY(1.0F);
        this.accel.setZ(0.0F);
        this.realAccel.setX(0.0F);
        this.realAccel.setY(1.0F);
        this.realAccel.setZ(0.0F);
        this.gyro.setX(0.0F);
        this.gyro.setY(0.0F);
        this.gyro.setZ(0.0F);
        this.orientation.setX(SIN_1_4_PI);
        this.orientation.setY(0.0F);
        this.orientation.setZ(0.0F);
        this.orientation.setW(COS_1_4_PI);
        this.timestamp = 0L;
        this.sampleIndex = 0L;
    }

    /**
     * Each component is smoothed independently against the current one by OrientationUtil.fuzz, so
     * tiny changes are ignored and larger ones pass through. The four results are stored as they
     * are, without rescaling to unit length.
     */
    public void setOrientation(Orientation orientation) {

        float x = OrientationUtil.fuzz(orientation.getX(), this.orientation.getX(), OrientationUtil.ORIENT_FUZZ, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT2x);
        float y = OrientationUtil.fuzz(orientation.getY(), this.orientation.getY(), OrientationUtil.ORIENT_FUZZ, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT2x);
        float z = OrientationUtil.fuzz(orientation.getZ(), this.orientation.getZ(), OrientationUtil.ORIENT_FUZZ, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT2x);
        float w = OrientationUtil.fuzz(orientation.getW(), this.orientation.getW(), OrientationUtil.ORIENT_FUZZ, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT, OrientationUtil.FUZZ_FILTER_PREV_WEIGHT2x);

        this.orientation.setX(x);
        this.orientation.setY(y);
        this.orientation.setZ(z);
        this.orientation.setW(w);

    }

    /**
     * Returns false on the first sample after creation or reset, which only records the timestamp,
     * and true once the orientation has been advanced. The orientation update receives the raw
     * accel values, while the accel field keeps the gravity-subtracted ones.
     */
    public boolean updateOrientationTracker(float gyroX, float gyroY, float gyroZ, float accelX, float accelY, float accelZ, float gravityX, float gravityY, float gravityZ, long timestampUs) {

        this.gyro.setX(gyroX);
        this.gyro.setY(gyroY);
        this.gyro.setZ(gyroZ);

        this.realAccel.setX(accelX);
        this.realAccel.setY(accelY);
        this.realAccel.setZ(accelZ);

        float ax = accelX - gravityX;
        float ay = accelY - gravityY;
        float az = accelZ - gravityZ;

        this.accel.setX(ax);
        this.accel.setY(ay);
        this.accel.setZ(az);

        this.sampleIndex++;

        // sampleIndex is incremented first, so the first call sees 1 and has no earlier timestamp
        // to measure against.
        if (this.sampleIndex <= 1L) {
            this.timestamp = timestampUs;
            return false;
        } else {

            // Timestamp is a 32-bit counter; handle wrap-around.
            long t;
            // Example: a previous time of 4294967000 and a new time of 200 give t = 4294967496, a
            // step of 496 µs, which is passed on as 0.000496 s. The raw new value, not t, is kept
            // as the next base.
            if (timestampUs < this.timestamp) {
                t = (4294967296L + timestampUs);
            } else {
                t = timestampUs;
            }

            long durationUs = t - this.timestamp;
            this.timestamp = timestampUs;

            OrientationUtil.updateOrientationForGyroAndAccel(this.orientation, gyroX, gyroY, gyroZ, accelX, accelY, accelZ, BETA_DEFAULT, (float) durationUs * 1.0E-6F);
            return true;
        }

    }

    /**
     * Copies all four motion values component by component into the target's existing objects. The
     * target's timestamp and sampleIndex stay as they were.
     */
    public void cloneTo(OrientationTracker target) {

        target.getAccel().setX(this.accel.getX());
        target.getAccel().setY(this.accel.getY());
        target.getAccel().setZ(this.accel.getZ());

        target.getRealAccel().setX(this.realAccel.getX());
        target.getRealAccel().setY(this.realAccel.getY());
        target.getRealAccel().setZ(this.realAccel.getZ());

        target.getGyro().setX(this.gyro.getX());
        target.getGyro().setY(this.gyro.getY());
        target.getGyro().setZ(this.gyro.getZ());

        target.getOrientation().setX(this.orientation.getX());
        target.getOrientation().setY(this.orientation.getY());
        target.getOrientation().setZ(this.orientation.getZ());
        target.getOrientation().setW(this.orientation.getW());
    }

    @Override
    public String toString() {
        return "OrientationTracker{" + "accel=" + this.accel + ", gyro=" + this.gyro + ", orientation=" + this.orientation + ", timestamp=" + this.timestamp + ", sampleIndex=" + this.sampleIndex + '}';
    }
}
