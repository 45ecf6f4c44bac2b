/*
 * Enumerates the command kinds with their wire numbers, which skip 2: echo 0, MTU 1, bandwidth 3
 * and client MTU 4. forNumber, the verifier and the lookup map all treat a number as known only if
 * it appears in that list.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public enum SenkushaCommandType implements Internal.EnumLite {
  /**
   * <code>ECHO_COMMAND = 0;</code>
   */
  ECHO_COMMAND(0),
  /**
   * <code>MTU_COMMAND = 1;</code>
   */
  MTU_COMMAND(1),
  /**
   * <code>BANDWIDTH_COMMAND = 3;</code>
   */
  BANDWIDTH_COMMAND(3),
  /**
   * <code>CLIENT_MTU_COMMAND = 4;</code>
   */
  CLIENT_MTU_COMMAND(4),
  ;

  /**
   * Returns the wire number, not ordinal(): BANDWIDTH_COMMAND is declared third, so its ordinal is
   * 2, but this returns 3.
   */
  public final int getNumber() {
    return value;
  }

  /**
   * Returns null for 2, for negatives and for anything above 4, instead of throwing.
   */
  public static SenkushaCommandType forNumber(int value) {
    switch (value) {
      case 0: return ECHO_COMMAND;
      case 1: return MTU_COMMAND;
      case 3: return BANDWIDTH_COMMAND;
      case 4: return CLIENT_MTU_COMMAND;
      default: return null;
    }
  }

  private static final Internal.EnumLiteMap<
      SenkushaCommandType> internalValueMap =
        new Internal.EnumLiteMap<SenkushaCommandType>() {
          public SenkushaCommandType findValueByNumber(int number) {
            return SenkushaCommandType.forNumber(number);
          }
        };

  /**
   * Always returns the same shared verifier instance.
   */
  public static SenkushaCommandTypeVerifier
      internalGetVerifier() {
    return SenkushaCommandTypeVerifier.INSTANCE;
  }

  private final int value;

  private SenkushaCommandType(int value) {
    this.value = value;
  }
}
