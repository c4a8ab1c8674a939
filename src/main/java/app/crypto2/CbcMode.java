/*
 * Chains a wrapped block cipher in CBC mode, one block per processBlock call, with the direction
 * fixed at construction. The chain array starts as a copy of the IV and carries each block's
 * ciphertext into the next call. Blocks must therefore be fed in order, and one instance serves
 * one message.
 */
package app.crypto2;

public class CbcMode implements BlockCipher {
  byte[] chain;
  int blockSize;
  boolean encrypt;
  BlockCipher cipher;
  byte[] scratch;

  public CbcMode(BlockCipher engine, byte[] iv, boolean forEncryption) {
    cipher = engine;
    this.blockSize = cipher.getBlockSize();
    encrypt = forEncryption;
    if (blockSize != iv.length) {
      throw new IllegalArgumentException("IV must be " + blockSize + " bytes long! (currently " + iv.length + ")");
    }
    chain = new byte[blockSize];
    scratch = new byte[blockSize];
    System.arraycopy(iv, 0, chain, 0, blockSize);
  }

  @Override
  public int getBlockSize() {
    return blockSize;
  }

  private void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
    for (int i = 0; i < blockSize; i += 1) {
      chain[i] ^= in[inOff + i];
    }

    cipher.processBlock(chain, 0, out, outOff);
    System.arraycopy(out, outOff, chain, 0, blockSize);
  }

  private void decryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
    // Saves the incoming ciphertext first so it can become the next chain value even when out
    // overlaps in.
    System.arraycopy(in, inOff, scratch, 0, blockSize);
    cipher.processBlock(in, inOff, out, outOff);
    for (int i = 0; i < blockSize; i += 1) {
      out[outOff + i] ^= chain[i];
    }

    byte[] t = chain;
    chain = scratch;
    scratch = t;
  }

  @Override
  public void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
    if (encrypt) {
      encryptBlock(in, inOff, out, outOff);
    } else {
      decryptBlock(in, inOff, out, outOff);
    }
  }
}
