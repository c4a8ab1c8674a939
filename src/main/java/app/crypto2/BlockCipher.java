/*
 * Contract for a fixed-size block transform that CbcMode both wraps and implements.
 */
package app.crypto2;

public interface BlockCipher {
  public void processBlock(byte[] in, int inOff, byte[] out, int outOff);

  public int getBlockSize();
}
