package app.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class Checksum extends GeneratedMessageLite<Checksum, Checksum.Builder> implements MessageLiteOrBuilder {
    public static final class Builder extends GeneratedMessageLite.Builder<Checksum, Checksum.Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(Checksum.getDefaultInstance());
        }
    }

    private static volatile Parser<Checksum> PARSER;
    private static final Checksum DEFAULT_INSTANCE;
    private int bitField0_;
    // Field name is looked up by the protobuf runtime via the message info
    private String checksum_;

    private Checksum() {
        this.checksum_ = "";
    }

    public static Checksum getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke methodToInvoke, final Object o, final Object o2) {
        switch (methodToInvoke) {
            case NEW_BUILDER:
                return new Checksum.Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(Checksum.DEFAULT_INSTANCE, "\u0001\u0001\u0000\u0001\u0001\u0001\u0001\u0000\u0000\u0000\u0001\u1008\u0000", new Object[] { "bitField0_", "checksum_" });
            case GET_DEFAULT_INSTANCE:
                return Checksum.DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new Checksum();
            case GET_PARSER:
                Parser<Checksum> parser;
                if ((parser = Checksum.PARSER) == null) {
                    synchronized (Checksum.class) {
                        parser = Checksum.PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(Checksum.DEFAULT_INSTANCE);
                            Checksum.PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
        }
        throw new UnsupportedOperationException();
    }
    
    static {
        GeneratedMessageLite.registerDefaultInstance(Checksum.class, DEFAULT_INSTANCE = new Checksum());
    }
}
