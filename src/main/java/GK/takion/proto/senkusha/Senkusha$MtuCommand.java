package GK.takion.proto.senkusha;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.MtuCommandBuilder;
import com.bellarex.remoteplay.MtuCommandOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Senkusha$MtuCommand extends GeneratedMessageLite<Senkusha$MtuCommand, MtuCommandBuilder> implements MtuCommandOrBuilder {
	private Senkusha$MtuCommand() {

	}
	private int bitField0_;

	public static final int ID_FIELD_NUMBER = 1;
	private int id_;
	public final boolean hasId() {
		return ((this.bitField0_ & 0x1) != 0);
	}
	public final int getId() {
		return id_;
	}
	public final void setId(int value) {
		this.bitField0_ |= 0x1;
		this.id_ = value;
	}
	private void clearId() {
		this.bitField0_ &= ~0x1;
		this.id_ = 0;
	}

	public static final int MTUREQ_FIELD_NUMBER = 2;
	private int mtuReq_;
	public final boolean hasMtuReq() {
		return ((this.bitField0_ & 0x2) != 0);
	}
	public final int getMtuReq() {
		return mtuReq_;
	}
	public final void setMtuReq(int value) {
		this.bitField0_ |= 0x2;
		this.mtuReq_ = value;
	}
	private void clearMtuReq() {
		this.bitField0_ &= ~0x2;
		this.mtuReq_ = 0;
	}

	public static final int MTUSENT_FIELD_NUMBER = 3;
	private int mtuSent_;
	public final boolean hasMtuSent() {
		return ((this.bitField0_ & 0x4) != 0);
	}
	public final int getMtuSent() {
		return mtuSent_;
	}
	private void setMtuSent(int value) {
		this.bitField0_ |= 0x4;
		this.mtuSent_ = value;
	}
	private void clearMtuSent() {
		this.bitField0_ &= ~0x4;
		this.mtuSent_ = 0;
	}

	public static final int NUM_FIELD_NUMBER = 4;
	private int num_;
	public final boolean hasNum() {
		return ((this.bitField0_ & 0x8) != 0);
	}
	public final int getNum() {
		return num_;
	}
	public final void setNum(int value) {
		this.bitField0_ |= 0x8;
		this.num_ = value;
	}
	private void clearNum() {
		this.bitField0_ &= ~0x8;
		this.num_ = 0;
	}

	public static final int SENDDELAY_FIELD_NUMBER = 5;
	private int sendDelay_;
	public final boolean hasSendDelay() {
		return ((this.bitField0_ & 0x10) != 0);
	}
	public final int getSendDelay() {
		return sendDelay_;
	}
	private void setSendDelay(int value) {
		this.bitField0_ |= 0x10;
		this.sendDelay_ = value;
	}
	private void clearSendDelay() {
		this.bitField0_ &= ~0x10;
		this.sendDelay_ = 0;
	}

	public static final int DELTA_FIELD_NUMBER = 6;
	private int delta_;
	public final boolean hasDelta() {
		return ((this.bitField0_ & 0x20) != 0);
	}
	public final int getDelta() {
		return delta_;
	}
	private void setDelta(int value) {
		this.bitField0_ |= 0x20;
		this.delta_ = value;
	}
	private void clearDelta() {
		this.bitField0_ &= ~0x20;
		this.delta_ = 0;
	}

	public static Senkusha$MtuCommand parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	public static Senkusha$MtuCommand parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static Senkusha$MtuCommand parseFrom(final byte[] data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	public static Senkusha$MtuCommand parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static Senkusha$MtuCommand parseFrom(final ByteString data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	public static Senkusha$MtuCommand parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static Senkusha$MtuCommand parseFrom(final InputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	public static Senkusha$MtuCommand parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static Senkusha$MtuCommand parseDelimitedFrom(final InputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}
	public static Senkusha$MtuCommand parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static Senkusha$MtuCommand parseFrom(final CodedInputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	public static Senkusha$MtuCommand parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static MtuCommandBuilder newBuilder() {
		return DEFAULT_INSTANCE.createBuilder();
	}
	public static MtuCommandBuilder newBuilder(Senkusha$MtuCommand previous) {
		return DEFAULT_INSTANCE.createBuilder(previous);
	}

	private byte memoizedIsInitialized = 2;

	@SuppressWarnings("fallthrough")
	@Override
	protected final Object dynamicMethod(final MethodToInvoke method, final Object arg0, final Object arg1) {
		switch(method) {
			case NEW_MUTABLE_INSTANCE: {
				return new Senkusha$MtuCommand();
			}
			case NEW_BUILDER: {
				return new MtuCommandBuilder();
			}
			case BUILD_MESSAGE_INFO: {
				final Object[] objects = new Object[]{
						"bitField0_",
						"id_",
						"mtuReq_",
						"mtuSent_",
						"num_",
						"sendDelay_",
						"delta_"
				};
				final String info = "\u0001\u0006\0\u0001\u0001\u0006\u0006\0\0\u0002\u0001\u150b\0\u0002\u150b\u0001\u0003\u100b\u0002\u0004\u100b\u0003\u0005\u100b\u0004\u0006\u100b\u0005";
				return newMessageInfo(DEFAULT_INSTANCE, info, objects);
			}
			case GET_DEFAULT_INSTANCE: {
				return DEFAULT_INSTANCE;
			}
			case GET_PARSER: {
				Parser<Senkusha$MtuCommand> parser = PARSER;
				if(parser == null) {
					synchronized (Senkusha$MtuCommand.class) {
						parser = PARSER;
						if(parser == null) {
							parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
							PARSER = parser;
						}
					}
				}
				return parser;
			}
			case GET_MEMOIZED_IS_INITIALIZED: {
				return memoizedIsInitialized;
			}
			case SET_MEMOIZED_IS_INITIALIZED: {
				memoizedIsInitialized = (byte) (arg0 == null ? 0 : 1);
				return null;
			}
		}
		throw new NullPointerException();
	}

	public static final Senkusha$MtuCommand DEFAULT_INSTANCE;
	static {
		final Senkusha$MtuCommand instance = new Senkusha$MtuCommand();
		DEFAULT_INSTANCE = instance;
		GeneratedMessageLite.registerDefaultInstance(Senkusha$MtuCommand.class, instance);
	}
	public static Senkusha$MtuCommand getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static volatile Parser<Senkusha$MtuCommand> PARSER;
	public static Parser<Senkusha$MtuCommand> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}
}
