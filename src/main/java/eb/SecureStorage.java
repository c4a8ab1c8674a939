/*
 * Stores string values in the app's private files directory and reads them back. Each write
 * produces two files: one named by toStorageKey, holding CryptoClient output whose key comes from
 * the android_id setting, and one named by the raw key, encrypted with encryptWithKeys under
 * deriveKey and a fixed IV string. Each read tries the prefixed file first (decryptGcm, then
 * decryptWithKeys with fallbackKey) and turns to the raw-key file (decryptRsa) when that fails or
 * is empty. The file I/O comes in two pairs: readStoredBytes/writeStoredBytes through the
 * context's openFileInput/openFileOutput, and readFileBytes/writeFile through RandomAccessFile.
 * Both pairs append the same suffix to the name. The static helpers and many alias methods
 * delegate to readValue and saveValue.
 */
package eb;

import android.content.ContextWrapper;
import android.os.Build;
import android.provider.Settings;

import common.Base64Encoder;
import common.Logger2;
import common.ServiceException;
import logging.ContextLogger;
import crypto.CryptoClient;
import eu.talvarix.seg.core.asn1.StringDecoder;
import encoding.Encoder;
import encoding.EncoderException;
import app.crypto.CryptoException;
import errors.ErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The only state is the context, and every instance method resolves files and settings through it.
 * Creating an instance is therefore cheap, which is why the static helpers build a temporary one
 * for each call.
 */
public class SecureStorage {

    /**
     * This charset encodes values to bytes on write and decodes decrypted bytes on read. Both
     * sides must use the same charset or the stored text will not round-trip.
     */
    private static final String CHARSET_NAME = StringDecoder.decode("653C0B547F");
    private final ContextWrapper context;

    public SecureStorage(ContextWrapper context) {
		this.context = context;
	}

    /**
     * The result is Encoder.encode of the input. If that throws EncoderException, it is Base64 of
     * the input's bytes in the platform default charset. The empty-string prefix adds nothing.
     * Because the two paths can give different text, the same key could map to different file
     * names depending on which path ran.
     */
    public static String encrypt(String original) {
		String fileName = "";
		try {
			fileName =  fileName + Encoder.encode(original);
		} catch (EncoderException e) {
			Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
			fileName =  fileName + Base64Encoder.encode(original.getBytes());
		}
		return fileName;
	}


    /**
     * Builds the AES key by keeping the first 16 bytes of hashAndroidId. For example, a 32-byte
     * hash keeps bytes 0 to 15. Any exception swaps in a fixed string's bytes, and the length of
     * those bytes is not forced to 16 here.
     */
    private byte[] deriveKey() {
        byte[] derived = new byte[16];
        try {
            byte[] androidIdHash = hashAndroidId();
            // If the hash is shorter than 16 bytes, this throws IndexOutOfBoundsException; if it
            // is null, it throws NullPointerException. Both land in the catch below.
            System.arraycopy(androidIdHash, 0, derived, 0, 16);
            Logger2.debug(StringDecoder.decode("570D3934177B5011700A5A2E525636401C4E3A3752370C393F3B1D1563716A44580D12"));
            return derived;
        } catch (Exception e) {
            Logger2.debug(StringDecoder.decode("134B6E5A641316483729470E7064096025422D635F603605150A7D700E756E01667266111900202A3133723B3469370F58676566211E0B1304707505652273740C3C0543") + e.getMessage());
            try {
                return StringDecoder.decode("110D2110255F584B617F067704027414").getBytes(CHARSET_NAME);
            } catch (Exception ex) {
                // This logs the outer exception's message, not ex.
                Logger2.debug(StringDecoder.decode("45062C1B2B55151C3F6C6614731E7C10") + e.getMessage());
                return StringDecoder.decode("14587C487005065973017C027C7F0111").getBytes();
            }
        }
    }
    /**
     * Names the file for the primary copy of a value: a fixed prefix followed by encrypt(key). For
     * example, key K becomes the prefix plus Encoder.encode("K"), which keeps it apart from the
     * raw-key file named plain K.
     */
    public static String toStorageKey(String key) {
        return StringDecoder.decode("6337") + encrypt(key);
    }

