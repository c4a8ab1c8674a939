package eu.talvarix.seg.core.asn1;

import common.Logger2;

/**
 * Static class that implements the 64-bit MurmurHash2 (MurmurHash64A) hashing algorithm.
 */

final class Murmur64Hasher {

    static long hash(byte[] input, int length) {
        return hashWithSeed(input, length, -512093083);
    }

    static long hashWithSeed(byte[] input, int length, final int seed) {
        final long m = 0xc6a4a7935bd1e995L;
        final int r = 47;
        // The seed is widened without sign extension, and length * m is a long product that wraps.
        long h = (seed & 0x00000000ffffffffL) ^ (length * m);

        int length8 = length / 8;

        for (int i = 0; i < length8; i++) {
            int i8 = i * 8;
            // Words are read little-endian, unlike Fnv1aHasher.readLong.
            long k = ((long) input[i8 + 0] & 0xff) + (((long) input[i8 + 1] & 0xff) << 8)
                    + (((long) input[i8 + 2] & 0xff) << 16) + (((long) input[i8 + 3] & 0xff) << 24)
                    + (((long) input[i8 + 4] & 0xff) << 32) + (((long) input[i8 + 5] & 0xff) << 40)
                    + (((long) input[i8 + 6] & 0xff) << 48) + (((long) input[i8 + 7] & 0xff) << 56);
            k *= m;
            k ^= k >>> r;
            k *= m;

            h ^= k;
            h *= m;
        }

        // Cases fall through, so a tail of k bytes mixes in all k bytes.
        switch (length % 8) {
            case 7:
                h ^= (long) (input[(length & ~7) + 6] & 0xff) << 48;
            case 6:
                h ^= (long) (input[(length & ~7) + 5] & 0xff) << 40;
            case 5:
                h ^= (long) (input[(length & ~7) + 4] & 0xff) << 32;
            case 4:
                h ^= (long) (input[(length & ~7) + 3] & 0xff) << 24;
            case 3:
                h ^= (long) (input[(length & ~7) + 2] & 0xff) << 16;
            case 2:
                h ^= (long) (input[(length & ~7) + 1] & 0xff) << 8;
            case 1:
                h ^= (long) (input[(length & ~7)] & 0xff);
                h *= m;
        }
        h ^= h >>> r;
        h *= m;
        h ^= h >>> r;
        return h;
    }

    /**
     * Compares only the low 32 bits as lowercase hex with no leading zeros, so the expected value
     * must use that same form. The bytes use the platform default charset.
     */
    static boolean matchesOfficeCompetence(String value, String officeCompetenceDexValue) {
        byte[] s = value.getBytes();
        String calcValue = Long.toHexString(Murmur64Hasher.hash(s, s.length) & 0xffffffffL);
        Logger2.log("checkOfficeCompetenceValue, calcValue: " + calcValue + " - officeCompetenceDexValue: " + officeCompetenceDexValue);
        return calcValue.equals(officeCompetenceDexValue);
    }
}
