/*
 * Shared constants for the remote-play protocol: ports, size limits, console response codes and
 * fixed control packets, plus a helper that builds the 8-byte control header. The fixed packets
 * are decoded from hex once, when the class loads.
 */
package com.bellarex.remoteplay.data;

import com.bellarex.remoteplay.util.HexUtil;

public final class RpConstants {

    /**
     * Private and empty so the class cannot be instantiated; it holds only static members.
     */
    private RpConstants() {

    }

    public static final int RP_CONTROL_PORT = 9295;
    public static final int RP_TAKION_PORT = 9296;
    public static final int RP_SENKUSHA_PORT = 9297;
    /**
     * Each console type uses one port for both discovery and wake-up: 987 for PS4 and 9302 for
     * PS5.
     */
    public static final int PS4_DISCOVERY_PORT = 987;
    public static final int PS4_WAKE_UP_PORT = 987;
    public static final int PS5_DISCOVERY_PORT = 9302;
    public static final int PS5_WAKE_UP_PORT = 9302;
    /**
     * Largest frame ID; frame IDs are two bytes.
     */
    public static final int MAX_FRAME_ID = 65535;
    public static final int MAX_UDP_PACKET_SIZE = 65000;
    public static final int CONNECTION_SERVICE_TIMEOUT = 35000;
    public static final int CTRL_PACKET_HEADER_SIZE = 8;

    /**
     * Response codes are kept as lowercase hex text, so matching against them with String.equals
     * is case-sensitive.
     */
    public static final String RESPONSE_CODE_REGISTER_FAILED = "80108b09";
    public static final String RESPONSE_CODE_WRONG_PSN_ID = "80108b02";
    public static final String RESPONSE_CODE_ANOTHER_USER_IS_CONNECTED = "80108b10";
    public static final String RESPONSE_CODE_CRASH = "80108b15";
    public static final String RESPONSE_CODE_MUST_UPDATE = "80108b11";
    public static final String NOT_ALLOWED_REMOTE_PLAY_ACTIVITY = "80108b13";
    public static final String WRONG_PS_REMOTE_PLAY_CREDENTIALS = "80108bff";
    public static final String REMOTE_PLAY_DISABLED = "80108b12";


    public static final String STILL_IN_CONNECTED_STATE = "0xSTILL_CONNECTED";
    public static final String GET_SESSION_IO_EXCEPTION = "0xGET_SESSION_IO_EXCEPTION";

    public static final String PS_NAT_TYPE_3 = "PlayStation NAT Type 3";

    /**
     * Each array is built once and shared by every user of the constant; Java arrays stay
     * writable, so writing into one would change the packet for every other user.
     */
    public static final byte[] KEEP_ALIVE_PACKET = HexUtil.unhexlify("0000000001FE0000");
    public static final byte[] PIN_RESPONSE_PACKET = HexUtil.unhexlify("0000000480040000");
    public static final byte[] CONTROL_MESSAGE_PADDING_PAYLOAD = HexUtil.unhexlify("00000000");
    public static final byte[] STREAM_INFO_OACK_PAYLOAD = HexUtil.unhexlify("00080e");
    public static final byte[] STREAM_INFO_PAYLOAD = HexUtil.unhexlify("00080d7a10120e01100000bb80000001e000000001");
    public static final byte[] HEARTBEAT_PAYLOAD = HexUtil.unhexlify("000803");
    public static final byte[] MICROPHONE_REQUEST = HexUtil.unhexlify("0000000200300000");
    public static final byte[] MICROPHONE_STATUS = HexUtil.unhexlify("0000000400360000");
    public static final byte[] REST_MODE_PACKAGE = HexUtil.unhexlify("0000000000500000");

    /**
     * Builds the 8-byte header matching CTRL_PACKET_HEADER_SIZE: the payload length as 4
     * big-endian bytes, the low 16 bits of the message type big-endian, then two zero bytes.
     * Example: type 0x30, length 2 gives 00 00 00 02 00 30 00 00, as in MICROPHONE_REQUEST.
     * Higher type bits are dropped.
     */
    public static byte[] buildCtrlHeader(int messageType, int payloadLength) {

        // Unsigned shifts and byte casts keep only the needed 8 bits of each part; a negative
        // length still yields its two's-complement bytes without an error.
        return new byte[]{
                (byte) (payloadLength >>> 24), (byte) (payloadLength >>> 16), (byte) (payloadLength >>> 8), (byte) payloadLength,
                (byte) (messageType >>> 8), (byte) messageType,
                0x00, 0x00
        };
    }
}
