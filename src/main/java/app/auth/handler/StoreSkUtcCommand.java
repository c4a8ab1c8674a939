/*
 * Stores the client secret from the SK_UTC request parameter, normalised by ClientSecretUtil, into
 * the SK JSON record in SecureStorage. Other fields of an existing record are kept and only the
 * UTC field is overwritten. The field names match those JweEncryptCommand reads for its two
 * scopes.
 */
package app.auth.handler;

import android.content.ContextWrapper;

import common.ServiceException;
import app.secret.ClientSecretUtil;
import errors.ErrorCode;
import eu.talvarix.seg.core.asn1.StringDecoder;
import org.json.JSONException;
import org.json.JSONObject;
import request.InputException;
import request.ParamKey;
import request.RequestParams;
import auth.PayloadStore;
import eb.SecureStorage;
import eb.StorageKey;

public class StoreSkUtcCommand extends BaseLoginStep{
    // TAG della classe
    public static final String TAG = StringDecoder.decode("0650");
    @Override
    protected void collectData(RequestParams requestParams, PayloadStore payloadStore, ContextWrapper cw) throws ServiceException {
        try{
            SecureStorage storage = new SecureStorage(cw);
            String clientSecretUtc = ClientSecretUtil.normalize((String) requestParams.get(ParamKey.SK_UTC));

            JSONObject skObj;
            if(storage.read(StorageKey.SK)!= null){
                skObj = new JSONObject(storage.read(StorageKey.SK));
            }else{
                skObj = new JSONObject();
                // Without a record, the second field is seeded as an empty string, so a later
                // readSkField on it finds the key and returns null instead of failing on a missing
                // field.
                skObj.put(StringDecoder.decode("4303"), "");
            }
            skObj.put(StringDecoder.decode("43031218"), clientSecretUtc);
            storage.write(StorageKey.SK, skObj.toString());

        }catch (InputException ex){
            throw new ServiceException(ErrorCode.KO_INPUT_VAL, ex.getMessage());
        }catch (JSONException ex){
            throw new ServiceException(ErrorCode.KO_GENERIC_ERROR, ex.getMessage());
        }

    }
}
