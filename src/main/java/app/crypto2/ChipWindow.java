package app.crypto2;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES block engine under CbcMode, PaddedCbcCipher and KeyWrap: one 16-byte block at a time
 * with a 128, 192 or 256-bit key, in the direction chosen at init.
 */
public class ChipWindow implements BlockCipher {

    private Cipher aes;

    public void init(boolean forEncryption, byte[] key) {
        try {
            aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(forEncryption ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        } catch (Exception e) {
            throw new IllegalArgumentException("AES key not usable: " + e.getMessage(), e);
        }
    }

    @Override
    public int getBlockSize() {
        return 16;
    }

    @Override
    public void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        if (aes == null) {
            throw new IllegalStateException("AES engine not initialised");
        }
        try {
            byte[] block = aes.doFinal(in, inOff, 16);
            System.arraycopy(block, 0, out, outOff, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void encryptBlock(byte[] in, int inOff, byte[] out, int outOff) {
        processBlock(in, inOff, out, outOff);
    }
}
