package eu.talvarix.seg.core.asn1;

/**
 * Computes a 64-bit FNV-style hash of a byte range, mixing in the input
 * eight bytes at a time, and returns it as an unsigned decimal string.
 */
final class Fnv1aHasher {

    // bit shift of each byte position within a 64-bit word
    final private static int[] shifts = new int[]{56, 48, 40, 32, 24, 16, 8, 0};
    /**
     * hash() resets this shared static state on every call, so calls must not overlap.
     */
    private static long hash = -3750763034362895579L;
    private static int bytesInHash = 0;
    /**
     * Position 0 to 7 within the current 8-byte word; 0 means the next byte starts a new word.
     */
    private static int currentByte = 0;


    private static void update(byte[] buf, int i, int n) {
        // complete a partially filled 8-byte word first
        while (currentByte != 0 && n > 0) {
            int b = buf[i];
            updateByte(b);
            i++;
            n--;
        }

        // eight bytes per hash update
        int n8s = n & 7;
        // Example: n = 19 gives n8s = 3, two whole words, then three single bytes.
        int limit = i + n - n8s;
        for (int a = i; a < limit; a += 8) {
            hash *= 1099511628211L;

            long e = readLong(buf, a);
            hash ^= e;
        }
        bytesInHash += (limit - i);

        // remaining bytes
        for (int a = 0; a < n8s; a++) {
            int b = buf[limit + a];
            updateByte(b);
        }


    }

    private static long finish() {
        long m2 = hash * 1099511628211L;

        // Mixes in the total byte count before a final multiply.
        long a4 = m2 ^ bytesInHash;
        long m3 = a4 * 1099511628211L;

        return m3;
    }

    /**
     * Big-endian: buf[i] becomes the top byte. The last line needs no mask because shifting left
     * by 56 pushes the sign extension out.
     */
    static long readLong(byte[] buf, int i) {
        long out = 0L;

        out = (buf[i + 7] & 0xFF);
        out = out | ((buf[i + 6] & 0xFF) << 8);
        out = out | ((buf[i + 5] & 0xFF) << 16);
        out = out | ((buf[i + 4] & 0xFFL) << 24);
        out = out | ((buf[i + 3] & 0xFFl) << 32);
        out = out | ((buf[i + 2] & 0xFFl) << 40);
        out = out | ((buf[i + 1] & 0xFFl) << 48);
        out = out | ((long) buf[i] << 56);

        return out;
    }

    /**
     * Return a string form of the unsigned decimal representation
     * of the argument. All of the bits (even the sign bit) of the argument
     * are interpreted as bits of the magnitude of the number.
     *
     * @param i a value to be converted to a string.
     * @return the string representation of the unsigned decimal value represented by
     * the argument.
     */
    public static String toUnsignedString(long i) {
        final int BUFFER_SIZE = 64;
        char[] a = new char[BUFFER_SIZE];
        if (i == 0)
            return "0";
        else if (i > 0)
            return Long.toString(i, 10);
        else {
            char buf[] = a;
            int charPos = BUFFER_SIZE - 1;
            // For negative i, (i >>> 1) / 5 is the unsigned quotient by 10, so rem lands in 0 to
            // 9. Example: i = -1 gives quotient 1844674407370955161 and rem 5, printed as
            // 18446744073709551615.
            long t1 = (i >>> 1) / 5;
            long quot = t1;
            long rem = i - quot * 10;  // unsigned remainder of i by 10
            buf[charPos] = Character.forDigit((int) rem, 10);
            i = quot;
            while (i > 0L) {
                charPos--;
                buf[charPos] = Character.forDigit((int) (i % 10), 10);
                i = i / 10;
            }
            return new String(buf, charPos, (BUFFER_SIZE - charPos));
        }
    }

    protected static String hash(byte[] buf, int start, int n) {
        hash = -3750763034362895579L;
        bytesInHash = 0;
        currentByte = 0;

        update(buf, start, n);
        long code = finish();

        return toUnsignedString(code);
    }

    private static void updateByte(int b) {
        if (currentByte == 0)
            hash *= 1099511628211L;

        long v = b & 0xFF;
        // Positions 0 to 7 map to bits 56 down to 0, matching readLong's byte order.
        long e = (currentByte == 7) ? v : (v << shifts[currentByte]);
        hash ^= e;
        currentByte++;
        if (currentByte == 8)
            currentByte = 0;
        bytesInHash++;

    }
}
