/*
 * Keeps one lazily created object that manages AES keys in a keystore and hands out ciphers bound
 * to them. The current base alias lives in SecureStorage under KEYSTORE_ALIAS, optionally followed
 * by a separator and a tag. The encrypt-only, decrypt-only and two-purpose entries are all named
 * from that alias. Construction and reset run initKeys, which imports one new key under all three
 * names whenever any is missing. A separate authentication-bound key under a fixed alias is
 * created by generateAuthKey and probed by verifyKey. Cipher getters turn failures into
 * ServiceException codes, which checkStatus maps to KeyStatus values.
 */
package app.keystore;

import android.content.ContextWrapper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.security.keystore.KeyProtection;
import android.security.keystore.UserNotAuthenticatedException;

import common.Logger2;
import common.ServiceException;
import logging.ContextLogger;
import eu.talvarix.seg.core.asn1.StringDecoder;
import eb.SecureStorage;

import java.security.Key;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import static auth.biometric.BiometricAuthenticator.canAuthenticate;
import static errors.ErrorCode.KO_KEYSTORE;
import static errors.ErrorCode.KO_KEYSTORE_PERMANENTLY_INVALIDATED;
import static errors.ErrorCode.KO_KEYSTORE_USER_NOT_AUTHENTICATED;
import static eb.StorageKey.COUNTRY;
import static eb.StorageKey.KEYSTORE_ALIAS;

public class KeyStoreManager {

    /**
     * Prefix put in front of most debug and error messages from this class.
     */
    private static final String logTag = StringDecoder.decode("7B0D340A335F470D1D2D5D21525636");
    /**
     * Used both as the KeyStore type in every KeyStore.getInstance call and as the provider name
     * when generateAuthKey creates its KeyGenerator.
     */
    private static final String keyStoreType = StringDecoder.decode("7106290B28595123353560345A4121");
    private static final String aliasTemplate = StringDecoder.decode("7106290B28595123353560345A4121722D703B3119211124212655");
    /**
     * Base name for rotating aliases: getAlias falls back to it when nothing is stored, and
     * nextAlias appends a counter to it.
     */
    private static final String defaultAlias = StringDecoder.decode("630D2E352E526006392F4125515A30");
    /**
     * Fixed alias of the user-authentication key; unlike the other entries it does not change when
     * the alias rotates.
     */
    private static final String userAuthKeyAlias = StringDecoder.decode("711D2910337665");
    /**
     * Splits the stored KEYSTORE_ALIAS value into the alias proper and a trailing tag;
     * String.split reads it as a regular expression while contains treats it literally.
     */
    private static final String aliasSeparator = StringDecoder.decode("134B");
    /**
     * Tag written by setMarker and recognised by isMarked.
     */
    public static final String aliasMarker   = StringDecoder.decode("76271F3A02");
    /**
     * Tag that rotateAlias appends after each rotation, replacing whatever tag was stored before.
     */
    public static final String aliasSuffix = StringDecoder.decode("7E27");
    private static final String aliasPrefix =  StringDecoder.decode("7106290B28595123353560345A4121722D703B3119211124212655");
    /**
     * Compared case-insensitively with the cipher provider name in verifyKey to decide whether a
     * NullPointerException from init counts as an invalidated key.
     */
    public static final String providerName = StringDecoder.decode("722B");

    /**
     * Joins the AES algorithm, CBC mode and PKCS7 padding constants with a decoded separator into
     * a JCE transformation; it matches the mode and padding that every entry from initKeys is
     * restricted to.
     */
    public static final String cbcTransformation = KeyProperties.KEY_ALGORITHM_AES+StringDecoder.decode("1F")+
            KeyProperties.BLOCK_MODE_CBC+StringDecoder.decode("1F")+KeyProperties.ENCRYPTION_PADDING_PKCS7;

    /**
     * Same construction with GCM and no padding; the entries imported by initKeys permit only CBC,
     * so using them with this transformation fails at cipher init and surfaces as KO_KEYSTORE.
     */
    public static final String gcmTransformation = KeyProperties.KEY_ALGORITHM_AES+StringDecoder.decode("1F")+
            KeyProperties.BLOCK_MODE_GCM+StringDecoder.decode("1F")+KeyProperties.ENCRYPTION_PADDING_NONE;

