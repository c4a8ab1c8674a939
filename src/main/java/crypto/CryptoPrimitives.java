/*
 * Holds the cipher operations behind CryptoClient. Each operation tries a platform path first:
 * AES/GCM through AesUtil, RSA through RsaUtil with the embedded public key, or a keystore cipher
 * from KeyStoreHelper. When isCryptoSupported or isAesGcmSupported is false, or the platform path
 * throws, most operations fall back to FallbackCrypto. The support checks look only at the
 * installed Security provider whose name matches DEFAULT_KEY. registerProviders moves up to three
 * named providers to the front of the JCA preference list. Instances keep no fields, and all
 * shared values are static constants.
 */
package crypto;

import common.Base64Encoder;
import common.BiometricSupport;
import common.Logger2;

import android.os.Build;
import android.util.Base64;

import app.crypto.CryptoException;
import app.crypto.FallbackCrypto;
import app.crypto.HashFacade;
import app.keystore.KeyStoreHelper;

import eu.talvarix.seg.core.asn1.StringDecoder;

import ciphers.AesUtil;
import ciphers.CipherException;
import ciphers.Encoder;
import ciphers.RsaUtil;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoPrimitives {
    private static final String FIRST_PROVIDER = StringDecoder.decode("7106290B2859512720295D13667F");
    /**
     * Serves both as the provider name the support checks search for and as the provider argument
     * given to AesUtil and RsaUtil.
     */
    private static final String DEFAULT_KEY = StringDecoder.decode("7106290B2859512720295D13667F");
    /**
     * Parsed again by RsaUtil.parsePublicKey on each call to loadPublicKey, which encodeResult
     * makes every time it takes the RSA path.
     */
    public static final String PUBLIC_KEY = StringDecoder.decode("005D7D4C77050D5C60795025065772055C13637110245173677009021D421740150357067F6A57494356344741000A2B1B2507575E607E5574025520545D17327011245228632955014D171440145501042B300A4C4104664142095E2F4F2403500A342D5179055022065E4265264177577B6071000C4D13454740510B527F6B5749410036114403517C182407055A612F5071060072560A45637216245772367E03024B16191411055403286609481107631149020B741D7156045D60780024065127010C42617A1426577A357D09531D434418150E03557E345B4F15023042155151781870010C5B34295675050325040817607B1071537B617E07074F171117105307052F3458194451664044005C");
    private static final String THIRD_PROVIDER = StringDecoder.decode("722B");
    private static final String SECOND_PROVIDER = StringDecoder.decode("7106290B28595123353560345A4121722D703B3119211124212655");

    public static boolean isAesGcmSupported() {
        // True only when the provider named DEFAULT_KEY offers AES/GCM/NoPadding; other providers
        // are not consulted.
        boolean hasAlgorithm = hasAlgorithm("AES/GCM/NoPadding", DEFAULT_KEY);
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64400F5E39261C342625373A48455A484E4F77051E113A2B02391C04311B4B10") + hasAlgorithm);
        return hasAlgorithm;
    }

    public static boolean isCryptoSupported() {
        String str = DEFAULT_KEY;
        boolean hasAlgorithm = hasAlgorithm("AES/GCM/NoPadding", str);
        boolean hasAlgorithm2 = hasAlgorithm("RSA/ECB/OAEPWithSHA-1AndMGF1Padding", str);
        // sdkAtLeast28 only appears in the log line and has no effect on the result.
        boolean sdkAtLeast28 = Build.VERSION.SDK_INT >= 28;
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64400F5E382C13242625373A48455A484E4F77051E113A2B02391C04311B4B10") + hasAlgorithm + StringDecoder.decode("10093E002A735D0D33270960") + hasAlgorithm2 + StringDecoder.decode("101E280B34735D0D33270960") + sdkAtLeast28);
        // Both transformations must be present in that provider; having one alone counts as
        // unsupported.
        return hasAlgorithm && hasAlgorithm2;
    }

    private String digestToHex(byte[] bArr) {
        return toHexString(computeDigest(bArr));
    }

    private byte[] toBytes(String str) {
        try {
            // If BiometricSupport.CHARSET_NAME is unsupported, the method logs and uses the
            // platform default charset, so the same text can yield different bytes on different
            // devices.
            return str.getBytes(BiometricSupport.CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            Logger2.exception(StringDecoder.decode("431C3F1029576107123547257441365117"), e);
            return str.getBytes();
        }
    }

    private String toHexString(byte[] bArr) {
        if (bArr == null) {
            return null;
        }
        // Two characters per byte, so a 32-byte digest gives 64 characters.
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (byte b : bArr) {
            String digits = StringDecoder.decode("00597F4A7305035F6875720276770176");
            // The mask comes before the shift, so negative bytes still give indexes 0 to 15. For b
            // = (byte) 0xA7, (b & 240) >> 4 = 10 and b & 0xf = 7, so the characters at indexes 10
            // and 7 of the decoded table are appended.
            sb.append(digits.charAt((b & 240) >> 4));
            sb.append(digits.charAt(b & 0xf));
        }
        return sb.toString();
    }

    private byte[] digestTo16Bytes(byte[] bArr) {
        byte[] fullDigest = computeDigest(bArr);
        byte[] bArr2 = new byte[16];
        // computeDigest returns null when the algorithm is missing, so this turns that into a
        // NullPointerException. The copy also throws if the digest is shorter than 16 bytes.
        Objects.requireNonNull(fullDigest);
        System.arraycopy(fullDigest, 0, bArr2, 0, 16);
        return bArr2;
    }

    private byte[] computeDigest(byte[] bArr) {
        try {
            return MessageDigest.getInstance(StringDecoder.decode("63200C48")).digest(bArr);
        } catch (NoSuchAlgorithmException e) {
            Logger2.exception(StringDecoder.decode("58093E11155142"), e);
            // Returns null rather than throwing, and callers must handle that: toHexString returns
            // null, while digestTo16Bytes throws.
            return null;
        }
    }

    private PublicKey loadPublicKey() throws CipherException {
        return RsaUtil.parsePublicKey(PUBLIC_KEY);
    }

    private static boolean hasAlgorithm(String str, String str2) {
        // Providers are checked in preference order. Only a provider whose name equals str2,
        // ignoring case, has its services scanned, and the first service whose algorithm equals
        // str returns true.
        for (Provider provider : Security.getProviders()) {
            if (str2.equalsIgnoreCase(provider.getName())) {
                for (Provider.Service algorithm : provider.getServices()) {
                    if (str.equalsIgnoreCase(algorithm.getAlgorithm())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The key comes from Encoder.keyFromText(str2), and str is Base64 with no line wraps. Any
     * failure, including bad Base64 or a failed decryption, is logged, and
     * FallbackCrypto.decryptText runs with FALSE.
     */
    public static String decryptWithKey(String str, String str2) throws CryptoException {
        String result;
        try {
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234333E27201D154544581B01"));
            byte[] keyBytes = Encoder.keyFromText(str2);
            SecretKeySpec spec = new SecretKeySpec(keyBytes, 0, keyBytes.length, StringDecoder.decode("712D1E"));
            result = AesUtil.decryptToString(Base64.decode(str, 2), spec, DEFAULT_KEY);
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234333E27201D15781301454454404839260A1E4E41"));
        } catch (Exception e) {
            Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234333E2720"), e);
            result = FallbackCrypto.decryptText(str, str2, Boolean.FALSE);
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234333E27201D15781001454454404839260A1E4E41"));
        }
        return result;
    }

    /**
     * The key text is str3 followed by str2, so swapping them gives a different key. The IV passed
     * is null, and the output is Base64 with no wraps. FallbackCrypto is used when GCM is
     * unsupported or the AES path throws.
     */
    public static String encryptString(String str, String str2, String str3) throws CryptoException {
        String result;
        if (isAesGcmSupported()) {
            try {
                Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64531C5E24375E60082E2D7211"));
                byte[] keyBytes = Encoder.keyFromText(str3 + str2);
                SecretKeySpec spec = new SecretKeySpec(keyBytes, 0, keyBytes.length, StringDecoder.decode("712D1E"));
                result = Base64.encodeToString(AesUtil.encrypt(str.getBytes(StandardCharsets.UTF_8), spec, null, DEFAULT_KEY), 2);
                Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64531C5E24375E603579742D5F565C58515544530811"));
            } catch (Exception e) {
                Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64531C5E2437"), e);
                result = FallbackCrypto.encryptText(str, str2, str3);
                Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64531C5E24375E60357A742D5F565C58515544530811"));
            }
        } else {
            result = FallbackCrypto.encryptText(str, str2, str3);
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64531C5E24375E60357A742D5F565C58515544530811"));
        }
        return result;
    }

    /**
     * Like decryptWithKey but the key comes from raw bytes. The fallback receives those bytes as a
     * String in the platform default charset.
     */
    public static String decryptWithKeyBytes(String str, byte[] bArr) throws CryptoException {
        String result;
        try {
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342C3F2464115E4B581B01"));
            byte[] keyBytes = Encoder.keyFromBytes(bArr);
            SecretKeySpec spec = new SecretKeySpec(keyBytes, 0, keyBytes.length, StringDecoder.decode("712D1E"));
            result = AesUtil.decryptToString(Base64.decode(str, 2), spec, DEFAULT_KEY);
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342C3F246411631C01454442454B413D370B4054"));
        } catch (Exception e) {
            Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342C3F24"), e);
            result = FallbackCrypto.decryptText(str, new String(bArr), Boolean.FALSE);
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342C3F246411631F01454442454B413D370B4054"));
        }
        return result;
    }

    /**
     * Scans the provider list once; if two providers share a name, the later one in the list is
     * kept. The found providers are then reinserted at positions 1, 2 and 3 in that order, so a
     * later insert does not displace an earlier one. A missing provider is skipped, and the others
     * still go to their positions.
     */
    public static void registerProviders() {
        Provider[] providers = Security.getProviders();
        Provider provider = null;
        Provider provider2 = null;
        Provider provider3 = null;
        for (Provider provider4 : providers) {
            String first = FIRST_PROVIDER;
            if (first.equalsIgnoreCase(provider4.getName())) {
                provider = provider4;
            }
            String second = SECOND_PROVIDER;
            if (second.equalsIgnoreCase(provider4.getName())) {
                provider3 = provider4;
            }
            String third = THIRD_PROVIDER;
            if (third.equalsIgnoreCase(provider4.getName())) {
                provider2 = provider4;
            }
        }
        if (provider != null) {
            String first = FIRST_PROVIDER;
            // Removal comes first because Security.insertProviderAt does nothing when a provider
            // with that name is already installed.
            Security.removeProvider(first);
            Security.insertProviderAt(provider, 1);
            Logger2.debug(StringDecoder.decode("401A220F2E54501A6A6C") + first + StringDecoder.decode("10183F163159510D226C52341502"));
        }
        if (provider3 != null) {
            String second = SECOND_PROVIDER;
            Security.removeProvider(second);
            Security.insertProviderAt(provider3, 2);
            Logger2.debug(StringDecoder.decode("401A220F2E54501A6A6C") + second + StringDecoder.decode("10183F163159510D226C52341501"));
        }
        if (provider2 != null) {
            String third = THIRD_PROVIDER;
            Security.removeProvider(third);
            Security.insertProviderAt(provider2, 3);
            Logger2.debug(StringDecoder.decode("401A220F2E54501A6A6C") + third + StringDecoder.decode("10183F163159510D226C52341500"));
        }
    }

    protected byte[] encryptBlock(byte[] bArr, byte[] bArr2, byte[] bArr3) throws CryptoException {
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D1B01455646507372"));
        byte[] result;
        try {
            // Only FallbackCrypto.decryptBytes is used here. Any exception is logged and wrapped
            // with its cause in a CryptoException.
            result = FallbackCrypto.decryptBytes(bArr, bArr2, bArr3);
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            throw new CryptoException(e);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D1B01535241442526555A"));
        return result;
    }

    protected String hashString(String str) {
        // Hashes the bytes of str in BiometricSupport.CHARSET_NAME and returns them as hex, or
        // null if the digest algorithm is unavailable.
        return digestToHex(toBytes(str));
    }

    protected String encodeResult(byte[] bArr) {
        try {
            // RSA with the embedded public key is used only when both AES/GCM and RSA/OAEP are
            // available from the DEFAULT_KEY provider. Otherwise
            // FallbackCrypto.encryptWithPublicKey is used, and any exception gives null.
            if (isCryptoSupported()) {
                return Base64.encodeToString(RsaUtil.encrypt(bArr, loadPublicKey(), DEFAULT_KEY), 2);
            }
            return Base64.encodeToString(FallbackCrypto.encryptWithPublicKey(bArr), 2);
        } catch (Exception e) {
            Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234311815"), e);
            return null;
        }
    }

    protected String encryptGcm(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        String str;
        try {
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A1B01514D565B5F7372"));
            // This Cipher is only used to log its provider's name, version and info; the
            // encryption itself goes through AesUtil or FallbackCrypto.
            Cipher instance = Cipher.getInstance("AES/GCM/NoPadding");
            String str2 = StringDecoder.decode("540D2B18325C4148203E5C365C5721425407") + instance.getProvider().getName() + StringDecoder.decode("1C483B1C35435C073E7613") + instance.getProvider().getVersion() + StringDecoder.decode("1C482417215F0F48") + instance.getProvider().getInfo();
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A0D01") + str2);
            if (isCryptoSupported()) {
                Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A0F01604D505D677B"));
                try {
                    // bArr2 is the raw AES key and the IV passed is null. bArr3 is only passed to
                    // FallbackCrypto, which also runs when AesUtil throws.
                    str = Base64.encodeToString(AesUtil.encrypt(bArr, new SecretKeySpec(bArr2, 0, bArr2.length, StringDecoder.decode("712D1E")), null, DEFAULT_KEY), 2);
                } catch (Exception e) {
                    Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A"), e);
                    str = FallbackCrypto.encryptToString(bArr, bArr2, bArr3, false);
                }
            } else {
                Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A0F01604D505D6778"));
                str = FallbackCrypto.encryptToString(bArr, bArr2, bArr3, false);
            }
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A1B0153^4f75D3D684F"));
            return str;
        } catch (Exception e2) {
            Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A0234332A2D245E544A"), e2);
            return null;
        }
    }

    protected byte[] digestTo16BytesOf(String str) {
        return digestTo16Bytes(toBytes(str));
    }

    protected String encodeHexString(String str) {
        return HashFacade.hashText(str);
    }

    protected String encryptWithKeyString(String str, String str2, String str3) {
        return FallbackCrypto.encodeWithMode(str, str2, str3);
    }

    protected byte[] encryptGcmBytes(byte[] bArr) throws CryptoException {
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D6A445864465E3B37555A100026114B10"));
        byte[] array;
        try {
            // The keystore cipher creates its own IV, which is read back after doFinal so it can
            // be stored alongside the ciphertext.
            Cipher encryptCipher = KeyStoreHelper.getEncryptCipher();
            byte[] doFinal = encryptCipher.doFinal(bArr);
            byte[] iv = encryptCipher.getIV();
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D6A445864465E3B37435A3D376850") + Base64Encoder.encode(iv) + StringDecoder.decode("10456D301110590D3E2B47280F13") + iv.length);
            // Output is the IV followed by the ciphertext, with room for an IV of exactly 12
            // bytes. For a 36-byte doFinal result the buffer holds 48 bytes. A longer IV overflows
            // the buffer, and the exception is wrapped in a CryptoException.
            array = ByteBuffer.allocate(doFinal.length + 12).put(iv).put(doFinal).array();
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            throw new CryptoException(e);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D6A445864465E3B37555A060421051D44526D"));
        return array;
    }

    protected byte[] decryptRsaBytes(byte[] bArr, byte[] bArr2) throws CryptoException {
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D1B01455646507372"));
        byte[] result;
        try {
            // bArr2 is decoded as key text using BiometricSupport.CHARSET_NAME. Cipher errors and
            // charset errors are both wrapped in a CryptoException.
            result = AesUtil.cryptBytes(bArr, new String(bArr2, BiometricSupport.CHARSET_NAME));
        } catch (CipherException | UnsupportedEncodingException e) {
            Logger2.error(e.getMessage());
            throw new CryptoException(e);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D1B01535241442526555A"));
        return result;
    }

    /**
     * A failure is logged and rethrown as an unchecked IllegalStateException, so it cannot be
     * mistaken for empty output.
     */
    protected byte[] decryptBlock(byte[] bArr, byte[] bArr2, byte[] bArr3) {
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D6E4D450D125528260E4054"));
        // The empty default is never returned on failure, because the catch always throws.
        byte[] bArr4 = new byte[0];
        try {
            bArr4 = FallbackCrypto.encryptBytes(bArr, bArr2, bArr3);
        } catch (Exception e) {
            Logger2.exception(StringDecoder.decode("731A3409335F78093E2D542547"), e);
            throw new IllegalStateException(e);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64550044263A02342A25202D435B4F4D6E4D450D12432C211A16005B72"));
        return bArr4;
    }

    /**
     * bArr is the AES key and bArr2 is only used by the fallback. An exception from
     * FallbackCrypto.decryptWithKeys is not caught here and reaches the caller, which signRequest
     * turns into a SignatureException.
     */
    protected String decryptWithParams(String str, String str2, byte[] bArr, byte[] bArr2) {
        String str3;
        StringBuilder sb = new StringBuilder();
        sb.append(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234332A2D245E544A1B01454043530B69"));
        Logger2.debug(sb.toString());
        if (isCryptoSupported()) {
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234332A2D245E544A0F01604D505D677B"));
            try {
                Logger2.debug(StringDecoder.decode("540939187D10"));
                Logger2.debug(StringDecoder.decode("5B0D344367"));
                str3 = AesUtil.decryptToString(Base64.decode(str, 2), new SecretKeySpec(bArr, 0, bArr.length, StringDecoder.decode("712D1E")), DEFAULT_KEY);
            } catch (Exception e) {
                Logger2.exception(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234332A2D245E544A"), e);
                str3 = FallbackCrypto.decryptWithKeys(str, bArr, bArr2, false);
            }
        } else {
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234332A2D245E544A0F01604D505D6778"));
            str3 = FallbackCrypto.decryptWithKeys(str, bArr, bArr2, false);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A0234332A2D245E544A1B0153^4f75D3D684F"));
        return str3;
    }

    protected byte[] textToBytes(String str) {
        return HashFacade.hashTextToBytes(str);
    }

    protected byte[] decryptGcmBytes(byte[] bArr) throws CryptoException {
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D6A445864465E3B37555A100026114B10"));
        byte[] doFinal;
        try {
            // Reverses encryptGcmBytes: the first 12 bytes are the IV and the rest is ciphertext.
            // Input shorter than 12 bytes throws BufferUnderflowException, which is wrapped in a
            // CryptoException. Exactly 12 bytes gives an empty ciphertext to doFinal.
            ByteBuffer wrap = ByteBuffer.wrap(bArr);
            byte[] bArr2 = new byte[12];
            wrap.get(bArr2);
            byte[] bArr3 = new byte[0];
            if (wrap.hasRemaining()) {
                bArr3 = new byte[wrap.remaining()];
                wrap.get(bArr3);
            }
            doFinal = KeyStoreHelper.getDecryptCipher(bArr2).doFinal(bArr3);
            Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D6A445864465E3B37555A060421051D44526D"));
        } catch (Exception e) {
            Logger2.error(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D6A445864465E3B374F") + e);
            throw new CryptoException(e);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D6A445864465E3B37555A060421051D44526D"));
        return doFinal;
    }

    protected byte[] decryptToBytes(byte[] bArr, byte[] bArr2) throws CryptoException {
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D1B01455646507372"));
        byte[] bytes;
        try {
            String text = AesUtil.cryptToString(bArr, new String(bArr2, BiometricSupport.CHARSET_NAME));
            Logger2.debug(StringDecoder.decode("100428177D10") + text.length());
            // The result is encoded in the platform default charset, not
            // BiometricSupport.CHARSET_NAME, which was used to read the key text.
            bytes = text.getBytes();
        } catch (Exception e) {
            Logger2.error(e.getMessage());
            throw new CryptoException(e);
        }
        Logger2.debug(StringDecoder.decode("731A3409335F78093E2D5425471F64540B44263A02342A25202D435B4F4D1B01535241442526555A"));
        return bytes;
    }
}
