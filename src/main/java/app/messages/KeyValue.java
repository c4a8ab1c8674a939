package app.messages;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

public final class KeyValue extends GeneratedMessageLite<KeyValue, KeyValue.Builder> implements MessageLiteOrBuilder {
    public static final class Builder extends GeneratedMessageLite.Builder<KeyValue, KeyValue.Builder> implements MessageLiteOrBuilder {
        public Builder() {
            super(KeyValue.getDefaultInstance());
        }
    }

    private static volatile Parser<KeyValue> PARSER;
    private static final KeyValue DEFAULT_INSTANCE;
    // Field names are looked up by the protobuf runtime via the message info
    private int bitField0_;
    private String key_;
    private String value_;

    private KeyValue() {
        this.key_ = "";
        this.value_ = "";
    }

    public static KeyValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    @Override
    public final Object dynamicMethod(final GeneratedMessageLite.MethodToInvoke methodToInvoke, final Object o, final Object o2) {
        switch (methodToInvoke) {
            case NEW_BUILDER:
                return new KeyValue.Builder();
            case BUILD_MESSAGE_INFO:
                return newMessageInfo(KeyValue.DEFAULT_INSTANCE, "\u0001\u0002\u0000\u0001\u0001\u0002\u0002\u0000\u0000\u0000\u0001\u1008\u0000\u0002\u1008\u0001", new Object[] { "bitField0_", "key_", "value_" });
            case GET_DEFAULT_INSTANCE:
                return KeyValue.DEFAULT_INSTANCE;
            case NEW_MUTABLE_INSTANCE:
                return new KeyValue();
            case GET_PARSER:
                Parser<KeyValue> parser;
                if ((parser = KeyValue.PARSER) == null) {
                    synchronized (KeyValue.class) {
                        parser = KeyValue.PARSER;
                        if (parser == null) {
                            parser = new DefaultInstanceBasedParser<>(KeyValue.DEFAULT_INSTANCE);
                            KeyValue.PARSER = parser;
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
        GeneratedMessageLite.registerDefaultInstance(KeyValue.class, DEFAULT_INSTANCE = new KeyValue());
    }
}
