package GK.takion.proto.senkusha;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;
import com.bellarex.remoteplay.EchoCommandBuilder;
import com.bellarex.remoteplay.EchoCommandOrBuilder;

import java.io.InputStream;
import java.nio.ByteBuffer;

public final class Senkusha$EchoCommand extends GeneratedMessageLite<Senkusha$EchoCommand, EchoCommandBuilder> implements EchoCommandOrBuilder {
	private Senkusha$EchoCommand() {

	}
	private int bitField0_;

	public static final int STATE_FIELD_NUMBER = 1;
	private boolean state_;
	public final boolean hasState() {
		return ((this.bitField0_ & 0x1) != 0);
	}
	public final boolean getState() {
		return state_;
	}
	public final void setState(boolean value) {
		this.bitField0_ |= 0x1;
		this.state_ = value;
	}
	private void clearState() {
		this.bitField0_ &= ~0x1;
		this.state_ = false;
	}

	public static Senkusha$EchoCommand parseFrom(final ByteBuffer data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	public static Senkusha$EchoCommand parseFrom(final ByteBuffer data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static Senkusha$EchoCommand parseFrom(final byte[] data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	public static Senkusha$EchoCommand parseFrom(final byte[] data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static Senkusha$EchoCommand parseFrom(final ByteString data) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
	}
	public static Senkusha$EchoCommand parseFrom(final ByteString data, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
	}
	public static Senkusha$EchoCommand parseFrom(final InputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	public static Senkusha$EchoCommand parseFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static Senkusha$EchoCommand parseDelimitedFrom(final InputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
	}
	public static Senkusha$EchoCommand parseDelimitedFrom(final InputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static Senkusha$EchoCommand parseFrom(final CodedInputStream input) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
	}
	public static Senkusha$EchoCommand parseFrom(final CodedInputStream input, final ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
	}
	public static EchoCommandBuilder newBuilder() {
		return DEFAULT_INSTANCE.createBuilder();
	}
	public static EchoCommandBuilder newBuilder(Senkusha$EchoCommand previous) {
		return DEFAULT_INSTANCE.createBuilder(previous);
	}

	private byte memoizedIsInitialized = 2;

	@SuppressWarnings("fallthrough")
	@Override
	protected final Object dynamicMethod(final MethodToInvoke method, final Object arg0, final Object arg1) {
		switch(method) {
			case NEW_MUTABLE_INSTANCE:
				return new Senkusha$EchoCommand();
			case NEW_BUILDER:
				return new EchoCommandBuilder();
			case BUILD_MESSAGE_INFO: {
				final Object[] objects = new Object[]{
						"bitField0_",
						"state_"
				};
				final String info = "\u0001\u0001\0\u0001\u0001\u0001\u0001\0\0\u0001\u0001\u1507\0";
				return newMessageInfo(DEFAULT_INSTANCE, info, objects);
			}
			case GET_DEFAULT_INSTANCE: {
				return DEFAULT_INSTANCE;
			}
			case GET_PARSER: {
				Parser<Senkusha$EchoCommand> parser = PARSER;
				if(parser == null) {
					synchronized (Senkusha$EchoCommand.class) {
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

	public static final Senkusha$EchoCommand DEFAULT_INSTANCE;
	static {
		final Senkusha$EchoCommand instance = new Senkusha$EchoCommand();
		DEFAULT_INSTANCE = instance;
		GeneratedMessageLite.registerDefaultInstance(Senkusha$EchoCommand.class, instance);
	}
	public static Senkusha$EchoCommand getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	private static volatile Parser<Senkusha$EchoCommand> PARSER;
	public static Parser<Senkusha$EchoCommand> parser() {
		return DEFAULT_INSTANCE.getParserForType();
	}
}
