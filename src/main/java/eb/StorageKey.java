package eb;

/**
 * The entries of the secure storage. The key names the entry's files.
 */
public enum StorageKey {
    ACTIVATION_CODE("activation_code"),
    ACTIVATION_CODE_R("activation_code_r"),
    ACTIVATION_SHA("activation_sha"),
    ADESION_CODE_C("adesion_code_c"),
    CHALLENGES("challenges"),
    CHECKSUM("checksum"),
    CIS("cis"),
    CMP("cmp"),
    COUNTER("counter"),
    COUNTRY("country"),
    DASHBOARD("dashboard"),
    FINGERPRINT_SETTINGS("fingerprint_settings"),
    KEYSTORE_ALIAS("keystore_alias"),
    MOBILE_BANKING_ACTIVE("mobile_banking_active"),
    NORREBEX_ID("norrebex_id"),
    SDS_OPE("sds_ope"),
    SECURE_LIBRARY_CORE("secure_library_core"),
    SEED("seed"),
    SK("sk"),
    TOKENS("tokens"),
    TRX("trx"),
    UNIVRS("univrs"),
    USER_INFO("user_info");

    private final String key;

    StorageKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
