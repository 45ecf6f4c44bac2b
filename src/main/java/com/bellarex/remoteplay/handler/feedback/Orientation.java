/*
 * Holds a quaternion's four float components, each read and written on its own, with nothing
 * keeping them normalized.
 */
package com.bellarex.remoteplay.handler.feedback;

/**
 * A mutable orientation quaternion, given x, y, z, w.
 */
public class Orientation {
    /**
     * Kept exactly as given; a single setter changes one component, so the set may stop being a
     * unit quaternion.
     */
    private float x, y, z, w;

    public Orientation(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public float getX() { return x; }

    public float getY() { return y; }

    public float getZ() { return z; }

    public float getW() { return w; }

    public void setX(float x) { this.x = x; }

    public void setY(float y) { this.y = y; }

    public void setZ(float z) { this.z = z; }

    public void setW(float w) { this.w = w; }

    @Override
    public String toString() {
        // Prints the components in x, y, z, w order, the constructor's order.
        return "Orientation{x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + '}';
    }
}