    /**
     * Context from the first getInstance call, kept for the singleton's lifetime; used for
     * SecureStorage, resource lookup and ContextLogger.
     */
    private final ContextWrapper context;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile KeyStoreManager instance = null;

    /**
     * Runs initKeys, so a keystore failure aborts construction and leaves instance null for the
     * next getInstance call to retry.
     */
    private KeyStoreManager(ContextWrapper ctx) throws ServiceException {
        this.context = ctx;
        initKeys();
    }

    /**
     * Makes sure the three alias-derived entries exist. If any is missing, a new 128-bit AES key
     * from the default provider is imported under all three names with different purposes, so data
     * encrypted through the plain alias decrypts through the auth or base alias. Surviving older
     * entries are overwritten, making data under the old key undecryptable. Any exception becomes
     * KO_KEYSTORE; entries written before the failure stay in place.
     */
    private void initKeys() throws ServiceException {

        Logger2.debug(logTag + StringDecoder.decode("0A481E3D0C6F7C26046C0D7D157E"));
        try{
            Logger2.debug(logTag + StringDecoder.decode("0A4824172E445C093C2549251D1A"));
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            Logger2.debug(logTag + StringDecoder.decode("0A48061C3E63410722291D2750470D5E1D53352D11254B00^1e626161736408"));
            // The KeyStore must be loaded before containsAlias or setEntry; null supplies no load
            // parameters.
            ks.load(null);

            Logger2.debug(logTag + StringDecoder.decode("0A48261C3E43410722291D2C5A5220180052382F5B"));
            // For example, right after reset moves to a new alias none of the three names exist,
            // so this branch runs and all three get the same key.
            if(!ks.containsAlias(getPlainKeyAlias()) || !ks.containsAlias(getAuthKeyAlias()) || !ks.containsAlias(getAlias())){

                Logger2.debug(logTag + StringDecoder.decode("0A48261C3E434107222913245A56375E495374201D2E172A3D26115442484052^4e1C110E37011F060026191F57482C152E51460D2362"));
                KeyGenerator keyGenerator = KeyGenerator
                        .getInstance(KeyProperties.KEY_ALGORITHM_AES);

                // Provider name, version and info are only logged.
                String log = StringDecoder.decode("401A220F2E54501A6A6C")+keyGenerator.getProvider().getName()+StringDecoder.decode("1C483B1C35435C073E7613")
                        + keyGenerator.getProvider().getVersion()+StringDecoder.decode("1C482417215F0F48")
                        + keyGenerator.getProvider().getInfo();
                Logger2.debug(logTag + StringDecoder.decode("0A48061C3E775006353E52345A416810")+log);
                Logger2.debug(logTag + StringDecoder.decode("0A48061C3E775006353E52345A416A570B531D2D01340225372D"));
                // 128 selects AES-128.
                keyGenerator.init(128);

                Logger2.debug(logTag + StringDecoder.decode("0A48061C3E775006353E52345A416A59004E20"));
                SecretKey key = keyGenerator.generateKey();
                Logger2.debug(logTag + StringDecoder.decode("0A48061C3E775006353E52345A416A570B493131133406003131"));

                // Encrypt-only entry, limited to CBC with PKCS7 padding; with randomized
                // encryption left at its default, the keystore rejects a caller-supplied IV and
                // picks one itself.
                ks.setEntry(getPlainKeyAlias(), new KeyStore.SecretKeyEntry(key),
                    new KeyProtection.Builder(KeyProperties.PURPOSE_ENCRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());

                String country = getCountry();
                Logger2.debug(logTag + StringDecoder.decode("0A482E16325E411A296C40254147215453")+country);
                // A null country, or one equal ignoring case to either of two fixed codes, gets a
                // decrypt entry with no authentication requirement; any other country gets one
                // usable only within 45 seconds of the user authenticating.
                if(country == null || StringDecoder.decode("713C").equalsIgnoreCase(country) || StringDecoder.decode("793C").equalsIgnoreCase(country)){

                    ks.setEntry(getAuthKeyAlias(), new KeyStore.SecretKeyEntry(key),
                            new KeyProtection.Builder(KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                    .setUserAuthenticationRequired(false)
                                    .build());
                } else {
                    // Past those 45 seconds, init with this entry throws
                    // UserNotAuthenticatedException, which getDecryptCipherWith reports as
                    // KO_KEYSTORE_USER_NOT_AUTHENTICATED and checkStatus as WEAK.
                    ks.setEntry(getAuthKeyAlias(), new KeyStore.SecretKeyEntry(key),
                            new KeyProtection.Builder(KeyProperties.PURPOSE_DECRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                    .setUserAuthenticationRequired(true)
                                    .setUserAuthenticationValidityDurationSeconds(45)
                                    .build());
                }

                // Base-alias entry allows both directions with the same CBC and PKCS7 limits and
                // no authentication requirement.
                ks.setEntry(getAlias(), new KeyStore.SecretKeyEntry(key),
                        new KeyProtection.Builder(KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());

                Logger2.debug(StringDecoder.decode("7B0D340A335F470D1D2D5D215256360A4E46382F52280238742A54504001524455"));
            }
        } catch (Exception e){
            Logger2.error(logTag + StringDecoder.decode("0A481D0B2852590D3D3F13295B5A30590F4B3D391B2E046B1F2D48665A4E53441B17")+e.getMessage());
            ContextLogger.logDebug(e.getMessage(), context);
            throw new ServiceException(KO_KEYSTORE, KO_KEYSTORE.getDescription());
        }

    }

    /**
     * Loads an entry by alias with no password. KeyStore.getKey returns null for an absent alias,
     * so that case fails later at the caller's cipher.init rather than here; any exception thrown
     * here becomes KO_KEYSTORE.
     */
    private Key loadKey(String keyAlias) throws ServiceException {

        try{
            Logger2.debug(logTag + StringDecoder.decode("0A482A1C3363500B2229470B504A6C")+keyAlias+StringDecoder.decode("19"));
            KeyStore ks = KeyStore.getInstance(keyStoreType);
            Logger2.debug(logTag  + StringDecoder.decode("0A482A1C3363500B2229470B504A6C194E0A6A631525173F3D265615674F525540595154"));
            ks.load(null);
            Logger2.debug(logTag  + StringDecoder.decode("0A482A1C3363500B2229470B504A6C194E0A6A631E2F022F3D2656154544585255584054"));
            return ks.getKey(keyAlias,  null);
        } catch (Exception e){
            Logger2.error(logTag + StringDecoder.decode("0A48080B355F4748222947325C563259004074261C23282E2D7211")+e.getMessage());
            throw new ServiceException(KO_KEYSTORE, KO_KEYSTORE.getDescription());
        }

    }

    /**
     * The unsynchronized null test keeps the usual path lock-free, and the second test under the
     * class lock stops two threads from both constructing. Once an instance exists, the ctx of
     * later calls is ignored.
     */
    public static KeyStoreManager getInstance(ContextWrapper ctx) throws ServiceException {
        Logger2.debug(logTag + StringDecoder.decode("0A482A1C33795B1B242D5D23501B6D"));
        if (instance == null) {

            synchronized(KeyStoreManager.class) {

                Logger2.debug(logTag + StringDecoder.decode("0A482817335547013E2B13334C5D27581C483A2A082507"));
                if (instance == null) {
                    Logger2.debug(logTag + StringDecoder.decode("0A480437146474261309137D08132A45024B746E4C600039312945504A"));
                    instance = new KeyStoreManager(ctx);
                }
            }
        }
        Logger2.debug(logTag + StringDecoder.decode("0A48043714647426130913254D5A37441D07797D5232063F213A5F5C404601686F64667007112A"));
        return instance;
    }

    /**
     * Treats whatever follows defaultAlias in the current alias as a decimal counter. With no
     * counter it appends a fixed decoded start value; with a counter of 3 it returns defaultAlias
     * followed by 4. A non-numeric remainder makes Integer.parseInt throw NumberFormatException,
     * and an alias shorter than defaultAlias makes substring throw.
     */
    private String nextAlias(){

        String alias = getAlias();
        String count = alias.substring(defaultAlias.length());
        String num = count.isEmpty()?StringDecoder.decode("00"):String.valueOf(Integer.parseInt(count)+1);
        return defaultAlias+num;
    }

    /**
     * Stores the next alias tagged with aliasSuffix, replacing the whole previous value including
     * any marker from setMarker. Keystore entries are untouched, so initKeys has to run afterwards
     * to create keys under the new name.
     */
    private void rotateAlias(){
        SecureStorage store = new SecureStorage(context);
        String next = nextAlias()+aliasSeparator+aliasSuffix;
        store.putString(KEYSTORE_ALIAS, next);
        Logger2.debug(logTag + StringDecoder.decode("1006280E67515901313F0960")+next);
    }

    /**
     * Returns the stored alias without its tag, or defaultAlias when nothing is stored. Each call
     * reads SecureStorage afresh, so the plain, auth and base names follow the latest rotation.
     */
    public String getAlias(){
        SecureStorage store = new SecureStorage(context);
        String alias = store.getString(KEYSTORE_ALIAS);
        if(alias!=null && alias.contains(aliasSeparator)){
            // Only the part before the first separator is the alias; the rest is the tag.
            alias = alias.split(aliasSeparator)[0];
        }
        return alias!=null?alias:defaultAlias;
    }

    /**
     * True only when the stored value has a tag after the separator and that tag equals
     * aliasMarker; a missing value, an untagged alias or any other tag gives false.
     */
    public boolean isMarked(){
        SecureStorage store = new SecureStorage(context);
        String alias = store.getString(KEYSTORE_ALIAS);
        boolean out = false;
        if(alias!=null) {
            if(alias.contains(aliasSeparator) && alias.split(aliasSeparator).length > 1 && aliasMarker.equals(alias.split(aliasSeparator)[1])){
                out = true;
            }
        }
        return out;
    }

    /**
     * Name of the decrypt-only entry: the current alias with a D appended.
     */
    public String getAuthKeyAlias(){
        return getAlias()+"D";
    }

    /**
     * Probes the decrypt-only entry by building a decrypt cipher with a 16-byte zero IV, one AES
     * block as CBC needs. KO_KEYSTORE_USER_NOT_AUTHENTICATED maps to WEAK, KO_KEYSTORE to INVALID
     * and any other code to KO_GENERIC. The second handler maps any other Throwable by its type in
     * the same way.
     */
    public KeyStatus checkStatus(){
        try{
            getDecryptCipher(getAuthKeyAlias(), new byte[16]);
            Logger2.debug(logTag + StringDecoder.decode("100C281A3549451C39235D01595A25434E4E276301340A2738684754424845"));
        }catch (ServiceException e) {
            Logger2.error(logTag + StringDecoder.decode("0A48240A0355561A293C47295A5D0F551771352F1B244F6B302D5247575155484E59735D20331C5A1D12721E1E1004221720554748262D5F29510964")+ Arrays.toString(e.getStackTrace()));
            if(e.getErrorCode() == KO_KEYSTORE_USER_NOT_AUTHENTICATED){
                return KeyStatus.WEAK;
            } else if(e.getErrorCode() == KO_KEYSTORE){
                return KeyStatus.INVALID;
            }
            return KeyStatus.KO_GENERIC;
        } catch (Throwable t) {
            Logger2.error(logTag + StringDecoder.decode("0A48240A0355561A293C47295A5D0F551771352F1B244F6B302D5247575155484E59735D20331C5A1D12721E1E1004221720554748262D5F295113690E4E733C311D370229382D0B15")+ Arrays.toString(t.getStackTrace()));
            if(t instanceof UserNotAuthenticatedException){
                return KeyStatus.WEAK;
            } else if(t instanceof KeyPermanentlyInvalidatedException){
                return KeyStatus.INVALID;
            }
            return KeyStatus.KO_GENERIC;
        }

        return KeyStatus.OK;

    }

    /**
     * Reads the country from a string resource looked up by name in the app's own package, falling
     * back to the COUNTRY value in SecureStorage; may return null. When the resource is absent
     * getIdentifier returns 0 and getString throws, which is logged before the fallback.
     */
    public String getCountry(){

        String country = null;
        try {
            int resId = context.getResources().getIdentifier(StringDecoder.decode("450B121A28455B1C2235"), StringDecoder.decode("431C3F102957"), context.getPackageName());
            country = context.getResources().getString(resId);
        }catch (Exception e) {
            Logger2.error(e.getMessage());
        }

        if(country == null){
            SecureStorage store = new SecureStorage(context);
            country = store.getString(COUNTRY);
        }

        return country;
    }

    /**
     * Checks that the user-authentication key can still be initialised. A
     * KeyPermanentlyInvalidatedException maps to KO_KEYSTORE_PERMANENTLY_INVALIDATED. Any other
     * exception maps to KO_KEYSTORE, including the ClassCastException raised if the alias holds
     * something other than a secret key.
     */
    public void verifyKey() throws ServiceException {

        int authOutcome = canAuthenticate(context);

        // outcomes 1, 11 and 12 only log and skip the key check
        switch(authOutcome){
            case 1:
                Logger2.debug(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A071F0C4860372331685550584842440154535F6E264F0F07047211515201221422444701336C40255B402B424E0A6A0D1D6021223B2554415C484201695640553E331D1F54202411185C092F1522"));
                break;
            case 11:
                Logger2.debug(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A071F0C4860372331685550584842440154535F6E264F0F07047211515201221422444701336C40255B402B424E0A6A0D1D6021223B2554415C484201695640553E331D1F54243C021E5C04281D"));
                break;
            case 12:
                Logger2.debug(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A071F0C4860372331685550584842440154535F6E264F0F07047211515201221422444701336C40255B402B424E0A6A0D1D6021223B2554415C484201695640553E331D1F5425370414531C281D"));
                break;
            default:
                try {
                    KeyStore ks = KeyStore.getInstance(keyStoreType); //Keystore must be loaded before it can be accessed
                    Logger2.debug(logTag + StringDecoder.decode("0A48061C3E63410722291D2750470D5E1D53352D11254B00^1e626161736408"));
                    ks.load(null);

                    Logger2.debug(logTag + StringDecoder.decode("0A48261C3E43410722291D2C5A5220180052382F5B"));
                    KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry)
                            ks.getEntry(userAuthKeyAlias, null);

                    // A missing entry under userAuthKeyAlias is not treated as an error; the
                    // method just returns.
                    if(secretKeyEntry == null){
                        Logger2.debug(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A071F0C4860372331685A505701485201595D4569221D1F07043C04"));
                        return;
                    }

                    SecretKey key = secretKeyEntry.getSecretKey();

                    // Same transformation as cbcTransformation, which the key was generated for.
                    Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES+StringDecoder.decode("1F")+
                            KeyProperties.BLOCK_MODE_CBC+StringDecoder.decode("1F")+KeyProperties.ENCRYPTION_PADDING_PKCS7);
                    String log = StringDecoder.decode("401A220F2E54501A6A6C")+cipher.getProvider().getName()+StringDecoder.decode("1C483B1C35435C073E7613")+ cipher.getProvider().getVersion()+StringDecoder.decode("1C482417215F0F48")+ cipher.getProvider().getInfo();
                    Logger2.debug(StringDecoder.decode("73013D1122421948")+log);
                    ContextLogger.logMessage(StringDecoder.decode("51042418340D")+ userAuthKeyAlias +StringDecoder.decode("10731AF8660BDD37F83C")+ cipher.getProvider().getName(), context);

                    try{
                        // Encrypt-mode init touches the key without needing any data; an
                        // invalidated key makes it throw KeyPermanentlyInvalidatedException,
                        // handled by the outer catch.
                        cipher.init(Cipher.ENCRYPT_MODE, key);
                    } catch (NullPointerException npe){
                        Logger2.logThrowable(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A"), npe);
                        // Only a NullPointerException from the provider named by providerName
                        // becomes an invalidated-key error; from any other provider it is just
                        // logged and verifyKey returns normally.
                        if(providerName.equalsIgnoreCase(cipher.getProvider().getName())){
                            Logger2.debug(StringDecoder.decode("73013D1122421948182347265C4B64722D"));
                            ContextLogger.logMessage(StringDecoder.decode("73013D1122421948182347265C4B64722D"), context);
                            throw new KeyPermanentlyInvalidatedException(StringDecoder.decode("7807391F2E48152A13"));
                        }
                    }

                    Logger2.debug(logTag + StringDecoder.decode("460921102351410D161C7235515A3010216C"));

                } catch (KeyPermanentlyInvalidatedException kpie) {
                    Logger2.debug(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A071F0C48602633372D4141474E4F011C17")+kpie.getMessage());
                    throw new ServiceException(KO_KEYSTORE_PERMANENTLY_INVALIDATED, KO_KEYSTORE_PERMANENTLY_INVALIDATED.getDescription());
                } catch (Exception e) {
                    Logger2.debug(logTag + StringDecoder.decode("0A483B182B59510924297510744620591A071F0C48602633372D4141474E4F011C17")+e.getMessage());
                    ContextLogger.logException(e, context);
                    throw new ServiceException(KO_KEYSTORE, KO_KEYSTORE.getDescription());
                }

        }
    }

    public String getPlainKeyAlias(){
        return getAlias()+"E";
    }

    public void setMarker(){
        String marked = getAlias() + aliasSeparator + aliasMarker;
        SecureStorage store = new SecureStorage(context);
        store.putString(KEYSTORE_ALIAS, marked);
        Logger2.debug(logTag + StringDecoder.decode("101A28083255461C17295D254752305901496E63")+marked);
    }

    /**
     * Creates the user-authentication key inside the keystore through the keyStoreType provider,
     * under userAuthKeyAlias, for CBC and PKCS7 encryption. Because no validity duration is set,
     * user authentication is required for every use. Any failure becomes KO_KEYSTORE.
     */
    public void generateAuthKey() throws ServiceException {
        int authOutcome = canAuthenticate(context);

        // outcomes 1, 11 and 12 only log and skip key generation
        switch(authOutcome){
            case 1:
                Logger2.debug(logTag + StringDecoder.decode("0A482A1C2955470924297510744620591A071F0C4860372331685550584842440154535F6E264F0F07047211515201221422444701336C40255B402B424E0A6A0D1D6021223B2554415C484201695640553E331D1F54202411185C092F1522"));
                break;
            case 11:
                Logger2.debug(logTag + StringDecoder.decode("0A482A1C2955470924297510744620591A071F0C4860372331685550584842440154535F6E264F0F07047211515201221422444701336C40255B402B424E0A6A0D1D6021223B2554415C484201695640553E331D1F54243C021E5C04281D"));
                break;
            case 12:
                Logger2.debug(logTag + StringDecoder.decode("0A482A1C2955470924297510744620591A071F0C4860372331685550584842440154535F6E264F0F07047211515201221422444701336C40255B402B424E0A6A0D1D6021223B2554415C484201695640553E331D1F5425370414531C281D"));
                break;
            default:
                try{

                    KeyGenerator keyGenerator = KeyGenerator.getInstance(
                            KeyProperties.KEY_ALGORITHM_AES, keyStoreType);
                    keyGenerator.init(
                            new KeyGenParameterSpec.Builder(userAuthKeyAlias,
                                    KeyProperties.PURPOSE_ENCRYPT)
                                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                    .setUserAuthenticationRequired(true)
                                    .build());
                    keyGenerator.generateKey();
                    Logger2.debug(logTag + StringDecoder.decode("0A482A1C2955470924297510744620591A071B08"));
                } catch (Exception e) {
                    Logger2.debug(logTag + StringDecoder.decode("0A482A1C2955470924297510744620591A071F0C48602633372D4141474E4F011C17")+e.getMessage());
                    throw new ServiceException(KO_KEYSTORE, KO_KEYSTORE.getDescription());
                }
        }


    }

    /**
     * Order matters: rotating first leaves the three alias-derived names empty, so initKeys
     * imports a new key under them. In the other order initKeys would find the old entries and do
     * nothing. Entries under the old alias are not deleted here.
     */
    public void reset() throws ServiceException {
        Logger2.debug(logTag + StringDecoder.decode("0A483F1C20555B0D222D47257E563D43"));
        rotateAlias();
        initKeys();
    }

    /**
     * No IV is passed, so the provider picks one at init; callers must read it with Cipher.getIV()
     * and hand it to getDecryptCipher later.
     */
    public synchronized Cipher getEncryptCipher(String keyAlias) throws ServiceException {
        return getCipher(keyAlias, cbcTransformation);
    }

    /**
     * Builds a cipher for any transformation and initialises it for encryption with the key under
     * keyAlias; the method lock serialises it with the other cipher getters. Every failure,
     * including an absent alias, surfaces as KO_KEYSTORE.
     */
    public synchronized Cipher getCipher(String keyAlias, String transformation) throws ServiceException {
        Logger2.debug(logTag + StringDecoder.decode("0A482A1C33755B0B223543345C5C2A7307573C2600684A6B79761154424840521B17")+keyAlias);
        Logger2.debug(logTag + StringDecoder.decode("0A481B1C35435C073E6C0D7D157E"));
        try {

            Cipher cipher = Cipher.getInstance(transformation);
            String log = StringDecoder.decode("401A220F2E54501A6A6C") + cipher.getProvider().getName() + StringDecoder.decode("1C483B1C35435C073E7613") + cipher.getProvider().getVersion() + StringDecoder.decode("1C482417215F0F48") + cipher.getProvider().getInfo();
            Logger2.debug(StringDecoder.decode("73013D1122421948")+log);
            ContextLogger.logMessage(StringDecoder.decode("51042418340D")+ keyAlias +StringDecoder.decode("10731AF8660BDD37F83C")+ cipher.getProvider().getName(), context);
            Logger2.debug(logTag + StringDecoder.decode("0A480E103758501A702B56347C5D37440F493726"));
            cipher.init(Cipher.ENCRYPT_MODE, loadKey(keyAlias));
            Logger2.debug(logTag + StringDecoder.decode("0A480E103758501A70255D29415A255C075D3127"));

            return cipher;
        } catch (Exception e) {
            Logger2.error(logTag + StringDecoder.decode("0A48080B355F4748222947325C563259004074261C231132243C585A40014248515F57437372")+e.getMessage());
            throw new ServiceException(KO_KEYSTORE, KO_KEYSTORE.getDescription());
        }
    }


    /**
     * iv must be the 16 bytes produced when the data was encrypted with CBC.
     */
    public synchronized Cipher getDecryptCipher(String keyAlias, byte[] iv) throws ServiceException {
        return getDecryptCipherWith(keyAlias, iv, cbcTransformation);
    }

    /**
     * UserNotAuthenticatedException, raised when the key needs recent authentication, becomes
     * KO_KEYSTORE_USER_NOT_AUTHENTICATED; every other exception becomes KO_KEYSTORE, and
     * checkStatus depends on that split.
     */
    public synchronized Cipher getDecryptCipherWith(String keyAlias, byte[] iv, String transformation) throws ServiceException {
        Logger2.debug(logTag + StringDecoder.decode("0A482A1C3374500B223543345C5C2A7307573C2600684A6B79761154424840521B17")+keyAlias+StringDecoder.decode("1C482F003355741A222D4A7A15")+ Arrays.toString(iv));
        Logger2.debug(logTag + StringDecoder.decode("0A481B1C35435C073E6C0D7D157E"));
        try {

            Cipher cipher = Cipher.getInstance(transformation);
            String log = StringDecoder.decode("401A220F2E54501A6A6C") + cipher.getProvider().getName() + StringDecoder.decode("1C483B1C35435C073E7613") + cipher.getProvider().getVersion() + StringDecoder.decode("1C482417215F0F48") + cipher.getProvider().getInfo();
            Logger2.debug(StringDecoder.decode("73013D1122421948")+log);
            ContextLogger.logMessage(StringDecoder.decode("51042418340D")+ keyAlias +StringDecoder.decode("10731AF8660BDD37F83C")+ cipher.getProvider().getName(), context);
            Logger2.debug(logTag + StringDecoder.decode("0A480E103758501A702B56347C5D37440F493726"));
            cipher.init(Cipher.DECRYPT_MODE, loadKey(keyAlias), new IvParameterSpec(iv));
            Logger2.debug(logTag + StringDecoder.decode("0A480E103758501A70255D29415A255C075D31275E60112E203D435B474F4601425E42592C20"));

            return cipher;
        } catch (Exception e) {
            Logger2.error(logTag + StringDecoder.decode("0A48080B355F4748222947325C5632590040742717231132243C585A40014248515F57437372")+e.getMessage());
            if(e instanceof UserNotAuthenticatedException){
                throw new ServiceException(KO_KEYSTORE_USER_NOT_AUTHENTICATED, KO_KEYSTORE_USER_NOT_AUTHENTICATED.getDescription());
            }
            throw new ServiceException(KO_KEYSTORE, KO_KEYSTORE.getDescription());
        }
    }
}
