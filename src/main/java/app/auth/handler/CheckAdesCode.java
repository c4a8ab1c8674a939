/*
 * Decrypts an adhesion code sent in the request and compares it with the code kept in secure
 * storage. The login step fails when no code is stored or the two codes differ. A match is only
 * logged, and the payload store is left untouched.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.Logger2;
import common.ServiceException;
import auth.PayloadStore;
import crypto.CryptoClient;
import eu.talvarix.seg.core.asn1.StringDecoder;
import eb.SecureStorage;
import eb.StorageKey;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import errors.ErrorCode;

@Deprecated
public class CheckAdesCode extends BaseLoginStep {

    @Override
    protected void collectData(RequestParams params, PayloadStore payloadStore, ContextWrapper context) throws ServiceException {

        this.logEntry(CheckAdesCode.class.getSimpleName(), logTag);

        try {
            // The request value is ciphertext and is decrypted only after the stored value has
            // been found.
            final String adesionCode = (String) params.get(ParamKey.ADESION_CODE);

            // A null here means no code was saved on this device, and it is reported as
            // KO_NOT_ACTIVE_ERROR before any decryption is attempted.
            final String adesionCodeStored = new SecureStorage(context).readStoredValue(StorageKey.ADESION_CODE_C);
            if (adesionCodeStored == null) {
                Logger2.logError(StringDecoder.decode("640028592654501B39235D60565C20554E503530522E0C3F742E5E404045014E4F435D113D3A0A5A100424191255"));
                throw new ServiceException(ErrorCode.KO_NOT_ACTIVE_ERROR, ErrorCode.KO_NOT_ACTIVE_ERROR.getDescription());
            }

            final String adesionCodePlain = new CryptoClient().decryptString(adesionCode);
            // The comparison ignores case, so "ab12" matches "AB12". A null plaintext makes
            // equalsIgnoreCase return false, which leads to the mismatch branch.
            if (adesionCodeStored.equalsIgnoreCase(adesionCodePlain)) {
                Logger2.logInfo(StringDecoder.decode("710C280A2E5F5B4813235725157C0F"));
            } else {
                Logger2.logError(StringDecoder.decode("671A22172010540C353F5A2F5B13275F0A426E63"));
                throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, StringDecoder.decode("671A22172010540C353F5A2F5B13275F0A42"));
            }

        } catch (InputException e) {
            // Only InputException is remapped here, so the ServiceExceptions thrown above pass out
            // unchanged.
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, e.getMessage());
        }

    }
}
