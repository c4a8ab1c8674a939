/*
 * Turns an encoded string into text in three steps: expanding '^' run sequences, decoding hex into
 * bytes, then XOR with a fixed repeating key. The bytes become a String in the platform default
 * charset. decode is the public entry point, and null input yields null.
 */
package eu.talvarix.seg.core.asn1;

public final class StringDecoder {
   /**
    * A character's index here is the repeat count: 'a' is 0, 'z' is 25 and '0' is 26. '0' appears
    * twice, but indexOf returns the first.
    */
   private static final String dictionary = "abcdefghijklmnopqrstuvwxyz01234567890";

   // Expands "^" + character + count letter into the character repeated count times
   private static final String expandRuns(String input) {
      int length = input.length();
      StringBuffer output = new StringBuffer(length);

      for(int i = 0; i < length; ++i) {
         char current = input.charAt(i);
         // E.g. "x^4d" becomes "x444", since '4' is repeated and 'd' sits at index 3. A count
         // character not in the dictionary gives -1, so nothing is appended.
         if (current == '^') {
            char repeated = input.charAt(i + 1);
            ++i;
            int count = dictionary.indexOf(input.charAt(i + 1));
            ++i;

            for(int j = 0; j < count; ++j) {
               output.append(repeated);
            }
         } else {
            output.append(current);
         }
      }

      return output.toString();
   }

   private static final byte[] hexToBytes(String hex) {
      hex = expandRuns(hex);
      int length = hex.length();
      // Two hex digits per byte, high nibble first: "4A" gives 4 << 4 | 10 = 74.
      byte[] bytes = new byte[length / 2];
      int charIndex = 0;

      for(int byteIndex = 0; charIndex < length; ++byteIndex) {
         int high = hexCharValue(hex.charAt(charIndex));
         int low = hexCharValue(hex.charAt(charIndex + 1));
         bytes[byteIndex] = (byte)(high << 4 | low);
         charIndex += 2;
      }

      return bytes;
   }

   private static final int hexCharValue(char c) {
      if ('0' <= c && c <= '9') {
         return c - 48;
      } else if ('a' <= c && c <= 'f') {
         return c - 97 + 10;
      } else if ('A' <= c && c <= 'F') {
         return c - 65 + 10;
      } else {
         throw new IllegalArgumentException("Invalid hex character: " + c);
      }
   }

   public static final String decode(String encoded) {
      byte[] bytes = null;
      if (encoded == null) {
         return null;
      } else {
         bytes = hexToBytes(encoded);
         byte[] decoded = xorBytes(bytes);
         return new String(decoded);
      }
   }

   private static final byte[] xorBytes(byte[] input) {
      if (input == null) {
         return null;
      } else {
         byte[] output = new byte[input.length];
         byte[] key = "0hMyG05hPL3@53D0n'TCr@cKTH15.!!!!721IRoztaRpq".getBytes();

         for(int i = 0; i < input.length; ++i) {
            // The key index wraps with i % key.length, so input longer than the key reuses the key
            // from its start.
            output[i] = (byte)(input[i] ^ key[i % key.length]);
         }

         return output;
      }
   }
}
