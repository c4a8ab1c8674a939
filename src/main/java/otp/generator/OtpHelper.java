/*
 * Helpers for OtpEngine: digesting a string, pulling the first eight decimal digits from it,
 * rewriting one digit by mode, padding, and building the time values that feed the hash.
 */
package otp.generator;

import app.crypto.Sha1Hasher;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class OtpHelper {

    /**
     * Scans one character at a time, keeping the ones that parse as digits until eight are found,
     * then pads with 0: a1b2c3 gives 12300000. parseInt also accepts non-ASCII Unicode digits.
     */
    static String extractEightDigits(String input) {
        StringBuilder digits = new StringBuilder();
        try {
            int previousOffset = 0;
            for (int index = 0; previousOffset < input.length() && index < 8; ) {
                int nextOffset = previousOffset;
                int currentOffset = previousOffset + 1;
                try {
                    int digit = Integer.parseInt(input.substring(nextOffset, currentOffset));
                    index++;
                    digits.append(digit);
                } catch (NumberFormatException e) {
                    // non-digit characters are skipped
                }
                previousOffset = currentOffset;
            }
            if (digits.length() < 8) {
                int index = 0;
                while (digits.length() < 8) {
                    digits.append("0");
                    index++;
                }
            }
            return digits.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception during the generation process.");
        }
    }

    /**
     * Left-pads with zeros to ten characters, so 123 gives 0000000123; input of ten or more
     * characters is returned as is.
     */
    static String padToTenChars(String input) {
        StringBuilder padding = new StringBuilder();
        for (int i = input.length(); i < 10; i++) {
            padding.append('0');
        }
        return new String(padding) + input;
    }

    static String applyModeToCode(Integer mode, String otp, boolean extendedOtp) {
        return applyModeToDigit(mode, otp, extendedOtp, 3);
    }

    static String applyModeToDigit(Integer mode, String otp, boolean isExtendedOtp, int positionIndex) {
        // A null mode leaves the code unchanged, as does mode 0 without the extended flag; mode 2
        // or more sets the digit to 8, and a negative mode returns the code unchanged after
        // parsing the digit.
        if (mode != null && (isExtendedOtp || mode != 0)) {
            char[] cArray = otp.toCharArray();
            if (mode >= 2) {
                cArray[positionIndex] = '8';
                return String.valueOf(cArray);
            }
            int digit = Integer.parseInt("" + cArray[positionIndex]);
            // With the extended flag the digit is first reduced mod 4, so 7 becomes 3, and mode 1
            // then adds 4 mod 10, turning 3 into 7.
            if (isExtendedOtp) {
                digit %= 4;
            }
            if (mode == 0) {
                cArray[positionIndex] = Character.forDigit(digit, 10);
                return String.valueOf(cArray);
            } else if (mode == 1) {
                cArray[positionIndex] = Character.forDigit((digit + 4) % 10, 10);
                return String.valueOf(cArray);
            } else {
                return otp;
            }
        }
        return otp;
    }

    static String encryptPayload(String input) {
        try {
            byte[] sha1Bytes = Sha1Hasher.digest(input.getBytes(StandardCharsets.UTF_8));
            // The digest bytes are decoded with the platform default charset, so the digits found
            // later depend on that charset.
            return new String(sha1Bytes);
        } catch (Exception e) {
            throw new IllegalArgumentException("Exception during the generation process.");
        }
    }

    /**
     * Returns epoch millis plus zone offset and the HHmm time, but handles null differently: at
     * offset +1 h and 10:30 local, null gives plain now and 0930, while a given 10:30 gives millis
     * + 3600000 and 1030.
     */
    static String[] buildTimestamps(Date referenceTime) {
        String qtimeMillis;
        String hhMmFormatted;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm", Locale.ITALY);
        Calendar calendar = Calendar.getInstance();
        if (referenceTime == null) {
            long currentTimeMillis = calendar.getTimeInMillis();
            Date referenceTimeMillis = new Date(currentTimeMillis - (long) calendar.getTimeZone().getOffset(currentTimeMillis));
            qtimeMillis = String.valueOf(calendar.getTimeZone().getOffset(currentTimeMillis) + referenceTimeMillis.getTime());
            hhMmFormatted = dateFormat.format(referenceTimeMillis);
        } else {
            qtimeMillis = String.valueOf(referenceTime.getTime() + (long) calendar.getTimeZone().getOffset(referenceTime.getTime()));
            hhMmFormatted = dateFormat.format(referenceTime);
        }
        return new String[]{qtimeMillis, hhMmFormatted};
    }

}
