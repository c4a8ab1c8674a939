package signature;

/**
 * The server's signed reply in compact form: method, body and signature joined by dots (each
 * part Base64, which holds no dot). The signature part carries the encrypted response that
 * CryptoClient.signRequest opens with the key material of the method; an empty method is none.
 */
public class SignedMessage {

    private final String method;
    private final String body;
    private final String signature;

    public SignedMessage(String text) throws MalformedMessageException {
        String[] parts = text.trim().split("\\.", -1);
        if (parts.length != 3) {
            throw new MalformedMessageException("a signed message has 3 parts, not " + parts.length);
        }
        method = parts[0].isEmpty() ? null : parts[0];
        body = parts[1];
        signature = parts[2];
    }

    public String getFirst() throws InvalidSignatureException {
        if (signature.isEmpty()) {
            throw new InvalidSignatureException("the message has no signature");
        }
        return signature;
    }

    public String getSecond() {
        return body;
    }

    public String getMethod() {
        return method;
    }
}