    /**
     * Reads four values through readValue, which returns null on a missing file or on any error.
     */
    public static boolean needsActivation(ContextWrapper context) {

        SecureStorage ss = new SecureStorage(context);
        String value = ss.readValue(StorageKey.MOBILE_BANKING_ACTIVE);
        String acCode = ss.readValue(StorageKey.ACTIVATION_CODE);
        String univrs = ss.readValue(StorageKey.UNIVRS);
        String tokens = ss.readValue(StorageKey.TOKENS);
        Logger2.debug(StringDecoder.decode("591B01102542541A291E56235A4521420F45382648600E2436215D506C404F4A485955702A26060C115C") + value + StringDecoder.decode("10456D182444760734290E") + (acCode != null) + StringDecoder.decode("10456D0C2959431A2371") + univrs + StringDecoder.decode("10456D0D285B50062371") + (tokens != null));
        // There are three outcomes. If all four values are null, the result is false. If any one
        // is present but the active flag or the activation code is null or empty, the result is
        // true. For example, if only univrs is set, or the flag is "1" and the code is "", the
        // result is true. If both the flag and the code are non-empty, the result is false.
        if (value == null && acCode == null && univrs == null && tokens == null){
            //Non ha mai fatto l'attivazione
            return false;
        } else if (value == null || "".equalsIgnoreCase(value) || acCode == null || "".equalsIgnoreCase(acCode)){
            return true;
        } else {
            return false;
        }
    }

    /**
     * Provides the key for the secondary CryptoClient path. It is used by encryptRsa on write and
     * by decryptWithKeys on read, so both sides must derive it the same way. It prefers
     * getAndroidIdKey; if that throws, it falls back to a fixed string's bytes in CHARSET_NAME,
     * and then in the default charset if that charset is rejected.
     */
    private byte[] fallbackKey() {
        byte[] ivBytes;
        try {
            ivBytes = getAndroidIdKey();
        } catch (Exception e) {
            try {
                ivBytes = StringDecoder.decode("622D1936750301497E28521274761C01").getBytes(CHARSET_NAME);
            } catch (Exception ee) {
                ivBytes = StringDecoder.decode("622D1936750301497E28521274761C02").getBytes();
            }
        }
        return ivBytes;
    }

    /**
     * Static form of hasMobileBankingActive. It returns true only when the stored flag is non-null
     * and non-empty.
     */
    public static boolean isMobileBankingActive(ContextWrapper context) {
		SecureStorage ss = new  SecureStorage(context);
		String value = ss.readValue(StorageKey.MOBILE_BANKING_ACTIVE);
		if(value != null && !"".equalsIgnoreCase(value)){
			return true;
		}
		return false;
	}

    /**
     * Passes the device's android_id setting to CryptoClient.encodeBase64Text. deriveKey truncates
     * the result to 16 bytes.
     */
    public byte[]  hashAndroidId(){
		String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
		Logger2.debug(StringDecoder.decode("590C6D546A0E15"));
		return new CryptoClient().encodeBase64Text(androidId);
	}

