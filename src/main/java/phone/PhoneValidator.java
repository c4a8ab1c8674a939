package phone;

import java.util.regex.Pattern;

import request.InputException;

/** A phone number the page sends: an optional '+', then 6 to 15 digits; spaces are allowed between them. */
public class PhoneValidator {

    private static final Pattern NUMBER = Pattern.compile("\\+?[0-9]{6,15}");

    private final String number;

    public PhoneValidator(String number) {
        String digits = number == null ? null : number.replace(" ", "");
        if (digits == null || !NUMBER.matcher(digits).matches()) {
            throw new InputException("phone number not valid: " + number);
        }
        this.number = digits;
    }

    public String getNumber() {
        return number;
    }
}
