package app.crypto2;

public class PaddedCbcCipher {
  public static int status;

  /* PKCS #7 padding to a multiple of 16 bytes. */
  private static byte[] pad(byte[] v) {
    int i, shift;
    byte[] r;

    if ((v.length % 16) == 0) { // padding of a whole block is needed
      r = new byte[v.length + 16];
      for (i = 0; i < r.length; i++) {
        if (i < v.length)
          r[i] = v[i];
        else
          r[i] = (byte) 16;
      }
    } else { // partial block needs regular padding
      // For example, 20 bytes leave 20 % 16 = 4, so 12 bytes of value 12 give 32.
      r = new byte[v.length + (16 - (v.length % 16))];
      shift = r.length - v.length; //amount of padding
      for (i = 0; i < r.length; i++) {
        if (i < v.length)
          r[i] = v[i];
        else
          r[i] = (byte) shift;
      }
    }
    return r;
  }

  public static final byte[] encrypt(byte[] input, byte[] key, byte[] vector) {
    // status stays -1 unless every block is processed; setup failures return null.
    status = -1;
    byte[] p, e;
    BlockCipher c;
    try {
      ChipWindow j = new ChipWindow();
      j.init(true, key);
      c = new CbcMode(j, vector, true);
      p = PaddedCbcCipher.pad(input);
      e = new byte[p.length];
    } catch (Exception E) {
      return null;
    }
    try {
      // The padded length is always a whole number of blocks, so no tail is left.
      for (int i = 0; i < p.length / c.getBlockSize(); i++)
        c.processBlock(p, i * c.getBlockSize(), e, i * c.getBlockSize());
      status = 0;
    } catch (Exception E) {
      // status stays -1; the partly filled output is returned
    }
    return e;
  }
}
