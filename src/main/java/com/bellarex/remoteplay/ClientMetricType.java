package com.bellarex.remoteplay;

/**
 * Each constant carries the number used on the wire; that number, not the ordinal, is what must
 * stay fixed when entries are added or reordered.
 */
public enum ClientMetricType
    implements com.google.protobuf.Internal.EnumLite {
  /**
   * <code>VIDEO_FRAMELIFETIME = 0;</code>
   */
  VIDEO_FRAMELIFETIME(0),
  /**
   * <code>VIDEO_FRAMENALUSCOMPLETE = 1;</code>
   */
  VIDEO_FRAMENALUSCOMPLETE(1),
  /**
   * <code>VIDEO_FECCORRECTION = 2;</code>
   */
  VIDEO_FECCORRECTION(2),
  /**
   * <code>VIDEO_FRAMEQUEUE = 3;</code>
   */
  VIDEO_FRAMEQUEUE(3),
  /**
   * <code>VIDEO_DECODERFRAMEQUEUE = 4;</code>
   */
  VIDEO_DECODERFRAMEQUEUE(4),
  /**
   * <code>VIDEO_SUBMITTODECODER = 5;</code>
   */
  VIDEO_SUBMITTODECODER(5),
  /**
   * <code>VIDEO_DECODE = 6;</code>
   */
  VIDEO_DECODE(6),
  /**
   * <code>VIDEO_DECODEDPICTUREDROP = 7;</code>
   */
  VIDEO_DECODEDPICTUREDROP(7),
  /**
   * <code>VIDEO_YUVCOPY = 8;</code>
   */
  VIDEO_YUVCOPY(8),
  /**
   * <code>VIDEO_TEXTURECOPY = 9;</code>
   */
  VIDEO_TEXTURECOPY(9),
  /**
   * <code>VIDEO_RENDER = 10;</code>
   */
  VIDEO_RENDER(10),
  /**
   * <code>GRAPHICS_PRERENDER = 11;</code>
   */
  GRAPHICS_PRERENDER(11),
  /**
   * <code>GRAPHICS_PRESENT = 12;</code>
   */
  GRAPHICS_PRESENT(12),
  /**
   * <code>AUDIO_FRAMELIFETIME = 13;</code>
   */
  AUDIO_FRAMELIFETIME(13),
  /**
   * <code>AUDIO_FRAMENALUSCOMPLETE = 14;</code>
   */
  AUDIO_FRAMENALUSCOMPLETE(14),
  /**
   * <code>AUDIO_FECCORRECTION = 15;</code>
   */
  AUDIO_FECCORRECTION(15),
  /**
   * <code>AUDIO_FRAMEQUEUE = 16;</code>
   */
  AUDIO_FRAMEQUEUE(16),
  /**
   * <code>AUDIO_SUBMITTODECODER = 17;</code>
   */
  AUDIO_SUBMITTODECODER(17),
  /**
   * <code>AUDIO_DECODE = 18;</code>
   */
  AUDIO_DECODE(18),
  /**
   * <code>AUDIO_BUFFERCOPY = 19;</code>
   */
  AUDIO_BUFFERCOPY(19),
  /**
   * <code>AUDIO_RENDER = 20;</code>
   */
  AUDIO_RENDER(20),
  /**
   * <code>PING_TIME = 21;</code>
   */
  PING_TIME(21),
  /**
   * The list ends with a bare semicolon so further constants can be appended without touching this
   * line.
   */
  ;

  static {
    // value map is created but not kept
    new ClientMetricTypeMap();
  }

  /**
   * Returns the wire number given at construction, so VIDEO_RENDER yields 10 even if declaration
   * order changes.
   */
  public final int getNumber() {
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static ClientMetricType forNumber(int value) {
    // Unknown numbers map to null rather than throwing; callers must check for null before use,
    // and the verifier relies on it.
    switch (value) {
      case 0: return VIDEO_FRAMELIFETIME;
      case 1: return VIDEO_FRAMENALUSCOMPLETE;
      case 2: return VIDEO_FECCORRECTION;
      case 3: return VIDEO_FRAMEQUEUE;
      case 4: return VIDEO_DECODERFRAMEQUEUE;
      case 5: return VIDEO_SUBMITTODECODER;
      case 6: return VIDEO_DECODE;
      case 7: return VIDEO_DECODEDPICTUREDROP;
      case 8: return VIDEO_YUVCOPY;
      case 9: return VIDEO_TEXTURECOPY;
      case 10: return VIDEO_RENDER;
      case 11: return GRAPHICS_PRERENDER;
      case 12: return GRAPHICS_PRESENT;
      case 13: return AUDIO_FRAMELIFETIME;
      case 14: return AUDIO_FRAMENALUSCOMPLETE;
      case 15: return AUDIO_FECCORRECTION;
      case 16: return AUDIO_FRAMEQUEUE;
      case 17: return AUDIO_SUBMITTODECODER;
      case 18: return AUDIO_DECODE;
      case 19: return AUDIO_BUFFERCOPY;
      case 20: return AUDIO_RENDER;
      case 21: return PING_TIME;
      default: return null;
    }
  }

  /**
   * Exposes the singleton verifier so parsing code can test whether a received number is a known
   * metric type.
   */
  public static ClientMetricTypeVerifier
      getVerifier() {
    return ClientMetricTypeVerifier.INSTANCE;
  }

  /**
   * Wire number of the constant, fixed at construction.
   */
  private final int value;

  private ClientMetricType(int value) {
    this.value = value;
  }
}
