/*
 * Singleton protobuf enum verifier: a number counts as in range exactly when forNumber recognizes
 * it, so 0 through 21 inclusive.
 */
package com.bellarex.remoteplay;

public final class ClientMetricTypeVerifier implements com.google.protobuf.Internal.EnumVerifier {
    private ClientMetricTypeVerifier() {
    }

    static final ClientMetricTypeVerifier INSTANCE = new ClientMetricTypeVerifier();

    @Override
    public final boolean isInRange(int number) {
        return ClientMetricType.forNumber(number) != null;
    }
}
