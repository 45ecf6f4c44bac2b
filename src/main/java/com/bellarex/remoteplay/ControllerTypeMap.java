/*
 * Resolves wire numbers to ControllerType by delegating to forNumber, which yields null for any
 * number outside 0 to 7.
 */
package com.bellarex.remoteplay;

public final class ControllerTypeMap implements com.google.protobuf.Internal.EnumLiteMap<ControllerType> {
    ControllerTypeMap() {
    }

    public final ControllerType findValueByNumber(int number) {
        return ControllerType.forNumber(number);
    }
}
