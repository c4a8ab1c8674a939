package eu.talvarix.seg.core.asn1;

/**
 * Reverses an encoding in four steps: expand runs, hex to bytes, XOR with a fixed key, then
 * reverse the text.
 */
final class PayloadDecoder {

    private static final String reverse(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        String out = "";
        for (int i = str.length() - 1; i >= 0; i--) {
            out += str.charAt(i);
        }
        return out;
    }

    // decompress repeated characters
    private static final String expandRuns(String blob) {
        StringBuffer sb = new StringBuffer();
        final String dict = "abcdefghijklmnopqrstuvwxyz01234567890";
        for (int i = 0; i < blob.length(); i++) {
            char c = blob.charAt(i);
            if (c != '^') {
                sb.append(c);
                continue;
            }
            // A '^' is followed by the character to repeat and a count letter, a = 0, b = 1 and so
            // on, so "^fc" gives "ff". A '^' within the last two characters throws.
            char d = blob.charAt(i + 1);
            int n = dict.indexOf(blob.charAt(i + 2));
            for (int j = 0; j < n; j++) {
                sb.append(d);
            }
            i += 2;
        }
        return sb.toString();

    }

    /**
     * Each 4-character base-36 group gives one byte; a trailing group shorter than four characters
     * throws.
     */
    private static final String parseBase36Bytes(String blob) {
        int end = 4;
        byte[] bytes = new byte[blob.length() / end];
        for (int i = 0, j = 0; i < blob.length(); i += end, j++) {
            int v = Integer.parseInt(blob.substring(i, i + end), 36);
            bytes[j] = (byte) ((v / 256 + v % 256 - 254) / 2);
        }
        return new String(bytes, 0, bytes.length);
    }

    private static final int hexDigit(char c) {
        if ('0' <= c && c <= '9')
            return c - '0';
        else if ('a' <= c && c <= 'f')
            return c - 'a' + 10;
        else if ('A' <= c && c <= 'F')
            return c - 'A' + 10;
        else
            throw new IllegalArgumentException(StringDecoder.decode("79063B182B59514838294B60565B25420F442026007A43") + c);
    }

    private static final byte[] hexToBytes(String hex) {
        String expanded = expandRuns(hex);
        final int size = expanded.length();
        byte[] out = new byte[size / 2];
        // An odd-length expanded string throws at the final charAt(i + 1).
        for (int i = 0, j = 0; i < size; i += 2, j++) {
            final int hi = hexDigit(expanded.charAt(i)) << 4;
            final int lo = hexDigit(expanded.charAt(i + 1)) & 0xf;
            out[j] = (byte) (hi | lo);
        }
        return out;
    }

    private static final byte[] xorWithKey(byte[] bytes) {
        if (bytes == null)
            return null;

        byte[] out = new byte[bytes.length];
        byte[] key = (new String(parseBase36Bytes(
                "1kxq1vuf1kl61w9j1q361mph1lj91pxx1jeu1dwa194w1cp4166r15sh195u15721k1r17ch1fhe1g" +
                        "my1sbh1gms1san1gne1s9t1gn81ffg17d91jy71568193w15rh165n1com194u1dus1jeg1pwp1lmh1m" +
                        "tl1q5o1w871klg1vuv1l1c"))).getBytes();

        final int klen = key.length;
        for (int i = 0; i < bytes.length; i++) {
            // The key repeats cyclically over the input.
            out[i] = (byte) (bytes[i] ^ key[i % klen]);
        }
        return out;
    }

    public static final String decode(String obf) {
        if (obf == null)
            return null;
        byte[] bytes = xorWithKey(hexToBytes(obf));
        return reverse(new String(bytes));
    }
}
