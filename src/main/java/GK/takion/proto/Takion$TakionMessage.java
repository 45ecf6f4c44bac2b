package GK.takion.proto;

import GK.takion.proto.senkusha.Senkusha$SenkushaPayload;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.TakionMessageBuilder;
import com.bellarex.remoteplay.MessageType;
import com.bellarex.remoteplay.TakionMessageOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Takion$TakionMessage extends GeneratedMessageLite<Takion$TakionMessage, TakionMessageBuilder>
        implements TakionMessageOrBuilder {
    private int bitField0_;
    public static final int TYPE_FIELD_NUMBER = 1;
    private int type_;

    private Takion$TakionMessage() {}

    public final boolean hasType() {
        return (this.bitField0_ & 1) != 0;
    }

    public final MessageType getType() {
        MessageType messageType = MessageType.forNumber(this.type_);
        return messageType == null ? MessageType.BIG : messageType;
    }

    public final void setType(MessageType value) {
        this.type_ = value.getNumber();
        this.bitField0_ |= 1;
    }

    private void clearType() {
        this.bitField0_ &= ~1;
        this.type_ = 0;
    }

    public static final int BIGPAYLOAD_FIELD_NUMBER = 2;
    private Takion$BigPayload bigPayload_;

    public final boolean hasBigPayload() {
        return (this.bitField0_ & 2) != 0;
    }

    public final Takion$BigPayload getBigPayload() {
        return this.bigPayload_ == null ? Takion$BigPayload.getDefaultInstance() : this.bigPayload_;
    }

    public final void setBigPayload(Takion$BigPayload value) {
        value.getClass();
        this.bigPayload_ = value;
        this.bitField0_ |= 2;
    }

    private void mergeBigPayload(Takion$BigPayload value) {
        value.getClass();
        if (this.bigPayload_ != null && this.bigPayload_ != Takion$BigPayload.getDefaultInstance()) {
            this.bigPayload_ = Takion$BigPayload.newBuilder(this.bigPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.bigPayload_ = value;
        }
        this.bitField0_ |= 2;
    }

    private void clearBigPayload() {
        this.bigPayload_ = null;
        this.bitField0_ &= ~2;
    }

    public static final int BANGPAYLOAD_FIELD_NUMBER = 3;
    private Takion$BangPayload bangPayload_;

    public final boolean hasBangPayload() {
        return (this.bitField0_ & 4) != 0;
    }

    public final Takion$BangPayload getBangPayload() {
        return this.bangPayload_ == null ? Takion$BangPayload.getDefaultInstance() : this.bangPayload_;
    }

    private void setBangPayload(Takion$BangPayload value) {
        value.getClass();
        this.bangPayload_ = value;
        this.bitField0_ |= 4;
    }

    private void mergeBangPayload(Takion$BangPayload value) {
        value.getClass();
        if (this.bangPayload_ != null && this.bangPayload_ != Takion$BangPayload.getDefaultInstance()) {
            this.bangPayload_ = Takion$BangPayload.newBuilder(this.bangPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.bangPayload_ = value;
        }
        this.bitField0_ |= 4;
    }

    private void clearBangPayload() {
        this.bangPayload_ = null;
        this.bitField0_ &= ~4;
    }

    public static final int INFOPAYLOAD_FIELD_NUMBER = 4;
    private Takion$InfoPayload infoPayload_;

    public final boolean hasInfoPayload() {
        return (this.bitField0_ & 8) != 0;
    }

    public final Takion$InfoPayload getInfoPayload() {
        return this.infoPayload_ == null ? Takion$InfoPayload.getDefaultInstance() : this.infoPayload_;
    }

    private void setInfoPayload(Takion$InfoPayload value) {
        value.getClass();
        this.infoPayload_ = value;
        this.bitField0_ |= 8;
    }

    private void mergeInfoPayload(Takion$InfoPayload value) {
        value.getClass();
        if (this.infoPayload_ != null && this.infoPayload_ != Takion$InfoPayload.getDefaultInstance()) {
            this.infoPayload_ = Takion$InfoPayload.newBuilder(this.infoPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.infoPayload_ = value;
        }
        this.bitField0_ |= 8;
    }

    private void clearInfoPayload() {
        this.infoPayload_ = null;
        this.bitField0_ &= ~8;
    }

    public static final int LOSSPAYLOAD_FIELD_NUMBER = 5;
    private Takion$PacketLossPayload lossPayload_;

    public final boolean hasLossPayload() {
        return (this.bitField0_ & 0x10) != 0;
    }

    public final Takion$PacketLossPayload getLossPayload() {
        return this.lossPayload_ == null ? Takion$PacketLossPayload.getDefaultInstance() : this.lossPayload_;
    }

    private void setLossPayload(Takion$PacketLossPayload value) {
        value.getClass();
        this.lossPayload_ = value;
        this.bitField0_ |= 0x10;
    }

    private void mergeLossPayload(Takion$PacketLossPayload value) {
        value.getClass();
        if (this.lossPayload_ != null && this.lossPayload_ != Takion$PacketLossPayload.getDefaultInstance()) {
            this.lossPayload_ = Takion$PacketLossPayload.newBuilder(
                    this.lossPayload_).mergeFrom(value).buildPartial();
        } else {
            this.lossPayload_ = value;
        }
        this.bitField0_ |= 0x10;
    }

    private void clearLossPayload() {
        this.lossPayload_ = null;
        this.bitField0_ &= ~0x10;
    }

    public static final int CORRUPTPAYLOAD_FIELD_NUMBER = 6;
    private Takion$CorruptFramePayload corruptPayload_;

    public final boolean hasCorruptPayload() {
        return (this.bitField0_ & 0x20) != 0;
    }

    public final Takion$CorruptFramePayload getCorruptPayload() {
        return this.corruptPayload_ == null ? Takion$CorruptFramePayload.getDefaultInstance() : this.corruptPayload_;
    }

    public final void setCorruptPayload(Takion$CorruptFramePayload value) {
        value.getClass();
        this.corruptPayload_ = value;
        this.bitField0_ |= 0x20;
    }

    private void mergeCorruptPayload(Takion$CorruptFramePayload value) {
        value.getClass();
        if (this.corruptPayload_ != null && this.corruptPayload_ != Takion$CorruptFramePayload.getDefaultInstance()) {
            this.corruptPayload_ = Takion$CorruptFramePayload.newBuilder(
                    this.corruptPayload_).mergeFrom(value).buildPartial();
        } else {
            this.corruptPayload_ = value;
        }
        this.bitField0_ |= 0x20;
    }

    private void clearCorruptPayload() {
        this.corruptPayload_ = null;
        this.bitField0_ &= ~0x20;
    }

    public static final int CURSORPAYLOAD_FIELD_NUMBER = 8;
    private Takion$CursorPayload cursorPayload_;

    public final boolean hasCursorPayload() {
        return (this.bitField0_ & 0x40) != 0;
    }

    public final Takion$CursorPayload getCursorPayload() {
        return this.cursorPayload_ == null ? Takion$CursorPayload.getDefaultInstance() : this.cursorPayload_;
    }

    private void setCursorPayload(Takion$CursorPayload value) {
        value.getClass();
        this.cursorPayload_ = value;
        this.bitField0_ |= 0x40;
    }

    private void mergeCursorPayload(Takion$CursorPayload value) {
        value.getClass();
        if (this.cursorPayload_ != null && this.cursorPayload_ != Takion$CursorPayload.getDefaultInstance()) {
            this.cursorPayload_ = Takion$CursorPayload.newBuilder(this.cursorPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.cursorPayload_ = value;
        }
        this.bitField0_ |= 0x40;
    }

    private void clearCursorPayload() {
        this.cursorPayload_ = null;
        this.bitField0_ &= ~0x40;
    }

    public static final int TIMERPAYLOAD_FIELD_NUMBER = 9;
    private Takion$TimerPayload timerPayload_;

    public final boolean hasTimerPayload() {
        return (this.bitField0_ & 0x80) != 0;
    }

    public final Takion$TimerPayload getTimerPayload() {
        return this.timerPayload_ == null ? Takion$TimerPayload.getDefaultInstance() : this.timerPayload_;
    }

    private void setTimerPayload(Takion$TimerPayload value) {
        value.getClass();
        this.timerPayload_ = value;
        this.bitField0_ |= 0x80;
    }

    private void mergeTimerPayload(Takion$TimerPayload value) {
        value.getClass();
        if (this.timerPayload_ != null && this.timerPayload_ != Takion$TimerPayload.getDefaultInstance()) {
            this.timerPayload_ = Takion$TimerPayload.newBuilder(this.timerPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.timerPayload_ = value;
        }
        this.bitField0_ |= 0x80;
    }

    private void clearTimerPayload() {
        this.timerPayload_ = null;
        this.bitField0_ &= ~0x80;
    }

    public static final int DISCONNECTPAYLOAD_FIELD_NUMBER = 10;
    private Takion$DisconnectPayload disconnectPayload_;

    public final boolean hasDisconnectPayload() {
        return (this.bitField0_ & 0x100) != 0;
    }

    public final Takion$DisconnectPayload getDisconnectPayload() {
        return this.disconnectPayload_ == null ? Takion$DisconnectPayload.getDefaultInstance() : this.disconnectPayload_;
    }

    public final void setDisconnectPayload(Takion$DisconnectPayload value) {
        value.getClass();
        this.disconnectPayload_ = value;
        this.bitField0_ |= 0x100;
    }

    private void mergeDisconnectPayload(Takion$DisconnectPayload value) {
        value.getClass();
        if (this.disconnectPayload_ != null && this.disconnectPayload_ != Takion$DisconnectPayload.getDefaultInstance()) {
            this.disconnectPayload_ = Takion$DisconnectPayload.newBuilder(
                    this.disconnectPayload_).mergeFrom(value).buildPartial();
        } else {
            this.disconnectPayload_ = value;
        }
        this.bitField0_ |= 0x100;
    }

    private void clearDisconnectPayload() {
        this.disconnectPayload_ = null;
        this.bitField0_ &= ~0x100;
    }

    public static final int LOGPAYLOAD_FIELD_NUMBER = 11;
    private Takion$LogPayload logPayload_;

    public final boolean hasLogPayload() {
        return (this.bitField0_ & 0x200) != 0;
    }

    public final Takion$LogPayload getLogPayload() {
        return this.logPayload_ == null ? Takion$LogPayload.getDefaultInstance() : this.logPayload_;
    }

    private void setLogPayload(Takion$LogPayload value) {
        value.getClass();
        this.logPayload_ = value;
        this.bitField0_ |= 0x200;
    }

    private void mergeLogPayload(Takion$LogPayload value) {
        value.getClass();
        if (this.logPayload_ != null && this.logPayload_ != Takion$LogPayload.getDefaultInstance()) {
            this.logPayload_ = Takion$LogPayload.newBuilder(this.logPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.logPayload_ = value;
        }
        this.bitField0_ |= 0x200;
    }

    private void clearLogPayload() {
        this.logPayload_ = null;
        this.bitField0_ &= ~0x200;
    }

    public static final int HEADERPAYLOAD_FIELD_NUMBER = 12;
    private Takion$HeaderRequestPayload headerPayload_;

    public final boolean hasHeaderPayload() {
        return (this.bitField0_ & 0x400) != 0;
    }

    public final Takion$HeaderRequestPayload getHeaderPayload() {
        return this.headerPayload_ == null ? Takion$HeaderRequestPayload.getDefaultInstance() : this.headerPayload_;
    }

    private void setHeaderPayload(Takion$HeaderRequestPayload value) {
        value.getClass();
        this.headerPayload_ = value;
        this.bitField0_ |= 0x400;
    }

    private void mergeHeaderPayload(Takion$HeaderRequestPayload value) {
        value.getClass();
        if (this.headerPayload_ != null && this.headerPayload_ != Takion$HeaderRequestPayload.getDefaultInstance()) {
            this.headerPayload_ = Takion$HeaderRequestPayload.newBuilder(
                    this.headerPayload_).mergeFrom(value).buildPartial();
        } else {
            this.headerPayload_ = value;
        }
        this.bitField0_ |= 0x400;
    }

    private void clearHeaderPayload() {
        this.headerPayload_ = null;
        this.bitField0_ &= ~0x400;
    }

    public static final int DEBUGPAYLOAD_FIELD_NUMBER = 13;
    private Takion$DebugOption debugPayload_;

    public final boolean hasDebugPayload() {
        return (this.bitField0_ & 0x800) != 0;
    }

    public final Takion$DebugOption getDebugPayload() {
        return this.debugPayload_ == null ? Takion$DebugOption.getDefaultInstance() : this.debugPayload_;
    }

    private void setDebugPayload(Takion$DebugOption value) {
        value.getClass();
        this.debugPayload_ = value;
        this.bitField0_ |= 0x800;
    }

    private void mergeDebugPayload(Takion$DebugOption value) {
        value.getClass();
        if (this.debugPayload_ != null && this.debugPayload_ != Takion$DebugOption.getDefaultInstance()) {
            this.debugPayload_ = Takion$DebugOption.newBuilder(this.debugPayload_)
                    .mergeFrom(value).buildPartial();
        } else {
            this.debugPayload_ = value;
        }
        this.bitField0_ |= 0x800;
    }

    private void clearDebugPayload() {
        this.debugPayload_ = null;
        this.bitField0_ &= ~0x800;
    }

    public static final int SENKUSHAPAYLOAD_FIELD_NUMBER = 14;
    private Senkusha$SenkushaPayload senkushaPayload_;

    public final boolean hasSenkushaPayload() {
        return (this.bitField0_ & 0x1000) != 0;
    }

    public final Senkusha$SenkushaPayload getSenkushaPayload() {
        return this.senkushaPayload_ == null ? Senkusha$SenkushaPayload.getDefaultInstance() : this.senkushaPayload_;
    }

    public final void setSenkushaPayload(Senkusha$SenkushaPayload value) {
        value.getClass();
        this.senkushaPayload_ = value;
        this.bitField0_ |= 0x1000;
    }

    private void mergeSenkushaPayload(Senkusha$SenkushaPayload value) {
        value.getClass();
        if (this.senkushaPayload_ != null && this.senkushaPayload_ != Senkusha$SenkushaPayload.getDefaultInstance()) {
            this.senkushaPayload_ = Senkusha$SenkushaPayload.newBuilder(
                    this.senkushaPayload_).mergeFrom(value).buildPartial();
        } else {
            this.senkushaPayload_ = value;
        }
        this.bitField0_ |= 0x1000;
    }

    private void clearSenkushaPayload() {
        this.senkushaPayload_ = null;
        this.bitField0_ &= ~0x1000;
    }

    public static final int STREAMINFOPAYLOAD_FIELD_NUMBER = 15;
    private Takion$StreamInfoPayload streamInfoPayload_;

    public final boolean hasStreamInfoPayload() {
        return (this.bitField0_ & 0x2000) != 0;
    }

    public final Takion$StreamInfoPayload getStreamInfoPayload() {
        return this.streamInfoPayload_ == null ? Takion$StreamInfoPayload.getDefaultInstance() : this.streamInfoPayload_;
    }

    private void setStreamInfoPayload(Takion$StreamInfoPayload value) {
        value.getClass();
        this.streamInfoPayload_ = value;
        this.bitField0_ |= 0x2000;
    }

    private void mergeStreamInfoPayload(Takion$StreamInfoPayload value) {
        value.getClass();
        if (this.streamInfoPayload_ != null && this.streamInfoPayload_ != Takion$StreamInfoPayload.getDefaultInstance()) {
            this.streamInfoPayload_ = Takion$StreamInfoPayload.newBuilder(
                    this.streamInfoPayload_).mergeFrom(value).buildPartial();
        } else {
            this.streamInfoPayload_ = value;
        }
        this.bitField0_ |= 0x2000;
    }

    private void clearStreamInfoPayload() {
        this.streamInfoPayload_ = null;
        this.bitField0_ &= ~0x2000;
    }

    public static final int XMBCOMMANDPAYLOAD_FIELD_NUMBER = 16;
    private Takion$XmbCommandPayload xmbCommandPayload_;

    public final boolean hasXmbCommandPayload() {
        return (this.bitField0_ & 0x4000) != 0;
    }

    public final Takion$XmbCommandPayload getXmbCommandPayload() {
        return this.xmbCommandPayload_ == null ? Takion$XmbCommandPayload.getDefaultInstance() : this.xmbCommandPayload_;
    }

    private void setXmbCommandPayload(Takion$XmbCommandPayload value) {
        value.getClass();
        this.xmbCommandPayload_ = value;
        this.bitField0_ |= 0x4000;
    }

    private void mergeXmbCommandPayload(Takion$XmbCommandPayload value) {
        value.getClass();
        if (this.xmbCommandPayload_ != null && this.xmbCommandPayload_ != Takion$XmbCommandPayload.getDefaultInstance()) {
            this.xmbCommandPayload_ = Takion$XmbCommandPayload.newBuilder(
                    this.xmbCommandPayload_).mergeFrom(value).buildPartial();
        } else {
            this.xmbCommandPayload_ = value;
        }
        this.bitField0_ |= 0x4000;
    }

    private void clearXmbCommandPayload() {
        this.xmbCommandPayload_ = null;
        this.bitField0_ &= ~0x4000;
    }

    public static final int CONNECTIONQUALITYPAYLOAD_FIELD_NUMBER = 17;
    private Takion$ConnectionQualityPayload connectionQualityPayload_;

    public final boolean hasConnectionQualityPayload() {
        return (this.bitField0_ & 0x8000) != 0;
    }

    public final Takion$ConnectionQualityPayload getConnectionQualityPayload() {
        return this.connectionQualityPayload_ == null
                ? Takion$ConnectionQualityPayload.getDefaultInstance()
                : this.connectionQualityPayload_;
    }

    private void setConnectionQualityPayload(Takion$ConnectionQualityPayload value) {
        value.getClass();
        this.connectionQualityPayload_ = value;
        this.bitField0_ |= 0x8000;
    }

    private void mergeConnectionQualityPayload(Takion$ConnectionQualityPayload value) {
        value.getClass();
        if (this.connectionQualityPayload_ != null
                && this.connectionQualityPayload_ != Takion$ConnectionQualityPayload.getDefaultInstance()) {
            this.connectionQualityPayload_ = Takion$ConnectionQualityPayload.newBuilder(
                    this.connectionQualityPayload_).mergeFrom(value).buildPartial();
        } else {
            this.connectionQualityPayload_ = value;
        }
        this.bitField0_ |= 0x8000;
    }

    private void clearConnectionQualityPayload() {
        this.connectionQualityPayload_ = null;
        this.bitField0_ &= ~0x8000;
    }

    public static final int CLIENTMETRICPAYLOAD_FIELD_NUMBER = 18;
    private Takion$ClientMetricPayload clientMetricPayload_;

    public final boolean hasClientMetricPayload() {
        return (this.bitField0_ & 0x10000) != 0;
    }

    public final Takion$ClientMetricPayload getClientMetricPayload() {
        return this.clientMetricPayload_ == null
                ? Takion$ClientMetricPayload.getDefaultInstance()
                : this.clientMetricPayload_;
    }

    private void setClientMetricPayload(Takion$ClientMetricPayload value) {
        value.getClass();
        this.clientMetricPayload_ = value;
        this.bitField0_ |= 0x10000;
    }

    private void mergeClientMetricPayload(Takion$ClientMetricPayload value) {
        value.getClass();
        if (this.clientMetricPayload_ != null
                && this.clientMetricPayload_ != Takion$ClientMetricPayload.getDefaultInstance()) {
            this.clientMetricPayload_ = Takion$ClientMetricPayload.newBuilder(
                    this.clientMetricPayload_).mergeFrom(value).buildPartial();
        } else {
            this.clientMetricPayload_ = value;
        }
        this.bitField0_ |= 0x10000;
    }

    private void clearClientMetricPayload() {
        this.clientMetricPayload_ = null;
        this.bitField0_ &= ~0x10000;
    }

    public static final int PLAYTIMELEFTPAYLOAD_FIELD_NUMBER = 19;
    private Takion$PlayTimeLeftPayload playTimeLeftPayload_;

    public final boolean hasPlayTimeLeftPayload() {
        return (this.bitField0_ & 0x20000) != 0;
    }

    public final Takion$PlayTimeLeftPayload getPlayTimeLeftPayload() {
        return this.playTimeLeftPayload_ == null
                ? Takion$PlayTimeLeftPayload.getDefaultInstance()
                : this.playTimeLeftPayload_;
    }

    private void setPlayTimeLeftPayload(Takion$PlayTimeLeftPayload value) {
        value.getClass();
        this.playTimeLeftPayload_ = value;
        this.bitField0_ |= 0x20000;
    }

    private void mergePlayTimeLeftPayload(Takion$PlayTimeLeftPayload value) {
        value.getClass();
        if (this.playTimeLeftPayload_ != null
                && this.playTimeLeftPayload_ != Takion$PlayTimeLeftPayload.getDefaultInstance()) {
            this.playTimeLeftPayload_ = Takion$PlayTimeLeftPayload.newBuilder(
                    this.playTimeLeftPayload_).mergeFrom(value).buildPartial();
        } else {
            this.playTimeLeftPayload_ = value;
        }
        this.bitField0_ |= 0x20000;
    }

    private void clearPlayTimeLeftPayload() {
        this.playTimeLeftPayload_ = null;
        this.bitField0_ &= ~0x20000;
    }

    public static final int SERVERMESSAGEPAYLOAD_FIELD_NUMBER = 20;
    private Takion$ServerMessagePayload serverMessagePayload_;

    public final boolean hasServerMessagePayload() {
        return (this.bitField0_ & 0x40000) != 0;
    }

    public final Takion$ServerMessagePayload getServerMessagePayload() {
        return this.serverMessagePayload_ == null
                ? Takion$ServerMessagePayload.getDefaultInstance()
                : this.serverMessagePayload_;
    }

    private void setServerMessagePayload(Takion$ServerMessagePayload value) {
        value.getClass();
        this.serverMessagePayload_ = value;
        this.bitField0_ |= 0x40000;
    }

    private void mergeServerMessagePayload(Takion$ServerMessagePayload value) {
        value.getClass();
        if (this.serverMessagePayload_ != null
                && this.serverMessagePayload_ != Takion$ServerMessagePayload.getDefaultInstance()) {
            this.serverMessagePayload_ = Takion$ServerMessagePayload.newBuilder(
                    this.serverMessagePayload_).mergeFrom(value).buildPartial();
        } else {
            this.serverMessagePayload_ = value;
        }
        this.bitField0_ |= 0x40000;
    }

    private void clearServerMessagePayload() {
        this.serverMessagePayload_ = null;
        this.bitField0_ &= ~0x40000;
    }

    public static final int FPSCHANGEPAYLOAD_FIELD_NUMBER = 21;
    private Takion$FpsChangePayload fpsChangePayload_;

    public final boolean hasFpsChangePayload() {
        return (this.bitField0_ & 0x80000) != 0;
    }

    public final Takion$FpsChangePayload getFpsChangePayload() {
        return this.fpsChangePayload_ == null ? Takion$FpsChangePayload.getDefaultInstance() : this.fpsChangePayload_;
    }

    private void setFpsChangePayload(Takion$FpsChangePayload value) {
        value.getClass();
        this.fpsChangePayload_ = value;
        this.bitField0_ |= 0x80000;
    }

    private void mergeFpsChangePayload(Takion$FpsChangePayload value) {
        value.getClass();
        if (this.fpsChangePayload_ != null && this.fpsChangePayload_ != Takion$FpsChangePayload.getDefaultInstance()) {
            this.fpsChangePayload_ = Takion$FpsChangePayload.newBuilder(
                    this.fpsChangePayload_).mergeFrom(value).buildPartial();
        } else {
            this.fpsChangePayload_ = value;
        }
        this.bitField0_ |= 0x80000;
    }

    private void clearFpsChangePayload() {
        this.fpsChangePayload_ = null;
        this.bitField0_ &= ~0x80000;
    }

    public static final int CONTROLLERCONNECTIONPAYLOAD_FIELD_NUMBER = 22;
    private Takion$ControllerConnectionPayload controllerConnectionPayload_;

    public final boolean hasControllerConnectionPayload() {
        return (this.bitField0_ & 0x100000) != 0;
    }

    public final Takion$ControllerConnectionPayload getControllerConnectionPayload() {
        return this.controllerConnectionPayload_ == null
                ? Takion$ControllerConnectionPayload.getDefaultInstance()
                : this.controllerConnectionPayload_;
    }

    public final void setControllerConnectionPayload(Takion$ControllerConnectionPayload value) {
        value.getClass();
        this.controllerConnectionPayload_ = value;
        this.bitField0_ |= 0x100000;
    }

    private void mergeControllerConnectionPayload(Takion$ControllerConnectionPayload value) {
        value.getClass();
        if (this.controllerConnectionPayload_ != null
                && this.controllerConnectionPayload_ != Takion$ControllerConnectionPayload.getDefaultInstance()) {
            this.controllerConnectionPayload_ = Takion$ControllerConnectionPayload.newBuilder(
                    this.controllerConnectionPayload_).mergeFrom(value).buildPartial();
        } else {
            this.controllerConnectionPayload_ = value;
        }
        this.bitField0_ |= 0x100000;
    }

    private void clearControllerConnectionPayload() {
        this.controllerConnectionPayload_ = null;
        this.bitField0_ &= ~0x100000;
    }

    public static final int CLIENTINFOPAYLOAD_FIELD_NUMBER = 23;
    private Takion$ClientInfoPayload clientInfoPayload_;

    public final boolean hasClientInfoPayload() {
        return (this.bitField0_ & 0x200000) != 0;
    }

    public final Takion$ClientInfoPayload getClientInfoPayload() {
        return this.clientInfoPayload_ == null
                ? Takion$ClientInfoPayload.getDefaultInstance()
                : this.clientInfoPayload_;
    }

    private void setClientInfoPayload(Takion$ClientInfoPayload value) {
        value.getClass();
        this.clientInfoPayload_ = value;
        this.bitField0_ |= 0x200000;
    }

    private void mergeClientInfoPayload(Takion$ClientInfoPayload value) {
        value.getClass();
        if (this.clientInfoPayload_ != null
                && this.clientInfoPayload_ != Takion$ClientInfoPayload.getDefaultInstance()) {
            this.clientInfoPayload_ = Takion$ClientInfoPayload.newBuilder(
                    this.clientInfoPayload_).mergeFrom(value).buildPartial();
        } else {
            this.clientInfoPayload_ = value;
        }
        this.bitField0_ |= 0x200000;
    }

    private void clearClientInfoPayload() {
        this.clientInfoPayload_ = null;
        this.bitField0_ &= ~0x200000;
    }

    public static final int VIDEOCAPTUREPAYLOAD_FIELD_NUMBER = 24;
    private Takion$VideoCapturePayload videoCapturePayload_;

    public final boolean hasVideoCapturePayload() {
        return (this.bitField0_ & 0x400000) != 0;
    }

    public final Takion$VideoCapturePayload getVideoCapturePayload() {
        return this.videoCapturePayload_ == null
                ? Takion$VideoCapturePayload.getDefaultInstance()
                : this.videoCapturePayload_;
    }

    private void setVideoCapturePayload(Takion$VideoCapturePayload value) {
        value.getClass();
        this.videoCapturePayload_ = value;
        this.bitField0_ |= 0x400000;
    }

    private void mergeVideoCapturePayload(Takion$VideoCapturePayload value) {
        value.getClass();
        if (this.videoCapturePayload_ != null
                && this.videoCapturePayload_ != Takion$VideoCapturePayload.getDefaultInstance()) {
            this.videoCapturePayload_ = Takion$VideoCapturePayload.newBuilder(
                    this.videoCapturePayload_).mergeFrom(value).buildPartial();
        } else {
            this.videoCapturePayload_ = value;
        }
        this.bitField0_ |= 0x400000;
    }

    private void clearVideoCapturePayload() {
        this.videoCapturePayload_ = null;
        this.bitField0_ &= ~0x400000;
    }

    public static final int AUDIOCAPTUREPAYLOAD_FIELD_NUMBER = 25;
    private Takion$AudioCapturePayload audioCapturePayload_;

    public final boolean hasAudioCapturePayload() {
        return (this.bitField0_ & 0x800000) != 0;
    }

    public final Takion$AudioCapturePayload getAudioCapturePayload() {
        return this.audioCapturePayload_ == null
                ? Takion$AudioCapturePayload.getDefaultInstance()
                : this.audioCapturePayload_;
    }

    private void setAudioCapturePayload(Takion$AudioCapturePayload value) {
        value.getClass();
        this.audioCapturePayload_ = value;
        this.bitField0_ |= 0x800000;
    }

    private void mergeAudioCapturePayload(Takion$AudioCapturePayload value) {
        value.getClass();
        if (this.audioCapturePayload_ != null
                && this.audioCapturePayload_ != Takion$AudioCapturePayload.getDefaultInstance()) {
            this.audioCapturePayload_ = Takion$AudioCapturePayload.newBuilder(
                    this.audioCapturePayload_).mergeFrom(value).buildPartial();
        } else {
            this.audioCapturePayload_ = value;
        }
        this.bitField0_ |= 0x800000;
    }

    private void clearAudioCapturePayload() {
        this.audioCapturePayload_ = null;
        this.bitField0_ &= ~0x800000;
    }

    public static final int GKTRACEPAYLOAD_FIELD_NUMBER = 26;
    private Takion$GkTracePayload gkTracePayload_;

    public final boolean hasGkTracePayload() {
        return (this.bitField0_ & 0x1000000) != 0;
    }

    public final Takion$GkTracePayload getGkTracePayload() {
        return this.gkTracePayload_ == null ? Takion$GkTracePayload.getDefaultInstance() : this.gkTracePayload_;
    }

    private void setGkTracePayload(Takion$GkTracePayload value) {
        value.getClass();
        this.gkTracePayload_ = value;
        this.bitField0_ |= 0x1000000;
    }

    private void mergeGkTracePayload(Takion$GkTracePayload value) {
        value.getClass();
        if (this.gkTracePayload_ != null && this.gkTracePayload_ != Takion$GkTracePayload.getDefaultInstance()) {
            this.gkTracePayload_ = Takion$GkTracePayload.newBuilder(
                    this.gkTracePayload_).mergeFrom(value).buildPartial();
        } else {
            this.gkTracePayload_ = value;
        }
        this.bitField0_ |= 0x1000000;
    }

    private void clearGkTracePayload() {
        this.gkTracePayload_ = null;
        this.bitField0_ &= -16777217;
    }

    public static final int PERIODICTIMESTAMPPAYLOAD_FIELD_NUMBER = 27;
    private Takion$PeriodicTimestampPayload periodicTimestampPayload_;

    public final boolean hasPeriodicTimestampPayload() {
        return (this.bitField0_ & 0x2000000) != 0;
    }

    public final Takion$PeriodicTimestampPayload getPeriodicTimestampPayload() {
        return this.periodicTimestampPayload_ == null
                ? Takion$PeriodicTimestampPayload.getDefaultInstance()
                : this.periodicTimestampPayload_;
    }

    private void setPeriodicTimestampPayload(Takion$PeriodicTimestampPayload value) {
        value.getClass();
        this.periodicTimestampPayload_ = value;
        this.bitField0_ |= 0x2000000;
    }

    private void mergePeriodicTimestampPayload(Takion$PeriodicTimestampPayload value) {
        value.getClass();
        if (this.periodicTimestampPayload_ != null
                && this.periodicTimestampPayload_ != Takion$PeriodicTimestampPayload.getDefaultInstance()) {
            this.periodicTimestampPayload_ = Takion$PeriodicTimestampPayload.newBuilder(
                    this.periodicTimestampPayload_).mergeFrom(value).buildPartial();
        } else {
            this.periodicTimestampPayload_ = value;
        }
        this.bitField0_ |= 0x2000000;
    }

    private void clearPeriodicTimestampPayload() {
        this.periodicTimestampPayload_ = null;
        this.bitField0_ &= -33554433;
    }

    public static final int SERVERSETTINGSPAYLOAD_FIELD_NUMBER = 28;
    private Takion$ServerSettingsPayload serverSettingsPayload_;

    public final boolean hasServerSettingsPayload() {
        return (this.bitField0_ & 0x4000000) != 0;
    }

    public final Takion$ServerSettingsPayload getServerSettingsPayload() {
        return this.serverSettingsPayload_ == null
                ? Takion$ServerSettingsPayload.getDefaultInstance()
                : this.serverSettingsPayload_;
    }

    private void setServerSettingsPayload(Takion$ServerSettingsPayload value) {
        value.getClass();
        this.serverSettingsPayload_ = value;
        this.bitField0_ |= 0x4000000;
    }

    private void mergeServerSettingsPayload(Takion$ServerSettingsPayload value) {
        value.getClass();
        if (this.serverSettingsPayload_ != null
                && this.serverSettingsPayload_ != Takion$ServerSettingsPayload.getDefaultInstance()) {
            this.serverSettingsPayload_ = Takion$ServerSettingsPayload.newBuilder(
                    this.serverSettingsPayload_).mergeFrom(value).buildPartial();
        } else {
            this.serverSettingsPayload_ = value;
        }
        this.bitField0_ |= 0x4000000;
    }

    private void clearServerSettingsPayload() {
        this.serverSettingsPayload_ = null;
        this.bitField0_ &= -67108865;
    }

    public static final int DIRECTMESSAGEPAYLOAD_FIELD_NUMBER = 29;
    private Takion$DirectMessagePayload directMessagePayload_;

    public final boolean hasDirectMessagePayload() {
        return (this.bitField0_ & 0x8000000) != 0;
    }

    public final Takion$DirectMessagePayload getDirectMessagePayload() {
        return this.directMessagePayload_ == null
                ? Takion$DirectMessagePayload.getDefaultInstance()
                : this.directMessagePayload_;
    }

    private void setDirectMessagePayload(Takion$DirectMessagePayload value) {
        value.getClass();
        this.directMessagePayload_ = value;
        this.bitField0_ |= 0x8000000;
    }

    private void mergeDirectMessagePayload(Takion$DirectMessagePayload value) {
        value.getClass();
        if (this.directMessagePayload_ != null
                && this.directMessagePayload_ != Takion$DirectMessagePayload.getDefaultInstance()) {
            this.directMessagePayload_ = Takion$DirectMessagePayload.newBuilder(
                    this.directMessagePayload_).mergeFrom(value).buildPartial();
        } else {
            this.directMessagePayload_ = value;
        }
        this.bitField0_ |= 0x8000000;
    }

    private void clearDirectMessagePayload() {
        this.directMessagePayload_ = null;
        this.bitField0_ &= -134217729;
    }

    public static final int MICCONNECTIONPAYLOAD_FIELD_NUMBER = 30;
    private Takion$MicConnectionPayload micConnectionPayload_;

    public final boolean hasMicConnectionPayload() {
        return (this.bitField0_ & 0x10000000) != 0;
    }

    public final Takion$MicConnectionPayload getMicConnectionPayload() {
        return this.micConnectionPayload_ == null
                ? Takion$MicConnectionPayload.getDefaultInstance()
                : this.micConnectionPayload_;
    }

    private void setMicConnectionPayload(Takion$MicConnectionPayload value) {
        value.getClass();
        this.micConnectionPayload_ = value;
        this.bitField0_ |= 0x10000000;
    }

    private void mergeMicConnectionPayload(Takion$MicConnectionPayload value) {
        value.getClass();
        if (this.micConnectionPayload_ != null
                && this.micConnectionPayload_ != Takion$MicConnectionPayload.getDefaultInstance()) {
            this.micConnectionPayload_ = Takion$MicConnectionPayload.newBuilder(
                    this.micConnectionPayload_).mergeFrom(value).buildPartial();
        } else {
            this.micConnectionPayload_ = value;
        }
        this.bitField0_ |= 0x10000000;
    }

    private void clearMicConnectionPayload() {
        this.micConnectionPayload_ = null;
        this.bitField0_ &= -268435457;
    }

    public static final int TAKIONPROTOCOLREQUEST_FIELD_NUMBER = 31;
    private Takion$TakionProtocolRequestPayload takionProtocolRequest_;

    public final boolean hasTakionProtocolRequest() {
        return (this.bitField0_ & 0x20000000) != 0;
    }

    public final Takion$TakionProtocolRequestPayload getTakionProtocolRequest() {
        return this.takionProtocolRequest_ == null
                ? Takion$TakionProtocolRequestPayload.getDefaultInstance()
                : this.takionProtocolRequest_;
    }

    public final void setTakionProtocolRequest(Takion$TakionProtocolRequestPayload value) {
        value.getClass();
        this.takionProtocolRequest_ = value;
        this.bitField0_ |= 0x20000000;
    }

    private void mergeTakionProtocolRequest(Takion$TakionProtocolRequestPayload value) {
        value.getClass();
        if (this.takionProtocolRequest_ != null
                && this.takionProtocolRequest_ != Takion$TakionProtocolRequestPayload.getDefaultInstance()) {
            this.takionProtocolRequest_ = Takion$TakionProtocolRequestPayload.newBuilder(
                    this.takionProtocolRequest_).mergeFrom(value).buildPartial();
        } else {
            this.takionProtocolRequest_ = value;
        }
        this.bitField0_ |= 0x20000000;
    }

    private void clearTakionProtocolRequest() {
        this.takionProtocolRequest_ = null;
        this.bitField0_ &= -536870913;
    }

    public static final int TAKIONPROTOCOLREQUESTACK_FIELD_NUMBER = 32;
    private Takion$TakionProtocolRequestAckPayload takionProtocolRequestAck_;

    public final boolean hasTakionProtocolRequestAck() {
        return (this.bitField0_ & 0x40000000) != 0;
    }

    public final Takion$TakionProtocolRequestAckPayload getTakionProtocolRequestAck() {
        return this.takionProtocolRequestAck_ == null
                ? Takion$TakionProtocolRequestAckPayload.getDefaultInstance()
                : this.takionProtocolRequestAck_;
    }

    private void setTakionProtocolRequestAck(Takion$TakionProtocolRequestAckPayload value) {
        value.getClass();
        this.takionProtocolRequestAck_ = value;
        this.bitField0_ |= 0x40000000;
    }

    private void mergeTakionProtocolRequestAck(Takion$TakionProtocolRequestAckPayload value) {
        value.getClass();
        if (this.takionProtocolRequestAck_ != null
                && this.takionProtocolRequestAck_ != Takion$TakionProtocolRequestAckPayload.getDefaultInstance()) {
            this.takionProtocolRequestAck_ = Takion$TakionProtocolRequestAckPayload.newBuilder(
                    this.takionProtocolRequestAck_).mergeFrom(value).buildPartial();
        } else {
            this.takionProtocolRequestAck_ = value;
        }
        this.bitField0_ |= 0x40000000;
    }

    private void clearTakionProtocolRequestAck() {
        this.takionProtocolRequestAck_ = null;
        this.bitField0_ &= -1073741825;
    }

    public static final int AUDIOSTATE_FIELD_NUMBER = 33;
    private Takion$AudioStatePayload audioState_;

    public final boolean hasAudioState() {
        return (this.bitField0_ & Integer.MIN_VALUE) != 0;
    }

    public final Takion$AudioStatePayload getAudioState() {
        return this.audioState_ == null ? Takion$AudioStatePayload.getDefaultInstance() : this.audioState_;
    }

    private void setAudioState(Takion$AudioStatePayload value) {
        value.getClass();
        this.audioState_ = value;
        this.bitField0_ |= Integer.MIN_VALUE;
    }

    private void mergeAudioState(Takion$AudioStatePayload value) {
        value.getClass();
        if (this.audioState_ != null && this.audioState_ != Takion$AudioStatePayload.getDefaultInstance()) {
            this.audioState_ = Takion$AudioStatePayload.newBuilder(
                    this.audioState_).mergeFrom(value).buildPartial();
        } else {
            this.audioState_ = value;
        }
        this.bitField0_ |= Integer.MIN_VALUE;
    }

    private void clearAudioState() {
        this.audioState_ = null;
        this.bitField0_ &= Integer.MAX_VALUE;
    }

    public static Takion$TakionMessage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Takion$TakionMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Takion$TakionMessage parseFrom(InputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TakionMessage parseDelimitedFrom(InputStream input) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Takion$TakionMessage parseFrom(CodedInputStream input) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Takion$TakionMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static TakionMessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static TakionMessageBuilder newBuilder(Takion$TakionMessage prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    private byte memoizedIsInitialized = 2;

    @Override
    protected final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new Takion$TakionMessage();
            case NEW_BUILDER:
                return new TakionMessageBuilder();
            case BUILD_MESSAGE_INFO:
                Object[] objects = {
                    "bitField0_",
                    "type_",
                    MessageType.internalGetVerifier(),
                    "bigPayload_",
                    "bangPayload_",
                    "infoPayload_",
                    "lossPayload_",
                    "corruptPayload_",
                    "cursorPayload_",
                    "timerPayload_",
                    "disconnectPayload_",
                    "logPayload_",
                    "headerPayload_",
                    "debugPayload_",
                    "senkushaPayload_",
                    "streamInfoPayload_",
                    "xmbCommandPayload_",
                    "connectionQualityPayload_",
                    "clientMetricPayload_",
                    "playTimeLeftPayload_",
                    "serverMessagePayload_",
                    "fpsChangePayload_",
                    "controllerConnectionPayload_",
                    "clientInfoPayload_",
                    "videoCapturePayload_",
                    "audioCapturePayload_",
                    "gkTracePayload_",
                    "periodicTimestampPayload_",
                    "serverSettingsPayload_",
                    "directMessagePayload_",
                    "micConnectionPayload_",
                    "takionProtocolRequest_",
                    "takionProtocolRequestAck_",
                    "audioState_",
                };
                String info =
                        "\u0001 \0\u0001\u0001! \0\0\u0017\u0001\u1d0c\0\u0002\u1409\u0001\u0003\u1409\u0002\u0004\u1409\u0003\u0005\u1409\u0004\u0006\u1409\u0005\b\u1409\u0006\t\u1409\u0007\n\u1409\b\u000b\u1409\t\f\u1409\n\r\u1409\u000b\u000e\u1409\f\u000f\u1409\r\u0010\u1409\u000e\u0011\u1009\u000f\u0012\u1409\u0010\u0013\u1009\u0011\u0014\u1009\u0012\u0015\u1409\u0013\u0016\u1009\u0014\u0017\u1409\u0015\u0018\u1009\u0016\u0019\u1009\u0017\u001a\u1409\u0018\u001b\u1409\u0019\u001c\u1009\u001a\u001d\u1409\u001b\u001e\u1409\u001c\u001f\u1009\u001d \u1009\u001e!\u1409\u001f";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                {
                    Parser<Takion$TakionMessage> parser = PARSER;
                    if (parser == null) {
                        synchronized (Takion$TakionMessage.class) {
                            parser = PARSER;
                            if (parser == null) {
                                parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                                PARSER = parser;
                            }
                        }
                    }
                    return parser;
                }
            case GET_MEMOIZED_IS_INITIALIZED:
                return memoizedIsInitialized;
            case SET_MEMOIZED_IS_INITIALIZED:
                memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
                return null;
            default:
                throw null;
        }
    }

    public static final Takion$TakionMessage DEFAULT_INSTANCE;
    private static volatile Parser<Takion$TakionMessage> PARSER;

    public static Takion$TakionMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        DEFAULT_INSTANCE = new Takion$TakionMessage();
        GeneratedMessageLite.registerDefaultInstance(Takion$TakionMessage.class, DEFAULT_INSTANCE);
    }

    public static Parser<Takion$TakionMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
