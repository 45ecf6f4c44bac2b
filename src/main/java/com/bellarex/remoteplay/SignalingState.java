package com.bellarex.remoteplay;

/// A structure which describes the signaling state.
enum SignalingState {
    /**
     * Initial state before any negotiation has started.
     */
    SignalingIdle,

    SignalingNegotiation,

    SignalingJoining,

    SignalingAccepted,

    SignalingStreaming,

    SignalingConnected
}
