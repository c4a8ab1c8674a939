package channel;

import androidx.core.util.Pair;

import app.crypto.HashFacade;

import eu.talvarix.seg.core.asn1.StringDecoder;

/**
 * The country-dependent form of a PIN. For the home country (the code MpinActivation compares
 * with) the PIN stays as typed and first is 0; elsewhere it is bound to the bank code and the user
 * (hex SHA-256 of the three) and first is 1.
 */
public class ChallengeBuilder {

    private static final String HOME_COUNTRY = StringDecoder.decode("742D");

    /** The pair, with the built PIN also readable as value. */
    public static class Result extends Pair<Integer, String> {
        public final String value;

        Result(Integer bound, String pin) {
            super(bound, pin);
            this.value = pin;
        }
    }

    public static Result build(String country, String pin, String bankCode, String user, String typedPin) {
        if (country != null && HOME_COUNTRY.equalsIgnoreCase(country)) {
            return new Result(0, pin);
        }
        return new Result(1, HashFacade.hashText(bankCode + user + pin));
    }
}
