package otp.result;

/**
 * A generated OTP with what the engines add to it: whether a test secret ("green OTP") made it,
 * the encoded token key, and whether the built-in (legacy) key material was used.
 */
public class ExtendedTokenResult extends OtpResult {

    private boolean greenOtp;
    private String encodedKey;
    private boolean legacyFlag;

    public boolean isGreenOtp() {
        return greenOtp;
    }

    public void setGreenOtp(boolean greenOtp) {
        this.greenOtp = greenOtp;
    }

    public String getEncodedKey() {
        return encodedKey;
    }

    public void setEncodedKey(String encodedKey) {
        this.encodedKey = encodedKey;
    }

    public void setOtpTime(String otpTime) {
        setTimestamp(otpTime);
    }

    public boolean isLegacyFlag() {
        return legacyFlag;
    }

    public void setLegacyFlag(boolean legacyFlag) {
        this.legacyFlag = legacyFlag;
    }
}
