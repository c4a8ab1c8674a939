/*
 * Keeps one 256-bit AES key under a fixed alias in a KeyStore and hands out AES ciphers in GCM
 * mode bound to that key. getEncryptCipher and getDecryptCipher fetch the key through getKey,
 * which calls createKey when the alias is missing or yields no key. All four methods are static
 * synchronized and share the class lock, which serializes access to the keyRecreated flag and lets
 * getKey call createKey while holding that lock. The two public methods turn any failure into a
 * ServiceException with KO_KEYSTORE, except a decrypt-side UserNotAuthenticatedException, which
 * gets its own code.
 */
package app.keystore;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.security.keystore.UserNotAuthenticatedException;

import common.Logger2;
import common.ServiceException;
import errors.ErrorCode;

import eu.talvarix.seg.core.asn1.StringDecoder;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class KeyStoreHelper {

    /**
     * Joins the AES algorithm, GCM block mode and no-padding constants with the separator that
     * StringDecoder yields. Both cipher methods pass it to Cipher.getInstance, so it must match
     * the mode and padding the key was generated with.
     */
    public static final String TRANSFORMATION = KeyProperties.KEY_ALGORITHM_AES + StringDecoder.decode("1F")
        + KeyProperties.BLOCK_MODE_GCM + StringDecoder.decode("1F")
        + KeyProperties.ENCRYPTION_PADDING_NONE;

    private static final String TAG = StringDecoder
        .decode("630D2E0C35557109242D78254C40305F1C4219221C21042E26");
    /**
     * Store type passed to KeyStore.getInstance in both createKey and getKey; both must open the
     * same store for the alias to be found.
     */
    private static final String KEY_STORE_TYPE = StringDecoder.decode("7106290B28595123353560345A4121");
    private static final String KEY_ALIAS = StringDecoder.decode("630D2E0C35557109242D78254C");
    /**
     * The null password and the null certificate chain are what setKeyEntry and getKey receive for
     * this secret-key entry.
     */
    private static final char[] KEY_PASSWORD = null;
    private static final Certificate[] certificates = null;

    // Forces key regeneration even when the alias already exists
    private static boolean keyRecreated = false;

    /**
     * Does nothing if the alias already holds an entry and keyRecreated is false. Otherwise it
     * generates a new key under the alias and clears the flag. Any exception, checked or not, is
     * logged by message and becomes a ServiceException with KO_KEYSTORE.
     */
    private static synchronized void createKey() throws ServiceException {

        int androidLevel = Build.VERSION.SDK_INT;
        String info;

        Logger2.debug(TAG + StringDecoder.decode("0A481E3D0C6F7C26046C0D7D157E"));

        try {
            Logger2.debug(TAG + StringDecoder.decode("0A4824172E445C093C2549251D1A"));
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);

            // Provider name, version and info are gathered only for the debug log.
            info = StringDecoder.decode("401A220F2E54501A6A6C") + keyStore
                .getProvider()
                .getName()
                + StringDecoder.decode("1C483B1C35435C073E7613") + keyStore
                .getProvider()
                .getVersion()
                + StringDecoder.decode("1C482417215F0F48") + keyStore
                .getProvider()
                .getInfo();
            Logger2.debug(TAG + StringDecoder.decode("0A48261C3E43410722291F60") + info);

            Logger2.debug(TAG + StringDecoder.decode("0A48061C3E63410722291D2750470D5E1D53352D11254B00^1e626161736408"));
            // load(null) initializes the provider-backed store without an input stream. Without
            // it, containsAlias and the other KeyStore calls throw KeyStoreException.
            keyStore.load(null);

            Logger2.debug(TAG + StringDecoder.decode("0A48261C3E43410722291D2C5A5220180052382F5B"));
            // An existing entry is kept unless getKey has set keyRecreated to force a new one.
            if (keyStore.containsAlias(KEY_ALIAS) && !keyRecreated) {
                Logger2.debug(TAG + StringDecoder.decode("0A48261C3E434107222913215941215" +
                    "10A5E74201D2E172A3D261154424840521B17") + KEY_ALIAS);
            } else {
                Logger2.debug(TAG + StringDecoder.decode(
                    "0A48261C3E434107222913245A56375E495374201D2E172A3D26115442484052^4e125E3B723D3F3D2F1B245F102F28172242541C39225460545F2D511D42276D"));
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES);
                Logger2.debug(TAG + StringDecoder.decode("0A48061C3E775006353E52345A416A570B531D2D01340225372D1151414F44"));
                // From API level 28 (P), the spec also grants the wrap-key purpose and sets the
                // unlocked-device, StrongBox, confirmation and presence options, whose builder
                // methods exist only from that level.
                if (androidLevel >= Build.VERSION_CODES.P) {
                    keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                            | KeyProperties.PURPOSE_WRAP_KEY)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .setKeySize(256)
                        .setUnlockedDeviceRequired(false)
                        .setIsStrongBoxBacked(false)
                        .setRandomizedEncryptionRequired(true)
                        .setUserAuthenticationRequired(false)
                        .setUserConfirmationRequired(false)
                        .setUserPresenceRequired(false)
                        .setUserAuthenticationValidityDurationSeconds(-1)
                        .build());
                } else {
                    // Both branches give a 256-bit key for GCM with no padding. Both require
                    // randomized encryption, so the provider picks each encryption IV, and neither
                    // requires user authentication.
                    keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).setKeySize(256)
                        .setRandomizedEncryptionRequired(true).setUserAuthenticationRequired(false)
                        .setUserAuthenticationValidityDurationSeconds(-1).build());
                }

                Logger2.debug(TAG + StringDecoder.decode("0A48061C3E775006353E52345A416A59004E2063162F0D2E"));
                // The key takes its alias, purposes, block mode and padding from the spec passed
                // to init above.
                SecretKey key = keyGenerator.generateKey();

                Logger2.debug(TAG + StringDecoder
                    .decode("0A48061C3E775006353E52345A416A570B4931311334060031311151414F44"));

                Logger2.debug(TAG + StringDecoder.decode("0A482A1C3363500B2229470B504A681005422D624F2E162738"));
                // Stores the generated key under the alias with the null password and certificate
                // chain.
                keyStore.setKeyEntry(KEY_ALIAS, key, KEY_PASSWORD, certificates);

                Logger2.debug(TAG + StringDecoder.decode("0A483E1831555148352247324C13305F4E4C313A01340C3931"));
                // Clears the force flag, so the next createKey call keeps the key just stored.
                keyRecreated = false; // just recreated..
            }
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException
            | InvalidAlgorithmParameterException e) {
            // Only the exception message is logged. The caller sees just the KO_KEYSTORE code and
            // its description.
            Logger2.error(TAG + StringDecoder
                .decode("0A481D0B2852590D3D3F13295B5A30590F4B3D391B2E046B1F2D48665A4E53441B17")
                + e.getMessage());
            throw new ServiceException(ErrorCode.KO_KEYSTORE, ErrorCode.KO_KEYSTORE.getDescription());
        } catch (Exception e) {
            Logger2.error(TAG + StringDecoder
                .decode("0A480A1C29554701336C76385656344407483A7952") + e.getMessage());
            throw new ServiceException(ErrorCode.KO_KEYSTORE, ErrorCode.KO_KEYSTORE.getDescription());
        }
    }

    /**
     * Returns the stored key, regenerating it first when the alias is absent or yields no key.
     * Regeneration deletes the entry, forces createKey through keyRecreated, and then reads the
     * key back from the keyStore instance loaded here. Listed keystore exceptions become a
     * ServiceException with KO_KEYSTORE.
     */
    private static synchronized Key getKey() throws ServiceException {

        String info;

        try {
            Logger2.debug(
                TAG + StringDecoder.decode("0A482A1C3363500B2229470B504A6C") + KEY_ALIAS + StringDecoder.decode("19"));

            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);

            info = StringDecoder.decode("401A220F2E54501A6A6C") + keyStore
                .getProvider()
                .getName()
                + StringDecoder.decode("1C483B1C35435C073E7613") + keyStore
                .getProvider()
                .getVersion()
                + StringDecoder.decode("1C482417215F0F48") + keyStore
                .getProvider()
                .getInfo();
            Logger2.debug(TAG + StringDecoder.decode("0A48261C3E43410722291F60") + info);

            Key key = null;

            Logger2.debug(TAG + StringDecoder
                .decode("0A482A1C3363500B2229470B504A6810094220371B2E046B1D2642414F4F4244"));
            keyStore.load(null);

            Logger2.debug(TAG + StringDecoder
                .decode("0A482A1C3363500B2229470B504A6810024835271B2E046B3F2D48465A4E5344"));
            // A missing alias leaves key null, which sends control into the regeneration branch
            // below.
            if (keyStore.containsAlias(KEY_ALIAS)) {
                Logger2.debug(TAG + StringDecoder
                    .decode("0A482A1C3363500B2229470B504A681005422D6302320638312645"));
                key = keyStore.getKey(KEY_ALIAS, KEY_PASSWORD);
                Logger2.debug(TAG + StringDecoder
                    .decode("0A482A1C3363500B2229470B504A681005422D63002517393D2D47504A"));
            } else {
                Logger2.debug(TAG + StringDecoder
                    .decode("0A482A1C3363500B2229470B504A681005422D631C2F176B243A54464B4F55"));
            }

            if (key == null) {
                Logger2.debug(TAG + StringDecoder
                    .decode("0A482A1C3363500B2229470B504A68101C423D2D1B34"));
                // Set so that createKey skips its keep-existing check; createKey resets it after
                // storing the new key.
                keyRecreated = true;
                // Removes whatever entry holds the alias before a new key is written under it.
                keyStore.deleteEntry(KEY_ALIAS);
                createKey();
                // Reads the new key from the same keyStore object that was loaded above.
                key = keyStore.getKey(KEY_ALIAS, KEY_PASSWORD);
                Logger2.debug(TAG + StringDecoder
                    .decode("0A482A1C3363500B2229470B504A68101C423D2D1B34432F3B2654"));
            } else {
                Logger2.debug(TAG + StringDecoder
                    .decode("0A482A1C3363500B2229470B504A681005422D624F2E162738"));
            }

            return key;
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException
            | UnrecoverableEntryException e) {
            Logger2.error(TAG + StringDecoder
                .decode("0A48080B355F4748222947325C563259004074261C23282E2D7211") + e.getMessage());
            throw new ServiceException(ErrorCode.KO_KEYSTORE, ErrorCode.KO_KEYSTORE.getDescription());
        }
    }

    /**
     * No IV is passed to init, so with randomized encryption required the provider generates a
     * fresh one. The caller must read it from the returned cipher with getIV and keep it for
     * getDecryptCipher. Any failure, including a ServiceException from getKey, is rethrown as a
     * new ServiceException with KO_KEYSTORE.
     */
    public static synchronized Cipher getEncryptCipher() throws ServiceException {

        String info;

        Logger2.debug(TAG + StringDecoder.decode("0A482A1C33755B0B223543345C5C2A7307573C260068")
            + KEY_ALIAS + StringDecoder.decode("19"));
        Logger2.debug(TAG + StringDecoder.decode("0A481B1C35435C073E6C0D7D157E"));

        try {
            // Each call gets its own Cipher instance, so callers do not share cipher state.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            info = StringDecoder.decode("401A220F2E54501A6A6C") + cipher
                .getProvider()
                .getName()
                + StringDecoder.decode("1C483B1C35435C073E7613") + cipher
                .getProvider()
                .getVersion()
                + StringDecoder.decode("1C482417215F0F48") + cipher
                .getProvider()
                .getInfo();
            Logger2.debug(StringDecoder.decode("73013D1122421948") + info);

            Logger2.debug(TAG + StringDecoder
                .decode("0A480E103758501A702B56347C5D37440F493726"));
            cipher.init(Cipher.ENCRYPT_MODE, getKey());

            Logger2.debug(TAG + StringDecoder
                .decode("0A480E103758501A70255D29415A255C075D3127"));

            return cipher;
        } catch (Exception e) {
            Logger2.error(TAG + StringDecoder
                .decode("0A48080B355F4748222947325C563259004074261C23113224" + "3C585A40014248515F57437372") + e.getMessage());
            throw new ServiceException(ErrorCode.KO_KEYSTORE, ErrorCode.KO_KEYSTORE.getDescription());
        }
    }

    /**
     * iv must be the IV read from the cipher that encrypted the data. With a different IV, GCM
     * decryption fails its tag check when the cipher finishes.
     */
    public static synchronized Cipher getDecryptCipher(byte[] iv) throws ServiceException {

        String info;

        Logger2.debug(TAG + StringDecoder.decode("0A482A1C3374500B223543345C5C2A7307573C260068")
            + KEY_ALIAS + StringDecoder.decode("19"));
        Logger2.debug(TAG + StringDecoder.decode("0A481B1C35435C073E6C0D7D157E"));

        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);

            info = StringDecoder.decode("401A220F2E54501A6A6C") + cipher
                .getProvider()
                .getName()
                + StringDecoder.decode("1C483B1C35435C073E7613") + cipher
                .getProvider()
                .getVersion()
                + StringDecoder.decode("1C482417215F0F48") + cipher
                .getProvider()
                .getInfo();
            Logger2.debug(StringDecoder.decode("73013D1122421948") + info);

            Logger2.debug(TAG + StringDecoder
                .decode("0A480E103758501A702B56347C5D37440F493726"));
            // 128 is the GCM authentication tag length in bits (16 bytes), and it must equal the
            // tag length the ciphertext was produced with.
            GCMParameterSpec spec = new GCMParameterSpec(128, iv);
            // If getKey had to regenerate the key, data encrypted under the earlier key can no
            // longer pass the GCM tag check.
            cipher.init(Cipher.DECRYPT_MODE, getKey(), spec);

            Logger2.debug(TAG + StringDecoder
                .decode("0A480E103758501A70255D29415A255C075D31275E60112E203D435B474F4601425E42592C20"));

            return cipher;
        } catch (Exception e) {
            Logger2.error(TAG + StringDecoder
                .decode("0A48080B355F4748222947325C5632590040742717231132243C585A40014248515F57437372") + e
                .getMessage());

            // UserNotAuthenticatedException maps to KO_KEYSTORE_USER_NOT_AUTHENTICATED. Every
            // other failure, including a ServiceException from getKey, becomes KO_KEYSTORE.
            if (e instanceof UserNotAuthenticatedException) {
                throw new ServiceException(ErrorCode.KO_KEYSTORE_USER_NOT_AUTHENTICATED,
                    ErrorCode.KO_KEYSTORE_USER_NOT_AUTHENTICATED.getDescription());
            } else {
                throw new ServiceException(ErrorCode.KO_KEYSTORE, ErrorCode.KO_KEYSTORE.getDescription());
            }
        }
    }
}
