/*
 * Wraps key material by running a fixed 8-byte initial register and the input's 8-byte blocks
 * through six passes of a ChipWindow cipher keyed with kek. wrapKey checks the offset and length,
 * keys the cipher and then calls wrapBlocks, which returns a new array 8 bytes longer than its
 * input.
 */
package app.crypto2;

public class KeyWrap {
  private final byte[] initialValue = {(byte) 0xA6, (byte) 0xA6, (byte) 0xA6,
      (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6, (byte) 0xA6};

  private final ChipWindow cipher;

  public KeyWrap() {
    cipher = new ChipWindow();

  }

  protected byte[] wrapBlocks(byte[] input, int inOff, int len) {
    if (len % 8 != 0)
      throw new IllegalArgumentException("Input length MUST be a multiple of 8");

    // A zero length passes the check and returns only the initial register.
    int n = len / 8;
    int t;
    byte A[] = new byte[len + 8];
    byte iB[] = new byte[16];

    System.arraycopy(initialValue, 0, A, 0, 8);
    System.arraycopy(input, inOff, A, 8, len);

    for (t = 0; t < 6; t++) {
      for (int i = 1; i <= n; ++i) {
        System.arraycopy(A, 0, iB, 0, 8);
        System.arraycopy(A, i * 8, iB, 8, 8);
        cipher.encryptBlock(iB, 0, iB, 0);
        // The step counter runs from 1 to 6n across all passes: for n = 2 it takes 1, 2, then 3, 4
        // and so on up to 12, and it is XORed big-endian into the register.
        long t2 = (n) * t + i;

        A[0] = (byte) (iB[0] ^ (t2 >>> 56));
        A[1] = (byte) (iB[1] ^ (t2 >>> 48));
        A[2] = (byte) (iB[2] ^ (t2 >>> 40));
        A[3] = (byte) (iB[3] ^ (t2 >>> 32));
        A[4] = (byte) (iB[4] ^ (t2 >>> 24));
        A[5] = (byte) (iB[5] ^ (t2 >>> 16));
        A[6] = (byte) (iB[6] ^ (t2 >>> 8));
        A[7] = (byte) (iB[7] ^ (t2));

        System.arraycopy(iB, 8, A, i * 8, 8);
      }
    }
    return A;
  }

  public byte[] wrapKey(byte[] kek, byte[] key, int keyoff, int keylen) {
    if (keyoff < 0)
      throw new IllegalArgumentException("Input offset MUST NOT be negative");
    if (keylen < 0)
      throw new IllegalArgumentException("Input length MUST NOT be negative");
    cipher.init(true, kek);
    return wrapBlocks(key, keyoff, keylen);
  }
}
