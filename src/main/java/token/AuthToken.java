package token;

/**
 * A secret that an operation uses, such as a PIN or the seed of a token. It must hold a value.
 */
public class AuthToken {

    private final String secret;

    public AuthToken(String secret) throws AuthException {
        if (secret == null || secret.isEmpty()) {
            throw new AuthException("Secret is empty");
        }
        this.secret = secret;
    }

    public String getSecret() {
        return secret;
    }

    public String getValue() {
        return secret;
    }

    public String getIdentifier() {
        return secret;
    }

    /** The stored checksum of a secret of digits is the sum of its digits. */
    public boolean validate(int checksum) {
        int sum = 0;
        for (char c : secret.toCharArray()) {
            if (Character.isDigit(c)) {
                sum += c - '0';
            }
        }
        return sum == checksum;
    }
}
