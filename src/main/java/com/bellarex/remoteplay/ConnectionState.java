/*
 * Names three connection states: disconnected, connecting and connected.
 */
package com.bellarex.remoteplay;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED
}
