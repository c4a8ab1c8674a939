/*
 * Computes SHA-256 over bytes streamed through updateByte, update or updateRange, buffering
 * partial 64-byte blocks and compressing each full block into the eight hash words. digest appends
 * the padding and bit length, encodes the words as 32 big-endian bytes and resets, so one instance
 * can hash message after message. hashBytes finishes whatever was absorbed before it, which Hmac
 * uses for its outer pad.
 */
package app.crypto2;

@Deprecated
public class Sha256Digest {
  private static final int[] roundConstants = {0x428A2F98, 0x71374491, 0xB5C0FBCF,
      0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5, 0xD807AA98,
      0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7,
      0xC19BF174, 0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F,
      0x4A7484AA, 0x5CB0A9DC, 0x76F988DA, 0x983E5152, 0xA831C66D, 0xB00327C8,
      0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967, 0x27B70A85,
      0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E,
      0x92722C85, 0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819,
      0xD6990624, 0xF40E3585, 0x106AA070, 0x19A4C116, 0x1E376C08, 0x2748774C,
      0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3, 0x748F82EE,
      0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7,
      0xC67178F2};

  /**
   * Shared by every instance; compress is static synchronized, so concurrent hashes cannot
   * overwrite each other's schedule.
   */
  private static final int[] schedule = new int[64];

  private int hash0;
  private int hash1;
  private int hash2;
  private int hash3;
  private int hash4;
  private int hash5;
  private int hash6;
  private int hash7;
  /**
   * Total bytes absorbed since reset: its remainder mod 64 is how full buffer is, and times 8 it
   * becomes the encoded length.
   */
  protected long byteCount;
  protected int digestSize = 32;
  protected int blockSize = 64;
  protected byte[] buffer = new byte[blockSize];

  public Sha256Digest() {
    initState();
  }

  /**
   * Runs one 64-round compression on the block at b[start] and returns the new state as a fresh
   * array, which the caller stores back.
   */
  private static final synchronized int[] compress(int h0, int h1, int h2, int h3, int h4,
      int h5, int h6, int h7, byte[] b, int start) {
    int i, j, k = 0, a, b2, c, d, e, f, g, h, t1, t2;

    // Loads the first 16 schedule words big-endian; the top byte needs no mask because the shift
    // by 24 pushes its sign bits out.
    for (i = 0; i < 16; ++i, k += 4)
      schedule[i] = (b[start + k] << 24) | ((b[start + k + 1] & 0xff) << 16)
          | ((b[start + k + 2] & 0xff) << 8) | (b[start + k + 3] & 0xff);

    // Each later word mixes words i-2, i-7, i-15 and i-16; pairs such as t1 << 15 | t1 >>> 17 are
    // 32-bit right rotations, here by 17.
    for (; i < 64; ++i) {
      t1 = schedule[i - 2];
      t2 = schedule[i - 15];

      schedule[i] = (t1 >>> 10
          ^ (t1 << 15 | t1 >>> 17)
          ^ (t1 << 13 | t1 >>> 19))
          + schedule[i - 7]
          + (t2 >>> 3
              ^ (t2 << 25 | t2 >>> 7)
              ^ (t2 << 14 | t2 >>> 18))
          + schedule[i - 16];
    }

    a = h0;
    b2 = h1;
    c = h2;
    d = h3;
    e = h4;
    f = h5;
    g = h6;
    h = h7;

    for (j = 0; j < 64; ++j) {
      t1 = h + ((e << 26 | e >>> 6)
          ^ (e << 21 | e >>> 11)
          ^ (e << 7 | e >>> 25))
          + ((e & f)
              ^ (~e & g))
          + roundConstants[j]
          + schedule[j];

      t2 = ((a << 30 | a >>> 2)
          ^ (a << 19 | a >>> 13)
          ^ (a << 10 | a >>> 22))
          + ((a & b2)
              ^ (a & c)
              ^ (b2 & c));

      h = g;
      g = f;
      f = e;
      e = d + t1;
      d = c;
      c = b2;
      b2 = a;
      a = t1 + t2;
    }

    return new int[] {h0 + a, h1 + b2, h2 + c, h3 + d, h4 + e, h5 + f, h6 + g,
        h7 + h};
  }

