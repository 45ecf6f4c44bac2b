package com.bellarex.remoteplay;

/**
 * Lookup map that delegates to forNumber, so unknown numbers also yield null here.
 */
public final class ClientMetricType$1 implements com.google.protobuf.Internal.EnumLiteMap<ClientMetricType> {
  ClientMetricType$1() {
  }

  public final ClientMetricType findValueByNumber(int number) {
    return ClientMetricType.forNumber(number);
  }
}
