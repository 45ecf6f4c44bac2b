/*
 * Enumerates the message kinds with their protobuf wire numbers, which run from 0 to 33 with no
 * gaps and follow the declaration order. forNumber maps a number back to its constant and yields
 * null outside that range. The verifier and the private lookup map both answer through forNumber,
 * so all three agree on which numbers are known.
 */
package com.bellarex.remoteplay;

import com.google.protobuf.Internal;

public enum MessageType implements Internal.EnumLite {
  BIG(0),
  BANG(1),
  INFO(2),
  HEARTBEAT(3),
  PACKETLOSS(4),
  CORRUPTFRAME(5),
  CURSOR(6),
  TIMER(7),
  DISCONNECT(8),
  LOG(9),
  HEADERREQUEST(10),
  DEBUG(11),
  SENKUSHA(12),
  STREAMINFO(13),
  STREAMINFOACK(14),
  XMBCOMMAND(15),
  CONNECTIONQUALITY(16),
  CLIENTMETRIC(17),
  PLAYTIMELEFT(18),
  SERVERMESSAGE(19),
  FPSCHANGE(20),
  CONTROLLERCONNECTION(21),
  CLIENTINFO(22),
  VIDEOCAPTURE(23),
  AUDIOCAPTURE(24),
  IDRREQUEST(25),
  GKTRACE(26),
  PERIODICTIMESTAMP(27),
  SERVERSETTINGS(28),
  DIRECTMESSAGE(29),
  MICCONNECTION(30),
  TAKIONPROTOCOLREQUEST(31),
  TAKIONPROTOCOLREQUESTACK(32),
  AUDIOSTATE(33),
  ;

  /**
   * Returns the declared wire number, e.g. SENKUSHA gives 12; it equals ordinal() only while
   * declaration order and numbers stay aligned, so use this, not ordinal(), for the wire value.
   */
  public final int getNumber() {
    return value;
  }

  /**
   * Any number without a case, such as 34 or -1, returns null rather than throwing, so callers
   * must check for null.
   */
  public static MessageType forNumber(int value) {
    switch (value) {
      case 0: return BIG;
      case 1: return BANG;
      case 2: return INFO;
      case 3: return HEARTBEAT;
      case 4: return PACKETLOSS;
      case 5: return CORRUPTFRAME;
      case 6: return CURSOR;
      case 7: return TIMER;
      case 8: return DISCONNECT;
      case 9: return LOG;
      case 10: return HEADERREQUEST;
      case 11: return DEBUG;
      case 12: return SENKUSHA;
      case 13: return STREAMINFO;
      case 14: return STREAMINFOACK;
      case 15: return XMBCOMMAND;
      case 16: return CONNECTIONQUALITY;
      case 17: return CLIENTMETRIC;
      case 18: return PLAYTIMELEFT;
      case 19: return SERVERMESSAGE;
      case 20: return FPSCHANGE;
      case 21: return CONTROLLERCONNECTION;
      case 22: return CLIENTINFO;
      case 23: return VIDEOCAPTURE;
      case 24: return AUDIOCAPTURE;
      case 25: return IDRREQUEST;
      case 26: return GKTRACE;
      case 27: return PERIODICTIMESTAMP;
      case 28: return SERVERSETTINGS;
      case 29: return DIRECTMESSAGE;
      case 30: return MICCONNECTION;
      case 31: return TAKIONPROTOCOLREQUEST;
      case 32: return TAKIONPROTOCOLREQUESTACK;
      case 33: return AUDIOSTATE;
      default: return null;
    }
  }

  /**
   * Lookup adapter that answers through forNumber, so unknown numbers also come back as null.
   */
  private static final Internal.EnumLiteMap<
          MessageType> internalValueMap =
          new Internal.EnumLiteMap<MessageType>() {
            public MessageType findValueByNumber(int number) {
              return MessageType.forNumber(number);
            }
          };

  /**
   * Hands out the single shared verifier instead of creating a new one on each call.
   */
  public static MessageTypeVerifier
      internalGetVerifier() {
    return MessageTypeVerifier.INSTANCE;
  }

  /**
   * Wire number fixed per constant by its constructor argument.
   */
  private final int value;

  private MessageType(int value) {
    this.value = value;
  }
}