  protected byte[] encodeState() {
    byte[] output = new byte[digestSize];

    output[0] = (byte) (hash0 >>> 24);
    output[1] = (byte) (hash0 >>> 16);
    output[2] = (byte) (hash0 >>> 8);
    output[3] = (byte) hash0;

    output[4] = (byte) (hash1 >>> 24);
    output[5] = (byte) (hash1 >>> 16);
    output[6] = (byte) (hash1 >>> 8);
    output[7] = (byte) hash1;

    output[8] = (byte) (hash2 >>> 24);
    output[9] = (byte) (hash2 >>> 16);
    output[10] = (byte) (hash2 >>> 8);
    output[11] = (byte) hash2;

    output[12] = (byte) (hash3 >>> 24);
    output[13] = (byte) (hash3 >>> 16);
    output[14] = (byte) (hash3 >>> 8);
    output[15] = (byte) hash3;

    output[16] = (byte) (hash4 >>> 24);
    output[17] = (byte) (hash4 >>> 16);
    output[18] = (byte) (hash4 >>> 8);
    output[19] = (byte) hash4;

    output[20] = (byte) (hash5 >>> 24);
    output[21] = (byte) (hash5 >>> 16);
    output[22] = (byte) (hash5 >>> 8);
    output[23] = (byte) hash5;

    output[24] = (byte) (hash6 >>> 24);
    output[25] = (byte) (hash6 >>> 16);
    output[26] = (byte) (hash6 >>> 8);
    output[27] = (byte) hash6;

    output[28] = (byte) (hash7 >>> 24);
    output[29] = (byte) (hash7 >>> 16);
    output[30] = (byte) (hash7 >>> 8);
    output[31] = (byte) hash7;

    return output;
  }

  public void reset() {
    byteCount = 0;
    for (int i = 0; i < blockSize; ++i)
      buffer[i] = 0;
    initState();
  }

  protected byte[] buildPadding() {
    int i;
    long bitLength = byteCount * 8;
    // Pads so that the buffered bytes plus the padding end 8 bytes short of a block boundary. With
    // 3 bytes buffered the padding is 53, filling one block; with 60 it is 60, giving two blocks;
    // with 55 it is 1, just the 0x80 byte.
    int padding = (int) (byteCount % blockSize);

    if (padding < (blockSize - 8))
      padding = (blockSize - 8) - padding;
    else
      padding = (blockSize + blockSize - 8) - padding;
    byte[] pad = new byte[padding + 8];

    pad[0] = (byte) 0x80;

    // The 64-bit bit count goes big-endian into the last eight bytes; everything between 0x80 and
    // it stays zero.
    pad[i = padding] = (byte) (bitLength >>> 56);
    pad[++i] = (byte) (bitLength >>> 48);
    pad[++i] = (byte) (bitLength >>> 40);
    pad[++i] = (byte) (bitLength >>> 32);
    pad[++i] = (byte) (bitLength >>> 24);
    pad[++i] = (byte) (bitLength >>> 16);
    pad[++i] = (byte) (bitLength >>> 8);
    pad[++i] = (byte) bitLength;
    return pad;
  }

  protected void initState() {
    hash0 = 0x6A09E667;
    hash1 = 0xBB67AE85;
    hash2 = 0x3C6EF372;
    hash3 = 0xA54FF53A;
    hash4 = 0x510E527F;
    hash5 = 0x9B05688C;
    hash6 = 0x1F83D9AB;
    hash7 = 0x5BE0CD19;
  }

  public void update(byte[] in) {
    updateRange(in, 0, in.length);
  }

  public byte[] digest() {
    byte[] pad = buildPadding();
    updateRange(pad, 0, pad.length);
    byte[] b = encodeState();
    this.reset();
    return b;
  }

  public int getBlockSize() {
    return blockSize;
  }

  /**
   * Compresses as soon as a byte lands in the last slot, so buffer never sits full between calls.
   */
  public void updateByte(byte in) {
    int i = (int) (byteCount % blockSize);
    ++byteCount;
    buffer[i] = in;
    if (i == (blockSize - 1))
      processBlock(buffer, 0);
  }

  protected void processBlock(byte[] block, int pos) {
    int[] a = compress(hash0, hash1, hash2, hash3, hash4,
        hash5, hash6, hash7, block, pos);
    hash0 = a[0];
    hash1 = a[1];
    hash2 = a[2];
    hash3 = a[3];
    hash4 = a[4];
    hash5 = a[5];
    hash6 = a[6];
    hash7 = a[7];
  }

  public void updateRange(byte[] input, int inOff, int len) {
    int inset = (int) (byteCount % blockSize);
    int freeBlock = blockSize - inset;
    int offset = 0;
    byteCount += len;
    // Taken only when the input can complete the buffered block: the buffer is topped up and
    // compressed, then whole 64-byte blocks are compressed straight from input. With 10 bytes
    // buffered and len 150, 54 bytes finish the buffer, input bytes 54 to 117 form one direct
    // block, and the last 32 go to buffer[0].
    if (len >= freeBlock) {
      System.arraycopy(input, inOff, buffer, inset, freeBlock);
      processBlock(buffer, 0);
      offset = freeBlock;
      inset = 0;
      for (; (offset + (blockSize - 1)) < len; offset += blockSize)
        processBlock(input, inOff + offset);
    }

    // Leftover bytes go to buffer at inset, which is 0 once any block has been compressed.
    if (offset < len)
      System.arraycopy(input, inOff + offset, buffer, inset, len - offset);
  }

  public byte[] hashBytes(byte[] in) {
    updateRange(in, 0, in.length);
    return digest();
  }
}
