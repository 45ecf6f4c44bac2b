/*
 * Resolves wire numbers to ClientMetricType by delegating to forNumber, which yields null for any
 * number outside 0 to 21.
 */
package com.bellarex.remoteplay;

public final class ClientMetricTypeMap implements com.google.protobuf.Internal.EnumLiteMap<ClientMetricType> {
  ClientMetricTypeMap() {
  }

  public final ClientMetricType findValueByNumber(int number) {
    return ClientMetricType.forNumber(number);
  }
}
