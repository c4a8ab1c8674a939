package util.hex;

/**
 * Utility class to translate hex to string and vice versa
 */

public final class HexUtil {

  /**
   * Creates a byte array out of a string containing heaxdecimal digits.
   * The string may contain the <code>^</code> sign followed by a character
   * and a count character. This sequence is expanded by repeating the character
   * as often as the position of the count character in <code>a-z0-9</code>.
   *
   * @param str a string containing the hex digits
   * @return a byte array with the byte-equivalent of the given string.
   */
  public static final byte[] hexToBytes(String str) {
    // Repeat markers are expanded before decoding, so the byte count follows the expanded string.
    str = expandRepeats(str);
    final int len = str.length();
    // An even number of digits is expected; an odd count throws StringIndexOutOfBoundsException on
    // the last read.
    final byte[] buf = new byte[len / 2];
    for(int i = 0, j = 0; i < len; /* */) {
      // The first digit becomes the high nibble, so "4F" gives 0x4F.
      buf[j++] = (byte) ((hexDigitValue(str.charAt(i++)) << 4) | hexDigitValue(str.charAt(i++)));
    }
    return buf;
  }

  public static final String decodeHexString(final String encodedKey) {
    String result = null;
    if(null != encodedKey) {
      byte[] decodedKey = hexToBytes(encodedKey);
      // The XOR result is turned into text with the platform default charset.
      result = new String(HexUtil.xorWithKey(decodedKey));
    }
    return result;
  }

  /**
   * Returns the value of a hex value.
   *
   * @param ch the char to convert
   * @return the value of a hex value
   * @throws IllegalArgumentException if <code>ch</code> is not a valid hex digit
   */
  public static final int hexDigitValue(final char ch) {
    if('0' <= ch && ch <= '9') return ch - '0';
    if('a' <= ch && ch <= 'f') return ch - 'a' + 10;
    if('A' <= ch && ch <= 'F') return ch - 'A' + 10;
    throw new IllegalArgumentException("Invalid hex character: " + ch);
  }

  public static final String expandRepeats(final String str) {
    final StringBuffer res = new StringBuffer();

    for(int i=0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if(ch != '^') {
        res.append(ch);
      } else {
        // A '^' must be followed by two more characters, or charAt throws.
        ch = str.charAt(++i);
        // The count is the index in this string: 'a' repeats 0 times, 'c' 2 times, '0' 26 times.
        // An unknown character gives -1 and appends nothing.
        int repeat = "abcdefghijklmnopqrstuvwxyz01234567890".indexOf(str.charAt(++i));
        for(int j=0; j < repeat; j++) {
          res.append(ch);
        }
      }
    }

    return res.toString();
  }

  /**
   * The key repeats cyclically over the input and the output has the same length. Applying this
   * twice restores the input.
   */
  public static final byte[] xorWithKey(final byte[] input) {
    byte[] output = null;
    if(null != input) {
      output = new byte[input.length];
      byte[] key = "XOR_KEY_PLACEHOLDER".getBytes();
      for(int i = 0; i < input.length; i++) {
        output[i] = (byte) (input[i] ^ key[i % key.length]);
      }
    }
    return output;
  }
}
