/*
 * Computes HMAC over Sha256Digest. A key longer than 64 bytes is hashed first, and every key is
 * zero-padded to the block size. The inner pad is absorbed up front and update streams the
 * message. finish hashes the outer pad with the inner hash, then re-absorbs the inner pad so the
 * same instance can MAC another message.
 */
package app.crypto2;

import java.util.Arrays;

@Deprecated
public final class Hmac {
  private final byte[] key;
  private final Sha256Digest digest;

  public Hmac(byte[] key) {
    digest = new Sha256Digest();
    if (key.length > digest.getBlockSize()) {
      digest.update(key);
      key = digest.digest();
    }
    this.key = Arrays.copyOf(key, digest.getBlockSize());
    absorbInnerPad();
  }

  public void absorbInnerPad() {
    digest.reset();
    for (byte k : key) {
      // XOR the key with 0x36
      digest.updateByte((byte) ((k & 0xff) ^ 0x36));
    }
  }

  public void update(byte[] in) {
    digest.update(in);
  }

  public byte[] finish() {
    byte[] firstHash = digest.digest();

    for (byte k : key) {
      // XOR the key with 0x5C
      digest.updateByte((byte) ((k & 0xff) ^ 0x5C));
    }

    byte[] result = digest.hashBytes(firstHash);
    // Return to beginning state
    absorbInnerPad();
    return result;
  }

  public byte[] computeMac(byte[] in) {
    update(in);
    return finish();
  }
}
