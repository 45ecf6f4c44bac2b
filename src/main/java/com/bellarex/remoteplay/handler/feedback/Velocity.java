/*
 * Holds three float axis values, each replaced on its own by its setter, with no units or scaling
 * applied.
 */
package com.bellarex.remoteplay.handler.feedback;

/**
 * A mutable 3-axis value (gyro or acceleration).
 */
public class Velocity {
    private float x, y, z;

    public Velocity(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getZ() { return z; }

    public void setX(float x) { this.x = x; }

    public void setY(float y) { this.y = y; }

    public void setZ(float z) { this.z = z; }

    @Override
    public String toString() {
        // Lists x, y, z in the constructor's order.
        return "Velocity{x=" + x + ", y=" + y + ", z=" + z + '}';
    }
}
