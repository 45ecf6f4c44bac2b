package com.bellarex.remoteplay;

/**
 * Lookup map that delegates to forNumber, so unknown numbers give null here too.
 */
public final class ControllerType$1 implements com.google.protobuf.Internal.EnumLiteMap<ControllerType> {
    ControllerType$1() {
    }

    public final ControllerType findValueByNumber(int number) {
        return ControllerType.forNumber(number);
    }
}