    /**
     * Reads the file key plus the suffix through openFileInput, one byte at a time, into a
     * ByteArrayOutputStream. A missing file returns null. Any other IOException propagates to the
     * caller. An empty file returns a zero-length array, which readValue treats the same as a
     * missing file.
     */
    byte[] readStoredBytes(String key) throws IOException {
        Logger2.debug(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525116774245E544A65405540764161071^5eA1D05724D51") + key);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer;
        try (FileInputStream fin = context.openFileInput(key + StringDecoder.decode("1E18231E"))) {
            int b;
            while ((b = fin.read()) != -1) {
                bout.write((byte) b);
            }
            buffer = bout.toByteArray();
            // The try-with-resources closes fin again after this. Failures from these explicit
            // closes are only logged, so the bytes already copied are still returned.
            try{
                fin.close();
                bout.close();
        	 } catch (Exception e) {
					Logger2.warn(StringDecoder.decode("75102E1C37445C073E6C5F2F545700511A46746E52") + e.getMessage());
        	}
        } catch (FileNotFoundException e) {
            Logger2.error(StringDecoder.decode("5C072C1D03514109113F630E72"), e);
            return null;
        }
        Logger2.debug(StringDecoder.decode("60260A5924514701332D472F15502B5E4E542120112510383B"));
        return buffer;
    }

    /**
     * Follows the same two-branch read as readValue but uses readFileBytes. It signals failure
     * with ServiceException instead of null. When neither file has content it returns the empty
     * string, where readValue returns null.
     */
    public String decryptValue(String storageKey) throws ServiceException {
        Logger2.debug(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167742F54417D4442545352614526200A1E3000261124430D3F3029565A52702557600813") + storageKey);
        String fileContent;
        try {
            byte[] key;
            try {
                key = readFileBytes(toStorageKey(storageKey));
                if (key != null && key.length > 0) {
                    try {
                        Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C78254C60305F1C42"));
                        // key is reassigned only if decryptGcm returns. When it throws, the
                        // untouched file bytes reach decryptWithKeys below.
                        key = new CryptoClient().decryptGcm(key);
                    } catch (Exception e){
                        Logger2.error(StringDecoder.decode("630D2E3D2644543E626C78254C40305F1C42"), e);
                        Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C63027E770202"));
                        byte[] ivBytes = fallbackKey();
                        key = new CryptoClient().decryptWithKeys(key, ivBytes);
                    }

                } else {
					String error = StringDecoder.decode("630D2E3D2644543E626C5721415264591D073A361E2C");
					Logger2.debug(error);
                    // Throwing here sends an empty or missing prefixed file into the catch below.
                    // That catch also receives failures from decryptWithKeys, so a corrupt
                    // prefixed file also falls through to the raw-key file.
                    throw new Exception(error);
                }
            } catch (Exception e) {
                Logger2.error(StringDecoder.decode("72092E123051470C702F5C2D455230590C4E382A0639433F3B6862504D654055406103112D270A5A111931150144012217"), e);
                //fallback per vecchi aggiornamenti
                byte[] rawKey = readFileBytes(storageKey);
                if (rawKey != null && rawKey.length > 0) {

                    byte[] myEncryptedInput;
                    byte[] myEncryptedKey;
                    // Create the 128-bit (16 bytes) AES key from android id
                    byte[] androidIdAESKey = deriveKey();
                    // This IV string must match the one used by storeValue and saveValue when they
                    // write the raw-key file.
                    byte[] androidIdIV = StringDecoder.decode("585B0718777C7050631C5F21505B7044").getBytes(CHARSET_NAME);
                    myEncryptedInput = rawKey;
                    myEncryptedKey = androidIdAESKey;
                    key = new CryptoClient().decryptRsa(myEncryptedInput,  myEncryptedKey, androidIdIV);
                } else {
                    Logger2.debug(StringDecoder.decode("630D2E3D2644543E616C5721415264591D073A361E2C"));
                    return "";
                }
            }
            fileContent = new String(key, CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("770D392C0E10") + storageKey + StringDecoder.decode("1D3D083C3F0D") + e.getMessage());
        } catch (IOException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("770D392C0E10") + storageKey + StringDecoder.decode("1D21023C3F0D") + e.getMessage());
        } catch (CryptoException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("770D392C0E10") + storageKey + StringDecoder.decode("1D2D033C3F0D") + e.getMessage());
        } catch (Exception e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("770D392C0E10") + storageKey + StringDecoder.decode("1D2D3544") + e.getMessage());
        }
        Logger2.trace(StringDecoder.decode("430D2E0C35557109242D132C5047305F4E443B2D52331628372D4246410D0157405B5D432C72525A53") + StringDecoder.decode("17"));
        return fileContent;
    }

    /**
     * Encodes the android_id setting with Encoder.encodeToBytes. It is used only through
     * fallbackKey.
     */
    public byte[] getAndroidIdKey() {
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        Logger2.debug(StringDecoder.decode("590C6D546A0E15"));
        return Encoder.encodeToBytes(androidId);
    }

    /**
     * Reads through a new instance built on the same context, which gives the same result as
     * this.readValue. It returns true only when the value is non-null and non-empty.
     */
    public boolean hasMobileBankingActive(){
		SecureStorage ss = new  SecureStorage(context);
		String value = ss.readValue(StorageKey.MOBILE_BANKING_ACTIVE);
		if(value != null && !"".equalsIgnoreCase(value)){
			return true;
		}
		return false;
	}

    /**
     * Reads the whole file in one readFully call after opening the files directory path plus the
     * key plus the suffix. A missing file is logged and returns null. Other IOExceptions
     * propagate.
     */
    byte[] readFileBytes(String key) throws IOException {

        Logger2.debug(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525116774245E544A6540554076416107153A0911131B1E175F526D1023100848") + key);
        File privateFile = new File(context.getFilesDir() + StringDecoder.decode("1F") + key + StringDecoder.decode("1E18231E"));
        try (RandomAccessFile rand = new RandomAccessFile(privateFile, StringDecoder.decode("42"))) {
            long fileLength = rand.length();
            int fileLengthInt = (int) fileLength;
            // This rejects lengths that do not fit in an int. For example, a length of 3000000000
            // casts to -1294967296, the two values differ, and an IOException is thrown before any
            // array is allocated.
            if (fileLengthInt != fileLength){
                rand.close();
                throw new java.io.IOException(StringDecoder.decode("7601211C67435C12356C0D7D150164772C"));
            }
            byte[] rawFile = new byte[fileLengthInt];
            rand.readFully(rawFile);
            rand.close();
            Logger2.debug(StringDecoder.decode("5C072C1D03514109113F630E726637551C6E3A251D6C431B1A0F11564F53484240435D112A3D015A0714311314431B2255675C500637385B7D") + fileLengthInt);
            ContextLogger.logMessage(StringDecoder.decode("770D392C0E1D56271B6C5F255B54305853") + fileLengthInt, context);
            return rawFile;
        } catch (FileNotFoundException e) {
            Logger2.error(StringDecoder.decode("5C072C1D03514109113F630E726637551C6E3A251D"), e);
        }
        return null;
    }

    /**
     * Resolves the enum to its string key and delegates, so ServiceException reaches the caller.
     */
    public String readDecryptedValue(StorageKey key) throws ServiceException {
        return decryptValue(key.getKey());
	}

    /**
     * Writes the data to the files directory path plus the key plus the suffix, replacing any
     * earlier content.
     */
    void writeFile(byte[] data, String key) throws IOException {
        Logger2.debug(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167743B50434B6540554076416107153A0911131B1E175F526D1023100848") + key);
        File privateFile = new File(context.getFilesDir() + StringDecoder.decode("1F") + key + StringDecoder.decode("1E18231E"));
        try (RandomAccessFile dest = new RandomAccessFile(privateFile, StringDecoder.decode("421F29"))) {
            // Truncating first keeps a shorter value from leaving old bytes behind. For example,
            // if a 24-byte write replaced a 40-byte file without this step, bytes 24 to 39 would
            // remain and corrupt the next decryption.
            dest.setLength(0);
            dest.write(data);
            long fileLength = dest.length(); // per log
            dest.close();
            Logger2.debug(StringDecoder.decode("60260A593451591E31385C60565C2A101D523720173310246E685D504046554901554B452C720E0806002B4D") + data.length + StringDecoder.decode("1C482B102B55151B3936567D") + fileLength);
            ContextLogger.logMessage(StringDecoder.decode("630D392C0E1D46271B6C5F255B54305853") + fileLength, context);
        }
    }

    public String readValue(StorageKey key)	{
        Logger2.debug(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167742F54417D4442545352614526200A1E300026114B100129597A10") + key.getKey());
        String fileContent = null;
        try {
            Logger2.debug(StringDecoder.decode("570D392A2253401A351F472F475620740F53356F5229077174") + key + StringDecoder.decode("100D20093349"));
            byte[] key2;
            try {
                key2 = readStoredBytes(toStorageKey(key.getKey()));
                if (key2 != null && key2.length > 0) {
                    try {
                        Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C78254C60305F1C42"));
                        // Only a successful return replaces key2, so decryptWithKeys receives the
                        // original file bytes.
                        key2 = new CryptoClient().decryptGcm(key2);
                    } catch (Exception e){
                        Logger2.error(StringDecoder.decode("630D2E3D2644543E626C78254C40305F1C42"), e);
                        Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C63027E770202"));
                        byte[] ivBytes = fallbackKey();
                        key2 = new CryptoClient().decryptWithKeys(key2, ivBytes);
                    }

                } else {
					String error = StringDecoder.decode("630D2E3D2644543E626C5721415264591D073A361E2C");
					Logger2.debug(error);
                    // A plain Exception moves an empty or missing prefixed file into the raw-key
                    // branch below.
                    throw new Exception(error);
                }
            } catch (Exception e) {
                Logger2.error(StringDecoder.decode("72092E123051470C702F5C2D455230590C4E382A0639433F3B6862504D654055406103112D270A5A111931150144012217"), e);

                //fallback per vecchi aggiornamenti
                byte[] rawKey = readStoredBytes(key.getKey());
                if (rawKey != null && rawKey.length > 0) {

                    byte[] androidIdAESKey = deriveKey();
                    byte[] androidIdIV = StringDecoder.decode("585B0718777C7050631C5F21505B7044").getBytes(CHARSET_NAME);
                    key2 = new CryptoClient().decryptRsa(rawKey,  androidIdAESKey, androidIdIV);
                } else {
                    Logger2.debug(StringDecoder.decode("630D2E3D2644543E616C5721415264591D073A361E2C"));
                    // With no content in either file the result is null, the value that
                    // needsActivation and the activation checks treat as absent.
                    return null;
                }
            }
            fileContent = new String(key2, CHARSET_NAME);
        } catch (IOException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
        } catch (CryptoException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167742F54417D4442545352614526200A1E30002611"), e);
        } catch (Exception e1) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167742F54417D4442545352614526200A1E300026115D102F281722425C0B700941325A41"), e1);
        }
        Logger2.trace(StringDecoder.decode("430D2E0C35557109242D132C5047305F4E443B2D52331628372D4246410D0157405B5D432C72525A53") + StringDecoder.decode("17"));
        return fileContent;
    }

    /**
     * deleteFile expects the full file name, so the suffix is added here. Only the raw-key file
     * for USER_INFO is removed; the file named by toStorageKey is left in place.
     */
    public void deleteUserInfo() throws ServiceException{
		deleteFile(StorageKey.USER_INFO.getKey() + StringDecoder.decode("1E18231E"));
	}

    /**
     * A missing file is only logged. On API 26 and above, java.nio.file is available, so
     * Files.delete is used and its IOException is reported with the exception's class name. Older
     * versions use File.delete, whose false result is turned into a ServiceException with no
     * cause.
     */
    public void deleteFile(String name) throws ServiceException{
        File file = new File(context.getFilesDir() + StringDecoder.decode("1F") + name);
        if (file.exists()) {
            if(Build.VERSION.SDK_INT>=26){
                Path path = Paths.get(context.getFilesDir() + StringDecoder.decode("1F") + name);
                try {
                    Files.delete(path);
                    Logger2.debug(StringDecoder.decode("540D211C335573013C291F60535A28555407") + name + StringDecoder.decode("100C28152244500C"));
                } catch (IOException e) {
                    Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("751A3F163510510D3C2947295B546465270B742600320C396E") + e.getClass().getSimpleName());
                }
            }else{
                boolean deleted = file.delete();
                if(!deleted) {
                    throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("751A3F163510510D3C2947295B546465270B74221C2411243D2C11090E1317"));
                } else {
                    Logger2.debug(StringDecoder.decode("540D211C335573013C291F60535A28555407") + name + StringDecoder.decode("100C28152244500C"));
                }
            }

        } else {
            Logger2.debug(StringDecoder.decode("540D211C335573013C291F60535A28555407") + name + StringDecoder.decode("100C221C345E121C70294B29464737"));
        }
	}
    /**
     * Writes the value twice through writeFile: first the prefixed file from CryptoClient, then
     * the raw-key file from encryptWithKeys. Every failure becomes ServiceException
     * KO_ERROR_PARSER57. A null value fails at getBytes and is reported through the generic
     * Exception branch. An empty value is only warned about and is still written.
     */
    public void storeValue(String key, String value) throws  ServiceException {
        Logger2.trace(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167743B54417D4442545352614526200A1E3000261124430D3F3029565A52702557600813") + key);
        try {
            byte[] key2 = value.getBytes(CHARSET_NAME);
            if("".equalsIgnoreCase(value)){
				Logger2.warn(StringDecoder.decode("430D392A2253401A351F472F475620740F533516012511023A2E5E190E48451B01") + key + StringDecoder.decode("100D20093349"));
            }else{
				Logger2.debug(StringDecoder.decode("430D392A2253401A351F472F475620740F533516012511023A2E5E190E48451B01")+ key +
						StringDecoder.decode("10456D15225E521C387613")+ key2.length);
				}
            try {
                Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C78254C60305F1C42"));
                // key2 is replaced only on success. If decryptBytes throws, encryptRsa receives
                // the plain value bytes and the fallbackKey result.
                key2 = new CryptoClient().decryptBytes(key2);
            } catch (Exception f){
                Logger2.error(StringDecoder.decode("630D2E3D2644543E626C78254C40305F1C42"), f);
                Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C63027E770202"));
                byte[] ivBytes = fallbackKey();
                key2 = new CryptoClient().encryptRsa(key2, ivBytes);
            }
            // The prefixed file is written first. If a later step throws, that file has already
            // been replaced, and the method still reports failure.
            writeFile(key2, toStorageKey(key));
            Logger2.debug(StringDecoder.decode("72092E123051470C702F5C2D455230590C4E382A0639433F3B6862504D654055406103"));

            byte[] androidIdAESKey = deriveKey();
            String ivText = StringDecoder.decode("585B0718777C7050631C5F21505B7044");
            byte[] androidIdIV = ivText.getBytes(CHARSET_NAME);

            // These bytes come from value again, because key2 now holds the processed bytes for
            // the prefixed file.
            byte[] decryptedInput = value.getBytes(CHARSET_NAME);
            byte[] encryptedInput = new CryptoClient().encryptWithKeys(decryptedInput,  androidIdAESKey, androidIdIV);
            Logger2.debug(StringDecoder.decode("630D2E3D2644543E616013255B5036491E533127522F08"));
            writeFile(encryptedInput, key);
            Logger2.debug(StringDecoder.decode("630D2E3D2644543E616013265C5F2110014C"));
        } catch (UnsupportedEncodingException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("630D392C0E10") + key + StringDecoder.decode("1D3D083C3F0D") + e.getMessage());
        } catch (IOException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("630D392C0E10") + key + StringDecoder.decode("1D21023C3F0D") + e.getMessage());
        } catch (CryptoException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("630D392C0E10") + key + StringDecoder.decode("1D2D033C3F0D") + e.getMessage());
        } catch (Exception e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            throw new ServiceException(ErrorCode.KO_ERROR_PARSER57, StringDecoder.decode("630D392C0E10") + key + StringDecoder.decode("1D2D3544") + e.getMessage());
        }
		Logger2.debug(StringDecoder.decode("430D2E0C35557109242D132958432B431A46202C52230C25743B44564D4452524E1B12543A3B1B155449")+ true + StringDecoder.decode("19"));
	}


    /**
     * Writes key plus the suffix through openFileOutput. Mode 0 is Context.MODE_PRIVATE, which
     * replaces any existing file. Every exception is rethrown as an unchecked RuntimeException, so
     * callers see it only through a catch of Exception.
     */
    void writeStoredBytes(byte[] data, String key) {
        Logger2.debug(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167743B50434B65405540764161071^5eA1D05724D51") + key);
        try (OutputStream fos = context.openFileOutput(key + StringDecoder.decode("1E18231E"), 0)) {
            fos.write(data);
        } catch (Exception e) {
            Logger2.error(StringDecoder.decode("43093B1C03514109113F630E720964"), e);
            throw new RuntimeException(e);
        }
        Logger2.debug(StringDecoder.decode("60260A593451591E31385C60565C2A101D52372017331024"));
    }

    /**
     * Follows the same two-file write as storeValue but through writeStoredBytes, and reports
     * failure as false instead of throwing. A RuntimeException from writeStoredBytes lands in the
     * generic Exception branch. An unsupported charset raises UnsupportedEncodingException, a
     * subclass of IOException, and lands in the IOException branch.
     */
    public boolean saveValue(StorageKey key, String value) {

        Logger2.trace(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167743B54417D4442545352614526200A1E300026114B100129597A10") + key.getKey());
        boolean saved;
        try {
            byte[] encryptedValue = value.getBytes(CHARSET_NAME);
            if("".equalsIgnoreCase(value)){
				Logger2.warn(StringDecoder.decode("430D392A2253401A351F472F475620740F53356F5229077174") + key + StringDecoder.decode("100D20093349"));
            }else{
				Logger2.debug(StringDecoder.decode("430D392A2253401A351F472F475620740F53356F5229077174") + key +
						StringDecoder.decode("10456D15225E521C387613")+ encryptedValue.length);
        }
            try {
                Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C78254C60305F1C42"));
                // encryptedValue is reassigned only if decryptBytes returns. On failure,
                // encryptRsa works on the plain value bytes.
                encryptedValue = new CryptoClient().decryptBytes(encryptedValue);
            } catch (Exception f){
                Logger2.error(StringDecoder.decode("630D2E3D2644543E626C78254C40305F1C42"), f);
                Logger2.debug(StringDecoder.decode("630D2E3D2644543E626C63027E770202"));
                byte[] ivBytes =  fallbackKey();
                encryptedValue = new CryptoClient().encryptRsa(encryptedValue, ivBytes);
            }

            writeStoredBytes(encryptedValue, toStorageKey(key.getKey()));
            Logger2.debug(StringDecoder.decode("72092E123051470C702F5C2D455230590C4E382A0639433F3B6862504D654055406103"));

            byte[] androidIdAESKey = deriveKey();
            String ivText = StringDecoder.decode("585B0718777C7050631C5F21505B7044");
            byte[] androidIdIV = ivText.getBytes(CHARSET_NAME);

            // This re-encodes value because encryptedValue has already been overwritten with the
            // prefixed file's contents.
            byte[] decryptedInput = value.getBytes(CHARSET_NAME);
            byte[] encryptedInput = new CryptoClient().encryptWithKeys(decryptedInput,  androidIdAESKey, androidIdIV);
            Logger2.debug(StringDecoder.decode("630D2E3D2644543E616013255B5036491E533127522F08"));
            // If this second write throws, the prefixed file is already written but saved is still
            // false.
            writeStoredBytes(encryptedInput, key.getKey());
            Logger2.debug(StringDecoder.decode("630D2E3D2644543E616013265C5F2110014C"));
            saved = true;
        } catch (IOException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A221525117174"), e);
            saved = false;
        } catch (CryptoException e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167743B54417D4442545352614526200A1E30002611"), e);
            saved = false;
        } catch (Exception e) {
            Logger2.error(StringDecoder.decode("630D2E0C3555661C3F3E56247152305123463A2215251167743B54417D4442545352614526200A1E300026115D102F281722425C0B700941325A41"), e);
            saved = false;
        }
		// saved is false on every caught path and true only after both writes complete.
		Logger2.debug(StringDecoder.decode("430D2E0C35557109242D132958432B431A46202C52230C25743B44564D4452524E1B12543A3B1B155449")+ saved + StringDecoder.decode("19"));
        return saved;
    }

    // The names the library's callers use for the readers and writers above.

    public String read(StorageKey key) {
        // Each of these seven reader aliases returns readValue's result unchanged. That result is
        // null when the file is missing or on any error, unlike readDecryptedValue, which throws
        // ServiceException.
        return readValue(key);
    }

    public String get(StorageKey key) {
        return readValue(key);
    }

    public String getValue(StorageKey key) {
        return readValue(key);
    }

    public String getString(StorageKey key) {
        return readValue(key);
    }

    public String readString(StorageKey key) {
        return readValue(key);
    }

    public String getStoredValue(StorageKey key) {
        return readValue(key);
    }

    public String readStoredValue(StorageKey key) {
        return readValue(key);
    }

    public boolean write(StorageKey key, String value) {
        // Each of these seven writer aliases returns saveValue's boolean. The StorageKey overload
        // of storeValue below throws ServiceException instead.
        return saveValue(key, value);
    }

    public boolean store(StorageKey key, String value) {
        return saveValue(key, value);
    }

    public boolean put(StorageKey key, String value) {
        return saveValue(key, value);
    }

    public boolean putValue(StorageKey key, String value) {
        return saveValue(key, value);
    }

    public boolean putString(StorageKey key, String value) {
        return saveValue(key, value);
    }

    public boolean setValue(StorageKey key, String value) {
        return saveValue(key, value);
    }

    public boolean createRecord(StorageKey key, String value) {
        return saveValue(key, value);
    }

    public void storeValue(StorageKey key, String value) throws ServiceException {
        // Resolves the enum to its string key so that both storeValue overloads write the same
        // files.
        storeValue(key.getKey(), value);
    }

    public boolean isActivated() {
        // Returns true only when the stored active flag is non-null and non-empty.
        return hasMobileBankingActive();
    }
}
