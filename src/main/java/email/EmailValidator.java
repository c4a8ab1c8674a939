package email;

import java.util.regex.Pattern;

import request.InputException;

/** An e-mail address the page sends: local part, '@', a domain with a dot. Anything else is rejected. */
public class EmailValidator {

    private static final Pattern ADDRESS = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");

    private final String address;

    public EmailValidator(String address) {
        if (address == null || !ADDRESS.matcher(address.trim()).matches()) {
            throw new InputException("email not valid: " + address);
        }
        this.address = address.trim();
    }

    public String getAddress() {
        return address;
    }
}
