/*
 * Maps each named auth field to a string key that StringDecoder.decode produces from a fixed
 * hex-digit argument. PayloadStoreImpl.put uses getKey() as the JSON property name, so callers
 * pass the enum constant and the decoded string is what lands in the payload and in toMap's keys.
 * Every key is computed once, when the enum class initializes, and then reused for the life of the
 * class.
 */
package auth;

import eu.talvarix.seg.core.asn1.StringDecoder;

/**
 * Declaration order fixes ordinal() and the order of values(), so inserting or moving constants
 * changes both; adding a field means one new constant with its encoded argument.
 */
public enum AuthField {
    /**
     * Each decode call runs inside the constant's constructor call during class initialization; if
     * decode throws for any argument, the first use of AuthField fails with
     * ExceptionInInitializerError and later uses with NoClassDefFoundError.
     */
    ACT(StringDecoder.decode("510B39")),
    ACTION(StringDecoder.decode("51")),
    AUTHENTICATOR(StringDecoder.decode("511D3911")),
    AUTH_TYPE(StringDecoder.decode("511C340922")),
    CMC_ID(StringDecoder.decode("53052E3023")),
    CRYPTO_SESSION_KEY(StringDecoder.decode("4A")),
    COUNTER(StringDecoder.decode("5306390B")),
    DEV_DESCRIPTOR_OFFLINE(StringDecoder.decode("540C")),
    DEV_DESCRIPTOR(StringDecoder.decode("540D3B3D2243561A")),
    DYNAMIC_LINKING(StringDecoder.decode("5404")),
    ERROR(StringDecoder.decode("551A3F1635")),
    FINGERPRINT(StringDecoder.decode("5618")),
    FINGERPRINT_ACTIVATION_TYPE(StringDecoder.decode("44113D1C")),
    FINGERPRINT_AUTH(StringDecoder.decode("56180C0C33585A1A393652345C5C2A")),
    FINGERPRINT_LIMITS(StringDecoder.decode("561801102A59411B")),
    FINGERPRINT_LOGIN(StringDecoder.decode("5618011620595B")),
    FINGERPRINT_TRANSACTION_RANGE(StringDecoder.decode("4209231E22")),
    IV(StringDecoder.decode("53")),
    KEY_B(StringDecoder.decode("52")),
    KY(StringDecoder.decode("5B11")),
    LIBRARY_VERSION(StringDecoder.decode("5C1E280B34595A06")),
    MTOKEN(StringDecoder.decode("5D3C2212225E")),
    MTOKEN_MESSAGE(StringDecoder.decode("5D1B2A")),
    /**
     * MESSAGE_PAYLOAD passes the same argument to decode as VALIDITY_FLAG; compare their getKey()
     * results before relying on them to address separate payload entries.
     */
    MESSAGE_PAYLOAD(StringDecoder.decode("54")),
    OPERATION_TYPE(StringDecoder.decode("5F1C340922")),
    OLD_PIN(StringDecoder.decode("5F0429292E5E")),
    OLD_MPIN(StringDecoder.decode("5F04293437595B")),
    PIN(StringDecoder.decode("400123")),
    PNG_0(StringDecoder.decode("4058")),
    PNG_1(StringDecoder.decode("4059")),
    RESPONSE(StringDecoder.decode("420D3E09285E460D")),
    SDS_REQUEST(StringDecoder.decode("5E1B3F1C36")),
    SDS_OPE(StringDecoder.decode("430C3E363755")),
    SDS_RESPONSE(StringDecoder.decode("5E1B3F1C34")),
    SESSION_TOKEN(StringDecoder.decode("4407261C2963501B23255C2E")),
    SIGNATURE_METHOD(StringDecoder.decode("43012A172644401A350156345D5C20")),
    SIGNATURE_PARAMS(StringDecoder.decode("43051D183551581B")),
    STATUS(StringDecoder.decode("431C2C0D3243")),
    TRANSACTION_ID(StringDecoder.decode("441A2C17347951")),
    UID(StringDecoder.decode("450129")),
    VALUE(StringDecoder.decode("4609210C22")),
    OTPS(StringDecoder.decode("5F1C3D2A")),
    /**
     * TYPE passes the same argument to decode as FINGERPRINT_ACTIVATION_TYPE, so the same check
     * applies before using both in one payload.
     */
    TYPE(StringDecoder.decode("44113D1C")),
    PSD2P(StringDecoder.decode("401B294B37")),
    PDM(StringDecoder.decode("400C20")),
    APIT(StringDecoder.decode("5118240D")),
    INFO(StringDecoder.decode("59062B16")),
    AUTHCODE(StringDecoder.decode("511D3911045F510D")),
    TIMESTAMP(StringDecoder.decode("4401201C3444540520")),
    TRX(StringDecoder.decode("441A35")),
    NEW_FINGERPRINT(StringDecoder.decode("561820")),
    LYL(StringDecoder.decode("5C1121")),
    UNIRCV(StringDecoder.decode("6506242B2446")),
    UNIVRS(StringDecoder.decode("4506242F3543")),
    M(StringDecoder.decode("7D")),
    DEVICE_NAME(StringDecoder.decode("5406")),
    BEARERTOKEN(StringDecoder.decode("520D2C0B224261073B295D")),
    MPIN(StringDecoder.decode("5D182417")),
    JWE(StringDecoder.decode("5A1F28")),
    CSE(StringDecoder.decode("531B28")),
    CIS(StringDecoder.decode("53013E")),
    SB(StringDecoder.decode("430A")),
    ID_PACT(StringDecoder.decode("590C1209265341")),
    ACTP_SS(StringDecoder.decode("510B3909184346")),
    ENV(StringDecoder.decode("55063B")),
    FPDM(StringDecoder.decode("5618121D2A")),
    FPOT(StringDecoder.decode("5618121633")),
    AZ(StringDecoder.decode("5112")),
    DV(StringDecoder.decode("541E")),
    DVS(StringDecoder.decode("541E3E")),
    MTK(StringDecoder.decode("5D1C26")),
    VALIDITY_FLAG(StringDecoder.decode("54")),
    UID_TRUNCATED(StringDecoder.decode("4501292D35455B0B31385624")),
    BIO_OT(StringDecoder.decode("520122262844")),
    CMP(StringDecoder.decode("53053D")),
    SC(StringDecoder.decode("430B")),
    PUSH_TEXT(StringDecoder.decode("401D3E1113554D1C")),
    SLC(StringDecoder.decode("43042E")),
    CLIENT_TIME(StringDecoder.decode("5304241C294461013D29")),
    KSA(StringDecoder.decode("5B1B2C")),
    LOG(StringDecoder.decode("5C072A")),
    PAN(StringDecoder.decode("400923")),
    IPO(StringDecoder.decode("591822")),
    REC(StringDecoder.decode("420D2E")),
    ACT_STATUS(StringDecoder.decode("510B392A3351411D23")),
    NORREBEX_SESSION_ID(StringDecoder.decode("53042B26345951")),
    TRUID_SESSION_ID(StringDecoder.decode("441A3810236F460134")),
    SLC_NETWORK_INFO(StringDecoder.decode("5E0D39262E5E53")),
    DASHBOARD_VERSION(StringDecoder.decode("54093E11256F430D22")),
    DASHBOARD(StringDecoder.decode("54093E11255F541A34")),
    INTERNAL_SERVICE(StringDecoder.decode("5906391C355E54040F3F5632435A2755")),
    INTERNAL_CHANNEL(StringDecoder.decode("5906391C355E54040F2F5B215B5D215C")),
    /**
     * The semicolon closes the constant list; the field, constructor and getter below are shared
     * by every constant.
     */
    CLIENT_TIMESTAMP(StringDecoder.decode("5304241C29446A1C23"));


    /**
     * Set once in the constructor and final, so a constant's key cannot change after class
     * initialization.
     */
    private final String key;
    
    /**
     * Enum constructors are implicitly private, so keys come only from the constant list above.
     */
    AuthField(String key){        
        this.key = key;
    }

    /**
     * Returns the decoded key rather than name(), and this is the string PayloadStoreImpl writes
     * into the JSON payload.
     */
    public String getKey(){
        return key;
    }
}
